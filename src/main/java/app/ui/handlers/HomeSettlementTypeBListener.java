/*
 * Closes the dialog and opens SettlementTransfer with the SettlementType extra set to SECONDARY.
 */
package app.ui.handlers;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.aeps.SettlementTransfer;
import com.fennotro.ui.HomeFragment;

import androidx.appcompat.app.AlertDialog;
import app.network.SettlementType;

public class HomeSettlementTypeBListener implements View.OnClickListener {
    public final HomeFragment fragment;
    public final AlertDialog dialog;

    public HomeSettlementTypeBListener(HomeFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        Intent intent = new Intent(fragment.requireContext(), SettlementTransfer.class);
        // This value is the only difference from HomeSettlementTypeAListener, which sends PRIMARY
        // under the same key. The dialog is dismissed before the launch.
        intent.putExtra("SettlementType", SettlementType.SECONDARY);
        fragment.startActivity(intent);
    }
}
