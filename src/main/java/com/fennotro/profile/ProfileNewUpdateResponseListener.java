/*
 * Handles the HTTP reply to the ProfileNew profile update. The body is decrypted with
 * AppUtils.decryptAes and first compared against fixed RequestTypes strings, which lead to a
 * toast, the PIN screen or a logout. Any other text is parsed as JSON holding a status and an
 * error array. A non-empty error array opens a ConfirmDialog listing the errors, while a success
 * status ends the activity after a KYC, UTI or plain-success outcome. A null decryption is
 * reported to Crashlytics and shown as a generic error dialog, and the helper's dismissProgress
 * runs before any of this.
 */
package com.fennotro.profile;

import android.app.Activity;
import android.content.Intent;

import com.android.volley.Response;
import com.fennotro.EnterPIN;
import com.fennotro.edigital_pe.R;
import com.fennotro.other_services.uti_services.UTIRegistration;

import org.json.JSONArray;
import org.json.JSONObject;

import dev.shreyaspatil.MaterialDialog.model.DialogButton;
import app.dialog.ConfirmDialog;
import com.android.volley.NetworkResponse;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.RequestTypes;

public class ProfileNewUpdateResponseListener implements Response.Listener<NetworkResponse> {
    /**
     * Gives access to profileNewActivity, which is the context for every toast, dialog, intent and
     * finish() call below.
     */
    public final ProfileNew.ProgressDialogHelper profile;

    public ProfileNewUpdateResponseListener(ProfileNew.ProgressDialogHelper profile) {
        this.profile = profile;
    }

    @Override
    public void onResponse(NetworkResponse response) {
        // Runs before any branch, so it also happens on the decryption-failure path and when
        // parsing throws.
        ProfileNew.ProgressDialogHelper.dismissProgress(profile);
        // Decodes the body bytes with the platform default charset before decrypting them.
        String rawResponse = new String(response.data);
        String decryptedResponse = AppUtils.decryptAes(rawResponse);

        // A null result is treated as a decryption failure and handled by the final else branch.
        if (decryptedResponse != null) {
            // Bare sentinel replies are matched as whole strings against RequestTypes values
            // before any JSON parsing. INVALID_REQUEST and INVALID_INPUT share one message.
            if (decryptedResponse.equals(RequestTypes.INVALID_REQUEST.toString()) || decryptedResponse.equals(RequestTypes.INVALID_INPUT.toString())) {
                AppUtils.showToast(profile.profileNewActivity, MessageType.ERROR,
                        profile.profileNewActivity.getResources().getString(R.string.invalid_request));
            } else if (decryptedResponse.equals(RequestTypes.SOMETHING_WENT_WRONG.toString())) {
                AppUtils.showToast(profile.profileNewActivity, MessageType.ERROR,
                        profile.profileNewActivity.getResources().getString(R.string.something_went_wrong));
            } else if (decryptedResponse.equals(RequestTypes.PIN_REQUIRED.toString())) {
                // PIN_REQUIRED starts EnterPIN on top of this screen without finishing it.
                Intent intent = new Intent(profile.profileNewActivity, EnterPIN.class);
                profile.profileNewActivity.startActivity(intent);
            } else if (decryptedResponse.equals(RequestTypes.INVALID_PASSWORD.toString())) {
                // An invalid password and a deactivated account both show their toast first and
                // then call logout.
                AppUtils.showToast(profile.profileNewActivity, MessageType.ERROR,
                        profile.profileNewActivity.getResources().getString(R.string.invalid_password));
                AppUtils.logout(profile.profileNewActivity);
            } else if (decryptedResponse.equals(RequestTypes.ACCOUNT_DEACTIVATED.toString())) {
                AppUtils.showToast(profile.profileNewActivity, MessageType.ERROR,
                        profile.profileNewActivity.getResources().getString(R.string.your_account_has_been_deactivated));
                AppUtils.logout(profile.profileNewActivity);
            } else {
                try {
                    // Requires both "status" and "error". If either is missing, or an error entry
                    // is not a JSON object, the exception reaches the catch below and the
                    // no_response toast is shown.
                    JSONObject object = new JSONObject(decryptedResponse);
                    String status = object.getString("status");
                    JSONArray errorArray = object.getJSONArray("error");

                    // Server errors take priority over the status value. Any entry opens the
                    // dialog even when status is success, and the activity stays open.
                    if (errorArray.length() > 0) {
                        StringBuilder errorMessage = new StringBuilder();

                        // Joins the entries with newlines and adds none after the last, e.g. two
                        // entries give "{...}\n{...}", each part being that entry's JSON text.
                        for (int i = 0; i < errorArray.length(); i++) {
                            if (i > 0) {
                                errorMessage.append("\n");
                            }

                            errorMessage.append(errorArray.getJSONObject(i).toString());
                        }

                        // Both OK and Cancel only dismiss the dialog, leaving the unfinished form
                        // on screen.
                        new ConfirmDialog(profile.profileNewActivity, profile.profileNewActivity.getResources().getString(R.string.error), errorMessage.toString(), false, new DialogButton(profile.profileNewActivity.getResources().getString(R.string.ok),
                                R.drawable.ic_baseline_check_30, new ProfileDialogListenerTwo(ProfileNewUpdateResponseListener.this)),
                                new DialogButton(profile.profileNewActivity.getResources().getString(R.string.cancel),
                                        R.drawable.ic_baseline_close_24, new ProfileDialogListenerOne(ProfileNewUpdateResponseListener.this)), -111, null).show();
                    } else {
                        if (status.equals(RequestTypes.SUCCESS.toString())) {
                            // The KYC view takes precedence over the UTI view when both flags are
                            // set.
                            if (profile.profileNewActivity.isKycView) {
                                AppUtils.showToast(profile.profileNewActivity, MessageType.INFO,
                                        profile.profileNewActivity.getResources().getString(R.string.kyc_view_message));
                            } else if (profile.profileNewActivity.isUtiView) {
                                // In the UTI flow the result is RESULT_OK with an intent naming
                                // UTIRegistration, and no toast is shown before finish().
                                Intent intent = new Intent(profile.profileNewActivity, UTIRegistration.class);
                                profile.profileNewActivity.setResult(Activity.RESULT_OK, intent);
                            } else {
                                AppUtils.showToast(profile.profileNewActivity, MessageType.SUCCESS,
                                        profile.profileNewActivity.getResources().getString(R.string.profile_updated_successfully));
                            }
                            // Every success branch ends the activity.
                            profile.profileNewActivity.finish();
                        } else {
                            // A non-success status with an empty error array only shows a warning;
                            // the activity is not finished.
                            AppUtils.showToast(profile.profileNewActivity, MessageType.WARNING,
                                    profile.profileNewActivity.getResources().getString(R.string.profile_update_failed));
                        }
                    }
                } catch (Exception e) {
                    // Catches JSON failures and any other exception thrown while handling the
                    // parsed reply.
                    e.printStackTrace();
                    AppUtils.showToast(profile.profileNewActivity, MessageType.ERROR,
                            profile.profileNewActivity.getResources().getString(R.string.no_response));
                }
            }
        } else {
            // Logs the endpoint and the raw body that could not be decrypted to Crashlytics, then
            // records a synthetic exception so the event is reported as a non-fatal.
            FirebaseCrashlytics.getInstance().log(ApiUrls.UPDATE_PROFILE);
            FirebaseCrashlytics.getInstance().log(rawResponse);
            FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Decryption Error"));
            // Both buttons of this error dialog only dismiss it.
            new ConfirmDialog(profile.profileNewActivity, profile.profileNewActivity.getResources().getString(R.string.error),
                    profile.profileNewActivity.getResources().getString(R.string.error_msg), false,
                    new DialogButton(profile.profileNewActivity.getResources().getString(R.string.ok), R.drawable.ic_baseline_check_30, new ProfileDialogListenerFour(ProfileNewUpdateResponseListener.this)),
                    new DialogButton(profile.profileNewActivity.getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, new ProfileDialogListenerThree(ProfileNewUpdateResponseListener.this)), -111, null).show();
        }

    }
}
