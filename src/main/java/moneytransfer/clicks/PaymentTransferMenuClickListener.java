/*
 * Builds and shows a transfer menu dialog with three options, each shown only when its service is
 * on in HomeActivity.serviceStatusList. Each option gets a listener that holds the same dialog, so
 * the listener can close it. Recharge starts a LOW-to-MEDIUM internal transfer, DMT starts the
 * MEDIUM-to-LOW reverse, and AePS is handed to EmailOtpCountdownTimer. A new dialog and new
 * listeners are built on every click.
 */
package moneytransfer.clicks;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.network.ViewUtils;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.HomeActivity;
import com.fennotro.data.ServiceStatus;
import com.fennotro.edigital_pe.R;
import com.fennotro.money_transfer.MoneyTransferAEPS;

public class PaymentTransferMenuClickListener implements View.OnClickListener {

    private final MoneyTransferAEPS activity;

    public PaymentTransferMenuClickListener(MoneyTransferAEPS activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The layout is inflated with a null parent because the dialog becomes its container
        // through setView below.
        View dialogLayout = LayoutInflater.from(activity).inflate(R.layout.internal_payment_transfer_menu, null);
        RoundRectView recharge = dialogLayout.findViewById(R.id.recharge_layout);
        RoundRectView dmt = dialogLayout.findViewById(R.id.dmt_layout);
        RoundRectView aeps = dialogLayout.findViewById(R.id.aeps_layout);
        // With "DMT" off, both wallet-transfer options are hidden. With it on, recharge also needs
        // hasAccessCode (the CODE_277 access code from the dashboard).
        if (ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatusList)) {
            if(activity.hasAccessCode) { recharge.setVisibility(View.VISIBLE); } else { recharge.setVisibility(View.GONE); }
            dmt.setVisibility(View.VISIBLE);
        } else {
            recharge.setVisibility(View.GONE);
            dmt.setVisibility(View.GONE);
        }
        // The AePS option depends only on the "AePS" status, independent of the DMT check above.
        // For example, DMT off and AePS on leaves only the AePS option.
        if (ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatusList)) {
            aeps.setVisibility(View.VISIBLE);
        } else {
            aeps.setVisibility(View.GONE);
        }
        // custom content view of the dialog
        builder.setView(dialogLayout);
        AlertDialog dialog =  builder.create();
        // The transparent window background lets the rounded shapes in the layout show without the
        // default dialog frame behind them.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        // Listeners are attached after create() because each needs the built dialog to dismiss it.
        // Options set to GONE keep their listeners but cannot be tapped.
        recharge.setOnClickListener(new InternalPaymentTransferClickListener(activity, dialog));
        dmt.setOnClickListener(new InternalPaymentTransferReverseClickListener(activity, dialog));
        aeps.setOnClickListener(new EmailOtpCountdownTimer(activity, dialog));
        ViewUtils.applyClickEffects(recharge, dmt, aeps);
    }

}
