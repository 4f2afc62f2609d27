/*
 * Completion handler for a Firebase short dynamic link task. The dialog is dismissed whatever the
 * outcome. On success, Picasso loads the referral image from ApiUrls.baseUrl plus
 * referAndEarn2.referImage into a ReferralShareTarget given the short link; on failure a toast
 * reports that the link could not be created.
 */
package app.profile;

import android.app.Dialog;
import android.net.Uri;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.fennotro.edigital_pe.R;
import com.fennotro.profile.ReferAndEarn2;
import com.squareup.picasso.Picasso;

import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

public class ReferralLinkListener2 implements OnCompleteListener<ShortDynamicLink> {
    public final ReferAndEarn2 referAndEarn2;
    public final Dialog dialog;

    public ReferralLinkListener2(ReferAndEarn2 referAndEarn, Dialog dialog) {
        this.referAndEarn2 = referAndEarn;
        this.dialog = dialog;
    }

    @Override
    public void onComplete(Task<ShortDynamicLink> task) {
        if (task.isSuccessful()) {
            dialog.dismiss();
            // The short link is read only on success, since getResult() throws for a failed task.
            Uri localUri = task.getResult().getShortLink();
            String link = localUri.toString();
            // Load the referral image, then share it together with the link
            try {
                String imageUrl = ApiUrls.baseUrl + referAndEarn2.referImage;
                // The target is stored in shareTarget because Picasso references it only weakly
                // and would otherwise let it be collected mid-load.
                Picasso.get().load(imageUrl).into(referAndEarn2.shareTarget = new ReferralShareTarget(referAndEarn2, link));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            dialog.dismiss();
            AppUtils.showToast(referAndEarn2, MessageType.FAILURE, referAndEarn2.getResources().getString(R.string.failed_to_create_referral_link));
        }
    }
}
