/*
 * Opens a transaction screen for a gift voucher purchase. When transactionType is FAILED or
 * REQUEST it goes to TransactionHistory, otherwise to TransactionReport. The recharge_id extra
 * carries rechargeId in both cases.
 */
package app.recharge.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.recharge.more_services.GiftVouchers;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

import app.network.TransactionStatus;

public class GiftVouchersHistoryListener implements View.OnClickListener {

    public final GiftVouchers vouchers;
    public final String transactionType;
    public final String rechargeId;

    public GiftVouchersHistoryListener(GiftVouchers vouchers, String transactionType, String rechargeId) {
        this.vouchers = vouchers;
        this.transactionType = transactionType;
        this.rechargeId = rechargeId;
    }

    @Override
    public void onClick(View view) {
        Intent anotherActivity;
        // A plain equals check against each status's toString. Text in a different case, or any
        // other value, is treated as "not failed or requested" and goes to TransactionReport.
        if (this.transactionType.equals(TransactionStatus.FAILED.toString()) || this.transactionType.equals(TransactionStatus.REQUEST.toString())) {
            anotherActivity = new Intent(this.vouchers, TransactionHistory.class);
        } else {
            anotherActivity = new Intent(this.vouchers, TransactionReport.class);
        }
        anotherActivity.putExtra("recharge_id", this.rechargeId);
        this.vouchers.startActivity(anotherActivity);
    }
}
