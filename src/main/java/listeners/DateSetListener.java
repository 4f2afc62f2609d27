/*
 * Turns the picker's separate year, month and day into text, parses that with the dd/MM/yyyy
 * pattern into a Date, and writes the Date back through FormInputHelper.formatDate with the same
 * pattern. The target is the birth date EditText taken from whichever Teldevik form built the
 * listener.
 */
package listeners;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.EditText;

import com.fennotro.FormInputHelper;
import com.fennotro.money_transfer.dmt.teldevik.TeldevikAddBeneficiary;
import com.fennotro.money_transfer.dmt.teldevik.TeldevikMoneyTransfer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes the picked birth date into the birth date field of a Teldevik DMT form
 * (TeldevikAddBeneficiary, TeldevikMoneyTransfer) as dd/MM/yyyy, the pattern the forms parse
 * before sending "dob".
 */
public class DateSetListener implements DatePickerDialog.OnDateSetListener {

    public final EditText dateField;

    /**
     * The field is read once, here, so the form's birth date EditText must already be assigned
     * when this listener is built.
     */
    public DateSetListener(TeldevikAddBeneficiary activity) {
        this.dateField = activity.birthDateInput;
    }

    public DateSetListener(TeldevikMoneyTransfer activity) {
        this.dateField = activity.birthDateField;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        Date date;
        try {
            // The picker's month is zero-based.
            date = new SimpleDateFormat("dd/MM/yyyy").parse(day + "/" + (month + 1) + "/" + year);
        } catch (ParseException ex) {
            // On a parse failure the Date comes from FormInputHelper.dateFromParseError, so the
            // field is still written instead of being left as it was.
            date = FormInputHelper.dateFromParseError(ex);
        }
        dateField.setText(FormInputHelper.formatDate("dd/MM/yyyy", date));
    }
}
