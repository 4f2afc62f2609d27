package com.fennotro;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.text.ParseException;
import java.util.Date;

/**
 * R8-outlined date helpers of the report screens. They are the same fragments FormInputHelper
 * holds, so they hand over to it.
 */
public final class DateHelper {

    /**
     * No instances; only the static methods are used.
     */
    private DateHelper() {
    }

    /**
     * Logs the parse failure and falls back to the current date.
     */
    public static Date dateFromParseError(ParseException e) {
        return FormInputHelper.dateFromParseError(e);
    }

    /**
     * The date in pattern, e.g. "dd/MM/yyyy", in the default locale and time zone.
     */
    public static String formatDate(String pattern, Date date) {
        return FormInputHelper.formatDate(pattern, date);
    }

    /**
     * Limits the picker to today, so no future date can be chosen, and shows the dialog.
     */
    public static void showMaxDatePicker(DatePicker datePicker, DatePickerDialog dialog) {
        FormInputHelper.showMaxDatePicker(datePicker, dialog);
    }
}
