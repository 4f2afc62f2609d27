/*
 * Shows the signed-in customer's earning records from the ApiUrls.MY_EARNING endpoint as a list
 * with totals, and lets the user narrow them by number and date range. onCreate binds the views,
 * shows a shimmer placeholder and sends a request carrying only the encrypted customer id.
 * onSearchClick sends the same request with number, from date and to date added. Both requests
 * report back to onResponse, which parses a JSON array into Earning rows, sums recharge amounts
 * and commissions, and hands the rows to EarningAdapter. The date fields are filled through date
 * picker dialogs in dd/MM/yyyy form and converted to yyyy-MM-dd only when a search is sent.
 */
package com.fennotro.reports;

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
import android.widget.ImageView;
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
import org.json.JSONException;
import org.json.JSONObject;

import app.util.ValidationUtils;
import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.ResponseListener2;
import app.network.ViewUtils;

/**
 * The activity passes itself as the listener to each ApiRequest it starts, so results come back
 * through onResponse here.
 */
public class MyEarning extends AppCompatActivity implements ResponseListener2 {

    /**
     * The date fields hold dd/MM/yyyy text, and onSearchClick re-reads and re-parses all three
     * fields on every search.
     */
    public EditText fromDateInput, toDateInput, numberInput;
    public Button searchButton;

    public ListView resultList;
    public TextView totalAmountText, totalCommissionText;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;

    /**
     * The shimmer is swapped back for the list before isError is checked. On error the placeholder
     * is gone and the list keeps whatever adapter it had before, or none after the first request.
     * On success a JSONException from the array or from any missing key ends parsing, and the rows
     * and totals gathered up to that point are still shown.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        resultList.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);
        if (!isError) {

            ArrayList<MyEarning.Earning> earnings = new ArrayList<MyEarning.Earning>();

            // Totals are summed from the unrounded values and rounded once for display. Two
            // commissions of 0.005 each show as 0.01 per row but as 0.01 in total, not 0.02.
            BigDecimal totalCommission = BigDecimal.ZERO;
            BigDecimal totalRechargeAmount = BigDecimal.ZERO;
            try {
                JSONArray array = new JSONArray(response);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    String number = object.getString("number");
                    String rechargeAmount = object.getString("recharge_amount");
                    String operatorID = object.getString("operator_id");
                    String operatorName = object.getString("operator_name");
                    String service = object.getString("service");
                    String creditAmount = object.getString("credit_amount");
                    String debitAmount = object.getString("debit_amount");
                    String walletBalance = object.getString("wallet_balance");
                    String transactionType = object.getString("transaction_type");
                    String transactionID = object.getString("txn_id");
                    String remark = object.getString("remark");
                    String transactionDate = object.getString("recharge_date");
                    String customerName = object.getString("name");
                    String operatorIcon = object.getString("icon");

                    // Amounts that cannot be parsed count as zero
                    BigDecimal rechargeAmountBig;
                    try {
                        rechargeAmountBig = new BigDecimal(rechargeAmount);
                    } catch (Exception e) {
                        rechargeAmountBig = BigDecimal.ZERO;
                    }
                    BigDecimal commissionBig;
                    try {
                        commissionBig = new BigDecimal(creditAmount);
                    } catch (Exception e) {
                        commissionBig = BigDecimal.ZERO;
                    }

                    // The current time is the default and stays in place when recharge_date does
                    // not match yyyy-MM-dd HH:mm:ss.
                    Date date = new Date();
                    try {
                        date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(transactionDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // The date is converted to a 12-hour form with an AM/PM marker, so a time of
                    // 14:07:09 is shown as 02:07:09 PM.
                    String formattedDate = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date);

                    // The recharge amount drops trailing zeros while the commission is fixed at
                    // two decimals with HALF_UP, so "100.00" shows as 100 and "2.345" as 2.35.
                    // toPlainString keeps "1000" from appearing as 1E+3 after stripping.
                    MyEarning.Earning earning = new MyEarning.Earning(number, rechargeAmountBig.stripTrailingZeros().toPlainString(), operatorID, transactionID, commissionBig.setScale(2, RoundingMode.HALF_UP).toPlainString(), operatorName, service, formattedDate, customerName, operatorIcon);
                    earnings.add(earning);
                    totalCommission = totalCommission.add(commissionBig);
                    totalRechargeAmount = totalRechargeAmount.add(rechargeAmountBig);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The totals use the same two formats as the rows: commission at two decimals, amount
            // without trailing zeros.
            totalCommissionText.setText(getResources().getString(R.string.commission) + ": ₹ " + totalCommission.setScale(2, RoundingMode.HALF_UP).toPlainString());
            totalAmountText.setText(getResources().getString(R.string.amount) + ": ₹ " + totalRechargeAmount.stripTrailingZeros().toPlainString());

            MyEarning.EarningAdapter adapter = new MyEarning.EarningAdapter(MyEarning.this, R.layout.list_item_earning, earnings);
            resultList.setAdapter(adapter);
            // When there are no rows, the list hides itself and emptyView is shown instead.
            resultList.setEmptyView(emptyView);

            // A new listener is attached after each successful response and receives this
            // activity.
            resultList.setOnItemClickListener(new MyEarningItemClickListener(MyEarning.this));
        }
    }

    /**
     * Builds one list row per Earning from the layout id passed in by onResponse. items is the
     * same list handed to the ArrayAdapter superclass, so both see the same rows.
     */
    public static class EarningAdapter extends ArrayAdapter<MyEarning.Earning> {
        public Context context;
        public int resource;
        public ArrayList<MyEarning.Earning> items;

        public EarningAdapter(Context context, int resource, ArrayList<MyEarning.Earning> items) {
            super(context, resource, items);
            this.context = context;
            this.resource = resource;
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(resource, null);

            ImageView icon = (ImageView) convertView.findViewById(R.id.ivOperator);
            TextView number = (TextView) convertView.findViewById(R.id.tvNumber);
            TextView operator = (TextView) convertView.findViewById(R.id.tvOperator);
            TextView commission = (TextView) convertView.findViewById(R.id.tvCommission);
            TextView amount = (TextView) convertView.findViewById(R.id.tvAmount);
            TextView transactionID = (TextView) convertView.findViewById(R.id.tvTransactionID);
            TextView dateTime = (TextView) convertView.findViewById(R.id.tvDateTime);
            TextView commissionLable = (TextView) convertView.findViewById(R.id.tvCommissionLabel);
            TextView customerName = (TextView) convertView.findViewById(R.id.tvCustomerName);

            commissionLable.setText(context.getResources().getString(R.string.commission) + ": ");

            MyEarning.Earning earning = items.get(position);

            // operatorIcon is passed to AppUtils.loadBannerImage as received, and it also decides
            // below whether the operator name is shown.
            AppUtils.loadBannerImage(context, icon, earning.operatorIcon);
            number.setText(earning.number);
            operator.setText(earning.operatorName);
            amount.setText("₹ " + earning.rechargeAmount);
            transactionID.setText("Tx. ID. " + earning.transactionId);
            dateTime.setText(earning.dateTime);
            commission.setText("₹ " + earning.commission);
            // Operator name is only shown when there is no operator icon
            operator.setVisibility((earning.operatorIcon.equals("") ? View.VISIBLE : View.GONE));

            customerName.setText(earning.customerName);

            return convertView;
        }
    }

    /**
     * Holds one record as display-ready strings. commission is already rounded to two decimals,
     * rechargeAmount has trailing zeros removed, and dateTime is in dd/MM/yyyy hh:mm:ss aa form.
     * operatorId and service are stored but not shown by EarningAdapter.
     */
    public static class Earning {
        public String number, rechargeAmount, operatorId, transactionId, commission, operatorName, service, dateTime, customerName, operatorIcon;

        public Earning(String number, String rechargeAmount, String operatorId, String transactionId, String commission, String operatorName, String service, String dateTime, String customerName, String operatorIcon) {
            this.number = number;
            this.rechargeAmount = rechargeAmount;
            this.operatorId = operatorId;
            this.transactionId = transactionId;
            this.commission = commission;
            this.operatorName = operatorName;
            this.service = service;
            this.dateTime = dateTime;
            this.customerName = customerName;
            this.operatorIcon = operatorIcon;
        }
    }

    /**
     * Views must be bound before the request is sent, because onResponse writes to resultList,
     * shimmerLayout, emptyView and both total fields.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_earning);

        getSupportActionBar().setTitle(R.string.my_earning);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        resultList = (ListView) findViewById(R.id.lvEarning);
        fromDateInput = (EditText) findViewById(R.id.txtFromDate);
        toDateInput = (EditText) findViewById(R.id.txtToDate);
        numberInput = (EditText) findViewById(R.id.txtNumber);
        searchButton = (Button) findViewById(R.id.btnSearch);
        totalCommissionText = (TextView) findViewById(R.id.tvTotalCommission);
        totalAmountText = (TextView) findViewById(R.id.tvTotalAmount);
        emptyView = (RelativeLayout) findViewById(R.id.empty_view);
        shimmerLayout = (ShimmerFrameLayout) findViewById(R.id.shimmer_layout);

        // Keeps the soft keyboard hidden when the window gains focus, even though the screen has
        // text inputs.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        HashMap<String, String> data = new HashMap<String, String>();
        // The first load sends only the customer id, with none of the number or date keys that
        // onSearchClick adds.
        data.put("id", AppUtils.encryptAes(AppUtils.sessionCustomerId));

        // The shimmer placeholder stays visible until a response swaps it for the list.
        resultList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        new ApiRequest(this, this, ApiUrls.MY_EARNING, data, this, Boolean.FALSE).execute();

        ViewUtils.initSearchViews(
                fromDateInput,
                toDateInput,
                searchButton
        );
    }

    /**
     * Up navigation runs the back action first, then also lets the superclass handle it.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Opens the picker on the date already in the field, or on today when the field is empty. Text
     * that fails dd/MM/yyyy parsing is replaced by whatever FormInputHelper.dateFromParseError
     * returns for that exception.
     */
    public void onFromDateClick(View v) {
        Calendar c = Calendar.getInstance();
        if (!ValidationUtils.textEquals(fromDateInput, "")) {
            Date date = null;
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
        DatePickerDialog datePickerDialog = new DatePickerDialog(MyEarning.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                Date date = null;
                try {
                    // The picker's month is zero-based, so 1 is added. Day 5 of month 0 builds
                    // "5/1/" plus the year, which dd/MM/yyyy parsing still accepts because
                    // single-digit fields are allowed on input.
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (month +1) + "/" + year);
                } catch (ParseException e) {
                    date = FormInputHelper.dateFromParseError(e);
                }
                String formattedDate = FormInputHelper.formatDate("dd/MM/yyyy", date);
                fromDateInput.setText(formattedDate);
            }

        }
                ,
                year, month, day);
        FormInputHelper.showMaxDatePicker(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    /**
     * Mirrors onFromDateClick, but seeds from and writes to the to-date field.
     */
    public void onToDateClick(View v) {
        Calendar c = Calendar.getInstance();
        if (!ValidationUtils.textEquals(toDateInput, "")) {
            Date date = null;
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
        DatePickerDialog datePickerDialog = new DatePickerDialog(MyEarning.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Date date = null;
                try {
                    // Same zero-based month shift as in the from-date picker.
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (month +1)  + "/" + year);
                } catch (ParseException e) {
                    date = FormInputHelper.dateFromParseError(e);
                }
                String formattedDate = FormInputHelper.formatDate("dd/MM/yyyy", date);
                toDateInput.setText(formattedDate);
            }

        }
                ,
                year, month, day);
        FormInputHelper.showMaxDatePicker(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    /**
     * Every value, empty ones included, is passed through AppUtils.encryptAes, so the id, number,
     * from_date and to_date keys are always sent. A blank number field sends the encrypted form of
     * an empty string.
     */
    public void onSearchClick(View v) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("id", AppUtils.encryptAes(AppUtils.sessionCustomerId));
        data.put("number", (ValidationUtils.textEquals(numberInput, "") ? AppUtils.encryptAes("") : AppUtils.encryptAes(numberInput.getText().toString().trim())));

        String apiFromDate = "";
        // Converts the dd/MM/yyyy display form to yyyy-MM-dd for the API. Typed text that fails to
        // parse is sent as an empty date, the same as a blank field.
        if (!ValidationUtils.textEquals(fromDateInput, "")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
                apiFromDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                apiFromDate = "";
                e.printStackTrace();
            }
        }

        String apiToDate = "";
        if (!ValidationUtils.textEquals(toDateInput, "")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
                apiToDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                apiToDate = "";
                e.printStackTrace();
            }
        }

        data.put("from_date", AppUtils.encryptAes(apiFromDate));
        data.put("to_date", AppUtils.encryptAes(apiToDate));

        // The response reaches onResponse, which replaces the adapter and totals with the filtered
        // result. Unlike onCreate, the shimmer is not shown first.
        new ApiRequest(this, this, ApiUrls.MY_EARNING, data, this, Boolean.TRUE).execute();
    }
}
