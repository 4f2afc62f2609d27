/*
 * An OnSuccessListener that writes a debug log line, tagged with the activity's class name, when
 * location updates are removed.
 */
package listeners;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Told when the profile screen's location updates were stopped successfully. The build lost the
 * original body of this callback, so it only records the event.
 */
public class ActivitySuccessListener implements OnSuccessListener<Void> {
    public final Activity activity;

    public ActivitySuccessListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Void unused) {
        // This runs only on success; a failed removal writes no line here.
        Log.d(activity.getClass().getSimpleName(), "Location updates removed");
    }
}
