/*
 * Logs one debug line under the activity's simple class name, ignoring the Void result. It keeps
 * the activity only to form the log tag.
 */
package u5;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Told when EKYC's location updates were removed. The build lost the original body of this
 * callback, so it only records the event.
 */
public final class b_2 implements OnSuccessListener<Void> {
    public final Activity activity;

    public b_2(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Void unused) {
        Log.d(activity.getClass().getSimpleName(), "Location updates removed");
    }
}
