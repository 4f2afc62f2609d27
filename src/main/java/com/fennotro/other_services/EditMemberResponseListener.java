/*
 * Volley success callback for the edit-member upload. It closes the progress dialog, decrypts the
 * response body with AppUtils.decryptAes and branches on the plain text: fixed RequestTypes codes
 * lead to toasts, the PIN screen or a logout, and any other text is read as a JSON object with a
 * status and an error array. A null decryption result is logged to Crashlytics and shown in a
 * confirm dialog whose buttons, built from the Dialog*Listener classes, only close it. Every
 * toast, dialog and screen change runs on the EditMember activity held by owner.
 */
package com.fennotro.other_services;

import android.content.Intent;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.fennotro.EnterPIN;
import com.fennotro.edigital_pe.R;

import org.json.JSONArray;
import org.json.JSONObject;

import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.RequestTypes;
import app.dialog.ConfirmDialog;
import dev.shreyaspatil.MaterialDialog.model.DialogButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class EditMemberResponseListener implements Response.Listener<NetworkResponse> {

    public final EditMember.ProgressDialogHolder owner;
    public EditMemberResponseListener(EditMember.ProgressDialogHolder progressDialogHolder) {
        this.owner = progressDialogHolder;
    }

    @Override
    public void onResponse(NetworkResponse response) {
        // Dismissed before any branch, so the spinner is gone whether a toast, a dialog or a new
        // screen follows.
        EditMember.ProgressDialogHolder.dismiss(this.owner);
        // The raw body bytes become a string in the platform default charset; a null result from
        // decryptAes sends control to the decryption-error branch at the end.
        String Response = new String(response.data);
        String jsonString = AppUtils.decryptAes(Response);
        if(jsonString != null) {
            // Bare codes are matched as exact strings first; only text matching none of them
            // reaches the JSON parser.
            if (jsonString.equals(RequestTypes.TYPE_10.toString()) || jsonString.equals(RequestTypes.TYPE_NEG14.toString())) {
                AppUtils.showToast(owner.editMember, MessageType.ERROR, owner.editMember.getResources().getString(R.string.invalid_request));
            } else if(jsonString.equals(RequestTypes.TYPE_9.toString())) {
                AppUtils.showToast(owner.editMember, MessageType.ERROR, owner.editMember.getResources().getString(R.string.something_went_wrong));
            } else if(jsonString.equals(RequestTypes.TYPE_NEG10.toString())) {
                // The PIN screen is started on top; the edit screen is not finished, so it stays
                // underneath.
                Intent redirect = new Intent(owner.editMember, EnterPIN.class);
                owner.editMember.startActivity(redirect);
            } else if(jsonString.equals(RequestTypes.TYPE_NEG11.toString())) {
                AppUtils.showToast(owner.editMember, MessageType.ERROR, owner.editMember.getResources().getString(R.string.invalid_password));
                // The logout comes after the toast, here and for the deactivated-account code
                // below.
                AppUtils.logout(owner.editMember);
            } else if(jsonString.equals(RequestTypes.TYPE_NEG12.toString())) {
                AppUtils.showToast(owner.editMember, MessageType.ERROR, owner.editMember.getResources().getString(R.string.your_account_has_been_deactivated));
                AppUtils.logout(owner.editMember);
            } else {
                try {
                    JSONObject object = new JSONObject(jsonString);
                    // getString and getJSONArray throw when status or error is missing, which
                    // lands in the catch block and shows the no-response toast.
                    String status = object.getString("status");
                    JSONArray errors = object.getJSONArray("error");
                    if (errors.length() > 0) {
                        StringBuilder errorMessage = new StringBuilder();
                        // Each error object is appended as its JSON text, one per line; two errors
                        // give two lines joined by a single newline.
                        for (int i = 0; i < errors.length(); i++) {
                            if (i > 0) {
                                errorMessage.append("\n");
                            }
                            errorMessage.append(errors.getJSONObject(i).toString());
                        }
                        String title = owner.editMember.getResources().getString(R.string.error);
                        String message = errorMessage.toString();
                        String yesText = owner.editMember.getResources().getString(R.string.ok);
                        String noText = owner.editMember.getResources().getString(R.string.cancel);
                        // OK and cancel both only close the dialog, and the edit screen stays
                        // open.
                        DialogButton positiveButton = new DialogButton(yesText, R.drawable.ic_baseline_check_30, new DialogNegativeClickListener(this));
                        DialogButton negativeButton = new DialogButton(noText, R.drawable.ic_baseline_close_24, new DialogPositiveClickListener(this));
                        ConfirmDialog cd = new ConfirmDialog(owner.editMember, title, message, false, positiveButton, negativeButton, -111, null);
                        cd.show();
                    } else {
                        // Reached only with an empty error array; a status matching neither code
                        // shows no message and leaves the screen as it is.
                        if (status.equals(RequestTypes.CANCEL_ORDER.toString())) {
                            AppUtils.showToast(owner.editMember, MessageType.SUCCESS, owner.editMember.getResources().getString(R.string.member_updated_successfully));
                            // On success the toast is shown and the edit screen is closed.
                            owner.editMember.finish();
                        } else if (status.equals(RequestTypes.CANCEL_FAILED.toString())) {
                            AppUtils.showToast(owner.editMember, MessageType.FAILURE, owner.editMember.getResources().getString(R.string.failed_to_update_member));
                        }
                    }
                } catch (Exception e) {
                    // Any failure while parsing or building the dialog ends here and is reported
                    // to the user as no response.
                    e.printStackTrace();
                    AppUtils.showToast(owner.editMember, MessageType.ERROR, owner.editMember.getResources().getString(R.string.no_response));
                }
            }
        } else {
            // The URL and the raw, undecrypted body are logged before the exception is recorded,
            // so the crash report carries both.
            FirebaseCrashlytics.getInstance().log(ApiUrls.EDIT_MEMBER);
            FirebaseCrashlytics.getInstance().log(Response);
            FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Decryption Error"));

            String title = owner.editMember.getResources().getString(R.string.error);
            String message = owner.editMember.getResources().getString(R.string.error_msg);
            String yesText = owner.editMember.getResources().getString(R.string.ok);
            String noText = owner.editMember.getResources().getString(R.string.cancel);

            // Both buttons only close the dialog.
            DialogButton positiveButton = new DialogButton(yesText, R.drawable.ic_baseline_check_30, new DialogRetryClickListener(EditMemberResponseListener.this));
            DialogButton negativeButton = new DialogButton(noText, R.drawable.ic_baseline_close_24, new DialogDismissListener(EditMemberResponseListener.this));

            ConfirmDialog cd = new ConfirmDialog(owner.editMember, title, message, false, positiveButton, negativeButton, -111, null);
            cd.show();
        }
    }
}
