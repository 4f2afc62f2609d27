/*
 * Turns a Volley request error into an error toast chosen by the error's class and, for some
 * classes, also reports it to Firebase Crashlytics. handleError tests the error against one class
 * after another in a fixed order; the first match picks the message, and whether that branch
 * returns early decides whether logError runs.
 */
package app.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.fennotro.edigital_pe.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class VolleyErrorHandler {

    public static void handleError(Context context, VolleyError error, String tag) {
        // This local shadows the DialogType class, so the constant has to be written as
        // app.network.MessageType.ERROR.
        Integer DialogType;
        String message = "";
        // Authentication, parse and server errors fall through to logError after the toast;
        // network, no-connection and timeout errors return right after it, and any other error
        // class returns with neither toast nor log.
        if (error instanceof AuthFailureError) {
            DialogType = app.network.MessageType.ERROR;
            message = context.getResources().getString(R.string.auth_failure_error);
            AppUtils.showToast(context, DialogType, message);
        }
        else if (error instanceof NetworkError) {
            DialogType = app.network.MessageType.ERROR;
            message = context.getResources().getString(R.string.network_error);
            AppUtils.showToast(context, DialogType, message);
            return;
        }

        else if (error instanceof NoConnectionError) {
            DialogType = app.network.MessageType.ERROR;
            message = context.getResources().getString(R.string.no_connection_error);
            AppUtils.showToast(context, DialogType, message);
            return;
        }

        else if (error instanceof ParseError) {
            DialogType = app.network.MessageType.ERROR;
            message = context.getResources().getString(R.string.parse_error);
            AppUtils.showToast(context, DialogType, message);

        }

        else if (error instanceof ServerError) {
            // A ServerError, for example, shows the server_error string and then reaches logError
            // with that same text as the message.
            DialogType = app.network.MessageType.ERROR;
            message = context.getResources().getString(R.string.server_error);
            AppUtils.showToast(context, DialogType, message);

        }

        else if (error instanceof TimeoutError) {
            DialogType = app.network.MessageType.ERROR;
            message = context.getResources().getString(R.string.timeout_error);
            AppUtils.showToast(context, DialogType, message);
            return;
        }

        else {
            return;
        }

        logError(tag, message, error);
    }

    /**
     * Both log lines are written before recordException, so Crashlytics attaches them to the
     * non-fatal report that call creates.
     */
    public static void logError(String tag, String message, VolleyError error){
        FirebaseCrashlytics.getInstance().log(tag);
        FirebaseCrashlytics.getInstance().log(message);
        FirebaseCrashlytics.getInstance().recordException(error);
    }
}
