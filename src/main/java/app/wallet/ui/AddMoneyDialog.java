/*
 * Builds and shows a bottom sheet listing the ways to add money to the wallet. The constructor
 * stores flags and message texts, and show() inflates the sheet, fills in the messages, hides rows
 * whose flag is false and attaches a click handler to each row. Each handler closes the sheet and
 * opens the matching screen, most of them with "isDMT" set to false. The payment-gateway rows all
 * open the same PayUMoney screen and differ only by the "paymentMode" extra they pass.
 */
package app.wallet.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.fennotro.edigital_pe.R;
import com.fennotro.payment_gateway.paytm.AddMoneyPaytm;
import com.fennotro.payment_gateway.payumoney.AddMoneyPayUMoney;
import com.fennotro.wallet.AddMoney;
import com.fennotro.wallet.AddMoneyICICI;
import com.fennotro.wallet.CollectPayRequest;
import com.fennotro.wallet.DepositHistory;
import com.fennotro.wallet.FundRequest;
import com.fennotro.wallet.SelectUPIApp;

import app.network.ViewUtils;

/**
 * Holds its settings in public fields that show() reads each time it runs, so changing a field
 * before calling show() changes what the next sheet displays.
 */
public class AddMoneyDialog {

    public Context context;
    /**
     * These Boolean flags are unboxed in show(), so each one must be non-null or show() throws
     * NullPointerException.
     */
    public Boolean showUpi, showUpiApps, showPaymentGateway, showIcici, showCollectPay;
    public String upiMessage, upiAppMessage, iciciMessage;
    /**
     * These sub-flags matter only when showPaymentGateway is true; otherwise all five rows they
     * control are hidden whatever their values.
     */
    public Boolean showNetBanking, showDebitCard, showPgUpi, showWallet, showCreditCard;
    public String paymentGatewayMessage, paymentGatewayMessage1, paymentGatewayMessage2, paymentGatewayMessage3, paymentGatewayMessage4;
    public Boolean showPaytm;
    public String paytmMessage;

    /**
     * Takes every setting as a separate argument in a fixed order, and many of them share a type,
     * so swapping two adjacent Boolean or String arguments still compiles but shows the wrong rows
     * or texts. The activity, isStayOnPageAfterTransaction, pgBankMessage and showPgBank are
     * accepted but not stored.
     */
    public AddMoneyDialog(Context context, Activity activity, Boolean showUpi, Boolean showUpiApps, Boolean showPaymentGateway, Boolean showIcici, Boolean showCollectPay, Boolean isStayOnPageAfterTransaction, String upiMessage, String upiAppMessage, String pgBankMessage, String iciciMessage, Boolean showPgBank, Boolean showNetBanking, Boolean showDebitCard, Boolean showPgUpi, Boolean showWallet, Boolean showCreditCard, String paymentGatewayMessage, String paymentGatewayMessage1, String paymentGatewayMessage2, String paymentGatewayMessage3, String paymentGatewayMessage4, Boolean showPaytm, String paytmMessage) {
        this.context = context;
        this.showUpi = showUpi;
        this.showUpiApps = showUpiApps;
        this.showPaymentGateway = showPaymentGateway;
        this.showIcici = showIcici;
        this.showCollectPay = showCollectPay;
        this.upiMessage = upiMessage;
        this.upiAppMessage = upiAppMessage;
        this.iciciMessage = iciciMessage;
        this.showNetBanking = showNetBanking;
        this.showDebitCard = showDebitCard;
        this.showPgUpi = showPgUpi;
        this.showWallet = showWallet;
        this.showCreditCard = showCreditCard;
        this.paymentGatewayMessage = paymentGatewayMessage;
        this.paymentGatewayMessage1 = paymentGatewayMessage1;
        this.paymentGatewayMessage2 = paymentGatewayMessage2;
        this.paymentGatewayMessage3 = paymentGatewayMessage3;
        this.paymentGatewayMessage4 = paymentGatewayMessage4;
        this.showPaytm = showPaytm;
        this.paytmMessage = paytmMessage;
    }

    /**
     * Each call inflates a fresh view and creates a new dialog, so calling it twice stacks two
     * independent sheets.
     */
    public void show() {
        // With a null root, the inflated view is not attached to any parent here. It is handed to
        // the dialog further down.
        View view = LayoutInflater.from(context).inflate(R.layout.add_money_bottom_sheet_dialog, null);

        RelativeLayout upiLayout = view.findViewById(R.id.upi_layout);
        RelativeLayout bankLayout = view.findViewById(R.id.bank_layout);
        RelativeLayout upiAppLayout = view.findViewById(R.id.upi_apps_layout);
        RelativeLayout iciciLayout = view.findViewById(R.id.icici_layout);
        RelativeLayout collectPayLayout = view.findViewById(R.id.collect_pay_request_layout);
        TextView tvUpiMessage = view.findViewById(R.id.tvUPIMsg);
        TextView tvBankMessage = view.findViewById(R.id.tvBankMsg);
        TextView tvUpiAppMessage = view.findViewById(R.id.tvUPIAppMsg);
        TextView tvIciciMessage = view.findViewById(R.id.tvICICIMsg);
        RelativeLayout depositHistoryLayout = view.findViewById(R.id.deposit_history_layout);

        RelativeLayout paytmLayout = view.findViewById(R.id.paytm_layout);
        TextView tvPaytmMessage = view.findViewById(R.id.tvPaytmMsg);
        RelativeLayout netBankingLayout = view.findViewById(R.id.netbanking_layout);
        RelativeLayout walletLayout = view.findViewById(R.id.wallet_layout);
        RelativeLayout upiPgLayout = view.findViewById(R.id.pg_upi_layout);
        RelativeLayout creditCardLayout = view.findViewById(R.id.credit_card_layout);
        RelativeLayout debitCardLayout = view.findViewById(R.id.debit_card_layout);

        TextView tvPaymentGatewayMessage = view.findViewById(R.id.tvPaymentGatewayMsg);
        TextView tvPaymentGatewayMessage1 = view.findViewById(R.id.tvPaymentGatewayMsg1);
        TextView tvPaymentGatewayMessage2 = view.findViewById(R.id.tvPaymentGatewayMsg2);
        TextView tvPaymentGatewayMessage3 = view.findViewById(R.id.tvPaymentGatewayMsg3);
        TextView tvPaymentGatewayMessage4 = view.findViewById(R.id.tvPaymentGatewayMsg4);

        // A null message gives an empty label, since TextView.setText accepts null.
        tvUpiMessage.setText(upiMessage);
        tvUpiAppMessage.setText(upiAppMessage);
        tvPaymentGatewayMessage.setText(paymentGatewayMessage);
        tvPaymentGatewayMessage1.setText(paymentGatewayMessage1);
        tvPaymentGatewayMessage2.setText(paymentGatewayMessage2);
        tvPaymentGatewayMessage3.setText(paymentGatewayMessage3);
        tvPaymentGatewayMessage4.setText(paymentGatewayMessage4);
        tvIciciMessage.setText(iciciMessage);
        tvPaytmMessage.setText(paytmMessage);

        // Rows are hidden with GONE rather than INVISIBLE, so a hidden option leaves no gap in the
        // list.
        if (showUpi) {
            upiLayout.setVisibility(View.VISIBLE);
        } else {
            upiLayout.setVisibility(View.GONE);
        }

        if (showUpiApps) {
            upiAppLayout.setVisibility(View.VISIBLE);
        } else {
            upiAppLayout.setVisibility(View.GONE);
        }

        // The gateway flag acts as a master switch. For example, if showPaymentGateway is false
        // and showCreditCard is true, the credit card row is still hidden by the else branch.
        if (showPaymentGateway) {

            if (showNetBanking) {
                netBankingLayout.setVisibility(View.VISIBLE);
            } else {
                netBankingLayout.setVisibility(View.GONE);
            }

            if (showWallet) {
                walletLayout.setVisibility(View.VISIBLE);
            } else {
                walletLayout.setVisibility(View.GONE);
            }

            if (showPgUpi) {
                upiPgLayout.setVisibility(View.VISIBLE);
            } else {
                upiPgLayout.setVisibility(View.GONE);
            }

            if (showCreditCard) {
                creditCardLayout.setVisibility(View.VISIBLE);
            } else {
                creditCardLayout.setVisibility(View.GONE);
            }

            if (showDebitCard) {
                debitCardLayout.setVisibility(View.VISIBLE);
            } else {
                debitCardLayout.setVisibility(View.GONE);
            }

        } else {
            netBankingLayout.setVisibility(View.GONE);
            walletLayout.setVisibility(View.GONE);
            upiPgLayout.setVisibility(View.GONE);
            creditCardLayout.setVisibility(View.GONE);
            debitCardLayout.setVisibility(View.GONE);
        }

        if (showIcici) {
            iciciLayout.setVisibility(View.VISIBLE);
        } else {
            iciciLayout.setVisibility(View.GONE);
        }

        if (showCollectPay) {
            collectPayLayout.setVisibility(View.VISIBLE);
        } else {
            collectPayLayout.setVisibility(View.GONE);
        }

        if (showPaytm) {
            paytmLayout.setVisibility(View.VISIBLE);
        } else {
            paytmLayout.setVisibility(View.GONE);
        }

        // The bank transfer and deposit history rows have no flag, so they keep whatever
        // visibility the layout file gives them.
        BottomSheetDialog dialog = new BottomSheetDialog(context);
        dialog.setContentView(view);
        dialog.show();

        // Listeners are attached after show(). This still works because taps are handled later on
        // the main thread, after this method returns.
        upiLayout.setOnClickListener(v -> {
            dialog.dismiss();
            Intent intent = new Intent(context, AddMoney.class);
            intent.putExtra("isDMT", Boolean.FALSE);
            context.startActivity(intent);
        });

        bankLayout.setOnClickListener(v -> {
            dialog.dismiss();
            Intent intent = new Intent(context, FundRequest.class);
            intent.putExtra("isDMT", Boolean.FALSE);
            context.startActivity(intent);
        });

        upiAppLayout.setOnClickListener(v -> {
            dialog.dismiss();
            Intent intent = new Intent(context, SelectUPIApp.class);
            intent.putExtra("isDMT", Boolean.FALSE);
            context.startActivity(intent);
        });

        // Net banking, wallet, UPI, credit card and debit card rows all open AddMoneyPayUMoney.
        // Only the paymentMode extra differs (7, 8, 9, 10 and 11 in that order), so the target
        // screen must read that extra to know which method was chosen.
        netBankingLayout.setOnClickListener(v -> {
            dialog.dismiss();
            Intent intent = new Intent(context, AddMoneyPayUMoney.class);
            intent.putExtra("isDMT", Boolean.FALSE);
            intent.putExtra("paymentMode", 7);
            context.startActivity(intent);
        });

        walletLayout.setOnClickListener(v -> {
            dialog.dismiss();
            Intent intent = new Intent(context, AddMoneyPayUMoney.class);
            intent.putExtra("isDMT", Boolean.FALSE);
            intent.putExtra("paymentMode", 8);
            context.startActivity(intent);
        });

        upiPgLayout.setOnClickListener(v -> {
            dialog.dismiss();
            Intent intent = new Intent(context, AddMoneyPayUMoney.class);
            intent.putExtra("isDMT", Boolean.FALSE);
            intent.putExtra("paymentMode", 9);
            context.startActivity(intent);
        });

        creditCardLayout.setOnClickListener(v -> {
            dialog.dismiss();
            Intent intent = new Intent(context, AddMoneyPayUMoney.class);
            intent.putExtra("isDMT", Boolean.FALSE);
            intent.putExtra("paymentMode", 10);
            context.startActivity(intent);
        });

        debitCardLayout.setOnClickListener(v -> {
            dialog.dismiss();
            Intent intent = new Intent(context, AddMoneyPayUMoney.class);
            intent.putExtra("isDMT", Boolean.FALSE);
            intent.putExtra("paymentMode", 11);
            context.startActivity(intent);
        });

        iciciLayout.setOnClickListener(v -> {
            dialog.dismiss();
            Intent intent = new Intent(context, AddMoneyICICI.class);
            intent.putExtra("isDMT", Boolean.FALSE);
            context.startActivity(intent);
        });

        collectPayLayout.setOnClickListener(v -> {
            dialog.dismiss();
            Intent intent = new Intent(context, CollectPayRequest.class);
            intent.putExtra("isDMT", Boolean.FALSE);
            context.startActivity(intent);
        });

        // Unlike the other rows, deposit history sends no "isDMT" extra.
        depositHistoryLayout.setOnClickListener(v -> {
            dialog.dismiss();
            Intent intent = new Intent(context, DepositHistory.class);
            context.startActivity(intent);
        });

        paytmLayout.setOnClickListener(v -> {
            dialog.dismiss();
            Intent intent = new Intent(context, AddMoneyPaytm.class);
            intent.putExtra("isDMT", Boolean.FALSE);
            context.startActivity(intent);
        });

        // Called with all eleven option rows, but not the deposit history row.
        ViewUtils.decorate(upiLayout, bankLayout, upiAppLayout, iciciLayout, collectPayLayout, netBankingLayout, walletLayout, upiPgLayout, creditCardLayout, debitCardLayout, paytmLayout);
    }
}
