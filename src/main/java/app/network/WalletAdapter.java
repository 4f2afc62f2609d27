/*
 * Renders each Wallet entry as one inflated row showing the date, a signed amount, the balance, an
 * optional recharge number and a transaction-type label. The constructor keeps the same list it
 * hands to ArrayAdapter, so getView reads rows straight from wallets by position. getView picks
 * the amount's sign and color from whether the credit or the debit amount is positive. It then
 * matches the transaction type string against ImageIds constants to choose a label, a color shared
 * by the side strip and the icon tint, and an icon.
 */
package app.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.fennotro.data.Wallet;
import com.fennotro.edigital_pe.R;

import java.math.BigDecimal;
import java.util.ArrayList;

public class WalletAdapter extends ArrayAdapter<Wallet> {
    public Context context;
    /**
     * Layout resource id that is inflated for every row; it must contain all the view ids looked
     * up in getView.
     */
    public int resource;
    /**
     * The same list object passed to the superclass, so edits to it change what both ArrayAdapter
     * and getView see.
     */
    public ArrayList<Wallet> wallets;

    public WalletAdapter(@NonNull Context context, int resource, @NonNull ArrayList<Wallet> wallets) {
        super(context, resource, wallets);

        this.context = context;
        this.resource = resource;
        this.wallets = wallets;
    }

    /**
     * Builds a fresh row on every call; the recycled convertView is overwritten rather than
     * reused.
     */
    @SuppressLint("SetTextI18n")
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // With a null parent, the root element's layout parameters from the XML are not applied to
        // the inflated row.
        convertView = LayoutInflater.from(context).inflate(resource, null);

        View view = convertView.findViewById(R.id.view);
        ImageView imageView = convertView.findViewById(R.id.imageView);
        TextView tvTransactionType = convertView.findViewById(R.id.tvTransactionType);
        TextView tvAmount = convertView.findViewById(R.id.tvAmount);
        TextView tvDate = convertView.findViewById(R.id.tvDate);
        TextView tvBalance = convertView.findViewById(R.id.tvBalance);
        TextView tvRechargeNumber = convertView.findViewById(R.id.tvRechargeNumber);
        // Hidden by default so that a row shows the recharge number only when the wallet has one.
        tvRechargeNumber.setVisibility(View.GONE);

        // Position must be within wallets, otherwise get throws IndexOutOfBoundsException.
        Wallet wallet = wallets.get(position);

        tvDate.setText(wallet.getTransactionDate());
        // BigDecimal.compareTo returns -1, 0 or 1, so == 1 means strictly positive. Credit 50.00
        // gives a green "+ ₹ 50.00". Credit 0 with debit 20 gives a red "- ₹ 20". If both are
        // zero, the last branch shows a green "+ ₹ 0". Credit is checked first, so it wins if both
        // are positive.
        if (wallet.getCreditAmount().compareTo(BigDecimal.ZERO) == 1) {
            tvAmount.setTextColor(context.getResources().getColor(R.color.green));
            // toPlainString avoids exponent notation; for example, 1E+3 displays as "1000".
            tvAmount.setText("+ ₹ " + wallet.getCreditAmount().toPlainString());
        } else if (wallet.getDebitAmount().compareTo(BigDecimal.ZERO) == 1) {
            tvAmount.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
            tvAmount.setText("- ₹ " + wallet.getDebitAmount().toPlainString());
        } else {
            tvAmount.setTextColor(context.getResources().getColor(R.color.green));
            tvAmount.setText("+ ₹ " + wallet.getCreditAmount().toPlainString());
        }
        // Balance is shown without a sign, whatever its value.
        tvBalance.setText("₹ " + wallet.getBalance().toPlainString());
        // The null check is the only condition; an empty recharge number still makes the field
        // visible, showing blank text.
        if (wallet.getRechargeNumber() != null) {
            tvRechargeNumber.setText(wallet.getRechargeNumber());
            tvRechargeNumber.setVisibility(View.VISIBLE);
        }

        // A null transaction type throws NullPointerException at the first equals call. A type
        // matching no branch leaves the label, strip color and icon as the layout defines them.
        String transactionType = wallet.getTransactionType();
        // Each branch applies one color to both the side strip background and the icon tint, so
        // the two always match.
        int color;
        // Recharge rows use holo blue with the rupee icon; FORM_CHARGES reuses the same icon in a
        // different color.
        if (transactionType.equals(ImageIds.RECHARGE.toString())) {
            tvTransactionType.setText(R.string.recharge);
            color = ContextCompat.getColor(context, android.R.color.holo_blue_dark);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_rupee);
        } else if (transactionType.equals(ImageIds.COMMISSION.toString())) {
            tvTransactionType.setText(R.string.commission);
            color = ContextCompat.getColor(context, android.R.color.holo_purple);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_discount);
        } else if (transactionType.equals(ImageIds.FUND_REQUEST.toString())) {
            tvTransactionType.setText(R.string.fund_request);
            color = ContextCompat.getColor(context, android.R.color.holo_orange_dark);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_baseline_add_circle_24);
        } else if (transactionType.equals(ImageIds.FUND_TRANSFER.toString())) {
            tvTransactionType.setText(R.string.fund_transfer);
            color = ContextCompat.getColor(context, R.color.colorPink);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_baseline_swap_horizontal_circle_24);
        } else if (transactionType.equals(ImageIds.MANUAL.toString())) {
            tvTransactionType.setText(R.string.manual);
            color = ContextCompat.getColor(context, R.color.colorPurple);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_baseline_supervised_user_circle_24);
        } else if (transactionType.equals(ImageIds.SURCHARGE.toString())) {
            tvTransactionType.setText(R.string.surcharge);
            color = ContextCompat.getColor(context, R.color.colorViolet);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_surcharge);
        } else if (transactionType.equals(ImageIds.REFUND.toString())) {
            tvTransactionType.setText(R.string.refund);
            color = ContextCompat.getColor(context, R.color.colorDarkGreen);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_refund);
        } else if (transactionType.equals(ImageIds.CASHBACK.toString())) {
            tvTransactionType.setText(R.string.cashback);
            color = ContextCompat.getColor(context, R.color.brown);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_gift);
        } else if (transactionType.equals(ImageIds.REFUND_COMMISSION.toString())) {
            tvTransactionType.setText(R.string.refund_commission);
            color = ContextCompat.getColor(context, R.color.yellow);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_baseline_assignment_return_24);
        } else if (transactionType.equals(ImageIds.REFUND_SURCHARGE.toString())) {
            tvTransactionType.setText(R.string.refund_surcharge);
            color = ContextCompat.getColor(context, R.color.indigo);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_baseline_assignment_returned_24);
        } else if (transactionType.equals(ImageIds.DMT.toString())) {
            tvTransactionType.setText(R.string.dmt);
            color = ContextCompat.getColor(context, R.color.colorPink);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_baseline_swap_horizontal_circle_24);
        } else if (transactionType.equals(ImageIds.DMT_COMMISSION.toString())) {
            tvTransactionType.setText(R.string.commission);
            color = ContextCompat.getColor(context, android.R.color.holo_purple);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_discount);
        } else if (transactionType.equals(ImageIds.DMT_ACTIVATION.toString())) {
            tvTransactionType.setText(R.string.dmt_activation);
            color = ContextCompat.getColor(context, R.color.colorPurple);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_baseline_supervised_user_circle_24);
        } else if (transactionType.equals(ImageIds.DMT_REFUND.toString())) {
            tvTransactionType.setText(R.string.refund);
            color = ContextCompat.getColor(context, R.color.colorDarkGreen);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_refund);
        } else if (transactionType.equals(ImageIds.DMT_REFUND_COMMISSION.toString())) {
            tvTransactionType.setText(R.string.refund_commission);
            color = ContextCompat.getColor(context, R.color.yellow);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_baseline_assignment_return_24);
        } else if (transactionType.equals(ImageIds.ACCOUNT_ACTIVATION.toString())) {
            tvTransactionType.setText(R.string.account_activation);
            color = ContextCompat.getColor(context, R.color.olive);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_baseline_how_to_reg_24);
        } else if (transactionType.equals(ImageIds.BALANCE_CHECK.toString())) {
            tvTransactionType.setText(R.string.balance_check);
            color = ContextCompat.getColor(context, R.color.red);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_baseline_account_balance_24);
        } else if (transactionType.equals(ImageIds.AEPS_COMMISSION.toString())) {
            tvTransactionType.setText(R.string.commission);
            color = ContextCompat.getColor(context, android.R.color.holo_purple);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_discount);
        } else if (transactionType.equals(ImageIds.AEPS_SURCHARGE.toString())) {
            tvTransactionType.setText(R.string.surcharge);
            color = ContextCompat.getColor(context, R.color.colorViolet);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_surcharge);
        } else if (transactionType.equals(ImageIds.CASH_WITHDRAWAL.toString())) {
            tvTransactionType.setText(R.string.cash_withdrawal);
            color = ContextCompat.getColor(context, R.color.lime);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_baseline_forward_24);
        } else if (transactionType.equals(ImageIds.MINI_STATEMENT.toString())) {
            tvTransactionType.setText(R.string.mini_statement);
            color = ContextCompat.getColor(context, R.color.colorGreen1);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_baseline_list_alt_24);
        } else if (transactionType.equals(ImageIds.SETTLEMENT.toString())) {
            tvTransactionType.setText(R.string.settlement);
            color = ContextCompat.getColor(context, R.color.aqua);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_outline_swap_vertical_circle_24);
        } else if (transactionType.equals(ImageIds.AEPS_CREDIT.toString())) {
            tvTransactionType.setText(R.string.aeps_credit);
            color = ContextCompat.getColor(context, R.color.teal);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_baseline_add_box_24);
        } else if (transactionType.equals(ImageIds.ONLINE_PAYMENT.toString())) {
            tvTransactionType.setText(R.string.online_payment);
            color = ContextCompat.getColor(context, R.color.blue_1);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_baseline_credit_card_40);
        } else if (transactionType.equals(ImageIds.SHOPPING_PAYMENT.toString())) {
            tvTransactionType.setText(R.string.shopping_payment);
            color = ContextCompat.getColor(context, R.color.navy);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_outline_shopping_cart_24);
        } else if (transactionType.equals(ImageIds.INTERNAL_PAYMENT_TRANSFER.toString())) {
            tvTransactionType.setText(R.string.internal_payment_transfer);
            color = ContextCompat.getColor(context, R.color.fuchsia);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_internal_payment_transfer);
        } else if (transactionType.equals(ImageIds.INTERNAL_PAYMENT_TRANSFER_CHARGES.toString())) {
            tvTransactionType.setText(R.string.internal_payment_transfer_charges);
            color = ContextCompat.getColor(context, R.color.purple);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_charges);
        } else if (transactionType.equals(ImageIds.INTERNAL_PAYMENT_TRANSFER_SURCHARGE.toString())) {
            tvTransactionType.setText(R.string.surcharge);
            color = ContextCompat.getColor(context, R.color.colorViolet);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_surcharge);
        } else if (transactionType.equals(ImageIds.PAN_APPLICATION.toString())) {
            tvTransactionType.setText(R.string.pan_application);
            color = ContextCompat.getColor(context, R.color.dark_blue);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_card);
        } else if (transactionType.equals(ImageIds.REFUND_RECHARGE_PAYMENT.toString())) {
            tvTransactionType.setText(R.string.refund_recharge_payment);
            color = ContextCompat.getColor(context, R.color.light_blue);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_baseline_directions_24);
        } else if (transactionType.equals(ImageIds.FORM_CHARGES.toString())) {
            tvTransactionType.setText(R.string.form_charges);
            color = ContextCompat.getColor(context, R.color.yellow_1);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_rupee);
        } else if (transactionType.equals(ImageIds.FORM_CHARGES_REFUND.toString())) {
            tvTransactionType.setText(R.string.form_charges_refund);
            color = ContextCompat.getColor(context, R.color.pink);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_rupees_charge_back);
        } else if (transactionType.equals(ImageIds.PAYMENT_GATEWAY_CHARGES.toString())) {
            tvTransactionType.setText(R.string.payment_gateway_charges);
            color = ContextCompat.getColor(context, R.color.mediumvioletred);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_charges);
        } else if (transactionType.equals(ImageIds.MATM_TRANSACTION.toString())) {
            tvTransactionType.setText(R.string.matm_transaction);
            color = ContextCompat.getColor(context, R.color.color1);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_cash_withdrawal);
        } else if (transactionType.equals(ImageIds.MATM_COMMISSION.toString())) {
            tvTransactionType.setText(R.string.matm_commission);
            color = ContextCompat.getColor(context, android.R.color.holo_purple);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_discount);
        } else if (transactionType.equals(ImageIds.MATM_SURCHARGE.toString())) {
            tvTransactionType.setText(R.string.matm_surcharge);
            color = ContextCompat.getColor(context, R.color.colorViolet);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_surcharge);
        } else if (transactionType.equals(ImageIds.CANCELLATION_CHARGES.toString())) {
            tvTransactionType.setText(R.string.cancellation_charges);
            color = ContextCompat.getColor(context, R.color.purple);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_charges);
        } else if (transactionType.equals(ImageIds.REFER_INCOME.toString())) {
            tvTransactionType.setText(R.string.refer_income);
            color = ContextCompat.getColor(context, R.color.brown);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_refer);
        }
        // The freshly inflated row is returned, not the one passed in.
        return convertView;
    }
}
