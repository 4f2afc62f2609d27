/*
 * Writes one debug line under the activity's simple class name. It runs only when the removal task
 * succeeds, and never on failure or cancellation.
 */
package tracking;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Success callback of removeLocationUpdates once a screen has its single location fix; it only
 * logs that the updates stopped.
 */
public class LocationUpdatesStoppedListener implements OnSuccessListener<Void> {

    public final Activity activity;

    public LocationUpdatesStoppedListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Void unused) {
        Log.d(activity.getClass().getSimpleName(), "location updates stopped");
    }
}
