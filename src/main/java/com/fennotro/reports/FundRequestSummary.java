/*
 * Shows a list of fund requests fetched from the FUND_REQUEST_SUMMARY endpoint, optionally
 * filtered by a date range and a transaction number. onCreate starts an ApiRequest with an empty
 * parameter map, and onSearchClick starts another built from the two date fields and the
 * transaction field. Both requests name this activity as the ResponseListener2, so every reply
 * arrives in onResponse. onResponse turns each JSON object into a FundRequestItem with
 * display-ready dates, amount and payment mode, then hands the list to FundRequestAdapter. The two
 * date click handlers open pickers seeded from the field's current dd/MM/yyyy text and write the
 * picked date back in that pattern.
 */
package com.fennotro.reports;

import app.util.ValidationUtils;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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

import app.util.OperatorUtils;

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
import app.network.RequestStatus;
import app.network.ResponseListener2;
import app.network.ViewUtils;

public class FundRequestSummary extends AppCompatActivity implements ResponseListener2 {

    /**
     * Display-ready row for one fund request: every field is a String already formatted in
     * onResponse, so the adapter only copies values into views and does no parsing of its own.
     */
    public class FundRequestItem {
        public String utrNumber, amount, fromBank, toBank, status, requestDate, paymentMode,
                processDate, remark, paymentDate;

        public FundRequestItem(String utrNumber, String amount, String fromBank, String toBank,
                               String status, String requestDate, String paymentMode,
                               String processDate, String remark, String paymentDate) {
            this.utrNumber = utrNumber;
            this.amount = amount;
            this.fromBank = fromBank;
            this.toBank = toBank;
            this.status = status;
            this.requestDate = requestDate;
            this.paymentMode = paymentMode;
            this.processDate = processDate;
            this.remark = remark;
            this.paymentDate = paymentDate;
        }
    }

    /**
     * View references bound once in onCreate; the click handlers, onResponse and the adapter all
     * read them, so none of them may run before setContentView and the findViewById calls.
     */
    public EditText transactionNumberInput;
    public EditText fromDateInput;
    public EditText toDateInput;
    public Button searchButton;
    public ListView fundRequestListView;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fund_request_summary);

        getSupportActionBar().setTitle(R.string.payment_history);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        fromDateInput = findViewById(R.id.txtFromDate);
        toDateInput = findViewById(R.id.txtToDate);
        searchButton = findViewById(R.id.btnSearch);
        fundRequestListView = findViewById(R.id.lvFundRequest);
        transactionNumberInput = findViewById(R.id.txtTransactionNumber);
        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);

        // Stops the soft keyboard from opening automatically when the screen appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // An empty map means the first request carries no filters at all.
        HashMap<String, String> detail = new HashMap<>();
        // The shimmer stays visible until onResponse gets a reply, an error one too.
        fundRequestListView.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        // The final flag is FALSE here but TRUE in onSearchClick; what that flag changes is
        // decided inside ApiRequest.
        ApiRequest apiRequest = new ApiRequest(FundRequestSummary.this,
                FundRequestSummary.this, ApiUrls.FUND_REQUEST_SUMMARY, detail, this, Boolean.FALSE);
        apiRequest.execute();

        // Runs after the views are bound, since it is given the search button and both date
        // fields.
        ViewUtils.setupDateFields(searchButton, fromDateInput, toDateInput);
    }

    /**
     * Opens a picker on the date already typed in the from field, or on today when the field is
     * empty. For example, text for day 5 of month 3 sets the Calendar so the picker starts at day
     * 5 with month index 2.
     */
    public void onFromDateClick(View view) {
        Calendar c = Calendar.getInstance();

        if (!ValidationUtils.isTextEqualTo(fromDateInput, "")) {
            Date date;
            try {
                // A fresh SimpleDateFormat is made per call; the pattern must match the one
                // onDateSet writes back, or reopening the picker would fail to parse the field.
                date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
            } catch (ParseException e) {
                // On malformed text the picker is seeded from whatever FormInputHelper returns for
                // the error.
                date = FormInputHelper.dateFromParseError(e);
            }
            c.setTime(date);
        }

        // Calendar.MONTH is zero-based, which is what DatePickerDialog takes, so no +1 is applied
        // here.
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        final DatePickerDialog dialog = new DatePickerDialog(FundRequestSummary.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                Date date;
                try {
                    // DatePicker months are zero-based, hence month + 1. The parts are joined
                    // without padding, e.g. 7/3/year, which still parses under dd/MM/yyyy because
                    // SimpleDateFormat accepts fewer digits when parsing; formatDate then writes
                    // it back in the field's pattern.
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(day + "/" + (month + 1) + "/" + year);
                } catch (ParseException e) {
                    date = FormInputHelper.dateFromParseError(e);
                }
                String selectedDate = FormInputHelper.formatDate("dd/MM/yyyy", date);
                fromDateInput.setText(selectedDate);
            }
        }, year, month, day);
        // Showing the dialog is left to FormInputHelper, which is handed the DatePicker itself as
        // well as the dialog.
        FormInputHelper.showMaxDatePicker(dialog.getDatePicker(), dialog);
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // The list is revealed and the shimmer hidden before the error check, so after an error
        // reply the list stays visible with whatever adapter it already had.
        fundRequestListView.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);
        if (!isError) {

            // The adapter is built after the catch, so if parsing stops partway, the rows added so
            // far are still shown.
            ArrayList<FundRequestItem> frSummary = new ArrayList<>();
            try {
                // The reply must be a top-level JSON array; any other shape throws JSONException,
                // leaves the list empty and lets emptyView appear.
                JSONArray jArray = new JSONArray(response);
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject object = jArray.getJSONObject(i);
                    // getString throws when a key is missing, and the catch sits outside the loop,
                    // so one incomplete object drops itself and every object after it.
                    String utrNumber = object.getString("utr_number");
                    String amount = object.getString("amount");
                    String fromBank = object.getString("from_bank");
                    String toBank = object.getString("to_bank");
                    final String status = object.getString("status");

                    // A JSON null read through getString comes back as the text "null", so it is
                    // turned into a blank here.
                    if (fromBank.equals("null")) fromBank = "";

                    // Server time in 24-hour form becomes 12-hour display with a marker; e.g.
                    // 14:05:09 is shown as 02:05:09 PM. Unparseable text, "null" included, becomes
                    // blank.
                    String requestDate = object.getString("request_date");
                    try {
                        Date inputDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(requestDate);
                        requestDate = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(inputDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        requestDate = "";
                    }

                    // Any non-numeric amount, "null" included, becomes zero instead of failing the
                    // row.
                    BigDecimal bigDecimal;
                    try {
                        bigDecimal = new BigDecimal(amount);
                    } catch (Exception e) {
                        bigDecimal = BigDecimal.ZERO;
                    }

                    String paymentMode = object.getString("payment_mode");
                    // pMode stays 0 when the value is not an integer, and 0 falls to the default
                    // branch, giving a blank label.
                    int pMode = 0;
                    try {
                        pMode = Integer.parseInt(paymentMode);
                    } catch (Exception ignored) { }
                    // Maps numeric codes to localized labels: 1 to 12 each have one, -1 has its
                    // own, and every other code shows blank.
                    switch (pMode) {
                        case 1:
                            paymentMode = getResources().getString(R.string.cash);
                            break;
                        case 2:
                            paymentMode = getResources().getString(R.string.cheque);
                            break;
                        case 3:
                            paymentMode = getResources().getString(R.string.neft);
                            break;
                        case 4:
                            paymentMode = getResources().getString(R.string.rtgs);
                            break;
                        case 5:
                            paymentMode = getResources().getString(R.string.imps);
                            break;
                        case 6:
                            paymentMode = getResources().getString(R.string.upi);
                            break;
                        case 7:
                            paymentMode = getResources().getString(R.string.third_party_app);
                            break;
                        case 8:
                            paymentMode = getResources().getString(R.string.upi_app_payment);
                            break;
                        case 9:
                            paymentMode = getResources().getString(R.string.collect_pay_request);
                            break;
                        case 10:
                            paymentMode = getResources().getString(R.string.upi_payment);
                            break;
                        case 11:
                            paymentMode = getResources().getString(R.string.qr);
                            break;
                        case 12:
                            paymentMode = getResources().getString(R.string.payment_gateway);
                            break;
                        case -1:
                            paymentMode = getResources().getString(R.string.fund_transfer);
                            break;
                        default:
                            paymentMode = "";
                            break;
                    }

                    String processDate = object.getString("process_date");
                    // The literal "null" is checked first so it is blanked without a stack trace;
                    // other unparseable text is blanked in the catch.
                    if(!processDate.equals("null")) {
                        try {
                            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(processDate);
                            processDate = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date);
                        } catch (ParseException e) {
                            e.printStackTrace();
                            processDate = "";
                        }
                    } else {
                        processDate = "";
                    }

                    // Passed through unchanged, so a JSON null here becomes the text "null" in the
                    // item.
                    String remark = object.getString("remark");

                    // Payment date carries no time part: yyyy-MM-dd is reordered to dd/MM/yyyy,
                    // and any failure gives a blank.
                    String paymentDate = object.getString("payment_date");
                    try {
                        Date date = new SimpleDateFormat("yyyy-MM-dd").parse(paymentDate);
                        paymentDate = new SimpleDateFormat("dd/MM/yyyy").format(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        paymentDate = "";
                    }

                    // stripTrailingZeros turns 500.00 into 5E+2, and toPlainString writes it back
                    // as "500"; likewise 12.50 becomes "12.5". toPlainString is what keeps
                    // exponent notation out of the display.
                    FundRequestItem item = new FundRequestItem(utrNumber, bigDecimal.stripTrailingZeros().toPlainString(), fromBank, toBank, status, requestDate, paymentMode, processDate, remark, paymentDate);
                    frSummary.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A new adapter is built for every successful reply, so each search replaces the whole
            // list rather than adding to it.
            FundRequestAdapter adapter = new FundRequestAdapter(FundRequestSummary.this, R.layout.list_item_fund_request, frSummary);
            fundRequestListView.setAdapter(adapter);
            // The ListView shows emptyView in place of the list whenever the adapter has no rows.
            fundRequestListView.setEmptyView(emptyView);
            fundRequestListView.setOnItemClickListener(new FundRequestItemClickListener(FundRequestSummary.this));
        }
    }

    /**
     * Same flow as onFromDateClick, but it reads and writes the to-date field.
     */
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
        final DatePickerDialog dialog = new DatePickerDialog(FundRequestSummary.this, new DatePickerDialog.OnDateSetListener() {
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
     * Builds filters from the form and starts a new request. Unlike onCreate, it does not hide the
     * list or show the shimmer first.
     */
    public void onSearchClick(View view) {
        HashMap<String, String> detail = new HashMap<>();

        // The fields hold dd/MM/yyyy for display while the request uses yyyy-MM-dd; e.g. day 9 of
        // month 11 becomes year-11-09. Empty or unparseable text leaves an empty string.
        String fromDate = "";
        if (!ValidationUtils.isTextEqualTo(fromDateInput, "")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
                fromDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
                fromDate = "";
            }
        }

        // Same conversion as above; on a parse failure toDate just keeps its initial empty value.
        String toDate = "";
        if (!ValidationUtils.isTextEqualTo(toDateInput, "")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
                toDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // How empty dates end up in the map is decided by OperatorUtils.putDateRange, which gets
        // both strings and their keys.
        OperatorUtils.putDateRange(fromDate, detail, "from_date", toDate, "to_date");
        ValidationUtils.putTextIntoMap(transactionNumberInput, detail, "txn_id");

        ApiRequest apiRequest = new ApiRequest(FundRequestSummary.this, FundRequestSummary.this,
                ApiUrls.FUND_REQUEST_SUMMARY, detail, FundRequestSummary.this, Boolean.TRUE);
        apiRequest.execute();
    }

    /**
     * Fills one row per FundRequestItem; items is the same list passed to the ArrayAdapter
     * superclass, so getCount and getView agree.
     */
    public class FundRequestAdapter extends ArrayAdapter<FundRequestItem> {

        public Context context;
        public int layoutResource;
        public ArrayList<FundRequestItem> items;

        public FundRequestAdapter(Context context, int layoutResource, ArrayList<FundRequestItem> items) {
            super(context, layoutResource, items);
            this.context = context;
            this.layoutResource = layoutResource;
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new view is inflated on every call and convertView is ignored, so no state from an
            // earlier row carries over. With a null parent, the layout root's own layout params
            // are not applied.
            View view = LayoutInflater.from(context).inflate(layoutResource, null);
            FundRequestItem item = items.get(position);

            TextView tvAmount = view.findViewById(R.id.tvAmount);
            TextView tvTransactionNumber = view.findViewById(R.id.tvTransactionNumber);
            TextView tvFromBank = view.findViewById(R.id.tvFromBank);
            TextView tvToBank = view.findViewById(R.id.tvToBank);
            TextView tvStatus = view.findViewById(R.id.tvStatus);
            TextView tvRequestDate = view.findViewById(R.id.tvRequestDate);

            // Amount was already stripped of trailing zeros in onResponse, so e.g. 12.50 shows as
            // "₹ 12.5".
            tvAmount.setText(ValidationUtils.toStringBuilder("₹ ").append(item.amount).toString());
            tvTransactionNumber.setText("Tx. No. " + item.utrNumber);
            tvFromBank.setText(item.fromBank);
            tvToBank.setText(item.toBank);
            tvRequestDate.setText(item.requestDate);

            // Each branch sets both color and label by comparing with RequestStatus.X.toString();
            // a status matching none of the four leaves tvStatus as the layout defines it.
            if (item.status.equals(RequestStatus.APPROVED.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.green));
                tvStatus.setText(R.string.approved);
            } else
            if (item.status.equals(RequestStatus.REJECTED.toString())) {
                tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.rejected);
            } else
            if (item.status.equals(RequestStatus.PROCESSING.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.yellow));
                tvStatus.setText(R.string.processing);
            } else
            if (item.status.equals(RequestStatus.FAILED.toString())) {
                tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.failed);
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
