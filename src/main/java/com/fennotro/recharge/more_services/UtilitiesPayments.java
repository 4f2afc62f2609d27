/*
 * Collects an operator, a number and an amount for a utilities payment, checks them and passes
 * them to UtilitiesPaymentsConfirm, then reports the outcome that screen sends back. onCreate sets
 * loadState to readyState and requests the operator list; onResponse parses it into operators and
 * starts one OperatorIconTask per operator to fill in its icon later. onCreate also loads recent
 * recharges, and onResume refreshes the wallet balance, which arrives through onValue. The shared
 * operators list feeds the operator selector, the image sent to the confirm screen and the
 * submitted-request dialog. Activity results are routed by request code: 9876 for operator
 * selection, 7001 for the confirm screen and 7002 for a response shown as a popup.
 */
package com.fennotro.recharge.more_services;

import android.annotation.SuppressLint;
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

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.constraints.RequestHandler;

import app.network.RequestTypes;
import app.network.ApiRequest;
import app.network.ApiResponseListener;
import common.ServerResponseListener;
import app.network.ViewUtils;
import app.network.MessageType;
import app.network.AppUtils;
import app.network.TransactionStatus;
import app.network.ApiUrls;
import app.network.StringCallback;

import app.util.OperatorUtils;
import app.tasks.ServiceTypeTask;
import app.util.ValidationUtils;

import app.recharge.listeners.UtilitiesPaymentsDismissListener;
import app.recharge.listeners.UtilitiesPaymentsHistoryListener;

public class UtilitiesPayments extends AppCompatActivity implements ServerResponseListener, StringCallback, ApiResponseListener {

    /**
     * operatorIdText holds the selected operator's id, which the proceed check, the icon lookup
     * and the dialog read; operatorInput only shows the operator's name.
     */
    public EditText operatorInput, numberInput, amountInput;
    public TextView operatorIdText, walletBalanceText;
    public Button proceedButton;
    public LinearLayout recentRechargeLayout;
    /**
     * Replaced with a new list on each operator-list response; its entries start with no bitmap
     * and are swapped for copies with icons as each OperatorIconTask finishes.
     */
    public ArrayList<Operator> operators = new ArrayList<>();
    public static final int DEFAULT_INDEX = 0;
    /**
     * onResponse parses a body only while loadState equals readyState, because compareTo returns 0
     * on equality and DEFAULT_INDEX is 0; onCreate sets loadState before sending the operator
     * request.
     */
    public Integer loadState = 0, readyState = 1;

    /**
     * The list goes as a Serializable ArrayList extra, so its Operator elements must serialize
     * too; the chosen operator comes back under request code 9876.
     */
    public final void openOperatorSelector() {
        Intent intent = new Intent(UtilitiesPayments.this, SelectOperator.class);
        intent.putExtra("ServiceType", "Utilities Payments");
        intent.putExtra("OperatorList", operators);
        startActivityForResult(intent, 9876);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result from the confirm screen: the Response extra holds a RequestTypes name. Only
        // REQUEST_SUBMITTED opens the summary dialog; each other listed name shows its own error
        // toast, and an unlisted value does nothing.
        if (requestCode == 7001 && resultCode == RESULT_OK) {
            if (data != null) {
                String Response = data.getStringExtra("Response");
                if (Response.equals(RequestTypes.REQUEST_SUBMITTED.toString())) {
                    String title = getResources().getString(R.string.recharge_request_submitted);
                    AlertDialog.Builder builder = new AlertDialog.Builder(UtilitiesPayments.this);
                    builder.setCancelable(false);
                    View view = LayoutInflater.from(this).inflate(R.layout.dialog_view, null);

                    TextView tvTitle = view.findViewById(R.id.tvTitle);
                    ImageView ivOperator = view.findViewById(R.id.ivOperator);
                    TextView tvNumber = view.findViewById(R.id.tvNumber);
                    TextView tvOperatorCircle = view.findViewById(R.id.tvOperatorCircle);
                    TextView tvAmount = view.findViewById(R.id.tvAmount);
                    Button btnOk = view.findViewById(R.id.btnOk);

                    tvTitle.setText(title);
                    // The dialog reads the form's current fields rather than the result intent, so
                    // they must still hold the submitted values when this runs.
                    OperatorUtils.showOperatorImage(operatorIdText, operators, ivOperator);
                    OperatorUtils.copyText(numberInput, tvNumber);
                    tvAmount.setText(OperatorUtils.copyTextToBuilder(operatorInput, tvOperatorCircle).append(getResources().getString(R.string.rupee)).append(" ").append(amountInput.getText().toString().trim()).toString());

                    builder.setView(view);
                    AlertDialog dialog = builder.create();
                    // A transparent window background lets the inflated layout's own shape show
                    // instead of the default dialog frame.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();

                    btnOk.setOnClickListener(new UtilitiesPaymentsDismissListener(this, dialog));
                    ViewUtils.applyClickEffect(btnOk);
                } else if (Response.equals(RequestTypes.SERVICE_NOT_ACTIVE.toString())) {
                    AppUtils.showToast(UtilitiesPayments.this, MessageType.ERROR, getResources().getString(R.string.service_not_active));
                } else if (Response.equals(RequestTypes.LOW_BALANCE.toString())) {
                    AppUtils.showToast(UtilitiesPayments.this, MessageType.ERROR, getResources().getString(R.string.your_balance_is_low));
                } else if (Response.equals(RequestTypes.INVALID_AMOUNT.toString())) {
                    AppUtils.showToast(UtilitiesPayments.this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_amount));
                } else if (Response.equals(RequestTypes.TRY_LATER.toString())) {
                    AppUtils.showToast(UtilitiesPayments.this, MessageType.ERROR, getResources().getString(R.string.try_after_sometime));
                } else if (Response.equals(RequestTypes.CIRCLE_NOT_ACTIVE.toString())) {
                    AppUtils.showToast(UtilitiesPayments.this, MessageType.ERROR, getResources().getString(R.string.circle_not_active));
                } else if (Response.equals(RequestTypes.OPERATOR_NOT_ACTIVE.toString())) {
                    AppUtils.showToast(UtilitiesPayments.this, MessageType.ERROR, getResources().getString(R.string.operator_not_active));
                } else if (Response.equals(RequestTypes.SYSTEM_ERROR.toString())) {
                    AppUtils.showToast(UtilitiesPayments.this, MessageType.ERROR, getResources().getString(R.string.system_error_please_contact_admin));
                } else if (Response.equals(RequestTypes.SYSTEM_DOWN.toString())) {
                    AppUtils.showToast(UtilitiesPayments.this, MessageType.ERROR, getResources().getString(R.string.system_down));
                } else if (Response.equals(RequestTypes.SERVICE_DOWN.toString())) {
                    AppUtils.showToast(UtilitiesPayments.this, MessageType.ERROR, getResources().getString(R.string.service_down));
                }
            }
        } else if (requestCode == 9876 && resultCode == RESULT_OK) {
            if (data != null) {
                String operator_id = data.getStringExtra("OperatorID");
                String operator_name = data.getStringExtra("OperatorName");
                operatorIdText.setText(operator_id);
                operatorInput.setText(operator_name);
            }
        } else if (requestCode == 7002 && resultCode == RESULT_OK) {
            if (data != null) {
                String apiResponse = data.getStringExtra("Response");
                AppUtils.showRechargeResultPopup(apiResponse, this, this);
            }
        }
    }

    /**
     * Checks run in order, and only the first failure is reported. An amount that does not parse
     * becomes 0, so "" and "abc" fail the amount check, as does "-5", while "0.5" passes.
     */
    public void onProceedClick(View view) {
        Boolean valid = false;
        double amount;
        try {
            amount = Double.parseDouble(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = 0;
        }

        // An empty operator id means no operator was picked; it shows a toast, since
        // operatorIdText is not an input that can take an error.
        if (ValidationUtils.textEquals(operatorIdText, "") || ValidationUtils.textEquals(operatorIdText, "")) {
            AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_select_operator));
        } else if (ValidationUtils.inputEquals(numberInput, "")) {
            numberInput.setError(getResources().getString(R.string.please_enter_number));
            numberInput.requestFocus();
        } else if (amount <= 0) {
            amountInput.setError(getResources().getString(R.string.please_enter_coupon_amount));
            amountInput.requestFocus();
        } else {
            valid = true;
        }
        if (valid) {
            Intent intent = new Intent(this, UtilitiesPaymentsConfirm.class);
            FormInputHelper.putTextExtra(operatorInput, intent, "Operator");
            FormInputHelper.putTextExtra(numberInput, intent, "Number");
            FormInputHelper.putTextExtra(amountInput, intent, "Amount");
            FormInputHelper.putTextExtra(operatorIdText, intent, "OperatorID");
            // Looks up the bitmap for the selected id in operators and sends it as PNG bytes,
            // which the confirm screen decodes back; the result depends on that operator's
            // OperatorIconTask having finished.
            intent.putExtra("OperatorImage", AppUtils.bitmapToPngBytes(AppUtils.getOperatorImage(operators, operatorIdText.getText().toString())));
            // Request code 7001 routes the confirm screen's answer to the first branch of
            // onActivityResult.
            startActivityForResult(intent, 7001);
        }
    }

    /**
     * Rebuilds the list from scratch and adds a divider before every row except the first, so 3
     * entries give 3 rows and 2 dividers. A status that matches none of the listed
     * TransactionStatus names leaves tvStatus as inflated.
     */
    @Override
    public void showRecentRecharges(ArrayList<HashMap<String, String>> recentRechargesList) {
        recentRechargeLayout.removeAllViews();

        for (int i = 0; i < recentRechargesList.size(); i++) {
            if (i > 0) {
                View view = LayoutInflater.from(this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(view);
            }
            View view = LayoutInflater.from(this).inflate(R.layout.recent_recharge_view, null);

            ImageView ivOperator = view.findViewById(R.id.ivOperator);
            TextView tvNumber = view.findViewById(R.id.tvNumber);
            TextView tvAmount = view.findViewById(R.id.tvRechargeAmount);
            TextView tvDate = view.findViewById(R.id.tvRechargeDate);
            TextView tvStatus = view.findViewById(R.id.tvStatus);

            HashMap<String, String> map = recentRechargesList.get(i);
            String recharge_id = map.get("recharge_id");
            String operator_id = map.get("operator_id");
            String operator_image = map.get("operator_image");
            String number = map.get("number");
            String amount = map.get("amount");
            String date = map.get("date");
            String status = map.get("status");

            AppUtils.loadBannerImage(this, ivOperator, operator_image);
            tvNumber.setText(number);
            tvAmount.setText(amount);
            tvDate.setText(date);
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

            // Each row carries its own status and recharge id, so a tap acts on that entry.
            view.setOnClickListener(new UtilitiesPaymentsHistoryListener(this, status, recharge_id));
            ViewUtils.applyClickEffect(view);
            recentRechargeLayout.addView(view);
        }
    }

    /**
     * The service type is sent AES-encrypted through ServiceTypeTask, with this activity passed as
     * both context and listener.
     */
    public void loadRecentRecharges() {
        HashMap<String, String> map = new HashMap<>();
        map.put("service_type", AppUtils.encryptAes(String.valueOf(20)));
        new ServiceTypeTask(this, UtilitiesPayments.this, this, map, 5).start();
    }

    /**
     * Shows the string from the balance request that onResume starts, with no formatting.
     */
    @Override
    public void onValue(String response) {
        walletBalanceText.setText(response);
    }

    /**
     * Error responses are ignored. A body of "1" means no package is assigned. Otherwise the body
     * must be a JSON array of objects with operator_id, operator_name and icon. A parse error is
     * only logged and leaves operators with whatever entries were added before it.
     */
    @Override
    public void onResponse(String ResponseBody, boolean IsError) {
        if (!IsError) {
            if (loadState.compareTo(readyState) == DEFAULT_INDEX) {
                if (ResponseBody.equals("1")) {
                    AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    try {
                        operators = new ArrayList<>();
                        JSONArray jsonArray = new JSONArray(ResponseBody);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            String operator_id = object.getString("operator_id");
                            String operator_name = object.getString("operator_name");
                            String icon = object.getString("icon");

                            // The bitmap starts as null; OperatorIconTask later puts in a copy of
                            // this operator that holds the downloaded icon.
                            Operator operator = new Operator(operator_id, operator_name, icon, null);
                            operators.add(operator);
                            new OperatorIconTask().execute(operator);
                        }

                        Intent intent = getIntent();
                        // The form is pre-filled from the launching intent only when all four
                        // extras are present, and only after operators exist, so the icon lookup
                        // for that id can match.
                        if (intent.hasExtra("Number") && intent.hasExtra("Operator") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID")) {
                            numberInput.setText(intent.getStringExtra("Number"));
                            operatorInput.setText(intent.getStringExtra("Operator"));
                            amountInput.setText(intent.getStringExtra("Amount"));
                            operatorIdText.setText(intent.getStringExtra("OperatorID"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Downloads one operator's icon off the main thread from IMAGE_BASE_URL plus the name built by
     * appendImageName. On completion it builds a copy of the operator holding the bitmap and hands
     * it to replaceOperator with the shared list. An empty image name or any download error gives
     * a null bitmap, which is still passed on.
     */
    @SuppressLint("StaticFieldLeak")
    public class OperatorIconTask extends AsyncTask<Operator, Integer, Bitmap> {
        /**
         * Set in doInBackground and read in onPostExecute, which AsyncTask runs after the
         * background step.
         */
        public Operator operator;

        @Override
        public Bitmap doInBackground(Operator... params) {
            operator = params[DEFAULT_INDEX];
            if (!operator.getImage_name().equals("")) {
                StringBuilder builder = new StringBuilder().append(ApiUrls.IMAGE_BASE_URL);
                String iconName = OperatorUtils.appendImageName(operator, builder);
                try {
                    URL url = new URL(iconName);
                    Bitmap b = BitmapFactory.decodeStream(url.openStream());
                    return b;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Bitmap icon) {
            super.onPostExecute(icon);
            Operator operatorWithImage = new Operator(operator.getOperator_id(), operator.getOperator_name(), operator.getImage_name(), icon);
            if (OperatorUtils.textEquals(operatorIdText, OperatorUtils.replaceOperator(operator, operators, operatorWithImage))) {
                // Nothing more to update for the selected operator.
            }
        }
    }

    public void onAddMoneyClick(View view) {
        startActivity(new Intent(UtilitiesPayments.this, AddMoneyOptions.class));
    }

    /**
     * Opens the same selector as tapping the operator field.
     */
    public void onChangeOperatorClick(View view) {
        openOperatorSelector();
    }

    /**
     * loadState must equal readyState before ApiRequest runs, or onResponse would drop the
     * operator list. The request shows a progress dialog and sends an empty parameter map.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_utilities_payments);

        getSupportActionBar().setTitle(R.string.utilities_payments);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        operatorInput = findViewById(R.id.txtOperator);
        numberInput = findViewById(R.id.txtNumber);
        amountInput = findViewById(R.id.txtAmount);
        proceedButton = findViewById(R.id.btnProceed);
        operatorIdText = findViewById(R.id.tvOperatorID);
        recentRechargeLayout = findViewById(R.id.recent_recharge_layout);

        Boolean showDialog = true;
        HashMap<String, String> map = new HashMap<>();
        loadState = readyState;
        new ApiRequest(this, this, ApiUrls.UTILITIES_OPERATORS, map, this, showDialog).execute();

        operatorInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openOperatorSelector();
            }
        });

        ViewUtils.applyClickEffect(proceedButton, operatorInput);
        loadRecentRecharges();

        operatorIdText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * walletBalanceText is found and the balance request is sent on every resume, so the figure
     * refreshes whenever the screen comes back, for example after AddMoneyOptions.
     */
    @Override
    public void onResume() {
        super.onResume();

        walletBalanceText = findViewById(R.id.tvWalletBalance);

        Boolean showDialog = false;
        RequestHandler requestUpdateWalletBalance = new RequestHandler(this, this, this, showDialog, 4);
        requestUpdateWalletBalance.sendRequest();
    }

    /**
     * Goes back through onBackPressed and then returns the superclass result.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
