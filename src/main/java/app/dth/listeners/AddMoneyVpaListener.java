/*
 * Handles the VPA choice in a payment dialog on DTHActivity. It closes the dialog and opens the
 * separate VPA add-money activity, passing the vpa string fixed at construction time.
 */
package app.dth.listeners;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.payment_gateway.cashfree.AddMoneyCashfreeVPA;
import com.fennotro.recharge.DTHActivity;

public class AddMoneyVpaListener implements View.OnClickListener {

    public final DTHActivity activity;
    public final AlertDialog dialog;
    public final String vpa;

    public AddMoneyVpaListener(DTHActivity activity, AlertDialog dialog, String vpa) {
        this.activity = activity;
        this.dialog = dialog;
        this.vpa = vpa;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        Intent intent = new Intent(activity, AddMoneyCashfreeVPA.class);
        // Unlike the card, net-banking and wallet listeners, this passes a string value rather
        // than a true flag. A null vpa arrives as a null extra.
        intent.putExtra("vpa", vpa);
        activity.startActivity(intent);
    }
}
