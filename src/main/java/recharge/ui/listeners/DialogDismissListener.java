package recharge.ui.listeners;

import android.view.View;

import androidx.appcompat.app.b_2;

import com.fennotro.recharge.adisrecharge.AdisDTHActivity;

/**
 * Only dismisses the dialog. The activity argument is accepted but not kept.
 */
public class DialogDismissListener implements View.OnClickListener {
    public final b_2 dialog;
    public DialogDismissListener(AdisDTHActivity activity, b_2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
