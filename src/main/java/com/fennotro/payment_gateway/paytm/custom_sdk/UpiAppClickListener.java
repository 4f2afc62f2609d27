/*
 * Starts a UPI intent payment for the tapped app. It builds a UpiIntentRequestModel from the app's
 * name and its resolved activity info, shows the activity's progress dialog, then hands the
 * request to paytmSdk.
 */
package com.fennotro.payment_gateway.paytm.custom_sdk;

import android.view.View;

import net.one97.paytm.nativesdk.dataSource.models.UpiIntentRequestModel;
import net.one97.paytm.nativesdk.instruments.upicollect.models.UpiOptionsModel;

public class UpiAppClickListener implements View.OnClickListener {

    public final UpiAppAdapter adapter;
    public final int position;

    public UpiAppClickListener(UpiAppAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        UpiAppAdapter.UpiAppSelectionListener selectionListener = adapter.listener;
        UpiOptionsModel upiOption = adapter.upiApps.get(position);
        // Requires the adapter's listener to be a UpiAppSelectionHandler, otherwise this cast
        // throws.
        UpiAppSelectionHandler handler = (UpiAppSelectionHandler) selectionListener;
        UpiIntentRequestModel intentRequestModel = new UpiIntentRequestModel("NONE", upiOption.getAppName(), upiOption.getResolveInfo().activityInfo);
        handler.activity.showProgress();
        PaytmPaymentActivity activity = handler.activity;
        activity.paytmSdk.startTransaction(activity, intentRequestModel);
    }
}
