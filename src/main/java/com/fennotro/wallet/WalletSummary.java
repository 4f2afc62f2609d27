/*
 * Lists wallet credits and debits and shows the current wallet balance, optionally filtered by a
 * date range. onCreate shows a shimmer placeholder and requests the unfiltered summary. onResponse
 * parses the JSON array into Wallet rows and swaps the shimmer for the list. The balance arrives
 * separately through onValue. The two date fields are filled from picker dialogs in dd/MM/yyyy,
 * and onSearchClick converts them to yyyy-MM-dd and sends the same summary request with them.
 */
package com.fennotro.wallet;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.wallet.ui.WalletSummaryItemListener;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.FormInputHelper;
import com.fennotro.data.Wallet;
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

import app.constraints.RequestHandler;
import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.ResponseListener2;
import app.network.StringCallback;
import app.network.ViewUtils;
import app.network.WalletAdapter;

import app.util.ValidationUtils;

/**
 * Acts as the listener for the summary requests (ResponseListener2) and as the StringCallback that
 * receives the balance text.
 */
public class WalletSummary extends AppCompatActivity implements ResponseListener2, StringCallback {

    public TextView tvWalletBalance;
    public EditText txtFromDate, txtToDate;
    public Button btnSearch;
    public ListView lvWalletSummary;
    public ShimmerFrameLayout shimmerLayout;
    public RelativeLayout emptyView;

    /**
     * Shared by the first load and by each search. The list is shown and the shimmer hidden even
     * on an error reply.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        lvWalletSummary.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);
        // On an error the adapter is not replaced, so any earlier results stay on screen.
        if (!isError) {

            ArrayList<Wallet> wallets = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String date = jsonObject.getString("created_at");
                    // Falls back to the current time when created_at does not parse, so such a row
                    // shows the moment it was parsed.
                    Date d = new Date();
                    try {
                        d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // Converts a 24-hour server time to a 12-hour display, so an hour of 14
                    // becomes 02 followed by the PM marker.
                    date = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(d);
                    BigDecimal credit_amount, debit_amount, wallet_balance;
                    // Each amount falls back to zero on its own. Catching Exception covers both a
                    // missing key and a value BigDecimal cannot parse.
                    try {
                        credit_amount = new BigDecimal(jsonObject.getString("credit_amount"));
                    } catch (Exception e) {
                        credit_amount = BigDecimal.ZERO;
                    }
                    try {
                        debit_amount = new BigDecimal(jsonObject.getString("debit_amount"));
                    } catch (Exception e) {
                        debit_amount = BigDecimal.ZERO;
                    }
                    try {
                        wallet_balance = new BigDecimal(jsonObject.getString("wallet_balance"));
                    } catch (Exception e) {
                        wallet_balance = BigDecimal.ZERO;
                    }

                    String remark = jsonObject.getString("remark");
                    String transactionType = jsonObject.getString("transaction_type");
                    String number = null;
                    // org.json returns a JSON null as the text "null", so this keeps the number
                    // null both when the key is absent and when it holds null.
                    if (jsonObject.has("number") && !jsonObject.getString("number").equals("null")) {
                        number = jsonObject.getString("number");
                    }

                    // All amounts are rounded half-up to two decimals, so "12.345" becomes 12.35
                    // and "7" becomes 7.00.
                    Wallet web = new Wallet(date, credit_amount.setScale(2, RoundingMode.HALF_UP),
                            debit_amount.setScale(2, RoundingMode.HALF_UP),
                            wallet_balance.setScale(2, RoundingMode.HALF_UP), remark, transactionType, number);
                    wallets.add(web);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            WalletAdapter adapter = new WalletAdapter(this, R.layout.list_item_wallet, wallets);
            lvWalletSummary.setAdapter(adapter);
            lvWalletSummary.setOnItemClickListener(new WalletSummaryItemListener(this));
            // An empty array leaves the adapter with no rows, so the list shows emptyView instead.
            lvWalletSummary.setEmptyView(emptyView);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_summary);

        getSupportActionBar().setTitle(R.string.wallet_summary);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvWalletBalance = (TextView) findViewById(R.id.tvWalletBalance);
        txtFromDate = (EditText) findViewById(R.id.txtFromDate);
        txtToDate = (EditText) findViewById(R.id.txtToDate);
        btnSearch = (Button) findViewById(R.id.btnSearch);
        lvWalletSummary = (ListView) findViewById(R.id.lvWalletSummary);
        shimmerLayout = (ShimmerFrameLayout) findViewById(R.id.shimmer_layout);
        emptyView = (RelativeLayout) findViewById(R.id.empty_view);

        // The first load sends no parameters, unlike onSearchClick, which always sends both date
        // keys.
        HashMap<String, String> hashMap = new HashMap<>();
        lvWalletSummary.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        // Shows the shimmer until onResponse hides it.
        new ApiRequest(this,this, ApiUrls.WALLET_SUMMARY_URL, hashMap, this,false).execute();

        ViewUtils.setupViews(txtFromDate, txtToDate, btnSearch);

        // The balance reaches onValue through the StringCallback passed in here.
        new RequestHandler(this, this, this, false, 4).sendRequest();
    }

    /**
     * Shows the balance text exactly as received, with no formatting.
     */
    @Override
    public void onValue(String wallet_balance) {
        tvWalletBalance.setText(wallet_balance);
    }

    /**
     * Opens a picker that starts on the date already in the field, or on today when the field is
     * empty, and writes the chosen date back in dd/MM/yyyy.
     */
    public void onFromDateClick(View view) {
        final Calendar c2 = Calendar.getInstance();

        if (!ValidationUtils.isTextEqual(txtFromDate, "")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(txtFromDate.getText().toString().trim());
            } catch (ParseException e) {
                date = FormInputHelper.dateFromParseError(e);
            }

            // Only reached for a non-empty field. An empty field leaves the calendar on the
            // current date.
            c2.setTime(date);
        }

        int mYear = c2.get(Calendar.YEAR);
        int mMonth = c2.get(Calendar.MONTH);
        int mDay = c2.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Date date;
                        try {
                            // DatePicker months start at 0, hence the +1. Day 5 with monthOfYear 2
                            // gives "5/3/" and the year, which parses to the fifth of March.
                            date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                        } catch (ParseException e) {
                            date = FormInputHelper.dateFromParseError(e);
                        }

                        // Reformatting pads single digits, so "5/3/…" is stored as "05/03/…".
                        String formattedDate = FormInputHelper.formatDate("dd/MM/yyyy", date);
                        txtFromDate.setText(formattedDate);
                    }
                }, mYear, mMonth, mDay);

        DatePicker datePicker = datePickerDialog.getDatePicker();
        FormInputHelper.showMaxDatePicker(datePicker, datePickerDialog);
    }

    /**
     * Same steps as onFromDateClick, but it reads and writes the to-date field.
     */
    public void onToDateClick(View view) {
        final Calendar c2 = Calendar.getInstance();

        if (!ValidationUtils.isTextEqual(txtToDate, "")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(txtToDate.getText().toString().trim());
            } catch (ParseException e) {
                date = FormInputHelper.dateFromParseError(e);
            }

            c2.setTime(date);
        }

        int mYear = c2.get(Calendar.YEAR);
        int mMonth = c2.get(Calendar.MONTH);
        int mDay = c2.get(Calendar.DAY_OF_MONTH);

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

                        String formattedDate = FormInputHelper.formatDate("dd/MM/yyyy", date);
                        txtToDate.setText(formattedDate);
                    }
                }, mYear, mMonth, mDay);

        DatePicker datePicker = datePickerDialog.getDatePicker();
        FormInputHelper.showMaxDatePicker(datePicker, datePickerDialog);
    }

    /**
     * Sends the summary request again with the chosen range. An empty or unparseable field is sent
     * as an empty string, not left out.
     */
    public void onSearchClick(View view) {
        HashMap<String, String> hashMap = new HashMap<>();
        String fromDate = "";
        if (!ValidationUtils.isTextEqual(txtFromDate, "")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(txtFromDate.getText().toString().trim());
                // The server takes dates as yyyy-MM-dd, so "05/03/…" from the field goes out as
                // "…-03-05".
                fromDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        String toDate = "";
        if (!ValidationUtils.isTextEqual(txtToDate, "")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(txtToDate.getText().toString().trim());
                toDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Both keys are put into the map on every search, each value passed through
        // AppUtils.encryptAes first.
        hashMap.put("from_date", AppUtils.encryptAes(fromDate));
        hashMap.put("to_date", AppUtils.encryptAes(toDate));
        // Unlike the first load, this request shows no shimmer. Its reply still goes to
        // onResponse, which rebuilds the list.
        new ApiRequest(this,this, ApiUrls.WALLET_SUMMARY_URL, hashMap, this,true).execute();
    }

    /**
     * Up navigation acts like the back button, closing this screen.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

}
