/*
 * Closes the dialog it was given and opens AddMoneyPG from the home fragment.
 */
package app.ui.handlers;

import android.content.Intent;
import android.view.View;

import com.fennotro.payment_gateway.razorpay.AddMoneyPG;
import com.fennotro.ui.HomeFragment;

import androidx.appcompat.app.AlertDialog;

public class HomeAddMoneyPgListener implements View.OnClickListener {
    public final HomeFragment fragment;
    public final AlertDialog dialog;

    public HomeAddMoneyPgListener(HomeFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The dialog is closed ahead of the launch. requireContext throws IllegalStateException if
        // the fragment is detached.
        dialog.dismiss();
        Intent intent = new Intent(fragment.requireContext(), AddMoneyPG.class);
        fragment.startActivity(intent);
    }
}
