/*
 * Subclass that only forwards its six constructor arguments unchanged to ApiRequest. Callers use
 * execute and every other behaviour from the parent.
 */
package app.network;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

/**
 * The same request as ApiRequest under the name some screens use: it posts the encrypted
 * parameters with the fixed session fields and hands the decrypted reply to the listener.
 */
public class ApiCall extends ApiRequest {

    public ApiCall(Context context, Activity activity, String url, HashMap<String, String> params, ResponseListener2 listener, boolean showDialog) {
        super(context, activity, url, params, listener, showDialog);
    }
}
