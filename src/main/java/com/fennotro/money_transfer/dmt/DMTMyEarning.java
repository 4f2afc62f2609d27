/*
 * Shows the logged-in customer's money-transfer earnings and their totals. onCreate sends an
 * unfiltered DMT_MY_EARNING request carrying only the encrypted session customer id. onSearchClick
 * sends the same request with the number and both dates, each value passed through
 * AppUtils.encryptAes. Both replies arrive in onResponse, which turns the JSON array into
 * MyEarning.Earning rows, sums amounts and commissions as BigDecimal, and hands the rows to
 * MyEarning.EarningAdapter. The date fields are filled by showDatePicker in dd/MM/yyyy, and
 * toApiDate converts them to yyyy-MM-dd just before a search is sent.
 */
package com.fennotro.money_transfer.dmt;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;
import com.fennotro.reports.MyEarning;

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

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.ResponseListener2;
import app.network.ViewUtils;

/**
 * The commission earned on money transfers, opened from the banking hub's "My Earning" card. It is
 * the DMT counterpart of reports/MyEarning: the same layout, rows and totals, filled from
 * DMT_MY_EARNING, whose rows carry the same fields as MY_EARNING's (number is the sender's mobile,
 * recharge_amount the transfer amount, credit_amount the commission). The number filter searches
 * a sender.
 */
public class DMTMyEarning extends AppCompatActivity implements ResponseListener2 {

    public EditText fromDateInput, toDateInput, numberInput;
    public Button searchButton;
    public ListView resultList;
    public TextView totalAmountText, totalCommissionText;
    public RelativeLayout emptyView;
    /**
     * Placeholder shown in place of the list while the first request runs; onResponse hides it.
     */
    public ShimmerFrameLayout shimmerLayout;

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

        // Keeps the soft keyboard closed when the screen opens, although the layout has editable
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The first load has no filters; the shimmer stays until a reply replaces it.
        HashMap<String, String> data = new HashMap<>();
        // onSearchClick sends the id the same way, so both requests identify the customer alike.
        data.put("id", AppUtils.encryptAes(AppUtils.sessionCustomerId));
        resultList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        new ApiRequest(this, this, ApiUrls.DMT_MY_EARNING, data, this, Boolean.FALSE).execute();

        ViewUtils.initSearchViews(fromDateInput, toDateInput, searchButton);
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // The list is shown and the shimmer hidden before the error check, so a failed request
        // does not leave the shimmer running. On an error the earlier adapter and totals stay as
        // they were.
        resultList.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);
        if (isError) {
            return;
        }

        // Totals start at zero, so a reply with an empty array shows 0.00 and 0 and the empty
        // view.
        ArrayList<MyEarning.Earning> earnings = new ArrayList<>();
        BigDecimal totalCommission = BigDecimal.ZERO;
        BigDecimal totalAmount = BigDecimal.ZERO;
        try {
            // Rows parsed before a malformed one are kept, as in MyEarning.
            JSONArray array = new JSONArray(response);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                // getString throws JSONException when a key is missing, which ends the loop at
                // that row.
                String number = object.getString("number");
                String amount = object.getString("recharge_amount");
                String operatorId = object.getString("operator_id");
                String operatorName = object.getString("operator_name");
                String service = object.getString("service");
                String commission = object.getString("credit_amount");
                String transactionId = object.getString("txn_id");
                String transactionDate = object.getString("recharge_date");
                String customerName = object.getString("name");
                // optString with a default lets a row without an icon still be parsed.
                String icon = object.optString("icon", "");

                // Unparseable text becomes zero, so the row still shows and adds nothing to the
                // totals.
                BigDecimal amountValue = parseAmount(amount);
                BigDecimal commissionValue = parseAmount(commission);

                // If recharge_date does not match the pattern, the row shows the current time
                // instead of being dropped.
                Date date = new Date();
                try {
                    date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(transactionDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // hh with aa gives 12-hour time with a marker, so 14:05:09 becomes 02:05:09 PM.
                String formattedDate = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date);

                // The amount loses trailing zeros and the commission is rounded to two places. For
                // example, "100.00" shows as 100 (toPlainString avoids 1E+2), and "1.255" shows as
                // 1.26.
                earnings.add(new MyEarning.Earning(number, amountValue.stripTrailingZeros().toPlainString(), operatorId,
                        transactionId, commissionValue.setScale(2, RoundingMode.HALF_UP).toPlainString(), operatorName,
                        service, formattedDate, customerName, icon));
                // The sums use unrounded values, and the commission is rounded only for display.
                // Two rows of 0.005 each show 0.01 apiece, but their total 0.010 also shows as
                // 0.01.
                totalCommission = totalCommission.add(commissionValue);
                totalAmount = totalAmount.add(amountValue);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        totalCommissionText.setText(getResources().getString(R.string.commission) + ": ₹ " + totalCommission.setScale(2, RoundingMode.HALF_UP).toPlainString());
        totalAmountText.setText(getResources().getString(R.string.amount) + ": ₹ " + totalAmount.stripTrailingZeros().toPlainString());

        // A new adapter on each reply replaces the previous rows rather than adding to them. The
        // empty view is shown whenever the list has no rows.
        resultList.setAdapter(new MyEarning.EarningAdapter(this, R.layout.list_item_earning, earnings));
        resultList.setEmptyView(emptyView);
    }

    /** An amount that cannot be parsed counts as zero. */
    public static BigDecimal parseAmount(String value) {
        // Catching Exception covers the NumberFormatException that new BigDecimal throws for text
        // such as "" or "12,50".
        try {
            return new BigDecimal(value);
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    public void onFromDateClick(View view) {
        // Both handlers share showDatePicker and differ only in the field it fills. The view
        // argument is unused.
        showDatePicker(fromDateInput);
    }

    public void onToDateClick(View view) {
        showDatePicker(toDateInput);
    }

    /** Opens on the field's date (dd/MM/yyyy) or today, and allows no date after today. */
    public final void showDatePicker(final EditText field) {
        // Starts at today; a non-blank field overrides it with the date already written there.
        Calendar calendar = Calendar.getInstance();
        if (!field.getText().toString().trim().equals("")) {
            try {
                calendar.setTime(new SimpleDateFormat("dd/MM/yyyy").parse(field.getText().toString().trim()));
            } catch (ParseException e) {
                // A parse failure takes its date from FormInputHelper.dateFromParseError rather
                // than keeping today.
                calendar.setTime(FormInputHelper.dateFromParseError(e));
            }
        }
        DatePickerDialog dialog = new DatePickerDialog(this, (picker, year, month, dayOfMonth) -> {
            Calendar picked = Calendar.getInstance();
            // The picker's month is zero-based like Calendar's, so it is passed unchanged. The
            // time of day is today's but is not written to the field.
            picked.set(year, month, dayOfMonth);
            field.setText(FormInputHelper.formatDate("dd/MM/yyyy", picked.getTime()));
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Showing the dialog is left to this helper; nothing here calls show() directly.
        FormInputHelper.showMaxDatePicker(dialog.getDatePicker(), dialog);
    }

    public void onSearchClick(View view) {
        HashMap<String, String> data = new HashMap<>();
        data.put("id", AppUtils.encryptAes(AppUtils.sessionCustomerId));
        // Blank inputs are encrypted as empty strings rather than left out, so every search sends
        // all four keys.
        data.put("number", AppUtils.encryptAes(numberInput.getText().toString().trim()));
        data.put("from_date", AppUtils.encryptAes(toApiDate(fromDateInput)));
        data.put("to_date", AppUtils.encryptAes(toApiDate(toDateInput)));
        // The reply comes back to onResponse, which replaces the list and the totals.
        new ApiRequest(this, this, ApiUrls.DMT_MY_EARNING, data, this, Boolean.TRUE).execute();
    }

    /** dd/MM/yyyy in the field becomes yyyy-MM-dd; a blank or unreadable date is sent empty. */
    public static String toApiDate(EditText field) {
        String text = field.getText().toString().trim();
        if (text.equals("")) {
            return "";
        }
        try {
            // Parsing is lenient by default, so a day past the month's end, such as 31 in month
            // 02, rolls into the next month instead of failing.
            return new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat("dd/MM/yyyy").parse(text));
        } catch (ParseException e) {
            return "";
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // onBackPressed finishes the screen; the super call's result is still returned to the
        // action bar.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
