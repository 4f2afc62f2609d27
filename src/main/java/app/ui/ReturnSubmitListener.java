/*
 * Validates and sends a product-return request from the dialog's sheet. An empty reason shows an
 * error and refocuses the field. Otherwise the order id, product details id and amount are
 * encrypted, the reason is added by ValidationUtils.putText, and the map is posted to
 * RETURN_PRODUCT_URL with the dialog as the response listener.
 */
package app.ui;

import android.view.View;

import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;

import java.util.HashMap;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.util.ValidationUtils;

public class ReturnSubmitListener implements View.OnClickListener {

    public final ReturnRequestDialog details;

    public ReturnSubmitListener(ReturnRequestDialog details) {
        this.details = details;
    }

    @Override
    public void onClick(View v) {

        Boolean flag = true;

        if (ValidationUtils.textEquals(details.reasonInput, "")) {
            FormInputHelper.showResourceMessage(details.context, R.string.please_enter_reason, details.context, MessageType.ERROR);
            flag = false;
            details.reasonInput.requestFocus();
        }

        if (flag) {
            HashMap<String, String> params = new HashMap<>();
            params.put("order_id", AppUtils.encryptAes(details.orderId));
            params.put("product_details_id", AppUtils.encryptAes(details.productDetailsId));
            ValidationUtils.putText(details.reasonInput, params, "reason");
            params.put("amount", AppUtils.encryptAes(details.amount));

            // The reply goes to ReturnRequestDialog.onResponse, which dismisses the sheet on
            // success.
            new ApiRequest(details.context, details.activity, ApiUrls.RETURN_PRODUCT_URL, params, details, true).execute();
        }
    }
}
