/*
 * Success callback for an update-info request on HomeActivity. When the reported availability and
 * the allowed update type both match, it starts the update flow through the activity's
 * appUpdateManager.
 */
package com.fennotro;

import android.content.IntentSender;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;

/**
 * Receives its result as an untyped Object and casts it to AppUpdateInfo; any other type throws
 * ClassCastException.
 */
public class HomeAppUpdateListener implements OnSuccessListener<Object> {

    public final HomeActivity activity;

    public HomeAppUpdateListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object result) {
        AppUpdateInfo appUpdateInfo = (AppUpdateInfo) result;
        // Availability must equal 2 and update type 1 must be allowed; otherwise the callback does
        // nothing.
        if (appUpdateInfo.updateAvailability() == 2 && appUpdateInfo.isUpdateTypeAllowed(1)) {
            try {
                activity.appUpdateManager.startUpdateFlowForResult(appUpdateInfo, 1, activity, 2);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
    }
}
