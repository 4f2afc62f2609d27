/*
 * Static pass-throughs to ActivityCompat.requestPermissions under two names, plus three constants
 * that all hold the device's API level; the class is never instantiated.
 */
package app.activity;

import android.app.Activity;
import android.os.Build;

import androidx.core.app.ActivityCompat;

/**
 * ActivityCompat.requestPermissions as R8 left it inlined in the screens. The screens also read
 * the platform level ActivityCompat tests before asking for a permission rationale; it is kept
 * under the three names they use.
 */
public final class PermissionUtils {

    /**
     * Each field is read once, when the class loads; on an API 33 device all three fields equal
     * 33.
     */
    public static final int permissionCode = Build.VERSION.SDK_INT;
    public static final int permissionFlags = Build.VERSION.SDK_INT;
    public static final int permissionState = Build.VERSION.SDK_INT;

    private PermissionUtils() {
    }

    /**
     * Asks for the permissions; the answer arrives in the activity's onRequestPermissionsResult
     * with requestCode.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * Makes exactly the same request as requestPermissions with the same arguments.
     */
    public static void requestPermission(Activity activity, String[] permissions, int requestCode) {
        requestPermissions(activity, permissions, requestCode);
    }
}
