/*
 * Logs whether stopping location updates succeeded, tagged with the screen's class name. It keeps
 * the activity only for that tag and changes no state.
 */
package tracking;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Completion callback of removeLocationUpdates once a screen has its single location fix.
 * The screen needs nothing more from the stopped updates, so it only logs the outcome.
 */
public class LocationListener implements OnCompleteListener<Void> {

    public final Activity activity;

    public LocationListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(@NonNull Task<Void> task) {
        // Runs on success and on failure alike, so isSuccessful reports which happened, and a
        // cancelled task also logs false. An activity class HomeActivity gives the tag
        // HomeActivity.
        Log.d(activity.getClass().getSimpleName(), "location updates removed: " + task.isSuccessful());
    }
}
