/*
 * Static wrappers that forward straight to ContextCompat: one permission check under two names,
 * and one colour lookup reachable through three nested classes and four method names. None of them
 * keeps state, and private constructors stop any instance from being made.
 */
package app.compat;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * ContextCompat as R8 left it inlined in the screens: the permission check, the colour lookup
 * (under the nested names the call sites use) and the lock object some call sites still read.
 */
public final class AppGlobals {

    /**
     * The lock ContextCompat synchronised on; the call sites only read it.
     */
    public static final Object lock = new Object();

    private AppGlobals() {
    }

    /**
     * ContextCompat.checkSelfPermission: PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
     */
    public static int checkPermission(Context context, String permission) {
        // Compare the result with PackageManager.PERMISSION_GRANTED; any other value means the
        // permission is not held.
        return ContextCompat.checkSelfPermission(context, permission);
    }

    public static int checkSelfPermission(Context context, String permission) {
        // Same call and result as checkPermission.
        return checkPermission(context, permission);
    }

    /**
     * ContextCompat.getColor under the name ColorCompat.
     */
    public static final class ColorCompat {
        private ColorCompat() {
        }

        public static int getColor(Context context, int colorRes) {
            // ContextCompat.getColor throws Resources.NotFoundException when colorRes names no
            // colour, so a bad id fails here rather than returning a default.
            return ContextCompat.getColor(context, colorRes);
        }
    }

    /**
     * ContextCompat.getColor under the name ColorResolver.
     */
    public static final class ColorResolver {
        private ColorResolver() {
        }

        public static int getColor(Context context, int colorRes) {
            return ContextCompat.getColor(context, colorRes);
        }

        /**
         * Identical to getColor in the same class; both return the colour resolved against the
         * context's theme.
         */
        public static int resolveColor(Context context, int colorRes) {
            return ContextCompat.getColor(context, colorRes);
        }
    }

    /**
     * ContextCompat.getColor under the name AppGlobalStateImpl.
     */
    public static final class AppGlobalStateImpl {
        private AppGlobalStateImpl() {
        }

        public static int resolveColor(Context context, int colorRes) {
            return ContextCompat.getColor(context, colorRes);
        }
    }
}
