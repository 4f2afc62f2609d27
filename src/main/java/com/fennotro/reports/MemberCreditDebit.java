/*
 * Shows a list of credit and debit transfers for a date range, either for downline members or for
 * the user's own account when the launching intent sets isSelfReport. onCreate fills both date
 * fields with today's date, shows a shimmer placeholder and calls loadReport. loadReport turns the
 * dd/MM/yyyy fields into yyyy-MM-dd and sends them through ApiRequest with this activity as
 * listener. onResponse converts the JSON array into string maps that CreditDebitAdapter renders;
 * in the member report a tapped row opens MemberCreditDebitDetails with its map. The date pickers
 * only change the fields, and onSearchClick reloads.
 */
package com.fennotro.reports;

import androidx.core.content.ContextCompat;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.ValidationUtils;
import app.util.OperatorUtils;
import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.ResponseListener2;
import app.network.ViewUtils;

public class MemberCreditDebit extends AppCompatActivity implements ResponseListener2 {

    public EditText txtFromDate, txtToDate;
    public Button btnSearch;
    public ListView lvReport;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmer_layout;
    /**
     * Set once in onCreate from the intent. It picks the endpoint in loadReport, the action bar
     * title, black amount text in each row, and whether rows can be tapped.
     */
    public Boolean isSelfReport = false;

    @Override
    public void onResponse(String response, boolean isError) {
        // These two lines run for errors too, so the shimmer started in onCreate is hidden
        // whatever the outcome. On error no new adapter is set and the list keeps whatever it had
        // before.
        lvReport.setVisibility(View.VISIBLE);
        shimmer_layout.setVisibility(View.GONE);
        if (!isError) {
            ArrayList<HashMap<String, String>> members = new ArrayList<>();
            // A JSONException from a malformed body or a missing key ends the loop at that row.
            // Rows parsed before it stay in members and are still shown below.
            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String transferDate = jsonObject.getString("transfer_date");
                    String amount = jsonObject.getString("amount");
                    String status = jsonObject.getString("status");
                    String narration = jsonObject.getString("narration");
                    // When transferer_name is absent, the downline_customer value is shown as the
                    // name instead.
                    String memberName = ((jsonObject.has("transferer_name")) ? jsonObject.getString("transferer_name") : jsonObject.getString("downline_customer"));
                    String customerDisplayID = jsonObject.getString("customer_display_id");
                    // Stays empty if transfer_date does not match yyyy-MM-dd HH:mm:ss, so the row
                    // shows no date rather than being dropped. On success the result is day first,
                    // and a 24-hour time such as 14:05:09 becomes 02:05:09 followed by an AM/PM
                    // marker.
                    String date = "";
                    try {
                        SimpleDateFormat fromFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date from = fromFormat.parse(transferDate);
                        SimpleDateFormat toFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                        date = toFormat.format(from);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    BigDecimal bdAmount;
                    // A non-numeric amount is shown as 0 so that one bad value does not fail the
                    // whole list.
                    try {
                        bdAmount = new BigDecimal(amount);
                    } catch (Exception e) {
                        bdAmount = BigDecimal.ZERO;
                    }
                    // These keys are what getView reads and what MemberCreditDebitDetails reads
                    // back from the Details extra.
                    HashMap<String, String> hmReports = new HashMap<>();
                    hmReports.put("member_name", memberName);
                    hmReports.put("date", date);
                    // stripTrailingZeros with toPlainString drops trailing decimals without
                    // scientific notation: "150.50" becomes "150.5" and "100.00" becomes "100".
                    hmReports.put("amount", bdAmount.stripTrailingZeros().toPlainString());
                    hmReports.put("member_id", customerDisplayID);
                    hmReports.put("remark", narration);
                    hmReports.put("status", status);
                    members.add(hmReports);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            CreditDebitAdapter adapter = new CreditDebitAdapter(this, R.layout.member_cr_dr_view, members);
            lvReport.setAdapter(adapter);
            // The empty view shows when no row could be parsed.
            lvReport.setEmptyView(emptyView);
        }
    }

    /**
     * An inner, non-static class, so it can read the activity's isSelfReport and call getResources
     * and startActivity on the activity.
     */
    public class CreditDebitAdapter extends ArrayAdapter<HashMap<String, String>> {
        public Context context;
        public ArrayList<HashMap<String, String>> items;
        public int layoutResourceId;

        public CreditDebitAdapter(Context context, int layoutResourceId, ArrayList<HashMap<String, String>> items) {
            super(context, layoutResourceId, items);
            this.context = context;
            this.items = items;
            this.layoutResourceId = layoutResourceId;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            convertView = LayoutInflater.from(context).inflate(layoutResourceId, null);
            TextView tvMemberName = convertView.findViewById(R.id.tvMemberName);
            TextView tvAmount = convertView.findViewById(R.id.tvAmount);
            TextView tvDate = convertView.findViewById(R.id.tvDate);
            TextView tvStatus = convertView.findViewById(R.id.tvStatus);
            if(isSelfReport){
                tvAmount.setTextColor(Color.BLACK);
            }

            HashMap<String, String> item = items.get(position);
            tvMemberName.setText(item.get("member_name"));
            tvDate.setText(item.get("date"));
            tvAmount.setText(getResources().getString(R.string.rupee) + " " + item.get("amount"));
            // Status "1" means credit and is shown in green. Every other value is shown as a debit
            // in red.
            if (item.get("status").equals("1")) {
                tvStatus.setText(R.string.credit);
                tvStatus.setTextColor(ContextCompat.getColor(context, R.color.green));
            } else {
                tvStatus.setText(R.string.debit);
                tvStatus.setTextColor(ContextCompat.getColor(context, android.R.color.holo_red_dark));
            }
            // Only the member report opens details; rows in the self report do not respond to
            // taps.
            if(!isSelfReport){
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent returnIntent = new Intent(context, MemberCreditDebitDetails.class);
                        // HashMap is Serializable, so the whole row map travels as the Details
                        // extra.
                        returnIntent.putExtra("Details", item);
                        startActivity(returnIntent);
                    }
                });
                ViewUtils.applyClickEffect(convertView);
            }
            return convertView;
        }
    }

    /**
     * isProgressBar is only forwarded to ApiRequest. onCreate passes false because the shimmer
     * already covers the first load, and a search passes true.
     */
    public final void loadReport(Boolean isProgressBar) {
        String fromDate = "";
        // If the field is empty or fails to parse, fromDate stays an empty string and is handed to
        // OperatorUtils.putDateRange as it is.
        if (!ValidationUtils.textEquals(txtFromDate, "")) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                Date date = sdf.parse(txtFromDate.getText().toString().trim());
                // Reorders day/month/year into the yyyy-MM-dd form sent as from_date; to_date
                // below is built the same way.
                sdf = new SimpleDateFormat("yyyy-MM-dd");
                fromDate = sdf.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        String toDate = "";
        if (!ValidationUtils.textEquals(txtToDate, "")) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                Date date = sdf.parse(txtToDate.getText().toString().trim());
                sdf = new SimpleDateFormat("yyyy-MM-dd");
                toDate = sdf.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        HashMap<String, String> params = new HashMap<>();
        OperatorUtils.putDateRange(fromDate, params, "from_date", toDate, "to_date");

        // The self report uses a different endpoint but the same params and the same parsing in
        // onResponse.
        String url = ApiUrls.MEMBER_CREDIT_DEBIT_REPORT;
        if (isSelfReport){
            url = ApiUrls.SELF_CREDIT_DEBIT_REPORT;
        }

        // This activity is both the context and the ResponseListener2, so the result arrives in
        // onResponse.
        ApiRequest apiRequest = new ApiRequest(MemberCreditDebit.this, this, url, params, MemberCreditDebit.this, isProgressBar);
        apiRequest.execute();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_credit_debit);

        getSupportActionBar().setTitle(R.string.member_credit_debit_report);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtFromDate = findViewById(R.id.txtFromDate);
        txtToDate = findViewById(R.id.txtToDate);
        btnSearch = findViewById(R.id.btnSearch);
        lvReport = findViewById(R.id.lvReport);
        emptyView = findViewById(R.id.empty_view);
        shimmer_layout = findViewById(R.id.shimmer_layout);

        Intent intent = getIntent();
        // Without the extra, isSelfReport stays false and the member report title set above
        // remains.
        if (intent.hasExtra("isSelfReport")){
            isSelfReport = intent.getBooleanExtra("isSelfReport", false);
            if (isSelfReport){
                getSupportActionBar().setTitle(R.string.credit_debit_report);
            }
        }

        // Both fields default to today, so the first load covers only the current day.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        txtFromDate.setText(sdf.format(new Date()));
        txtToDate.setText(sdf.format(new Date()));

        ViewUtils.applyClickEffect(txtFromDate, txtToDate, btnSearch);
        // The list stays hidden behind the shimmer until onResponse swaps them back.
        lvReport.setVisibility(View.GONE);
        shimmer_layout.setVisibility(View.VISIBLE);
        loadReport(false);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves the same as Back.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Opens a picker at the date in txtFromDate, or at today when the field is empty. If the text
     * does not parse, FormInputHelper.dateFromParseError supplies the Date instead.
     */
    public void onFromDateClick(View view) {
        final Calendar calendar = Calendar.getInstance();
        if (!ValidationUtils.textEquals(txtFromDate, "")) {
            Date date;
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                date = sdf.parse(txtFromDate.getText().toString().trim());
            } catch (ParseException e) {
                date = FormInputHelper.dateFromParseError(e);
            }
            calendar.setTime(date);
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dpd = new DatePickerDialog(MemberCreditDebit.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Date selectedDate;
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    // monthOfYear is zero-based, hence the +1. Single-digit days and months still
                    // parse against dd/MM/yyyy.
                    selectedDate = sdf.parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                } catch (ParseException e) {
                    selectedDate = FormInputHelper.dateFromParseError(e);
                }
                String formattedDate = FormInputHelper.formatDate("dd/MM/yyyy", selectedDate);
                // Only the field changes here; the report reloads when onSearchClick runs.
                txtFromDate.setText(formattedDate);
            }
        }, year, month, day);
        DatePicker datePicker = dpd.getDatePicker();
        // Display is left to FormInputHelper.showMaxDatePicker, which receives both the picker and
        // its dialog.
        FormInputHelper.showMaxDatePicker(datePicker, dpd);
    }

    /**
     * Same flow as onFromDateClick, but it reads and writes txtToDate.
     */
    public void onToDateClick(View view) {
        final Calendar calendar = Calendar.getInstance();
        if (!ValidationUtils.textEquals(txtToDate, "")) {
            Date date;
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                date = sdf.parse(txtToDate.getText().toString().trim());
            } catch (ParseException e) {
                date = FormInputHelper.dateFromParseError(e);
            }
            calendar.setTime(date);
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dpd = new DatePickerDialog(MemberCreditDebit.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Date selectedDate;
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    selectedDate = sdf.parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                } catch (ParseException e) {
                    selectedDate = FormInputHelper.dateFromParseError(e);
                }
                String formattedDate = FormInputHelper.formatDate("dd/MM/yyyy", selectedDate);
                txtToDate.setText(formattedDate);
            }
        }, year, month, day);
        DatePicker datePicker = dpd.getDatePicker();
        FormInputHelper.showMaxDatePicker(datePicker, dpd);
    }

    /**
     * Reloads with the progress flag set to true, using whatever dates the two fields hold.
     */
    public void onSearchClick(View view) {
        loadReport(true);
    }
}
