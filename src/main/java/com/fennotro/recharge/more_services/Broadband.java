/*
 * Drives a broadband bill payment screen: it loads the operator list, lets the user pick an
 * operator, enter a customer number and mobile number, and then either fetch bill details or go
 * straight to a confirmation screen. onCreate binds the views, sets requestMode to fetchMode and
 * sends the operator-list request; onViewInfoClick switches requestMode to viewInfoMode before
 * sending a bill request. Because both requests report to the same onResponse, requestMode decides
 * how each reply is read. onActivityResult handles the results of three launched screens by
 * request code: 7001 for the confirm screen, 9876 for operator selection and 7002 for the recharge
 * flow. Recent recharges and the wallet balance arrive through separate callbacks and are written
 * straight into the layout.
 */
package com.fennotro.recharge.more_services;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.FormInputHelper;
import com.fennotro.data.Operator;
import com.fennotro.edigital_pe.R;
import com.fennotro.recharge.SelectOperator;
import com.fennotro.wallet.AddMoneyOptions;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.OperatorUtils;
import app.recharge.listeners.BroadbandDismissListener;
import app.recharge.listeners.BroadbandHistoryListener;
import app.network.ApiRequest;
import app.network.ApiResponseListener;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.RequestTypes;
import app.network.ResponseListener2;
import app.network.StringCallback;
import app.network.TransactionStatus;
import app.network.ViewUtils;
import app.constraints.RequestHandler;
import app.tasks.ServiceTypeTask;
import app.util.ValidationUtils;

public class Broadband extends AppCompatActivity implements ResponseListener2, StringCallback, ApiResponseListener {

    /**
     * The views are bound in onCreate; operatorField shows the chosen operator's name, while
     * operatorIdView holds its id, which is what validation, image lookup and the requests use.
     */
    public EditText operatorField, broadbandNumber, amount;
    public Button proceedButton;
    public TextView operatorIdView, walletBalance;
    public LinearLayout recentRechargeLayout;
    public EditText mobileNumber;

    /**
     * Rebuilt on every successful operator-list reply; it is passed to the operator picker and
     * searched by id to find the operator icon.
     */
    public ArrayList<Operator> operators = new ArrayList<>();
    public static final int DEFAULT_VALUE = 0;
    /**
     * requestMode holds fetchMode (1) or viewInfoMode (2) while a request is in flight; a reply is
     * parsed according to whichever mode was set last, so changing the order of setting the mode
     * and sending a request would misroute replies.
     */
    public Integer requestMode = 0, fetchMode = 1, viewInfoMode = 2;

    @Override
    public void onResponse(String result, boolean isError) {
        // A reply flagged as an error is ignored here: no message is shown and no state changes.
        if (!isError) {
            if (requestMode.compareTo(fetchMode) == 0) {
                // The bare string "1" is treated as the no-package case rather than as an operator
                // list.
                if (result.equals("1")) {
                    AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    try {
                        // A fresh list replaces the old one, so a repeated fetch does not
                        // duplicate operators.
                        operators = new ArrayList<>();
                        JSONArray jsonArray = new JSONArray(result);
                        JSONObject jsonData;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonData = jsonArray.getJSONObject(i);

                            String operatorId = jsonData.getString("operator_id");
                            String operatorName = jsonData.getString("operator_name");
                            String iconImage = jsonData.getString("icon");

                            Operator operator = new Operator(operatorId, operatorName, iconImage, null);
                            operators.add(operator);
                            // One background task is started per operator to download its icon, so
                            // icons arrive after this loop finishes and in no fixed order.
                            new LoadOperatorIconTask().execute(new Operator[]{operator});
                        }

                        Intent intent = getIntent();
                        // Fields are pre-filled only when all four extras are present; if any one
                        // is missing, nothing is filled. This runs after the list is built, so the
                        // pre-filled id can be matched against loaded operators.
                        if (intent.hasExtra("Number") && intent.hasExtra("Operator") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID")) {
                            broadbandNumber.setText(intent.getStringExtra("Number"));
                            operatorField.setText(intent.getStringExtra("Operator"));
                            amount.setText(intent.getStringExtra("Amount"));
                            operatorIdView.setText(intent.getStringExtra("OperatorID"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestMode.compareTo(viewInfoMode) == 0) {
                try {
                    // The intent is filled with the form values before the reply is checked, but
                    // it is started only when status is "1".
                    Intent intent = new Intent(this, BroadbandConfirm.class);

                    // Textual data
                    String Operator = operatorField.getText().toString().trim();
                    String Number = broadbandNumber.getText().toString().trim();
                    String Amount = amount.getText().toString().trim();
                    String OperatorID = operatorIdView.getText().toString().trim();
                    String MobileNumber = mobileNumber.getText().toString().trim();

                    // Image
                    Bitmap OperatorImageBitmap = AppUtils.getOperatorImage(operators, operatorIdView.getText().toString());
                    byte[] OperatorImage = AppUtils.bitmapToPngBytes(OperatorImageBitmap);


                    intent.putExtra("Operator", Operator);
                    intent.putExtra("Number", Number);
                    intent.putExtra("Amount", Amount);
                    intent.putExtra("OperatorID", OperatorID);
                    intent.putExtra("MobileNumber", MobileNumber);
                    intent.putExtra("OperatorImage", OperatorImage);


                    // The bill reply must contain "status" and "message"; "data" is read only on
                    // success.
                    JSONObject jsonData = new JSONObject(result);
                    String status = jsonData.getString("status");
                    String message = jsonData.getString("message");

                    if (status.equals("1")) {
                        JSONObject data = jsonData.getJSONObject("data");

                        String CustomerName = data.getString("CustomerName");
                        String BillNumber = data.getString("BillNumber");
                        String BillPeriod = data.getString("BillPeriod");
                        String BillDate = data.getString("BillDate");
                        String BillDueDate = data.getString("BillDueDate");
                        String BillAmount = data.getString("BillAmount");

                        intent.putExtra("CustomerName", CustomerName);
                        intent.putExtra("BillNumber", BillNumber);
                        intent.putExtra("BillPeriod", BillPeriod);
                        intent.putExtra("BillDate", BillDate);
                        intent.putExtra("BillDueDate", BillDueDate);
                        intent.putExtra("BillAmount", BillAmount);

                        // Uses the same request code 7001 as onProceedClick, so both paths'
                        // results are handled by the same branch of onActivityResult.
                        startActivityForResult(intent, 7001);
                    } else {
                        AppUtils.showToast(this, MessageType.WARNING, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch requires RESULT_OK and a non-null intent; a cancelled screen returns without
        // any message.
        if (requestCode == 7001 && resultCode == RESULT_OK && data != null) {
            String Response = data.getStringExtra("Response");
            String Amount = data.getStringExtra("Amount");

            // Response is compared against the string forms of RequestTypes; a value matching none
            // of them produces no feedback.
            if (Response.equals(RequestTypes.SERVICE_NOT_ACTIVE.toString())) {
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.service_not_active));
            } else if (Response.equals(RequestTypes.REQUEST_SUBMITTED.toString())) {
                String message = getResources().getString(R.string.recharge_request_submitted);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Not cancelable, so back presses and outside taps do not close the dialog; it
                // closes only through the OK button's listener, which is given the dialog.
                builder.setCancelable(false);

                // Inflate the view from XML
                LayoutInflater inflater = LayoutInflater.from(this);
                View dialogView = inflater.inflate(R.layout.dialog_view, null);

                // Bind UI components
                TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
                ImageView ivOperator = dialogView.findViewById(R.id.ivOperator);
                TextView tvNumber = dialogView.findViewById(R.id.tvNumber);
                TextView tvOperatorCircle = dialogView.findViewById(R.id.tvOperatorCircle);
                TextView tvAmount = dialogView.findViewById(R.id.tvAmount);
                Button btnCancel = dialogView.findViewById(R.id.btnOk);

                // Set values
                tvTitle.setText(message);
                OperatorUtils.setOperatorImage(operatorIdView, operators, ivOperator);
                OperatorUtils.copyText(broadbandNumber, tvNumber);

                StringBuilder circle = new StringBuilder();
                // The amount line is the circle text, then the rupee sign, a space and the
                // returned amount; for example an Amount of "499" ends the line with the symbol
                // followed by " 499".
                circle.append(OperatorUtils.getOperatorCircle(operatorField, tvOperatorCircle))
                        .append(getResources().getString(R.string.rupee))
                        .append(" ")
                        .append(Amount);
                String text = circle.toString();
                tvAmount.setText(text);
                builder.setView(dialogView);
                AlertDialog dialog = builder.create();
                // The window background is made transparent so only the inflated layout's own
                // background is visible; getWindow is called after create, when the window exists.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();

                // The listener is attached after show() and holds the dialog so it can dismiss it.
                btnCancel.setOnClickListener(new BroadbandDismissListener(this, dialog));

                ViewUtils.applyTouchEffect(btnCancel);
            } else if (Response.equals(RequestTypes.LOW_BALANCE.toString())) {
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.your_balance_is_low));
            } else if (Response.equals(RequestTypes.INVALID_AMOUNT.toString())) {
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_amount));
            } else if (Response.equals(RequestTypes.TRY_LATER.toString())) {
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.try_after_sometime));
            } else if (Response.equals(RequestTypes.CIRCLE_NOT_ACTIVE.toString())) {
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.circle_not_active));
            } else if (Response.equals(RequestTypes.OPERATOR_NOT_ACTIVE.toString())) {
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.operator_not_active));
            } else if (Response.equals(RequestTypes.SYSTEM_ERROR.toString())) {
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.system_error_please_contact_admin));
            } else if (Response.equals(RequestTypes.SYSTEM_DOWN.toString())) {
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.system_down));
            } else if (Response.equals(RequestTypes.SERVICE_DOWN.toString())) {
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.service_down));
            }
        } else if (requestCode == 9876 && resultCode == RESULT_OK && data != null) {
            // Result of the operator picker opened by openOperatorSelector; both the hidden id and
            // the visible name are overwritten.
            String OperatorID = data.getStringExtra("OperatorID");
            String OperatorName = data.getStringExtra("OperatorName");

            operatorIdView.setText(OperatorID);
            operatorField.setText(OperatorName);
        } else if (requestCode == 7002 && resultCode == RESULT_OK && data != null) {
            String responseString = data.getStringExtra("Response");

            // Handle the result from the recharge flow
            AppUtils.showRechargeResultPopup(responseString, this, this);
        }
    }

    @Override
    public void showRecentRecharges(ArrayList<HashMap<String, String>> recentRecharges) {
        // Clearing first makes each call replace the list instead of appending to it.
        recentRechargeLayout.removeAllViews();
        for (int i = 0; i < recentRecharges.size(); i++) {
            // A divider goes only between entries, so three recharges produce two dividers.
            if (i > 0) {
                View viewDivider = LayoutInflater.from(this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(viewDivider);
            }

            View view = LayoutInflater.from(this).inflate(R.layout.recent_recharge_view, null);
            ImageView ivOperator = view.findViewById(R.id.ivOperator);
            TextView tvNumber = view.findViewById(R.id.tvNumber);
            TextView tvAmount = view.findViewById(R.id.tvRechargeAmount);
            TextView tvDate = view.findViewById(R.id.tvRechargeDate);
            TextView tvStatus = view.findViewById(R.id.tvStatus);

            HashMap<String, String> rechargeData = recentRecharges.get(i);
            String rechargeId = rechargeData.get("recharge_id");
            String operatorId = rechargeData.get("operator_id");
            String operatorImage = rechargeData.get("operator_image");
            String number = rechargeData.get("number");
            String amount = rechargeData.get("amount");
            String date = rechargeData.get("date");
            String status = rechargeData.get("status");

            AppUtils.loadBannerImage(this, ivOperator, operatorImage);
            tvNumber.setText(number);
            tvAmount.setText(amount);
            tvDate.setText(date);
            // The status string is compared against TransactionStatus names; an unmatched status
            // leaves tvStatus as the layout defines it.
            if (status.equals(TransactionStatus.SUCCESS.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.green));
                tvStatus.setText(R.string.success);
            } else if (status.equals(TransactionStatus.FAILED.toString())) {
                tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.failed);
            } else if (status.equals(TransactionStatus.PENDING.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.yellow));
                tvStatus.setText(R.string.pending);
            } else if (status.equals(TransactionStatus.REFUND.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.blue));
                tvStatus.setText(R.string.refund);
            } else if (status.equals(TransactionStatus.REQUEST.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.gray));
                tvStatus.setText(R.string.request);
            }

            // Each row's listener gets that row's status and recharge id, captured when the row is
            // built.
            view.setOnClickListener(new BroadbandHistoryListener(this, status, rechargeId));

            ViewUtils.applyTouchEffect(view);

            recentRechargeLayout.addView(view);
        }
    }

    /**
     * Checks run in order and stop at the first failure, showing a toast for the operator or an
     * inline error with focus for a text field; the amount is not checked here.
     */
    public final Boolean validateInputs() {
        if (ValidationUtils.textEquals(operatorIdView, "") || ValidationUtils.textEquals(operatorIdView, "")) {
            AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_select_operator));
            return false;
        } else if (ValidationUtils.isEmptyText(broadbandNumber, "")) {
            broadbandNumber.setError(getResources().getString(R.string.please_enter_customer_id));
            broadbandNumber.requestFocus();
            return false;
        } else if (ValidationUtils.isEmptyText(mobileNumber, "")) {
            mobileNumber.setError(getResources().getString(R.string.please_enter_mobile_number));
            mobileNumber.requestFocus();
            return false;
        } else if (ValidationUtils.getTextLength(mobileNumber) != 10 || !FormInputHelper.hasText(mobileNumber)) {
            mobileNumber.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            mobileNumber.requestFocus();
            return false;
        }
        return true;
    }

    public void loadOperators() {
        HashMap<String, String> request = new HashMap<>();
        // The service type value 10 is encrypted with AES before it is put in the request map.
        request.put("service_type", AppUtils.encryptAes(String.valueOf(10)));

        ServiceTypeTask serviceTypeTask = new ServiceTypeTask(this, this, this, request, 5);
        // This runs in addition to the operator-list request sent from onCreate, and it reports to
        // the same listeners.
        serviceTypeTask.execute();
    }

    public final void openOperatorSelector() {
        Intent intent = new Intent(this, SelectOperator.class);
        intent.putExtra("ServiceType", "BroadBand");
        // The current operators list is passed as an extra, so the picker shows whatever the last
        // fetch produced.
        intent.putExtra("OperatorList", operators);
        startActivityForResult(intent, 9876);
    }

    @Override
    public void onValue(String value) {
        // Writes into the view bound in onResume, where the balance request is also sent.
        walletBalance.setText(value);
    }

    public void onAddMoneyClick(View view) {
        startActivity(new Intent(this, AddMoneyOptions.class));
    }

    public void onChangeOperatorClick(View view) {
        openOperatorSelector();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById; the views are bound before the request is
        // sent, because onResponse writes into them.
        setContentView(R.layout.activity_broadband);
        getSupportActionBar().setTitle(R.string.broadband);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        operatorField = findViewById(R.id.txtOperator);
        broadbandNumber = findViewById(R.id.txtBroadbandNumber);
        amount = findViewById(R.id.txtAmount);
        proceedButton = findViewById(R.id.btnProceed);
        operatorIdView = findViewById(R.id.txtOperatorID);
        recentRechargeLayout = findViewById(R.id.recent_recharge_layout);
        mobileNumber = findViewById(R.id.txtMobileNumber);

        // API call for the operator list
        Boolean showProgressBar = true;
        HashMap<String, String> request = new HashMap<>();
        // The mode is set before execute so the reply is parsed as the operator list.
        requestMode = fetchMode;

        ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.BROADBAND_OPERATORS, request, this, showProgressBar);
        apiRequest.execute();

        operatorField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openOperatorSelector();
            }
        });

        ViewUtils.applyTouchEffect(proceedButton, this.operatorField);

        loadOperators();

        operatorIdView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Does nothing beyond a non-null check on the activity, so editing the operator id
                // triggers no further work.
                Objects.requireNonNull(Broadband.this);
            }
        });
    }

    public void onProceedClick(View view) {
        // Opens the confirm screen without fetching a bill, so none of the bill-detail extras are
        // set on this path.
        if (validateInputs()) {
            Intent intent = new Intent(this, BroadbandConfirm.class);

            FormInputHelper.putTextExtra(operatorField, intent, "Operator");
            FormInputHelper.putTextExtra(broadbandNumber, intent, "Number");
            FormInputHelper.putTextExtra(amount, intent, "Amount");
            FormInputHelper.putTextExtra(operatorIdView, intent, "OperatorID");
            // The mobile number is sent as an extra like the other fields, under the key
            // "MobileNumber".
            FormInputHelper.putTextExtra(mobileNumber, intent, "MobileNumber");

            // Image
            Bitmap OperatorImageBitmap = AppUtils.getOperatorImage(operators, operatorIdView.getText().toString());
            byte[] OperatorImage = AppUtils.bitmapToPngBytes(OperatorImageBitmap);
            intent.putExtra("OperatorImage", OperatorImage);

            startActivityForResult(intent, 7001);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // walletBalance is bound here and the balance request is sent on every resume, so the
        // balance refreshes whenever the screen returns to the foreground.
        walletBalance = findViewById(R.id.tvWalletBalance);
        RequestHandler requestHandler = new RequestHandler(this, this, this, false, 4);
        requestHandler.sendRequest();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // onBackPressed closes the screen before the superclass result is returned.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onViewInfoClick(View view) {
        if (validateInputs()) {
            // The mode switches before the request, so the reply is parsed as bill details and
            // opens the confirm screen.
            requestMode = viewInfoMode;
            HashMap<String, String> requestMap = new HashMap<>();
            ValidationUtils.putTextViewValue(operatorIdView, requestMap, "operator_id");
            ValidationUtils.putTextValue(broadbandNumber, requestMap, "number");
            // The mobile number is encrypted directly into "other_value", while the id and number
            // go through the ValidationUtils helpers.
            requestMap.put("other_value", AppUtils.encryptAes(mobileNumber.getText().toString().trim()));

            new ApiRequest(this, this, ApiUrls.VIEW_BILL_URL, requestMap, this, true).execute();
        }
    }

    /**
     * A raw AsyncTask: doInBackground downloads one operator's icon off the main thread, and
     * onPostExecute builds a copy of the operator that carries the bitmap.
     */
    public class LoadOperatorIconTask extends AsyncTask {

        public Operator operator;

        @Override
        public Object doInBackground(Object[] params) {
            // Kept in a field so onPostExecute can rebuild the operator with the downloaded
            // bitmap.
            operator = ((Operator[]) params)[0];
            Bitmap bitmap = null;

            // An empty image name skips the download and yields a null bitmap.
            if (!operator.getImage_name().equals("")) {
                StringBuilder builder = new StringBuilder();
                builder.append(ApiUrls.BASE_URL);
                String url = OperatorUtils.buildIconUrl(operator, builder);

                try {
                    // Any network or stream error is logged and leaves the bitmap null;
                    // decodeStream also returns null for data it cannot decode.
                    InputStream inputStream = (new URL(url)).openStream();
                    bitmap = BitmapFactory.decodeStream(inputStream);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return bitmap;
        }

        @Override
        public void onPostExecute(Object o) {
            Bitmap bitmap = (Bitmap) o;
            super.onPostExecute(bitmap);
            // Combines the original id, name and image name with the downloaded bitmap, which may
            // be null.
            Operator op = new Operator(operator.getOperator_id(), operator.getOperator_name(), operator.getImage_name(), bitmap);
            String id = OperatorUtils.findOperatorId(operator, operators, op);

            if (OperatorUtils.isTextEqual(operatorIdView, id)) {
                Objects.requireNonNull(Broadband.this);
            }
        }
    }
}
