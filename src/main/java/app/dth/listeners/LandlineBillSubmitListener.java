/*
 * Sends the landline bill payment after confirmation. It closes the dialog and fills a map with
 * number, operator, amount, STD code, account number and promo code, mostly passed through
 * AppUtils.encryptAes. It then passes the map with ApiUrls.RECHARGE_URL to a new g8_2 and calls
 * e().
 */
package app.dth.listeners;

import android.app.AlertDialog;
import android.view.View;

import app.network.ApiUrls;
import app.network.AppUtils;

import com.google.android.gms.internal.firebase_auth_api.g8_2;
import com.fennotro.recharge.LandlineBillConfirm;

import java.util.HashMap;

import app.util.OperatorUtils;

public class LandlineBillSubmitListener implements View.OnClickListener {
    public final LandlineBillConfirm confirm;
    public final AlertDialog dialog;

    public LandlineBillSubmitListener(LandlineBillConfirm confirm, AlertDialog dialog) {
        this.confirm = confirm;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();

        HashMap<String, String> params = new HashMap<>();
        // 5 goes with "service_type" here, where the DTH flow uses 4 and insurance uses 8.
        OperatorUtils.putTextWithCode(confirm.landlineNumber, params, "number", 5, "service_type");
        OperatorUtils.putTextWithCode(confirm.operatorId, params, "operator_id", 25, "circle_id");
        // amount and stdCode are read from strings stored on the activity. Only the promo code is
        // read from a view at click time.
        params.put("amount", AppUtils.encryptAes(confirm.amount));
        params.put("optional1", AppUtils.encryptAes(confirm.stdCode));
        // equals is called on accountNumber, so it must be non-null. An empty account number still
        // adds the key, with an encrypted empty value.
        params.put("optional2", (confirm.accountNumber.equals("")) ?
                AppUtils.encryptAes("") : (AppUtils.encryptAes(confirm.accountNumber)));
        params.put("promocode_id", AppUtils.encryptAes(confirm.promocodeIdView.getText().toString().trim()));

        new g8_2(confirm, confirm, ApiUrls.RECHARGE_URL, params, confirm).e();
    }
}
