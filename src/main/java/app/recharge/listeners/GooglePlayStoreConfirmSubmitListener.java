/*
 * Builds the request for a Google Play Store recharge after the user confirms. It closes the
 * dialog, fills a new parameter map from the confirm screen's number, operatorId, amount view and
 * promocode view, and posts it to ApiUrls.PROCESS_RECHARGE through g8_2, with the confirm activity
 * passed in three argument positions.
 */
package app.recharge.listeners;

import android.app.AlertDialog;
import android.view.View;

import com.google.android.gms.internal.firebase_auth_api.g8_2;
import com.fennotro.recharge.more_services.GooglePlayStoreConfirm;

import java.util.HashMap;

import app.util.ValidationUtils;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.util.OperatorUtils;

public class GooglePlayStoreConfirmSubmitListener implements View.OnClickListener {

    public final GooglePlayStoreConfirm confirm;
    public final AlertDialog dialog;

    public GooglePlayStoreConfirmSubmitListener(GooglePlayStoreConfirm confirm, AlertDialog dialog){
        this.confirm = confirm;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // A fresh map is made on each click, so no values carry over from an earlier submission.
        HashMap<String, String> jsonParams = new HashMap<>();
        // This listener passes 18 with the service_type key for the number pair; the Loan and
        // Metro submit listeners pass other values here.
        OperatorUtils.putPair(confirm.number, jsonParams, "number", 18, "service_type");
        OperatorUtils.putPair(confirm.operatorId, jsonParams, "operator_id", 25, "circle_id");
        ValidationUtils.putText(confirm.amountView, jsonParams, "amount");
        // The promo code id is trimmed and encrypted with AppUtils.encryptAes before it is stored,
        // and the promocode_id key is added on every click, even when the field is empty.
        jsonParams.put("promocode_id", AppUtils.encryptAes(confirm.promocodeIdView.getText().toString().trim()));
        new g8_2(confirm, confirm, ApiUrls.PROCESS_RECHARGE, jsonParams, confirm).e();
    }
}
