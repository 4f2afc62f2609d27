/*
 * Decides where the app goes after login. verifyDeviceToken must run first: it stores the context
 * and activity, fetches the Firebase messaging token, and then logs out, jumps to HomeActivity, or
 * posts the encrypted token through ApiRequest with this object as listener. onResponse then picks
 * HomeActivity or EnterPIN from the notification flag, the skipPin flag and the login_pin
 * preference.
 */
package app.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.fennotro.EnterPIN;
import com.fennotro.HomeActivity;

import java.util.HashMap;

public class LoginRouter implements ResponseListener2 {
    public Context context;
    public Activity activity;

    public Boolean skipPin;
    public Boolean fromNotification;
    /**
     * The token the caller already knows; empty or the literal "null" means none, which makes
     * verifyDeviceToken register the fresh token instead of comparing.
     */
    public String pendingToken = "";

    public LoginRouter(Boolean skipPin, Boolean fromNotification) {
        this.skipPin = skipPin;
        this.fromNotification = fromNotification;
    }

    public LoginRouter(Boolean skipPin, Boolean fromNotification, String pendingToken) {
        this.skipPin = skipPin;
        this.fromNotification = fromNotification;
        this.pendingToken = pendingToken;
    }

    /**
     * Errors do nothing and leave the current screen. A notification launch outranks skipPin and
     * always goes home with the IsNotification extra.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            Intent intent;
            if (fromNotification) {
                intent = new Intent(context, HomeActivity.class);
                intent.putExtra("IsNotification", fromNotification);
            } else if (!skipPin) {
                SharedPreferences login_pin_pref = context.getSharedPreferences("login_pin_pref", Context.MODE_PRIVATE);
                if (login_pin_pref.contains("login_pin")) {
                    Boolean isPin = login_pin_pref.getBoolean("login_pin", false);
                    if (isPin) {
                        intent = new Intent(context, EnterPIN.class);
                        intent.putExtra("isLogin", true);
                        context.startActivity(intent);
                        return;
                    } else {
                        intent = new Intent(context, HomeActivity.class);
                    }
                } else {
                    intent = new Intent(context, EnterPIN.class);
                    intent.putExtra("isLogin", true);
                    context.startActivity(intent);
                    return;
                }
            } else {
                intent = new Intent(context, HomeActivity.class);
            }
            // Only the HomeActivity paths reach here, and they close the calling activity so back
            // does not return to login.
            context.startActivity(intent);
            activity.finish();
        }
    }

    public void verifyDeviceToken(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        try {
            // Fetch the current FCM token
            Task<String> tokenTask = FirebaseMessaging.getInstance().getToken();
            tokenTask.addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    // The complete listener also fires on failure, so an unavailable token still
                    // sends the user home without registering anything.
                    if (!task.isSuccessful()) {
                        Intent intent = new Intent(context, HomeActivity.class);
                        context.startActivity(intent);
                        activity.finish();
                    } else {
                        String token = task.getResult();
                        if (pendingToken.equals("") || pendingToken.equals("null")) {
                            HashMap<String, String> parameters = new HashMap<>();
                            parameters.put("firebase_token", AppUtils.encryptAes(token));
                            ApiRequest apiRequest = new ApiRequest(context, activity, ApiUrls.firebaseToken, parameters, LoginRouter.this, false);
                            apiRequest.execute();
                        } else if (!pendingToken.equals(token)) {
                            AppUtils.logout(context);
                        } else {
                            HashMap<String, String> parameters = new HashMap<>();
                            parameters.put("firebase_token", AppUtils.encryptAes(token));
                            ApiRequest apiRequest = new ApiRequest(context, activity, ApiUrls.firebaseToken, parameters, LoginRouter.this, false);
                            apiRequest.execute();
                        }
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                    exception.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
