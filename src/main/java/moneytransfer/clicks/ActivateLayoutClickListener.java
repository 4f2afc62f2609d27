/*
 * Checks the hub's stored coordinates on a tap. If there is no fix, it asks the hub to show its
 * location dialog. Otherwise it builds a u9_2 from the hub, the balance check URL, an empty map,
 * true and 8, and calls f().
 */
package moneytransfer.clicks;

import android.view.View;

import com.google.android.gms.internal.firebase_auth_api.u9_2;
import com.fennotro.money_transfer.MoneyTransferAEPSNew;

import java.util.HashMap;

import app.network.ApiUrls;

/**
 * The "activate" banner of MoneyTransferAEPSNew, which starts the second provider's (Teldevik)
 * merchant onboarding. Onboarding needs the device location, so without a fix (both coordinates
 * still 0.0) the enable-location dialog is shown; otherwise the partner credentials are loaded
 * (u9_2 type 8) and the hub's startTeldevikHost opens the onboarding host. MoneyTransferAEPS3
 * does the same through BalanceCheckClickListener.
 */
public class ActivateLayoutClickListener implements View.OnClickListener {

    private final MoneyTransferAEPSNew activity;

    public ActivateLayoutClickListener(MoneyTransferAEPSNew activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // compareTo on both boxed coordinates counts only an exact 0.0, 0.0 as "no fix". For
        // example, a latitude of 0.0 with a longitude of 77.2 goes on to the request.
        if (activity.latitude.compareTo(0.0) == 0 && activity.longitude.compareTo(0.0) == 0) {
            activity.showLocationDialog();
        } else {
            // An empty HashMap is passed, so this listener adds no fields of its own before f() is
            // called.
            new u9_2(activity, activity, ApiUrls.BALANCE_CHECK_URL, new HashMap<>(), activity, true, 8).f();
        }
    }
}
