/*
 * Date-picker callback for CustomerRegistration: it turns the picked day, month and year into a
 * date string and writes that string into the birthDate field.
 */
package com.fennotro;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CustomerRegistrationDateListener implements DatePickerDialog.OnDateSetListener {

    public final CustomerRegistration registration;

    public CustomerRegistrationDateListener(CustomerRegistration registration) {
        this.registration = registration;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Date date;
        try {
            SimpleDateFormat input = new SimpleDateFormat("dd/MM/yyyy");
            // DatePicker months start at 0, hence the +1; 5 March 2000 arrives as month 2 and
            // becomes "5/3/2000".
            String date_bod = dayOfMonth + "/" + (month + 1) + "/" + year;
            date = input.parse(date_bod);
        } catch (ParseException e) {
            // If parsing fails, the field gets the current date instead of the picked one.
            date = FormInputHelper.dateFromParseError(e);
        }
        // Reformatting pads the parts, so "5/3/2000" is written as "05/03/2000".
        String output = FormInputHelper.formatDate("dd/MM/yyyy", date);

        registration.birthDate.setText(output);
    }
}
