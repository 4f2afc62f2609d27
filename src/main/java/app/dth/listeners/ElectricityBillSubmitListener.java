/*
 * Builds a string map of electricity payment fields from values held on the ElectricityBill
 * screen. It passes the map, with ApiUrls.RECHARGE_URL, to a new g8_2 and calls e() on it.
 */
package app.dth.listeners;

import android.app.AlertDialog;
import android.view.View;

import com.google.android.gms.internal.firebase_auth_api.g8_2;
import com.fennotro.FormInputHelper;
import com.fennotro.recharge.ElectricityBill;

import app.network.ApiUrls;
import app.network.AppUtils;

import app.util.OperatorUtils;

import java.util.HashMap;

public class ElectricityBillSubmitListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final ElectricityBill bill;

    public ElectricityBillSubmitListener(ElectricityBill bill, AlertDialog dialog) {
        this.bill = bill;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The dialog is dismissed before the map is built, so it closes even if building throws.
        dialog.dismiss();
        HashMap<String, String> postData = new HashMap<>();
        // Each putPair call takes two key names and a number, as given here.
        OperatorUtils.putPair(bill.consumerNumberValue, postData,
                "number", 6, "service_type");
        OperatorUtils.putPair(bill.operatorId, postData,
                "operator_id", 25, "circle_id");
        FormInputHelper.putEncodedText(bill.amountInput, postData, "amount");
        // The mobile number, billing unit and trimmed promocode id each pass through
        // AppUtils.encryptAes before going into the map.
        postData.put("mobile_number", AppUtils.encryptAes(bill.customerMobileNumber));
        postData.put("optional1", AppUtils.encryptAes(bill.billingUnitValue));
        postData.put("promocode_id", AppUtils.encryptAes(bill.promocodeId.getText().toString().trim()));
        // bill fills four of the five g8_2 constructor arguments.
        new g8_2(bill, bill, ApiUrls.RECHARGE_URL, postData, bill).e();
    }
}
