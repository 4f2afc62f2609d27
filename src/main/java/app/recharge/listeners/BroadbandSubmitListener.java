/*
 * Builds the broadband recharge request once the confirm dialog closes. It collects number,
 * operator, amount, promo code and the encrypted mobile number from BroadbandConfirm into a string
 * map. The map then goes to g8_2 together with ApiUrls.RECHARGE.
 */
package app.recharge.listeners;

import android.app.AlertDialog;
import android.view.View;

import com.google.android.gms.internal.firebase_auth_api.g8_2;
import com.fennotro.recharge.more_services.BroadbandConfirm;

import java.util.HashMap;

import app.network.AppUtils;
import app.network.ApiUrls;
import app.util.OperatorUtils;
import app.util.ValidationUtils;

public class BroadbandSubmitListener implements View.OnClickListener {

    public final BroadbandConfirm confirm;
    public final AlertDialog dialog;

    public BroadbandSubmitListener(BroadbandConfirm confirm, AlertDialog dialog) {
        this.confirm = confirm;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();

        // Keyed by the strings handed to the helpers below. A HashMap keeps no order, and a
        // repeated key keeps only the last value put.
        HashMap<String, String> params = new HashMap<>();
        // The number view goes in with 10 next to service_type. This value differs per service,
        // e.g. 19 for FASTag and 14 for water.
        OperatorUtils.putTextAndCode(this.confirm.number, params, "number", 10, "service_type");
        OperatorUtils.putTextAndCode(this.confirm.operatorId, params, "operator_id", 25, "circle_id");
        ValidationUtils.putInputText(this.confirm.amountEdit, params, "amount");
        ValidationUtils.putText(this.confirm.promocodeIdText, params, "promocode_id");
        // The mobile number goes through AppUtils.encryptAes before being stored under optional1.
        params.put("optional1", AppUtils.encryptAes(this.confirm.mobileNumber));

        // confirm fills three argument positions, and e() is called on the new instance straight
        // away without keeping a reference.
        new g8_2(confirm, confirm, ApiUrls.RECHARGE, params, confirm).e();
    }
}
