/*
 * Completion handler for a Firebase short dynamic link task. The dialog is dismissed in both
 * outcomes. On success, Picasso loads the referral image from ApiUrls.baseUrl plus
 * referAndEarn.referImage into a ReferralShareListener that carries the short link; on failure a
 * toast reports that the link could not be created.
 */
package app.profile;

import android.app.Dialog;
import android.net.Uri;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.fennotro.edigital_pe.R;
import com.fennotro.profile.ReferAndEarn;
import com.squareup.picasso.Picasso;

import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

public class ReferralLinkListener implements OnCompleteListener<ShortDynamicLink> {
    public final ReferAndEarn referAndEarn;
    public final Dialog dialog;

    public ReferralLinkListener(ReferAndEarn referAndEarn, Dialog dialog) {
        this.referAndEarn = referAndEarn;
        this.dialog = dialog;
    }

    @Override
    public void onComplete(Task<ShortDynamicLink> task) {
        if (task.isSuccessful()) {
            dialog.dismiss();
            // getResult() is only called on the success branch, since it throws on a failed task.
            Uri localUri = task.getResult().getShortLink();
            String link = localUri.toString();
            // Load the referral image, then share it together with the link
            try {
                String imageUrl = ApiUrls.baseUrl + referAndEarn.referImage;
                // Picasso keeps only a weak reference to its Target, so storing it in shareTarget
                // keeps it alive until the image arrives.
                Picasso.get().load(imageUrl).into(referAndEarn.shareTarget = new ReferralShareListener(referAndEarn, link));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            dialog.dismiss();
            AppUtils.showToast(referAndEarn, MessageType.FAILURE, referAndEarn.getResources().getString(R.string.failed_to_create_referral_link));
        }
    }
}
