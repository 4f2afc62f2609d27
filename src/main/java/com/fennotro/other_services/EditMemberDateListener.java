/*
 * Fills the edit-member birth date field after the user picks a date: the picked parts are parsed
 * as dd/MM/yyyy and shown again through FormInputHelper.formatDate.
 */
package com.fennotro.other_services;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.fennotro.FormInputHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EditMemberDateListener implements DatePickerDialog.OnDateSetListener {
    public final EditMember editMember;

    public EditMemberDateListener(EditMember editMember) {
        this.editMember = editMember;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        Date date;
        try {
            SimpleDateFormat simpleDate3 = new SimpleDateFormat("dd/MM/yyyy");
            // DatePicker months are zero-based, so one is added; picking 5 March 1990 gives month
            // 2 and builds "5/3/1990".
            date = simpleDate3.parse(day + "/" + (month + 1) + "/" + year);
        } catch (ParseException e) {
            // On a parse error FormInputHelper derives the date to use from the exception.
            date = FormInputHelper.dateFromParseError(e);
        }
        String formated = FormInputHelper.formatDate("dd/MM/yyyy", date);
        editMember.birthDate.setText(formated);
    }
}
