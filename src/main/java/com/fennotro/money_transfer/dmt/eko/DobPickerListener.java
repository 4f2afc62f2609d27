/*
 * Receives the birth date chosen in a date picker and writes it as dd/MM/yyyy text into the
 * registration screen's birth date field.
 */
package com.fennotro.money_transfer.dmt.eko;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.fennotro.FormInputHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DobPickerListener implements DatePickerDialog.OnDateSetListener {

    public final EkoCustomerRegistration registration;

    public DobPickerListener(EkoCustomerRegistration registration) {
        this.registration = registration;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        Date date;
        // DatePicker months count from 0, hence the +1: picking 5 January 1990 gives "5/1/1990",
        // which the dd/MM/yyyy parser still accepts before the formatter renders it again.
        String fullDate = day + "/" + (month + 1) + "/" + year;
        try {
            date = new SimpleDateFormat("dd/MM/yyyy").parse(fullDate);
        } catch (ParseException e) {
            date = FormInputHelper.onDateParseError(e);
        }
        String finalDate = FormInputHelper.formatDate("dd/MM/yyyy", date);
        registration.birthDateInput.setText(finalDate);
    }
}
