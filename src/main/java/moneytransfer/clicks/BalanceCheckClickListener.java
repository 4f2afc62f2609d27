package moneytransfer.clicks;

import android.view.View;

import com.google.android.gms.internal.firebase_auth_api.u9_2;
import com.fennotro.money_transfer.MoneyTransferAEPS3;

import app.network.ApiUrls;

import java.util.HashMap;

public class BalanceCheckClickListener  implements View.OnClickListener {

    private final MoneyTransferAEPS3 activity;

    public BalanceCheckClickListener(MoneyTransferAEPS3 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Onboarding needs a location fix: both coordinates still at exactly 0.0 mean no fix yet,
        // so the enable-location dialog is shown instead of loading the partner credentials.
        if (activity.latitude.compareTo(0.0) == 0 && activity.longitude.compareTo(0.0) == 0) {
            activity.showLocationDialog();
        } else {
            new u9_2(activity, activity, ApiUrls.BALANCE_CHECK_URL, new HashMap<>(), activity, true, 8).f();
        }
    }

}
