/*
 * Completion handler for a Firebase short dynamic link task. The dialog is closed either way. On
 * success, the referral image at ApiUrls.baseUrl plus referAndEarn1.referImageUrl is loaded with
 * Picasso into a ReferralShareListener1 holding the short link; on failure a toast reports that
 * the link could not be created.
 */
package app.profile;

import android.app.Dialog;
import android.net.Uri;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.fennotro.edigital_pe.R;
import com.fennotro.profile.ReferAndEarn1;
import com.squareup.picasso.Picasso;

import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

public class ReferralLinkListener1 implements OnCompleteListener<ShortDynamicLink> {
    public final ReferAndEarn1 referAndEarn1;
    public final Dialog dialog;

    public ReferralLinkListener1(ReferAndEarn1 referAndEarn1, Dialog dialog) {
        this.referAndEarn1 = referAndEarn1;
        this.dialog = dialog;
    }

    @Override
    public void onComplete(Task<ShortDynamicLink> task) {
        if (task.isSuccessful()) {
            dialog.dismiss();
            // Reading the result is safe only here, because getResult() throws on a failed task.
            Uri localUri = task.getResult().getShortLink();
            String link = localUri.toString();
            // Load the referral image, then share it together with the link
            try {
                String imageUrl = ApiUrls.baseUrl + referAndEarn1.referImageUrl;
                // Picasso holds its Target weakly, so keeping it in shareTarget stops it being
                // collected before the bitmap is delivered.
                Picasso.get().load(imageUrl).into(referAndEarn1.shareTarget = new ReferralShareListener1(referAndEarn1, link));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            dialog.dismiss();
            AppUtils.showToast(referAndEarn1, MessageType.FAILURE, referAndEarn1.getResources().getString(R.string.failed_to_create_referral_link));
        }
    }
}
