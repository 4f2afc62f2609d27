/*
 * Receives a Picasso image load for the referral screen and turns the bitmap into a share intent.
 * On success it builds a message from the activity's refer message, the trimmed referral code and
 * the suffix. It then writes the bitmap as a PNG into the app's external pictures directory,
 * exposes that file through a FileProvider URI and opens a chooser. On failure it shows an error
 * toast instead.
 */
package app.profile;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.fennotro.profile.ReferAndEarn2;
import com.fennotro.edigital_pe.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.network.AppUtils;
import app.network.MessageType;

public class ReferralShareTarget implements Target {

    public final ReferAndEarn2 activity;
    public final String suffix;

    public ReferralShareTarget(ReferAndEarn2 activity, String suffix) {
        this.activity = activity;
        this.suffix = suffix;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT,
                activity.getResources().getString(R.string.app_name));
        String message = "\n" + activity.referMessage + "\n\n"
                + "REFERRAL CODE: "
                + activity.referCodeView.getText().toString().trim() + "\n\n";
        // Trimming after appending drops the leading newline and trailing blanks, so with an empty
        // suffix "\nHi\n\nREFERRAL CODE: AB12\n\n" becomes "Hi\n\nREFERRAL CODE: AB12".
        message = (message + suffix).trim();
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_TEXT, message);

        // Save the image to a temporary file so the chosen app can read it
        Uri bmpUri;
        try {
            File directory = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // The timestamp is only a name prefix; createTempFile adds its own unique part after
            // it.
            File file = File.createTempFile(String.valueOf(System.currentTimeMillis()), ".png", directory);
            FileOutputStream outputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.close();
            bmpUri = FileProvider.getUriForFile(activity, "com.fennotro.edigital_pe.fileprovider", file);
        } catch (IOException e) {
            e.printStackTrace();
            // On a write failure the chooser still opens, with the text and a null stream extra.
            bmpUri = null;
        }
        intent.putExtra(Intent.EXTRA_STREAM, bmpUri);
        // Lets the receiving app read the content URI without holding a permission of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "Share using"));
    }

    @Override
    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        AppUtils.showToast(activity, MessageType.ERROR,
                activity.getResources().getString(com.fennotro.edigital_pe.R.string.failed_to_fetch_image));
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }

}
