/*
 * Receives the result of a location-update removal task. Only when that task failed does it write
 * a warning, tagged LocationUpdates, that names the activity class and carries the task's
 * exception.
 */
package location;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Completion callback for removeLocationUpdates. The location screens stop the updates as soon
 * as the first fix arrives; nothing waits on the removal, so a failed removal is only logged
 * with the screen that asked for it.
 */
public class LocationUpdatesRemovalListener implements OnCompleteListener<Void> {

    /**
     * Used here only for getClass, to name the screen in the log line.
     */
    public final Activity activity;

    public LocationUpdatesRemovalListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(@NonNull Task<Void> task) {
        if (!task.isSuccessful()) {
            // A successful removal produces no output at all.
            Log.w("LocationUpdates", "Could not remove location updates in "
                    + activity.getClass().getSimpleName(), task.getException());
        }
    }
}
