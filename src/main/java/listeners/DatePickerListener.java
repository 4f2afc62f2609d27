/*
 * A date-set callback that builds a dd/MM/yyyy string from the picker's parts, parses it, and
 * writes the normalised text into the form field it was given.
 */
package listeners;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.EditText;

import com.fennotro.FormInputHelper;
import com.fennotro.services.Service;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes the picked date into a date parameter of the service form as "dd/MM/yyyy", the pattern
 * the field's click handler parses when it opens the picker again.
 */
public class DatePickerListener implements DatePickerDialog.OnDateSetListener {

    public final Service service;
    /**
     * Each field gets its own listener, so one service form can hold several date parameters.
     */
    public final EditText dateField;

    public DatePickerListener(Service service, EditText dateField) {
        this.service = service;
        this.dateField = dateField;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        Date date;
        // Going through parse and format adds leading zeros: day 5 with month index 0 gives
        // "5/1/<year>", which is written as "05/01/<year>".
        try {
            // The picker's month is zero-based.
            date = new SimpleDateFormat("dd/MM/yyyy").parse(day + "/" + (month + 1) + "/" + year);
        } catch (ParseException ex) {
            // If parsing fails, the date comes from FormInputHelper.dateFromParseError instead of
            // the picker.
            date = FormInputHelper.dateFromParseError(ex);
        }
        // Any text already in the field is replaced.
        dateField.setText(FormInputHelper.formatDate("dd/MM/yyyy", date));
    }
}
