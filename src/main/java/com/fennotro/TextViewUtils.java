package com.fennotro;

import android.content.Intent;
import android.widget.TextView;

/**
 * R8-outlined TextView helpers used by the shop adapters, which keep ids in hidden text views.
 */
public final class TextViewUtils {

    private TextViewUtils() {
    }

    public static String getText(TextView view) {
        // Untrimmed, unlike the other helpers here, so leading and trailing spaces stay.
        return view.getText().toString();
    }

    public static String getTrimmedText(TextView view) {
        return view.getText().toString().trim();
    }

    /**
     * intent.putExtra(key, trimmed text of the view).
     */
    public static void putTextExtra(TextView view, Intent intent, String key) {
        intent.putExtra(key, view.getText().toString().trim());
    }

    public static void putExtraText(TextView view, Intent intent, String key) {
        putTextExtra(view, intent, key);
    }
}
