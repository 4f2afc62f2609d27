/*
 * Sends a DTH recharge request once the user confirms. It closes the dialog and builds a map of
 * values, each passed through AppUtils.encryptAes: number, a fixed service type, operator, amount
 * and promo code. It then hands that map, with ApiUrls.RECHARGE_URL, to a new g8_2 and calls e()
 * on it.
 */
package app.dth.listeners;

import android.app.AlertDialog;
import android.view.View;

import app.network.ApiUrls;
import app.network.AppUtils;

import com.google.android.gms.internal.firebase_auth_api.g8_2;
import com.fennotro.recharge.DTHCustomerInfo;

import java.util.HashMap;

import app.util.OperatorUtils;
import app.util.ValidationUtils;

public class DthSubmitListener implements View.OnClickListener {
    public final DTHCustomerInfo info;
    public final AlertDialog dialog;

    public DthSubmitListener(DTHCustomerInfo info, AlertDialog dialog) {
        this.info = info;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        HashMap<String, String> params = new HashMap<>();
        params.put("number", AppUtils.encryptAes(info.customerNumberText.getText().toString().trim()));
        // The service type is the constant 4, turned into the string "4" before encryption. The
        // landline and insurance submit listeners pass 5 and 8 with "service_type" instead.
        params.put("service_type", AppUtils.encryptAes(String.valueOf(4)));
        // The same operator call, with 25 and "circle_id", is made by the landline and insurance
        // submit listeners.
        OperatorUtils.putTextWithCode(info.operatorId, params, "operator_id", 25, "circle_id");
        ValidationUtils.putText(info.amountEditText, params, "amount");
        params.put("promocode_id", AppUtils.encryptAes(info.promocodeIdText.getText().toString().trim()));

        // The DTHCustomerInfo activity fills three of the five argument slots.
        new g8_2(info, info, ApiUrls.RECHARGE_URL, params, info).e();
    }
}
