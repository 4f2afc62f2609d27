/*
 * Shows the signed-in retailer's profile with a QR code that encodes their details, and exports a
 * snapshot of that panel as a JPEG to share or view. onCreate requests the retailer details, and
 * the listener callback fills in the names, starts the profile picture download and renders the QR
 * from a JSON payload. The Share and Save taps record which one was chosen in shareOrSaveAction
 * before the storage check. saveQrToGallery is reached either directly or from
 * onRequestPermissionsResult, and reads that value once the file is written to decide what to do
 * next.
 */
package com.fennotro.wallet;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import app.network.ApiTask;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.QrCodeGenerator;
import app.network.RetailerDetailsListener;
import app.network.ViewUtils;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.fennotro.AppConfig;
import com.fennotro.edigital_pe.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import app.activity.PermissionUtils;
import app.compat.AppGlobals;

public class RetailerQRView extends AppCompatActivity implements RetailerDetailsListener {
    public ImageView profileImage, qrCodeImage;
    public TextView retailerNameText, businessNameText, shareText, saveText;
    public LinearLayout detailsLayout, buttonsLayout;
    /**
     * Holds the most recent snapshot of detailsLayout, replaced on each save or share.
     */
    public Bitmap qrBitmap;
    /**
     * Stays 0 until a button is tapped; 1 means share and 2 means save. saveQrToGallery treats any
     * value other than 1 as save.
     */
    public int shareOrSaveAction = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retailer_qrview);

        profileImage = findViewById(R.id.civImage);
        retailerNameText = findViewById(R.id.tvRetailerName);
        businessNameText = findViewById(R.id.tvBusinessName);
        qrCodeImage = findViewById(R.id.ivQRCode);
        buttonsLayout = findViewById(R.id.buttonLayout);
        shareText = findViewById(R.id.tvShare);
        saveText = findViewById(R.id.tvSave);
        detailsLayout = findViewById(R.id.detailsLayout);

        HashMap<String, String> params = new HashMap<>();
        // The request carries the mobile number AES-encrypted through AppUtils, while the QR
        // payload built later stores the same number as plain text.
        params.put("retailer_mobile_number", AppUtils.encryptAes(AppUtils.currentUser.getMobile()));

        // This activity is passed as the listener, and onRetailerDetailsReceived builds the screen
        // from the loaded details.
        new ApiTask(this, this, ApiUrls.RETAILER_DETAILS, params, this, true, 1).execute();

        ViewUtils.setupViews(shareText, saveText);
    }

    @Override
    public void onRetailerDetailsReceived(String id, String name, String displayId, String businessName, String profileImage) {
        try {
            // The JSON holds the five received fields plus the user's mobile number, and its
            // string form becomes the QR content. Any JSONException leaves the name fields and the
            // QR image unset and is only logged.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("retailer_id", id);
            jsonObject.put("retailer_name", name);
            jsonObject.put("display_id", displayId);
            jsonObject.put("business_name", businessName);
            jsonObject.put("profile_image", profileImage);

            jsonObject.put("mobile_number", AppUtils.currentUser.getMobile());

            retailerNameText.setText(name);
            businessNameText.setText(businessName);

            // The URL is imageBaseUrl with the received image path appended. The download runs in
            // ImageLoadTask off the main thread, so the QR below is drawn before the picture
            // arrives.
            new ImageLoadTask().execute(new String[]{AppConfig.imageBaseUrl + profileImage});

            String qrContent = jsonObject.toString();

            QrCodeGenerator qrCodeGenerator = QrCodeGenerator.getInstance(this);
            qrCodeGenerator.content = qrContent;
            // Level Q is the QR standard's second-highest error correction, which lets a scan
            // survive roughly a quarter of the code being damaged.
            qrCodeGenerator.errorLevel = ErrorCorrectionLevel.Q;
            qrCodeGenerator.margin = 2;
            Bitmap bitmap = qrCodeGenerator.toBitmap();

            qrCodeImage.setImageBitmap(bitmap);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A raw AsyncTask that downloads one bitmap. The String[] passed to execute arrives as the
     * varargs array itself, which is why the cast to String[] in doInBackground holds.
     */
    public class ImageLoadTask extends AsyncTask {
        @Override
        public Object doInBackground(Object[] objects) {
            String url = ((String[]) objects)[0];
            Bitmap bitmap = null;
            // Any failure, including a malformed URL, a network error or undecodable data, is
            // logged and returns null, and onPostExecute then clears the image view.
            try {
                bitmap = BitmapFactory.decodeStream((new URL(url)).openStream());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute((Bitmap) o);
            // profileImage here is the enclosing activity's ImageView, not the String parameter of
            // the callback.
            profileImage.setImageBitmap((Bitmap) o);
        }
    }

    public void onShareClick(View view) {
        shareOrSaveAction = 1;
        checkStoragePermission();
    }

    public void onSaveClick(View view) {
        shareOrSaveAction = 2;
        checkStoragePermission();
    }

    public final void checkStoragePermission() {
        // Only releases below Android 10 need write permission, because they write straight into
        // the public Pictures folder. Newer releases save through MediaStore and go directly to
        // saving. Request code 1234 must match the case in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && AppGlobals.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                PermissionUtils.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE},
                        1234);
            else PermissionUtils.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE},
                    1234);
        } else saveQrToGallery();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1234:
                // Only the first result is checked, which is WRITE_EXTERNAL_STORAGE given the
                // order of the requested array. An empty array, as from a cancelled request,
                // counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveQrToGallery();
                } else
                    AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.permission_denied));
                break;
        }
    }

    public final void saveQrToGallery() {
        // Capture the details layout as an image with the buttons hidden
        buttonsLayout.setVisibility(View.GONE);
        // The layout must already be measured: a zero width or height makes createBitmap throw,
        // and this line sits outside the try below. ARGB_8888 takes 4 bytes per pixel, so a 1080
        // by 1400 panel needs about 6 MB.
        Bitmap bitmap = Bitmap.createBitmap(detailsLayout.getWidth(), detailsLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        detailsLayout.draw(canvas);

        qrBitmap = bitmap;
        // The buttons are hidden only for the draw call above and are restored straight after, so
        // the snapshot shows just the details.
        buttonsLayout.setVisibility(View.VISIBLE);

        OutputStream fos = null;
        // The name is the trimmed retailer name plus " QR Code", so a retailer named "My Shop"
        // produces "My Shop QR Code.jpg".
        String fileName = retailerNameText.getText().toString().trim() + " QR Code";
        try {
            Uri imageUri = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName + ".jpg");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                // A MediaStore row is created under Pictures and the bitmap is written through its
                // stream. If insert returns null, requireNonNull throws and the catch at the end
                // only logs it.
                imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                fos = resolver.openOutputStream(Objects.requireNonNull(imageUri));
            } else {
                String imagesDir = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES).toString();
                File image = new File(imagesDir, fileName + ".jpg");
                fos = new FileOutputStream(image);
                // The file is written by path, then exposed as a content URI through the
                // FileProvider authority so that the viewer or share target can read it.
                imageUri = FileProvider.getUriForFile(this, "com.fennotro.edigital_pe.fileprovider", image);
            }
            // Quality 100 keeps the most detail that JPEG allows. JPEG has no alpha, so any
            // transparent areas of the snapshot are lost.
            qrBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            Objects.requireNonNull(fos);
            fos.close();

            if (shareOrSaveAction == 1) {
                shareQrImage(imageUri);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(imageUri, "image/jpg");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    // When no app can view images, the exception message is shown as an error
                    // toast.
                    startActivity(intent);
                } catch (ActivityNotFoundException e){
                    AppUtils.showToast(this, MessageType.ERROR, e.getMessage());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the saved image with the same label as subject and text. The read grant lets the
     * chosen app open the content URI, and the chooser asks the user for a target every time.
     */
    public final void shareQrImage(final Uri uri) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, retailerNameText.getText().toString().trim() + " QR Code");
        shareIntent.setType("image/jpg");
        shareIntent.putExtra(Intent.EXTRA_TEXT, retailerNameText.getText().toString().trim() + " QR Code");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent, "Share using"));
    }
}
