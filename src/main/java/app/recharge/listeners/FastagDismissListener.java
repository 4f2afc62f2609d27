/*
 * Closes the Fastag dialog and then finishes the Fastag activity, so a single tap leaves the
 * screen.
 */
package app.recharge.listeners;

import android.view.View;

import com.fennotro.recharge.more_services.Fastag;

public class FastagDismissListener implements View.OnClickListener {

    public final Fastag fastag;
    public final androidx.appcompat.app.AlertDialog dialog;

    public FastagDismissListener(Fastag fastag, androidx.appcompat.app.AlertDialog dialog) {
        this.fastag = fastag;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The dialog goes first so it is not left showing on an activity that is finishing.
        this.dialog.dismiss();
        this.fastag.finish();
    }
}
