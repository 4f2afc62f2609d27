/*
 * Picasso target that shares the referral once its image has loaded. onBitmapLoaded builds an
 * ACTION_SEND intent with the app name as subject and the referral message plus link as text. It
 * writes the bitmap to a PNG in the app's external pictures directory, attaches it as a
 * FileProvider content Uri with read permission and opens a chooser. If the image fails to load, a
 * toast is shown and nothing is shared.
 */
package app.profile;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.fennotro.profile.ReferAndEarn;
import com.fennotro.edigital_pe.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.network.AppUtils;
import app.network.MessageType;
import strings.StringHelper;
import text.TextJoiner;

public class ReferralShareListener implements Target {
    public final ReferAndEarn referAndEarn;
    public final String shareText;

    public ReferralShareListener(ReferAndEarn referAndEarn, String shareText) {
        this.referAndEarn = referAndEarn;
        this.shareText = shareText;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, referAndEarn.getResources().getString(R.string.app_name));
        // The message is built from a leading newline, referMessage, a blank line and the link;
        // the final trim removes the leading newline and any trailing whitespace.
        String message = StringHelper.newBuilder(TextJoiner.appendAndBuild(new StringBuilder().append("\n"),
                referAndEarn.referMessage, "\n\n")).append(shareText).toString().trim();
        intent.setType("image/*");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
        // Save the bitmap as a temporary PNG and share it through the file provider
        Uri contentUri;
        try {
            File externalFilesDir = referAndEarn.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // The current time is only a prefix; createTempFile appends its own random part, so
            // repeated shares do not overwrite each other.
            File file = File.createTempFile(String.valueOf(System.currentTimeMillis()), ".png", externalFilesDir);
            FileOutputStream stream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();
            contentUri = FileProvider.getUriForFile(referAndEarn, "com.fennotro.edigital_pe.fileprovider", file);
        } catch (IOException e) {
            e.printStackTrace();
            // Without a file the chooser still opens, with a null stream extra alongside the text.
            contentUri = null;
        }
        intent.putExtra(Intent.EXTRA_STREAM, contentUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        referAndEarn.startActivity(Intent.createChooser(intent, "Share using"));
    }

    @Override
    public void onPrepareLoad(Drawable drawable) {

    }

    @Override
    public void onBitmapFailed(Exception e, Drawable drawable) {
        AppUtils.showToast(referAndEarn, MessageType.FAILURE, referAndEarn.getResources().getString(com.fennotro.edigital_pe.R.string.failed_to_fetch_image));
    }
}
