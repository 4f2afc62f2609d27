/*
 * Click handler that sends one server request with an empty parameter map on every tap. The hub is
 * passed as context, owner and listener, so the hub itself must take the reply.
 */
package clicks;

import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS;

import java.util.HashMap;

import app.api.response.ResponseHandler;
import app.network.ApiUrls;

/**
 * The add-money card of the banking hub (MoneyTransferAEPS). It loads the add-money options, as
 * HomeFragment1 does; ResponseHandler's default kind passes them to the hub, which shows the
 * add-money dialog with the options that are on.
 */
public class DmtAddMoneyClickListener implements View.OnClickListener {

    private final MoneyTransferAEPS activity;

    public DmtAddMoneyClickListener(MoneyTransferAEPS activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        new ResponseHandler(activity, activity, ApiUrls.ADD_MONEY_OPTIONS, new HashMap<String, String>(), activity, Boolean.TRUE, 13).send();
    }
}
