/*
 * Handles the upload's raw response: it closes the progress dialog, decrypts the body and acts on
 * it. Fixed markers from RequestTypes get their own handling: error toasts, the PIN screen, or a
 * toast followed by logout. Any other body is parsed as JSON with status and message, where status
 * "1" returns RESULT_OK to the caller and closes the upload screen. A body that fails to decrypt
 * is logged to Crashlytics and reported in a dialog whose two buttons only dismiss it.
 */
package com.fennotro.money_transfer.aeps.teldevik;

import android.app.Activity;
import android.content.Intent;

import com.android.volley.Response;
import com.fennotro.EnterPIN;
import com.fennotro.edigital_pe.R;

import org.json.JSONObject;

import com.android.volley.NetworkResponse;

import app.network.RequestTypes;
import app.network.MessageType;
import app.network.AppUtils;
import app.network.ApiUrls;
import app.dialog.ConfirmDialog;
import dev.shreyaspatil.MaterialDialog.model.DialogButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class UploadResponseListener implements Response.Listener<NetworkResponse> {

    public final TeldevikAEPSUploadDocuments.ProgressHelper progress;

    public UploadResponseListener(TeldevikAEPSUploadDocuments.ProgressHelper progress) {
        this.progress = progress;
    }

    @Override
    public void onResponse(NetworkResponse networkResponse) {
        TeldevikAEPSUploadDocuments.ProgressHelper.dismiss(progress);
        // The bytes are decoded with the platform default charset before decryption.
        String response = new String(networkResponse.data);
        String decryptedResponse = AppUtils.decryptAes(response);
        // A null result from decryptAes is treated as a decryption failure and handled in the
        // final else branch.
        if (decryptedResponse != null) {
            if(decryptedResponse.equals(RequestTypes.INVALID_REQUEST.toString()) || decryptedResponse.equals(RequestTypes.INVALID_REQUEST_DATA.toString())) {
                AppUtils.showToast(progress.activity, MessageType.ERROR, progress.activity.getResources().getString(R.string.invalid_request));
            } else if(decryptedResponse.equals(RequestTypes.SOMETHING_WENT_WRONG.toString())) {
                AppUtils.showToast(progress.activity, MessageType.ERROR, progress.activity.getResources().getString(R.string.something_went_wrong));
            }  else if (decryptedResponse.equals(RequestTypes.PIN_REQUIRED.toString())) {
                // The PIN screen opens on top, and the upload screen is not finished.
                Intent intent = new Intent(progress.activity, EnterPIN.class);
                progress.activity.startActivity(intent);
            } else if(decryptedResponse.equals(RequestTypes.INVALID_PASSWORD.toString())) {
                // An invalid password and a deactivated account both show their message and then
                // log out.
                AppUtils.showToast(progress.activity, MessageType.ERROR, progress.activity.getResources().getString(R.string.invalid_password));
                AppUtils.logout(progress.activity);
            } else if(decryptedResponse.equals(RequestTypes.ACCOUNT_DEACTIVATED.toString())) {
                AppUtils.showToast(progress.activity, MessageType.ERROR, progress.activity.getResources().getString(R.string.your_account_has_been_deactivated));
                AppUtils.logout(progress.activity);
            } else {
                // A body that is not JSON, or lacks status or message, lands in the catch and
                // shows the no_response toast.
                try {
                    JSONObject jsonObject = new JSONObject(decryptedResponse);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    // Any status other than "1" keeps the screen open and shows the server's
                    // message as a warning.
                    if (status.equals("1")) {
                        AppUtils.showToast(progress.activity, MessageType.SUCCESS, message);
                        Intent intent = new Intent(progress.activity, TeldevikAEPSBeneficiaries.class);
                        progress.activity.setResult(Activity.RESULT_OK, intent);
                        progress.activity.finish();
                    } else {
                        AppUtils.showToast(progress.activity, MessageType.WARNING, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showToast(progress.activity, MessageType.ERROR, progress.activity.getResources().getString(R.string.no_response));
                }
            }
        } else {
            // The endpoint and the raw undecrypted body are logged before the exception is
            // recorded, so they go with its Crashlytics report.
            FirebaseCrashlytics.getInstance().log(ApiUrls.TELDEVIK_AEPS_UPLOAD_DOCUMENTS);
            FirebaseCrashlytics.getInstance().log(response);
            FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Decryption Error"));
            String message = progress.activity.getResources().getString(R.string.error_msg);
            String btnText = progress.activity.getResources().getString(R.string.ok);
            DialogButton btnOk = new DialogButton(btnText, R.drawable.ic_baseline_check_30, new OkDialogListener(this));
            String btnTextSkip = progress.activity.getResources().getString(R.string.cancel);
            DialogButton btnSkip = new DialogButton(btnTextSkip, R.drawable.ic_baseline_close_24, new CancelDialogListener(this));
            // Both buttons only dismiss the dialog, so the user stays on the upload screen with
            // the picked files still set.
            ConfirmDialog confirmDialog = new ConfirmDialog(progress.activity, progress.activity.getResources().getString(R.string.error), message, false,
                    btnOk, btnSkip, -111, null);
            confirmDialog.show();
        }
    }
}
