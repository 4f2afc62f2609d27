/*
 * Lists internal fund transfers fetched from the INTERNAL_TRANSFER_REPORT endpoint for an optional
 * date range. onCreate and onSearchClick both go through loadTransactions. It shows the shimmer,
 * converts the two date fields to yyyy-MM-dd, passes each through AppUtils.encryptAes and starts
 * an ApiRequest with this activity as listener. onResponse keeps the raw JSON objects, and
 * TransferHistoryAdapter does all per-row parsing, choosing credit or debit wording and a
 * counterparty by comparing ids with AppUtils.sessionCustomerId. The date click handlers seed
 * pickers from the field text and write the picked date back as dd/MM/yyyy.
 */
package com.fennotro.reports;

import app.util.ValidationUtils;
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
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.ResponseListener2;
import app.network.ViewUtils;

public class InternalPaymentTransferReport extends AppCompatActivity implements ResponseListener2 {

    /**
     * View references bound once in onCreate; loadTransactions reads them, so it must not run
     * before these findViewById calls.
     */
    public EditText fromDateInput;
    public EditText toDateInput;
    public Button searchButton;
    public ListView transferListView;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internal_payment_transfer_report);

        getSupportActionBar().setTitle(R.string.internal_payment_transfer_report);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        fromDateInput = findViewById(R.id.txtFromDate);
        toDateInput = findViewById(R.id.txtToDate);
        transferListView = findViewById(R.id.lvTransactionList);
        searchButton = findViewById(R.id.btnSearch);
        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);

        // The first request is made with whatever the date fields hold right after inflation,
        // before setupDateFields runs.
        loadTransactions();

        ViewUtils.setupDateFields(searchButton, fromDateInput, toDateInput);
    }

    /**
     * Shared by onCreate and onSearchClick. It reads the date fields each time it runs, and it
     * always hides the list and shows the shimmer before starting the request.
     */
    public final void loadTransactions() {
        transferListView.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        HashMap<String, String> data = new HashMap<>();

        String fromDate = "";
        // Converts dd/MM/yyyy display text to yyyy-MM-dd; e.g. day 9 of month 11 becomes
        // year-11-09. Empty or unparseable text gives an empty string.
        if (!ValidationUtils.isTextEqualTo(fromDateInput, "")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
                fromDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
                fromDate = "";
            }
        }

        String toDate = "";
        if (!ValidationUtils.isTextEqualTo(toDateInput, "")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
                toDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Both keys are always put, even when a date is empty, and each value goes through
        // AppUtils.encryptAes first.
        data.put("from_date", AppUtils.encryptAes(fromDate));
        data.put("to_date", AppUtils.encryptAes(toDate));

        ApiRequest apiRequest = new ApiRequest(InternalPaymentTransferReport.this, InternalPaymentTransferReport.this, ApiUrls.INTERNAL_TRANSFER_REPORT, data, InternalPaymentTransferReport.this, Boolean.TRUE);
        apiRequest.execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // The shimmer is hidden for error replies too; on error the list keeps its previous
        // adapter.
        transferListView.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);
        if (!isError) {

            // Objects are stored as they are and field extraction waits for getView, so a
            // malformed object only spoils its own row.
            ArrayList<JSONObject> arrTransactions = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    arrTransactions.add(object);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reuses the fund request row layout, so the view ids read in getView come from
            // list_item_fund_request.
            TransferHistoryAdapter adapter = new TransferHistoryAdapter(InternalPaymentTransferReport.this, R.layout.list_item_fund_request, arrTransactions);
            transferListView.setAdapter(adapter);
            transferListView.setEmptyView(emptyView);
        }
    }

    public void onSearchClick(View view) {
        loadTransactions();
    }

    public void onFromDateClick(View view) {
        Calendar c = Calendar.getInstance();

        if (!ValidationUtils.isTextEqualTo(fromDateInput, "")) {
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
        int day = c.get(Calendar.DAY_OF_MONTH);

        final DatePickerDialog dialog = new DatePickerDialog(InternalPaymentTransferReport.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                Date date;
                try {
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(day + "/" + (month + 1) + "/" + year);
                } catch (ParseException e) {
                    date = FormInputHelper.dateFromParseError(e);
                }
                String selectedDate = FormInputHelper.formatDate("dd/MM/yyyy", date);
                fromDateInput.setText(selectedDate);
            }
        }, year, month, day);
        FormInputHelper.showMaxDatePicker(dialog.getDatePicker(), dialog);
    }

    public void onToDateClick(View view) {
        Calendar c = Calendar.getInstance();

        if (!ValidationUtils.isTextEqualTo(toDateInput, "")) {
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
        int day = c.get(Calendar.DAY_OF_MONTH);

        final DatePickerDialog dialog = new DatePickerDialog(InternalPaymentTransferReport.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                Date date;
                try {
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(day + "/" + (month + 1) + "/" + year);
                } catch (ParseException e) {
                    date = FormInputHelper.dateFromParseError(e);
                }
                String selectedDate = FormInputHelper.formatDate("dd/MM/yyyy", date);
                toDateInput.setText(selectedDate);
            }
        }, year, month, day);
        FormInputHelper.showMaxDatePicker(dialog.getDatePicker(), dialog);
    }

    /**
     * Formats one transfer per row straight from its JSONObject, parsing fields each time the row
     * is drawn.
     */
    public class TransferHistoryAdapter extends ArrayAdapter<JSONObject> {

        public Context context;
        public int layoutResource;
        public ArrayList<JSONObject> items;

        public TransferHistoryAdapter(Context context, int layoutResource, ArrayList<JSONObject> items) {
            super(context, layoutResource, items);
            this.context = context;
            this.layoutResource = layoutResource;
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh view is inflated on every call and convertView is ignored, so the blanking
            // below starts from the layout's own defaults.
            View view = LayoutInflater.from(context).inflate(layoutResource, null);

            TextView tvAmount = view.findViewById(R.id.tvAmount);
            TextView tvTransactionNumber = view.findViewById(R.id.tvTransactionNumber);
            TextView tvFromBank = view.findViewById(R.id.tvFromBank);
            TextView tvToBank = view.findViewById(R.id.tvToBank);
            TextView tvStatus = view.findViewById(R.id.tvStatus);
            TextView tvRequestDate = view.findViewById(R.id.tvRequestDate);
            RelativeLayout toLayout = view.findViewById(R.id.toLayout);
            TextView tv1 = view.findViewById(R.id.tv1);

            // Texts are cleared before parsing, so a failure partway through leaves blanks rather
            // than the layout's default text.
            tvAmount.setText("");
            tvTransactionNumber.setText("");
            tvFromBank.setText("");
            tvToBank.setText("");
            tvStatus.setText("");
            tvRequestDate.setText("");

            JSONObject object = items.get(position);
            try {
                // A missing key throws here and is caught below, leaving the row with the blanks
                // set above.
                String transferDate = object.getString("transfer_date");
                String transfererId = object.getString("transferer_id");
                String transactionID = object.getString("txn_id");
                String amount = object.getString("amount");
                String status = object.getString("status");
                String transferer = object.getString("transferer");
                String dwId = object.getString("downline_id");
                String dwName = object.getString("receiver");

                // Non-numeric amounts become zero; e.g. 250.00 shows as "₹ 250" because
                // toPlainString writes back the stripped 2.5E+2 as 250.
                BigDecimal bigDecimal = BigDecimal.ZERO;
                try {
                    bigDecimal = new BigDecimal(amount);
                } catch (Exception e) {
                    bigDecimal = BigDecimal.ZERO;
                }
                tvAmount.setText("₹ " + bigDecimal.stripTrailingZeros().toPlainString());

                // Same 24-hour to 12-hour reformat as the fund request screen; e.g. 14:05:09 shows
                // as 02:05:09 PM, and unparseable text shows blank.
                String tDate = "";
                try {
                    Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(transferDate);
                    tDate = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date);
                } catch (Exception e) {
                    e.printStackTrace();
                    tDate = "";
                }
                tvRequestDate.setText(tDate);

                tvTransactionNumber.setText("Tx. No. " + transactionID);

                // The to-bank line is hidden, so the row shows a single counterparty through tv1
                // and tvFromBank.
                toLayout.setVisibility(View.GONE);

                // Only the exact string "1" counts as a credit; every other status, an empty one
                // included, shows as a debit in red.
                if (status.equals("1")) {
                    tvStatus.setTextColor(getResources().getColor(R.color.green));
                    tvStatus.setText(R.string.credit);
                } else {
                    tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                    tvStatus.setText(R.string.debit);
                }

                // If the transferer id differs from AppUtils.sessionCustomerId, the row names the
                // sender, and an id of "1" is shown as "ADMIN". If they match, the row names the
                // receiver. When the receiver id also equals the token, tv1 keeps its layout text
                // and tvFromBank stays blank.
                if (!transfererId.equals(AppUtils.sessionCustomerId)) {
                    tv1.setText(status.equals("1") ? "Credited by:" : "Debited by:");
                    tvFromBank.setText(transfererId.equals("1") ? "ADMIN" : transferer);
                } else {
                    if (!dwId.equals(AppUtils.sessionCustomerId)) {
                        tv1.setText(status.equals("1") ? "Credited to:" : "Debited from:");
                        tvFromBank.setText(dwName);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return view;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
