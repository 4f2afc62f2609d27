/*
 * An OnCompleteListener that writes a debug log line when a location-update removal task finishes,
 * tagged with the activity's class name.
 */
package com.google.android.play.core.assetpacks;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Told when EKYC has finished stopping its location updates. The build lost the original body of
 * this callback, so it only records the outcome.
 */
public final class p0_2 implements OnCompleteListener<Void> {
    public final Activity activity;

    public p0_2(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Task<Void> task) {
        // isSuccessful is false when the task failed or was cancelled, so the log line shows
        // "false" in either case.
        Log.d(activity.getClass().getSimpleName(), "Location updates stopped: " + task.isSuccessful());
    }
}
