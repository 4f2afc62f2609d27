/*
 * Shows the user's offline bank transfers, optionally limited to a date range. loadTransactions
 * hides the list behind a shimmer placeholder, converts the from and to fields and posts them.
 * onResponse brings the list back and gives each JSON record, as a map of strings, to
 * ReportAdapter, which draws one row per record. onCreate loads once with whatever the fields
 * hold, onSearchClick loads again, and the two date handlers open pickers that start on the
 * field's current date and write the choice back as dd/MM/yyyy.
 */
package com.fennotro.money_transfer.aeps.eko;

import android.app.DatePickerDialog;
import android.content.Context;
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

import app.network.ApiRequest;
import app.network.ResponseListener2;
import app.network.ViewUtils;
import app.network.MessageType;
import app.network.AppUtils;
import app.network.ApiUrls;
import app.network.RequestStatus;
import app.util.ValidationUtils;

public class EkoOfflineBankTransferReport extends AppCompatActivity implements ResponseListener2 {

    public EditText fromDateInput, toDateInput;
    public ListView transactionList;
    public Button searchButton;
    public RelativeLayout emptyView;
    public final static int DEFAULT_REQUEST = 0;
    public ShimmerFrameLayout shimmerLayout;

    /**
     * The list is hidden and the shimmer shown until onResponse swaps them back. Each date field
     * is read as day/month/year and rewritten year-month-day with hyphens. An empty field, or text
     * that fails to parse, leaves that date as "", which is still encrypted and sent, so both keys
     * are always present. SimpleDateFormat is lenient by default, so an impossible day such as 31
     * in a 30-day month rolls into the next month instead of failing.
     */
    public final void loadTransactions() {
        transactionList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        HashMap<String, String> jsonParams = new HashMap<>();
        // Dates are entered as dd/MM/yyyy and sent as yyyy-MM-dd
        String fromDate = "";
        if (!ValidationUtils.editTextEquals(fromDateInput, "")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
                fromDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        String toDate = "";
        if (!ValidationUtils.editTextEquals(toDateInput, "")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
                toDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        jsonParams.put("from_date", AppUtils.encryptAes(fromDate));
        jsonParams.put("to_date", AppUtils.encryptAes(toDate));
        new ApiRequest(this, this, ApiUrls.OFFLINE_TRANSFER_REPORT, jsonParams, this, true).execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Swaps the list back in on every reply, errors included, so the placeholder never stays
        // up; after an error the previous adapter and rows remain.
        transactionList.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);
        if (!isError) {

            // Each record must have all eight keys: getString throws on a missing one, which ends
            // the loop and keeps only the rows read before it.
            ArrayList<HashMap<String, String>> items = new ArrayList<>();

            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String amount = jsonObject.getString("amount");
                    String status = jsonObject.getString("status");
                    String id = jsonObject.getString("id");
                    String createdAt = jsonObject.getString("created_at");
                    String accountNumber = jsonObject.getString("account_number");
                    String ifscCode = jsonObject.getString("ifsc");
                    String accountHolderName = jsonObject.getString("ac_holder_name");
                    String bankName = jsonObject.getString("name");

                    HashMap<String, String> values = new HashMap<>();
                    values.put("amount", amount);
                    values.put("status", status);
                    values.put("id", id);
                    values.put("created_at", createdAt);
                    values.put("account_number", accountNumber);
                    values.put("ifsc", ifscCode);
                    values.put("ac_holder_name", accountHolderName);
                    values.put("name", bankName);

                    items.add(values);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            ReportAdapter adapter = new ReportAdapter(this, R.layout.offline_transfer_view, items);
            // With setEmptyView, the list shows emptyView in its place whenever items is empty,
            // including after a reply that could not be parsed.
            transactionList.setAdapter(adapter);
            transactionList.setEmptyView(emptyView);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eko_offline_bank_transfer_report);

        getSupportActionBar().setTitle(R.string.offline_bank_transfer_report);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        fromDateInput = (EditText) findViewById(R.id.txtFromDate);
        toDateInput = (EditText) findViewById(R.id.txtToDate);
        transactionList = (ListView) findViewById(R.id.lvTransactionList);
        searchButton = (Button) findViewById(R.id.btnSearch);
        emptyView = (RelativeLayout) findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);

        loadTransactions();

        ViewUtils.applyTouchEffect(searchButton, fromDateInput, toDateInput);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * The picker starts on today unless the from field holds a date; if that text fails to parse,
     * the picker starts on whatever FormInputHelper.dateFromParseError returns.
     */
    public void onFromDateClick(View view) {
        final Calendar c = Calendar.getInstance();
        Date selectedDate;
        if (!ValidationUtils.editTextEquals(fromDateInput, "")) {
            try {
                selectedDate = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
            } catch (ParseException e) {
                selectedDate = FormInputHelper.dateFromParseError(e);
            }
            c.setTime(selectedDate);
        }
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                Date selectedDate;
                try {
                    // DatePicker months count from zero, hence the +1: March arrives as 2 and is
                    // written as 3. The result is then passed to FormInputHelper.formatDate with
                    // the same pattern that loadTransactions parses.
                    selectedDate = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                } catch (ParseException e) {
                    selectedDate = FormInputHelper.dateFromParseError(e);
                }

                String convertDate = FormInputHelper.formatDate("dd/MM/yyyy", selectedDate);
                fromDateInput.setText(convertDate);
            }
        }, mYear, mMonth, mDay);

        FormInputHelper.showMaxDatePicker(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    /**
     * Works the same way as onFromDateClick but reads and writes toDateInput.
     */
    public void onToDateClick(View view) {
        final Calendar c = Calendar.getInstance();
        Date selectedDate;
        if (!ValidationUtils.editTextEquals(toDateInput, "")) {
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

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                Date selectedDate;
                try {
                    // The same zero-based month shift as in the from-date picker: monthOfYear 11
                    // stands for December and is written as 12.
                    selectedDate = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                } catch (ParseException e) {
                    selectedDate = FormInputHelper.dateFromParseError(e);
                }

                String convertDate = FormInputHelper.formatDate("dd/MM/yyyy", selectedDate);
                toDateInput.setText(convertDate);
            }
        }, mYear, mMonth, mDay);

        FormInputHelper.showMaxDatePicker(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    /**
     * Reloads with whatever the two date fields hold now; either one may be empty.
     */
    public void onSearchClick(View view) {
        loadTransactions();
    }

    /**
     * An inner class so it can reach the activity's loadTransactions and resources. It keeps its
     * own reference to the list of rows and reads row values from it by position.
     */
    public class ReportAdapter extends ArrayAdapter<HashMap<String, String>> implements ResponseListener2 {
        public Context context;
        public int layoutId;
        public ArrayList<HashMap<String, String>> items;

        /**
         * Shows "message" as an info toast whatever "status" holds, then reloads the report from
         * the current date fields; error replies and unparseable replies do neither.
         */
        @Override
        public void onResponse(String response, boolean isError) {
            if (!isError) {
                try {
                    JSONObject json = new JSONObject(response);
                    String status = json.getString("status");
                    String message = json.getString("message");
                    AppUtils.showToast(context, MessageType.INFO, message);
                    loadTransactions();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public ReportAdapter(Context context, int layoutId, ArrayList<HashMap<String, String>> items) {
            super(context, layoutId, items);
            this.context = context;
            this.layoutId = layoutId;
            this.items = items;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A new row is inflated for every position, and the view handed in is replaced, so no
            // row carries values over from an earlier record.
            view = LayoutInflater.from(context).inflate(layoutId, null);

            TextView amountView = (TextView) view.findViewById(R.id.tvAmount);
            TextView statusView = (TextView) view.findViewById(R.id.tvStatus);
            TextView nameView = (TextView) view.findViewById(R.id.tvName);
            TextView bankView = (TextView) view.findViewById(R.id.tvBankName);
            TextView accountNumberView = (TextView) view.findViewById(R.id.tvAccountNumber);
            TextView ifscView = (TextView) view.findViewById(R.id.tvIFSCCode);
            TextView idView = (TextView) view.findViewById(R.id.tvTransactionID);
            TextView dateView = (TextView) view.findViewById(R.id.tvDate);

            HashMap<String, String> values = items.get(position);
            String amount = values.get("amount");
            String status = values.get("status");
            String id = values.get("id");
            String createdAt = values.get("created_at");
            String accountNumber = values.get("account_number");
            String ifscCode = values.get("ifsc");
            String accountHolderName = values.get("ac_holder_name");
            String bankName = values.get("name");

            amountView.setText(amount);
            // Status text is compared with the names of the RequestStatus constants: approved is
            // green, rejected and failed are both dark red, processing is yellow. A status
            // matching none of the four leaves the text and color the layout gives.
            if (status.equals(RequestStatus.APPROVED.toString())) {
                statusView.setTextColor(getResources().getColor(R.color.green));
                statusView.setText(R.string.approved);
            } else if (status.equals(RequestStatus.REJECTED.toString())) {
                statusView.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                statusView.setText(R.string.rejected);
            } else if (status.equals(RequestStatus.PROCESSING.toString())) {
                statusView.setTextColor(getResources().getColor(R.color.yellow));
                statusView.setText(R.string.processing);
            } else if (status.equals(RequestStatus.FAILED.toString())) {
                statusView.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                statusView.setText(R.string.failed);
            }
            idView.setText(id + "");
            // If created_at does not parse, date keeps the current time, so the row shows the time
            // it was drawn. created_at is read as 24-hour time and shown as 12-hour time with an
            // AM/PM marker, e.g. 14:05:00 becomes 02:05:00 PM.
            Date date = new Date();
            try {
                date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createdAt);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            String convertDate = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date);
            dateView.setText(convertDate);

            accountNumberView.setText(accountNumber);
            ifscView.setText(ifscCode);
            nameView.setText(accountHolderName);
            bankView.setText(bankName);

            return view;
        }
    }
}
