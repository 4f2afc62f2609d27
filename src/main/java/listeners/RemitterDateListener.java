/*
 * Formats the picker's year, month and day as text, parses that with dd/MM/yyyy into a Date, and
 * writes it back with the same pattern into the registration form's birth date field.
 */
package listeners;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.fennotro.FormInputHelper;
import com.fennotro.money_transfer.dmt.teldevik.TeldevikRemitterRegistration;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes the picked birth date into the birth date field of the remitter registration form (TeldevikRemitterRegistration) as dd/MM/yyyy, the pattern
 * the form parses before sending "dob".
 */
public class RemitterDateListener implements DatePickerDialog.OnDateSetListener {

    /**
     * Holds the whole activity and reads birthDateField only when a date is set, so the field may
     * be assigned after this listener is built.
     */
    public final TeldevikRemitterRegistration activity;

    public RemitterDateListener(TeldevikRemitterRegistration activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        Date date;
        try {
            // The picker's month is zero-based.
            date = new SimpleDateFormat("dd/MM/yyyy").parse(day + "/" + (month + 1) + "/" + year);
        } catch (ParseException ex) {
            // A parse failure still yields a Date from FormInputHelper.dateFromParseError, so the
            // field is always written.
            date = FormInputHelper.dateFromParseError(ex);
        }
        activity.birthDateField.setText(FormInputHelper.formatDate("dd/MM/yyyy", date));
    }
}
