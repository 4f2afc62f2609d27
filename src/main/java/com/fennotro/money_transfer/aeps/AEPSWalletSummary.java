/*
 * Shows a date-filtered list of wallet transactions. onCreate puts today's date in both date
 * fields and calls loadSummary. loadSummary rewrites each dd/MM/yyyy field as yyyy-MM-dd, encrypts
 * it with AppUtils.encryptAes and sends it through ApiRequest with this activity as the listener.
 * onResponse turns the returned JSON array into Wallet rows for a WalletAdapter. The two date
 * handlers open pickers that only rewrite the text fields, and onSearchClick reruns loadSummary
 * with whatever the fields hold at that moment.
 */
package com.fennotro.money_transfer.aeps;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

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

import app.util.ValidationUtils;
import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.ResponseListener2;
import app.network.ViewUtils;
import app.network.WalletAdapter;

public class AEPSWalletSummary extends AppCompatActivity implements ResponseListener2 {

    public ListView walletList;
    public EditText fromDateInput, toDateInput;
    public Button searchButton;
    public RelativeLayout emptyView;
    /**
     * The shimmer is shown by loadSummary while a request is pending and hidden again by
     * onResponse, so the two views swap visibility around every request.
     */
    public ShimmerFrameLayout shimmerLayout;

    @Override
    public void onResponse(String response, boolean isError) {
        // Only a successful response rebuilds the list.
        walletList.setVisibility(View.VISIBLE);
        // Visibility is restored even when isError is true, so a failed request leaves the
        // previous adapter (or none, on the first load) on screen.
        shimmerLayout.setVisibility(View.GONE);
        if (!isError){
            ArrayList<Wallet> wallets = new ArrayList<>();
            try {
                // A body that is not a JSON array, or an element missing created_at or
                // transaction_type, raises JSONException and ends the loop; rows already parsed
                // are kept and still shown, because the adapter is set after the catch.
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String transactionDate = jsonObject.getString("created_at");
                    // tDate defaults to the current time, so an unparseable created_at shows "now"
                    // instead of dropping the row.
                    Date tDate = new Date();
                    try {
                        tDate = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).parse(transactionDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Converts a 24-hour timestamp to day-first 12-hour form; a time of 14:05:09
                    // is shown as 02:05:09 PM.
                    String date = (new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa")).format(tDate);
                    BigDecimal credit;
                    // A missing key, a JSON null (read as the text "null") or any non-numeric text
                    // falls back to zero instead of skipping the transaction.
                    try {
                        credit = new BigDecimal(jsonObject.getString("credit_amount"));
                    } catch (Exception e) {
                        credit = BigDecimal.ZERO;
                    }
                    BigDecimal debit;
                    try {
                        debit = new BigDecimal(jsonObject.getString("debit_amount"));
                    } catch (Exception e) {
                        debit = BigDecimal.ZERO;
                    }
                    BigDecimal balance;
                    try {
                        balance = new BigDecimal(jsonObject.getString("balance"));
                    } catch (Exception e){
                        balance = BigDecimal.ZERO;
                    }
                    String transactionType = jsonObject.getString("transaction_type");
                    // setScale(2, HALF_UP) fixes every amount at two decimals, so 12.345 becomes
                    // 12.35 and 7 becomes 7.00.
                    wallets.add(new Wallet(date, credit.setScale(2, RoundingMode.HALF_UP), debit.setScale(2, RoundingMode.HALF_UP), balance.setScale(2, RoundingMode.HALF_UP), "", transactionType));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            WalletAdapter adapter = new WalletAdapter(AEPSWalletSummary.this, R.layout.list_item_wallet, wallets);
            walletList.setAdapter(adapter);
            // With an empty wallets list, the ListView shows emptyView in its place.
            walletList.setEmptyView(emptyView);
        }
    }

    /**
     * Hides the list and shows the shimmer until onResponse arrives; the request always carries
     * both date keys.
     */
    public final void loadSummary() {
        walletList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        HashMap<String, String> data = new HashMap<>();
        String fromDate = "";
        // A blank field, or one that fails to parse, leaves the value as the empty string, which
        // is still encrypted and sent. SimpleDateFormat is lenient by default, so an out-of-range
        // day rolls into the next month instead of failing.
        if (!ValidationUtils.textEquals(fromDateInput, "")){
            SimpleDateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy");
            try {
                Date date = inputFormat.parse(fromDateInput.getText().toString().trim());
                SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
                fromDate = outputFormat.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        String toDate = "";
        if (!ValidationUtils.textEquals(toDateInput, "")){
            SimpleDateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy");
            try {
                Date date = inputFormat.parse(toDateInput.getText().toString().trim());
                SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
                toDate = outputFormat.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        data.put("from_date", AppUtils.encryptAes(fromDate));
        data.put("to_date", AppUtils.encryptAes(toDate));

        // This activity serves both as the context and as the ResponseListener2, so the reply
        // comes back through onResponse.
        new ApiRequest(this, this, ApiUrls.walletSummary, data, this, Boolean.FALSE).execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a_e_p_s_wallet_summary);

        getSupportActionBar().setTitle(R.string.wallet_summary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        walletList = findViewById(R.id.lvWalletSummary);
        fromDateInput = findViewById(R.id.txtFromDate);
        toDateInput = findViewById(R.id.txtToDate);
        searchButton = findViewById(R.id.btnSearch);

        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);

        // Because both fields start at today, the first load covers only the current day.
        Date date = new Date();
        fromDateInput.setText(new SimpleDateFormat("dd/MM/yyyy").format(date));
        toDateInput.setText(new SimpleDateFormat("dd/MM/yyyy").format(date));

        loadSummary();

        ViewUtils.setup(fromDateInput, toDateInput, searchButton);
    }

    /**
     * Opens the picker on the date already typed in fromDateInput, or on today when the field is
     * blank; a parse failure is turned into a date by FormInputHelper.dateFromParseError.
     */
    public void onFromDateClick(View view) {
        Calendar calendar = Calendar.getInstance();
        if (!ValidationUtils.textEquals(fromDateInput, "")) {
            Date formDate;
            try {
                formDate = (new SimpleDateFormat("dd/MM/yyyy")).parse(fromDateInput.getText().toString().trim());
            } catch (ParseException e) {
                formDate = FormInputHelper.dateFromParseError(e);
            }

            calendar.setTime(formDate);
        }

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                Date date;
                try {
                    // The picker's month is zero-based, so it is incremented before parsing;
                    // choosing the third month gives month 2, which becomes "/3/" in the text.
                    date = (new SimpleDateFormat("dd/MM/yyyy")).parse(day + "/" + (month + 1) + "/" + year);
                } catch (ParseException e) {
                    date = FormInputHelper.dateFromParseError(e);
                }
                String output = FormInputHelper.formatDate("dd/MM/yyyy", date);
                fromDateInput.setText(output);
            }
        }, year, month, day);

        FormInputHelper.showMaxDatePicker(dialog.getDatePicker(), dialog);
    }

    /**
     * Mirrors onFromDateClick for toDateInput. Neither picker checks the other field, so the dates
     * are sent in whatever order the user picks them.
     */
    public void onToDateClick(View view) {
        Calendar calendar = Calendar.getInstance();
        if (!ValidationUtils.textEquals(toDateInput, "")) {
            Date toDate;
            try {
                toDate = (new SimpleDateFormat("dd/MM/yyyy")).parse(toDateInput.getText().toString().trim());
            } catch (ParseException e) {
                toDate = FormInputHelper.dateFromParseError(e);
            }

            calendar.setTime(toDate);
        }

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                Date date;
                try {
                    date = (new SimpleDateFormat("dd/MM/yyyy")).parse(day + "/" + (month + 1) + "/" + year);
                } catch (ParseException e) {
                    date = FormInputHelper.dateFromParseError(e);
                }
                String output = FormInputHelper.formatDate("dd/MM/yyyy", date);
                toDateInput.setText(output);
            }
        }, year, month, day);

        FormInputHelper.showMaxDatePicker(dialog.getDatePicker(), dialog);
    }

    /**
     * Reloads using the current contents of both date fields.
     */
    public void onSearchClick(View view) {
        loadSummary();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The action-bar up arrow behaves exactly like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
