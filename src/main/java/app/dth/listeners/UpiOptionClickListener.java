/*
 * Each constructor fills one screen field and leaves the other null, and onClick branches on which
 * one is set. For gas, the parameter map is built here from the screen's public fields. For
 * services, the screen builds the map itself, and both maps go to the same URL with the screen
 * passed as every callback.
 */
package app.dth.listeners;

import android.app.AlertDialog;
import android.view.View;

import com.google.android.gms.internal.firebase_auth_api.g8_2;
import com.fennotro.recharge.GasBillConfirm;
import com.fennotro.services.ServiceConfirm;

import java.util.HashMap;

import app.network.ApiUrls;
import app.network.AppUtils;

/**
 * UPI option of the payment menu of GasBillConfirm and ServiceConfirm: closes the menu and sends
 * the recharge through the UPI request (RECHARGE_URL), which opens the UPI payment and reports
 * the result back to the screen. Exactly one of the two screens is set.
 */
public class UpiOptionClickListener implements View.OnClickListener {

    /**
     * Set only by the gas constructor and null otherwise; onClick tests it to choose the branch.
     */
    public final GasBillConfirm gasConfirm;
    public final ServiceConfirm serviceConfirm;
    public final AlertDialog dialog;

    public UpiOptionClickListener(GasBillConfirm confirm, AlertDialog dialog) {
        this.gasConfirm = confirm;
        this.serviceConfirm = null;
        this.dialog = dialog;
    }

    public UpiOptionClickListener(ServiceConfirm confirm, AlertDialog dialog) {
        this.gasConfirm = null;
        this.serviceConfirm = confirm;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The menu closes before either branch builds its request.
        dialog.dismiss();

        if (gasConfirm != null) {
            // Gas is service type 7; the fixed circle "25" is what the other bill screens send.
            HashMap<String, String> params = new HashMap<>();
            // Each value is encrypted before it goes into the map; the amount and promocode texts
            // are trimmed first.
            params.put("number", AppUtils.encryptAes(gasConfirm.customerId));
            params.put("service_type", AppUtils.encryptAes(String.valueOf(7)));
            params.put("operator_id", AppUtils.encryptAes(gasConfirm.operatorId));
            params.put("circle_id", AppUtils.encryptAes(String.valueOf(25)));
            // Read from the screen field at click time, so edits made after the screen opened are
            // included. The text is sent as typed, with no numeric check here.
            params.put("amount", AppUtils.encryptAes(gasConfirm.amountField.getText().toString().trim()));
            params.put("promocode_id", AppUtils.encryptAes(gasConfirm.promocodeIdView.getText().toString().trim()));
            new g8_2(gasConfirm, gasConfirm, ApiUrls.RECHARGE_URL, params, gasConfirm).e();
        } else {
            // The same fields the wallet payment sends: service, operator, promocode and every
            // form parameter.
            HashMap<String, String> params = serviceConfirm.buildRequestParams();
            new g8_2(serviceConfirm, serviceConfirm, ApiUrls.RECHARGE_URL, params, serviceConfirm).e();
        }
    }
}
