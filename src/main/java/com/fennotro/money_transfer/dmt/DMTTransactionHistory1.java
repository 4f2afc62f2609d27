/*
 * Shows a paged list of money transfer transactions, filtered by a from date, a to date and a
 * transaction ID. Each search first sends a count request, and when that answers, a list request
 * for the page starting at offset. Both answers arrive in onResponse, which tells them apart only
 * by the shared requestType field, so that field must be set before each request is executed. The
 * first page (offset 0) builds a fresh MergeAdapter with a TransactionItem row type and a scroll
 * listener, and later pages are appended to historyData. Once offset reaches totalCount from the
 * count answer, the loader is told everything has been loaded.
 */
package com.fennotro.money_transfer.dmt;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.FormInputHelper;
import com.fennotro.ecommerce.data.EmptyRecyclerView;
import com.fennotro.edigital_pe.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.ResponseListener2;
import app.network.TransactionStatus;
import app.network.ViewUtils;
import app.util.OperatorUtils;
import app.paging.EndlessScrollListener;
import app.recycler.ItemAdapter;
import app.recycler.ItemList;
import app.recycler.ItemViewHolder;
import app.recycler.MergeAdapter;
import app.util.ValidationUtils;

public class DMTTransactionHistory1 extends AppCompatActivity implements ResponseListener2 {

    public EditText fromDateInput, toDateInput, transactionIdInput;
    public EmptyRecyclerView recyclerView;
    public ShimmerFrameLayout shimmerLayout;
    public RelativeLayout emptyView;
    public Button searchButton;
    /**
     * offset is both the number of rows already held and the start position sent with the next
     * list request. totalCount holds the last count answer and is compared with offset to stop
     * paging.
     */
    public int offset = 0, totalCount = 0;
    /**
     * Rows are kept as maps keyed by field name. A new list replaces this one on every first page,
     * so anything holding an older instance stops receiving rows.
     */
    public ItemList<HashMap<String, String>> historyData = new ItemList<>();
    public MergeAdapter adapter;
    public EndlessScrollListener loader;
    /**
     * Holds whichever of countRequestType or listRequestType was sent last. onResponse parses the
     * answer according to this value and ignores any answer while it still has its initial 0.
     */
    public Integer requestType = 0;
    public final Integer countRequestType = 1, listRequestType = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dmttransaction_history1);

        getSupportActionBar().setTitle(R.string.transaction_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        fromDateInput = (EditText) findViewById(R.id.txtFromDate);
        toDateInput = (EditText) findViewById(R.id.txtToDate);
        transactionIdInput = (EditText) findViewById(R.id.txtTransactionID);
        recyclerView = (EmptyRecyclerView) findViewById(R.id.rvReport);
        searchButton = (Button) findViewById(R.id.btnSearch);
        emptyView = (RelativeLayout) findViewById(R.id.empty_view);
        shimmerLayout = (ShimmerFrameLayout) findViewById(R.id.shimmer_layout);

        // The empty view is attached before any data arrives. requestCount then shows the shimmer
        // until the first page of rows comes back.
        recyclerView.setEmptyView(emptyView);
        requestCount();

        ViewUtils.applyViewStyle(searchButton, fromDateInput, toDateInput);
    }

    /**
     * Opens a date picker for the from date, starting at the date already in the field, or at
     * today when the field is empty. The chosen date is written back as dd/MM/yyyy, the same form
     * requestCount and requestTransactions parse.
     */
    public void onFromDateClick(View v) {
        Calendar cal = Calendar.getInstance();
        if (!ValidationUtils.textEquals(fromDateInput, "")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
            } catch (ParseException e) {
                // A typed date that does not parse as dd/MM/yyyy is replaced by whatever
                // FormInputHelper.onParseError returns, and the picker opens at that date.
                date = FormInputHelper.onParseError(e);
            }
            cal.setTime(date);
        }
        int pYear = cal.get(Calendar.YEAR);
        int pMonth = cal.get(Calendar.MONTH);
        int pDay = cal.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog mDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker datepicker, int selectedYear, int selectedMonth, int selectedDay) {
                Date date;
                try {
                    // DatePicker months count from 0, so 1 is added. Month index 2 with day 5
                    // builds "5/3/" plus the year, which the parser accepts with single digits,
                    // and formatDate writes it back as "05/03/" plus the year.
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(selectedDay + "/" + (selectedMonth + 1) + "/" + selectedYear);
                } catch (ParseException e) {
                    date = FormInputHelper.onParseError(e);
                }
                String currentDate = FormInputHelper.formatDate("dd/MM/yyyy", date);
                fromDateInput.setText(currentDate);
            }
        }, pYear, pMonth, pDay);
        FormInputHelper.showMaxDatePicker(mDatePicker.getDatePicker(), mDatePicker);
    }

    /**
     * Mirrors onFromDateClick, but reads and writes the to date field.
     */
    public void onToDateClick(View v) {
        Calendar cal = Calendar.getInstance();
        if (!ValidationUtils.textEquals(toDateInput, "")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
            } catch (ParseException e) {
                date = FormInputHelper.onParseError(e);
            }
            cal.setTime(date);
        }
        int pYear = cal.get(Calendar.YEAR);
        int pMonth = cal.get(Calendar.MONTH);
        int pDay = cal.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog mDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker datepicker, int selectedYear, int selectedMonth, int selectedDay) {
                Date date;
                try {
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(selectedDay + "/" + (selectedMonth + 1) + "/" + selectedYear);
                } catch (ParseException e) {
                    date = FormInputHelper.onParseError(e);
                }
                String currentDate = FormInputHelper.formatDate("dd/MM/yyyy", date);
                toDateInput.setText(currentDate);
            }
        }, pYear, pMonth, pDay);
        FormInputHelper.showMaxDatePicker(mDatePicker.getDatePicker(), mDatePicker);
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if(!isError) {
            // The count request is answered first, then pages of transactions are loaded
            if(requestType.compareTo(countRequestType) == 0) {
                Integer count = 0;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // "count" arrives as a string. If it cannot be read, count stays 0, because a
                    // JSON error is printed and any other exception, such as a non-numeric value,
                    // is swallowed. The list request is still sent afterwards.
                    count = Integer.parseInt(jsonObject.getString("count"));
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) { }
                totalCount = count;
                // Chaining the list request here means totalCount is already set when the first
                // page arrives and offset is compared with it.
                requestTransactions();
            } else if(requestType.compareTo(listRequestType) == 0) {
                ArrayList<HashMap<String, String>> items = new ArrayList<>();
                try {
                    // Each element must carry every key read below. getString throws JSONException
                    // on a missing key, which ends the loop and keeps only the rows parsed before
                    // it.
                    JSONArray jsonArray = new JSONArray(response);
                    for(int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String sender = jsonObject.getString("sender");
                        String account_number = jsonObject.getString("account_number");
                        String amount = jsonObject.getString("amount");
                        String gst = jsonObject.getString("gst");
                        String status = jsonObject.getString("status");
                        String ref_no = jsonObject.getString("ref_no");
                        String txn_id = jsonObject.getString("txn_id");
                        String description = jsonObject.getString("description");
                        String banking_name = jsonObject.getString("banking_name");
                        String created_at = jsonObject.getString("created_at");
                        String operator_name = jsonObject.getString("operator_name");

                        // The server's "charges" field is stored under "ccf", the key
                        // DMTTransactionHistoryDetails reads for charges.
                        String ccf = jsonObject.getString("charges");
                        String tds = jsonObject.getString("tds");
                        // name is always empty here, and DMTTransactionHistoryDetails hides its
                        // bank row when name is empty.
                        String name = "";

                        HashMap<String, String> map = new HashMap<>();
                        map.put("sender", sender);
                        map.put("account_number", account_number);
                        map.put("amount", amount);
                        map.put("ccf", ccf);
                        map.put("gst", gst);
                        map.put("tds", tds);
                        map.put("status", status);
                        map.put("ref_no", ref_no);
                        map.put("txn_id", txn_id);
                        map.put("description", description);
                        map.put("banking_name", banking_name);
                        map.put("created_at", created_at);
                        map.put("name", name);
                        map.put("operator_name", operator_name);

                        items.add(map);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // offset is 0 on the first load and after every search. In that case the list,
                // adapter, layout manager and scroll listener are all rebuilt instead of appending
                // to an earlier search's rows.
                if(offset == 0) {
                    adapter = new MergeAdapter();
                    recyclerView.setAdapter(adapter);

                    LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(layoutManager);

                    historyData = new ItemList<>();
                    historyData.addAll(items);

                    TransactionItem transactionItem = new TransactionItem(DMTTransactionHistory1.this, R.layout.dmt_transaction_view);
                    // TransactionItem accepts any HashMap, so every row in historyData is bound by
                    // it.
                    Collections.addAll(adapter.itemAdapters, transactionItem);
                    adapter.addItemList(historyData);
                    loader = new DMTTransactionHistoryScrollListener(DMTTransactionHistory1.this, recyclerView, R.layout.item_loading);
                    adapter.setLoadMore(loader);
                    adapter.registerAdapterDataObserver(new DMTTransactionHistoryDataObserver(this));
                } else {
                    // Later pages reuse the adapter and loader created when offset was 0 and only
                    // append rows.
                    historyData.addAll(items);
                    loader.onPageLoaded();
                    adapter.notifyDataSetChanged();
                }

                // The next list request starts after the last row held. For example, with
                // totalCount 25 and pages of 10, offset goes 10, 20, 25, and onAllLoaded fires at
                // 25.
                offset = historyData.size();
                recyclerView.setVisibility(View.VISIBLE);
                shimmerLayout.setVisibility(View.GONE);

                // Every transaction has been loaded
                if(offset == totalCount)
                    loader.onAllLoaded();
            }
        }
    }

    /**
     * Resetting offset makes the next list answer take the first-page path, which replaces the
     * rows of the previous search.
     */
    public void onSearchClick(View v) {
        offset = 0;
        requestCount();
    }

    /**
     * Sends the list request for the page beginning at offset, with the same filters as
     * requestCount. A date typed as 05/03/ plus the year is sent as the year plus -03-05. A field
     * that is empty or fails to parse passes an empty string to OperatorUtils.putDateRange.
     */
    public final void requestTransactions() {
        HashMap<String, String> params = new HashMap<>();

        String fromDate = "";
        if (!ValidationUtils.textEquals(fromDateInput, "")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
                fromDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        String toDate = "";
        if (!ValidationUtils.textEquals(toDateInput, "")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
                toDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        OperatorUtils.putDateRange(fromDate, params, "from_date", toDate, "to_date");

        ValidationUtils.putText(transactionIdInput, params, "transaction_id");
        // Only the list request carries offset; the count request sends filters alone.
        params.put("offset", AppUtils.encryptAes(String.valueOf(offset)));

        // Set before execute so that onResponse parses the answer as a JSON array of transactions.
        requestType = listRequestType;
        new ApiRequest(DMTTransactionHistory1.this, this, ApiUrls.DMT_TRANSACTION_LIST, params, DMTTransactionHistory1.this, false).execute();
    }

    /**
     * Starts a search by showing the shimmer placeholder, hiding the list and asking for the
     * number of matching transactions, using the same date and ID filters that requestTransactions
     * sends later. It leaves offset alone; onSearchClick resets it before calling this.
     */
    public final void requestCount() {
        shimmerLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        HashMap<String, String> params = new HashMap<>();

        String fromDate = "";
        if (!ValidationUtils.textEquals(fromDateInput, "")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
                fromDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        String toDate = "";
        if (!ValidationUtils.textEquals(toDateInput, "")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
                toDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        OperatorUtils.putDateRange(fromDate, params, "from_date", toDate, "to_date");

        ValidationUtils.putText(transactionIdInput, params, "transaction_id");

        // onResponse reads this value to parse a JSON object with a "count" field and then chain
        // requestTransactions.
        requestType = countRequestType;
        new ApiRequest(DMTTransactionHistory1.this, this, ApiUrls.DMT_TRANSACTION_COUNT, params, DMTTransactionHistory1.this, false).execute();
    }

    /**
     * Row type registered with the MergeAdapter on the first page. It inflates layoutResId for
     * each row and fills the row from one transaction map.
     */
    public class TransactionItem extends ItemAdapter {

        public Context context;
        public int layoutResId;

        public TransactionItem(Context context, int layoutResId) {
            this.context = context;
            this.layoutResId = layoutResId;
        }

        @Override
        public boolean isForItem(Object item) {
            // Matches any HashMap, whatever its keys.
            return item instanceof HashMap<?, ?>;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent) {
            return new TransactionViewHolder(inflate(parent, layoutResId));
        }

        @Override
        public void bindViewHolder(ItemViewHolder holder, Object item) {
            TransactionViewHolder viewHolder = (TransactionViewHolder) holder;

            HashMap<String, String> map = (HashMap<String, String>) item;
            String amount = map.get("amount");
            String status = map.get("status");
            String sender = map.get("sender");
            String banking_name = map.get("banking_name");
            String transactionId = map.get("txn_id");
            String transactionDate = map.get("created_at");
            String operatorName = map.get("operator_name");

            viewHolder.amountText.setText(amount);
            viewHolder.operatorText.setText(operatorName);

            // A status matching none of the five branches leaves statusText unchanged.
            if(status.equals(TransactionStatus.SUCCESS.toString())) {
                OperatorUtils.setTextColorResource(context, R.color.green, viewHolder.statusText);
                viewHolder.statusText.setText(R.string.success);
            } else if(status.equals(TransactionStatus.FAILED.toString())) {
                OperatorUtils.setTextColorResource(context, android.R.color.holo_red_dark, viewHolder.statusText);
                viewHolder.statusText.setText(R.string.failed);
            } else if(status.equals(TransactionStatus.PENDING.toString())) {
                OperatorUtils.setTextColorResource(context, R.color.yellow, viewHolder.statusText);
                viewHolder.statusText.setText(R.string.pending);
            } else if(status.equals(TransactionStatus.REFUND.toString())) {
                OperatorUtils.setTextColorResource(context, R.color.blue, viewHolder.statusText);
                viewHolder.statusText.setText(R.string.refund);
            } else if(status.equals(TransactionStatus.REQUEST.toString())) {
                viewHolder.statusText.setTextColor(getResources().getColor(R.color.gray));
                viewHolder.statusText.setText(R.string.request);
            }

            viewHolder.senderText.setText(sender);
            viewHolder.receiverText.setText(banking_name);
            viewHolder.transactionIdText.setText("Tx. ID " + transactionId);

            // Starts as the current time, which is what is shown if created_at does not match
            // yyyy-MM-dd HH:mm:ss.
            Date date = new Date();
            try {
                date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(transactionDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The 24-hour server time is shown in 12-hour form with a marker, so 14:05:09 becomes
            // 02:05:09 PM.
            String currentDate = FormInputHelper.formatDate("dd/MM/yyyy hh:mm:ss aa", date);
            viewHolder.dateText.setText(currentDate);

            // The same map is handed to the click listener, so the details for this row come from
            // it.
            viewHolder.itemView.setOnClickListener(new TransactionDetailsClickListener(this, map));

            ViewUtils.applyViewStyle(viewHolder.itemView);
        }

        /**
         * Holds the row's text views, looked up once when the view is created, so bindViewHolder
         * can reuse them on recycled rows.
         */
        public class TransactionViewHolder extends ItemViewHolder<HashMap<String, String>> {

            public TextView amountText, statusText, senderText, receiverText, transactionIdText, dateText, operatorText;

            public TransactionViewHolder(View itemView) {
                super(itemView);

                amountText = (TextView) itemView.findViewById(R.id.tvAmount);
                statusText = (TextView) itemView.findViewById(R.id.tvStatus);
                senderText = (TextView) itemView.findViewById(R.id.tvSender);
                receiverText = (TextView) itemView.findViewById(R.id.tvReceiver);
                transactionIdText = (TextView) itemView.findViewById(R.id.tvTransactionID);
                dateText = (TextView) itemView.findViewById(R.id.tvDate);
                operatorText = (TextView) itemView.findViewById(R.id.tvOperator);
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
