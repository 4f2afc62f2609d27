/*
 * Lists card transactions fetched from the server, filtered by an optional date range and
 * transaction ID, and opens a detail screen for a tapped row. loadTransactions runs on create and
 * again on each search. It converts the dd/MM/yyyy inputs to yyyy-MM-dd and posts them with the
 * transaction ID, passing this activity as the ResponseListener2. onResponse parses the reply, a
 * JSON array, into one string map per transaction and hands the list to TransactionHistoryAdapter,
 * which builds each row. The two date handlers open pickers seeded from the field's current value
 * and write the chosen date back as dd/MM/yyyy.
 */
package com.fennotro.money_transfer.matm;

import android.annotation.SuppressLint;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;
import com.fennotro.money_transfer.matm.teldevik.MATMTransactionHistoryDetails;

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
import app.network.ResponseListener2;
import app.network.ViewUtils;

import app.util.OperatorUtils;

import app.compat.AppGlobals;

public class MATMTransactionHistory extends AppCompatActivity implements ResponseListener2 {

    public ListView transactionList;
    public EditText fromDateInput, toDateInput, transactionIdInput;
    public Button searchButton;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;

    /**
     * An empty date field stays an empty string. A date that fails to parse is logged and also
     * stays empty, so that bound is dropped rather than blocking the request.
     */
    public final void loadTransactions() {
        // The shimmer stands in for the list while the request runs; any reply swaps them back.
        transactionList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        HashMap<String, String> postData = new HashMap<>();
        String from_date = "", to_date = "";
        if (!ValidationUtils.textEquals(fromDateInput, "")) {
            try {
                // Rewrites day/month/year as year-month-day, the form the request carries.
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
                from_date = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (!ValidationUtils.textEquals(toDateInput, "")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
                to_date = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        OperatorUtils.putDateRange(from_date, postData, "from_date", to_date, "to_date");
        // The transaction ID is always sent, even when empty, after passing through
        // AppUtils.encryptAes.
        postData.put("txn_id", AppUtils.encryptAes(transactionIdInput.getText().toString().trim()));
        new ApiRequest(this, this, ApiUrls.MATM_TRANSACTION_HISTORY, postData, this, Boolean.FALSE).execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // The list comes back and the shimmer goes away on every reply. On an error the previous
        // adapter and rows stay in place.
        transactionList.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);
        if (!isError) {
            ArrayList<HashMap<String, String>> transactions = new ArrayList<>();
            try {
                // Each object must carry all eleven keys, since getString throws on a missing key.
                // The catch then ends the loop, but the rows parsed before the bad entry are still
                // shown.
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String rrn = jsonObject.getString("rrn");
                    String txn_id = jsonObject.getString("txn_id");
                    String amount = jsonObject.getString("amount");
                    String bank_name = jsonObject.getString("bank_name");
                    String card_number = jsonObject.getString("card_number");
                    String status = jsonObject.getString("status");
                    String description = jsonObject.getString("description");
                    String api_txn_type = jsonObject.getString("api_txn_type");
                    String card_type = jsonObject.getString("card_type");
                    String created_at = jsonObject.getString("created_at");
                    String operator_name = jsonObject.getString("operator_name");

                    HashMap<String, String> map = new HashMap<>();
                    map.put("rrn", rrn);
                    map.put("txn_id", txn_id);
                    map.put("amount", amount);
                    map.put("bank_name", bank_name);
                    map.put("card_number", card_number);
                    map.put("status", status);
                    map.put("description", description);
                    map.put("api_txn_type", api_txn_type);
                    map.put("card_type", card_type);
                    map.put("created_at", created_at);
                    map.put("operator_name", operator_name);
                    transactions.add(map);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A fresh adapter replaces the old list on each successful reply; an empty list makes
            // the ListView show emptyView instead.
            TransactionHistoryAdapter adapter = new TransactionHistoryAdapter(this, R.layout.matm_transaction_view, transactions);
            transactionList.setAdapter(adapter);
            transactionList.setEmptyView(emptyView);
        }
    }

    /**
     * The first load runs with empty filters, so it requests no date range and an empty
     * transaction ID.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matmtransaction_history);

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

        loadTransactions();
        ViewUtils.setup(searchButton, fromDateInput, toDateInput);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Keeps its own reference to the same list it hands to ArrayAdapter, and getView reads rows
     * from that list.
     */
    public class TransactionHistoryAdapter extends ArrayAdapter<HashMap<String, String>> {

        public Context context;
        public int layoutResourceId;
        public ArrayList<HashMap<String, String>> transactions;

        public TransactionHistoryAdapter(Context context, int resource, ArrayList<HashMap<String, String>> transactions) {
            super(context, resource, transactions);
            this.context = context;
            this.layoutResourceId = resource;
            this.transactions = transactions;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored, so no recycled view
            // carries text or colour over from another row.
            @SuppressLint("ViewHolder") View listItem = LayoutInflater.from(this.context).inflate(layoutResourceId, null);

            TextView cardNumber = (TextView) listItem.findViewById(R.id.tvCardNumber);
            TextView operator = (TextView) listItem.findViewById(R.id.tvOperator);
            TextView status = (TextView) listItem.findViewById(R.id.tvStatus);
            TextView amount = (TextView) listItem.findViewById(R.id.tvAmount);
            TextView transactionID = (TextView) listItem.findViewById(R.id.tvTransactionID);
            TextView date = (TextView) listItem.findViewById(R.id.tvDate);

            final HashMap<String, String> transaction = transactions.get(position);
            String txnId = transaction.get("txn_id");
            String amt = transaction.get("amount");
            String cardNo = transaction.get("card_number");
            String statusStr = transaction.get("status");
            String createdAt = transaction.get("created_at");
            String operatorName = transaction.get("operator_name");

            cardNumber.setText(cardNo);
            operator.setText(operatorName);
            transactionID.setText(txnId);
            // Only the status string "1" counts as success; any other value shows as failed.
            if (statusStr.equals("1")) {
                status.setText(R.string.success);
                status.setTextColor(AppGlobals.ColorResolver.resolveColor(context, R.color.green));
            } else {
                status.setText(R.string.failed);
                status.setTextColor(AppGlobals.ColorResolver.resolveColor(context, android.R.color.holo_red_dark));
            }
            // The amount is shown with two decimals rounded half up: "150" becomes "150.00" and
            // "12.345" becomes "12.35". A missing or non-numeric value shows as "0.00".
            BigDecimal amount_decimal;
            try {
                amount_decimal = new BigDecimal(amt);
            } catch (Exception e) {
                amount_decimal = BigDecimal.ZERO;
            }
            amount.setText(getResources().getString(R.string.rupee) + " " + amount_decimal.setScale(2, RoundingMode.HALF_UP).toPlainString());

            // If created_at cannot be parsed, the row shows the current time. A stored 14:05:09 is
            // shown as 02:05:09 PM.
            Date created = new Date();
            try {
                created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createdAt);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            createdAt = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(created);
            date.setText(createdAt);

            listItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, MATMTransactionHistoryDetails.class);
                    // HashMap is Serializable, so the whole row, with all eleven fields, reaches
                    // the details screen as one extra.
                    intent.putExtra("Transaction", transaction);
                    startActivity(intent);
                }
            });

            ViewUtils.setup(listItem);

            return listItem;
        }
    }

    /**
     * Seeds the picker with the field's date, or today when the field is empty. A parse failure
     * takes its date from FormInputHelper.dateFromParseError instead. The picked date is written
     * back into the from field.
     */
    public void onFromDateClick(View v) {
        Calendar c = Calendar.getInstance();
        if (!ValidationUtils.textEquals(fromDateInput, "")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
            } catch (ParseException e) {
                date = FormInputHelper.dateFromParseError(e);
            }
            c.setTime(date);
        }
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DATE);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Date date;
                try {
                    // DatePicker months count from zero, so one is added before the date string is
                    // built and parsed.
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (month + 1) + "/" + year);
                } catch (ParseException e) {
                    date = FormInputHelper.dateFromParseError(e);
                }
                String from_date = FormInputHelper.formatDate("dd/MM/yyyy", date);
                fromDateInput.setText(from_date);
            }
        }, year, month, day);
        FormInputHelper.showMaxDatePicker(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    /**
     * Works like onFromDateClick but for the to field; neither handler checks that the from date
     * precedes the to date.
     */
    public void onToDateClick(View v) {
        Calendar c = Calendar.getInstance();
        if (!ValidationUtils.textEquals(toDateInput, "")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
            } catch (ParseException e) {
                date = FormInputHelper.dateFromParseError(e);
            }
            c.setTime(date);
        }
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DATE);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Date date;
                try {
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (month + 1) + "/" + year);
                } catch (ParseException e) {
                    date = FormInputHelper.dateFromParseError(e);
                }
                String to_date = FormInputHelper.formatDate("dd/MM/yyyy", date);
                toDateInput.setText(to_date);
            }
        }, year, month, day);
        FormInputHelper.showMaxDatePicker(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    /**
     * Searches again with whatever the three fields hold at that moment.
     */
    public void onSearchClick(View v) {
        loadTransactions();
    }
}
