/*
 * Closes the dialog it was given and opens RazorpayAddMoneyUPI from the home fragment.
 */
package app.ui.handlers;

import android.content.Intent;
import android.view.View;

import com.fennotro.payment_gateway.razorpay.RazorpayAddMoneyUPI;
import com.fennotro.ui.HomeFragment;

import androidx.appcompat.app.AlertDialog;

public class HomeRazorpayUpiListener implements View.OnClickListener {
    public final HomeFragment fragment;
    public final AlertDialog dialog;

    public HomeRazorpayUpiListener(HomeFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The dialog is closed ahead of the launch. requireContext throws IllegalStateException
        // once the fragment is detached.
        dialog.dismiss();
        Intent intent = new Intent(fragment.requireContext(), RazorpayAddMoneyUPI.class);
        fragment.startActivity(intent);
    }
}
