/*
 * Writes the date chosen in a date picker into the fund request's payment date field as dd/MM/yyyy
 * text, by parsing the picked parts into a Date and then formatting it again.
 */
package app.wallet.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.fennotro.FormInputHelper;
import com.fennotro.wallet.FundRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FundRequestDateListener implements DatePickerDialog.OnDateSetListener {

    public final FundRequest request;

    public FundRequestDateListener(FundRequest request) {
        this.request = request;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Date date;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
            // DatePicker months start at zero, hence the +1. Picking day 5 of the third month
            // gives monthOfYear 2, so the parsed string is "5/3/" followed by the year.
            date = simpleDateFormat.parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
        } catch (ParseException e) {
            // On a parse failure, the date comes from FormInputHelper.dateFromParseError instead.
            date = FormInputHelper.dateFromParseError(e);
        }
        // Runs on both paths, so the field is updated with whatever date the catch block produced
        // when parsing fails.
        String strDate = FormInputHelper.formatDate("dd/MM/yyyy", date);
        request.paymentDateInput.setText(strDate);
    }

}
