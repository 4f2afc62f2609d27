/*
 * Shows the user's payment QR code on screen and lets the user save or share it as a JPEG. Startup
 * first requests the customer-support contact. That reply fills the support text, decides from the
 * "vpa" intent extra whether a VPA still has to be created, and then requests a token, after which
 * onTokenReceived or onVpaReceived leads to fetchQrCode. Every reply arrives at onResponse, which
 * routes it by the shared requestType field, so requestType must be set before each request is
 * sent. Saving draws the whole details panel, not just the QR image, into a bitmap and writes it
 * to the shared Pictures collection, then shares or opens it according to actionMode.
 */
package com.fennotro.payment_gateway.cashfree;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.fennotro.edigital_pe.R;

import app.activity.PermissionUtils;
import app.api.response.ResponseHandler;
import app.compat.AppGlobals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import app.listener.TokenListener;
import app.listener.VpaListener;

import app.network.ApiRequest;
import app.network.ApiTask;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.ResponseListener2;

public class CashfreeQR extends AppCompatActivity implements ResponseListener2, TokenListener, VpaListener {

    public ImageView qrImage;
    public LinearLayout detailsLayout, buttonLayout;
    public TextView companyName, customerCareText;

    // 1 = share the saved image, 2 = open the saved image
    public int actionMode = 0;
    /**
     * vpa comes from the "vpa" intent extra or from onVpaReceived; in onResponse an empty string
     * and the text "null" both count as having no VPA.
     */
    public String vpa = "", token = "";
    /**
     * Both flags are set together in the support branch of onResponse so that exactly one is true;
     * onTokenReceived reads them to choose between creating a VPA and fetching the QR.
     */
    public Boolean vpaValid = false, needsQrFetch = false;

    /**
     * Tags the request in flight so onResponse knows which reply format to parse; it holds qrStep
     * or supportStep, and a reply is read according to the most recent value.
     */
    public Integer requestType = 0;
    public final Integer qrStep = 1, supportStep = 2;

    /**
     * Does nothing until qrImage holds a decoded QR. The bitmap takes detailsLayout's current
     * size, so the layout must already be measured, because createBitmap rejects a zero width or
     * height.
     */
    public final void saveQrToGallery() {
        if (qrImage.getDrawable() != null) {
            Bitmap bitmap = Bitmap.createBitmap(detailsLayout.getWidth(), detailsLayout.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            detailsLayout.draw(canvas);

            String imageTitle = getResources().getString(R.string.app_name) + " QR Code";

            try {
                OutputStream out;
                Uri contentUri;

                // From Android 10 the image goes through MediaStore into Pictures with no file
                // path or storage permission, and each save inserts a new entry.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ContentResolver resolver = getContentResolver();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, imageTitle + ".jpg");
                    contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
                    contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                    Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    // If the insert returned null, requireNonNull throws and the outer catch only
                    // logs it, so nothing is shared or opened.
                    out = resolver.openOutputStream(Objects.requireNonNull(imageUri));
                    contentUri = imageUri;
                } else {
                    // Older versions write straight to the public Pictures folder, which needs the
                    // permission asked for in requestStoragePermission; an earlier file with the
                    // same name is overwritten.
                    String imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
                    File image = new File(imagesDir, imageTitle + ".jpg");
                    out = new FileOutputStream(image);
                    contentUri = FileProvider.getUriForFile(this, "com.fennotro.edigital_pe.fileprovider", image);
                }
                // 100 is the highest JPEG quality setting, which keeps the compressed QR as close
                // to the on-screen rendering as possible.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                Objects.requireNonNull(out);
                out.close();

                // actionMode 1 comes from onShareClick; any other value, including 2 from
                // onSaveClick, opens the saved image in a viewer.
                if (actionMode == 1) {
                    shareQrImage(contentUri);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(contentUri, "image/jpg");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    // If no installed app can view images, the exception message is shown as a
                    // toast instead of crashing the screen.
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        AppUtils.showToast(CashfreeQR.this, MessageType.INFO, e.getMessage());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only devices below Android 10 that lack write permission are asked, and their answer comes
     * back to onRequestPermissionsResult with code 1234; every other device saves at once.
     */
    public final void requestStoragePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && AppGlobals.checkPermission(CashfreeQR.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            int permissionFlags = PermissionUtils.permissionFlags;
            if (shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                PermissionUtils.requestPermissions(CashfreeQR.this, new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE }, 1234);
            } else {
                PermissionUtils.requestPermissions(CashfreeQR.this, new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE }, 1234);
            }
        } else {
            saveQrToGallery();
        }
    }

    @Override
    public void onTokenReceived(String token) {
        this.token = token;

        // needsQrFetch means no VPA was known, so the token is first used to create one (request
        // code 11); vpaValid goes straight to the QR request. If neither flag is set yet, the
        // token is only stored.
        if (needsQrFetch) {
            HashMap<String, String> params = new HashMap<>();
            params.put("token", AppUtils.encryptAes(this.token));
            ResponseHandler runner = new ResponseHandler(this, CashfreeQR.this, ApiUrls.CASHFREE_CREATE_VPA, params, this, true, 11);
            runner.send();
        } else if (vpaValid) {
            fetchQrCode();
        }
    }

    @Override
    public void onVpaReceived(String vpa) {
        this.vpa = vpa;

        // The QR request reuses the token already stored by onTokenReceived.
        fetchQrCode();
    }

    /**
     * requestType is set to qrStep before sending so the reply takes the QR branch of onResponse;
     * the token is sent AES-encrypted through AppUtils.encryptAes.
     */
    public final void fetchQrCode() {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", AppUtils.encryptAes(this.token));
        requestType = qrStep;
        new ApiRequest(CashfreeQR.this, this, ApiUrls.CASHFREE_QR, params, this, true).execute();
    }

    /**
     * Requests CASHFREE_TOKEN through ApiTask with no parameters and tag 7; a token that arrives
     * is handled in onTokenReceived.
     */
    public final void fetchCustomerSupport() {
        HashMap<String, String> params = new HashMap<>();
        ApiTask apiTask = new ApiTask(CashfreeQR.this, CashfreeQR.this, ApiUrls.CASHFREE_TOKEN, params, CashfreeQR.this, true, 7);
        apiTask.execute();
    }

    /**
     * FLAG_GRANT_READ_URI_PERMISSION lets the chosen app read the content URI produced by
     * saveQrToGallery.
     */
    public final void shareQrImage(Uri contentUri) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " QR Code");
        shareIntent.setType("image/jpg");
        shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + " QR Code");
        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent, "Share using"));
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Error replies are ignored, so the screen keeps its previous state.
        if (!isError) {
            if (requestType.compareTo(qrStep) == 0) {
                try {
                    JSONObject mainObject = new JSONObject(response);
                    String status = mainObject.getString("status");
                    // Only status "1" carries a QR; any other status shows the server's "message"
                    // field as an error toast.
                    if (status.equals("1")) {
                        String qrData = "";
                        if (mainObject.has("qr")) {
                            qrData = mainObject.getString("qr");
                        }

                        if (!qrData.equals("")) {
                            // Drops everything up to the first comma, so
                            // "data:image/png;base64,AAAA" becomes "AAAA". Without a comma,
                            // indexOf returns -1 and the whole string is decoded.
                            String str = qrData.substring(qrData.indexOf(",") + 1);
                            byte[] decodedString = Base64.decode(str, Base64.DEFAULT);
                            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                            // The buttons appear only once a QR image is present, which is the
                            // same condition saveQrToGallery checks before drawing.
                            qrImage.setImageBitmap(decodedByte);
                            buttonLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        String message = mainObject.getString("message");
                        AppUtils.showToast(CashfreeQR.this, MessageType.ERROR, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(supportStep) == 0) {
                try {
                    String customerCareNumberStr = new JSONObject(response).getString("customer_support");
                    // Keeps only the first of several comma-separated contacts; for example, "111,
                    // 222" shows "111".
                    String customerCareNumber = customerCareNumberStr.contains(",") ? customerCareNumberStr.split(",")[0].trim() : customerCareNumberStr;
                    customerCareText.setText(customerCareNumber);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Sets the flags onTokenReceived depends on, so this has to run before the token
                // request below.
                if (vpa.equals("") || vpa.equals("null")) {
                    needsQrFetch = true;
                    vpaValid = false;
                } else {
                    needsQrFetch = false;
                    vpaValid = true;
                }

                fetchCustomerSupport();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.fennotro.edigital_pe.R.layout.activity_cashfree_qr);
        getSupportActionBar().setTitle(com.fennotro.edigital_pe.R.string.my_qr);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        qrImage = findViewById(com.fennotro.edigital_pe.R.id.ivQR);
        buttonLayout = findViewById(com.fennotro.edigital_pe.R.id.buttonLayout);
        companyName = findViewById(com.fennotro.edigital_pe.R.id.tvCompanyName);
        customerCareText = findViewById(com.fennotro.edigital_pe.R.id.tvCustomerCare);
        detailsLayout = findViewById(com.fennotro.edigital_pe.R.id.detailsLayout);

        companyName.setText(AppUtils.currentUser.getBusiness_name());
        buttonLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        if (intent.hasExtra("vpa")) {
            vpa = intent.getStringExtra("vpa");
        }

        // The support request goes first, and the QR flow is chained from its reply in onResponse.
        requestType = supportStep;
        new ApiRequest(CashfreeQR.this, this, ApiUrls.CUSTOMER_SUPPORT, new HashMap<>(), this, true).execute();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1234:
                // Only the first result, the write permission, is checked; an empty array means
                // the request was cancelled, which is treated as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveQrToGallery();
                } else {
                    AppUtils.showToast(CashfreeQR.this, MessageType.WARNING, getResources().getString(com.fennotro.edigital_pe.R.string.permission_denied));
                }
                break;
        }
    }

    /**
     * Both buttons share the save step, and actionMode decides what happens after the image is
     * written.
     */
    public void onSaveClick(View view) {
        actionMode = 2;
        requestStoragePermission();
    }

    public void onShareClick(View view) {
        actionMode = 1;
        requestStoragePermission();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
