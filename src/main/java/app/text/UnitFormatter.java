/*
 * Carries two unrelated pieces: an OnFailureListener instance that only logs, and a static
 * formatter that needs no instance, so format can be called without an Activity.
 */
package app.text;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Two things R8 merged into one class: the formatter of a product's unit name ("kg" is shown as
 * "Kg" after the size), and the failure listener the location screens attach when they stop
 * location updates.
 */
public class UnitFormatter implements OnFailureListener {

    public final Activity activity;

    public UnitFormatter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Stopping location updates failed; there is nothing to undo, so the failure is only logged.
     */
    @Override
    public void onFailure(@NonNull Exception e) {
        // Logged at warning level with the exception attached, so the stack trace reaches the log.
        Log.w("UnitFormatter", "Could not stop location updates", e);
    }

    /**
     * The unit name with its first letter in upper case; null or empty gives "".
     */
    public static String format(String unitName) {
        if (unitName == null || unitName.isEmpty()) {
            return "";
        }
        // Only the first character changes, using the default locale: "kg" gives "Kg" and "KG"
        // stays "KG".
        return unitName.substring(0, 1).toUpperCase() + unitName.substring(1);
    }

    /**
     * Same as format.
     */
    public static String formatUnit(String unitName) {
        return format(unitName);
    }
}
