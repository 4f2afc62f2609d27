/*
 * Logs the exception from a failed removeLocationUpdates at warning level under the activity's
 * simple class name. It neither retries nor tells the user.
 */
package tracking;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Failure callback of removeLocationUpdates. The fix is already in hand, so a failure to stop
 * the updates is only logged.
 */
public class LocationStopFailureListener implements OnFailureListener {

    public final Activity activity;

    public LocationStopFailureListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        // Passing e as the third argument puts its stack trace into the log.
        Log.w(activity.getClass().getSimpleName(), "could not stop location updates", e);
    }
}
