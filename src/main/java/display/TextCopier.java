/*
 * Small static helpers that copy trimmed field text into the recharge confirmation dialog's views.
 */
package display;

import android.widget.TextView;

/**
 * R8-outlined helpers of the recharge confirmation dialog (the same fragments as
 * app.util.OperatorUtils.copyText / copyTextToBuilder).
 */
public final class TextCopier {

    private TextCopier() {
    }

    /**
     * Copies the trimmed text of a form field into the dialog's view.
     */
    public static void copyText(TextView source, TextView target) {
        // Trimming removes leading and trailing spaces, so "  98 " shows as "98".
        target.setText(source.getText().toString().trim());
    }

    /**
     * Copies the field text into target and returns a new, empty StringBuilder for the caller's
     * next line.
     */
    public static StringBuilder copyTextAndBuild(TextView source, TextView target) {
        // The copy happens first; the returned builder is new and has no link to either view.
        copyText(source, target);
        return new StringBuilder();
    }
}
