/*
 * Shows a list of wallet ledger entries fetched from the server, each drawn with its opening
 * balance, signed change and closing balance. onCreate binds the views, puts today's date in both
 * date fields, shows a shimmer placeholder and calls fetchReport, either with a recharge_id taken
 * from the launching Intent or with null so the number and date fields are used; onSearchClick
 * repeats the filter request later with the loader shown. fetchReport passes its values through
 * AppUtils.encryptAes and starts an ApiRequest, and the reply is parsed into one string map per
 * row, which replaces the adapter. ReportAdapter.getView picks a detail section by
 * transaction_type and works the opening balance backwards from the row's wallet_balance and its
 * signed change. The two date click handlers only edit the text fields; a new date takes effect on
 * the next fetchReport call.
 */
package com.fennotro.reports;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.ImageIds;
import app.network.RequestStatus;
import app.network.ResponseListener2;
import app.network.ToggleState;
import app.network.TransactionStatus;
import app.util.OperatorUtils;
import app.util.ValidationUtils;

/**
 * Screen that lists wallet ledger rows, filtered either by number and date range or by a single
 * recharge_id. onResponse receives the server reply for both kinds of request.
 */
public class TransactionReport extends AppCompatActivity implements ResponseListener2 {

    /**
     * The filter inputs hold dates as dd/MM/yyyy text. onCreate fills both date fields with today,
     * the pickers overwrite them, and fetchReport converts them to yyyy-MM-dd only when it builds
     * a filter request. numberInput is copied into the request under the key number through
     * ValidationUtils.putText.
     */
    public EditText fromDateInput, toDateInput, numberInput;
    /**
     * reportList starts hidden in onCreate and onResponse makes it visible on every reply, error
     * or not. shimmerLayout is the placeholder shown in its place until then. emptyView is
     * attached as the list's empty view once a successful reply installs an adapter, so the list
     * switches to it when that reply produced no rows.
     */
    public ListView reportList;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;

    /**
     * Opens a date picker seeded from the current text of fromDateInput, or from today when the
     * field is empty. A parse failure does not abort; the date comes from
     * FormInputHelper.dateFromParseError instead. The chosen date is written back as dd/MM/yyyy
     * text, and no request is sent until the search button or another fetchReport call.
     */
    public void onFromDateClick(View v) {
        Calendar c = Calendar.getInstance();
        // The emptiness check guards the parse, so an empty field leaves the Calendar at the
        // current moment from Calendar.getInstance.
        if(!ValidationUtils.textEquals(fromDateInput, "")) {
            Date date;
            try {
                // A new SimpleDateFormat is built on each use. The field is trimmed before
                // parsing, the same way fetchReport reads it.
                date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
            } catch (ParseException e) {
                date = FormInputHelper.dateFromParseError(e);
            }
            c.setTime(date);
        }
        // Calendar.MONTH is zero-based, which is also what DatePickerDialog expects for its
        // initial month, so the value is passed on without adjustment.
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        Date date;
                        try {
                            // onDateSet reports a zero-based month, hence the +1 before
                            // SimpleDateFormat reads it as a 1-based MM. Picking day 5 in the
                            // third month gives monthOfYear 2 and the string 5/3/<year>, which the
                            // parser accepts without leading zeros.
                            date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                        } catch (ParseException e) {
                            date = FormInputHelper.dateFromParseError(e);
                        }
                        // Formatting the parsed Date again with the same dd/MM/yyyy pattern writes
                        // the text back in the form that the pickers and fetchReport parse. The
                        // 5/3/<year> example comes back as 05/03/<year>.
                        String selectedDate = FormInputHelper.formatDate("dd/MM/yyyy", date);
                        fromDateInput.setText(selectedDate);
                    }
                }, mYear, mMonth, mDay);
        // This method never calls show on the dialog itself; it passes the dialog and its
        // DatePicker to FormInputHelper.showMaxDatePicker.
        FormInputHelper.showMaxDatePicker(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    /**
     * Same flow as onFromDateClick but bound to toDateInput. The two fields are independent, and
     * the server receives both dates exactly as entered, in whichever order they fall.
     */
    public void onToDateClick(View v) {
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
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        Date date;
                        try {
                            date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                        } catch (ParseException e) {
                            date = FormInputHelper.dateFromParseError(e);
                        }
                        String selectedDate = FormInputHelper.formatDate("dd/MM/yyyy", date);
                        // Only the text field changes here; the list keeps its current rows until
                        // the next request.
                        toDateInput.setText(selectedDate);
                    }
                }, mYear, mMonth, mDay);
        FormInputHelper.showMaxDatePicker(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    /**
     * Passing null selects the number and date filters in fetchReport, even when the screen was
     * opened with a recharge_id extra. Passing true asks ApiRequest for its loader, because the
     * shimmer placeholder is only set up for the first request from onCreate.
     */
    public void onSearchClick(View v) {
        fetchReport(null, true);
    }

    /**
     * Builds the request body and starts the call to ApiUrls.TRANSACTION_REPORT. A non-null
     * recharge_id sends only id and recharge_id and ignores the filter fields; null sends id,
     * number, from_date and to_date. showLoader is forwarded to ApiRequest unchanged.
     */
    public final void fetchReport(String recharge_id, Boolean showLoader) {
        HashMap<String, String> params = new HashMap<>();
        // The session customer id is included in both kinds of request. Like the other values
        // placed directly in params here, it goes through AppUtils.encryptAes first.
        params.put("id", AppUtils.encryptAes(AppUtils.sessionCustomerId));
        if(recharge_id != null) {
            params.put("recharge_id", AppUtils.encryptAes(recharge_id));
        } else {
            // ValidationUtils.putText copies numberInput's text under the key number. How an empty
            // field is treated is left to that helper.
            ValidationUtils.putText(numberInput, params, "number");
            String fromDate = "";
            // Converts the display format to the server format, so 07/03/<year> becomes
            // <year>-03-07. An empty field, or text that fails to parse, leaves fromDate as the
            // empty string, which is still encrypted and sent below.
            if (!ValidationUtils.textEquals(fromDateInput, "")) {
                try {
                    Date date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
                    fromDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
                } catch (ParseException e) {
                    // The parse error is only printed, and the request goes ahead with an empty
                    // from_date rather than stopping.
                    e.printStackTrace();
                }
            }
            String toDate = "";
            // Same conversion and empty-string fallback as the from date, applied to toDateInput.
            if (!ValidationUtils.textEquals(toDateInput, "")) {
                try {
                    Date date = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
                    toDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // Both date keys are present in every filter request, even when blank, so the server
            // receives from_date and to_date alongside number.
            params.put("from_date", AppUtils.encryptAes(fromDate));
            params.put("to_date", AppUtils.encryptAes(toDate));
        }
        // The activity appears three times in ApiRequest's argument list. Because it implements
        // ResponseListener2, the reply is handled in its onResponse. Each call builds a new
        // ApiRequest, and execute starts it.
        ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.TRANSACTION_REPORT, params, this, showLoader);
        apiRequest.execute();
    }

    /**
     * Swaps the shimmer for the list first, whatever the outcome. An error reply therefore hides
     * the placeholder but leaves any previous adapter and its rows in place. Only a non-error
     * reply is parsed, and each one replaces the adapter wholesale rather than appending rows.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        reportList.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);
        if (!isError) {
            ArrayList<HashMap<String, String>> reports = new ArrayList<>();
            try {
                // The body must be a top-level JSON array. If it is not, JSONArray throws at once,
                // the catch below swallows the exception, and an empty adapter is installed, so
                // the empty view shows.
                JSONArray jsonArray = new JSONArray(response);
                // Rows are added, and later displayed, in the array's order; nothing here sorts
                // them or removes duplicates.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // getString throws JSONException when a key is absent, so each object must
                    // carry every one of these keys. Because the try wraps the whole loop, a row
                    // missing a key keeps the rows before it, drops that row and all rows after
                    // it, and still reaches the adapter code.
                    String wallet_id = jsonObject.getString("wallet_id");
                    String credit_amount = jsonObject.getString("credit_amount");
                    String debit_amount = jsonObject.getString("debit_amount");
                    String wallet_balance = jsonObject.getString("wallet_balance");
                    String transaction_type = jsonObject.getString("transaction_type");
                    String fund_request_id = jsonObject.getString("fund_request_id");
                    String fund_transfer_id = jsonObject.getString("fund_transfer_id");
                    String recharge_id = jsonObject.getString("recharge_id");
                    String commission = jsonObject.getString("commission");
                    String surcharge = jsonObject.getString("surcharge");
                    String operator_id = jsonObject.getString("operator_id");
                    String number = jsonObject.getString("number");
                    String recharge_amount = jsonObject.getString("recharge_amount");
                    String recharge_date = jsonObject.getString("recharge_date");
                    String operator_name = jsonObject.getString("operator_name");
                    String recharge_status = jsonObject.getString("recharge_status");
                    String api_message = jsonObject.getString("api_message");
                    String operator_reference = jsonObject.getString("operator_reference");
                    String request_date = jsonObject.getString("request_date");
                    String request_amount = jsonObject.getString("request_amount");
                    String utr_number = jsonObject.getString("utr_number");
                    String request_status = jsonObject.getString("request_status");
                    String transfer_date = jsonObject.getString("transfer_date");
                    String transfer_amount = jsonObject.getString("transfer_amount");
                    String transfer_status = jsonObject.getString("transfer_status");
                    String downline_id = jsonObject.getString("downline_id");
                    String member_name = jsonObject.getString("member_name");
                    // The server's icon field is stored under operator_image, the key getView
                    // reads; the other keys are copied under their own names.
                    String operator_image = jsonObject.getString("icon");
                    String created_at = jsonObject.getString("created_at");

                    // Every value stays a string. getView parses amounts with BigDecimal and dates
                    // with SimpleDateFormat when it draws the row, so a malformed value affects
                    // that row's display and not the parsing here.
                    HashMap<String, String> map = new HashMap<>();
                    map.put("wallet_id", wallet_id);
                    map.put("credit_amount", credit_amount);
                    map.put("debit_amount", debit_amount);
                    map.put("wallet_balance", wallet_balance);
                    map.put("transaction_type", transaction_type);
                    map.put("fund_request_id", fund_request_id);
                    map.put("fund_transfer_id", fund_transfer_id);
                    map.put("recharge_id", recharge_id);
                    map.put("commission", commission);
                    map.put("surcharge", surcharge);
                    map.put("operator_id", operator_id);
                    map.put("number", number);
                    map.put("recharge_amount", recharge_amount);
                    map.put("recharge_date", recharge_date);
                    map.put("operator_name", operator_name);
                    map.put("recharge_status", recharge_status);
                    map.put("api_message", api_message);
                    map.put("operator_reference", operator_reference);
                    map.put("request_date", request_date);
                    map.put("request_amount", request_amount);
                    map.put("utr_number", utr_number);
                    map.put("request_status", request_status);
                    map.put("transfer_date", transfer_date);
                    map.put("transfer_amount", transfer_amount);
                    map.put("transfer_status", transfer_status);
                    map.put("downline_id", downline_id);
                    map.put("member_name", member_name);
                    map.put("operator_image", operator_image);
                    map.put("created_at", created_at);
                    reports.add(map);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A new adapter is built for each successful reply and is given the list built above;
            // R.layout.transaction_report_view is inflated for each row.
            ReportAdapter adapter = new ReportAdapter(this, R.layout.transaction_report_view, reports);
            // Replacing the adapter discards the rows from any earlier search.
            reportList.setAdapter(adapter);
            // Setting the empty view right after the adapter means a reply with zero parsable rows
            // shows emptyView in place of the list.
            reportList.setEmptyView(emptyView);
        }
    }

    /**
     * Turns one row map into a view with a single type-specific section plus shared status, amount
     * and balance fields. Each getView call inflates a fresh layout and looks up every child view
     * again, and convertView is not reused, so no section visibility or text colour carries over
     * from another row.
     */
    public class ReportAdapter extends ArrayAdapter<HashMap<String, String>> {

        /**
         * context is used for inflation, colours, strings and image loading. reports is the same
         * list passed to super, so position indexes match the ArrayAdapter's own count.
         */
        public Context context;
        /**
         * layoutResourceId is the row layout inflated for every position.
         */
        public int layoutResourceId;
        public ArrayList<HashMap<String, String>> reports;

        public ReportAdapter(Context context, int resource, ArrayList<HashMap<String, String>> objects) {
            super(context, resource, objects);
            this.context = context;
            this.layoutResourceId = resource;
            reports = objects;
        }

        /**
         * Reads the row at position, hides every section, then walks a chain of transaction_type
         * comparisons against ImageIds values. The matching branch shows its section, fills the
         * status text and colour, and derives the signed change and the opening balance. Every
         * branch except recharge and refund shows wallet_balance unchanged as the closing balance.
         * A type that matches no branch leaves all sections hidden, the amount at 0 and the
         * reference empty.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflating with a null parent means the row root's layout attributes are not resolved
            // against the ListView.
            View view = inflater.inflate(layoutResourceId, null);

            // All lookups happen up front, including those for sections that stay hidden. The
            // section layouts are used unconditionally below, so each of those ids must exist in
            // the row layout or drawing the row fails.
            TextView tvStatus = view.findViewById(R.id.tvStatus);
            TextView tvRechargeAmount = view.findViewById(R.id.tvRechargeAmount);
            ImageView ivOperatorImage = view.findViewById(R.id.ivOperator);
            TextView tvNumber = view.findViewById(R.id.tvNumber);
            TextView tvOperatorName = view.findViewById(R.id.tvOperator);
            TextView tvRechargeDate = view.findViewById(R.id.tvRechargeDate);
            TextView tvCommissionLabel = view.findViewById(R.id.tvCommissionLabel);
            TextView tvCommission = view.findViewById(R.id.tvCommission);
            TextView tvApiMessage = view.findViewById(R.id.tvApiMessage);
            TextView tvReferenceNo = view.findViewById(R.id.tvReferenceNo);
            TextView tvOpeningBalance = view.findViewById(R.id.tvOpeningBalance);
            TextView tvBalance = view.findViewById(R.id.tvBalance);
            TextView tvClosingBalance = view.findViewById(R.id.tvClosingBalance);
            RelativeLayout rlOperator = view.findViewById(R.id.operator_view);
            RelativeLayout rlFundRequest = view.findViewById(R.id.fund_request_view);
            RelativeLayout rlFundTransfer = view.findViewById(R.id.fund_transfer_view);
            TextView tvFundRequestDate = view.findViewById(R.id.tvFundRequestDate);
            TextView tvFundTransferDate = view.findViewById(R.id.tvFundTransferDate);
            TextView tvBalanceLabel = view.findViewById(R.id.tvBalanceLabel);
            TextView tvCustomerName = view.findViewById(R.id.tvCustomerName);
            TextView tvCommissionRupee = view.findViewById(R.id.tvCommissionRupee);
            RelativeLayout rlCashback = view.findViewById(R.id.cashback_view);
            TextView tvCashbackDate = view.findViewById(R.id.tvCashbackDate);
            RelativeLayout rlAccountActivation = view.findViewById(R.id.account_activation_view);
            TextView tvActivationDate = view.findViewById(R.id.tvActivationDate);
            RelativeLayout rlManual = view.findViewById(R.id.manual_view);
            TextView tvManualDate = view.findViewById(R.id.tvManualDate);
            RelativeLayout rlCommission = view.findViewById(R.id.commission_view);
            TextView tvCommissionDate = view.findViewById(R.id.tvCommissionDate);
            RelativeLayout rlSurcharge = view.findViewById(R.id.surcharge_view);
            TextView tvSurchargeDate = view.findViewById(R.id.tvSurchargeDate);
            RelativeLayout rlRefundCommission = view.findViewById(R.id.refund_commission_view);
            TextView tvRefundCommissionDate = view.findViewById(R.id.tvRefundCommissionDate);
            RelativeLayout rlRefundSurcharge = view.findViewById(R.id.refund_surcharge_view);
            TextView tvRefundSurchargeDate = view.findViewById(R.id.tvRefundSurchargeDate);
            RelativeLayout rlAEPSCredit = view.findViewById(R.id.aeps_credit_view);
            TextView tvAEPSCreditDate = view.findViewById(R.id.tvAEPSCreditDate);
            RelativeLayout rlOP = view.findViewById(R.id.online_payment_view);
            TextView tvOPDate = view.findViewById(R.id.tvOPDate);
            RelativeLayout rlSP = view.findViewById(R.id.shopping_payment_view);
            TextView tvSPDate = view.findViewById(R.id.tvSPDate);
            RelativeLayout rlIFTCharges = view.findViewById(R.id.ift_charges_view);
            TextView tvIFTChargesDate = view.findViewById(R.id.tvIFTChargesDate);
            RelativeLayout rlIFT = view.findViewById(R.id.ift_view);
            TextView tvIFTDate = view.findViewById(R.id.tvIFTDate);
            RelativeLayout rlPANApplication = view.findViewById(R.id.pan_application_view);
            TextView tvApplicationDate = view.findViewById(R.id.tvApplicationDate);
            RelativeLayout rlRefundOP = view.findViewById(R.id.refund_online_payment_view);
            TextView tvRefundOPDate = view.findViewById(R.id.tvRefundOPDate);
            RelativeLayout rlFormCharge = view.findViewById(R.id.form_charge_view);
            TextView tvFormChargeDate = view.findViewById(R.id.tvFormChargeDate);
            RelativeLayout rlFormChargeRefund = view.findViewById(R.id.form_charge_refund_view);
            TextView tvFormChargeRefundDate = view.findViewById(R.id.tvFormChargeRefundDate);
            RelativeLayout rlPGCharges = view.findViewById(R.id.pg_charges_view);
            TextView tvPGChargesDate = view.findViewById(R.id.tvPGChargesDate);
            TextView tvCommissionLabel1 = view.findViewById(R.id.tvCommissionLabel1);
            TextView tvCommissionLabel2 = view.findViewById(R.id.tvCommissionLabel2);

            // The values are the strings stored by onResponse. getString either returns a value or
            // drops the row, so transaction_type is present for the equals calls below.
            HashMap<String, String> map = reports.get(position);
            String wallet_id = map.get("wallet_id");
            String credit_amount = map.get("credit_amount");
            String debit_amount = map.get("debit_amount");
            String wallet_balance = map.get("wallet_balance");
            String transaction_type = map.get("transaction_type");
            String fund_request_id = map.get("fund_request_id");
            String fund_transfer_id = map.get("fund_transfer_id");
            String recharge_id = map.get("recharge_id");
            String commission = map.get("commission");
            String surcharge = map.get("surcharge");
            String operator_id = map.get("operator_id");
            String number = map.get("number");
            String recharge_amount = map.get("recharge_amount");
            String recharge_date = map.get("recharge_date");
            String operator_name = map.get("operator_name");
            String recharge_status = map.get("recharge_status");
            String api_message = map.get("api_message");
            String operator_reference = map.get("operator_reference");
            String request_date = map.get("request_date");
            String request_amount = map.get("request_amount");
            String utr_number = map.get("utr_number");
            String request_status = map.get("request_status");
            String transfer_date = map.get("transfer_date");
            String transfer_amount = map.get("transfer_amount");
            String transfer_status = map.get("transfer_status");
            String downline_id = map.get("downline_id");
            String member_name = map.get("member_name");
            String operator_image = map.get("operator_image");
            String created_at = map.get("created_at");

            // Every section starts hidden, and each branch below shows exactly one, so a row
            // displays at most one section.
            rlOperator.setVisibility(View.GONE);
            rlFundRequest.setVisibility(View.GONE);
            rlFundTransfer.setVisibility(View.GONE);
            rlCashback.setVisibility(View.GONE);
            rlAccountActivation.setVisibility(View.GONE);
            rlManual.setVisibility(View.GONE);
            rlCommission.setVisibility(View.GONE);
            rlSurcharge.setVisibility(View.GONE);
            rlRefundSurcharge.setVisibility(View.GONE);
            rlRefundCommission.setVisibility(View.GONE);
            rlAEPSCredit.setVisibility(View.GONE);
            rlOP.setVisibility(View.GONE);
            rlSP.setVisibility(View.GONE);
            rlIFTCharges.setVisibility(View.GONE);
            rlIFT.setVisibility(View.GONE);
            rlPANApplication.setVisibility(View.GONE);
            rlRefundOP.setVisibility(View.GONE);
            rlFormCharge.setVisibility(View.GONE);
            rlFormChargeRefund.setVisibility(View.GONE);
            rlPGCharges.setVisibility(View.GONE);

            // Amount shown in the row; each transaction type fills it from its own field
            BigDecimal amount = BigDecimal.ZERO;
            // wallet_balance falls back to zero when it is missing or not a number, so the opening
            // and closing balances are then computed from zero instead of failing the row.
            BigDecimal currentBalance = BigDecimal.ZERO;
            try {
                currentBalance = new BigDecimal(wallet_balance);
            } catch (Exception ignored) {
            }
            // Only the recharge/refund and fund request branches set a reference; other rows show
            // an empty reference field.
            String referenceNo = "";

            // Recharge and refund rows share one section and one computation. amount comes from
            // recharge_amount. The commission or surcharge decides both the fee shown and how
            // closingBalance is derived from wallet_balance, and recharge_status then decides the
            // sign of the change.
            if(transaction_type.equals(ImageIds.RECHARGE.toString()) || transaction_type.equals(ImageIds.REFUND.toString())) {
                rlOperator.setVisibility(View.VISIBLE);
                try {
                    // If recharge_amount does not parse, amount stays zero but the fee arithmetic
                    // still runs, so balance becomes minus the commission or plus the surcharge.
                    amount = new BigDecimal(recharge_amount);
                } catch (Exception ignored) {
                }

                // If recharge_date does not match yyyy-MM-dd HH:mm:ss, the error is printed and
                // rDate keeps the current time, so the row shows the present moment rather than
                // failing.
                Date rDate = new Date();
                try {
                    rDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(recharge_date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // hh with aa gives a 12-hour clock with the locale's AM/PM marker, so a stored
                // 14:05:09 shows as 02:05:09 followed by the PM marker.
                String rechargeDate = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(rDate);
                tvRechargeDate.setText(rechargeDate);
                // operator_image holds the server's icon field and is loaded through
                // AppUtils.loadImageUrl.
                AppUtils.loadImageUrl(context, ivOperatorImage, operator_image);
                tvNumber.setText(number);
                tvOperatorName.setText(operator_name);
                tvApiMessage.setText(api_message);

                // balance is assigned in both arms of the surcharge check before it is used.
                // closingBalance is set by whichever of RECHARGE or REFUND matches, and this
                // branch admits only those two types.
                BigDecimal commissionAmount = BigDecimal.ZERO, surchargeAmount = BigDecimal.ZERO, closingBalance = BigDecimal.ZERO, balance;
                try {
                    commissionAmount = new BigDecimal(commission);
                } catch (Exception ignored) {
                }
                try {
                    surchargeAmount = new BigDecimal(surcharge);
                } catch (Exception ignored) {
                }

                // A surcharge greater than zero takes precedence over any commission: the label,
                // the red colouring and the arithmetic all switch to the surcharge. For a recharge
                // of 100 with surcharge 3 and wallet_balance 500, balance becomes 103 and
                // closingBalance 497; a refund would give 503. A zero or unparsable surcharge
                // falls through to the commission arm.
                if (surchargeAmount.compareTo(BigDecimal.ZERO) == 1) {
                    tvCommissionLabel.setText(R.string.surcharge);
                    // The fee goes to setScaledText with scale 2 and HALF_UP, the same arguments
                    // used for every balance field in this adapter.
                    FormInputHelper.setScaledText(surchargeAmount, 2, RoundingMode.HALF_UP, tvCommission);
                    balance = amount.add(surchargeAmount);
                    if (transaction_type.equals(ImageIds.RECHARGE.toString())) {
                        closingBalance = currentBalance.subtract(surchargeAmount);
                    } else if (transaction_type.equals(ImageIds.REFUND.toString())) {
                        closingBalance = currentBalance.add(surchargeAmount);
                    }
                    OperatorUtils.setTextColor(context, android.R.color.holo_red_dark, tvCommissionRupee);
                    OperatorUtils.setTextColor(context, android.R.color.holo_red_dark, tvCommission);
                } else {
                    // Commission arm: for a recharge of 100 with commission 2 and wallet_balance
                    // 500, balance becomes 98 and closingBalance 502, while a refund gives 498
                    // instead. The commission is shown in green.
                    tvCommissionLabel.setText(R.string.commission);
                    FormInputHelper.setScaledText(commissionAmount, 2, RoundingMode.HALF_UP, tvCommission);
                    balance = amount.subtract(commissionAmount);
                    if (transaction_type.equals(ImageIds.RECHARGE.toString())) {
                        closingBalance = currentBalance.add(commissionAmount);
                    } else if (transaction_type.equals(ImageIds.REFUND.toString())) {
                        closingBalance = currentBalance.subtract(commissionAmount);
                    }
                    OperatorUtils.setTextColor(context, R.color.green, tvCommissionRupee);
                    OperatorUtils.setTextColor(context, R.color.green, tvCommission);
                }

                // So far balance is an unsigned magnitude, and the status sets its sign. SUCCESS
                // and PENDING make it negative for both types, so the recharge of 100 with
                // commission 2 shows 98 as a debit, with an opening balance of 502 + 98 = 600.
                if (recharge_status.equals(TransactionStatus.SUCCESS.toString())) {
                    tvStatus.setTextColor(context.getResources().getColor(R.color.green));
                    tvStatus.setText(R.string.success);
                    balance = balance.multiply(new BigDecimal(-1));
                } else if (recharge_status.equals(TransactionStatus.FAILED.toString())) {
                    // For a recharge row the change stays a debit. A refund row keeps balance
                    // positive and shows it as a credit: with a refund of 100, commission 2 and
                    // wallet_balance 500, closingBalance is 498, the change is +98 and the opening
                    // balance is 400.
                    OperatorUtils.setColorAndText(context, android.R.color.holo_red_dark, tvStatus, R.string.failed);
                    if (transaction_type.equals(ImageIds.RECHARGE.toString())) {
                        balance = balance.multiply(new BigDecimal(-1));
                    } else if (!transaction_type.equals(ImageIds.REFUND.toString())) {
                        balance = BigDecimal.ZERO;
                    }
                } else if (recharge_status.equals(TransactionStatus.PENDING.toString())) {
                    // PENDING is handled like SUCCESS, so the change counts as already applied to
                    // the balance.
                    tvStatus.setTextColor(context.getResources().getColor(R.color.yellow));
                    tvStatus.setText(R.string.pending);
                    balance = balance.multiply(new BigDecimal(-1));
                } else if (recharge_status.equals(TransactionStatus.REFUND.toString())) {
                    // A REFUND status follows the same sign rule as FAILED; only the label and the
                    // blue colour differ.
                    OperatorUtils.setColorAndText(context, R.color.blue, tvStatus, R.string.refund);
                    if (transaction_type.equals(ImageIds.RECHARGE.toString())) {
                        balance = balance.multiply(new BigDecimal(-1));
                    } else if (!transaction_type.equals(ImageIds.REFUND.toString())) {
                        balance = BigDecimal.ZERO;
                    }
                } else {
                    // Any other status, REQUEST included, zeroes the change, so the opening
                    // balance equals the closing balance. Only REQUEST gets a label; an
                    // unrecognised status leaves tvStatus with whatever the layout defines.
                    if (recharge_status.equals(TransactionStatus.REQUEST.toString())) {
                        OperatorUtils.setColorAndText(context, R.color.gray, tvStatus, R.string.request);
                    }
                    balance = BigDecimal.ZERO;
                }

                // Works backwards: the opening balance is what the wallet held before the signed
                // change, that is closing minus balance.
                BigDecimal openingBalance = closingBalance.subtract(balance);
                FormInputHelper.setScaledText(openingBalance, 2, RoundingMode.HALF_UP, tvOpeningBalance);
                FormInputHelper.setScaledText(closingBalance, 2, RoundingMode.HALF_UP, tvClosingBalance);

                // A positive change gets a leading + and a CR suffix in green, a negative one a DR
                // suffix in red, and zero is shown plain in green. Every branch below repeats this
                // three-way display for its own change value.
                if (balance.compareTo(BigDecimal.ZERO) == 1) {
                    tvBalance.setText(FormInputHelper.appendScaled(balance, 2, RoundingMode.HALF_UP, ValidationUtils.builderOf("+"), " CR"));
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    OperatorUtils.setTextColor(context, R.color.green, tvBalance);
                } else if (balance.compareTo(BigDecimal.ZERO) != 0) {
                    // Reached only for negative values. The DR text starts from an empty
                    // StringBuilder, so no plus sign is prepended.
                    if (balance.compareTo(BigDecimal.ZERO) == -1) {
                        tvBalance.setText(FormInputHelper.appendScaled(balance, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                        tvBalanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                        OperatorUtils.setTextColor(context, android.R.color.holo_red_dark, tvBalance);
                    }
                } else {
                    // A zero change, such as one from an unrecognised status, is printed without
                    // CR or DR and coloured green.
                    FormInputHelper.setScaledText(balance, 2, RoundingMode.HALF_UP, tvBalance);
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    OperatorUtils.setTextColor(context, R.color.green, tvBalance);
                }

                // operator_reference is the reference shown for recharge and refund rows.
                referenceNo = operator_reference;
            } else if(transaction_type.equals(ImageIds.FUND_REQUEST.toString())) {
                // Fund request rows change the wallet only when the request is APPROVED. With
                // request_amount 1000 approved and wallet_balance 1500, the row shows +1000 CR,
                // opening 500 and closing 1500. A rejected, processing or failed request shows a
                // zero change, with the opening equal to the closing.
                rlFundRequest.setVisibility(View.VISIBLE);
                try {
                    amount = new BigDecimal(request_amount);
                } catch (Exception ignored) {
                }

                Date rDate = new Date();
                try {
                    rDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(request_date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                String fundRequestDate = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(rDate);
                tvFundRequestDate.setText(fundRequestDate);
                // balance starts at zero, so only the APPROVED arm contributes a change.
                BigDecimal balance = BigDecimal.ZERO;
                // A status outside the four handled here leaves the status view as the layout set
                // it and leaves balance at zero.
                if(request_status.equals(RequestStatus.APPROVED.toString())) {
                    OperatorUtils.setColorAndText(context, R.color.green, tvStatus, R.string.approved);
                    balance = amount;
                } else if(request_status.equals(RequestStatus.REJECTED.toString())) {
                    OperatorUtils.setTextColor(context, android.R.color.holo_red_dark, tvStatus);
                    tvStatus.setText(R.string.rejected);
                } else if(request_status.equals(RequestStatus.PROCESSING.toString())) {
                    OperatorUtils.setTextColor(context, R.color.yellow, tvStatus);
                    tvStatus.setText(R.string.processing);
                } else if(request_status.equals(RequestStatus.FAILED.toString())) {
                    OperatorUtils.setTextColor(context, android.R.color.holo_red_dark, tvStatus);
                    tvStatus.setText(R.string.failed);
                }

                // For fund requests wallet_balance is shown unchanged as the closing balance, and
                // the opening balance is derived from it.
                BigDecimal openingBalance = currentBalance.subtract(balance);
                FormInputHelper.setScaledText(openingBalance, 2, RoundingMode.HALF_UP, tvOpeningBalance);
                FormInputHelper.setScaledText(currentBalance, 2, RoundingMode.HALF_UP, tvClosingBalance);

                if (balance.compareTo(BigDecimal.ZERO) == 1) {
                    tvBalance.setText(FormInputHelper.appendScaled(balance, 2, RoundingMode.HALF_UP, ValidationUtils.builderOf("+"), " CR"));
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    OperatorUtils.setTextColor(context, R.color.green, tvBalance);
                } else if (balance.compareTo(BigDecimal.ZERO) != 0) {
                    if (balance.compareTo(BigDecimal.ZERO) == -1) {
                        tvBalance.setText(FormInputHelper.appendScaled(balance, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                        tvBalanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                        OperatorUtils.setTextColor(context, android.R.color.holo_red_dark, tvBalance);
                    }
                } else {
                    FormInputHelper.setScaledText(balance, 2, RoundingMode.HALF_UP, tvBalance);
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    OperatorUtils.setTextColor(context, R.color.green, tvBalance);
                }

                // utr_number is the reference shown for fund request rows.
                referenceNo = utr_number;
            } else if(transaction_type.equals(ImageIds.FUND_TRANSFER.toString())) {
                // Fund transfer rows show the counterpart's member_name and leave the reference
                // empty. wallet_balance is taken as the closing balance.
                rlFundTransfer.setVisibility(View.VISIBLE);
                try {
                    amount = new BigDecimal(transfer_amount);
                } catch (Exception ignored) {
                }

                Date rDate = new Date();
                try {
                    rDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(transfer_date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                String fundTransferDate = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(rDate);
                tvFundTransferDate.setText(fundTransferDate);
                tvCustomerName.setText(member_name);
                BigDecimal balance = BigDecimal.ZERO;
                if(transfer_status.equals(ToggleState.ENABLED.toString())) {
                    OperatorUtils.setColorAndText(context, R.color.green, tvStatus, R.string.credit);
                    // The sign depends on whether downline_id equals AppUtils.sessionCustomerId. With ENABLED
                    // and a transfer of 250, a matching id gives +250 CR and an opening of
                    // wallet_balance - 250; any other id gives -250 DR. DISABLED inverts this. Any
                    // other status leaves balance at zero.
                    balance = downline_id.equals(AppUtils.sessionCustomerId) ? amount : amount.multiply(new BigDecimal(-1));
                } else if(transfer_status.equals(ToggleState.DISABLED.toString())) {
                    OperatorUtils.setColorAndText(context, android.R.color.holo_red_dark, tvStatus, R.string.debit);
                    balance = !downline_id.equals(AppUtils.sessionCustomerId) ? amount : amount.multiply(new BigDecimal(-1));
                }

                // The opening balance is wallet_balance minus the signed transfer. A -250 DR on a
                // wallet_balance of 750 therefore gives an opening balance of 1000.
                BigDecimal openingBalance = currentBalance.subtract(balance);
                FormInputHelper.setScaledText(openingBalance, 2, RoundingMode.HALF_UP, tvOpeningBalance);
                FormInputHelper.setScaledText(currentBalance, 2, RoundingMode.HALF_UP, tvClosingBalance);

                if (balance.compareTo(BigDecimal.ZERO) == 1) {
                    tvBalance.setText(FormInputHelper.appendScaled(balance, 2, RoundingMode.HALF_UP, ValidationUtils.builderOf("+"), " CR"));
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    OperatorUtils.setTextColor(context, R.color.green, tvBalance);
                } else if (balance.compareTo(BigDecimal.ZERO) != 0) {
                    if (balance.compareTo(BigDecimal.ZERO) == -1) {
                        tvBalance.setText(FormInputHelper.appendScaled(balance, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                        tvBalanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                        OperatorUtils.setTextColor(context, android.R.color.holo_red_dark, tvBalance);
                    }
                } else {
                    FormInputHelper.setScaledText(balance, 2, RoundingMode.HALF_UP, tvBalance);
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    OperatorUtils.setTextColor(context, R.color.green, tvBalance);
                }
            } else if(transaction_type.equals(ImageIds.MANUAL.toString())) {
                // Manual rows carry either a credit or a debit. A credit_amount above zero is used
                // as both the shown amount and a positive change; otherwise debit_amount is used,
                // negated. With credit 0, debit 40 and wallet_balance 200, the row shows a debit
                // of 40, a change of -40 and an opening balance of 240.
                BigDecimal balance, creditAmount = BigDecimal.ZERO;
                try {
                    creditAmount = new BigDecimal(credit_amount);
                } catch (Exception ignored) {
                }
                try {
                    amount = new BigDecimal(debit_amount);
                } catch (Exception ignored) {
                }

                // compareTo(...) == 1 is a strict greater-than, so a zero, negative or unparsable
                // credit_amount sends the row to the debit arm.
                if (creditAmount.compareTo(BigDecimal.ZERO) == 1) {
                    OperatorUtils.setTextColor(context, R.color.green, tvStatus);
                    tvStatus.setText(context.getResources().getString(R.string.credit));
                    // amount is overwritten with the credit so the top-level amount text shows the
                    // credited value; in the debit arm it keeps debit_amount.
                    amount = creditAmount;
                    balance = creditAmount;
                } else {
                    OperatorUtils.setTextColor(context, android.R.color.holo_red_dark, tvStatus);
                    tvStatus.setText(context.getResources().getString(R.string.debit));
                    balance = amount.multiply(new BigDecimal(-1));
                }

                BigDecimal openingBalance = currentBalance.subtract(balance);
                FormInputHelper.setScaledText(openingBalance, 2, RoundingMode.HALF_UP, tvOpeningBalance);
                FormInputHelper.setScaledText(currentBalance, 2, RoundingMode.HALF_UP, tvClosingBalance);

                if (balance.compareTo(BigDecimal.ZERO) == 1) {
                    tvBalance.setText(FormInputHelper.appendScaled(balance, 2, RoundingMode.HALF_UP, ValidationUtils.builderOf("+"), " CR"));
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    OperatorUtils.setTextColor(context, R.color.green, tvBalance);
                } else if (balance.compareTo(BigDecimal.ZERO) != 0) {
                    if (balance.compareTo(BigDecimal.ZERO) == -1) {
                        tvBalance.setText(FormInputHelper.appendScaled(balance, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                        tvBalanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                        OperatorUtils.setTextColor(context, android.R.color.holo_red_dark, tvBalance);
                    }
                } else {
                    FormInputHelper.setScaledText(balance, 2, RoundingMode.HALF_UP, tvBalance);
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    OperatorUtils.setTextColor(context, R.color.green, tvBalance);
                }

                // The section is made visible after the balance work; the order does not matter
                // because every section was hidden at the start.
                rlManual.setVisibility(View.VISIBLE);
                // From here on, created_at supplies each row's timestamp. A parse failure falls
                // back to the current time, as in the branches above.
                Date rDate = new Date();
                try {
                    rDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(created_at);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                String manualDate = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(rDate);
                tvManualDate.setText(manualDate);
            } else if(transaction_type.equals(ImageIds.CASHBACK.toString())) {
                // Credit-only types such as cashback use credit_amount as a positive change. With
                // credit_amount 25 and wallet_balance 325, the row shows +25 CR, opening 300 and
                // closing 325. A missing or unparsable credit_amount leaves amount at zero, so the
                // opening equals the closing.
                try {
                    amount = new BigDecimal(credit_amount);
                } catch (Exception ignored) {
                }

                OperatorUtils.setColorAndText(context, R.color.green, tvStatus, R.string.credit);
                // Credit branches use amount directly as the signed change, with no separate
                // balance variable, because the value is already positive.
                BigDecimal openingBalance = currentBalance.subtract(amount);
                FormInputHelper.setScaledText(openingBalance, 2, RoundingMode.HALF_UP, tvOpeningBalance);
                FormInputHelper.setScaledText(currentBalance, 2, RoundingMode.HALF_UP, tvClosingBalance);

                if (amount.compareTo(BigDecimal.ZERO) == 1) {
                    tvBalance.setText(FormInputHelper.appendScaled(amount, 2, RoundingMode.HALF_UP, ValidationUtils.builderOf("+"), " CR"));
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    OperatorUtils.setTextColor(context, R.color.green, tvBalance);
                } else if (amount.compareTo(BigDecimal.ZERO) != 0) {
                    if (amount.compareTo(BigDecimal.ZERO) == -1) {
                        tvBalance.setText(FormInputHelper.appendScaled(amount, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                        tvBalanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                        OperatorUtils.setTextColor(context, android.R.color.holo_red_dark, tvBalance);
                    }
                } else {
                    // The zero case formats directly with setScale, so 0 becomes 0.00 without
                    // going through FormInputHelper.
                    tvBalance.setText(amount.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    OperatorUtils.setTextColor(context, R.color.green, tvBalance);
                }

                rlCashback.setVisibility(View.VISIBLE);
                Date rDate = new Date();
                try {
                    rDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(created_at);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                String cashbackDate = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(rDate);
                tvCashbackDate.setText(cashbackDate);
            } else if(transaction_type.equals(ImageIds.ACCOUNT_ACTIVATION.toString())) {
                // Debit-only types such as account activation negate debit_amount, so the opening
                // balance is wallet_balance plus the charge. A debit_amount of 99 on
                // wallet_balance 401 gives -99 DR and an opening balance of 500.
                try {
                    amount = new BigDecimal(debit_amount);
                } catch (Exception ignored) {
                }

                tvStatus.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.debit);
                // Multiplying by -1 turns the charge into a negative change, so subtracting it on
                // the next line adds the charge back to reach the opening balance.
                BigDecimal balance = amount.multiply(new BigDecimal(-1));
                BigDecimal openingBalance = currentBalance.subtract(balance);
                FormInputHelper.setScaledText(openingBalance, 2, RoundingMode.HALF_UP, tvOpeningBalance);
                FormInputHelper.setScaledText(currentBalance, 2, RoundingMode.HALF_UP, tvClosingBalance);

                if (balance.compareTo(BigDecimal.ZERO) == 1) {
                    tvBalance.setText(FormInputHelper.appendScaled(balance, 2, RoundingMode.HALF_UP, ValidationUtils.builderOf("+"), " CR"));
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    OperatorUtils.setTextColor(context, R.color.green, tvBalance);
                } else if (balance.compareTo(BigDecimal.ZERO) != 0) {
                    if (balance.compareTo(BigDecimal.ZERO) == -1) {
                        tvBalance.setText(FormInputHelper.appendScaled(balance, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                        tvBalanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                        OperatorUtils.setTextColor(context, android.R.color.holo_red_dark, tvBalance);
                    }
                } else {
                    tvBalance.setText(balance.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    OperatorUtils.setTextColor(context, R.color.green, tvBalance);
                }

                rlAccountActivation.setVisibility(View.VISIBLE);
                Date rDate = new Date();
                try {
                    rDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(created_at);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                String activationDate = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(rDate);
                tvActivationDate.setText(activationDate);
            } else if(transaction_type.equals(ImageIds.COMMISSION.toString())) {
                // Commission rows also set tvCommissionLabel1 and otherwise follow the credit
                // pattern: a credit_amount of 12.50 on wallet_balance 112.50 gives an opening
                // balance of 100.
                tvCommissionLabel1.setText(R.string.commission);
                try {
                    amount = new BigDecimal(credit_amount);
                } catch (Exception ignored) {
                }

                OperatorUtils.setColorAndText(context, R.color.green, tvStatus, R.string.credit);
                BigDecimal openingBalance = currentBalance.subtract(amount);
                FormInputHelper.setScaledText(openingBalance, 2, RoundingMode.HALF_UP, tvOpeningBalance);
                FormInputHelper.setScaledText(currentBalance, 2, RoundingMode.HALF_UP, tvClosingBalance);

                if (amount.compareTo(BigDecimal.ZERO) == 1) {
                    tvBalance.setText(FormInputHelper.appendScaled(amount, 2, RoundingMode.HALF_UP, ValidationUtils.builderOf("+"), " CR"));
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    OperatorUtils.setTextColor(context, R.color.green, tvBalance);
                } else if (amount.compareTo(BigDecimal.ZERO) != 0) {
                    if (amount.compareTo(BigDecimal.ZERO) == -1) {
                        tvBalance.setText(FormInputHelper.appendScaled(amount, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                        tvBalanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                        OperatorUtils.setTextColor(context, android.R.color.holo_red_dark, tvBalance);
                    }
                } else {
                    tvBalance.setText(amount.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    OperatorUtils.setTextColor(context, R.color.green, tvBalance);
                }

                rlCommission.setVisibility(View.VISIBLE);
                Date rDate = new Date();
                try {
                    rDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(created_at);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                String comDate = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(rDate);
                tvCommissionDate.setText(comDate);
            } else if(transaction_type.equals(ImageIds.SURCHARGE.toString())) {
                // This branch reads debit_amount directly, unlike the surcharge field used inside
                // recharge rows. A value of 3 on wallet_balance 497 gives -3 DR and an opening
                // balance of 500.
                try {
                    amount = new BigDecimal(debit_amount);
                } catch (Exception ignored) {
                }

                tvStatus.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.debit);
                BigDecimal balance = amount.multiply(new BigDecimal(-1));
                BigDecimal openingBalance = currentBalance.subtract(balance);
                FormInputHelper.setScaledText(openingBalance, 2, RoundingMode.HALF_UP, tvOpeningBalance);
                FormInputHelper.setScaledText(currentBalance, 2, RoundingMode.HALF_UP, tvClosingBalance);

                if (balance.compareTo(BigDecimal.ZERO) == 1) {
                    tvBalance.setText(FormInputHelper.appendScaled(balance, 2, RoundingMode.HALF_UP, ValidationUtils.builderOf("+"), " CR"));
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    OperatorUtils.setTextColor(context, R.color.green, tvBalance);
                } else if (balance.compareTo(BigDecimal.ZERO) != 0) {
                    if (balance.compareTo(BigDecimal.ZERO) == -1) {
                        tvBalance.setText(FormInputHelper.appendScaled(balance, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                        tvBalanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                        OperatorUtils.setTextColor(context, android.R.color.holo_red_dark, tvBalance);
                    }
                } else {
                    tvBalance.setText(balance.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    OperatorUtils.setTextColor(context, R.color.green, tvBalance);
                }

                rlSurcharge.setVisibility(View.VISIBLE);
                Date rDate = new Date();
                try {
                    rDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(created_at);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                String surchrgeDate = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(rDate);
                tvSurchargeDate.setText(surchrgeDate);
            } else if(transaction_type.equals(ImageIds.REFUND_COMMISSION.toString())) {
                // Refund commission rows set tvCommissionLabel2 and debit debit_amount. A value of
                // 2 on wallet_balance 498 gives -2 DR and an opening balance of 500.
                tvCommissionLabel2.setText(R.string.refund_commission);
                try {
                    amount = new BigDecimal(debit_amount);
                } catch (Exception ignored) {
                }

                tvStatus.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.debit);
                BigDecimal balance = amount.multiply(new BigDecimal(-1));
                BigDecimal openingBalance = currentBalance.subtract(balance);
                FormInputHelper.setScaledText(openingBalance, 2, RoundingMode.HALF_UP, tvOpeningBalance);
                FormInputHelper.setScaledText(currentBalance, 2, RoundingMode.HALF_UP, tvClosingBalance);

                if (balance.compareTo(BigDecimal.ZERO) == 1) {
                    tvBalance.setText(FormInputHelper.appendScaled(balance, 2, RoundingMode.HALF_UP, ValidationUtils.builderOf("+"), " CR"));
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    OperatorUtils.setTextColor(context, R.color.green, tvBalance);
                } else if (balance.compareTo(BigDecimal.ZERO) != 0) {
                    if (balance.compareTo(BigDecimal.ZERO) == -1) {
                        tvBalance.setText(FormInputHelper.appendScaled(balance, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                        tvBalanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                        OperatorUtils.setTextColor(context, android.R.color.holo_red_dark, tvBalance);
                    }
                } else {
                    tvBalance.setText(balance.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    OperatorUtils.setTextColor(context, R.color.green, tvBalance);
                }

                rlRefundCommission.setVisibility(View.VISIBLE);
                Date rDate = new Date();
                try {
                    rDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(created_at);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                String refundcommissionDate = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(rDate);
                tvRefundCommissionDate.setText(refundcommissionDate);
            } else if(transaction_type.equals(ImageIds.REFUND_SURCHARGE.toString())) {
                // Refund surcharge rows credit credit_amount. A value of 3 on wallet_balance 503
                // gives +3 CR and an opening balance of 500.
                try {
                    amount = new BigDecimal(credit_amount);
                } catch (Exception ignored) {
                }

                OperatorUtils.setColorAndText(context, R.color.green, tvStatus, R.string.credit);
                BigDecimal openingBalance = currentBalance.subtract(amount);
                FormInputHelper.setScaledText(openingBalance, 2, RoundingMode.HALF_UP, tvOpeningBalance);
                FormInputHelper.setScaledText(currentBalance, 2, RoundingMode.HALF_UP, tvClosingBalance);

                if (amount.compareTo(BigDecimal.ZERO) == 1) {
                    tvBalance.setText(FormInputHelper.appendScaled(amount, 2, RoundingMode.HALF_UP, ValidationUtils.builderOf("+"), " CR"));
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    OperatorUtils.setTextColor(context, R.color.green, tvBalance);
                } else if (amount.compareTo(BigDecimal.ZERO) != 0) {
                    if (amount.compareTo(BigDecimal.ZERO) == -1) {
                        tvBalance.setText(FormInputHelper.appendScaled(amount, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                        tvBalanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                        OperatorUtils.setTextColor(context, android.R.color.holo_red_dark, tvBalance);
                    }
                } else {
                    tvBalance.setText(amount.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    OperatorUtils.setTextColor(context, R.color.green, tvBalance);
                }

                rlRefundSurcharge.setVisibility(View.VISIBLE);
                Date rDate = new Date();
                try {
                    rDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(created_at);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                String refundSurchargeDate = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(rDate);
                tvRefundSurchargeDate.setText(refundSurchargeDate);
            } else if(transaction_type.equals(ImageIds.AEPS_CREDIT.toString())) {
                // AEPS credit rows follow the same credit pattern, reading only credit_amount;
                // debit_amount is not consulted for this type.
                try {
                    amount = new BigDecimal(credit_amount);
                } catch (Exception ignored) {
                }

                OperatorUtils.setColorAndText(context, R.color.green, tvStatus, R.string.credit);
                BigDecimal openingBalance = currentBalance.subtract(amount);
                FormInputHelper.setScaledText(openingBalance, 2, RoundingMode.HALF_UP, tvOpeningBalance);
                FormInputHelper.setScaledText(currentBalance, 2, RoundingMode.HALF_UP, tvClosingBalance);

                if (amount.compareTo(BigDecimal.ZERO) == 1) {
                    tvBalance.setText(FormInputHelper.appendScaled(amount, 2, RoundingMode.HALF_UP, ValidationUtils.builderOf("+"), " CR"));
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    OperatorUtils.setTextColor(context, R.color.green, tvBalance);
                } else if (amount.compareTo(BigDecimal.ZERO) != 0) {
                    if (amount.compareTo(BigDecimal.ZERO) == -1) {
                        tvBalance.setText(FormInputHelper.appendScaled(amount, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                        tvBalanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                        OperatorUtils.setTextColor(context, android.R.color.holo_red_dark, tvBalance);
                    }
                } else {
                    tvBalance.setText(amount.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    OperatorUtils.setTextColor(context, R.color.green, tvBalance);
                }

                rlAEPSCredit.setVisibility(View.VISIBLE);
                Date rDate = new Date();
                try {
                    rDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(created_at);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                String aepsDate = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(rDate);
                tvAEPSCreditDate.setText(aepsDate);
            } else if(transaction_type.equals(ImageIds.ONLINE_PAYMENT.toString())) {
                // Online payment rows are credits from credit_amount. This branch and several
                // below format the date through FormInputHelper.formatDate with the same pattern
                // that other branches pass to SimpleDateFormat directly.
                try {
                    amount = new BigDecimal(credit_amount);
                } catch (Exception ignored) {
                }

                OperatorUtils.setColorAndText(context, R.color.green, tvStatus, R.string.credit);
                BigDecimal openingBalance = currentBalance.subtract(amount);
                FormInputHelper.setScaledText(openingBalance, 2, RoundingMode.HALF_UP, tvOpeningBalance);
                FormInputHelper.setScaledText(currentBalance, 2, RoundingMode.HALF_UP, tvClosingBalance);

                if (amount.compareTo(BigDecimal.ZERO) == 1) {
                    tvBalance.setText(FormInputHelper.appendScaled(amount, 2, RoundingMode.HALF_UP, ValidationUtils.builderOf("+"), " CR"));
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    OperatorUtils.setTextColor(context, R.color.green, tvBalance);
                } else if (amount.compareTo(BigDecimal.ZERO) != 0) {
                    if (amount.compareTo(BigDecimal.ZERO) == -1) {
                        tvBalance.setText(FormInputHelper.appendScaled(amount, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                        tvBalanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                        OperatorUtils.setTextColor(context, android.R.color.holo_red_dark, tvBalance);
                    }
                } else {
                    tvBalance.setText(amount.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    OperatorUtils.setTextColor(context, R.color.green, tvBalance);
                }

                rlOP.setVisibility(View.VISIBLE);
                Date rDate = new Date();
                try {
                    rDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(created_at);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                String opDate = FormInputHelper.formatDate("dd/MM/yyyy hh:mm:ss aa", rDate);
                tvOPDate.setText(opDate);
            } else if(transaction_type.equals(ImageIds.SHOPPING_PAYMENT.toString())) {
                // Shopping payment rows are debits from debit_amount. A value of 150 on
                // wallet_balance 350 gives -150 DR and an opening balance of 500.
                try {
                    amount = new BigDecimal(debit_amount);
                } catch (Exception ignored) {
                }

                tvStatus.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.debit);
                BigDecimal balance = amount.multiply(new BigDecimal(-1));
                BigDecimal openingBalance = currentBalance.subtract(balance);
                FormInputHelper.setScaledText(openingBalance, 2, RoundingMode.HALF_UP, tvOpeningBalance);
                FormInputHelper.setScaledText(currentBalance, 2, RoundingMode.HALF_UP, tvClosingBalance);

                if (balance.compareTo(BigDecimal.ZERO) == 1) {
                    tvBalance.setText(FormInputHelper.appendScaled(balance, 2, RoundingMode.HALF_UP, ValidationUtils.builderOf("+"), " CR"));
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    OperatorUtils.setTextColor(context, R.color.green, tvBalance);
                } else if (balance.compareTo(BigDecimal.ZERO) != 0) {
                    if (balance.compareTo(BigDecimal.ZERO) == -1) {
                        tvBalance.setText(FormInputHelper.appendScaled(balance, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                        tvBalanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                        OperatorUtils.setTextColor(context, android.R.color.holo_red_dark, tvBalance);
                    }
                } else {
                    tvBalance.setText(balance.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    OperatorUtils.setTextColor(context, R.color.green, tvBalance);
                }

                rlSP.setVisibility(View.VISIBLE);
                Date rDate = new Date();
                try {
                    rDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(created_at);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                String spDate = FormInputHelper.formatDate("dd/MM/yyyy hh:mm:ss aa", rDate);
                tvSPDate.setText(spDate);
            } else if(transaction_type.equals(ImageIds.INTERNAL_PAYMENT_TRANSFER_CHARGES.toString())) {
                // Charges for internal payment transfers are debits read from debit_amount and
                // have their own section, separate from the transfer row.
                try {
                    amount = new BigDecimal(debit_amount);
                } catch (Exception ignored) {
                }

                tvStatus.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.debit);
                BigDecimal balance = amount.multiply(new BigDecimal(-1));
                BigDecimal openingBalance = currentBalance.subtract(balance);
                FormInputHelper.setScaledText(openingBalance, 2, RoundingMode.HALF_UP, tvOpeningBalance);
                FormInputHelper.setScaledText(currentBalance, 2, RoundingMode.HALF_UP, tvClosingBalance);

                if (balance.compareTo(BigDecimal.ZERO) == 1) {
                    tvBalance.setText(FormInputHelper.appendScaled(balance, 2, RoundingMode.HALF_UP, ValidationUtils.builderOf("+"), " CR"));
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    OperatorUtils.setTextColor(context, R.color.green, tvBalance);
                } else if (balance.compareTo(BigDecimal.ZERO) != 0) {
                    if (balance.compareTo(BigDecimal.ZERO) == -1) {
                        tvBalance.setText(FormInputHelper.appendScaled(balance, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                        tvBalanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                        OperatorUtils.setTextColor(context, android.R.color.holo_red_dark, tvBalance);
                    }
                } else {
                    tvBalance.setText(balance.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    OperatorUtils.setTextColor(context, R.color.green, tvBalance);
                }

                rlIFTCharges.setVisibility(View.VISIBLE);
                Date rDate = new Date();
                try {
                    rDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(created_at);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                String iftChargesDate = FormInputHelper.formatDate("dd/MM/yyyy hh:mm:ss aa", rDate);
                tvIFTChargesDate.setText(iftChargesDate);
            } else if(transaction_type.equals(ImageIds.INTERNAL_PAYMENT_TRANSFER.toString())) {
                // Internal payment transfer rows may carry either side. credit_amount is parsed
                // into balance first and compared with debit_amount; the larger decides the
                // direction, and a tie counts as a debit. With credit 0 and debit 75 on
                // wallet_balance 425, the row shows -75 DR and opening 500. With credit 60 and
                // debit 0 on 560, it shows +60 CR and opening 500.
                BigDecimal balance = BigDecimal.ZERO;
                try {
                    balance = new BigDecimal(credit_amount);
                } catch (Exception ignored) {
                }
                try {
                    amount = new BigDecimal(debit_amount);
                } catch (Exception ignored) {
                }

                if (balance.compareTo(amount) == 1) {
                    OperatorUtils.setColorAndText(context, R.color.green, tvStatus, R.string.credit);
                    // amount takes the credit so the top-level amount text shows the credited
                    // value rather than the smaller debit.
                    amount = balance;
                } else {
                    tvStatus.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    tvStatus.setText(R.string.debit);
                    balance = amount.multiply(new BigDecimal(-1));
                }

                BigDecimal openingBalance = currentBalance.subtract(balance);
                FormInputHelper.setScaledText(openingBalance, 2, RoundingMode.HALF_UP, tvOpeningBalance);
                FormInputHelper.setScaledText(currentBalance, 2, RoundingMode.HALF_UP, tvClosingBalance);

                if (balance.compareTo(BigDecimal.ZERO) == 1) {
                    tvBalance.setText(FormInputHelper.appendScaled(balance, 2, RoundingMode.HALF_UP, ValidationUtils.builderOf("+"), " CR"));
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    OperatorUtils.setTextColor(context, R.color.green, tvBalance);
                } else if (balance.compareTo(BigDecimal.ZERO) != 0) {
                    if (balance.compareTo(BigDecimal.ZERO) == -1) {
                        tvBalance.setText(FormInputHelper.appendScaled(balance, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                        tvBalanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                        OperatorUtils.setTextColor(context, android.R.color.holo_red_dark, tvBalance);
                    }
                } else {
                    tvBalance.setText(balance.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    OperatorUtils.setTextColor(context, R.color.green, tvBalance);
                }

                rlIFT.setVisibility(View.VISIBLE);
                Date rDate = new Date();
                try {
                    rDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(created_at);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                String iftDate = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(rDate);
                tvIFTDate.setText(iftDate);
            } else if(transaction_type.equals(ImageIds.PAN_APPLICATION.toString())) {
                // PAN application rows are debits from debit_amount, and created_at is shown as
                // the application date.
                try {
                    amount = new BigDecimal(debit_amount);
                } catch (Exception ignored) {
                }

                tvStatus.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.debit);
                BigDecimal balance = amount.multiply(new BigDecimal(-1));
                BigDecimal openingBalance = currentBalance.subtract(balance);
                FormInputHelper.setScaledText(openingBalance, 2, RoundingMode.HALF_UP, tvOpeningBalance);
                FormInputHelper.setScaledText(currentBalance, 2, RoundingMode.HALF_UP, tvClosingBalance);

                if (balance.compareTo(BigDecimal.ZERO) == 1) {
                    tvBalance.setText(FormInputHelper.appendScaled(balance, 2, RoundingMode.HALF_UP, ValidationUtils.builderOf("+"), " CR"));
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    OperatorUtils.setTextColor(context, R.color.green, tvBalance);
                } else if (balance.compareTo(BigDecimal.ZERO) != 0) {
                    if (balance.compareTo(BigDecimal.ZERO) == -1) {
                        tvBalance.setText(FormInputHelper.appendScaled(balance, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                        tvBalanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                        OperatorUtils.setTextColor(context, android.R.color.holo_red_dark, tvBalance);
                    }
                } else {
                    tvBalance.setText(balance.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    OperatorUtils.setTextColor(context, R.color.green, tvBalance);
                }

                rlPANApplication.setVisibility(View.VISIBLE);
                Date rDate = new Date();
                try {
                    rDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(created_at);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                String panApplicationDate = FormInputHelper.formatDate("dd/MM/yyyy hh:mm:ss aa", rDate);
                tvApplicationDate.setText(panApplicationDate);
            } else if(transaction_type.equals(ImageIds.REFUND_RECHARGE_PAYMENT.toString())) {
                // Refunds of recharge payments are credits from credit_amount, shown in the refund
                // section for online payments.
                try {
                    amount = new BigDecimal(credit_amount);
                } catch (Exception ignored) {
                }

                OperatorUtils.setColorAndText(context, R.color.green, tvStatus, R.string.credit);
                BigDecimal openingBalance = currentBalance.subtract(amount);
                FormInputHelper.setScaledText(openingBalance, 2, RoundingMode.HALF_UP, tvOpeningBalance);
                FormInputHelper.setScaledText(currentBalance, 2, RoundingMode.HALF_UP, tvClosingBalance);

                if (amount.compareTo(BigDecimal.ZERO) == 1) {
                    tvBalance.setText(FormInputHelper.appendScaled(amount, 2, RoundingMode.HALF_UP, ValidationUtils.builderOf("+"), " CR"));
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    OperatorUtils.setTextColor(context, R.color.green, tvBalance);
                } else if (amount.compareTo(BigDecimal.ZERO) != 0) {
                    if (amount.compareTo(BigDecimal.ZERO) == -1) {
                        tvBalance.setText(FormInputHelper.appendScaled(amount, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                        tvBalanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                        OperatorUtils.setTextColor(context, android.R.color.holo_red_dark, tvBalance);
                    }
                } else {
                    tvBalance.setText(amount.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    OperatorUtils.setTextColor(context, R.color.green, tvBalance);
                }

                rlRefundOP.setVisibility(View.VISIBLE);
                Date rDate = new Date();
                try {
                    rDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(created_at);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                String rOpDate = FormInputHelper.formatDate("dd/MM/yyyy hh:mm:ss aa", rDate);
                tvRefundOPDate.setText(rOpDate);
            } else if(transaction_type.equals(ImageIds.FORM_CHARGES_REFUND.toString())) {
                // Form charge refunds are credits from credit_amount. A value of 50 on
                // wallet_balance 550 gives +50 CR and an opening balance of 500.
                try {
                    amount = new BigDecimal(credit_amount);
                } catch (Exception ignored) {
                }

                OperatorUtils.setColorAndText(context, R.color.green, tvStatus, R.string.credit);
                BigDecimal openingBalance = currentBalance.subtract(amount);
                FormInputHelper.setScaledText(openingBalance, 2, RoundingMode.HALF_UP, tvOpeningBalance);
                FormInputHelper.setScaledText(currentBalance, 2, RoundingMode.HALF_UP, tvClosingBalance);

                if (amount.compareTo(BigDecimal.ZERO) == 1) {
                    tvBalance.setText(FormInputHelper.appendScaled(amount, 2, RoundingMode.HALF_UP, ValidationUtils.builderOf("+"), " CR"));
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    OperatorUtils.setTextColor(context, R.color.green, tvBalance);
                } else if (amount.compareTo(BigDecimal.ZERO) != 0) {
                    if (amount.compareTo(BigDecimal.ZERO) == -1) {
                        tvBalance.setText(FormInputHelper.appendScaled(amount, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                        tvBalanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                        OperatorUtils.setTextColor(context, android.R.color.holo_red_dark, tvBalance);
                    }
                } else {
                    tvBalance.setText(amount.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    OperatorUtils.setTextColor(context, R.color.green, tvBalance);
                }

                rlFormChargeRefund.setVisibility(View.VISIBLE);
                Date rDate = new Date();
                try {
                    rDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(created_at);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                String formChargeRefundDate = FormInputHelper.formatDate("dd/MM/yyyy hh:mm:ss aa", rDate);
                tvFormChargeRefundDate.setText(formChargeRefundDate);
            } else if(transaction_type.equals(ImageIds.FORM_CHARGES.toString())) {
                // Form charges are debits from debit_amount, the same arithmetic as the refund
                // branch above with the opposite sign.
                try {
                    amount = new BigDecimal(debit_amount);
                } catch (Exception ignored) {
                }

                tvStatus.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.debit);
                BigDecimal balance = amount.multiply(new BigDecimal(-1));
                BigDecimal openingBalance = currentBalance.subtract(balance);
                FormInputHelper.setScaledText(openingBalance, 2, RoundingMode.HALF_UP, tvOpeningBalance);
                FormInputHelper.setScaledText(currentBalance, 2, RoundingMode.HALF_UP, tvClosingBalance);

                if (balance.compareTo(BigDecimal.ZERO) == 1) {
                    tvBalance.setText(FormInputHelper.appendScaled(balance, 2, RoundingMode.HALF_UP, ValidationUtils.builderOf("+"), " CR"));
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    OperatorUtils.setTextColor(context, R.color.green, tvBalance);
                } else if (balance.compareTo(BigDecimal.ZERO) != 0) {
                    if (balance.compareTo(BigDecimal.ZERO) == -1) {
                        tvBalance.setText(FormInputHelper.appendScaled(balance, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                        tvBalanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                        OperatorUtils.setTextColor(context, android.R.color.holo_red_dark, tvBalance);
                    }
                } else {
                    tvBalance.setText(balance.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    OperatorUtils.setTextColor(context, R.color.green, tvBalance);
                }

                rlFormCharge.setVisibility(View.VISIBLE);
                Date rDate = new Date();
                try {
                    rDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(created_at);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                String formChargeDate = FormInputHelper.formatDate("dd/MM/yyyy hh:mm:ss aa", rDate);
                tvFormChargeDate.setText(formChargeDate);
            } else if(transaction_type.equals(ImageIds.PAYMENT_GATEWAY_CHARGES.toString())) {
                // Payment gateway charges are the last type checked and are debits from
                // debit_amount. A transaction_type that matches nothing in the chain leaves every
                // section hidden.
                try {
                    amount = new BigDecimal(debit_amount);
                } catch (Exception ignored) {
                }

                tvStatus.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.debit);
                BigDecimal balance = amount.multiply(new BigDecimal(-1));
                BigDecimal openingBalance = currentBalance.subtract(balance);
                FormInputHelper.setScaledText(openingBalance, 2, RoundingMode.HALF_UP, tvOpeningBalance);
                FormInputHelper.setScaledText(currentBalance, 2, RoundingMode.HALF_UP, tvClosingBalance);

                if (balance.compareTo(BigDecimal.ZERO) == 1) {
                    tvBalance.setText(FormInputHelper.appendScaled(balance, 2, RoundingMode.HALF_UP, ValidationUtils.builderOf("+"), " CR"));
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    OperatorUtils.setTextColor(context, R.color.green, tvBalance);
                } else if (balance.compareTo(BigDecimal.ZERO) != 0) {
                    if (balance.compareTo(BigDecimal.ZERO) == -1) {
                        tvBalance.setText(FormInputHelper.appendScaled(balance, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                        tvBalanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                        OperatorUtils.setTextColor(context, android.R.color.holo_red_dark, tvBalance);
                    }
                } else {
                    tvBalance.setText(balance.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    OperatorUtils.setTextColor(context, R.color.green, tvBalance);
                }

                rlPGCharges.setVisibility(View.VISIBLE);
                Date rDate = new Date();
                try {
                    rDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(created_at);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                String pgChargesDate = FormInputHelper.formatDate("dd/MM/yyyy hh:mm:ss aa", rDate);
                tvPGChargesDate.setText(pgChargesDate);
            }

            // stripTrailingZeros drops the scale before display, so 100.00 shows as 100 and 100.50
            // as 100.5, while the balance fields keep two decimals.
            tvRechargeAmount.setText(amount.stripTrailingZeros().toPlainString());
            // referenceNo stays empty unless the recharge/refund or the fund request branch set
            // it.
            tvReferenceNo.setText(referenceNo);
            return view;
        }
    }

    /**
     * Binds the views, puts today's date in both filter fields and issues the first request. That
     * call passes showLoader false because the shimmer already covers the list. An Intent extra
     * recharge_id switches the first request to a single-recharge lookup; without it, the number
     * field and today's date range are used.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must define every id looked up below; the rows use the separate layout given
        // to ReportAdapter.
        setContentView(R.layout.activity_transaction_report);

        fromDateInput = findViewById(R.id.txtFromDate);
        toDateInput = findViewById(R.id.txtToDate);
        Button btnSearch = findViewById(R.id.btnSearch);
        reportList = findViewById(R.id.lvReport);
        numberInput = findViewById(R.id.txtNumber);
        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);

        // getSupportActionBar is used without a null check, so the activity's theme must supply an
        // action bar.
        getSupportActionBar().setTitle(R.string.transaction_report);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Both fields start at today, so the first filter request covers a single day until the
        // user picks other dates.
        fromDateInput.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
        toDateInput.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
        // The list stays hidden behind the shimmer until onResponse gets a reply.
        reportList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        // rechargeId stays null unless the launching Intent carries the extra, and null makes
        // fetchReport use the filter fields.
        String rechargeId = null;
        Intent intent = getIntent();
        if(intent.hasExtra("recharge_id")) {
            rechargeId = intent.getStringExtra("recharge_id");
        }

        // fetchReport runs before any user input, so the dates set above are what the first filter
        // request sends.
        fetchReport(rechargeId, false);
    }

    /**
     * Handles the action bar's up arrow by running the back behaviour, then returns the superclass
     * result.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
