/*
 * Opens the transaction details screen for one history row, passing that row's data map as the
 * Transaction extra through the context held by the row item.
 */
package com.fennotro.money_transfer.dmt;

import android.content.Intent;
import android.view.View;

import java.util.HashMap;

public class TransactionDetailsClickListener implements View.OnClickListener {
    public final DMTTransactionHistory1.TransactionItem owner;
    public final HashMap transactionData;
    public TransactionDetailsClickListener(DMTTransactionHistory1.TransactionItem owner, HashMap transactionData) {
        this.owner = owner;
        this.transactionData = transactionData;
    }
    @Override
    public void onClick(View view) {
        Intent intent = new Intent(owner.context, DMTTransactionHistoryDetails.class);
        // HashMap is Serializable, so the whole map travels in the intent.
        intent.putExtra("Transaction", transactionData);
        owner.context.startActivity(intent);
    }
}
