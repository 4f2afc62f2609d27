/*
 * Static helpers for form screens. They read a text field, trim it, and then compare it, measure
 * it or encrypt it into a request map; there are also small wrappers for intent extras, string
 * resources and StringBuilder setup. Every field helper goes through trimmed. Each alias delegates
 * to one base method of its group (textEquals, textLength, putText, matchesString or
 * isResourceString, builderOf, concat), so changing a base method changes every alias with it. The
 * class has no fields, so calls need no order beyond having the views, maps and contexts ready.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Map;

import app.network.AppUtils;

/**
 * R8-outlined form helpers. The shrinker moved short fragments (read a field's trimmed text,
 * compare it, put it into a request map, start a StringBuilder) into shared static methods, and
 * the refactor then named each call site separately. So several names here do exactly the same
 * thing; every name a caller uses is kept so the call sites stay as they were.
 *
 * EditText and TextInputEditText are TextViews, so one TextView parameter serves every widget.
 */
public final class ValidationUtils {

    /**
     * The private constructor keeps the class from being instantiated, and final keeps it from
     * being subclassed, so it is used only through its static methods.
     */
    private ValidationUtils() {
    }

    // ---- trimmed text of a field ---------------------------------------------------------------

    /**
     * The field's text with surrounding whitespace removed; the base of every helper below.
     */
    private static String trimmed(TextView view) {
        // toString drops any styling spans of the CharSequence. String.trim removes leading and
        // trailing characters up to U+0020, such as spaces, tabs and newlines, but keeps inner
        // ones, so "  98 76 \n" becomes "98 76". A non-breaking space is not removed.
        return view.getText().toString().trim();
    }

    // ---- (field, expected) -> whether the trimmed text equals expected --------------------------
    // Callers pass "" to test for an empty field, so a field holding only spaces counts as empty.

    public static boolean textEquals(TextView view, String expected) {
        // The comparison is exact and case-sensitive after trimming, so "  abc\n" equals "abc" but
        // "ABC" does not. A null expected gives false.
        return trimmed(view).equals(expected);
    }

    public static boolean editTextEquals(TextView view, String expected) {
        // Like every alias below, this adds nothing of its own and only forwards, so all these
        // names behave identically.
        return textEquals(view, expected);
    }

    public static boolean inputEquals(TextView view, String expected) {
        return textEquals(view, expected);
    }

    public static boolean isEditTextEqual(TextView view, String expected) {
        return textEquals(view, expected);
    }

    /**
     * Despite its name, this still tests equality with expected. It tests emptiness only when the
     * caller passes "", and with "x" it is true only for a field holding "x".
     */
    public static boolean isEmpty(TextView view, String expected) {
        return textEquals(view, expected);
    }

    public static boolean isEmptyEditText(TextView view, String expected) {
        return textEquals(view, expected);
    }

    public static boolean isEmptyField(TextView view, String expected) {
        return textEquals(view, expected);
    }

    public static boolean isEmptyText(TextView view, String expected) {
        return textEquals(view, expected);
    }

    public static boolean isInputEqual(TextView view, String expected) {
        return textEquals(view, expected);
    }

    public static boolean isTextEqual(TextView view, String expected) {
        return textEquals(view, expected);
    }

    public static boolean isTextEqualTo(TextView view, String expected) {
        return textEquals(view, expected);
    }

    /**
     * The same test on a value already read into a String; it is compared as it is, untrimmed.
     */
    public static boolean isTextEqualTo(String value, String expected) {
        // The method is called on value, so value must not be null, while a null expected yields
        // false. With no trim, " 5" and "5" differ here, though the TextView overloads would treat
        // them as equal.
        return value.equals(expected);
    }

    public static boolean textMatches(TextView view, String expected) {
        return textEquals(view, expected);
    }

    public static boolean textViewEquals(TextView view, String expected) {
        return textEquals(view, expected);
    }

    // ---- (field) -> length of the trimmed text -------------------------------------------------

    public static int textLength(TextView view) {
        // The length counts UTF-16 chars of the trimmed text, so "  12345 " gives 5, a blank field
        // gives 0, and an emoji outside the basic plane counts as 2.
        return trimmed(view).length();
    }

    public static int editTextLength(TextView view) {
        return textLength(view);
    }

    public static int getInputLength(TextView view) {
        return textLength(view);
    }

    public static int getLength(TextView view) {
        return textLength(view);
    }

    public static int getTextLength(TextView view) {
        return textLength(view);
    }

    public static int inputLength(TextView view) {
        return textLength(view);
    }

    public static int trimmedLength(TextView view) {
        return textLength(view);
    }

    // ---- (field, params, key) -> params.put(key, encryptAes(trimmed text)) ----------------------
    // Every request value is encrypted by the caller before sending (the sender encrypts only the
    // names), as the inline twins of these calls do: params.put(key, AppUtils.encryptAes(...trim())).

    public static void putText(TextView view, Map<String, String> params, String key) {
        // The text is trimmed before it reaches AppUtils.encryptAes, so "  abc " and "abc" send
        // the same input. An empty field still adds an entry, built from "". Map.put replaces any
        // earlier value under the same key, so the last call for a key wins.
        params.put(key, AppUtils.encryptAes(trimmed(view)));
    }

    public static void putEditText(TextView view, Map<String, String> params, String key) {
        putText(view, params, key);
    }

    public static void putEditTextParam(TextView view, Map<String, String> params, String key) {
        putText(view, params, key);
    }

    public static void putEditTextValue(TextView view, Map<String, String> params, String key) {
        putText(view, params, key);
    }

    public static void putEncodedText(TextView view, Map<String, String> params, String key) {
        putText(view, params, key);
    }

    public static void putEncodedValue(TextView view, Map<String, String> params, String key) {
        putText(view, params, key);
    }

    public static void putInput(TextView view, Map<String, String> params, String key) {
        putText(view, params, key);
    }

    public static void putInputParam(TextView view, Map<String, String> params, String key) {
        putText(view, params, key);
    }

    public static void putInputText(TextView view, Map<String, String> params, String key) {
        putText(view, params, key);
    }

    public static void putInputValue(TextView view, Map<String, String> params, String key) {
        putText(view, params, key);
    }

    public static void putMapText(TextView view, Map<String, String> params, String key) {
        putText(view, params, key);
    }

    public static void putTextInMap(TextView view, Map<String, String> params, String key) {
        putText(view, params, key);
    }

    public static void putTextIntoMap(TextView view, Map<String, String> params, String key) {
        putText(view, params, key);
    }

    public static void putTextParam(TextView view, Map<String, String> params, String key) {
        putText(view, params, key);
    }

    public static void putTextValue(TextView view, Map<String, String> params, String key) {
        putText(view, params, key);
    }

    public static void putTextView(TextView view, Map<String, String> params, String key) {
        putText(view, params, key);
    }

    public static void putTextViewParam(TextView view, Map<String, String> params, String key) {
        putText(view, params, key);
    }

    public static void putTextViewValue(TextView view, Map<String, String> params, String key) {
        putText(view, params, key);
    }

    public static void putTrimmedText(TextView view, Map<String, String> params, String key) {
        putText(view, params, key);
    }

    public static void putViewText(TextView view, Map<String, String> params, String key) {
        putText(view, params, key);
    }

    // ---- intents --------------------------------------------------------------------------------

    /**
     * intent.getBooleanExtra; the default is used when the extra is absent.
     */
    public static boolean getBooleanExtra(Intent intent, String key, boolean defaultValue) {
        // Besides a missing key, Android's Bundle also returns the default when the key holds a
        // value of a different type, such as the string "true".
        return intent.getBooleanExtra(key, defaultValue);
    }

    // ---- string resources -----------------------------------------------------------------------

    /**
     * Adds the text of a string resource to a list (the help screens build their lists this way).
     */
    public static void addHelpItem(Context context, int stringRes, ArrayList<String> list) {
        // ArrayList.add appends at the end, so items appear in call order. An id with no string
        // resource makes getString throw Resources.NotFoundException.
        list.add(context.getResources().getString(stringRes));
    }

    /**
     * Whether value is the text of stringRes; menus match a tapped label against their resources.
     */
    public static boolean matchesString(Context context, int stringRes, String value) {
        // The label is read from the current locale's resources at call time, so a tapped label
        // matches only if it came from the same locale. The match is exact and untrimmed, and a
        // null value gives false.
        return context.getResources().getString(stringRes).equals(value);
    }

    public static boolean isResourceString(Context context, int stringRes, String value) {
        return matchesString(context, stringRes, value);
    }

    public static boolean isResourceString(Fragment fragment, int stringRes, String value) {
        // Fragment.getResources needs the fragment to be attached to a host and throws
        // IllegalStateException before attach or after detach.
        return fragment.getResources().getString(stringRes).equals(value);
    }

    public static boolean matchesString(Fragment fragment, int stringRes, String value) {
        return isResourceString(fragment, stringRes, value);
    }

    // ---- string building ------------------------------------------------------------------------

    /**
     * A new StringBuilder that starts with text; the caller appends the rest.
     */
    public static StringBuilder builderOf(String text) {
        // StringBuilder.append of a null String appends the four characters "null". For example,
        // builderOf("Total: ").append(250).toString() gives "Total: 250".
        return new StringBuilder().append(text);
    }

    public static StringBuilder createBuilder(String text) {
        return builderOf(text);
    }

    public static StringBuilder newBuilder(String text) {
        return builderOf(text);
    }

    public static StringBuilder newStringBuilder(String text) {
        return builderOf(text);
    }

    public static StringBuilder startBuilder(String text) {
        return builderOf(text);
    }

    public static StringBuilder toStringBuilder(String text) {
        return builderOf(text);
    }

    /**
     * prefix + value + suffix, e.g. ("pan_", 1700000000000, ".jpg") gives "pan_1700000000000.jpg".
     */
    public static String concat(String prefix, long value, String suffix) {
        // String concatenation writes the long in decimal with a minus sign when negative, and
        // turns a null prefix or suffix into "null". For example, ("a", -3, "b") gives "a-3b".
        return prefix + value + suffix;
    }

    /**
     * The parameter is a long despite the name, so an int argument widens and prints the same:
     * ("x", 7, "") gives "x7".
     */
    public static String concatWithInt(String prefix, long value, String suffix) {
        return concat(prefix, value, suffix);
    }
}
