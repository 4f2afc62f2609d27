/*
 * Click listener that dismisses profile1.otpDialog, reading the field at click time so whichever
 * dialog it then holds is closed.
 */
package app.profile;

import android.view.View;

import com.fennotro.profile.Profile1;

public class ProfileDismissListener implements View.OnClickListener {
    public final Profile1 profile1;

    public ProfileDismissListener(Profile1 profile1) {
        this.profile1 = profile1;
    }

    @Override
    public void onClick(View v) {
        profile1.otpDialog.dismiss();
    }
}
