/*
 * Handles the server reply to the profile update: after closing the progress dialog it decrypts
 * the raw body with AES and routes on the plaintext. Fixed status strings lead to a toast, the PIN
 * screen, or a toast followed by logout; anything else is parsed as JSON whose non-empty error
 * array becomes a dialog listing image requirements, while an empty array leads, on success, to a
 * follow-up request or to closing the activity. A failed decryption is reported to Crashlytics and
 * shown as an error dialog.
 */
package com.fennotro.profile;

import android.content.Intent;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.google.android.gms.internal.firebase_auth_api.t9_2;
import com.fennotro.EnterPIN;
import com.fennotro.edigital_pe.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.RequestTypes;
import app.dialog.ConfirmDialog;
import dev.shreyaspatil.MaterialDialog.model.DialogButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class ProfileUpdateResponseListener implements Response.Listener<NetworkResponse> {

    /**
     * Same helper instance the request and error listener hold; every branch reaches the activity
     * through it.
     */
    public final Profile.ProgressDialogHelper profile;

    public ProfileUpdateResponseListener(Profile.ProgressDialogHelper profile) {
        this.profile = profile;
    }

    @Override
    public void onResponse(NetworkResponse response) {
        // Dismissed before any branch, so the spinner is gone even when decryption fails or
        // parsing throws.
        Profile.ProgressDialogHelper.dismiss(profile);

        // new String(byte[]) decodes with the platform default charset.
        String responseString = new String(response.data);
        // A null result is treated as a decryption failure and handled by the final else branch.
        String newResponse = AppUtils.decryptAes(responseString);

        if (newResponse != null) {
            // Sentinel replies are compared as exact strings against the RequestTypes names before
            // any JSON parsing is tried.
            if (newResponse.equals(RequestTypes.INVALID_REQUEST.toString()) || newResponse.equals(RequestTypes.REQUEST_REJECTED.toString())) {
                AppUtils.showToast(profile.activity, MessageType.WARNING, profile.activity.getResources().getString(R.string.invalid_request));
            } else if (newResponse.equals(RequestTypes.SOMETHING_WENT_WRONG.toString())) {
                AppUtils.showToast(profile.activity, MessageType.WARNING, profile.activity.getResources().getString(R.string.something_went_wrong));
            } else {
                // PIN_REQUIRED opens EnterPIN with no toast and leaves this activity open
                // underneath.
                if(newResponse.equals(RequestTypes.PIN_REQUIRED.toString())) {
                    Intent i = new Intent(profile.activity, EnterPIN.class);
                    profile.activity.startActivity(i);
                } else if (newResponse.equals(RequestTypes.INVALID_PASSWORD.toString())) {
                    AppUtils.showToast(profile.activity, MessageType.WARNING, profile.activity.getResources().getString(R.string.invalid_password));
                    // Invalid password and deactivated account both show their toast and then log
                    // the user out.
                    AppUtils.logout(profile.activity);
                } else if (newResponse.equals(RequestTypes.ACCOUNT_DEACTIVATED.toString())) {
                    AppUtils.showToast(profile.activity, MessageType.WARNING, profile.activity.getResources().getString(R.string.your_account_has_been_deactivated));
                    AppUtils.logout(profile.activity);
                } else {
                    try {
                        JSONObject object = new JSONObject(newResponse);

                        // getString and getJSONArray throw when status or error is missing, which
                        // lands in the catch below and shows the no_response toast.
                        final String status = object.getString("status");
                        JSONArray jsonArray = object.getJSONArray("error");
                        // When the error array has entries the dialog is shown and status is not
                        // examined at all.
                        if (jsonArray.length() > 0) {
                            StringBuilder message = new StringBuilder();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Entries are separated by a blank line, so two errors give
                                // first\n\nsecond.
                                if (i > 0) {
                                    message.append("\n\n");
                                }
                                JSONObject errorObject = jsonArray.getJSONObject(i);
                                // Only the first of aadhar_file, pan_file and photo_file found in
                                // an entry is reported, as the message line, then a line such as
                                // Width: W Height: H Size: S KB built from the activity's limits;
                                // an entry with none of these keys adds no text, though its
                                // separator is still written.
                                if (errorObject.has("aadhar_file")) {
                                    message.append(profile.activity.getResources().getString(R.string.aadhaar_image_msg));
                                    message.append("\n");
                                    message.append(profile.activity.getResources().getString(R.string.width)).append(": ").append(profile.activity.AADHAAR_IMAGE_WIDTH);
                                    message.append(" ").append(profile.activity.getResources().getString(R.string.height)).append(": ").append(profile.activity.AADHAAR_IMAGE_HEIGHT);
                                    message.append(" ").append(profile.activity.getResources().getString(R.string.size)).append(": ").append(profile.activity.AADHAAR_IMAGE_SIZE_LIMIT_KB).append(" KB");
                                } else if (errorObject.has("pan_file")) {
                                    message.append(profile.activity.getResources().getString(R.string.pan_image_msg));
                                    message.append("\n");
                                    message.append(profile.activity.getResources().getString(R.string.width)).append(": ").append(profile.activity.PAN_IMAGE_WIDTH);
                                    message.append(" ").append(profile.activity.getResources().getString(R.string.height)).append(": ").append(profile.activity.PAN_IMAGE_HEIGHT);
                                    message.append(" ").append(profile.activity.getResources().getString(R.string.size)).append(": ").append(profile.activity.PAN_IMAGE_SIZE_LIMIT_KB).append(" KB");
                                } else if (errorObject.has("photo_file")) {
                                    message.append(profile.activity.getResources().getString(R.string.photo_image_msg));
                                    message.append("\n");
                                    message.append(profile.activity.getResources().getString(R.string.width)).append(": ").append(profile.activity.PHOTO_IMAGE_WIDTH);
                                    message.append(" ").append(profile.activity.getResources().getString(R.string.height)).append(": ").append(profile.activity.PHOTO_IMAGE_HEIGHT);
                                    message.append(" ").append(profile.activity.getResources().getString(R.string.size)).append(": ").append(profile.activity.PHOTO_IMAGE_SIZE_LIMIT_KB).append(" KB");
                                }
                            }
                            String title = profile.activity.getResources().getString(R.string.error);
                            String description = message.toString();
                            String okLabel = profile.activity.getResources().getString(R.string.ok);
                            // Both buttons of this dialog only dismiss it.
                            DialogButton okButton = new DialogButton(okLabel, R.drawable.ic_baseline_check_30, new UpdateErrorOkListener(this));
                            String cancelLabel = profile.activity.getResources().getString(R.string.cancel);
                            DialogButton cancelButton = new DialogButton(cancelLabel, R.drawable.ic_baseline_close_24, new UpdateErrorCancelListener(this));

                            new ConfirmDialog(profile.activity, title,description,false, okButton, cancelButton, -111, null).show();
                        } else {
                            // Reached only when the error array is empty; status must equal the
                            // SUCCESS name exactly.
                            if (status.equals(RequestTypes.SUCCESS.toString())) {
                                if(profile.activity.isView) {
                                    HashMap<String, String> map = new HashMap<>();
                                    // When isView is set, the request type is encrypted into a
                                    // one-entry map and handed to a t9_2 instance built with the
                                    // activity, whose a() is then called.
                                    map.put("request_type", AppUtils.encryptAes(profile.activity.RequestType.toString()));

                                    t9_2 task = new t9_2(profile.activity, profile.activity, map, profile.activity, Boolean.TRUE);
                                    task.a();
                                } else {
                                    // Otherwise the user sees the success toast and the activity
                                    // finishes.
                                    AppUtils.showToast(profile.activity, MessageType.SUCCESS, profile.activity.getResources().getString(R.string.profile_updated_successfully));
                                    profile.activity.finish();
                                }
                            } else {
                                // A non-success status with no listed errors only shows the
                                // failure toast.
                                AppUtils.showToast(profile.activity, MessageType.ERROR, profile.activity.getResources().getString(R.string.profile_update_failed));
                            }
                        }
                    } catch (Exception e) {
                        // Any exception from parsing or from building the dialog ends here and
                        // shows the no_response toast.
                        e.printStackTrace();
                        AppUtils.showToast(profile.activity, MessageType.WARNING, profile.activity.getResources().getString(R.string.no_response));
                    }
                }
            }
        } else {
            // The endpoint and the undecrypted body are logged before a RuntimeException is
            // recorded, so the report carries both lines.
            FirebaseCrashlytics.getInstance().log(ApiUrls.UPDATE_PROFILE);
            FirebaseCrashlytics.getInstance().log(responseString);
            FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Decryption Error"));

            String title = profile.activity.getResources().getString(R.string.error);
            String description = profile.activity.getResources().getString(R.string.error_msg);
            String okLabel = profile.activity.getResources().getString(R.string.ok);
            // Both buttons of the decryption-failure dialog only dismiss it.
            DialogButton okButton = new DialogButton(okLabel, R.drawable.ic_baseline_check_30, new UpdateDecryptionOkListener(this));
            String cancelLabel = profile.activity.getResources().getString(R.string.cancel);
            DialogButton cancelButton = new DialogButton(cancelLabel, R.drawable.ic_baseline_close_24, new UpdateDecryptionCancelListener(this));

            new ConfirmDialog(profile.activity, title, description,false, okButton, cancelButton, -111, null).show();
        }
    }
}
