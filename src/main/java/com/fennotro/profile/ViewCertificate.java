/*
 * Screen that downloads a certificate template image, stamps the current user's details onto a
 * copy and shows it in a zoomable PhotoView. onCreate shows a progress dialog and queues a Volley
 * ImageRequest; its callbacks close the dialog and then either display the stamped bitmap and
 * reveal the hidden download button or show an error toast. onDownloadClick, a View click handler,
 * either saves at once or asks for storage permission and saves from onRequestPermissionsResult.
 * saveCertificate writes the displayed bitmap as a JPEG into the public Pictures folder and opens
 * it in a viewer.
 */
package com.fennotro.profile;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.github.chrisbanes.photoview.PhotoView;
import com.fennotro.AppConfig;
import com.fennotro.edigital_pe.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Objects;

import app.network.AppUtils;
import app.network.VolleyHelper;
import app.network.MessageType;
import app.network.ViewUtils;

public class ViewCertificate extends AppCompatActivity {

    /**
     * Holds the stamped bitmap; saveCertificate reads the image back from this view, not from a
     * separate field.
     */
    public PhotoView photoView;
    public ImageView downloadButton;
    /**
     * Non-cancelable spinner shown from onCreate until the image request succeeds or fails.
     */
    public Dialog progressDialog;

    public final void saveCertificate() {
        Bitmap bitmap;
        // Does nothing when the view has no drawable yet, i.e. before the stamped image has been
        // set.
        if (photoView.getDrawable() != null) {
            bitmap = ((BitmapDrawable) photoView.getDrawable()).getBitmap();

            // The name is fixed, app name plus Certificate; on older versions FileOutputStream
            // overwrites a file already saved under it.
            String imageName = getResources().getString(R.string.app_name) + " Certificate";

            try {
                OutputStream fos;
                Uri uri;
                // From Android Q the file is inserted through MediaStore under Pictures, so no
                // storage permission is needed; a null uri from insert makes requireNonNull throw,
                // which the outer catch takes.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    ContentResolver resolver = getContentResolver();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, imageName + ".jpg");
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                    uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    fos = resolver.openOutputStream(Objects.requireNonNull(uri));
                } else {
                    // Before Q the file is written straight into the public Pictures directory,
                    // which needs WRITE_EXTERNAL_STORAGE, and shared through a FileProvider uri
                    // whose authority must match the provider declared in the manifest.
                    String imagesDir = Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES).toString();
                    File image = new File(imagesDir, imageName + ".jpg");
                    fos = new FileOutputStream(image);
                    uri = FileProvider.getUriForFile(this, "com.fennotro.edigital_pe.fileprovider", image);
                }

                // Quality 100 keeps the JPEG at the highest compression quality.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                Objects.requireNonNull(fos).close();

                // Opens the saved image in whatever app handles ACTION_VIEW; when none exists the
                // exception message is shown as an info toast.
                Intent viewFileIntent = new Intent(Intent.ACTION_VIEW);
                viewFileIntent.setDataAndType(uri,"image/jpg");
                viewFileIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                viewFileIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    startActivity(viewFileIntent);
                } catch(ActivityNotFoundException e) {
                    AppUtils.showToast(this, MessageType.INFO, e.getMessage());
                }
            } catch (Exception e) {
                // Other failures, such as a null uri or an IO error, are only printed and the user
                // sees no message.
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves at once if write access is already granted or, from Android Q, not needed because the
     * file goes through MediaStore. Otherwise both storage permissions are
     * requested under code 1234, and onRequestPermissionsResult saves once they are granted.
     */
    public void onDownloadClick(View view) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            saveCertificate();
        } else {
            // Both branches send the same request, so the rationale result does not change what
            // happens.
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1234);
            } else {
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1234);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide the imageView and ivDownload ids looked up below.
        setContentView(R.layout.activity_view_certificate);

        photoView = findViewById(R.id.imageView);
        downloadButton = findViewById(R.id.ivDownload);
        progressDialog = new Dialog(ViewCertificate.this);
        progressDialog.setContentView(R.layout.progress_dialog);
        progressDialog.setCancelable(false);
        // A transparent window background leaves only the progress layout visible.
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Hidden until a stamped image is shown, so the download button cannot act on an empty
        // view.
        downloadButton.setVisibility(View.GONE);

        try {
            // A failure to show the spinner is only printed and loading continues.
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The two zero limits mean the template is decoded without downscaling; the null arguments
        // leave scale type and decode config to Volley's defaults.
        ImageRequest imgReq = new ImageRequest(AppConfig.CERTIFICATE_URL, new Response.Listener<Bitmap>() {

            @Override
            public void onResponse(Bitmap response) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A null result from stamping leaves the view empty, shows an error toast and
                // keeps the download button hidden.
                Bitmap updatedBitmap = addUserNameInImageWithCenterGravity(response);
                if (updatedBitmap != null) {
                    photoView.setImageBitmap(updatedBitmap);
                    downloadButton.setVisibility(View.VISIBLE);
                } else {
                    AppUtils.showToast(ViewCertificate.this, MessageType.ERROR, "Something wrong in processing!");
                }
            }
        }, 0, 0, null, null, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // On failure the download button stays hidden and Volley's own message is shown.
                AppUtils.showToast(ViewCertificate.this, MessageType.ERROR, error.getMessage());
            }
        });

        // Queued on the app-wide Volley queue, which delivers both callbacks on the main thread,
        // so views can be touched directly.
        VolleyHelper.getInstance(getApplicationContext()).getRequestQueue().add(imgReq);
        // Only adds the press effect; the click itself is handled by onDownloadClick.
        ViewUtils.applyClickEffect(downloadButton);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1234:
                // Only the first result is checked, which is WRITE_EXTERNAL_STORAGE because it
                // comes first in the requested array.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    saveCertificate();
                } else {
                    AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.permission_denied));
                }
                break;
        }
    }

    // Draws the user's name, address, id and mobile number onto a copy of the certificate template
    private Bitmap addUserNameInImageWithCenterGravity(Bitmap bmp) {
        // Stays null if an exception occurs before createBitmap; an exception after it returns the
        // copy with whatever was already drawn.
        Bitmap newBitmap = null;
        try{
            Bitmap.Config bitmapConfig = bmp.getConfig();
            // getConfig can return null, so ARGB_8888 is used as the fallback.
            if(bitmapConfig == null) {
                bitmapConfig = Bitmap.Config.ARGB_8888;
            }
            // Canvas needs a mutable bitmap, so the template is drawn into a fresh one rather than
            // edited in place.
            newBitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bitmapConfig);
            Canvas canvas = new Canvas(newBitmap);
            canvas.drawBitmap(bmp, 0F, 0F, null);

            // If AppUtils.currentUser is null, the exception is caught below and the copy is
            // returned with only the template drawn.
            String userName =  AppUtils.currentUser.getFname() + " " +  AppUtils.currentUser.getLname();
            Paint paintUserName = new Paint(Paint.ANTI_ALIAS_FLAG);
            paintUserName.setColor(Color.BLACK);
            paintUserName.setTextSize(20F);
            paintUserName.setStyle(Paint.Style.FILL);
            paintUserName.setTypeface(Typeface.DEFAULT_BOLD);

            Rect rectText = new Rect();
            paintUserName.getTextBounds(userName, 0, userName.length(), rectText);

            // Centred by integer math with y as the text baseline: for an 800x600 template and
            // text bounds 200x14, x = (800-200)/2 = 300 and y = (600-14)/2 = 293.
            canvas.drawText(userName, (bmp.getWidth() - rectText.width())/2, (bmp.getHeight() - rectText.height())/2, paintUserName);

            // Joined as address, city, taluka, dist-pincode, with a hyphen only before the
            // pincode.
            String address = AppUtils.currentUser.getAddress() + ", " + AppUtils.currentUser.getCity() + ", " + AppUtils.currentUser.getTaluka() + ", " +  AppUtils.currentUser.getDist() + "-" + AppUtils.currentUser.getPincode();
            Paint paintAddress = new Paint(Paint.ANTI_ALIAS_FLAG);
            paintAddress.setColor(Color.BLACK);
            paintAddress.setTextSize(15F);
            paintAddress.setStyle(Paint.Style.FILL);
            paintAddress.setTypeface(Typeface.DEFAULT_BOLD);

            Rect rectText1 = new Rect();
            paintAddress.getTextBounds(address, 0, address.length(), rectText1);

            // Adding 120 before halving puts the baseline 60 px below the name: with height 600
            // and bounds height 11, y = (720-11)/2 = 354.
            canvas.drawText(address, (bmp.getWidth() - rectText1.width())/2, (bmp.getHeight() + 120 - rectText1.height())/2, paintAddress);

            String userId =  AppUtils.currentUser.getId();
            Paint paintUserId = new Paint(Paint.ANTI_ALIAS_FLAG);
            paintUserId.setColor(Color.BLACK);
            paintUserId.setTextSize(15F);
            paintUserId.setStyle(Paint.Style.FILL);
            paintUserId.setTypeface(Typeface.DEFAULT_BOLD);

            Rect rectText2 = new Rect();
            paintUserId.getTextBounds(userId, 0, userId.length(), rectText2);

            // Subtracting 220 and adding 360 before halving shift the id 110 px left of centre and
            // 180 px below it; these fixed pixel offsets are not scaled to the bitmap size, so
            // they match only the expected template dimensions.
            canvas.drawText(userId, (bmp.getWidth() - 220 - rectText2.width())/2, (bmp.getHeight() + 360 - rectText2.height())/2, paintUserId);

            String mobileNum =  AppUtils.currentUser.getMobile();
            Paint paintMobile = new Paint(Paint.ANTI_ALIAS_FLAG);
            paintMobile.setColor(Color.BLACK);
            paintMobile.setTextSize(15F);
            paintMobile.setStyle(Paint.Style.FILL);
            paintMobile.setTypeface(Typeface.DEFAULT_BOLD);

            Rect rectText3 = new Rect();
            paintMobile.getTextBounds(mobileNum, 0, mobileNum.length(), rectText3);

            // Adding 440 and 405 before halving place the mobile number 220 px right of centre and
            // about 202 px below it, e.g. (600+405-11)/2 = 497 for height 600.
            canvas.drawText(mobileNum, (bmp.getWidth() + 440 - rectText3.width())/2, (bmp.getHeight() + 405 - rectText3.height())/2, paintMobile);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return newBitmap;
    }
}
