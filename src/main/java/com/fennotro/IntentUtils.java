package com.fennotro;

import android.content.Intent;
import android.widget.TextView;

/**
 * R8-outlined intent helpers: a field's trimmed text as an extra, and a boolean extra.
 */
public final class IntentUtils {

    private IntentUtils() {
    }

    public static boolean getBooleanExtra(Intent intent, String key, boolean defaultValue) {
        return intent.getBooleanExtra(key, defaultValue);
    }

    /**
     * intent.putExtra(key, trimmed field text).
     */
    public static void putEditTextExtra(TextView view, Intent intent, String key) {
        // A later put with the same key replaces the earlier extra.
        intent.putExtra(key, view.getText().toString().trim());
    }

    public static void putTextViewExtra(TextView view, Intent intent, String key) {
        putEditTextExtra(view, intent, key);
    }
}
