/*
 * Shows a member's wallet top-up history for an optional date range. When launched with a Member
 * in the "Details" extra, onCreate binds the views, retitles the bar with that member, records the
 * member's id and clicks the search button at once. onSearchClick turns the dd/MM/yyyy inputs into
 * yyyy-MM-dd parameters and sends an ApiRequest with this activity as listener. The reply
 * therefore reaches onResponse, which parses it as a JSON array and hands it to
 * TopupHistoryAdapter. The adapter lays out each entry by its transaction type. Two date-click
 * handlers fill the inputs through date picker dialogs.
 */
package com.fennotro.reports;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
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
import com.fennotro.data.Member;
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

import app.util.OperatorUtils;
import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.ImageIds;
import app.network.ResponseListener2;
import app.network.ViewUtils;
import app.util.ValidationUtils;

public class WalletTopup extends AppCompatActivity implements ResponseListener2 {

    public EditText fromDateInput, toDateInput;
    public Button searchButton;
    public ListView fundRequestList;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;
    /**
     * Id of the member whose history is requested. It stays empty unless the activity was opened
     * with a "Details" extra, and onSearchClick always sends it as downline_id.
     */
    public String downlineId = "";

    @Override
    public void onResponse(String response, boolean isError) {
        // Any reply replaces the shimmer placeholder with the list; only a non-error one fills it.
        fundRequestList.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);
        // On an error reply, the list keeps whatever adapter it had before.
        if (!isError) {

            // Entries are added one at a time, so if parsing fails part-way, the entries read
            // before the failure are still shown. A reply that is not a JSON array yields an empty
            // list.
            ArrayList<JSONObject> items = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(response);
                for (int i = 0; i < array.length(); i++) {
                    items.add(array.getJSONObject(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Each successful reply replaces the adapter. When there are no entries, emptyView is
            // shown in place of the list.
            TopupHistoryAdapter adapter = new TopupHistoryAdapter(this, R.layout.list_item_fund_request, items);
            fundRequestList.setAdapter(adapter);
            fundRequestList.setEmptyView(emptyView);
        }
    }

    /**
     * Renders one history entry per row straight from the raw JSON objects, with no model class in
     * between.
     */
    public class TopupHistoryAdapter extends ArrayAdapter<JSONObject> {

        public Context context;
        public int itemLayoutId;
        public ArrayList<JSONObject> items;

        public TopupHistoryAdapter(Context context, int itemLayoutId, ArrayList<JSONObject> items) {
            super(context, itemLayoutId, items);
            this.context = context;
            this.itemLayoutId = itemLayoutId;
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on each call, so settings made for one row, such as hiding
            // toLayout, never carry over to another row.
            View listItemView = LayoutInflater.from(context).inflate(itemLayoutId, null);
            TextView txtAmount = listItemView.findViewById(R.id.tvAmount);
            TextView txtTransactionID = listItemView.findViewById(R.id.tvTransactionNumber);
            TextView txtSourceBank = listItemView.findViewById(R.id.tvFromBank);
            TextView txtDestinationBank = listItemView.findViewById(R.id.tvToBank);
            TextView txtStatus = listItemView.findViewById(R.id.tvStatus);
            TextView txtRequestedOn = listItemView.findViewById(R.id.tvRequestDate);
            RelativeLayout to_layout = listItemView.findViewById(R.id.toLayout);
            TextView txtTextView1 = listItemView.findViewById(R.id.tv1);
            // Fields start blank so that a row whose JSON read fails shows nothing rather than
            // layout defaults.
            txtAmount.setText("");
            txtTransactionID.setText("");
            txtSourceBank.setText("");
            txtDestinationBank.setText("");
            txtStatus.setText("");
            txtRequestedOn.setText("");
            JSONObject obj = items.get(position);
            try {
                // getString throws on any missing key, so every one of these keys must be present.
                // Otherwise the whole row drops to the outer catch and shows only blanks.
                String credit_amount = obj.getString("credit_amount"),
                        debit_amount = obj.getString("debit_amount"),
                        transaction_type = obj.getString("transaction_type"),
                        remark = obj.getString("remark"),
                        created_at = obj.getString("created_at"),
                        fund_transfer_id = obj.getString("fund_transfer_id"),
                        fund_request_id = obj.getString("fund_request_id"),
                        downline_id = obj.getString("downline_id"),
                        downline_customer = obj.getString("downline_customer"),
                        fund_transfer_by = obj.getString("transferer_id"),
                        fund_transfer_by_name = obj.getString("transferer"),
                        payment_mode = obj.getString("payment_mode"),
                        utr_number = obj.getString("utr_number"),
                        upi_txn_id = obj.getString("upi_txn_id"),
                        upi_app_name = obj.getString("upi_app_name"),
                        bank_id = obj.getString("from_bank_id"),
                        from_bank = obj.getString("from_bank"),
                        to_bank = obj.getString("to_bank");

                BigDecimal creditAmount, debitAmount;

                // An amount that is not a number, such as the text "null", counts as zero.
                try {
                    creditAmount = new BigDecimal(credit_amount);
                } catch (Exception e) {
                    creditAmount = BigDecimal.ZERO;
                }
                try {
                    debitAmount = new BigDecimal(debit_amount);
                } catch (Exception e) {
                    debitAmount = BigDecimal.ZERO;
                }

                // Credit is shown when it is above zero, otherwise debit. For example, credit
                // "0.00" with debit "250.00" gives "₹ 250": stripTrailingZeros yields 25E+1 and
                // toPlainString writes it without the exponent. Credit "150.50" gives "₹ 150.5".
                txtAmount.setText("₹ " + ((creditAmount.compareTo(BigDecimal.ZERO) == 1) ? creditAmount : debitAmount).stripTrailingZeros().toPlainString());

                Date requestDate;
                String requestedOn = "";
                try {
                    // created_at is read as yyyy-MM-dd HH:mm:ss and shown as dd/MM/yyyy on a
                    // 12-hour clock, so a time of 14:05:00 appears as 02:05:00 followed by the PM
                    // marker. If parsing fails, the date stays blank.
                    requestDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(created_at);
                    requestedOn = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(requestDate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                txtRequestedOn.setText(requestedOn);


                // Rows are laid out by comparing transaction_type with the string form of the
                // ImageIds constants. Any other type shows only the amount and the date.
                if (transaction_type.equals(ImageIds.FUND_REQUEST.toString())) {
                    txtTransactionID.setText("Tx. No. " + utr_number);
                    txtSourceBank.setText(from_bank);
                    txtDestinationBank.setText(to_bank);
                    txtStatus.setTextColor(getResources().getColor(R.color.green));
                    txtStatus.setText(R.string.approved);
                } else if (transaction_type.equals(ImageIds.FUND_TRANSFER.toString())) {
                    // Transfers have no destination bank, so toLayout is hidden and the
                    // source-bank field names who moved the funds instead.
                    txtTransactionID.setText("FUND TRANSFER");
                    to_layout.setVisibility(View.GONE);
                    // A positive credit marks the row as a credit in green. A zero credit,
                    // including one that could not be parsed, marks it as a debit in red.
                    if (creditAmount.compareTo(BigDecimal.ZERO) == 1) {
                        txtStatus.setTextColor(getResources().getColor(R.color.green));
                        txtStatus.setText(R.string.credit);
                    } else {
                        txtStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                        txtStatus.setText(R.string.debit);
                    }
                    txtTextView1.setText((creditAmount.compareTo(BigDecimal.ZERO) == 1) ? "Credited by:" : "Debited by:");
                    // A transferer_id of exactly "1" is shown as ADMIN; any other id shows the
                    // transferer name.
                    txtSourceBank.setText(fund_transfer_by.equals("1") ? "ADMIN" : fund_transfer_by_name);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return listItemView;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_topup);

        getSupportActionBar().setTitle(R.string.member_wallet_topup);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        fromDateInput = findViewById(R.id.txtFromDate);
        toDateInput = findViewById(R.id.txtToDate);
        searchButton = findViewById(R.id.btnSearch);
        fundRequestList = findViewById(R.id.lvFundRequest);
        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Intent intent = getIntent();
        // Without a "Details" extra, no search starts here and downlineId stays empty.
        if (intent.hasExtra("Details")) {
            Member obj = (Member) intent.getSerializableExtra("Details");
            getSupportActionBar().setTitle(obj.getFirstName() + " " + obj.getLastName() + " (" + obj.getDisplayID() + ")");
            downlineId = obj.getID();
            fundRequestList.setVisibility(View.GONE);
            // The shimmer shows until onResponse handles the reply.
            shimmerLayout.setVisibility(View.VISIBLE);
            // Starts the first search at once, before ViewUtils.initDateFilter runs below.
            searchButton.performClick();
        }

        ViewUtils.initDateFilter(searchButton, fromDateInput, toDateInput);
    }

    /**
     * Treats the action-bar up arrow as a back press.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Opens a date picker seeded with the date already in the from field, or with today when the
     * field is empty. The picked date is written back with the dd/MM/yyyy pattern.
     */
    public void onFromDateClick(View view) {
        Calendar c = Calendar.getInstance();

        if(!ValidationUtils.textEquals(fromDateInput, "")) {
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

        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                Date date;
                try {
                    // DatePicker months run from 0 to 11, hence month + 1. Picking day 5 of month
                    // index 0 builds "5/1/" plus the year, which the dd/MM/yyyy pattern still
                    // parses before the date is formatted again.
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (month + 1) + "/" + year);
                } catch (ParseException e) {
                    date = FormInputHelper.dateFromParseError(e);
                }
                String newDate = FormInputHelper.formatDate("dd/MM/yyyy", date);
                fromDateInput.setText(newDate);
            }
        }, year, month, day);
        // Nothing in this method calls show on the dialog itself; displaying it is left to
        // FormInputHelper.showMaxDatePicker.
        FormInputHelper.showMaxDatePicker(dialog.getDatePicker(), dialog);
    }

    /**
     * Follows the same flow as onFromDateClick, but reads and writes the to-date field.
     */
    public void onToDateClick(View view) {
        Calendar c = Calendar.getInstance();
        if(!ValidationUtils.textEquals(toDateInput, "")) {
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

        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                Date date;
                try {
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (month + 1) + "/" + year);
                } catch (ParseException e) {
                    date = FormInputHelper.dateFromParseError(e);
                }
                String newDate = FormInputHelper.formatDate("dd/MM/yyyy", date);
                toDateInput.setText(newDate);
            }
        }, year, month, day);
        FormInputHelper.showMaxDatePicker(dialog.getDatePicker(), dialog);
    }

    /**
     * Collects both date fields and the downline id into request parameters.
     */
    public void onSearchClick(View view) {
        HashMap<String, String> params = new HashMap<>();

        String from_date = "";
        // The day/month/year text is reordered to year-month-day with dashes. A from-date that
        // fails to parse is sent as an empty string, the same as a blank field.
        if (!ValidationUtils.textEquals(fromDateInput, "")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
                from_date = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // The to-date follows the same rules as the from-date.
        String to_date = "";
        if (!ValidationUtils.textEquals(toDateInput, "")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
                to_date = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Both date strings, either of which may be empty, go to OperatorUtils.putDateRange
        // together with their parameter names.
        OperatorUtils.putDateRange(from_date, params, "from_date", to_date, "to_date");
        // downline_id is always added, passed through AppUtils.encryptAes, even when downlineId is
        // empty.
        params.put("downline_id", AppUtils.encryptAes(downlineId));
        // The reply comes back through onResponse, because this activity is the listener.
        new ApiRequest(this, this, ApiUrls.MEMBER_WALLET_TOPUP, params, this, Boolean.TRUE).execute();
    }
}
