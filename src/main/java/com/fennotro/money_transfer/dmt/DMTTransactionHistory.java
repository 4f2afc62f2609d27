/*
 * Shows a searchable list of past transfers fetched from the server, with a detail screen per row.
 * onCreate binds the views and runs a first query. The search button and the two date pickers all
 * feed fetchTransactions, which posts the filters to ApiUrls.DMT_TRANSACTION_HISTORY while a
 * shimmer placeholder stands in for the list. onResponse turns the returned JSON array into one
 * string map per transaction and hands them to the inner TransactionAdapter, which colours each
 * row by status and opens DMTTransactionHistoryDetails with that row's map when tapped. The view
 * fields are set only in onCreate and read by every later method, so onCreate must run first.
 */
package com.fennotro.money_transfer.dmt;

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

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;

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
import app.network.ResponseListener2;
import app.network.TransactionStatus;
import app.network.ViewUtils;
import app.util.OperatorUtils;
import app.network.AppUtils;

public class DMTTransactionHistory extends AppCompatActivity implements ResponseListener2 {

    /**
     * The three inputs are read afresh on every query; the date fields hold dd/MM/yyyy text,
     * normally written by the date pickers below.
     */
    public EditText fromDateInput, toDateInput, transactionIdInput;
    public Button searchButton;
    public ListView transactionList;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_m_t_transaction_history);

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

        // Runs after every findViewById above because fetchTransactions touches the list, shimmer
        // and input views; on first launch the fields are empty, so the first request carries
        // blank dates.
        fetchTransactions();

        ViewUtils.applyStyle(searchButton, fromDateInput, toDateInput);
    }

    /**
     * The list is hidden and the shimmer shown until onResponse swaps them back.
     */
    public final void fetchTransactions() {
        transactionList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        HashMap<String, String> postData = new HashMap<>();

        // Dates are entered as dd/MM/yyyy and sent as yyyy-MM-dd
        String fromDateUTC = "";
        if (!ValidationUtils.textEquals(fromDateInput, "")) {
            Date d = null;
            try {
                // A field that fails to parse is only logged, leaving its value as the empty
                // string, so the request still goes out without that bound. SimpleDateFormat is
                // lenient by default, so an out-of-range day such as 31 in a 30-day month rolls
                // into the next month instead of failing.
                d = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
                fromDateUTC = new SimpleDateFormat("yyyy-MM-dd").format(d);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        String toDateUTC = "";
        if (!ValidationUtils.textEquals(toDateInput, "")) {
            Date d = null;
            try {
                d = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
                toDateUTC = new SimpleDateFormat("yyyy-MM-dd").format(d);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Both converted dates and their keys are handed to OperatorUtils.putParams together.
        OperatorUtils.putParams(fromDateUTC, postData, "from_date", toDateUTC, "to_date");
        // The transaction ID is sent on every request, even when the field is blank, after
        // trimming and passing through AppUtils.encryptAes.
        postData.put("transaction_id", AppUtils.encryptAes(transactionIdInput.getText().toString().trim()));

        // This activity is passed as the ResponseListener2, so the reply is rendered by onResponse
        // below.
        new ApiRequest(this, this, ApiUrls.DMT_TRANSACTION_HISTORY, postData, this, false).execute();
    }

    @Override
    public void onResponse(String result, boolean isError) {
        // Rows are only rebuilt when isError is false.
        transactionList.setVisibility(View.VISIBLE);
        // The shimmer is hidden before the error check, so an error reply leaves the previous
        // adapter, if any, in place with no loading indicator.
        shimmerLayout.setVisibility(View.GONE);
        if(!isError){

            ArrayList<HashMap<String, String>> list = new ArrayList<>();
            HashMap<String, String> map;

            try {
                // Every object must carry all fourteen keys read below; getString throws on a
                // missing key, which ends the loop, and the catch keeps the rows already added, so
                // a bad element truncates the list rather than emptying it.
                JSONArray jsonArray = new JSONArray(result);
                for(int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String sender = jsonObject.getString("sender");
                    String accountNo = jsonObject.getString("account_number");
                    String amount = jsonObject.getString("amount");
                    // Local names do not match their JSON keys; what matters is the map below,
                    // where charges is stored under "ccf" while gst, status, tds and the rest keep
                    // their JSON keys, since the adapter and the detail screen read these map
                    // keys.
                    String ccf = jsonObject.getString("gst");
                    String tds = jsonObject.getString("status");
                    String referenceNo = jsonObject.getString("ref_no");
                    String transactionID = jsonObject.getString("txn_id");
                    String description = jsonObject.getString("description");
                    String receiver = jsonObject.getString("banking_name");
                    String transactionDateTime = jsonObject.getString("created_at");
                    String operator = jsonObject.getString("operator_name");
                    String charges = jsonObject.getString("charges");
                    String tdsAnswer = jsonObject.getString("tds");
                    String bankName = jsonObject.getString("name");

                    map = new HashMap<>();
                    map.put("sender", sender);
                    map.put("account_number", accountNo);
                    map.put("amount", amount);
                    map.put("ccf", charges);
                    map.put("gst", ccf);
                    map.put("tds", tdsAnswer);
                    map.put("status", tds);
                    map.put("ref_no", referenceNo);
                    map.put("txn_id", transactionID);
                    map.put("description", description);
                    map.put("banking_name", receiver);
                    map.put("created_at", transactionDateTime);
                    map.put("name", bankName);
                    map.put("operator_name", operator);
                    list.add(map);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // An empty array still installs an adapter with no rows, and setEmptyView then shows
            // emptyView in place of the list.
            TransactionAdapter adapter = new TransactionAdapter(DMTTransactionHistory.this, R.layout.dmt_transaction_view, list);
            transactionList.setAdapter(adapter);
            transactionList.setEmptyView(emptyView);
        }
    }

    /**
     * Each row is a string map built in onResponse; the adapter reads only the display fields, but
     * the whole map travels to the detail screen.
     */
    public class TransactionAdapter extends ArrayAdapter<HashMap<String, String>> {

        public Context context;

        public int layoutId;

        /**
         * The same list given to super, so items.get(position) matches the rows ArrayAdapter
         * counts.
         */
        public ArrayList<HashMap<String, String>> items;

        public TransactionAdapter(Context context, int layoutId, ArrayList<HashMap<String, String>> items) {
            super(context, layoutId, items);

            this.context = context;
            this.layoutId = layoutId;
            this.items = items;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            // A new row is inflated on every call and the recycled view argument is ignored.
            view = LayoutInflater.from(context).inflate(layoutId, null);

            TextView tvAmount = (TextView) view.findViewById(R.id.tvAmount);
            TextView tvTransactionStatus = (TextView) view.findViewById(R.id.tvStatus);
            TextView tvSender = (TextView) view.findViewById(R.id.tvSender);
            TextView tvReceiver = (TextView) view.findViewById(R.id.tvReceiver);
            TextView tvTransactionID = (TextView) view.findViewById(R.id.tvTransactionID);
            TextView tvDate = (TextView) view.findViewById(R.id.tvDate);
            TextView tvOperator = (TextView) view.findViewById(R.id.tvOperator);

            final HashMap<String, String> item = items.get(position);

            String amount = item.get("amount");
            String status = item.get("status");
            String sender = item.get("sender");
            String receiver = item.get("banking_name");
            String transactionID = item.get("txn_id");
            String date = item.get("created_at");
            String operator = item.get("operator_name");

            tvAmount.setText(amount);
            tvOperator.setText(operator);
            // Status strings are compared with the names of TransactionStatus values; a status
            // matching none of the five leaves the text and colour as inflated from the layout.
            if (status.equals(TransactionStatus.SUCCESS.toString())) {
                OperatorUtils.setTextColorRes(context, R.color.green, tvTransactionStatus);
                tvTransactionStatus.setText(R.string.success);
            } else if (status.equals(TransactionStatus.FAILED.toString())) {
                OperatorUtils.setTextColorRes(context, android.R.color.holo_red_dark, tvTransactionStatus);
                tvTransactionStatus.setText(R.string.failed);
            } else if (status.equals(TransactionStatus.PENDING.toString())) {
                OperatorUtils.setTextColorRes(context, R.color.yellow, tvTransactionStatus);
                tvTransactionStatus.setText(R.string.pending);
            } else if (status.equals(TransactionStatus.REFUND.toString())) {
                OperatorUtils.setTextColorRes(context, R.color.blue, tvTransactionStatus);
                tvTransactionStatus.setText(R.string.refund);
            } else if (status.equals(TransactionStatus.REQUEST.toString())) {
                tvTransactionStatus.setTextColor(getResources().getColor(R.color.gray));
                tvTransactionStatus.setText(R.string.request);
            }
            tvSender.setText(sender);
            tvReceiver.setText(receiver);
            tvTransactionID.setText("Tx. ID " + transactionID);

            // Starts as the current time, so a created_at that fails to parse shows the moment the
            // row was drawn.
            Date d = new Date();
            try {
                d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Converts the 24-hour server time to a 12-hour clock with a marker, for example
            // 14:05:09 becomes 02:05:09 PM after the day, month and year.
            tvDate.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(d));

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DMTTransactionHistoryDetails.class);
                    // HashMap is Serializable, so the whole row map, including ref_no, charges,
                    // gst and tds that the row does not show, is passed under the "Transaction"
                    // extra.
                    intent.putExtra("Transaction", item);
                    startActivity(intent);
                }
            });

            ViewUtils.applyStyle(view);
            return view;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Finishing via onBackPressed comes first; the superclass result is then returned.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Takes a View so it can serve as a click handler; it reruns the query with whatever the three
     * fields hold now.
     */
    public void onSearchClick(View view) {
        fetchTransactions();
    }

    public void onFromDateClick(View view) {
        Date selectedDate;

        // Defaults to today; a filled field moves the picker's starting date to the entered day.
        final Calendar c = Calendar.getInstance();

        if(!ValidationUtils.textEquals(fromDateInput, "")) {
            try {
                selectedDate = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
            } catch (ParseException e) {
                // A field that does not parse falls back to whatever date
                // FormInputHelper.dateFromParseError derives from the exception.
                selectedDate = FormInputHelper.dateFromParseError(e);
            }
            c.setTime(selectedDate);
        }

        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dateDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // The picker's month is zero-based, so month 2 with day 7 builds "7/3/" plus the
                // year; the string is reparsed so FormInputHelper.formatDate can rewrite it in the
                // dd/MM/yyyy pattern that fetchTransactions expects.
                String startDate = dayOfMonth + "/" + (month + 1) + "/" + year;

                Date startDateRaw;
                try {
                    startDateRaw = new SimpleDateFormat("dd/MM/yyyy").parse(startDate);
                } catch (ParseException e) {
                    startDateRaw = FormInputHelper.dateFromParseError(e);
                }
                startDate = FormInputHelper.formatDate("dd/MM/yyyy", startDateRaw);

                fromDateInput.setText(startDate);
            }
        }, mYear, mMonth, mDay);

        DatePicker datePicker = dateDialog.getDatePicker();
        // The dialog is not shown here directly; FormInputHelper.showMaxDatePicker receives it
        // together with its DatePicker.
        FormInputHelper.showMaxDatePicker(datePicker, dateDialog);
    }

    /**
     * Mirrors onFromDateClick for the end of the range, writing into toDateInput.
     */
    public void onToDateClick(View view) {
        Date selectedDate;

        final Calendar c = Calendar.getInstance();

        if(!ValidationUtils.textEquals(toDateInput, "")) {
            try {
                selectedDate = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
            } catch (ParseException e) {
                selectedDate = FormInputHelper.dateFromParseError(e);
            }
            c.setTime(selectedDate);
        }

        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dateDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // As with the start date, month is zero-based and gets one added before the text
                // is reparsed and reformatted.
                String endDate = dayOfMonth + "/" + (month + 1) + "/" + year;

                Date endDateRaw;
                try {
                    endDateRaw = new SimpleDateFormat("dd/MM/yyyy").parse(endDate);
                } catch (ParseException e) {
                    endDateRaw = FormInputHelper.dateFromParseError(e);
                }
                endDate = FormInputHelper.formatDate("dd/MM/yyyy", endDateRaw);
                // Picking a date only fills the field; the list does not change until the search
                // button runs fetchTransactions.
                toDateInput.setText(endDate);
            }
        }, mYear, mMonth, mDay);

        DatePicker datePicker = dateDialog.getDatePicker();
        FormInputHelper.showMaxDatePicker(datePicker, dateDialog);
    }
}
