package com.fennotro;

import android.content.IntentSender;

/**
 * Receives its result as an untyped Object and casts it to r7.a_2; any other type throws
 * ClassCastException.
 */
public class HomeAppUpdateListener implements b8.c_2 {

    public final HomeActivity activity;

    public HomeAppUpdateListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object result) {
        r7.a_2 appUpdateInfo = (r7.a_2) result;
        if (appUpdateInfo.a == 2 && appUpdateInfo.a(r7.c_2.c(1)) != null) {
            try {
                activity.appUpdateManager.e(appUpdateInfo, 1, activity, 2);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
    }
}
