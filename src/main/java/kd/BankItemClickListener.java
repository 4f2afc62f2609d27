/*
 * Click handler for NetlinkAddBeneficiary's bank suggestions: it writes the chosen bank's id and
 * IFSC into the form.
 */
package kd;

import android.view.View;
import android.widget.AdapterView;

import com.fennotro.money_transfer.dmt.netlink.NetlinkAddBeneficiary;

import app.network.BankItem;

/**
 * A bank picked from NetlinkAddBeneficiary's bank suggestions: its id goes into the bank id view,
 * which validateInputs checks against the loaded list, and its default IFSC into the IFSC field.
 */
public class BankItemClickListener implements AdapterView.OnItemClickListener {

    public final NetlinkAddBeneficiary activity;

    public BankItemClickListener(NetlinkAddBeneficiary activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's items must be BankItem objects; any other item makes this cast throw.
        BankItem bank = (BankItem) parent.getItemAtPosition(position);
        // The id is written into a view that the form's validation checks, so the value shown
        // there depends on this click.
        activity.bankIdView.setText(bank.bankId);
        // This overwrites any IFSC the user has already typed.
        activity.ifscInput.setText(bank.ifsc);
    }
}
