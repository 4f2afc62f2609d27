/*
 * Activity for entering a loan EMI payment: the user picks an operator and enters the loan number,
 * customer mobile number and amount, and the data goes to LoanConfirm. On creation it requests the
 * operator list, which onResponse parses while OperatorImageLoader fetches each icon in the
 * background. It also requests recent transactions, which showRecentRecharges draws, and on every
 * resume it asks for the wallet balance, which onValue shows. onProceedClick validates the form
 * and starts LoanConfirm with request code 7001, and onActivityResult turns the returned
 * "Response" string into a toast or a summary dialog. The shared operators list is read or
 * replaced by parsing, image loading, operator selection and that dialog.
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
import android.text.TextUtils;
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

import app.recharge.listeners.LoanDismissListener;
import app.recharge.listeners.LoanHistoryListener;

import app.tasks.ServiceTypeTask;

import app.util.OperatorUtils;

import app.util.ValidationUtils;

public class Loan extends AppCompatActivity implements ResponseListener2, StringCallback, ApiResponseListener {

    /**
     * View references are looked up in onCreate, so they are null before setContentView has run.
     */
    public EditText operatorInput, loanNumberInput, amountInput, customerMobileInput;
    public Button proceedButton;
    /**
     * operatorIdInput holds the selected operator's id as text; validation, image lookup and the
     * LoanConfirm extras all read it, so it must stay in step with operatorInput.
     */
    public TextView operatorIdInput, walletBalanceText;
    public LinearLayout recentRechargeLayout;
    /**
     * Filled by onResponse; OperatorImageLoader swaps in copies carrying a bitmap as each download
     * finishes.
     */
    public ArrayList<Operator> operators = new ArrayList<>();

    /**
     * onResponse only handles a reply while requestState equals readyState; onCreate sets it just
     * before the operator request. Boxed Integers are compared with compareTo, which compares
     * values rather than object identity.
     */
    public Integer requestState = 0, readyState = 1;

    @Override
    public void onResponse(String response, boolean isError) {
        // Error replies and replies that arrive when requestState is not ready are dropped without
        // any message.
        if(!isError) {
            if(requestState.compareTo(readyState) == 0) {
                // A body of exactly "1" means no package is assigned, so the toast is shown
                // instead of parsing.
                if(response.equals("1")) {
                    AppUtils.showToast(Loan.this, MessageType.ERROR, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    try {
                        // A fresh list replaces the old one, so a repeated reply does not
                        // duplicate operators. If a later element fails to parse, the list keeps
                        // the operators read before it.
                        operators = new ArrayList<>();
                        JSONArray jsonArray = new JSONArray(response);
                        for(int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String operator_id = jsonObject.getString("operator_id");
                            String operator_name = jsonObject.getString("operator_name");
                            String image_name = jsonObject.getString("icon");

                            Operator operator = new Operator(operator_id, operator_name, image_name, null);
                            operators.add(operator);
                            // Each operator gets its own background task, so icons arrive in any
                            // order and the list is incomplete until all tasks finish.
                            new OperatorImageLoader().execute(new Operator[]{operator});
                        }

                        Intent intent = getIntent();
                        // Prefilling happens only when all four extras are present; with any one
                        // missing, the form stays empty.
                        if(intent.hasExtra("Number") && intent.hasExtra("Operator") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID")) {
                            loanNumberInput.setText(intent.getStringExtra("Number"));
                            operatorInput.setText(intent.getStringExtra("Operator"));
                            amountInput.setText(intent.getStringExtra("Amount"));
                            operatorIdInput.setText(intent.getStringExtra("OperatorID"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Downloads one operator icon off the main thread and then puts an updated Operator back into
     * the shared list on the main thread.
     */
    public class OperatorImageLoader extends AsyncTask {
        public Operator operator;

        @Override
        public Object doInBackground(Object[] objects) {
            Bitmap bitmap = null;
            // The operator is kept in a field because onPostExecute needs it and receives only the
            // bitmap.
            operator = ((Operator[]) objects)[0];
            // An empty icon name skips the download, so the result is a null bitmap.
            if(!operator.getImage_name().equals("")) {
                String imageUrl = OperatorUtils.buildImageUrl(operator, new StringBuilder().append(ApiUrls.IMAGE_BASE));
                try {
                    URL url = new URL(imageUrl);
                    bitmap = BitmapFactory.decodeStream(url.openStream());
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
            // Builds a new Operator with the same id, name and icon name plus the bitmap, which
            // may be null. OperatorUtils.replaceOperator is then given the old operator, the
            // shared list and this copy.
            Operator operatorWithImage = new Operator(operator.getOperator_id(), operator.getOperator_name(), operator.getImage_name(), bitmap);
            String image_name = OperatorUtils.replaceOperator(operator, operators, operatorWithImage);
            if(OperatorUtils.textEquals(operatorIdInput, image_name)) {

            }
        }
    }

    public static final int defaultIndex = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 7001 is the code onProceedClick uses to start LoanConfirm. Its "Response" extra is
        // compared against the RequestTypes strings in turn, and a string that matches none of
        // them shows nothing.
        if (requestCode == 7001 && resultCode == RESULT_OK && data != null) {
            String response = data.getStringExtra("Response");
            if (response.equals(RequestTypes.SERVICE_NOT_ACTIVE.toString())) {
                AppUtils.showToast(Loan.this, MessageType.ERROR, getResources().getString(R.string.service_not_active));
            } else if (response.equals(RequestTypes.PAYMENT_REQUEST_SUBMITTED.toString())) {
                String topMessage = getResources().getString(R.string.payment_request_submitted);
                LayoutInflater inflater = LayoutInflater.from(this);
                AlertDialog.Builder builder = new AlertDialog.Builder(Loan.this);
                // The dialog cannot be cancelled by back or an outside tap, so only the OK button
                // dismisses it, through LoanDismissListener.
                builder.setCancelable(false);
                View dialogView = inflater.inflate(R.layout.dialog_view, null);

                final TextView title = dialogView.findViewById(R.id.tvTitle);
                final ImageView operatorIcon = dialogView.findViewById(R.id.ivOperator);
                final TextView operatorNumber = dialogView.findViewById(R.id.tvNumber);
                final TextView operatorCircle = dialogView.findViewById(R.id.tvOperatorCircle);
                final TextView operatorAmount = dialogView.findViewById(R.id.tvAmount);
                final Button okButton = dialogView.findViewById(R.id.btnOk);

                title.setText(topMessage);

                // This is the same list object, not a copy, so the icon shown is whatever the
                // image tasks have stored by now.
                ArrayList<Operator> operatorList = operators;
                OperatorUtils.showOperatorImage(operatorIdInput, operatorList, operatorIcon);

                OperatorUtils.copyText(loanNumberInput, operatorNumber);

                // The amount line is the text of the builder returned from operatorInput, followed
                // by the rupee sign, a space and the trimmed amount. For an amount of 500 it ends
                // with "₹ 500".
                String amount = OperatorUtils.copyTextAndCreateBuilder(operatorInput, operatorCircle).append(getResources().getString(R.string.rupee)).append(" ").append(amountInput.getText().toString().trim()).toString();
                operatorAmount.setText(amount);

                builder.setView(dialogView);
                final AlertDialog dialog = builder.create();
                // A transparent window background lets the custom dialog layout's own shape show
                // instead of the default dialog frame.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();

                okButton.setOnClickListener(new LoanDismissListener(this, dialog));
                ViewUtils.styleViews(okButton);
            } else if (response.equals(RequestTypes.LOW_BALANCE.toString())) {
                AppUtils.showToast(Loan.this, MessageType.ERROR, getResources().getString(R.string.your_balance_is_low));
            } else if (response.equals(RequestTypes.INVALID_AMOUNT.toString())) {
                AppUtils.showToast(Loan.this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_amount));
            } else if (response.equals(RequestTypes.TRY_AFTER_SOMETIME.toString())) {
                AppUtils.showToast(Loan.this, MessageType.ERROR, getResources().getString(R.string.try_after_sometime));
            } else if (response.equals(RequestTypes.CIRCLE_NOT_ACTIVE.toString())) {
                AppUtils.showToast(Loan.this, MessageType.ERROR, getResources().getString(R.string.circle_not_active));
            } else if (response.equals(RequestTypes.OPERATOR_NOT_ACTIVE.toString())) {
                AppUtils.showToast(Loan.this, MessageType.ERROR, getResources().getString(R.string.operator_not_active));
            } else if (response.equals(RequestTypes.SYSTEM_ERROR.toString())) {
                AppUtils.showToast(Loan.this, MessageType.ERROR, getResources().getString(R.string.system_error_please_contact_admin));
            } else if (response.equals(RequestTypes.SYSTEM_DOWN.toString())) {
                AppUtils.showToast(Loan.this, MessageType.ERROR, getResources().getString(R.string.system_down));
            } else if (response.equals(RequestTypes.SERVICE_DOWN.toString())) {
                AppUtils.showToast(Loan.this, MessageType.ERROR, getResources().getString(R.string.service_down));
            }
        } else if(requestCode == 9876 && resultCode == RESULT_OK && data != null) {
            String operator_id = data.getStringExtra("OperatorID");
            String operator_name = data.getStringExtra("OperatorName");
            operatorIdInput.setText(operator_id);
            operatorInput.setText(operator_name);
        } else if (requestCode == 7002 && resultCode == RESULT_OK && data != null) {
            // Code 7002 hands its response string to AppUtils.showRechargeResultPopup, with this
            // activity as both context and listener.
            String response = data.getStringExtra("Response");
            AppUtils.showRechargeResultPopup(response, Loan.this, Loan.this);
        }
    }

    public void onProceedClick(View v) {
        Boolean valid;
        Double amt;
        try {
            // Unparsable text such as "abc" falls back to 0.0. The amount itself is checked only
            // later, by LoanConfirm.onConfirmClick.
            amt = Double.parseDouble(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amt = 0.0;
        }

        // The checks run in order and stop at the first failure: operator, loan number, mobile
        // present, then mobile format. Only the operator failure uses a toast; the others set an
        // error on their field and focus it.
        if(ValidationUtils.textEquals(operatorIdInput, "") || ValidationUtils.textEquals(operatorIdInput, "")) {
            valid = false;
            AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_select_operator));
        } else if(ValidationUtils.inputEquals(loanNumberInput, "")) {
            valid = false;
            loanNumberInput.setError(getResources().getString(R.string.please_enter_loan_number));
            loanNumberInput.requestFocus();
        } else if(ValidationUtils.inputEquals(customerMobileInput, "")) {
            valid = false;
            customerMobileInput.setError(getResources().getString(R.string.please_enter_mobile_number));
            customerMobileInput.requestFocus();
        } else if(ValidationUtils.inputLength(customerMobileInput) != 10 || !TextUtils.isDigitsOnly(customerMobileInput.getText().toString().trim())) {
            valid = false;
            customerMobileInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            customerMobileInput.requestFocus();
        } else {
            valid = true;
        }

        if(valid) {
            Intent intent = new Intent(Loan.this, LoanConfirm.class);
            // These six extra keys match what LoanConfirm.onCreate checks, and LoanConfirm fills
            // its views only when all six are present.
            FormInputHelper.putTextExtra(operatorInput, intent, "Operator");
            FormInputHelper.putTextExtra(loanNumberInput, intent, "LoanNumber");
            FormInputHelper.putTextExtra(amountInput, intent, "Amount");
            FormInputHelper.putTextExtra(customerMobileInput, intent, "CustomerMobileNumber");
            FormInputHelper.putTextExtra(operatorIdInput, intent, "OperatorID");
            // The icon is looked up by the current operator id and sent as PNG bytes, which
            // LoanConfirm decodes back to a bitmap.
            Bitmap bitmap = AppUtils.getOperatorImage(operators, operatorIdInput.getText().toString());
            intent.putExtra("OperatorImage", AppUtils.bitmapToPngBytes(bitmap));
            startActivityForResult(intent, 7001);
        }
    }

    public void onChangeOperatorClick(View v) {
        opengOpListActivity();
    }

    @Override
    public void showRecentRecharges(ArrayList<HashMap<String, String>> recentRecharges) {
        // The layout is rebuilt from scratch on each call. A divider goes before every row except
        // the first, so three rows get two dividers.
        recentRechargeLayout.removeAllViews();
        for (int i = 0; i < recentRecharges.size(); i++) {
            if (i > 0) {
                LayoutInflater inflater = LayoutInflater.from(Loan.this);
                View divider = inflater.inflate(R.layout.divider, null);
                recentRechargeLayout.addView(divider);
            }

            LayoutInflater inflater = LayoutInflater.from(Loan.this);
            View rechargeView = inflater.inflate(R.layout.recent_recharge_view, null);

            ImageView operatorImage = rechargeView.findViewById(R.id.ivOperator);
            TextView operatorNumber = rechargeView.findViewById(R.id.tvNumber);
            TextView operatorAmount = rechargeView.findViewById(R.id.tvRechargeAmount);
            TextView operatorDate = rechargeView.findViewById(R.id.tvRechargeDate);
            TextView operatorStatus = rechargeView.findViewById(R.id.tvStatus);

            HashMap<String, String> recentRecharge = recentRecharges.get(i);
            String rechargeId = recentRecharge.get("recharge_id");
            String operatorId = recentRecharge.get("operator_id");
            String imageName = recentRecharge.get("operator_image");

            AppUtils.loadBannerImage(Loan.this, operatorImage, imageName);
            operatorNumber.setText(recentRecharge.get("number"));
            operatorAmount.setText(recentRecharge.get("amount"));
            operatorDate.setText(recentRecharge.get("date"));

            String status = recentRecharge.get("status");
            // Status strings are matched against TransactionStatus names. A status that matches
            // none leaves the label's text and colour as they are in the layout.
            if (status.equals(TransactionStatus.SUCCESS.toString())) {
                operatorStatus.setTextColor(getResources().getColor(R.color.green));
                operatorStatus.setText(R.string.success);
            } else if (status.equals(TransactionStatus.FAILED.toString())) {
                operatorStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                operatorStatus.setText(R.string.failed);
            } else if (status.equals(TransactionStatus.PENDING.toString())) {
                operatorStatus.setTextColor(getResources().getColor(R.color.yellow));
                operatorStatus.setText(R.string.pending);
            } else if (status.equals(TransactionStatus.REFUND.toString())) {
                operatorStatus.setTextColor(getResources().getColor(R.color.blue));
                operatorStatus.setText(R.string.refund);
            } else if (status.equals(TransactionStatus.REQUEST.toString())) {
                operatorStatus.setTextColor(getResources().getColor(R.color.gray));
                operatorStatus.setText(R.string.request);
            }

            // Each row's listener gets that row's status and recharge id.
            rechargeView.setOnClickListener(new LoanHistoryListener(this, status, rechargeId));
            ViewUtils.styleViews(rechargeView);
            recentRechargeLayout.addView(rechargeView);
        }
    }

    @Override
    public void onValue(String walletBalance) {
        walletBalanceText.setText(walletBalance);
    }

    public void onAddMoneyClick(View view) {
        startActivity(new Intent(Loan.this, AddMoneyOptions.class));
    }

    public void fetchRecentRecharges() {
        HashMap<String, String> map = new HashMap<>();
        // The service type is sent through AppUtils.encryptAes, like the other request fields.
        map.put("service_type", AppUtils.encryptAes(String.valueOf(12)));

        // The task gets this activity in all three listener roles, plus the request map.
        ServiceTypeTask task = new ServiceTypeTask(Loan.this, Loan.this, Loan.this, map, 5);
        task.execute();
    }

    /**
     * Used by both the operator field's click listener and onChangeOperatorClick. The current
     * operators list is passed as an extra, so selection works from whatever onResponse has loaded
     * so far.
     */
    public final void opengOpListActivity() {
        Intent intent = new Intent(Loan.this, SelectOperator.class);
        intent.putExtra("ServiceType", "Loan Emi");
        intent.putExtra("OperatorList", operators);
        startActivityForResult(intent, 9876);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan);

        getSupportActionBar().setTitle(R.string.loan_emi);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        operatorInput = findViewById(R.id.txtOperator);
        loanNumberInput = findViewById(R.id.txtLoanNumber);
        amountInput = findViewById(R.id.txtAmount);
        proceedButton = findViewById(R.id.btnProceed);
        operatorIdInput = findViewById(R.id.txtOperatorID);
        recentRechargeLayout = findViewById(R.id.recent_recharge_layout);
        customerMobileInput = findViewById(R.id.txtCustomerMobileNumber);

        // Load the loan operators; the answer arrives in onResponse
        String url = ApiUrls.LOAN_OPERATORS;
        HashMap<String, String> map = new HashMap<>();
        // requestState must be set before execute so that onResponse accepts the operator-list
        // reply.
        requestState = readyState;
        ApiRequest task = new ApiRequest(Loan.this, Loan.this, url, map, Loan.this, true);
        task.execute();

        operatorInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                opengOpListActivity();
            }
        });

        ViewUtils.styleViews(proceedButton, operatorInput);

        fetchRecentRecharges();

        operatorIdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The balance view is looked up here rather than in onCreate. It is set before the
        // request, so onValue always has it.
        walletBalanceText = findViewById(R.id.tvWalletBalance);
        RequestHandler task = new RequestHandler(Loan.this, Loan.this, Loan.this, false, 4);
        task.sendRequest();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
