/*
 * A click handler for one labelled tile of the AEPS grid. onClick compares the tile's label with
 * five string resources, in order, and either starts the matching screen or, for the settlement
 * tile, builds a dialog. The dialog offers three settlement targets, and each target dismisses the
 * dialog before starting its screen. The settlement type travels to SettlementTransfer as the
 * "SettlementType" extra. The DMT choice is shown only while the shared service status list
 * reports DMT active.
 */
package clicks;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.HomeActivity;
import com.fennotro.data.ServiceStatus;
import com.fennotro.edigital_pe.R;
import com.fennotro.money_transfer.MoneyTransferAEPS3;
import com.fennotro.money_transfer.aeps.AEPSBeneficiaries;
import com.fennotro.money_transfer.aeps.AEPSTransactionHistory;
import com.fennotro.money_transfer.aeps.AEPSWalletSummary;
import com.fennotro.money_transfer.aeps.SettlementTransfer;
import com.fennotro.money_transfer.aeps.instant_pay.AEPSMenu;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSMenu;

import app.network.IdLabel;
import app.network.SettlementType;
import app.network.ViewUtils;

/**
 * A tile of MoneyTransferAEPS3's AEPS grid. Tiles are told apart by their label, as the DMT grid
 * does: Bank 1 AEPS is InstantPay (AEPSMenu), Bank 2 AEPS is Teldevik (TeldevikAEPSMenu), the
 * settlement tile opens the settlement menu, and history and wallet summary open the AEPS
 * screens. A label not listed does nothing.
 */
public class AepsItemClickListener implements View.OnClickListener {

    private final MoneyTransferAEPS3 activity;
    private final IdLabel item;

    public AepsItemClickListener(MoneyTransferAEPS3 activity, IdLabel item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Labels are compared as exact strings against the current locale's resources, so
        // item.name must hold text taken from those same resources. The first branch that matches
        // wins.
        if (item.name.equals(activity.getResources().getString(R.string.bank_1_AEPS))) {
            intent = new Intent(activity, AEPSMenu.class);
        } else if (item.name.equals(activity.getResources().getString(R.string.bank_2_AEPS))) {
            intent = new Intent(activity, TeldevikAEPSMenu.class);
        } else if (item.name.equals(activity.getResources().getString(R.string.settlement))) {
            // The settlement tile opens a dialog rather than a screen, so it returns early and
            // skips the shared startActivity below, which would otherwise run with no intent.
            showSettlementMenu();
            return;
        } else if (item.name.equals(activity.getResources().getString(R.string.transaction_history))) {
            intent = new Intent(activity, AEPSTransactionHistory.class);
        } else if (item.name.equals(activity.getResources().getString(R.string.wallet_summary))) {
            intent = new Intent(activity, AEPSWalletSummary.class);
        } else {
            // Any other label leaves the method without starting anything, so an unlisted tile is
            // a silent no-op.
            return;
        }
        // The four screen branches only choose the target class, and this single call starts it
        // with no extras.
        activity.startActivity(intent);
    }

    /**
     * The settlement menu of the banking hubs: to the recharge wallet, to the DMT wallet (only
     * while DMT is active) or to a bank beneficiary.
     */
    public final void showSettlementMenu() {
        // The layout is inflated with a null parent because the dialog supplies its own container
        // once setView is called.
        View view = LayoutInflater.from(activity).inflate(R.layout.settlement_menu, null);
        RoundRectView recharge = view.findViewById(R.id.recharge_layout);
        RoundRectView dmt = view.findViewById(R.id.dmt_layout);
        RoundRectView bank = view.findViewById(R.id.bank_layout);
        // HomeActivity.serviceStatusList is read each time the menu opens. GONE removes the DMT
        // tile from the layout entirely, so the remaining tiles close up rather than leave a gap.
        dmt.setVisibility(ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatusList) ? View.VISIBLE : View.GONE);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        // The transparent drawable replaces the dialog window's default background, so only the
        // inflated layout's own shapes are drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // Each tile dismisses the dialog before starting its screen, so the menu is not still
        // showing on return. The listeners are attached after show(), and the lambdas capture the
        // final dialog.
        recharge.setOnClickListener(view1 -> {
            dialog.dismiss();
            Intent intent = new Intent(activity, SettlementTransfer.class);
            intent.putExtra("SettlementType", SettlementType.RECHARGE);
            activity.startActivity(intent);
        });
        dmt.setOnClickListener(view1 -> {
            dialog.dismiss();
            Intent intent = new Intent(activity, SettlementTransfer.class);
            intent.putExtra("SettlementType", SettlementType.DMT);
            activity.startActivity(intent);
        });
        // The bank choice passes no settlement type and opens the beneficiary list instead.
        bank.setOnClickListener(view1 -> {
            dialog.dismiss();
            activity.startActivity(new Intent(activity, AEPSBeneficiaries.class));
        });
        ViewUtils.applyClickEffect(recharge, dmt, bank);
    }
}
