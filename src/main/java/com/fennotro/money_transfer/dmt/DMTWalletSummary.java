/*
 * Shows a wallet ledger for a chosen date range. onCreate fills both date fields with today and
 * loads at once, and later loads come from the search button. loadWalletSummary converts the
 * dd/MM/yyyy field text to yyyy-MM-dd, sends both dates through AppUtils.encryptAes and hides the
 * list behind a shimmer. onResponse turns the JSON array reply into Wallet rows for a
 * WalletAdapter. The two date-click handlers open pickers seeded from the current field text and
 * write the picked date back as dd/MM/yyyy.
 */
package com.fennotro.money_transfer.dmt;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.FormInputHelper;
import com.fennotro.data.Wallet;
import com.fennotro.edigital_pe.R;

import app.util.ValidationUtils;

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
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.ResponseListener2;
import app.network.ViewUtils;
import app.network.WalletAdapter;

public class DMTWalletSummary extends AppCompatActivity implements ResponseListener2 {

    public EditText fromDateInput, toDateInput;
    public Button searchButton;
    public ListView walletList;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;

    @Override
    public boolean onSupportNavigateUp() {
        // Navigate back when up button in the toolbar is pressed
        onBackPressed();
        // onBackPressed closes the screen first, and then the parent's result is returned
        // unchanged.
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // The shimmer is swapped back for the list on every reply, error or not; on error the list
        // keeps whatever adapter it had.
        walletList.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);
        if (!isError) {

            // Parse the response and populate the wallet list
            ArrayList<com.fennotro.data.Wallet> walletArrayList = new ArrayList<>();

            try {
                // The reply must be a JSON array; if parsing fails partway through, the rows
                // already built are kept and still shown.
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); ++i) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    // Format date
                    String createdAt = jsonObject.getString("created_at");
                    // Defaults to the current time, so a created_at that cannot be parsed shows as
                    // now instead of dropping the row.
                    Date creationDate = new Date();

                    try {
                        creationDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createdAt);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // Rewrites the 24-hour server time as day-first 12-hour text with an AM/PM
                    // marker, so hour 14 shows as 02 PM.
                    String date = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(creationDate);

                    // A missing or non-numeric credit_amount falls back to zero instead of failing
                    // the row; the debit and balance below work the same way.
                    BigDecimal creditAmount = new BigDecimal("0");
                    try {
                        creditAmount = new BigDecimal(jsonObject.getString("credit_amount"));
                    } catch (Exception ignored) {
                        // Ignore exception, keep default value
                    }

                    BigDecimal debitAmount = new BigDecimal("0");
                    try {
                        debitAmount = new BigDecimal(jsonObject.getString("debit_amount"));
                    } catch (Exception ignored) {
                        // Ignore exception, keep default value
                    }

                    BigDecimal closingBalance = new BigDecimal("0");
                    try {
                        closingBalance = new BigDecimal(jsonObject.getString("wallet_balance"));
                    } catch (Exception ignored) {
                        // Ignore exception, keep default value
                    }

                    // Get transaction details
                    String txnId = jsonObject.getString("txn_id");
                    // Literal null text from the server is shown as an empty transaction id.
                    if (txnId.equals("null"))
                        txnId = "";
                    // Unlike the amounts, a missing txn_id or transaction_type throws
                    // JSONException, and parsing stops at this row.
                    String txnType = jsonObject.getString("transaction_type");

                    // Create and add wallet item to the list
                    walletArrayList.add(new com.fennotro.data.Wallet(date, creditAmount.setScale(2, RoundingMode.HALF_UP), debitAmount.setScale(2, RoundingMode.HALF_UP), closingBalance.setScale(2, RoundingMode.HALF_UP), txnId, txnType));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Set the adapter to populate the ListView with wallet items
            WalletAdapter walletAdapter = new WalletAdapter(this, R.layout.list_item_wallet, walletArrayList);
            // Each successful reply gets a new adapter; setEmptyView shows emptyView when the
            // array held no rows, for example an empty [] reply.
            walletList.setAdapter(walletAdapter);
            walletList.setEmptyView(emptyView);
        }
    }

    /**
     * Hides the list behind the shimmer until onResponse brings a reply.
     */
    public final void loadWalletSummary() {
        // Field text that is empty or not in dd/MM/yyyy form leaves that date as an empty string,
        // which is still encrypted and sent.
        walletList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        // Load wallet summary data
        HashMap<String, String> data = new HashMap<>();
        String fromDate = "";
        String toDate = "";

        // Parse and format 'fromDate'
        if (!ValidationUtils.textEquals(fromDateInput,"")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
                // Reorders day-first field text into year-month-day, so day 05 and month 03 become
                // the -03-05 ending.
                fromDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
        }

        // Parse and format 'toDate'
        if (!ValidationUtils.textEquals(toDateInput,"")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
                toDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
        }

        // Add 'fromDate' and 'toDate' to the request data
        data.put("from_date", AppUtils.encryptAes(fromDate));
        // Both dates are always present in the request, even when one or both are empty.
        data.put("to_date", AppUtils.encryptAes(toDate));

        // Make API request to get wallet summary
        new ApiRequest(this, this, ApiUrls.DMT_WALLET_SUMMARY, data, this, false).execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_d_m_t_wallet_summary);

        // Set up the action bar
        getSupportActionBar().setTitle(R.string.wallet_summary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        walletList = findViewById(R.id.lvWalletSummary);
        fromDateInput = findViewById(R.id.txtFromDate);
        toDateInput = findViewById(R.id.txtToDate);
        searchButton = findViewById(R.id.btnSearch);
        emptyView =  findViewById(R.id.empty_view);
        shimmerLayout =  findViewById(R.id.shimmer_layout);

        // Set default dates to today's date in the date input fields
        fromDateInput.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
        toDateInput.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));

        // Load the wallet summary when the activity is created
        loadWalletSummary();

        // Called after the first load is already requested; ViewUtils.bindDateFields receives both
        // date fields and the search button.
        ViewUtils.bindDateFields(fromDateInput, toDateInput, searchButton);
    }

    public void onFromDateClick(View view) {
        // Starts at today; the field's date replaces it only when the field is not empty.
        final Calendar calendar = Calendar.getInstance();

        // Set the selected date if the fromDateInput has a value
        if (!ValidationUtils.textEquals(fromDateInput,"")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
            } catch (ParseException ex) {
                // When the field text cannot be parsed, the date comes from
                // FormInputHelper.dateFromParseError instead.
                date = FormInputHelper.dateFromParseError(ex);
            }
            calendar.setTime(date);
        }

        // Get the year, month, and day from the calendar
        int year = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, which is what DatePickerDialog expects.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Create a date picker dialog
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Date date;
                try {
                    // The picker's month is zero-based, so 1 is added; picking day 5 at month
                    // index 2 builds 5/3/ plus the year, and dd/MM/yyyy parsing accepts single
                    // digits.
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (month + 1) + "/" + year);
                } catch (ParseException ex) {
                    date = FormInputHelper.dateFromParseError(ex);
                }
                // The parsed date is formatted back with the dd/MM/yyyy pattern before it is
                // written into the field.
                String selectedDate = FormInputHelper.formatDate("dd/MM/yyyy", date);
                fromDateInput.setText(selectedDate);
            }
        }, year, month, day);
        // The picker and its dialog are both handed to FormInputHelper.showMaxDatePicker; nothing
        // else in this method shows the dialog.
        FormInputHelper.showMaxDatePicker(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    /**
     * Same steps as onFromDateClick, but it seeds the picker from toDateInput and writes the
     * result back to it.
     */
    public void onToDateClick(View view) {
        final Calendar calendar = Calendar.getInstance();

        // Set the selected date if the toDateInput has a value
        if (!ValidationUtils.textEquals(toDateInput,"")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
            } catch (ParseException ex) {
                date = FormInputHelper.dateFromParseError(ex);
            }
            calendar.setTime(date);
        }

        // Get the year, month, and day from the calendar
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Create a date picker dialog
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Date date;
                try {
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (month + 1) + "/" + year);
                } catch (ParseException ex) {
                    date = FormInputHelper.dateFromParseError(ex);
                }
                String selectedDate = FormInputHelper.formatDate("dd/MM/yyyy", date);
                toDateInput.setText(selectedDate);
            }
        }, year, month, day);
        FormInputHelper.showMaxDatePicker(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    /**
     * Reloads with whatever dates the two fields hold at the moment of the click.
     */
    public void onSearchClick(View view) {
        // Load the wallet summary when the search button is clicked
        loadWalletSummary();
    }
}
