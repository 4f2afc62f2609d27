/*
 * Shows recharge transactions from a single history endpoint in three ways: one recharge when
 * opened with a recharge_id, the session customer's full history otherwise, or a search by number.
 * Each request reports to onResponse, which parses the rows into Transaction objects, normalises
 * the amount and date, and replaces the list adapter. The two launch loads hide the list behind a
 * shimmer placeholder until the reply arrives, while a search leaves the list visible.
 */
package com.fennotro.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.ResponseListener2;
import app.network.TransactionAdapter;
import app.network.ViewUtils;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.data.Transaction;
import com.fennotro.edigital_pe.R;

import app.util.OperatorUtils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionHistory extends AppCompatActivity implements ResponseListener2 {
    public EditText numberInput;
    public Button searchButton;
    public ListView transactionList;
    public ShimmerFrameLayout shimmerLayout;
    public RelativeLayout emptyView;

    @Override
    public void onResponse(String response, boolean isError) {
        // The shimmer placeholder is swapped for the list on any response, a failed one too.
        transactionList.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);
        if (!isError) {

            ArrayList<Transaction> transactions = new ArrayList<>();
            try {
                // A JSONException on any row ends parsing. Rows already added are still shown.
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    String operatorId = jsonObject.getString("operator_id");
                    String operatorName = jsonObject.getString("operator_name");
                    String number = jsonObject.getString("number");
                    String status = jsonObject.getString("status");
                    String amount = jsonObject.getString("recharge_amount");
                    BigDecimal bigDecimal;
                    try {
                        // An unparseable amount becomes 0. stripTrailingZeros followed by
                        // toPlainString turns "100.00" into "100" rather than the "1E+2" that
                        // stripping alone would print.
                        bigDecimal = new BigDecimal(amount);
                    } catch (Exception e) {
                        bigDecimal = BigDecimal.ZERO;
                    }
                    String txnId = jsonObject.getString("txn_id");
                    String rechargeDate = jsonObject.getString("recharge_date");

                    // If recharge_date doesn't match the server format, the row shows the current
                    // time instead.
                    Date date = new Date();
                    try {
                        date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(rechargeDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // Day-first output on a 12-hour clock with an AM/PM marker, using the device's
                    // default locale and time zone for both parsing and formatting.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                    String finalDate = simpleDateFormat.format(date);

                    String operatorReference = jsonObject.getString("operator_reference");
                    String circleId = jsonObject.getString("circle_id");
                    String circleName = jsonObject.getString("circle_name");
                    String service = jsonObject.getString("service");
                    String msg = jsonObject.getString("api_message");
                    String logo = jsonObject.getString("icon");
                    // customer_name is optional and defaults to empty, while every other key is
                    // required.
                    String customerName = "";
                    if (jsonObject.has("customer_name")) {
                        customerName = jsonObject.getString("customer_name");
                    }

                    transactions.add(new Transaction(operatorId, operatorName, number, status, bigDecimal.stripTrailingZeros().toPlainString(), txnId, finalDate, operatorReference, circleId, circleName, service, msg, logo, customerName));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            TransactionAdapter adapter = new TransactionAdapter(TransactionHistory.this, R.layout.list_item_transaction, transactions, false);
            transactionList.setAdapter(adapter);
            // With zero parsed rows, the list shows emptyView in place of items.
            transactionList.setEmptyView(emptyView);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_history);

        getSupportActionBar().setTitle(R.string.transaction_history);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        numberInput = findViewById(R.id.txtNumber);
        searchButton = findViewById(R.id.btnSearch);
        transactionList = findViewById(R.id.lvTransactionList);
        shimmerLayout = findViewById(R.id.shimmer_layout);
        emptyView = findViewById(R.id.empty_view);

        Intent intent = getIntent();
        if (intent.hasExtra("recharge_id")) {
            String recharge_id = intent.getStringExtra("recharge_id");
            HashMap<String, String> params = new HashMap<String, String>();
            // A specific recharge is requested through OperatorUtils.putPair rather than the plain
            // session id used in the other branch.
            OperatorUtils.putPair(AppUtils.sessionCustomerId, params,
                    "id", recharge_id, "recharge_id");

            // The list stays hidden behind the shimmer until onResponse swaps them.
            transactionList.setVisibility(View.GONE);
            shimmerLayout.setVisibility(View.VISIBLE);
            new ApiRequest(this, this, ApiUrls.TRANSACTION_HISTORY, params, this, false).execute();
        } else {
            HashMap<String, String> params = new HashMap<>();
            // The customer id is AES-encrypted through AppUtils before it is sent.
            params.put("id", AppUtils.encryptAes(AppUtils.sessionCustomerId));
            transactionList.setVisibility(View.GONE);
            shimmerLayout.setVisibility(View.VISIBLE);
            new ApiRequest(this, this, ApiUrls.TRANSACTION_HISTORY, params, this, false).execute();
        }

        ViewUtils.setupViews(searchButton);
    }

    /**
     * Filters by the trimmed number typed in, together with the session customer id. An empty
     * field is still sent, and the reply replaces the whole list.
     */
    public void onSearchClick(View view) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", AppUtils.encryptAes(AppUtils.sessionCustomerId));
        params.put("number", AppUtils.encryptAes(numberInput.getText().toString().trim()));

        new ApiRequest(this, this, ApiUrls.TRANSACTION_HISTORY, params, this, true).execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves like the back button and closes this screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
