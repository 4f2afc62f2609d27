/*
 * Builds the Metro recharge request after the user confirms. It closes the dialog, fills a new map
 * from the screen's number, operatorId, amount view and promocode view, and posts it to
 * ApiUrls.PROCESS_RECHARGE through g8_2, with the confirm activity passed in three argument
 * positions.
 */
package app.recharge.listeners;

import android.app.AlertDialog;
import android.view.View;

import com.google.android.gms.internal.firebase_auth_api.g8_2;
import com.fennotro.recharge.more_services.MetroConfirm;

import java.util.HashMap;

import app.util.ValidationUtils;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.util.OperatorUtils;

public class MetroConfirmSubmitListener implements View.OnClickListener {

    public final MetroConfirm confirm;
    public final AlertDialog dialog;

    public MetroConfirmSubmitListener(MetroConfirm confirm, AlertDialog dialog){
        this.confirm = confirm;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        HashMap<String, String> jsonParams = new HashMap<>();
        // The Metro number pair passes 22 with the service_type key, unlike the values used by the
        // other submit listeners.
        OperatorUtils.putPair(confirm.number, jsonParams, "number", 22, "service_type");
        OperatorUtils.putPair(confirm.operatorId, jsonParams, "operator_id", 25, "circle_id");
        ValidationUtils.putText(confirm.amountView, jsonParams, "amount");
        // The trimmed promo id is encrypted before it is stored, and the entry is added even when
        // the field is blank.
        jsonParams.put("promocode_id", AppUtils.encryptAes(confirm.promocodeIdView.getText().toString().trim()));
        new g8_2(confirm, confirm, ApiUrls.PROCESS_RECHARGE, jsonParams, confirm).e();
    }
}
