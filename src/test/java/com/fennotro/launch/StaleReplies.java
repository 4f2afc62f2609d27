/*
 * A Robolectric test-environment plugin. Before each test's application state is set up, it
 * cancels every request still in the app's Volley queue and clears all pending looper messages.
 */
package com.fennotro.launch;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowPausedLooper;

/**
 * A server reply that the last test's app asked for can reach the main looper after that test has
 * ended; it would run while the next test's application is being set up. A new process never sees
 * the old one's replies: those queued are dropped, and those still on their way are cancelled
 * (Volley delivers no reply to a cancelled request), before each test's application starts.
 */
public class StaleReplies implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        // The helper's instance is null until something creates it; before then there is nothing
        // to cancel.
        if (app.network.VolleyHelper.instance != null) {
            // A filter that accepts every request cancels them all.
            app.network.VolleyHelper.instance.getRequestQueue().cancelAll(request -> true);
        }
        // Drops messages already posted to the loopers, including replies queued before the
        // cancelling.
        ShadowPausedLooper.resetLoopers();
    }
}
