package app.profile;

import android.view.View;

import androidx.appcompat.app.b_2;

import com.fennotro.profile.Profile1;

/**
 * Closes the dialog passed in. The clicked view is not used.
 */
public class DialogDismissListener implements View.OnClickListener {
    public final b_2 dialog;

    public DialogDismissListener(Profile1 profile, b_2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
