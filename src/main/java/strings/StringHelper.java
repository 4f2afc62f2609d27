/*
 * Static helpers for building strings and filling request maps. putText reads a field's text,
 * trims it, encrypts it with AppUtils.encryptAes and puts it under the key, replacing any earlier
 * value.
 */
package strings;

import android.widget.TextView;

import java.util.Map;

import app.network.AppUtils;

/**
 * R8-outlined string helpers (see app.util.ValidationUtils for the pattern).
 */
public final class StringHelper {

    private StringHelper() {
    }

    /**
     * A new StringBuilder that starts with text; the caller appends the rest.
     */
    public static StringBuilder newBuilder(String text) {
        return new StringBuilder().append(text);
    }

    /**
     * params.put(key, encryptAes(trimmed field text)), as the request values are sent.
     */
    public static void putText(TextView view, Map<String, String> params, String key) {
        // Trimming happens before encryption, so a field holding " 1234 " sends the encryption of
        // "1234".
        params.put(key, AppUtils.encryptAes(view.getText().toString().trim()));
    }
}
