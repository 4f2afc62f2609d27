/*
 * Shows one member's profit report for a date range. The member arrives as a serializable
 * "Details" extra, and its id is used for every request. Both date fields start at today in
 * day/month/year form. loadReport converts them to year-month-day, encrypts them together with the
 * id, and posts the request. onResponse turns the JSON rows into MyEarning.Earning items, adds up
 * the recharge and commission totals, and shows the rows through MyEarning.EarningAdapter. The
 * date pickers only fill in the fields, so a new range is fetched only when onSearchClick calls
 * loadReport again.
 */
package com.fennotro.reports;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.FormInputHelper;
import com.fennotro.data.Member;
import com.fennotro.edigital_pe.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiRequest;
import app.network.AppUtils;
import app.network.ApiUrls;
import app.network.ResponseListener2;

public class MemberProfitReport extends AppCompatActivity implements ResponseListener2 {

    public EditText fromDateInput, toDateInput;
    public ListView reportList;
    public TextView rechargeAmountView, commissionView;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;

    /**
     * The value stays empty when the intent has no "Details" extra. A later search then sends an
     * encrypted empty id.
     */
    public String memberId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_profit_report);

        fromDateInput = findViewById(R.id.txtFromDate);
        toDateInput = findViewById(R.id.txtToDate);
        Button searchButton = findViewById(R.id.btnSearch);
        reportList = findViewById(R.id.lvReport);
        rechargeAmountView = findViewById(R.id.tvRechargeAmount);
        commissionView = findViewById(R.id.tvCommission);
        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);

        getSupportActionBar().setTitle(R.string.member_profit_report);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        fromDateInput.setText(sdf.format(new Date()));
        toDateInput.setText(sdf.format(new Date()));

        Intent i = getIntent();
        // Without the extra, no report is loaded at startup and the shimmer is not switched on
        // here.
        if (i.hasExtra("Details")){
            Member member = (Member) i.getSerializableExtra("Details");
            getSupportActionBar().setTitle(member.getFirstName() + " " + member.getLastName() + " (" + member.getDisplayID() + ")");
            memberId = member.getID();

            reportList.setVisibility(View.GONE);
            shimmerLayout.setVisibility(View.VISIBLE);

            loadReport(false);
        }
    }

    public final void loadReport(Boolean showLoader) {
        HashMap<String, String> data = new HashMap<>();
        data.put("id", AppUtils.encryptAes(memberId));

        // A field that is empty or fails to parse sends an empty date. SimpleDateFormat parses
        // leniently by default, so an out-of-range day such as 32 rolls over into the next month
        // instead of failing.
        String fromDate = "", toDate = "";
        if (!fromDateInput.getText().toString().trim().equals("")) {
            try {
                Date fDate = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
                fromDate = new SimpleDateFormat("yyyy-MM-dd").format(fDate);
            } catch (java.text.ParseException e) {
                e.printStackTrace();
            }
        }

        if (!toDateInput.getText().toString().trim().equals("")) {
            try {
                Date fDate = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
                toDate = new SimpleDateFormat("yyyy-MM-dd").format(fDate);
            } catch (java.text.ParseException e) {
                e.printStackTrace();
            }
        }

        data.put("from_date", AppUtils.encryptAes(fromDate));
        data.put("to_date", AppUtils.encryptAes(toDate));

        new ApiRequest(MemberProfitReport.this, MemberProfitReport.this, ApiUrls.MEMBER_PROFIT_REPORT, data, MemberProfitReport.this, showLoader).execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Any response replaces the shimmer with the list, even a failed one or one that does
        // not parse.
        reportList.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);
        if (!isError) {

            // Each total starts at zero. A reply with no rows therefore shows zero totals and the
            // empty view.
            ArrayList<MyEarning.Earning> earningList = new ArrayList<>();

            BigDecimal rechargeAmount = BigDecimal.ZERO;
            BigDecimal commission = BigDecimal.ZERO;
            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    String number = jsonObject.getString("number");
                    String recharge_amount = jsonObject.getString("recharge_amount");
                    // Every key read here must be present in each row. A missing key throws
                    // JSONException, which ends the loop. The rows read before it stay in the list
                    // and in the totals.
                    String operator_id = jsonObject.getString("operator_id");
                    String operator_name = jsonObject.getString("operator_name");
                    String service = jsonObject.getString("service");
                    String credit_amount = jsonObject.getString("credit_amount");
                    String debit_amount = jsonObject.getString("debit_amount");
                    String wallet_balance = jsonObject.getString("wallet_balance");
                    String transaction_type = jsonObject.getString("transaction_type");
                    String txn_id = jsonObject.getString("txn_id");
                    String remark = jsonObject.getString("remark");
                    String recharge_date = jsonObject.getString("recharge_date");
                    String name = jsonObject.getString("name");
                    String icon = jsonObject.getString("icon");

                    BigDecimal recharge_Amount;
                    try {
                        // A recharge amount that is not a valid number counts as zero, both in its
                        // row and in the total.
                        recharge_Amount = new BigDecimal(recharge_amount);
                    } catch (Exception e) {
                        recharge_Amount = BigDecimal.ZERO;
                    }

                    BigDecimal credit_Amount;
                    try {
                        credit_Amount = new BigDecimal(credit_amount);
                    } catch (Exception e) {
                        credit_Amount = BigDecimal.ZERO;
                    }

                    // If the timestamp fails to parse, the row shows the current time.
                    Date date = new Date();
                    try {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        date = simpleDateFormat.parse(recharge_date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // The timestamp is redisplayed in 12-hour form with an AM/PM marker, so
                    // 14:05:09 becomes 02:05:09 PM.
                    recharge_date = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date);

                    // The recharge amount drops its trailing zeros, so "100.00" shows as "100".
                    // The commission is rounded half up to two places, so "1.005" shows as "1.01"
                    // and "2" shows as "2.00".
                    earningList.add(new MyEarning.Earning(number, recharge_Amount.stripTrailingZeros().toPlainString(), operator_id, txn_id, credit_Amount.setScale(2, RoundingMode.HALF_UP).toPlainString(), operator_name, service, recharge_date, name, icon));

                    // The totals add the unrounded values and round only once at display. For
                    // example, two credits of 0.005 each show as 0.01 per row, but the total 0.010
                    // shows as 0.01 rather than 0.02.
                    commission = commission.add(credit_Amount);
                    rechargeAmount = rechargeAmount.add(recharge_Amount);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The prefix is the rupee sign. The commission total uses the same two-place half-up
            // rounding as the rows, and the recharge total uses the same zero stripping.
            commissionView.setText("\u20b9 " + commission.setScale(2, RoundingMode.HALF_UP).toPlainString());
            rechargeAmountView.setText("\u20b9 " + rechargeAmount.stripTrailingZeros().toPlainString());

            MyEarning.EarningAdapter adapter = new MyEarning.EarningAdapter(MemberProfitReport.this, R.layout.list_item_earning, earningList);
            reportList.setAdapter(adapter);
            reportList.setEmptyView(emptyView);

            reportList.setOnItemClickListener(new MemberProfitReportItemClickListener(MemberProfitReport.this));
        }
    }

    public void onFromDateClick(View view) {
        final Calendar currentDate = Calendar.getInstance();

        // The picker opens at the date already in the field, or at today when the field is empty.
        // Text that fails to parse also falls back to today.
        if (!fromDateInput.getText().toString().trim().equals("")) {
            Date date = new Date();
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            currentDate.setTime(date);
        }

        int year = currentDate.get(Calendar.YEAR);
        int month = currentDate.get(Calendar.MONTH);
        int day = currentDate.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog = new DatePickerDialog(MemberProfitReport.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Date date = new Date();
                try {
                    // The picker reports a zero-based month, so one is added before the text is
                    // built. For example, day 5 with month index 2 gives "5/3/" plus the year.
                    // Formatting it again below pads it to "05/03/" plus the year.
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                String selectedDate = FormInputHelper.formatDate("dd/MM/yyyy", date);

                // Setting the field does not reload the report; the user has to tap search.
                fromDateInput.setText(selectedDate);
            }
        }, year, month, day);
        FormInputHelper.showMaxDatePicker(dialog.getDatePicker(), dialog);
    }

    public void onToDateClick(View view) {
        final Calendar currentDate = Calendar.getInstance();

        // Does the same as onFromDateClick, but reads and fills the end-date field.
        if (!toDateInput.getText().toString().trim().equals("")) {
            Date date = new Date();
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            currentDate.setTime(date);
        }

        int year = currentDate.get(Calendar.YEAR);
        int month = currentDate.get(Calendar.MONTH);
        int day = currentDate.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog = new DatePickerDialog(MemberProfitReport.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Date date = new Date();
                try {
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                String selectedDate = FormInputHelper.formatDate("dd/MM/yyyy", date);

                toDateInput.setText(selectedDate);
            }
        }, year, month, day);
        FormInputHelper.showMaxDatePicker(dialog.getDatePicker(), dialog);
    }

    public void onSearchClick(View view) {
        // Unlike the first load in onCreate, which passes false for showLoader, this search passes
        // true.
        loadReport(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // onBackPressed closes the report before the superclass handles the up navigation.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
