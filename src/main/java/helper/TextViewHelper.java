/*
 * Static helpers that read a TextView's trimmed text, either to add it to a request map encrypted
 * or to compare it.
 */
package helper;

import android.widget.TextView;

import java.util.Map;

import app.network.AppUtils;

/**
 * R8-outlined TextView helpers (see app.util.ValidationUtils for the pattern).
 */
public final class TextViewHelper {

    private TextViewHelper() {
    }

    /**
     * params.put(key, encryptAes(trimmed text)), as the request values are sent.
     */
    public static void putTextParam(TextView view, Map<String, String> params, String key) {
        // An existing value under the same key is replaced.
        params.put(key, AppUtils.encryptAes(view.getText().toString().trim()));
    }

    /**
     * The comparison is exact and case-sensitive and uses the trimmed text, so " 5 " equals "5".
     */
    public static boolean textEquals(TextView view, String expected) {
        return view.getText().toString().trim().equals(expected);
    }
}
