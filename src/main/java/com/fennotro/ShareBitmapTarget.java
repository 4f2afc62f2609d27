/*
 * Picasso Target that shares a loaded image. The bitmap is written to a PNG temp file under the
 * activity's external pictures folder and exposed through FileProvider as a content URI. It is
 * then sent in an ACTION_SEND chooser, with the title and message as its text. If loading fails,
 * only an error toast is shown.
 */
package com.fennotro;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.fennotro.edigital_pe.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.network.AppUtils;
import app.network.MessageType;

public class ShareBitmapTarget implements Target {
    public final HomeActivity activity;
    public final String title;
    public final String message;

    public ShareBitmapTarget(HomeActivity activity, String title, String message) {
        this.activity = activity;
        this.title = title;
        this.message = message;
    }

    @Override
    public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
        Uri bmpUri = null;
        try {
            // The current time in milliseconds is only the name prefix. createTempFile adds its
            // own unique part, so two shares in the same millisecond still get separate files.
            File file = File.createTempFile(String.valueOf(System.currentTimeMillis()), ".png", activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            // The authority string must match a FileProvider declared for the app, or no content
            // URI can be produced for the file.
            bmpUri = FileProvider.getUriForFile(activity, "com.fennotro.edigital_pe.fileprovider", file);
        } catch (IOException e) {
            // If writing fails, bmpUri stays null and the chooser is still started.
            e.printStackTrace();
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.app_name));
        // Trimming removes the leading newline, and also the trailing ones when the message is
        // empty: title "Offer" with message "" gives just "Offer".
        String shareText = ("\n" + title + "\n\n" + message).trim();
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        intent.putExtra(Intent.EXTRA_STREAM, bmpUri);
        // Lets the app picked in the chooser read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "Share using"));
    }

    @Override
    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        AppUtils.showToast(activity, MessageType.ERROR, activity.getResources().getString(com.fennotro.edigital_pe.R.string.failed_to_fetch_image));
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {

    }
}
