/*
 * Closes the given dialog and then finishes the Metro activity, so the button leaves the Metro
 * screen. The dialog is dismissed first so that it is not left showing over a finishing activity.
 */
package app.recharge.listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.more_services.Metro;

public class MetroDismissListener implements View.OnClickListener {

    public final Metro metro;
    public final AlertDialog dialog;

    public MetroDismissListener(Metro metro, AlertDialog dialog){
        this.metro = metro;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        metro.finish();
    }
}
