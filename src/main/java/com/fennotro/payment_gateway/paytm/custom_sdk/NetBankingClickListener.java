/*
 * Starts a net banking payment when a bank row is tapped. It reads the bank at the stored
 * position; a non-empty code becomes a NetBankingRequestModel sent through the activity's
 * paytmSdk, and an empty code shows a toast instead.
 */
package com.fennotro.payment_gateway.paytm.custom_sdk;

import android.view.View;
import android.widget.Toast;

import net.one97.paytm.nativesdk.dataSource.models.NetBankingRequestModel;

import paytmsdk.Bank;

public class NetBankingClickListener implements View.OnClickListener {

    public final int position;
    public final NetBankingAdapter adapter;

    public NetBankingClickListener(NetBankingAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        NetBankingAdapter.NetBankingSelectionListener selectionListener = adapter.listener;
        Bank bank = adapter.banks.get(position);
        // Throws ClassCastException unless the adapter was built with a
        // NetBankingSelectionHandler.
        NetBankingSelectionHandler handler = (NetBankingSelectionHandler) selectionListener;
        String bankCode = bank.code;
        if(! bankCode.equals("")) {
            NetBankingRequestModel nbRequestModel = new NetBankingRequestModel("NONE", bankCode);
            PaytmPaymentActivity activity = handler.activity;
            activity.paytmSdk.startTransaction(activity, nbRequestModel);
        } else
            Toast.makeText(handler.activity, "Please select Bank.", Toast.LENGTH_LONG).show();
    }
}
