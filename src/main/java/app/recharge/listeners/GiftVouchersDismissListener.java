/*
 * Closes the GiftVouchers dialog and then finishes the GiftVouchers activity, so the button both
 * removes the prompt and exits the screen.
 */
package app.recharge.listeners;

import android.view.View;

import com.fennotro.recharge.more_services.GiftVouchers;

public class GiftVouchersDismissListener implements View.OnClickListener {

    public final GiftVouchers vouchers;
    public final androidx.appcompat.app.AlertDialog dialog;

    public GiftVouchersDismissListener(GiftVouchers vouchers, androidx.appcompat.app.AlertDialog dialog) {
        this.vouchers = vouchers;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Dismissed before finish() so the dialog is not still attached to an activity that is
        // shutting down.
        this.dialog.dismiss();
        this.vouchers.finish();
    }
}
