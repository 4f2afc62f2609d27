/*
 * Builds a string map of mobile recharge fields from values held on the MobileRechargeConfirm
 * screen: number, service type, operator, circle, amount and promocode. It passes the map, with
 * ApiUrls.RECHARGE_URL, to a new g8_2 and calls e() on it.
 */
package app.dth.listeners;

import android.app.AlertDialog;
import android.view.View;

import com.google.android.gms.internal.firebase_auth_api.g8_2;
import com.fennotro.recharge.MobileRechargeConfirm;

import app.network.ApiUrls;
import app.network.AppUtils;

import app.util.ValidationUtils;

import java.util.HashMap;

public class MobileRechargeSubmitListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final MobileRechargeConfirm confirm;

    public MobileRechargeSubmitListener(MobileRechargeConfirm confirm, AlertDialog dialog) {
        this.confirm = confirm;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The dialog closes before the map is built, so it is gone even if building throws.
        dialog.dismiss();
        HashMap<String, String> postData = new HashMap<>();
        // The four id values each go through AppUtils.encryptAes. The amount instead goes through
        // ValidationUtils.putText under the key amount.
        postData.put("number", AppUtils.encryptAes(confirm.mobile));
        postData.put("service_type", AppUtils.encryptAes(confirm.serviceTypeId));
        postData.put("operator_id", AppUtils.encryptAes(confirm.operatorId));
        postData.put("circle_id", AppUtils.encryptAes(confirm.circleId));
        ValidationUtils.putText(confirm.amountInput, postData, "amount");
        // The promocode id text is trimmed before encryptAes, so surrounding spaces never reach
        // the map.
        postData.put("promocode_id", AppUtils.encryptAes(confirm.promocodeIdView.getText().toString().trim()));
        // confirm fills four of the five g8_2 constructor arguments.
        new g8_2(confirm, confirm, ApiUrls.RECHARGE_URL, postData, confirm).e();
    }
}
