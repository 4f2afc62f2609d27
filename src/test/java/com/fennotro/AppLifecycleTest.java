/*
 * Robolectric tests of app-wide behaviour. Each test starts the local server with Device.start and
 * signs a user in by putting the customer id and token into AppUtils and saving the encrypted
 * password. The tests then drive screens and check the user's appState on the server, the
 * Application's pinRequired flag, FLAG_SECURE on windows, and WorkManager. Server-side effects
 * arrive asynchronously, so they are polled with Device.waitFor.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.fennotro.data.Application;
import com.fennotro.launch.Device;
import com.fennotro.money_transfer.dmt.DMTCharges;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.network.AppUtils;
import standin.StandInServer;
import standin.State;

/** What the Application and the background work do around every screen. */
@RunWith(RobolectricTestRunner.class)
public class AppLifecycleTest {

    /**
     * signedIn sets this anew before each test.
     */
    private StandInServer server;
    private State.User user;
    private final Application app = (Application) RuntimeEnvironment.getApplication();

    /** The state after a login: the session in AppUtils, the password saved. */
    @Before
    public void signedIn() {
        server = Device.start();
        // The other steps act on this account, and the lifecycle tests read its appState.
        user = server.state.byMobile("9876543210");
        AppUtils.sessionCustomerId = user.customerId;
        AppUtils.sessionToken = server.state.newToken(user);
        // commit rather than apply, so the password is written before any screen reads it.
        app.getSharedPreferences("login_pref", Context.MODE_PRIVATE).edit().putString("password", AppUtils.encryptAes(user.password)).commit();
    }

    @After
    public void signedOut() {
        // AppUtils keeps the session in static fields that outlive a test, so they are cleared
        // here and the next test starts signed out.
        AppUtils.sessionCustomerId = "";
        AppUtils.sessionToken = "";
    }

    @Test
    public void goingToTheBackgroundAndBackIsReportedToTheServer() {
        // setup runs the screen through create, start and resume, so the app counts as being in
        // the foreground.
        ActivityController<NotificationsActivity> screen = Robolectric.buildActivity(NotificationsActivity.class).setup();
        screen.pause().stop();
        // The stop report reaches the server asynchronously, so the test polls for it. pinRequired
        // is set locally once the app goes to the background.
        assertTrue(Device.waitFor(() -> "stopped".equals(user.appState)));
        assertTrue(app.pinRequired);

        // Coming back reports "started" and clears pinRequired.
        screen.restart().resume();
        assertTrue(Device.waitFor(() -> "started".equals(user.appState)));
        assertFalse(app.pinRequired);
    }

    @Test
    public void leavingFromThePinScreenIsNotReported() {
        // isLogin marks the PIN screen as the login step. Stopping that screen must neither
        // require a PIN nor send any state, so appState stays empty.
        Robolectric.buildActivity(EnterPIN.class, new Intent().putExtra("isLogin", true)).setup().pause().stop();
        assertFalse(app.pinRequired);
        assertEquals("", user.appState);
    }

    @Test
    public void bankingScreensBlockScreenshotsOthersDoNot() {
        // create alone is enough, since the test expects the flag to be set during onCreate.
        int banking = Robolectric.buildActivity(DMTCharges.class).create().get().getWindow().getAttributes().flags;
        int other = Robolectric.buildActivity(NotificationsActivity.class).create().get().getWindow().getAttributes().flags;
        assertTrue((banking & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        // Compared through a mask, so other flags on the window do not affect the result.
        assertEquals(0, other & WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Test
    public void theAppStartFetchesRemoteConfigInTheBackground() throws Exception {
        // Launching the main screen must enqueue the unique work, and the test waits until exactly
        // one run under that name has SUCCEEDED.
        Robolectric.buildActivity(MainActivity.class).setup();
        WorkManager work = WorkManager.getInstance(app);
        assertTrue(Device.waitFor(() -> {
            try {
                // The future is read with a one-second timeout, and any exception is rethrown from
                // the lambda as an IllegalStateException.
                List<WorkInfo> infos = work.getWorkInfosForUniqueWork("RemoteConfigFetcherWorker").get(1, TimeUnit.SECONDS);
                return infos.size() == 1 && infos.get(0).getState() == WorkInfo.State.SUCCEEDED;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }));
    }
}
