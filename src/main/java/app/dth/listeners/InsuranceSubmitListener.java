/*
 * Sends the insurance payment request after confirmation. It closes the dialog and fills a map
 * with policy number, operator, amount, a reformatted birth date, mobile number and promo code.
 * The map then goes with ApiUrls.RECHARGE_URL to a new g8_2, and e() is called on it.
 */
package app.dth.listeners;

import android.app.AlertDialog;
import android.view.View;

import app.network.ApiUrls;
import app.network.AppUtils;

import com.google.android.gms.internal.firebase_auth_api.g8_2;
import com.fennotro.recharge.InsuranceConfirm;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import app.util.OperatorUtils;
import app.util.ValidationUtils;

public class InsuranceSubmitListener implements View.OnClickListener {

    public final InsuranceConfirm confirm;
    public final AlertDialog dialog;

    public InsuranceSubmitListener(InsuranceConfirm confirm, AlertDialog dialog) {
        this.confirm = confirm;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        HashMap<String, String> params = new HashMap<>();
        // The policy id fills "number", with 8 passed for "service_type". The DTH flow uses 4 and
        // the landline flow uses 5.
        OperatorUtils.putTextWithCode(confirm.policyId, params, "number", 8, "service_type");
        OperatorUtils.putTextWithCode(confirm.operatorId, params, "operator_id", 25, "circle_id");
        ValidationUtils.putText(confirm.amountField, params, "amount");

        // Starts empty so that a birth date that fails to parse is still sent, as an encrypted
        // empty string, instead of stopping the request.
        String formattedDate = "";
        try {
            // Converts day/month/year to year-month-day, for example "07/03/1990" becomes
            // "1990-03-07". SimpleDateFormat is lenient by default, so "31/02/1990" rolls over to
            // "1990-03-03" rather than failing.
            Date date = new SimpleDateFormat("dd/MM/yyyy").parse(confirm.birthDate);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            formattedDate = simpleDateFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // optional1 carries the converted date and optional2 the mobile number. The server side
        // tells them apart only by these keys.
        params.put("optional1", AppUtils.encryptAes(formattedDate));
        params.put("optional2", AppUtils.encryptAes(confirm.mobileNumber));
        params.put("promocode_id", AppUtils.encryptAes(confirm.promocodeIdView.getText().toString().trim()));

        new g8_2(confirm, confirm, ApiUrls.RECHARGE_URL, params, confirm).e();
    }
}
