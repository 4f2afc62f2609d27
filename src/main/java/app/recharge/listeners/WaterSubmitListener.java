/*
 * Builds the water bill request after the confirm dialog closes. It gathers WaterConfirm's
 * consumer id, operator, amount and encrypted promo code into a string map. The map is passed to
 * g8_2 along with ApiUrls.RECHARGE.
 */
package app.recharge.listeners;

import android.app.AlertDialog;
import android.view.View;

import com.google.android.gms.internal.firebase_auth_api.g8_2;
import com.fennotro.recharge.more_services.WaterConfirm;

import java.util.HashMap;

import app.network.AppUtils;
import app.network.ApiUrls;
import app.util.OperatorUtils;
import app.util.ValidationUtils;

public class WaterSubmitListener implements View.OnClickListener {

    public final WaterConfirm confirm;
    public final AlertDialog dialog;

    public WaterSubmitListener(WaterConfirm confirm, AlertDialog dialog) {
        this.confirm = confirm;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();

        // Keys come from the strings passed below, and a key put twice keeps only its last value.
        HashMap<String, String> params = new HashMap<>();
        // The consumer id goes in with 14 next to service_type. The operator goes in with 25 next
        // to circle_id.
        OperatorUtils.putTextAndCode(this.confirm.consumerId, params, "number", 14, "service_type");
        OperatorUtils.putTextAndCode(this.confirm.operatorId, params, "operator_id", 25, "circle_id");
        ValidationUtils.putText(this.confirm.tvAmount, params, "amount");
        // The promo code view's trimmed text is encrypted with AppUtils.encryptAes before it is
        // put.
        params.put("promocode_id", AppUtils.encryptAes(this.confirm.tvPromocodeId.getText().toString().trim()));

        // confirm is passed three times, and e() is called on the new object at once.
        new g8_2(confirm, confirm, ApiUrls.RECHARGE, params, confirm).e();
    }
}
