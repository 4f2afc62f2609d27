/*
 * Turns the day picked in the birth date dialog into dd/MM/yyyy text and writes it into the
 * registration screen's birth date field. UserRegistration creates one listener for each dialog it
 * opens and passes itself in.
 */
package com.fennotro.b2c;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.fennotro.FormInputHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BirthDateSetListener implements DatePickerDialog.OnDateSetListener {
    public final UserRegistration registration;

    public BirthDateSetListener(UserRegistration registration) {
        this.registration = registration;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        Date date;
        try {
            // DatePicker months start at zero, so one is added before the dd/MM/yyyy parse; month
            // index 0 becomes month 1. If the parse fails, the date comes from
            // FormInputHelper.dateFromParseError instead.
            date = new SimpleDateFormat("dd/MM/yyyy").parse(day + "/" + (month + 1) + "/" + year);
        } catch (ParseException ex) {
            date = FormInputHelper.dateFromParseError(ex);
        }
        String displayDate = FormInputHelper.formatDate("dd/MM/yyyy", date);
        registration.birthDateInput.setText(displayDate);
    }
}
