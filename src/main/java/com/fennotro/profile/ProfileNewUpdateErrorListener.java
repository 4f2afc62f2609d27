/*
 * Handles a failed profile-update request from the ProfileNew screen. It first calls the helper's
 * dismissProgress, then passes the activity, the Volley error and the update-profile endpoint to
 * the shared VolleyErrorHandler.
 */
package com.fennotro.profile;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.network.ApiUrls;
import app.network.VolleyErrorHandler;

public class ProfileNewUpdateErrorListener implements Response.ErrorListener {

    public final ProfileNew.ProgressDialogHelper profile;

    public ProfileNewUpdateErrorListener(ProfileNew.ProgressDialogHelper profile) {
        this.profile = profile;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        ProfileNew.ProgressDialogHelper.dismissProgress(profile);
        VolleyErrorHandler.handleError(profile.profileNewActivity, error, ApiUrls.UPDATE_PROFILE);
    }
}
