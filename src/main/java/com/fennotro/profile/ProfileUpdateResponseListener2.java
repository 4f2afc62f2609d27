/*
 * Processes the server reply to the Profile1 profile update along the same path as the ProfileNew
 * listener. It dismisses progress, decrypts the body, checks the fixed RequestTypes replies, then
 * parses JSON holding a status and an error array. Errors are shown in a ConfirmDialog, and
 * success shows a KYC or success toast and finishes the activity. A null decryption is logged to
 * Crashlytics before a generic error dialog, and there is no UTI branch here.
 */
package com.fennotro.profile;

import android.content.Intent;

import com.android.volley.NetworkResponse;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fennotro.EnterPIN;
import com.fennotro.edigital_pe.R;

import org.json.JSONArray;
import org.json.JSONObject;

import dev.shreyaspatil.MaterialDialog.model.DialogButton;
import app.dialog.ConfirmDialog;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.RequestTypes;

public class ProfileUpdateResponseListener2 implements ProfileResponseListener {
    /**
     * Gives access to profileActivity, the context for every toast, dialog, intent and finish()
     * below.
     */
    public final Profile1.ProgressDialogHolder dialog;

    public ProfileUpdateResponseListener2(Profile1.ProgressDialogHolder dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onResponse(NetworkResponse response) {
        // Runs before any branch, so it also happens when parsing throws or decryption fails.
        Profile1.ProgressDialogHolder.dismissProgress(dialog);

        // The body bytes are turned into text with the platform default charset and then
        // decrypted; a null result selects the Crashlytics branch.
        String rawResponse = new String(response.data);
        String decryptedResponse = AppUtils.decryptAes(rawResponse);

        if (decryptedResponse != null) {
            // Bare sentinel replies are compared as whole strings before JSON parsing.
            // INVALID_REQUEST and INVALID_INPUT share one message.
            if (decryptedResponse.equals(RequestTypes.INVALID_REQUEST.toString()) || decryptedResponse.equals(RequestTypes.INVALID_INPUT.toString())) {
                AppUtils.showToast(dialog.profileActivity, MessageType.ERROR,
                        dialog.profileActivity.getResources().getString(R.string.invalid_request));
            } else if (decryptedResponse.equals(RequestTypes.SOMETHING_WENT_WRONG.toString())) {
                AppUtils.showToast(dialog.profileActivity, MessageType.ERROR,
                        dialog.profileActivity.getResources().getString(R.string.something_went_wrong));
            } else if (decryptedResponse.equals(RequestTypes.PIN_REQUIRED.toString())) {
                // PIN_REQUIRED starts EnterPIN on top of this screen without finishing it.
                Intent intent = new Intent(dialog.profileActivity, EnterPIN.class);
                dialog.profileActivity.startActivity(intent);
            } else if (decryptedResponse.equals(RequestTypes.INVALID_PASSWORD.toString())) {
                // Invalid-password and deactivation replies show their toast first and then log
                // the user out.
                AppUtils.showToast(dialog.profileActivity, MessageType.ERROR,
                        dialog.profileActivity.getResources().getString(R.string.invalid_password));
                AppUtils.logout(dialog.profileActivity);
            } else if (decryptedResponse.equals(RequestTypes.ACCOUNT_DEACTIVATED.toString())) {
                AppUtils.showToast(dialog.profileActivity, MessageType.ERROR,
                        dialog.profileActivity.getResources().getString(R.string.your_account_has_been_deactivated));
                AppUtils.logout(dialog.profileActivity);
            } else {
                try {
                    // A missing "status" or "error", or an error entry that is not an object,
                    // throws into the catch and shows the no_response toast.
                    JSONObject object = new JSONObject(decryptedResponse);
                    String status = object.getString("status");
                    JSONArray errorArray = object.getJSONArray("error");
                    // A non-empty error array takes priority over any status, so the activity
                    // stays open and shows the dialog.
                    if (errorArray.length() > 0) {
                        StringBuilder errorMessage = new StringBuilder();
                        // Entries are separated by newlines, e.g. three entries yield text with
                        // two line breaks.
                        for (int i = 0; i < errorArray.length(); i++) {
                            if (i > 0) {
                                errorMessage.append("\n");
                            }
                            errorMessage.append(errorArray.getJSONObject(i).toString());
                        }
                        // The button actions come from ProfileErrorOkListener and
                        // ProfileErrorCancelListener, each constructed with this listener.
                        new ConfirmDialog(dialog.profileActivity, dialog.profileActivity.getResources().getString(R.string.error), errorMessage.toString(), false, new DialogButton(dialog.profileActivity.getResources().getString(R.string.ok),
                                R.drawable.ic_baseline_check_30, new ProfileErrorOkListener(this)),
                                new DialogButton(dialog.profileActivity.getResources().getString(R.string.cancel),
                                        R.drawable.ic_baseline_close_24, new ProfileErrorCancelListener(this)), -111, null).show();
                    } else {
                        if (status.equals(RequestTypes.SUCCESS.toString())) {
                            // kycViewRequested replaces the success toast with the KYC info
                            // message; both paths then finish.
                            if (dialog.profileActivity.kycViewRequested) {
                                AppUtils.showToast(dialog.profileActivity, MessageType.INFO,
                                        dialog.profileActivity.getResources().getString(R.string.kyc_view_message));
                            } else {
                                AppUtils.showToast(dialog.profileActivity, MessageType.SUCCESS,
                                        dialog.profileActivity.getResources().getString(R.string.profile_updated_successfully));
                            }
                            dialog.profileActivity.finish();
                        } else {
                            // A non-success status with no errors keeps the screen open.
                            AppUtils.showToast(dialog.profileActivity, MessageType.WARNING,
                                    dialog.profileActivity.getResources().getString(R.string.profile_update_failed));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showToast(dialog.profileActivity, MessageType.ERROR,
                            dialog.profileActivity.getResources().getString(R.string.no_response));
                }
            }
        } else {
            // Logs the endpoint and the raw body, then records a synthetic exception, before the
            // error dialog is shown.
            FirebaseCrashlytics.getInstance().log(ApiUrls.UPDATE_PROFILE);
            FirebaseCrashlytics.getInstance().log(rawResponse);
            FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Decryption Error"));
            new ConfirmDialog(dialog.profileActivity, dialog.profileActivity.getResources().getString(R.string.error),
                    dialog.profileActivity.getResources().getString(R.string.error_msg), false,
                    new DialogButton(dialog.profileActivity.getResources().getString(R.string.ok), R.drawable.ic_baseline_check_30, new ProfileDecryptionOkListener(this)),
                    new DialogButton(dialog.profileActivity.getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, new ProfileDecryptionCancelListener(this)), -111, null).show();
        }
    }
}
