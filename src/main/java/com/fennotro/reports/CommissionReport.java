/*
 * Shows a per-user commission report for a chosen date range. onCreate fills both date fields with
 * today's date in dd/MM/yyyy and calls loadCommissionReport. That method converts the fields to
 * yyyy-MM-dd, passes each through AppUtils.encryptAes and posts them to ApiUrls.COMMISSION_REPORT.
 * ApiRequest gets this activity as its ResponseListener2, so the reply reaches onResponse, which
 * rebuilds reportContainer with one inflated row per JSON array element. onSearchClick repeats the
 * request, and the picker handlers rewrite the fields, so the date text is the only state that
 * picking, requesting and rendering share.
 */
package com.fennotro.reports;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.ValidationUtils;
import app.network.ApiRequest;
import app.network.AppUtils;
import app.network.ApiUrls;
import app.network.MessageType;
import app.network.ResponseListener2;
import app.network.ViewUtils;

public class CommissionReport extends AppCompatActivity implements ResponseListener2 {

    /**
     * Both fields hold text in dd/MM/yyyy. The request code and the picker code parse them with
     * that same pattern, so any other format written into them makes those parses fail.
     */
    public EditText fromDateInput, toDateInput;
    public Button searchButton;
    /**
     * Holds one inflated commission_report_view per record and is emptied at the start of each
     * successful response.
     */
    public LinearLayout reportContainer;

    @SuppressLint("SetTextI18n")
    @Override
    public void onResponse(String response, boolean isError) {
        // On an error reply nothing changes, so rows from the previous successful load stay on
        // screen.
        if(!isError) {
            try {
                // Clearing first means a repeated search replaces the rows instead of appending to
                // them.
                reportContainer.removeAllViews();
                JSONArray jsonArray = new JSONArray(response);
                for(int i = 0; i < jsonArray.length(); i++){

                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // getString throws JSONException when a key is absent. That ends the whole
                    // loop at the catch below, keeps the rows already added and skips the
                    // empty-result toast.
                    String recharge_count = jsonObject.getString("recharge_count");
                    String commission = jsonObject.getString("commission");
                    String totalcredit = jsonObject.getString("total_credit");
                    String totaldebit = jsonObject.getString("total_debit");
                    String name = jsonObject.getString("name");

                    BigDecimal commissionAmount,TotalCreditAmount, TotalDebitAmount;

                    // Each amount is parsed on its own, so one malformed value becomes zero
                    // without touching the others; for example "abc" shows as 0.00.
                    try
                    {
                        commissionAmount = new BigDecimal(commission);
                    }
                    catch(Exception e)
                    {
                        commissionAmount = BigDecimal.ZERO;
                    }

                    try
                    {
                        TotalCreditAmount = new BigDecimal(totalcredit);
                    }
                    catch(Exception e)
                    {
                        TotalCreditAmount = BigDecimal.ZERO;
                    }

                    try
                    {
                        TotalDebitAmount = new BigDecimal(totaldebit);
                    }
                    catch(Exception e)
                    {
                        TotalDebitAmount = BigDecimal.ZERO;
                    }

                    View view = (View) LayoutInflater.from(CommissionReport.this).inflate(R.layout.commission_report_view,null);
                    TextView tvUserID = (TextView) view.findViewById(R.id.tvUserID);
                    TextView tvTotalRecharges = (TextView) view.findViewById(R.id.tvTotalRecharges);
                    TextView tvCreditAmount = (TextView) view.findViewById(R.id.tvCreditAmount);
                    TextView tvTotalCommission = (TextView) view.findViewById(R.id.tvTotalCommission);
                    TextView tvDebitAmount = (TextView) view.findViewById(R.id.tvDebitAmount);

                    tvUserID.setText(name);
                    tvTotalRecharges.setText(recharge_count);
                    // setScale(2, HALF_UP) fixes two decimals, so "12.345" shows as 12.35, "7" as
                    // 7.00 and "-1.005" as -1.01, each after the rupee string and a space.
                    tvTotalCommission.setText(getResources().getString(R.string.rupee) + " " +
                            commissionAmount
                                    .setScale(2, RoundingMode.HALF_UP));
                    tvCreditAmount.setText(getResources().getString(R.string.rupee) + " " +
                            TotalCreditAmount
                                    .setScale(2, RoundingMode.HALF_UP));
                    tvDebitAmount.setText(getResources().getString(R.string.rupee) + " " +
                            TotalDebitAmount
                                    .setScale(2, RoundingMode.HALF_UP));

                    reportContainer.addView(view);
                }
                // Only a well-formed array with no elements reaches here with zero children, so
                // the toast reports an empty result rather than a parse failure.
                if(reportContainer.getChildCount() <= 0) {
                    AppUtils.showToast(CommissionReport.this, MessageType.ERROR, getResources().getString(R.string.record_not_found));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // Get report data in JSON
    public final void loadCommissionReport(){
        HashMap<String, String> postData = new HashMap<>();

        String isoFromDate = "";
        // The conversion runs only when ValidationUtils.textEquals does not match the field to "";
        // otherwise isoFromDate stays "" and is still encrypted and sent.
        if (!ValidationUtils.textEquals(fromDateInput, "")) {
            // SimpleDateFormat is lenient by default, so an out-of-range day such as 32 rolls into
            // the next month instead of throwing. A ParseException leaves isoFromDate unchanged
            // and only prints the trace.
            DateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            String requestedFromDate = fromDateInput.getText().toString().trim();

            Date strDate = null;
            try {
                strDate = sdf.parse(requestedFromDate);

                SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
                isoFromDate = dateFormatter.format(strDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        String isoToDate = "";
        // This mirrors the from-date conversion. The two bounds are converted independently, so
        // one can fail while the other is still sent.
        if(!ValidationUtils.textEquals(toDateInput, "")) {
            DateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            String requestedToDate = toDateInput.getText().toString().trim();

            Date strDate = null;
            try {
                strDate = sdf.parse(requestedToDate);
                SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
                isoToDate = dateFormatter.format(strDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Both keys are posted on every call, each value passed through AppUtils.encryptAes.
        postData.put("from_date", AppUtils.encryptAes(isoFromDate));
        postData.put("to_date", AppUtils.encryptAes(isoToDate));

        // Passing this activity as the listener is how the reply reaches onResponse.
        ApiRequest apiRequest = new ApiRequest(CommissionReport.this, this, ApiUrls.COMMISSION_REPORT, postData, this, true);
        apiRequest.execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commission_report);

        getSupportActionBar().setTitle(R.string.commission_report);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        fromDateInput = findViewById(R.id.txtFromDate);
        toDateInput = findViewById(R.id.txtToDate);
        searchButton = findViewById(R.id.btnSearch);
        reportContainer = findViewById(R.id.linear);

        // The fields are filled with today before the first load, so the initial request uses the
        // current day for both bounds.
        DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        fromDateInput.setText(df.format(new Date()));
        toDateInput.setText(df.format(new Date()));
        loadCommissionReport();
        ViewUtils.bindDateRange(fromDateInput, toDateInput, searchButton);
    }

    /**
     * Reads both fields again at click time, so the request carries whatever the pickers last
     * wrote.
     */
    public void onSearchClick(View view){
        loadCommissionReport();
    }

    // Open date picker for selecting Start date
    public void onFromDateClick(View view) {
        // Calendar.getInstance starts at the current time and is moved only when the field holds
        // text, so an empty field opens the picker on today.
        final Calendar calendar = Calendar.getInstance();

        if(!ValidationUtils.textEquals(fromDateInput, "")) {
            DateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            String requestedFromDate = fromDateInput.getText().toString().trim();

            Date strDate = null;
            try {
                strDate = sdf.parse(requestedFromDate);
            } catch (ParseException e) {
                // When the text cannot be parsed, the date comes from
                // FormInputHelper.dateFromParseError, and calendar.setTime uses that value.
                strDate = FormInputHelper.dateFromParseError(e);
            }

            calendar.setTime(strDate);
        }

        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, which is what DatePickerDialog expects, so no adjustment
        // is needed when passing it in.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Date strDate = null;
                try {
                    // monthOfYear is zero-based, hence the +1. Picking the third month builds
                    // day/3/year, which the dd/MM/yyyy pattern accepts without a leading zero.
                    strDate = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                } catch (ParseException e) {
                    strDate = FormInputHelper.dateFromParseError(e);
                }

                // The parsed date is rendered back with the same pattern, so the field keeps the
                // text format the rest of the class parses.
                String dateString = FormInputHelper.formatDate("dd/MM/yyyy", strDate);
                fromDateInput.setText(dateString);
            }
        }, year, month, day);

        FormInputHelper.showMaxDatePicker(datePicker.getDatePicker(), datePicker);
    }

    // Open date picker for selecting End date
    public void onToDateClick(View view) {
        // Same flow as onFromDateClick, but it reads and writes only toDateInput.
        final Calendar calendar = Calendar.getInstance();

        if(!ValidationUtils.textEquals(toDateInput, "")) {
            DateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            String requestedToDate = toDateInput.getText().toString().trim();

            Date strDate = null;
            try {
                strDate = sdf.parse(requestedToDate);
            } catch (ParseException e) {
                strDate = FormInputHelper.dateFromParseError(e);
            }

            calendar.setTime(strDate);
        }

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Date strDate = null;
                try {
                    strDate = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                } catch (ParseException e) {
                    strDate = FormInputHelper.dateFromParseError(e);
                }

                String dateString = FormInputHelper.formatDate("dd/MM/yyyy", strDate);
                toDateInput.setText(dateString);
            }
        }, year, month, day);

        FormInputHelper.showMaxDatePicker(datePicker.getDatePicker(), datePicker);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation goes through onBackPressed, so it acts like the back button before super's
        // result is returned.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
