/*
 * Prepares a fresh phone for each app start and keeps the app's System.exit calls from ending the
 * JVM. A static initializer installs the exit trap as soon as the class loads; start() installs it
 * again, resets the server and the app's static session fields, installs providers and a gallery,
 * grants permissions and sets up sound, network, cameras and location, then returns the server.
 * waitFor lets a caller run the main looper until a condition holds or ten seconds pass.
 */
package com.fennotro.launch;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * The phone the app runs on under Robolectric: its process start (the manifest's content
 * providers), a user who allows what the app asks, a GPS fix, two cameras, and the stand-in server it talks to.
 */
public final class Device {

    /** Where the phone is: Pune. */
    public static final double LATITUDE = 18.5204, LONGITUDE = 73.8567;

    /**
     * The app ends its process with System.exit (after a logout, on Exit): under Robolectric that
     * would end the test JVM, so the exit is turned into this exception, thrown where the app
     * exits.
     */
    public static final class ProcessExit extends SecurityException {
        /**
         * The status only goes into the message, which callers print.
         */
        public ProcessExit(int status) {
            super("the app ended its process with status " + status);
        }
    }

    static {
        // Runs at class load, so the trap is in place even before start is called.
        trapExits();
    }

    /** Each Robolectric sandbox has its own ProcessExit class: the running sandbox's trap is the one set. */
    private static void trapExits() {
        // With a security manager set, every permission check goes through it, so both
        // checkPermission overloads allow everything and only exits are examined.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkPermission(java.security.Permission permission, Object context) {
            }

            /** Only the app's own exits are caught; the test runner's exit at the end goes through. */
            @Override
            public void checkExit(int status) {
                // Scans the whole current call stack: an exit counts as the app's when any frame
                // is in its packages other than the launch package, or under "app."; otherwise it
                // falls through and the JVM exits.
                for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
                    if (frame.getClassName().startsWith("com.fennotro.") && !frame.getClassName().startsWith("com.fennotro.launch.")
                            || frame.getClassName().startsWith("app.")) {
                        // Throwing from checkExit makes System.exit itself throw, so the exception
                        // rises through the app's code to the step or looper task that ran it.
                        throw new ProcessExit(status);
                    }
                }
            }
        });
    }

    private Device() {
    }

    /** Starts the app's process with a fresh server state, location on and permissions granted. */
    public static StandInServer start() {
        try {
            // Installed again on every start so the trap throws the ProcessExit class of the
            // sandbox now running.
            trapExits();
            StandInServer server = StandInServer.shared();
            server.reset();
            // A fresh process: what the app keeps in static fields starts empty again.
            app.network.AppUtils.sessionCustomerId = app.network.AppUtils.sessionToken = "";
            // Fresh objects, not cleared ones, so nothing the previous process held is shared with
            // the new one.
            app.network.AppUtils.currentUser = new com.fennotro.data.User();
            app.network.AppUtils.newsPanels = new java.util.ArrayList<>();
            Providers.install();
            Gallery.install();
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
            org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(sound -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0)); // plays any sound (1 s)
            android.net.ConnectivityManager net = (android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            android.net.NetworkCapabilities online = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance(); // online and validated, as WorkManager's CONNECTED needs
            // Camera ids 0 and 1 are registered, each with a 720p recording profile.
            for (int id = 0; id < 2; id++) { // a back (0) and a front (1) camera that record 720p, as the camera screens' engine reads them
                android.hardware.Camera.CameraInfo camera = new android.hardware.Camera.CameraInfo();
                // Facing 0 is CAMERA_FACING_BACK and 1 is CAMERA_FACING_FRONT, so the loop index
                // serves as both id and facing.
                camera.facing = id;
                org.robolectric.shadows.ShadowCamera.addCameraInfo(id, camera);
                org.robolectric.shadows.ShadowCamcorderProfile.addProfile(id, android.media.CamcorderProfile.QUALITY_720P,
                        org.robolectric.shadows.ShadowCamcorderProfile.createProfile(30, 2, 2, 5000000, 30, 1280, 720, 3, 96000, 44100, 2, 1));
            }
            shadowOf(online).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(online).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            // The capabilities are attached to the active network after both are added.
            shadowOf(net).setNetworkCapabilities(net.getActiveNetwork(), online);
            LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(LATITUDE);
            fix.setLongitude(LONGITUDE);
            // The fix is stamped with the current time.
            fix.setTime(System.currentTimeMillis());
            // Gives the location manager a last known GPS location and reports it to any listener.
            shadowOf(locations).simulateLocation(fix);
            return server;
        } catch (java.io.IOException e) {
            // An IOException from getting or resetting the server ends the start as an
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds (replies arrive on other threads), at most 10 s. */
    public static boolean waitFor(BooleanSupplier condition) {
        // Wall-clock deadline; the condition is checked after each idle, so one that already holds
        // returns true after a single pass.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            // Runs the main looper's queued work before the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is set again for the caller, and the wait gives up with
                // false.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        // Ten seconds passed without the condition holding.
        return false;
    }
}
