/*
 * Click listener that dismisses the AlertDialog passed to its constructor every time the view it
 * is attached to is clicked.
 */
package app.profile;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.profile.Profile1;

public class DialogDismissListener implements View.OnClickListener {
    public final AlertDialog dialog;

    public DialogDismissListener(Profile1 profile, AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
