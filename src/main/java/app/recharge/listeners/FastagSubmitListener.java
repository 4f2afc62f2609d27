/*
 * Builds the FASTag recharge request after the confirm dialog closes. It fills a string map from
 * FastagConfirm's vehicle number, operator, amount input and encrypted promo code. The map is then
 * passed to g8_2 along with ApiUrls.RECHARGE.
 */
package app.recharge.listeners;

import android.app.AlertDialog;
import android.view.View;

import com.google.android.gms.internal.firebase_auth_api.g8_2;
import com.fennotro.recharge.more_services.FastagConfirm;

import java.util.HashMap;

import app.network.AppUtils;
import app.network.ApiUrls;
import app.util.OperatorUtils;
import app.util.ValidationUtils;

public class FastagSubmitListener implements View.OnClickListener {

    public final FastagConfirm confirm;
    public final AlertDialog dialog;

    public FastagSubmitListener(FastagConfirm confirm, AlertDialog dialog) {
        this.confirm = confirm;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();

        // Each helper receives this map and a key name. Putting the same key twice would keep only
        // the later value.
        HashMap<String, String> params = new HashMap<>();
        // The vehicle registration number goes in with 19 beside the service_type key, while the
        // operator goes in with 25 beside circle_id.
        OperatorUtils.putTextAndCode(this.confirm.vehicleRegistrationNumber, params, "number", 19, "service_type");
        OperatorUtils.putTextAndCode(this.confirm.operatorId, params, "operator_id", 25, "circle_id");
        ValidationUtils.putInputText(this.confirm.amountInput, params, "amount");
        // The promo code is trimmed and run through AppUtils.encryptAes, unlike the broadband
        // listener, which adds it through ValidationUtils.
        params.put("promocode_id", AppUtils.encryptAes(this.confirm.promocodeIdText.getText().toString().trim()));

        // confirm is supplied in three argument positions, and e() runs on the new object at once.
        new g8_2(confirm, confirm, ApiUrls.RECHARGE, params, confirm).e();
    }
}
