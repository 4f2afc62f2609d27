/*
 * Requests the receipt of an AEPS transaction when a dialog option is tapped. It closes the
 * dialog, encrypts the transaction id into the request parameters, marks the activity's pending
 * request as a receipt request and sends the call with the activity handling the response.
 */
package app.aeps.dialog;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.money_transfer.aeps.instant_pay.AEPSActivity;

import java.util.HashMap;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;

public class AepsTransactionListener implements View.OnClickListener{

    public final AEPSActivity activity;
    public final AlertDialog dialog;
    public final String transactionId;

    public AepsTransactionListener(AEPSActivity activity, AlertDialog dialog, String transactionId) {
        this.activity = activity;
        this.dialog = dialog;
        this.transactionId = transactionId;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        HashMap<String, String> params = new HashMap<>();
        // The id goes out only in its AES-encrypted form under the "transaction_id" key.
        params.put("transaction_id", AppUtils.encryptAes(transactionId));
        // This is set before the request starts so that the shared response handler on the
        // activity can tell this reply is a receipt.
        activity.requestType = activity.receiptRequest;
        new ApiRequest(activity, activity, ApiUrls.AEPS_RECEIPT, params, activity, true).execute();
    }

}
