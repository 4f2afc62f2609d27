/*
 * An OnFailureListener that sends HomeActivity on to its flexible update check when the
 * update-info task fails.
 */
package kotlin.reflect;

import com.fennotro.HomeActivity;
import com.google.android.gms.tasks.OnFailureListener;

/**
 * Failure listener of HomeActivity's mandatory-update check (the obfuscator put this app lambda
 * into kotlin.reflect). When Play cannot report the update state, HomeActivity falls back to the
 * flexible update check, as it does when the mandatory check throws.
 */
public class q_2 implements OnFailureListener {
    public final HomeActivity activity;

    public q_2(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Exception e) {
        // The failure is only printed and is not shown to the user.
        e.printStackTrace();
        // Calling the flexible check means a failed mandatory check does not stop the app from
        // checking for updates.
        activity.checkForAppUpdate();
    }
}
