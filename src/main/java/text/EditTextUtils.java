/*
 * Two static checks on a TextView's trimmed text, which callers use instead of repeating
 * getText().toString().trim().
 */
package text;

import android.widget.TextView;

/**
 * R8-outlined field checks (see app.util.ValidationUtils for the pattern). The text is trimmed
 * first, so a field holding only spaces counts as empty.
 */
public final class EditTextUtils {

    private EditTextUtils() {
    }

    /**
     * The match is case-sensitive and exact, and a null expected value gives false.
     */
    public static boolean equalsText(TextView view, String expected) {
        return view.getText().toString().trim().equals(expected);
    }

    /**
     * Counts characters after trimming, so "  12 " has length 2.
     */
    public static int getTextLength(TextView view) {
        return view.getText().toString().trim().length();
    }
}
