/*
 * Lists transactions fetched from the server, filtered by an optional date range and transaction
 * id. loadTransactions builds the request from the three inputs, and onResponse turns the JSON
 * array reply into one string map per row and binds the rows through the inner TransactionAdapter.
 * The adapter draws each row and offers a status check on pending rows. Its own onResponse calls
 * loadTransactions again, so the whole list refreshes after a check. Tapping a row passes its map
 * to AEPSTransactionHistoryDetails, and the two date pickers only fill the text inputs; nothing is
 * fetched until onSearchClick runs.
 */
package com.fennotro.money_transfer.aeps;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.FormInputHelper;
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
import org.json.JSONObject;

import app.util.ValidationUtils;
import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.ResponseListener2;
import app.network.TransactionStatus;
import app.network.ViewUtils;
import app.util.OperatorUtils;

public class AEPSTransactionHistory extends AppCompatActivity implements ResponseListener2 {

    /**
     * Bound once in onCreate. loadTransactions reads the three inputs on every call, and the list
     * and shimmer visibilities are switched between loadTransactions and onResponse.
     */
    public EditText fromDateInput, toDateInput, transactionIdInput;
    public Button searchButton;
    public ListView transactionList;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;

    public static final int defaultIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a_e_p_s_transaction_history);
        getSupportActionBar().setTitle(R.string.transaction_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        fromDateInput = (EditText) findViewById(R.id.txtFromDate);
        toDateInput = (EditText) findViewById(R.id.txtToDate);
        transactionIdInput = (EditText) findViewById(R.id.txtTransactionID);
        transactionList = (ListView) findViewById(R.id.lvTransactionList);
        searchButton = (Button) findViewById(R.id.btnSearch);
        emptyView = (RelativeLayout) findViewById(R.id.empty_view);
        shimmerLayout = (ShimmerFrameLayout) findViewById(R.id.shimmer_layout);

        // The first fetch runs before the user has typed anything, so it sends whatever the inputs
        // hold as inflated.
        loadTransactions();

        ViewUtils.setupFocusOrder(searchButton, fromDateInput, toDateInput);
    }

    /**
     * Re-runs the same fetch; the filters come from the input text at the moment of the click.
     */
    public void onSearchClick(View view) {
        loadTransactions();
    }

    /**
     * Runs on first load and on every search. The list stays hidden behind the shimmer until a
     * reply arrives.
     */
    public final void loadTransactions() {
        // The list is hidden first so stale rows are not shown while the request is pending.
        // onResponse reverses both visibilities whether or not the request failed.
        transactionList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        HashMap<String, String> params = new HashMap<String, String>();
        String fromDate = "", toDate = "";
        // Dates are entered as dd/MM/yyyy and sent as yyyy-MM-dd
        if (!ValidationUtils.textEquals(fromDateInput, "")) {
            try {
                Date fromDateObj = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
                fromDate = new SimpleDateFormat("yyyy-MM-dd").format(fromDateObj);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (!ValidationUtils.textEquals(toDateInput, "")) {
            try {
                Date toDateObj = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
                toDate = new SimpleDateFormat("yyyy-MM-dd").format(toDateObj);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        OperatorUtils.putDateRange(fromDate, params, "from_date", toDate, "to_date");
        // The id is trimmed and encrypted even when empty, so the transaction_id key is put into
        // every request.
        params.put("transaction_id", AppUtils.encryptAes(transactionIdInput.getText().toString().trim()));
        // The activity is passed as the listener, so the reply comes back to onResponse below.
        new ApiRequest(this, this, ApiUrls.TRANSACTION_HISTORY_URL, params, this, Boolean.TRUE).execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // The list is restored before isError is checked. A failed request therefore ends the
        // shimmer but keeps the previous adapter and its rows.
        transactionList.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);
        if (!isError) {
            ArrayList<HashMap<String, String>> items = new ArrayList<>();
            try {
                // Expects a top-level JSON array. getString throws for any missing required key,
                // and the outer catch then ends the loop. Rows parsed before the bad one are still
                // shown and the rest are dropped, while a reply that is not an array gives an
                // empty list.
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String rrn = jsonObject.getString("rrn");
                    String txnId = jsonObject.getString("txn_id");
                    String operatorId = jsonObject.getString("operator_id");
                    String txnAmount = jsonObject.getString("amount");
                    // bank_name defaults to "" when absent. The other optional keys below are
                    // copied only when present, and the adapter and detail screen test for them
                    // with containsKey.
                    String bankName = "";
                    if (jsonObject.has("bank_name")) {
                        bankName = jsonObject.getString("bank_name");
                    }
                    String txnDate = jsonObject.getString("created_at");
                    String status = jsonObject.getString("status");
                    String surcharge = jsonObject.getString("surcharge");
                    String commission = jsonObject.getString("commission");
                    String description = jsonObject.getString("description");
                    String operatorName = jsonObject.getString("operator_name");
                    String id = jsonObject.getString("id");

                    BigDecimal amount;
                    BigDecimal comm;
                    BigDecimal surchg;
                    // Each money field is parsed on its own, so one non-numeric value becomes zero
                    // without losing the row.
                    try {
                        amount = new BigDecimal(txnAmount);
                    } catch (Exception e) {
                        amount = BigDecimal.ZERO;
                    }
                    try {
                        comm = new BigDecimal(commission);
                    } catch (Exception e) {
                        comm = BigDecimal.ZERO;
                    }
                    try {
                        surchg = new BigDecimal(surcharge);
                    } catch (Exception e) {
                        surchg = BigDecimal.ZERO;
                    }

                    HashMap<String, String> item = new HashMap<>();
                    item.put("rrn", rrn);
                    item.put("txn_id", txnId);
                    item.put("operator_id", operatorId);
                    // Values are normalised to two decimals with HALF_UP: "12.5" becomes "12.50",
                    // "1.005" becomes "1.01", and "abc" falls back to zero and shows "0.00".
                    item.put("amount", amount.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    item.put("bank_name", bankName);
                    item.put("txn_date", txnDate);
                    item.put("status", status);
                    item.put("surcharge", surchg.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    item.put("commission", comm.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    item.put("description", description);
                    item.put("operator_name", operatorName);
                    item.put("id", id);
                    if (jsonObject.has("account_number")) {
                        item.put("account_number", jsonObject.getString("account_number"));
                    }
                    if (jsonObject.has("ifsc")) {
                        item.put("ifsc", jsonObject.getString("ifsc"));
                    }
                    if (jsonObject.has("bene_name")) {
                        item.put("bene_name", jsonObject.getString("bene_name"));
                    }
                    if (jsonObject.has("aadhaar_uid")) {
                        // Stored under renamed keys (aadhaar_number, and order_id for api_txn_id),
                        // which are the keys the adapter and detail screen read.
                        item.put("aadhaar_number", jsonObject.getString("aadhaar_uid"));
                    }
                    if (jsonObject.has("api_txn_id")) {
                        item.put("order_id", jsonObject.getString("api_txn_id"));
                    }
                    items.add(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A new adapter is built on each successful reply. setEmptyView makes the ListView
            // show emptyView in place of the list when items is empty, as happens for an empty or
            // unparseable reply.
            TransactionAdapter adapter = new TransactionAdapter(this, R.layout.aeps_transaction_view, items);
            transactionList.setAdapter(adapter);
            transactionList.setEmptyView(emptyView);
        }
    }

    /**
     * Seeds the picker from the current from-date text, or from today when the input is empty. If
     * the text cannot be parsed, the seed is whatever FormInputHelper.dateFromParseError returns.
     */
    public void onFromDateClick(View view) {
        Calendar calendar = Calendar.getInstance();
        if (!ValidationUtils.textEquals(fromDateInput, "")) {
            Date fromDate;
            try {
                fromDate = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
            } catch (ParseException e) {
                fromDate = FormInputHelper.dateFromParseError(e);
            }
            calendar.setTime(fromDate);
        }

        int mYear = calendar.get(Calendar.YEAR);
        int mMonth = calendar.get(Calendar.MONTH);
        int mDay = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Date date;
                        try {
                            // DatePicker months are zero-based, so one is added before the
                            // dd/MM/yyyy string is built. The result is then reformatted so the
                            // input holds the pattern that loadTransactions parses.
                            date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                        } catch (ParseException e) {
                            date = FormInputHelper.dateFromParseError(e);
                        }
                        String selectedDate = FormInputHelper.formatDate("dd/MM/yyyy", date);
                        fromDateInput.setText(selectedDate);
                    }
                }, mYear, mMonth, mDay);
        FormInputHelper.showMaxDatePicker(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    /**
     * Same flow as onFromDateClick, but it reads and writes toDateInput. The two pickers are
     * independent, so nothing here keeps the to-date on or after the from-date.
     */
    public void onToDateClick(View view) {
        Calendar calendar = Calendar.getInstance();
        if (!ValidationUtils.textEquals(toDateInput, "")) {
            Date toDate;
            try {
                toDate = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
            } catch (ParseException e) {
                toDate = FormInputHelper.dateFromParseError(e);
            }
            calendar.setTime(toDate);
        }

        int mYear = calendar.get(Calendar.YEAR);
        int mMonth = calendar.get(Calendar.MONTH);
        int mDay = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Date date;
                        try {
                            date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                        } catch (ParseException e) {
                            date = FormInputHelper.dateFromParseError(e);
                        }
                        String selectedDate = FormInputHelper.formatDate("dd/MM/yyyy", date);
                        toDateInput.setText(selectedDate);
                    }
                }, mYear, mMonth, mDay);
        FormInputHelper.showMaxDatePicker(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // onBackPressed closes the screen before the superclass handles the up action.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Holds the parsed rows and also listens for status-check replies. Each pending row's button
     * therefore routes its result here, not to the activity.
     */
    public class TransactionAdapter extends ArrayAdapter<HashMap<String, String>> implements ResponseListener2 {

        public Context context;
        public int layoutResID;
        public ArrayList<HashMap<String, String>> items;

        public TransactionAdapter(Context context, int layoutResourceID, ArrayList<HashMap<String, String>> items) {
            super(context, layoutResourceID, items);
            this.context = context;
            this.layoutResID = layoutResourceID;
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, so the visibility resets just below always
            // start from the layout's own state.
            View view = LayoutInflater.from(context).inflate(layoutResID, null);

            TextView
                    bankName = view.findViewById(R.id.tvBankName),
                    operatorName = view.findViewById(R.id.tvOperator),
                    status = view.findViewById(R.id.tvStatus),
                    amount = view.findViewById(R.id.tvAmount),
                    transactionID = view.findViewById(R.id.tvTransactionID),
                    date = view.findViewById(R.id.tvDate),
                    aadhaarNo = view.findViewById(R.id.tvAadhaarNumber),
                    bank = view.findViewById(R.id.tvBank),
                    description = view.findViewById(R.id.tvDescription);

            LinearLayout otherLayout = view.findViewById(R.id.otherLayout);
            // otherLayout stays hidden for every row. check_status is hidden here and made visible
            // only for PENDING rows.
            otherLayout.setVisibility(View.GONE);

            Button check_status = view.findViewById(R.id.btnCheckStatus);
            check_status.setVisibility(View.GONE);

            HashMap<String, String> item = items.get(position);

            String txnBankName = item.get("bank_name");
            String txnOperatorName = item.get("operator_name");
            String txnStatus = item.get("status");
            String txnAmount = item.get("amount");
            String txnID = item.get("txn_id");
            String txnDate = item.get("txn_date");
            // The status check sends the row's "id" value, not txn_id.
            String txnRemark = item.get("id");
            String descriptionText = item.get("description");

            amount.setText(getResources().getString(R.string.rupee) + " " + txnAmount);
            // An unrecognised status leaves the status view with its layout text and colour, and
            // the check button stays hidden.
            if (txnStatus.equals(TransactionStatus.SUCCESS.toString())) {
                OperatorUtils.setTextColorRes(context, R.color.green, status);
                status.setText(R.string.success);
            } else if (txnStatus.equals(TransactionStatus.FAILED.toString())) {
                OperatorUtils.setTextColorRes(context, android.R.color.holo_red_dark, status);
                status.setText(R.string.failed);
            } else if (txnStatus.equals(TransactionStatus.PENDING.toString())) {
                OperatorUtils.setTextColorAndText(context, R.color.yellow, status, R.string.pending);
                check_status.setVisibility(View.VISIBLE);
            }

            // When an account number is present, it replaces the bank name on this line with the
            // prefix "A/c No. ". The bank name still appears in the separate bank view below.
            if (item.containsKey("account_number")) {
                bankName.setText(ValidationUtils.newStringBuilder("A/c No. ").append(item.get("account_number")).toString());
            } else {
                bankName.setText(txnBankName);
            }

            operatorName.setText(txnOperatorName);
            transactionID.setText("Tx. ID " + txnID);
            description.setText(descriptionText);

            // If created_at does not match yyyy-MM-dd HH:mm:ss, dt stays at the current time and
            // that time is shown instead. A matching value is reshown in 12-hour form with an
            // AM/PM marker.
            Date dt = new Date();
            try {
                dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(txnDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            date.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(dt));

            bank.setText(txnBankName);
            // The regex replaces every word character that still has four word characters after
            // it, so "123456789012" becomes "XXXXXXXX9012". A value of four or fewer characters is
            // left unchanged, and rows without the key keep the layout text.
            if (item.containsKey("aadhaar_number")) {
                // Mask all but the last four characters
                aadhaarNo.setText(item.get("aadhaar_number").replaceAll("\\w(?=\\w{4})", "X"));
            }

            // Posts the encrypted row id to the status URL. The reply arrives in this adapter's
            // onResponse, which shows the message and reloads the whole list.
            check_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("id", AppUtils.encryptAes(txnRemark));
                    new ApiRequest(context, AEPSTransactionHistory.this, ApiUrls.CHECK_STATUS_URL, params, TransactionAdapter.this, Boolean.TRUE).execute();
                }
            });

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(context, AEPSTransactionHistoryDetails.class);
                    // The whole row map travels as a Serializable extra under "Transaction",
                    // including the optional keys. That is the key the detail screen reads.
                    i.putExtra("Transaction", item);
                    startActivity(i);
                }
            });

            ViewUtils.setupFocusOrder(view, check_status);
            return view;
        }

        @Override
        public void onResponse(String response, boolean isError) {
            if (!isError) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    AppUtils.showToast(context, MessageType.ERROR, message);
                    AEPSTransactionHistory.this.loadTransactions();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
