/*
 * Click handler that only dismisses the alert dialog it was built with and leaves every form field
 * unchanged.
 */
package recharge.ui.listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.adisrecharge.AdisDTHActivity;

public class DialogDismissListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public DialogDismissListener(AdisDTHActivity activity, AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
