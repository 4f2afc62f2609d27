/*
 * A hook that does nothing: tag accepts any number of views, including none, and leaves each one
 * exactly as the caller set it up.
 */
package app.network;

import android.view.View;

/**
 * Called by list adapters and screens once a view is fully bound (a transaction row, a bank row,
 * the mini-statement buttons). The obfuscated build kept only these calls, not a body that
 * changes the views, so binding is left exactly as the caller made it.
 */
public class ViewTagger {

    public static void tag(View... views) {
        // Nothing to change: every listener, text and visibility was set by the caller.
    }
}
