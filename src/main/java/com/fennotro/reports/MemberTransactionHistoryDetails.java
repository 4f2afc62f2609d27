/*
 * Shows one member's recharge transactions between two dates. onCreate fills both date fields with
 * today and takes the member from the "Details" intent extra. It then starts a first fetchHistory
 * with showProgress false, because a shimmer placeholder is already showing; onSearchClick repeats
 * the fetch with the flag set to true. fetchHistory turns the dd/MM/yyyy fields into yyyy-MM-dd,
 * encrypts each parameter with AppUtils.encryptAes and hands the request to ApiRequest, whose
 * result arrives in onResponse as a JSON array that becomes Transaction rows for a
 * TransactionAdapter. The two date handlers only edit their fields, so a new range takes effect on
 * the next search.
 */
package com.fennotro.reports;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.FormInputHelper;
import com.fennotro.data.Member;
import com.fennotro.data.Transaction;
import com.fennotro.edigital_pe.R;

import java.math.BigDecimal;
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
import app.network.ResponseListener2;
import app.network.AppUtils;
import app.network.TransactionAdapter;
import app.network.ApiUrls;
import app.util.ValidationUtils;

/**
 * Acts as its own ResponseListener2, so the list, shimmer and empty view fields must be bound in
 * onCreate before any response can arrive.
 */
public class MemberTransactionHistoryDetails extends AppCompatActivity implements ResponseListener2 {

    public EditText fromDateField, toDateField;
    public ListView reportList;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;
    /**
     * Stays empty unless onCreate reads a Member from the "Details" extra; a search without one
     * still runs and sends an encrypted empty id.
     */
    public String memberId = "";

    @Override
    public void onResponse(String response, boolean isError) {
        // Only a non-error response rebuilds the list.
        reportList.setVisibility(View.VISIBLE);
        // Visibility is switched back on both success and error, so a failed request leaves
        // whatever adapter the list already had on screen.
        shimmerLayout.setVisibility(View.GONE);
        if (!isError) {
            ArrayList<Transaction> arrTransactionHistory = new ArrayList<>();
            try {
                // A response that is not a JSON array, or an element missing any key read below,
                // throws JSONException, caught after the loop: rows parsed before the failure are
                // kept, the rest are dropped, and the adapter is still set.
                JSONArray transactionHistory = new JSONArray(response);
                for (int i = 0; i < transactionHistory.length(); i++) {
                    JSONObject transaction = transactionHistory.getJSONObject(i);
                    String operatorID = transaction.getString("operator_id");
                    String operatorName = transaction.getString("operator_name");
                    String number = transaction.getString("number");
                    String Status = transaction.getString("status");
                    String rechargeAmount = transaction.getString("recharge_amount");
                    BigDecimal Amount;
                    try {
                        // A non-numeric amount shows as 0. Trailing zeros are stripped when the
                        // row is built, e.g. "150.50" becomes "150.5" and "100.00" becomes "100";
                        // toPlainString keeps the latter from printing as 1E+2.
                        Amount = new BigDecimal(rechargeAmount);
                    } catch (Exception e) {
                        Amount = BigDecimal.ZERO;
                    }
                    String txnID = transaction.getString("txn_id");
                    String rechargeDate = transaction.getString("recharge_date");
                    // Defaults to the current time, so an unparsable recharge_date is displayed as
                    // now instead of dropping the row.
                    Date date = new Date();
                    try {
                        date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(rechargeDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Re-renders the server's 24-hour timestamp as day/month/year with a 12-hour
                    // clock and AM/PM marker, in the device's default locale.
                    String rechargeOn = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date);
                    String operatorRef = transaction.getString("operator_reference");
                    String circleId = transaction.getString("circle_id");
                    String circleName = transaction.getString("circle_name");
                    String PrePostFixRequest = transaction.getString("service");
                    String ApiMessage = transaction.getString("api_message");
                    String Icon = transaction.getString("icon");
                    arrTransactionHistory.add(new Transaction(operatorID, operatorName, number, Status, Amount.stripTrailingZeros().toPlainString(), txnID, rechargeOn, operatorRef, circleId, circleName, PrePostFixRequest, ApiMessage, Icon));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The list is replaced, not appended: each successful response builds a new adapter
            // from this call's rows only.
            TransactionAdapter adapter = new TransactionAdapter(MemberTransactionHistoryDetails.this, R.layout.list_item_transaction, arrTransactionHistory, true);
            reportList.setAdapter(adapter);
            // With zero rows the list shows emptyView instead.
            reportList.setEmptyView(emptyView);
        }
    }

    /**
     * Sends the member id and both dates, each encrypted separately, to
     * ApiUrls.MEMBER_TRANSACTION_HISTORY, and forwards showProgress to ApiRequest unchanged.
     */
    public final void fetchHistory(Boolean showProgress) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", AppUtils.encryptAes(memberId));

        // An unparsable date is sent as an empty string
        String fromDate = "";
        // A blank field skips parsing, so fromDate stays empty too. SimpleDateFormat parses
        // leniently by default, so an out-of-range day rolls into the next month instead of
        // failing.
        if (!ValidationUtils.textEquals(fromDateField, "")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateField.getText().toString().trim());
                // Only the field order and separator change: dd/MM/yyyy in, yyyy-MM-dd out.
                fromDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        String toDate = "";
        // Same conversion as the from date, with the same empty-string results.
        if (!ValidationUtils.textEquals(toDateField, "")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(toDateField.getText().toString().trim());
                toDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        params.put("from_date", AppUtils.encryptAes(fromDate));
        params.put("to_date", AppUtils.encryptAes(toDate));

        // The activity is passed three times; because it implements ResponseListener2, the result
        // comes back to onResponse.
        ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.MEMBER_TRANSACTION_HISTORY, params, this, showProgress);
        apiRequest.execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_transaction_history_details);

        fromDateField = findViewById(R.id.txtFromDate);
        toDateField = findViewById(R.id.txtToDate);
        Button btnSearch = findViewById(R.id.btnSearch);
        reportList = findViewById(R.id.lvReport);
        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);

        // This generic title is replaced with the member's name and display id when the extra is
        // present.
        getSupportActionBar().setTitle(R.string.member_transaction_history);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Both fields start on today, so the first fetch covers a single day.
        fromDateField.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
        toDateField.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));

        Intent intent = getIntent();
        // Without the extra no request is made until the user presses search.
        if (intent.hasExtra("Details")) {
            Member member = (Member) intent.getSerializableExtra("Details");
            getSupportActionBar().setTitle(member.getFirstName() + " " + member.getLastName() + " (" + member.getDisplayID() + ")");
            memberId = member.getID();
            // The shimmer stands in for the list until onResponse swaps them back, which is why
            // this fetch passes false.
            reportList.setVisibility(View.GONE);
            shimmerLayout.setVisibility(View.VISIBLE);
            fetchHistory(false);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Opens a date picker seeded from the from-date field and writes the chosen date back to it;
     * nothing is fetched here.
     */
    public void onFromDateClick(View view) {
        // Starts at today and is used as is when the field is blank.
        final Calendar selectedDate = Calendar.getInstance();
        if (!ValidationUtils.textEquals(fromDateField, "")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateField.getText().toString().trim());
            } catch (ParseException e) {
                // On a parse failure the seed date comes from FormInputHelper.dateFromParseError
                // instead of today.
                date = FormInputHelper.dateFromParseError(e);
            }
            selectedDate.setTime(date);
        }
        int year = selectedDate.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, matching what DatePickerDialog expects.
        int month = selectedDate.get(Calendar.MONTH);
        int day = selectedDate.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog.OnDateSetListener onDateSetListener = (datePicker, i, i1, i2) -> {
            Date selectedDate1;
            try {
                // i is the year, i1 the zero-based month and i2 the day, hence i1 + 1: picking the
                // third month gives i1 = 2 and the string day/3/year, which the unpadded text
                // still parses.
                selectedDate1 = new SimpleDateFormat("dd/MM/yyyy").parse(i2 + "/" + (i1 + 1) + "/" + i);
            } catch (ParseException e) {
                selectedDate1 = FormInputHelper.dateFromParseError(e);
            }
            // Formatted with the same dd/MM/yyyy pattern that fetchHistory parses.
            String fDate = FormInputHelper.formatDate("dd/MM/yyyy",selectedDate1);
            fromDateField.setText(fDate);
        };
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, onDateSetListener, year, month, day);
        // The dialog is not shown here directly; it and its DatePicker are passed to
        // FormInputHelper.showMaxDatePicker.
        FormInputHelper.showMaxDatePicker(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    /**
     * Mirrors onFromDateClick for toDateField; each handler reads and writes only its own field.
     */
    public void onToDateClick(View view) {
        final Calendar selectedDate = Calendar.getInstance();
        if (!ValidationUtils.textEquals(toDateField, "")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(toDateField.getText().toString().trim());
            } catch (ParseException e) {
                date = FormInputHelper.dateFromParseError(e);
            }
            selectedDate.setTime(date);
        }
        int year = selectedDate.get(Calendar.YEAR);
        int month = selectedDate.get(Calendar.MONTH);
        int day = selectedDate.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog.OnDateSetListener onDateSetListener = (datePicker, i, i1, i2) -> {
            Date selectedDate1;
            try {
                selectedDate1 = new SimpleDateFormat("dd/MM/yyyy").parse(i2 + "/" + (i1 + 1) + "/" + i);
            } catch (ParseException e) {
                selectedDate1 = FormInputHelper.dateFromParseError(e);
            }
            String fDate = FormInputHelper.formatDate("dd/MM/yyyy",selectedDate1);
            toDateField.setText(fDate);
        };
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, onDateSetListener, year, month, day);
        FormInputHelper.showMaxDatePicker(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    public void onSearchClick(View view) {
        // Passes true for showProgress; searches do not bring back the shimmer.
        fetchHistory(true);
    }
}
