/*
 * Click handler that sends one server request on every tap, with an empty parameter map, and
 * leaves all handling of the reply to the hub activity it was built with.
 */
package clicks;

import android.app.Activity;
import android.view.View;

import java.util.HashMap;

import app.api.response.ResponseHandler;
import app.network.ApiUrls;
import app.network.OnFormSubmitListener;

/**
 * The AEPS card of a banking hub (MoneyTransferAEPS, MoneyTransferAEPS2). It asks the server for
 * the Eko AEPS credentials; ResponseHandler kind 2 hands them to the hub's onFormSubmitted, which
 * starts the EkoPay SDK.
 */
public class AepsClickListener implements View.OnClickListener {

    private final Activity activity;

    /**
     * The intersection bound makes the caller be both an Activity and an OnFormSubmitListener,
     * because onClick passes this one object as the context, the owner and the listener of the
     * request.
     */
    public <T extends Activity & OnFormSubmitListener> AepsClickListener(T activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        new ResponseHandler(activity, activity, ApiUrls.EKO_AEPS_CREDENTIALS, new HashMap<String, String>(), activity, Boolean.TRUE, 2).send();
    }
}
