/*
 * Builds and shows the settlement menu dialog with recharge, DMT and bank options. Only the DMT
 * option's visibility depends on the "DMT" service status; recharge and bank keep the layout's own
 * visibility. Recharge and DMT start a settlement transfer of type RECHARGE or DMT, while bank
 * only shows a coming-soon toast. Each listener receives the dialog so it can close it, and each
 * click builds a fresh dialog.
 */
package moneytransfer.clicks;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.network.ViewUtils;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.HomeActivity;
import com.fennotro.data.ServiceStatus;
import com.fennotro.edigital_pe.R;
import com.fennotro.money_transfer.MoneyTransferAEPS2;

public class SettlementMenuClickListener implements View.OnClickListener {

    private final MoneyTransferAEPS2 activity;

    public SettlementMenuClickListener(MoneyTransferAEPS2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View dialogLayout = LayoutInflater.from(activity).inflate(R.layout.settlement_menu, null);
        RoundRectView recharge = dialogLayout.findViewById(R.id.recharge_layout);
        RoundRectView dmt = dialogLayout.findViewById(R.id.dmt_layout);
        RoundRectView bank = dialogLayout.findViewById(R.id.bank_layout);
        TextView tvRechargeWalletLabel = dialogLayout.findViewById(R.id.tvRechargeWalletLabel);
        // Unlike the transfer menu, this menu has no access-code check, and no status check for
        // recharge or bank.
        if (ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatusList)) {
            dmt.setVisibility(View.VISIBLE);
        } else {
            dmt.setVisibility(View.GONE);
        }
        // custom content view of the dialog
        builder.setView(dialogLayout);
        AlertDialog dialog =  builder.create();
        // The transparent window background lets the rounded shapes show without the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        // Listeners are set after create() because each needs the built dialog to dismiss it when
        // its option is chosen.
        recharge.setOnClickListener(new SettlementTransferOneClickListener(activity, dialog));
        dmt.setOnClickListener(new SettlementTransferTwoClickListener(activity, dialog));
        bank.setOnClickListener(new ComingSoonClickListener(activity, dialog));
        ViewUtils.applyClickEffects(recharge, dmt, bank);
    }

}
