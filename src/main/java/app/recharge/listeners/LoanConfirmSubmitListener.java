/*
 * Builds and sends the loan payment request after the user confirms. It closes the dialog, fills a
 * new map from the loan number, operatorId, amount input, customer mobile and promo id fields, and
 * posts it to ApiUrls.PROCESS_RECHARGE through g8_2, with the confirm activity passed in three
 * argument positions.
 */
package app.recharge.listeners;

import android.app.AlertDialog;
import android.view.View;

import com.google.android.gms.internal.firebase_auth_api.g8_2;
import com.fennotro.recharge.more_services.LoanConfirm;

import java.util.HashMap;

import app.util.ValidationUtils;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.util.OperatorUtils;

public class LoanConfirmSubmitListener implements View.OnClickListener {

    public final LoanConfirm confirm;
    public final AlertDialog dialog;

    public LoanConfirmSubmitListener(LoanConfirm confirm, AlertDialog dialog){
        this.confirm = confirm;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        HashMap<String, String> jsonParams = new HashMap<>();
        // The loan number pair passes 12 with the service_type key, unlike the 18 and 22 used by
        // the Play Store and Metro listeners.
        OperatorUtils.putPair(confirm.loanNumber, jsonParams, "number", 12, "service_type");
        OperatorUtils.putPair(confirm.operatorId, jsonParams, "operator_id", 25, "circle_id");
        ValidationUtils.putInputText(confirm.amountInput, jsonParams, "amount");
        // The customer mobile is stored encrypted under the optional1 key, an entry the other
        // submit listeners do not add.
        jsonParams.put("optional1", AppUtils.encryptAes(confirm.customerMobile));
        jsonParams.put("promocode_id", AppUtils.encryptAes(confirm.promoIdText.getText().toString().trim()));
        new g8_2(confirm, confirm, ApiUrls.PROCESS_RECHARGE, jsonParams, confirm).e();
    }
}
