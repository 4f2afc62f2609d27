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
        // Both balances must be non-null. Only an exact zero in both skips the request; any
        // nonzero balance sends the balance check.
        if (activity.aepsBalance.compareTo(0.0) == 0 && activity.dmtBalance.compareTo(0.0) == 0) {
            activity.handleZeroBalance();
        } else {
            new u9_2(activity, activity, ApiUrls.BALANCE_CHECK_URL, new HashMap<>(), activity, true, 8).f();
        }
    }

}
