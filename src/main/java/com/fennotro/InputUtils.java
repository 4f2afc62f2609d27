package com.fennotro;

import android.content.Intent;
import android.widget.TextView;

import java.util.Map;

import app.network.AppUtils;

/**
 * R8-outlined input helpers (see app.util.ValidationUtils for the pattern).
 */
public final class InputUtils {

    private InputUtils() {
    }

    public static boolean getBooleanExtra(Intent intent, String key, boolean defaultValue) {
        return intent.getBooleanExtra(key, defaultValue);
    }

    /**
     * params.put(key, encryptAes(trimmed field text)), as the request values are sent.
     */
    public static void putText(TextView view, Map<String, String> params, String key) {
        // Trims before encrypting, so surrounding spaces never reach the request. A key already
        // present in params is overwritten.
        params.put(key, AppUtils.encryptAes(view.getText().toString().trim()));
    }

    /**
     * intent.putExtra(key, trimmed field text).
     */
    public static void putTextExtra(TextView view, Intent intent, String key) {
        intent.putExtra(key, view.getText().toString().trim());
    }
}
