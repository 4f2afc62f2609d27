/*
 * Turns the date chosen in a DatePickerDialog into dd/MM/yyyy text and writes it into the
 * Registration birth-date field.
 */
package com.fennotro;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RegistrationDatePickerListener implements DatePickerDialog.OnDateSetListener {
    public final Registration registration;

    public RegistrationDatePickerListener(Registration registration) {
        this.registration = registration;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Date date;
        try {
            // DatePicker months start at 0, so one is added. "dd" also accepts a single-digit day
            // such as 5, and formatting later pads it to 05.
            date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (month + 1) + "/" + year);
        } catch (ParseException e) {
            // If parsing fails, the date comes from FormInputHelper instead.
            date = FormInputHelper.dateFromParseError(e);
        }
        String finalDate = FormInputHelper.formatDate("dd/MM/yyyy", date);
        registration.birthDateInput.setText(finalDate);
    }
}
