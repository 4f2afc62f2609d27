/*
 * Closes the dialog it was given and opens AddMoneyICICI from HomeFragment1.
 */
package app.ui.handlers;

import android.content.Intent;
import android.view.View;

import com.fennotro.ui.HomeFragment1;
import com.fennotro.wallet.AddMoneyICICI;

import androidx.appcompat.app.AlertDialog;

public class HomeFragment1AddMoneyIciciListener implements View.OnClickListener {
    public final HomeFragment1 fragment;
    public final AlertDialog dialog;

    public HomeFragment1AddMoneyIciciListener(HomeFragment1 fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The dialog is closed before the launch. requireContext below throws
        // IllegalStateException if the fragment is no longer attached.
        dialog.dismiss();
        Intent intent = new Intent(fragment.requireContext(), AddMoneyICICI.class);
        fragment.startActivity(intent);
    }
}
