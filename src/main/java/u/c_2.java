/*
 * Writes the exception and its stack trace to the warning log under the activity's simple class
 * name, and does nothing else.
 */
package u;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Told when EKYC could not remove its location updates. The build lost the original body of this
 * callback, so it only records the error.
 */
public final class c_2 implements OnFailureListener {
    public final Activity activity;

    public c_2(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Exception e) {
        Log.w(activity.getClass().getSimpleName(), "Could not remove location updates", e);
    }
}
