/*
 * Hosts the gift voucher entry form. On creation it requests the operator list, parses the JSON
 * reply into Operator objects, and starts one background task per operator that downloads its icon
 * and swaps it into the shared operators list. The user picks an operator on a selector screen,
 * whose result fills the hidden operator ID and the visible name, then types a number and an
 * amount. onProceedClick checks these fields and forwards them, with the chosen operator's icon as
 * PNG bytes, to the confirm screen. The reply string from the confirm screen becomes either a
 * toast or, for a submitted request, a summary dialog built from this screen's own fields.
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

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.ValidationUtils;

import app.constraints.RequestHandler;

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

import app.recharge.listeners.GiftVouchersDismissListener;
import app.recharge.listeners.GiftVouchersHistoryListener;

import app.util.OperatorUtils;

import app.tasks.ServiceTypeTask;

public class GiftVouchers extends AppCompatActivity implements ResponseListener2, StringCallback, ApiResponseListener {

    /**
     * Looked up in onResume rather than onCreate, so it stays null until the first onResume has
     * run; onValue writes into it.
     */
    public TextView walletBalanceText;
    public EditText mobileInput, amountInput;
    public EditText operatorInput;
    /**
     * Hidden holder of the selected operator's ID. onProceedClick checks it to decide whether an
     * operator is chosen, and it is the key used to find that operator's icon in operators.
     */
    public TextView operatorIdText;
    public Button proceedButton;
    public LinearLayout recentRechargeLayout;
    /**
     * Replaced by a fresh list on each parsed operator-list reply and changed in place by
     * OperatorIconTask as icons arrive. It is also handed to the selector screen and searched for
     * the icon sent to the confirm screen.
     */
    public ArrayList<Operator> operators = new ArrayList<>();
    /**
     * onResponse parses a reply only while requestState equals completedState (1); onCreate sets
     * them equal just before sending the operator request.
     */
    public Integer requestState = 0, completedState = 1;
    public static final int defaultIndex = 0;

    @Override
    public void onValue(String values) {
        walletBalanceText.setText(values);
    }

    /**
     * Downloads one operator's icon off the main thread, then on the main thread replaces that
     * operator's entry in operators with a copy that carries the bitmap. onResponse starts one
     * instance for each parsed operator.
     */
    public class OperatorIconTask extends AsyncTask {

        /**
         * Set in doInBackground and read again in onPostExecute, so each instance serves exactly
         * one operator.
         */
        public Operator operator;

        @Override
        public Object doInBackground(Object[] params) {
            // The params come from execute(new Operator[]{operator}) in onResponse, so the cast
            // holds and only element 0 is used.
            operator = ((Operator[]) params)[0];
            Bitmap image = null;
            // An empty image name skips the download and returns a null bitmap, which
            // onPostExecute still stores.
            if (!operator.getImage_name().equals("")) {
                // OperatorUtils builds the full address from IMAGE_BASE_URL and the operator's
                // data.
                String imageName = OperatorUtils.buildImageUrl(operator, new StringBuilder().append(ApiUrls.IMAGE_BASE_URL));
                try {
                    URL url = new URL(imageName);
                    // Any failure, such as a malformed URL or a network error, is printed and
                    // leaves image null, so the operator simply has no icon.
                    image = BitmapFactory.decodeStream(url.openStream());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return image;
        }

        @Override
        public void onPostExecute(Object result) {
            Bitmap operatorImage = (Bitmap) result;
            super.onPostExecute(operatorImage);

            // A new Operator is built instead of changing the old one. It keeps the ID, name and
            // image name and adds the bitmap, which may be null.
            Operator newOperator = new Operator(
                    operator.getOperator_id(),
                    operator.getOperator_name(),
                    operator.getImage_name(),
                    operatorImage
            );
            // replaceOperator puts newOperator into the shared list and returns a string, which is
            // then matched against the selected operator ID text.
            String operatorID = OperatorUtils.replaceOperator(operator, operators, newOperator);
            if (OperatorUtils.textMatches(operatorIdText, operatorID)) {
            }
        }
    }

    @Override
    public void onResponse(String operatorListResponse, boolean isError) {
        if (isError == false) {
            if (requestState.compareTo(completedState) == 0) {
                if (operatorListResponse.equals("1")) {
                    AppUtils.showToast(GiftVouchers.this, MessageType.ERROR, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    try {
                        // A fresh list is built so that a repeated reply does not append
                        // duplicates to the old entries.
                        operators = new ArrayList<>();
                        JSONArray jsonArray = new JSONArray(operatorListResponse);
                        // Each operator starts with a null bitmap and gets its icon later from its
                        // own task; for example, a three-element array adds three operators and
                        // launches three downloads.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject operatorObj = jsonArray.getJSONObject(i);
                            String operatorID = operatorObj.getString("operator_id");
                            String operatorName = operatorObj.getString("operator_name");
                            String operatorImage = operatorObj.getString("icon");
                            Operator operator = new Operator(operatorID, operatorName, operatorImage, null);
                            operators.add(operator);
                            new GiftVouchers.OperatorIconTask().execute(new Operator[]{operator});
                        }
                        // The fields are prefilled only when the launching intent has all four of
                        // Number, Operator, Amount and OperatorID. If any one is missing, nothing
                        // is filled.
                        Intent intent = getIntent();
                        if (intent.hasExtra("Number") && intent.hasExtra("Operator") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID")) {
                            mobileInput.setText(intent.getStringExtra("Number"));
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 7001 && resultCode == RESULT_OK && data != null) {
            // The value is compared with the toString forms of RequestTypes constants; a string
            // that matches none of them shows nothing.
            String response = data.getStringExtra("Response");
            if (response.equals(RequestTypes.SERVICE_NOT_ACTIVE.toString())) {
                AppUtils.showToast(GiftVouchers.this, MessageType.ERROR, getResources().getString(R.string.service_not_active));
            } else if (response.equals(RequestTypes.REQUEST_SUBMITTED.toString())) {
                String message = getResources().getString(R.string.recharge_request_submitted);

                AlertDialog.Builder builder = new AlertDialog.Builder(GiftVouchers.this);
                // Because the dialog is not cancelable, only btnOk, through
                // GiftVouchersDismissListener, closes it.
                builder.setCancelable(false);

                View rechargeStatusPopup = LayoutInflater.from(GiftVouchers.this).inflate(R.layout.dialog_view, null);

                TextView tvTitle = rechargeStatusPopup.findViewById(R.id.tvTitle);
                ImageView ivOperator = rechargeStatusPopup.findViewById(R.id.ivOperator);
                TextView tvNumber = rechargeStatusPopup.findViewById(R.id.tvNumber);
                TextView tvOperatorCircle = rechargeStatusPopup.findViewById(R.id.tvOperatorCircle);
                TextView tvAmount = rechargeStatusPopup.findViewById(R.id.tvAmount);
                Button btnOk = rechargeStatusPopup.findViewById(R.id.btnOk);

                tvTitle.setText(message);
                // The icon is found by looking up the currently selected operator ID in operators.
                OperatorUtils.showOperatorImage(operatorIdText, operators, ivOperator);
                OperatorUtils.setNumberText(mobileInput, tvNumber);

                // The amount line is whatever buildCircleText leaves in its builder, followed by
                // the rupee string, a space and the trimmed amount. For example, an input of " 500
                // " contributes the rupee string, a space and "500".
                StringBuilder result = OperatorUtils.buildCircleText(operatorInput, tvOperatorCircle)
                        .append(getResources().getString(R.string.rupee)).append(" ")
                        .append(amountInput.getText().toString().trim());

                String result1 = result.toString();
                tvAmount.setText(result1);

                builder.setView(rechargeStatusPopup);
                AlertDialog rechargeDialog = builder.create();
                // A transparent window background lets the inflated layout's own shape show
                // instead of the default dialog frame.
                rechargeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                rechargeDialog.show();

                btnOk.setOnClickListener(new GiftVouchersDismissListener(this, rechargeDialog));
                ViewUtils.applyRipple(btnOk);
            } else if (response.equals(RequestTypes.LOW_BALANCE.toString())) {
                AppUtils.showToast(GiftVouchers.this, MessageType.ERROR, getResources().getString(R.string.your_balance_is_low));
            } else if (response.equals(RequestTypes.INVALID_AMOUNT.toString())) {
                AppUtils.showToast(GiftVouchers.this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_amount));
            } else if (response.equals(RequestTypes.TRY_LATER.toString())) {
                AppUtils.showToast(GiftVouchers.this, MessageType.ERROR, getResources().getString(R.string.try_after_sometime));
            } else if (response.equals(RequestTypes.CIRCLE_NOT_ACTIVE.toString())) {
                AppUtils.showToast(GiftVouchers.this, MessageType.ERROR, getResources().getString(R.string.circle_not_active));
            } else if (response.equals(RequestTypes.OPERATOR_NOT_ACTIVE.toString())) {
                AppUtils.showToast(GiftVouchers.this, MessageType.ERROR, getResources().getString(R.string.operator_not_active));
            } else if (response.equals(RequestTypes.SYSTEM_ERROR.toString())) {
                AppUtils.showToast(GiftVouchers.this, MessageType.ERROR, getResources().getString(R.string.system_error_please_contact_admin));
            } else if (response.equals(RequestTypes.SYSTEM_DOWN.toString())) {
                AppUtils.showToast(GiftVouchers.this, MessageType.ERROR, getResources().getString(R.string.system_down));
            } else if (response.equals(RequestTypes.SERVICE_DOWN.toString())) {
                AppUtils.showToast(GiftVouchers.this, MessageType.ERROR, getResources().getString(R.string.service_down));
            }
        } else if (requestCode == 9876 && resultCode == RESULT_OK && data != null) {
            String operatorID = data.getStringExtra("OperatorID");
            String operatorName = data.getStringExtra("OperatorName");
            // Both the hidden ID and the visible name are overwritten. Later icon lookups and
            // validation go by the ID.
            operatorIdText.setText(operatorID);
            operatorInput.setText(operatorName);
        } else if (requestCode == 7002 && resultCode == RESULT_OK && data != null) {
            String response = data.getStringExtra("Response");
            // The response is passed on unchanged, with this activity given as both the second and
            // third argument.
            AppUtils.showRechargeResultPopup(response, this, this);
        }
    }

    /**
     * Runs the checks in order: an operator ID is chosen (otherwise a warning toast), the mobile
     * field is not empty, the number is exactly 10 characters, and the amount is above zero. The
     * first failing check sets an error on its field, focuses it and stops. Only when every check
     * passes is GiftVouchersConfirm started.
     */
    public void onProceedClick(View view) {
        // Despite its name, this holds the parsed amount input. Empty or non-numeric text leaves
        // it at 0.0, which fails the amount check: "abc" gives 0.0 and the coupon-amount error,
        // while "50" gives 50.0 and passes.
        double walletBalance = 0.0;
        try {
            walletBalance = Double.parseDouble(amountInput.getText().toString().trim());
        } catch (Exception e) {
        }

        boolean status;
        if (!ValidationUtils.textEquals(operatorIdText, "") && !ValidationUtils.textEquals(operatorIdText, "")) {
            if (ValidationUtils.isEmpty(mobileInput, "")) {
                status = false;
                mobileInput.setError(getResources().getString(R.string.please_enter_whatsapp_number));
                mobileInput.requestFocus();
            } else {
                // A 9- or 11-character number fails here and gets the invalid-number error.
                if (ValidationUtils.getLength(mobileInput) == 10 && FormInputHelper.hasText(mobileInput)) {
                    if (walletBalance <= 0.0) {
                        status = false;
                        amountInput.setError(getResources().getString(R.string.please_enter_coupon_amount));
                        amountInput.requestFocus();
                    } else {
                        status = true;
                    }
                } else {
                    status = false;
                    mobileInput.setError(getResources().getString(R.string.please_enter_valid_whatsapp_number));
                    mobileInput.requestFocus();
                }
            }
        } else {
            status = false;
            AppUtils.showToast(GiftVouchers.this, MessageType.WARNING, getResources().getString(R.string.please_select_operator));
        }
        if (status) {
            Intent intent = new Intent(this, GiftVouchersConfirm.class);
            FormInputHelper.putTextExtra(operatorInput, intent, "Operator");
            FormInputHelper.putTextExtra(mobileInput, intent, "Number");
            FormInputHelper.putTextExtra(amountInput, intent, "Amount");
            FormInputHelper.putTextExtra(operatorIdText, intent, "OperatorID");
            // The icon is looked up by the current operator ID and turned into PNG bytes so it can
            // travel as an intent extra; the confirm screen decodes it back into a bitmap.
            intent.putExtra("OperatorImage", AppUtils.bitmapToPngBytes(AppUtils.getOperatorImage(operators, operatorIdText.getText().toString())));
            // Request code 7001 routes the confirm screen's result to the first branch of
            // onActivityResult.
            startActivityForResult(intent, 7001);
        }
    }

    @Override
    public void showRecentRecharges(ArrayList<HashMap<String, String>> recentRecharges) {
        recentRechargeLayout.removeAllViews();
        for (int i = 0; i < recentRecharges.size(); i++) {
            View v;
            if (i > 0) {
                v = LayoutInflater.from(this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(v);
            }
            v = LayoutInflater.from(this).inflate(R.layout.recent_recharge_view, null);
            ImageView operatorImage = v.findViewById(R.id.ivOperator);
            TextView mobileNumberText = v.findViewById(R.id.tvNumber);
            TextView rechargeAmountText = v.findViewById(R.id.tvRechargeAmount);
            TextView rechargeDateText = v.findViewById(R.id.tvRechargeDate);
            TextView statusText = v.findViewById(R.id.tvStatus);
            HashMap<String, String> recharge = recentRecharges.get(i);
            String rechargeID = recharge.get("recharge_id");
            String operatorID = recharge.get("operator_id");
            String image = recharge.get("operator_image");
            // The operator icon is loaded from the row's operator_image value through
            // AppUtils.loadBannerImage.
            AppUtils.loadBannerImage(this, operatorImage, image);
            mobileNumberText.setText(recharge.get("number"));
            rechargeAmountText.setText(recharge.get("amount"));
            rechargeDateText.setText(recharge.get("date"));
            String status = recharge.get("status");
            // The status is compared with TransactionStatus names to pick a label and color. A
            // status matching none of them keeps the layout's default label text and color.
            if (status.equals(TransactionStatus.SUCCESS.toString())) {
                statusText.setTextColor(getResources().getColor(R.color.green));
                statusText.setText(R.string.success);
            } else if (status.equals(TransactionStatus.FAILED.toString())) {
                statusText.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                statusText.setText(R.string.failed);
            } else if (status.equals(TransactionStatus.PENDING.toString())) {
                statusText.setTextColor(getResources().getColor(R.color.yellow));
                statusText.setText(R.string.pending);
            } else if (status.equals(TransactionStatus.REFUND.toString())) {
                statusText.setTextColor(getResources().getColor(R.color.blue));
                statusText.setText(R.string.refund);
            } else if (status.equals(TransactionStatus.REQUEST.toString())) {
                statusText.setTextColor(getResources().getColor(R.color.gray));
                statusText.setText(R.string.request);
            }
            // Tapping a row hands that row's status and recharge_id to
            // GiftVouchersHistoryListener.
            v.setOnClickListener(new GiftVouchersHistoryListener(this, status, rechargeID));
            ViewUtils.applyRipple(v);
            recentRechargeLayout.addView(v);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_vouchers);
        getSupportActionBar().setTitle(R.string.gift_vouchers);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        operatorInput = findViewById(R.id.txtOperator);
        mobileInput = findViewById(R.id.txtMobileNumber);
        amountInput = findViewById(R.id.txtAmount);
        proceedButton = findViewById(R.id.btnProceed);
        operatorIdText = findViewById(R.id.tvOperatorID);
        recentRechargeLayout = findViewById(R.id.recent_recharge_layout);

        HashMap<String, String> map = new HashMap<>();
        // This must come before the request below, because onResponse drops any reply while
        // requestState differs from completedState.
        requestState = completedState;
        new ApiRequest(GiftVouchers.this, GiftVouchers.this, ApiUrls.GIFT_VOUCHER_OPERATORS, map, GiftVouchers.this, true).execute();

        // The operator field acts as a button that opens the selector, the same as
        // onChangeOperatorClick.
        operatorInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOperatorSelector();
            }
        });

        ViewUtils.applyRipple(proceedButton, operatorInput);

        loadOperatorList();

        operatorIdText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * Sends a service-type request with the value 21 encrypted through AppUtils.encryptAes, and
     * passes this activity for all three callback slots of ServiceTypeTask.
     */
    public void loadOperatorList() {
        HashMap<String, String> operatorListMap = new HashMap<>();
        operatorListMap.put("service_type", AppUtils.encryptAes(String.valueOf(21)));
        new ServiceTypeTask(GiftVouchers.this, GiftVouchers.this, GiftVouchers.this, operatorListMap, 5).start();
    }

    /**
     * Hands the current operators list to the selector, including entries whose icons have not
     * arrived yet. The choice returns under request code 9876.
     */
    public final void openOperatorSelector() {
        Intent intent = new Intent(this, SelectOperator.class);
        intent.putExtra("ServiceType", "Gift Vouchers");
        intent.putExtra("OperatorList", operators);
        startActivityForResult(intent, 9876);
    }

    public void onChangeOperatorClick(View view) {
        openOperatorSelector();
    }

    @Override
    public void onResume() {
        super.onResume();
        walletBalanceText = findViewById(R.id.tvWalletBalance);
        new RequestHandler(this, this, GiftVouchers.this, false, 4).sendRequest();
    }

    public void onAddMoneyClick(View view) {
        // The add-money screen is started without a request code; the balance is refreshed by
        // onResume on return.
        startActivity(new Intent(this, AddMoneyOptions.class));
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
