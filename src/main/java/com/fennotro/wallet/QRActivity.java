/*
 * Displays the business QR code with its company name and customer-care number, and lets the user
 * save or share a picture of the details panel. onCreate fires a business-profile ApiRequest and a
 * w9_2 call carrying the amount; onResponse fills the customer-care line from a JSON reply, and
 * onResult draws the QR bitmap from a successful message or closes the screen on failure. Both
 * buttons set actionType and call checkPermissionAndSave, which saves at once or asks for storage
 * permission, with onRequestPermissionsResult resuming the save. saveQrToGallery then reads
 * actionType to choose between sharing and opening the image.
 */
package com.fennotro.wallet;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.android.gms.internal.firebase_auth_api.w9_2;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.fennotro.edigital_pe.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.QrCodeGenerator;
import app.network.ResponseListener;
import app.network.ResponseListener2;
import app.network.ViewUtils;

import app.activity.PermissionUtils;

import app.compat.AppGlobals;

public class QRActivity extends AppCompatActivity implements ResponseListener2, ResponseListener {
    public LinearLayout detailsLayout;
    public TextView companyNameView,customerCareView;
    public ImageView qrImageView;
    public Button shareButton, saveButton;

    /**
     * Defaults to "0" and is replaced by the "Amount" extra when present; onCreate passes it to
     * the w9_2 call.
     */
    public String amount = "0";
    /**
     * Set by the click handlers just before saving: 1 means share after saving, 2 means open in a
     * viewer, 0 is the value before any click. saveQrToGallery treats every value other than 1 as
     * open.
     */
    public int actionType = 0;

    /**
     * Draws the details panel into a same-sized ARGB_8888 bitmap, so the image matches what is on
     * screen; the panel must already be laid out with a nonzero width and height, since
     * createBitmap rejects zero dimensions.
     */
    public final void saveQrToGallery() {
        // 1. View to bitmap
        Bitmap bitmap = Bitmap.createBitmap(detailsLayout.getWidth(), detailsLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        detailsLayout.draw(canvas);

        // 2. Save bitmap
        Uri imageUri;
        OutputStream output;
        // With an app name of "Pay" the saved file is "Pay QR Code.jpg"; saving again reuses the
        // same name.
        String fileName = getResources().getString(R.string.app_name)+" QR Code";

        try {
            // Use MediaStore for Android 10 (Q) and above
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On API 29 and above the image is inserted into the MediaStore Pictures
                // collection, which needs no storage permission; the returned content URI is used
                // both to write and to hand to other apps. requireNonNull turns a failed insert
                // into an exception caught below.
                ContentResolver resolver = getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName+".jpg");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

                imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                output = resolver.openOutputStream(Objects.requireNonNull(imageUri));
            } else {
                // Use traditional file method for older versions
                String imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
                // Below API 29 the file is written straight into the public Pictures directory,
                // which needs WRITE_EXTERNAL_STORAGE, the permission checkPermissionAndSave asks
                // for on those versions.
                File imageFile = new File(imagesDir, fileName+".jpg");
                output = new FileOutputStream(imageFile);
                // We need a content URI to share, so we'll get it here
                imageUri = FileProvider.getUriForFile(this, "com.fennotro.edigital_pe.fileprovider", imageFile);
            }

            // Compress bitmap to the output stream
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
            // The stream is closed before the URI is handed to another app, so the JPEG bytes are
            // fully written first.
            Objects.requireNonNull(output).close();
            if (actionType == 1) {
                // Now that the image is saved, call the function to share it
                shareQrImage(imageUri);
            } else {
                // Any actionType other than 1 opens the saved image in a viewer; if no app handles
                // "image/jpg", the exception message appears as an error toast.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(imageUri, "image/jpg");
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    AppUtils.showToast(this, MessageType.ERROR, e.getMessage());
                }
            }
        } catch (Exception e) {
            // Any failure while inserting, opening or writing is only logged; the user gets no
            // message and nothing is shared or opened.
            e.printStackTrace();
        }
    }

    /**
     * The permission check applies only below API 29; when storage permission is not yet granted
     * it requests write and read access under code 1234, and the save continues in
     * onRequestPermissionsResult. On newer versions, or once permission is granted, it saves
     * immediately.
     */
    public final void checkPermissionAndSave() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && AppGlobals.checkSelfPermission(QRActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                PermissionUtils.requestPermissions(QRActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1234);
            } else {
                PermissionUtils.requestPermissions(QRActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1234);
            }
        } else {
            saveQrToGallery();
        }
    }

    @Override
    public void onResult(Boolean status, String message) {
        // On success the message becomes the QR content, rendered with error-correction level Q
        // (about 25% of codewords recoverable) and a two-module quiet margin; on failure a failure
        // toast is shown and the screen closes.
        if (status) {
            QrCodeGenerator qrCodeGenerator = QrCodeGenerator.getInstance(this);
            qrCodeGenerator.content = message;
            qrCodeGenerator.errorLevel = ErrorCorrectionLevel.Q;
            qrCodeGenerator.margin = 2;
            Bitmap qrBitmap = qrCodeGenerator.toBitmap();
            qrImageView.setImageBitmap(qrBitmap);
        } else {
            AppUtils.showToast(this, MessageType.FAILURE, getResources().getString(com.fennotro.edigital_pe.R.string.failed_to_generate_qr_code));
            finish();
        }
    }

    /**
     * Sends the saved image through a chooser with the app name plus " QR Code" as subject and
     * text; the read grant lets the chosen app open the content URI.
     */
    public final void shareQrImage(Uri imageUri) {
        // Create a new Intent for sharing
        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        // Add the subject to the intent
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name)+" QR Code");

        // Set the MIME type to image
        shareIntent.setType("image/jpg");

        // Put the same text in the EXTRA_TEXT
        shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name)+" QR Code");

        // Put the image URI in as a stream for attachment
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

        // Grant read permission to the receiving app
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Start the share dialog
        startActivity(Intent.createChooser(shareIntent, "Share using"));
    }

    /**
     * Error replies are ignored and the customer-care view keeps its layout text.
     */
    @Override
    public void onResponse(String Response, boolean isError) {
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(Response);

                String customer_support = jsonObject.getString("customer_support");

                // Only the first comma-separated entry is shown, trimmed: "1800 111, 1800 222"
                // displays "1800 111". A missing "customer_support" key throws JSONException,
                // which is caught and only logged.
                if (customer_support.contains(",")) {
                    String[] split = customer_support.split(",");
                    customer_support = split[0].trim();
                }

                customerCareView.setText(customer_support);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.fennotro.edigital_pe.R.layout.activity_q_r);
        getSupportActionBar().setTitle(com.fennotro.edigital_pe.R.string.my_qr);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RelativeLayout linearLayout = findViewById(com.fennotro.edigital_pe.R.id.linearLayout);
        qrImageView = findViewById(com.fennotro.edigital_pe.R.id.ivQRCode);
        companyNameView = findViewById(com.fennotro.edigital_pe.R.id.tvCompanyName);
        detailsLayout = findViewById(com.fennotro.edigital_pe.R.id.detailsLayout);
        shareButton = findViewById(com.fennotro.edigital_pe.R.id.btnShare);
        saveButton = findViewById(com.fennotro.edigital_pe.R.id.btnSave);
        TextView mobileNumberView = findViewById(com.fennotro.edigital_pe.R.id.tvMobileNumber);
        customerCareView = findViewById(com.fennotro.edigital_pe.R.id.tvCustomerCare);

        Intent i = getIntent();
        // Without an "Amount" extra the default "0" is sent.
        if (i.hasExtra("Amount")) {
            amount = i.getStringExtra("Amount");
        }

        // AppUtils.currentUser must be set before this screen opens, since its business name fills
        // the header.
        companyNameView.setText(AppUtils.currentUser.getBusiness_name());
        ViewUtils.setTags(shareButton, saveButton);

        // Both requests start on every onCreate, so a configuration change that recreates the
        // activity issues them again.
        new ApiRequest(this, this, ApiUrls.businessProfileUrl, new HashMap<>(), this, true).execute();
        new w9_2(this, this, amount, "2", this, true).c();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only code 1234, the one used by checkPermissionAndSave, is handled; grantResults[0] is
        // the write permission, the first entry in that request, so it alone decides.
        if (requestCode == 1234) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveQrToGallery();
            } else {
                // Permission was denied.
                AppUtils.showToast(this, MessageType.WARNING, getResources().getString(com.fennotro.edigital_pe.R.string.permission_denied));
            }
        }
    }

    public void onShareClick(View view) {
        // actionType must be set before the save starts, because saveQrToGallery reads it after
        // writing the file; 1 selects sharing.
        actionType = 1;
        checkPermissionAndSave();
    }

    public void onSaveClick(View view) {
        // 2 makes saveQrToGallery open the saved image instead of sharing it.
        actionType = 2;
        checkPermissionAndSave();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
