/*
 * Volley failure callback for the profile update call: it closes the progress dialog through the
 * helper it shares with the request and response listener, then passes the activity, the error and
 * the update endpoint to VolleyErrorHandler.
 */
package com.fennotro.profile;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.network.ApiUrls;
import app.network.VolleyErrorHandler;

public class ProfileUpdateErrorListener implements Response.ErrorListener {

    public final Profile.ProgressDialogHelper profile;

    public ProfileUpdateErrorListener(Profile.ProgressDialogHelper profile) {
        this.profile = profile;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Profile.ProgressDialogHelper.dismiss(profile);
        VolleyErrorHandler.handleError(profile.activity, error, ApiUrls.UPDATE_PROFILE);
    }
}
