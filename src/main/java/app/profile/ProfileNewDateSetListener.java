/*
 * Date picker callback that shows the picked date in profileNew.birthDate, parsing the day, month
 * and year and formatting them back as dd/MM/yyyy.
 */
package app.profile;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.fennotro.FormInputHelper;
import com.fennotro.profile.ProfileNew;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ProfileNewDateSetListener implements DatePickerDialog.OnDateSetListener {
    public final ProfileNew profileNew;

    public ProfileNewDateSetListener(ProfileNew profileNew) {
        this.profileNew = profileNew;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Date d;
        try {
            // Month index 0 stands for the first month, so it is written as 1; day 5 with month
            // index 2 becomes "5/3/" followed by the year.
            Date date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (month + 1) + "/" + year);
            d = date;
        } catch (ParseException e) {
            // A failed parse falls back to the date given by FormInputHelper.dateFromParseError.
            d = FormInputHelper.dateFromParseError(e);
        }
        String formattedCollectionDate = FormInputHelper.formatDate("dd/MM/yyyy", d);
        profileNew.birthDate.setText(formattedCollectionDate);
    }
}
