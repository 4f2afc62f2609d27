/*
 * Puts two AES-encrypted strings into a request map in one call. The argument order interleaves
 * values and keys, so callers must match it exactly.
 */
package params;

import java.util.HashMap;

import app.network.AppUtils;

/**
 * Request-map helper of the InstantPay add-beneficiary screen (an R8-outlined fragment): puts two
 * values, each encrypted with AppUtils.encryptAes, under their keys. Each value comes before its
 * key.
 */
public final class ParamsUtils {

    /**
     * Private, so the class is only used through its static method.
     */
    private ParamsUtils() {
    }

    public static void putEncodedPair(String firstValue, HashMap<String, String> params, String firstKey, String secondValue, String secondKey) {
        // An existing entry under either key is overwritten. If both keys are equal, only the
        // second value remains.
        params.put(firstKey, AppUtils.encryptAes(firstValue));
        params.put(secondKey, AppUtils.encryptAes(secondValue));
    }
}
