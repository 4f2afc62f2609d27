/*
 * Closes the dialog it was given and opens AddMoney from the home fragment.
 */
package app.ui.handlers;

import android.content.Intent;
import android.view.View;

import com.fennotro.ui.HomeFragment;
import com.fennotro.wallet.AddMoney;

import androidx.appcompat.app.AlertDialog;

public class HomeAddMoneyListener implements View.OnClickListener {
    public final HomeFragment fragment;
    public final AlertDialog dialog;

    public HomeAddMoneyListener(HomeFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The dialog is closed first. The fragment must still be attached for requireContext to
        // return rather than throw.
        dialog.dismiss();
        Intent intent = new Intent(fragment.requireContext(), AddMoney.class);
        fragment.startActivity(intent);
    }
}
