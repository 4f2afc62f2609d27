package app.dth.listeners;

import android.view.View;

import androidx.appcompat.app.b_2;

import com.fennotro.recharge.MobileActivity;

/**
 * Closes the dialog and then finishes MobileActivity.
 */
public class MobileDismissListener implements View.OnClickListener {

    public final MobileActivity activity;
    public final b_2 dialog;

    public MobileDismissListener(MobileActivity activity, b_2 dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        activity.finish();
    }
}
