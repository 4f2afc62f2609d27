/*
 * Closes the dialog it was given and opens AddMoneyPG from HomeFragment1.
 */
package app.ui.handlers;

import android.content.Intent;
import android.view.View;

import com.fennotro.payment_gateway.razorpay.AddMoneyPG;
import com.fennotro.ui.HomeFragment1;

import androidx.appcompat.app.AlertDialog;

public class HomeFragment1AddMoneyPgListener implements View.OnClickListener {
    public final HomeFragment1 fragment;
    public final AlertDialog dialog;

    public HomeFragment1AddMoneyPgListener(HomeFragment1 fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The dialog is closed ahead of the new screen. requireContext throws
        // IllegalStateException once the fragment is detached.
        dialog.dismiss();
        Intent intent = new Intent(fragment.requireContext(), AddMoneyPG.class);
        fragment.startActivity(intent);
    }
}
