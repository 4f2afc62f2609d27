/*
 * Closes the dialog it was given and opens AddMoney from HomeFragment1.
 */
package app.ui.handlers;

import android.content.Intent;
import android.view.View;

import com.fennotro.ui.HomeFragment1;
import com.fennotro.wallet.AddMoney;

import androidx.appcompat.app.AlertDialog;

public class HomeFragment1AddMoneyListener implements View.OnClickListener {
    public final HomeFragment1 fragment;
    public final AlertDialog dialog;

    public HomeFragment1AddMoneyListener(HomeFragment1 fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The dialog is closed first. The fragment must still be attached, or requireContext
        // throws IllegalStateException.
        dialog.dismiss();
        Intent intent = new Intent(fragment.requireContext(), AddMoney.class);
        fragment.startActivity(intent);
    }
}
