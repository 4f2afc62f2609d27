/*
 * Date-set callback of the insurance form's birth date picker: it turns the picked year, month and
 * day into a Date and writes it back, formatted, into the form's field.
 */
package app.dth.listeners;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.fennotro.FormInputHelper;
import com.fennotro.recharge.Insurance;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes the picked birth date into the insurance form as "dd/MM/yyyy", the pattern the field's
 * click handler parses when it opens the picker again.
 */
public class BirthDateSetListener implements DatePickerDialog.OnDateSetListener {

    public final Insurance insurance;

    public BirthDateSetListener(Insurance insurance) {
        this.insurance = insurance;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        Date date;
        // For example, picking 5 March 1990 gives month 2, so the text parsed is "5/3/1990".
        // SimpleDateFormat accepts one-digit day and month for dd and MM.
        try {
            // The picker's month is zero-based.
            date = new SimpleDateFormat("dd/MM/yyyy").parse(day + "/" + (month + 1) + "/" + year);
        } catch (ParseException ex) {
            date = FormInputHelper.dateFromParseError(ex);
        }
        insurance.birthDateField.setText(FormInputHelper.formatDate("dd/MM/yyyy", date));
    }
}
