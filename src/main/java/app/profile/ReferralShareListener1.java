/*
 * Picasso target that shares the referral with its image once loaded. It first saves the bitmap as
 * a PNG in the app's external pictures directory and turns it into a FileProvider content Uri. It
 * then opens an ACTION_SEND chooser whose text carries the referral message, the referral code and
 * the link. A failed image load shows a toast instead.
 */
package app.profile;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.fennotro.profile.ReferAndEarn1;
import com.fennotro.edigital_pe.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.network.AppUtils;
import app.network.MessageType;
import text.TextJoiner;

public class ReferralShareListener1 implements Target {
    public final ReferAndEarn1 referAndEarn1;
    public final String shareText;

    public ReferralShareListener1(ReferAndEarn1 referAndEarn1, String shareText) {
        this.referAndEarn1 = referAndEarn1;
        this.shareText = shareText;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // Save the bitmap as a temporary PNG and share it through the file provider
        Uri contentUri;
        try {
            File externalFilesDir = referAndEarn1.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // The millisecond timestamp is just a prefix; createTempFile adds a random part to
            // keep names distinct.
            File file = File.createTempFile(String.valueOf(System.currentTimeMillis()), ".png", externalFilesDir);
            FileOutputStream stream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();
            contentUri = FileProvider.getUriForFile(referAndEarn1, "com.fennotro.edigital_pe.fileprovider", file);
        } catch (IOException e) {
            e.printStackTrace();
            // On an I/O failure the share still goes ahead, carrying a null stream extra.
            contentUri = null;
        }
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, referAndEarn1.getResources().getString(R.string.app_name));
        // Text order: a leading newline, referMessageText, a blank line, "REFERRAL CODE: " with
        // the trimmed text of referCodeView read at this moment, a blank line and the link,
        // trimmed at the end.
        String message = (TextJoiner.builderOf(TextJoiner.appendAndBuild(new StringBuilder().append("\n"),
                referAndEarn1.referMessageText, "\n\n"), "REFERRAL CODE: ")
                .append(referAndEarn1.referCodeView.getText().toString().trim()).append("\n\n").toString() + shareText).trim();
        intent.setType("image/*");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
        intent.putExtra(Intent.EXTRA_STREAM, contentUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        referAndEarn1.startActivity(Intent.createChooser(intent, "Share using"));
    }

    @Override
    public void onPrepareLoad(Drawable drawable) {

    }

    @Override
    public void onBitmapFailed(Exception e, Drawable drawable) {
        AppUtils.showToast(referAndEarn1, MessageType.FAILURE, referAndEarn1.getResources().getString(com.fennotro.edigital_pe.R.string.failed_to_fetch_image));
    }
}
