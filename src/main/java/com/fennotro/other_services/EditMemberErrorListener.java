/*
 * Volley error callback for the edit-member upload: it first closes the progress dialog held by
 * its owner, then passes the error to VolleyErrorHandler, tagged with the edit-member API URL and
 * shown over the EditMember activity.
 */
package com.fennotro.other_services;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.network.ApiUrls;
import app.network.VolleyErrorHandler;

public class EditMemberErrorListener implements Response.ErrorListener {

    public final EditMember.ProgressDialogHolder owner;
    public EditMemberErrorListener(EditMember.ProgressDialogHolder owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        EditMember.ProgressDialogHolder.dismiss(owner);
        VolleyErrorHandler.handleError(owner.editMember, error, ApiUrls.EDIT_MEMBER);
    }

}
