/*
 * Closes the given dialog and then finishes the Google Play Store activity, so the button leaves
 * the screen entirely. The dialog is dismissed first so that it is not still showing when the
 * activity goes away.
 */
package app.recharge.listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.more_services.GooglePlayStore;

public class GooglePlayStoreDismissListener implements View.OnClickListener {

    public final GooglePlayStore store;
    public final AlertDialog dialog;

    public GooglePlayStoreDismissListener(GooglePlayStore store, AlertDialog dialog){
        this.store = store;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        store.finish();
    }
}
