/*
 * Builds the utilities payment request once the confirm dialog closes. It fills a string map from
 * UtilitiesPaymentsConfirm's number, operator, amount and encrypted promo code. The map goes to
 * g8_2 with ApiUrls.RECHARGE.
 */
package app.recharge.listeners;

import android.app.AlertDialog;
import android.view.View;

import com.google.android.gms.internal.firebase_auth_api.g8_2;
import com.fennotro.recharge.more_services.UtilitiesPaymentsConfirm;

import java.util.HashMap;

import app.network.AppUtils;
import app.network.ApiUrls;
import app.util.OperatorUtils;
import app.util.ValidationUtils;

public class UtilitiesSubmitListener implements View.OnClickListener {

    public final UtilitiesPaymentsConfirm confirm;
    public final AlertDialog dialog;

    public UtilitiesSubmitListener(UtilitiesPaymentsConfirm confirm, AlertDialog dialog) {
        this.confirm = confirm;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();

        // Keyed by the names given to the helpers below, with one value per key and the last put
        // winning.
        HashMap<String, String> params = new HashMap<>();
        // The number view goes in with 20 next to service_type. The 25 with circle_id on the
        // operator line is the same in every submit listener here.
        OperatorUtils.putTextAndCode(this.confirm.number, params, "number", 20, "service_type");
        OperatorUtils.putTextAndCode(this.confirm.operatorId, params, "operator_id", 25, "circle_id");
        ValidationUtils.putText(this.confirm.amountText, params, "amount");
        // The promo code text is trimmed and encrypted with AppUtils.encryptAes before it is put.
        params.put("promocode_id", AppUtils.encryptAes(this.confirm.promocodeIdText.getText().toString().trim()));

        // confirm takes three argument positions, and e() is called straight away on the new
        // instance.
        new g8_2(confirm, confirm, ApiUrls.RECHARGE, params, confirm).e();
    }
}
