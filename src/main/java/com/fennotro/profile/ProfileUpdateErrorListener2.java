/*
 * Volley failure path for the Profile1 screen's update request. dismissProgress runs on the holder
 * before the activity, the error and the update-profile endpoint are passed to the shared
 * VolleyErrorHandler.
 */
package com.fennotro.profile;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.network.ApiUrls;
import app.network.VolleyErrorHandler;

public class ProfileUpdateErrorListener2 implements Response.ErrorListener {
    public final Profile1.ProgressDialogHolder dialog;

    public ProfileUpdateErrorListener2(Profile1.ProgressDialogHolder dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Profile1.ProgressDialogHolder.dismissProgress(dialog);
        VolleyErrorHandler.handleError(dialog.profileActivity, error, ApiUrls.UPDATE_PROFILE);
    }
}
