/*
 * Shows a payment QR code and lets the user save or share it. On start a backend request returns
 * an image URL; the bitmap is downloaded with a Volley ImageRequest into the ImageView, and only
 * then is the button row shown. Save and share set shareMode and go through
 * requestStoragePermission, which, at once or after the permission reply, calls saveQrToGallery.
 * That method writes the bitmap as a JPEG into Pictures, through MediaStore from Android Q on or
 * as a file exposed by FileProvider before it, then shares the image or opens it in a viewer
 * according to shareMode.
 */
package com.fennotro.payment_gateway.razorpay;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fennotro.edigital_pe.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONObject;

import com.android.volley.toolbox.ImageRequest;

import app.network.ApiRequest;
import app.network.ResponseListener2;
import app.network.MessageType;
import app.network.AppUtils;
import app.network.ApiUrls;
import app.network.VolleyHelper;

import app.compat.AppGlobals;
import app.activity.PermissionUtils;

public class RazorpayQR extends AppCompatActivity implements ResponseListener2 {

    public ImageView qrImage;
    public LinearLayout buttonLayout;
    /**
     * 1 means share after saving and 2 means open in a viewer; it is set before the permission
     * step so it still holds when the asynchronous permission reply resumes the save.
     */
    public int shareMode = 0;
    public Dialog progressDialog;

    public void onSaveClick(View v) {
        shareMode = 2;
        requestStoragePermission();
    }

    public void onShareClick(View v) {
        shareMode = 1;
        requestStoragePermission();
    }

    public final void saveQrToGallery() {
        // Nothing happens until the download has set an image; setImageBitmap gives a
        // BitmapDrawable, which the cast below relies on.
        if (qrImage.getDrawable() != null) {
            Bitmap bitmap = ((BitmapDrawable) qrImage.getDrawable()).getBitmap();
            String bitmapName = getResources().getString(R.string.app_name) + " QR Code";

            try {
                OutputStream stream;
                Uri contentUri = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ContentResolver resolver = getContentResolver();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, bitmapName + ".jpg");
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                    // Android Q and later write through a MediaStore row placed under Pictures,
                    // which needs no storage permission; a null row makes requireNonNull throw,
                    // and the outer catch only logs it.
                    Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    contentUri = imageUri;
                    stream = resolver.openOutputStream(Objects.requireNonNull(imageUri));
                } else {
                    String imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
                    File image = new File(imagesDir, bitmapName + ".jpg");
                    // Before Q the file gets the same name each time, so FileOutputStream
                    // overwrites an earlier save.
                    stream = new FileOutputStream(image);

                    // FileProvider turns the file into a content URI that another app can open
                    // with the read grant; the authority string has to match a provider declared
                    // by the app.
                    Uri uri = FileProvider.getUriForFile(this, "com.fennotro.edigital_pe.fileprovider", image);
                    contentUri = uri;
                }

                // Quality 100 is the highest JPEG setting.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                Objects.requireNonNull(stream);
                stream.close();

                if (shareMode == 1)
                    shareQrImage(contentUri);
                else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(contentUri, "image/jpg");

                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        // A device with no image viewer gets the exception message as a toast
                        // instead of a crash.
                        AppUtils.showToast(this, MessageType.INFO, ex.getMessage());
                    }
                }
            } catch (Exception e) {
                // Any write failure is only logged; the user sees no message.
                e.printStackTrace();
            }
        }
    }

    public final void shareQrImage(Uri imageUri) {
        Intent intent = new Intent(Intent.ACTION_SEND);

        String subject = getResources().getString(R.string.app_name) + " QR Code";
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);

        intent.setType("image/jpg");

        String text = getResources().getString(R.string.app_name) + " QR Code";
        intent.putExtra(Intent.EXTRA_TEXT, text);

        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        // The read grant lets the receiving app open the content URI passed as EXTRA_STREAM.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, "Share using");
        startActivity(chooser);
    }

    public final void requestStoragePermission() {
        // With write permission already held, or from Android Q where MediaStore needs none, the
        // save runs at once. Otherwise it resumes in
        // onRequestPermissionsResult under code 1234.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && AppGlobals.checkPermission(RazorpayQR.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            int code = PermissionUtils.permissionCode;

            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                PermissionUtils.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1234);
            else {
                PermissionUtils.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1234);
            }
        } else {
            saveQrToGallery();
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(response);

                if (jsonObject.getString("status").equals("1")) {
                    String imgUrl = "";
                    // A success reply with no or empty img_url leaves the QR blank and the buttons
                    // hidden.
                    if (jsonObject.has("img_url"))
                        imgUrl = jsonObject.getString("img_url");

                    if (!imgUrl.equals("")) {
                        try {
                            // The show and dismiss calls are wrapped so that a dialog failure,
                            // such as one raised after the activity's window is gone, is only
                            // logged.
                            progressDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        VolleyHelper.getInstance(getApplicationContext()).getRequestQueue().add(
                                new ImageRequest(imgUrl, new Response.Listener() {
                                    @Override
                                    public void onResponse(Object s) {
                                        Bitmap response = (Bitmap) s;

                                        try {
                                            progressDialog.dismiss();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        qrImage.setImageBitmap(response);
                                        // The save and share buttons appear only now, so
                                        // saveQrToGallery is reached only once an image is set.
                                        buttonLayout.setVisibility(View.VISIBLE);
                                    }
                                }, 0, 0, null, null, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError volleyError) {
                                        try {
                                            progressDialog.dismiss();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // A failed download dismisses the spinner and shows
                                        // Volley's message; the buttons stay hidden.
                                        AppUtils.showToast(RazorpayQR.this, MessageType.ERROR, volleyError.getMessage());
                                    }
                                })
                        );
                    }
                } else {
                    String message = jsonObject.getString("message");
                    AppUtils.showToast(this, MessageType.ERROR, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.fennotro.edigital_pe.R.layout.activity_razorpay_qr);

        qrImage = findViewById(com.fennotro.edigital_pe.R.id.ivQR);
        buttonLayout = findViewById(com.fennotro.edigital_pe.R.id.buttonLayout);

        // The spinner dialog cannot be dismissed by the user; it is closed only by the download
        // callbacks.
        progressDialog = new Dialog(this);
        progressDialog.setContentView(com.fennotro.edigital_pe.R.layout.progress_dialog);
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Hidden until the QR bitmap arrives.
        buttonLayout.setVisibility(View.GONE);

        HashMap<String, String> jsonParams = new HashMap<>();
        ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.RAZORPAY_QR, jsonParams, this, true);
        apiRequest.execute();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1234: {
                // Only the first result is checked, which is WRITE_EXTERNAL_STORAGE, the first
                // permission asked for; denial shows a warning and nothing is saved.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveQrToGallery();
                } else {
                    AppUtils.showToast(RazorpayQR.this, MessageType.WARNING, getResources().getString(com.fennotro.edigital_pe.R.string.permission_denied));
                }
            }
        }
    }
}
