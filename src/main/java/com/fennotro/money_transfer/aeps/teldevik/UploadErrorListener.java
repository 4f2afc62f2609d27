/*
 * Volley error callback for the document upload: it closes the progress dialog first, then passes
 * the error with the activity and ApiUrls.ERROR_TAG to VolleyErrorHandler.
 */
package com.fennotro.money_transfer.aeps.teldevik;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.network.ApiUrls;
import app.network.VolleyErrorHandler;

public class UploadErrorListener implements Response.ErrorListener {

    public final TeldevikAEPSUploadDocuments.ProgressHelper progress;

    public UploadErrorListener(TeldevikAEPSUploadDocuments.ProgressHelper progress) {
        this.progress = progress;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        TeldevikAEPSUploadDocuments.ProgressHelper.dismiss(progress);
        VolleyErrorHandler.handleError(progress.activity, volleyError, ApiUrls.ERROR_TAG);
    }
}
