/*
 * Runs a recharge entry screen: a chosen operator, a 10-character number and an amount are
 * checked, then passed to GooglePlayStoreConfirm. onCreate requests the operator list. onResponse
 * parses it into operatorList and starts one LoadOperatorIconTask per operator, and each task
 * later stores its bitmap back through OperatorUtils. operatorList is shared by the selector, the
 * proceed path and the result dialog. onActivityResult turns each request code's result into field
 * updates, a toast or a summary dialog. onResume refreshes the wallet balance on every visit, and
 * onCreate also loads the recent-recharge history.
 */
package com.fennotro.recharge.more_services;

import android.content.Context;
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

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.FormInputHelper;
import com.fennotro.data.Operator;
import com.fennotro.edigital_pe.R;
import com.fennotro.recharge.SelectOperator;
import com.fennotro.wallet.AddMoneyOptions;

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
import app.recharge.listeners.GooglePlayStoreDismissListener;
import app.recharge.listeners.GooglePlayStoreHistoryListener;

import app.util.OperatorUtils;

import app.tasks.ServiceTypeTask;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayStore extends AppCompatActivity implements ResponseListener2, StringCallback, ApiResponseListener {

    public static final int DEFAULT_INDEX = 0;
    public EditText operatorInput, numberInput, amountInput;
    public TextView operatorIdView, walletBalanceView;
    public Button proceedButton;
    /**
     * Replaced by a new list each time the operator reply is parsed; SelectOperator receives it as
     * an extra, and both the proceed path and the submitted dialog look up icons in it by the ID
     * in operatorIdView.
     */
    public ArrayList<Operator> operatorList = new ArrayList<>();
    /**
     * The two fields start unequal; onResponse parses a reply only while they are equal, and
     * onCreate makes them equal just before sending the operator request.
     */
    public Integer currentState = 0;
    public Integer expectedState = 1;
    public LinearLayout recentRechargeLayout;

    /**
     * Fetches one operator's icon off the main thread, then puts a copy of that operator carrying
     * the bitmap into operatorList; onResponse starts one task per parsed operator, so tasks can
     * finish in any order.
     */
    public class LoadOperatorIconTask extends AsyncTask {

        public Operator operator;

        @Override
        public Object doInBackground(Object[] objects) {
            // Started with an Operator[] holding the single operator
            operator = ((Operator[]) objects)[0];
            // An empty icon name skips the download and returns null, and so does any exception
            // during the fetch, so the rebuilt operator then carries a null bitmap.
            if (!operator.getImage_name().equals("")) {
                String imageUrl = OperatorUtils.getOperatorImageUrl(operator, new StringBuilder().append(ApiUrls.OPERATOR_ICON_BASE_URL));
                try {
                    URL url = new URL(imageUrl);
                    return BitmapFactory.decodeStream(url.openStream());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute(o);

            // The operator is rebuilt rather than changed in place: same ID, name and icon name,
            // with the downloaded bitmap (possibly null) as the fourth argument.
            Operator updated = new Operator(
                    operator.getOperator_id(),
                    operator.getOperator_name(),
                    operator.getImage_name(),
                    (Bitmap) o
            );

            // Reads the operatorList field at completion time, so a task started before a later
            // reply replaced the list works on the newer list.
            String updatedText = OperatorUtils.updateOperatorList(operator, operatorList, updated);

            OperatorUtils.setTextIfChanged(operatorIdView, updatedText);
        }
    }

    /**
     * Error replies are ignored. A reply of exactly "1" means no package is assigned; any other
     * reply must be a JSON array of objects with operator_id, operator_name and icon, e.g. one
     * element gives one Operator with a null bitmap and one icon task.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            if (currentState.compareTo(expectedState) == 0) {
                if (response.equals("1")) {
                    AppUtils.showToast(GooglePlayStore.this, MessageType.ERROR, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    try {
                        // A fresh list keeps a repeated reply from appending a second copy of
                        // every operator.
                        operatorList = new ArrayList<>();
                        JSONArray operators = new JSONArray(response);
                        for (int j = 0; j < operators.length(); j++) {
                            // getString throws if a key is missing; the catch below then stops the
                            // loop, keeps the operators already added and skips the prefill step.
                            JSONObject operator = operators.getJSONObject(j);

                            String operator_id = operator.getString("operator_id");
                            String operator_name = operator.getString("operator_name");
                            String image_name = operator.getString("icon");

                            Operator newOperator = new Operator(operator_id, operator_name, image_name, null);
                            operatorList.add(newOperator);

                            GooglePlayStore.LoadOperatorIconTask loadOperatorIconTask = new GooglePlayStore.LoadOperatorIconTask();
                            loadOperatorIconTask.execute(new Operator[]{newOperator});
                        }

                        // The form is prefilled only when all four extras are present; if any one
                        // is missing, all four fields are left untouched. This runs after the list
                        // is built, so the prefilled ID can be matched against loaded operators.
                        Intent intent = getIntent();
                        if (intent.hasExtra("Number") && intent.hasExtra("Operator") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID")) {
                            numberInput.setText(intent.getStringExtra("Number"));
                            operatorInput.setText(intent.getStringExtra("Operator"));
                            amountInput.setText(intent.getStringExtra("Amount"));
                            operatorIdView.setText(intent.getStringExtra("OperatorID"));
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
        // Request code 7001 is the confirm screen started by onProceedClick. Its Response string
        // is compared against RequestTypes names, and a value that matches none of them shows
        // nothing.
        if (requestCode == 7001 && resultCode == RESULT_OK && data != null) {
            String response = data.getStringExtra("Response");
            if (response.equals(RequestTypes.SERVICE_NOT_ACTIVE.toString())) {
                AppUtils.showToast(GooglePlayStore.this, MessageType.ERROR, getResources().getString(R.string.service_not_active));
            } else if (response.equals(RequestTypes.REQUEST_SUBMITTED.toString())) {
                // Only a submitted request gets a dialog; its icon, number, circle and amount are
                // read from this activity's own form fields and operatorList, not from the result
                // intent.
                String message = getResources().getString(R.string.recharge_request_submitted);

                androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(GooglePlayStore.this);
                // Not cancelable, so back presses and outside taps leave it open; the OK button's
                // listener receives the dialog.
                alertDialogBuilder.setCancelable(false);
                Context context = GooglePlayStore.this;
                LayoutInflater inflater = LayoutInflater.from(context);
                View dialogView = inflater.inflate(R.layout.dialog_view, null);

                TextView PopupTitle = dialogView.findViewById(R.id.tvTitle);
                ImageView PopupImage = dialogView.findViewById(R.id.ivOperator);
                TextView PopupNumber = dialogView.findViewById(R.id.tvNumber);
                TextView PopupOperatorCircle = dialogView.findViewById(R.id.tvOperatorCircle);
                TextView PopupAmount = dialogView.findViewById(R.id.tvAmount);
                Button PopupSubmit = dialogView.findViewById(R.id.btnOk);
                PopupTitle.setText(message);
                OperatorUtils.setOperatorImage(operatorIdView, operatorList, PopupImage);
                OperatorUtils.setNumber(numberInput, PopupNumber);
                StringBuilder popupAmountText = OperatorUtils.getOperatorCircleText(operatorInput, PopupOperatorCircle);
                // Example: with an empty circle text and an amount field holding " 100 ", this
                // yields the rupee string, a space, then "100".
                String amountIs = popupAmountText + getResources().getString(R.string.rupee) + " " + amountInput.getText().toString().trim();
                PopupAmount.setText(amountIs);
                alertDialogBuilder.setView(dialogView);
                androidx.appcompat.app.AlertDialog alertDialog = alertDialogBuilder.create();
                // The window background is made transparent so that only the inflated layout's own
                // background is visible around the content.
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.show();
                PopupSubmit.setOnClickListener(new GooglePlayStoreDismissListener(this, alertDialog));
                ViewUtils.tagView(PopupSubmit);
            } else if (response.equals(RequestTypes.LOW_BALANCE.toString())) {
                AppUtils.showToast(GooglePlayStore.this, MessageType.ERROR, getResources().getString(R.string.your_balance_is_low));
            } else if (response.equals(RequestTypes.INVALID_AMOUNT.toString())) {
                AppUtils.showToast(GooglePlayStore.this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_amount));
            } else if (response.equals(RequestTypes.TRY_LATER.toString())) {
                AppUtils.showToast(GooglePlayStore.this, MessageType.ERROR, getResources().getString(R.string.try_after_sometime));
            } else if (response.equals(RequestTypes.CIRCLE_NOT_ACTIVE.toString())) {
                AppUtils.showToast(GooglePlayStore.this, MessageType.ERROR, getResources().getString(R.string.circle_not_active));
            } else if (response.equals(RequestTypes.OPERATOR_NOT_ACTIVE.toString())) {
                AppUtils.showToast(GooglePlayStore.this, MessageType.ERROR, getResources().getString(R.string.operator_not_active));
            } else if (response.equals(RequestTypes.SYSTEM_ERROR.toString())) {
                AppUtils.showToast(GooglePlayStore.this, MessageType.ERROR, getResources().getString(R.string.system_error_please_contact_admin));
            } else if (response.equals(RequestTypes.SYSTEM_DOWN.toString())) {
                AppUtils.showToast(GooglePlayStore.this, MessageType.ERROR, getResources().getString(R.string.system_down));
            } else if (response.equals(RequestTypes.SERVICE_DOWN.toString())) {
                AppUtils.showToast(GooglePlayStore.this, MessageType.ERROR, getResources().getString(R.string.service_down));
            }
        } else if (requestCode == 9876 && resultCode == RESULT_OK && data != null) {
            String operatorId = data.getStringExtra("OperatorID");
            String operatorName = data.getStringExtra("OperatorName");
            operatorIdView.setText(operatorId);
            operatorInput.setText(operatorName);
        } else if (requestCode == 7002 && resultCode == RESULT_OK && data != null) {
            String response = data.getStringExtra("Response");
            AppUtils.showRechargeResultPopup(response, GooglePlayStore.this, this);
        }
    }

    /**
     * Checks run in order and only the first failing one reports. A parse failure leaves amt at
     * 0.0, so an empty or non-numeric amount fails the amount check, just like "0" or "-5"; "10.5"
     * passes.
     */
    public void onProceedClick(View view) {
        Double amt = 0.0;

        try {
            amt = Double.parseDouble(amountInput.getText().toString().trim());
        } catch (Exception ignored) {
        }

        Boolean flag = false;
        if (ValidationUtils.isTextEqual(operatorIdView, "")) {
            AppUtils.showToast(GooglePlayStore.this, MessageType.WARNING, getResources().getString(R.string.please_select_operator));
        } else if (ValidationUtils.isTextEqual(operatorIdView, "")) {
            AppUtils.showToast(GooglePlayStore.this, MessageType.WARNING, getResources().getString(R.string.please_select_operator));
        } else if (ValidationUtils.isEmpty(numberInput, "")) {
            numberInput.setError(getResources().getString(R.string.please_enter_whatsapp_number));
            numberInput.requestFocus();
        } else if (ValidationUtils.getLength(numberInput) != 10) {
            numberInput.setError(getResources().getString(R.string.please_enter_valid_whatsapp_number));
            numberInput.requestFocus();
        } else if (!FormInputHelper.hasText(numberInput)) {
            numberInput.setError(getResources().getString(R.string.please_enter_valid_whatsapp_number));
            numberInput.requestFocus();
        } else if (amt.compareTo(0.0) <= 0) {
            amountInput.setError(getResources().getString(R.string.please_enter_coupon_amount));
            amountInput.requestFocus();
        } else {
            flag = true;
        }

        // On success, the four text values and the operator icon as PNG bytes are sent as extras;
        // the confirm screen fills its views only when all five extras are present, and its result
        // returns under 7001.
        if (flag) {
            Intent intent = new Intent(GooglePlayStore.this, GooglePlayStoreConfirm.class);
            FormInputHelper.putTextExtra(operatorInput, intent, "Operator");
            FormInputHelper.putTextExtra(numberInput, intent, "Number");
            FormInputHelper.putTextExtra(amountInput, intent, "Amount");
            FormInputHelper.putTextExtra(operatorIdView, intent, "OperatorID");
            // The bitmap is looked up in operatorList by the current operator ID, so it reflects
            // whatever that operator's icon task has stored by now.
            Bitmap bitmap = AppUtils.getOperatorImage(operatorList, operatorIdView.getText().toString());
            byte[] operatorImage = AppUtils.bitmapToPngBytes(bitmap);
            intent.putExtra("OperatorImage", operatorImage);
            startActivityForResult(intent, 7001);
        }
    }

    @Override
    public void showRecentRecharges(ArrayList<HashMap<String, String>> rechargeList) {
        // Clearing first means each call replaces the history instead of stacking rows from
        // earlier calls.
        recentRechargeLayout.removeAllViews();

        for (int i = 0; i < rechargeList.size(); i++) {
            View dividerView = null;
            // A divider goes before every row except the first: three recharges give five children
            // (row, divider, row, divider, row).
            boolean fl = (i > 0);
            if (fl) {
                dividerView = LayoutInflater.from(GooglePlayStore.this).inflate(R.layout.divider, null);
            }

            View rechargeHistoryLayout = LayoutInflater.from(GooglePlayStore.this).inflate(R.layout.recent_recharge_view, null);
            ImageView ivOperator = rechargeHistoryLayout.findViewById(R.id.ivOperator);
            TextView tvNumber = rechargeHistoryLayout.findViewById(R.id.tvNumber);
            TextView tvAmount = rechargeHistoryLayout.findViewById(R.id.tvRechargeAmount);
            TextView tvRechargeDate = rechargeHistoryLayout.findViewById(R.id.tvRechargeDate);
            TextView tvStatus = rechargeHistoryLayout.findViewById(R.id.tvStatus);
            // Each map supplies recharge_id, operator_id, operator_image, number, amount, date and
            // status; the icon is loaded from operator_image, not from operatorList.
            HashMap<String, String> rechargeData = rechargeList.get(i);

            String id = rechargeData.get("recharge_id");
            String operatorId = rechargeData.get("operator_id");
            String operatorIcon = rechargeData.get("operator_image");
            AppUtils.loadBannerImage(GooglePlayStore.this, ivOperator, operatorIcon);
            tvNumber.setText(rechargeData.get("number"));
            tvAmount.setText(rechargeData.get("amount"));
            tvRechargeDate.setText(rechargeData.get("date"));
            String status = rechargeData.get("status");
            // Status text and colour come from matching TransactionStatus names; a status that
            // matches none leaves tvStatus with its layout defaults.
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

            // The click listener receives the row's status and recharge_id, so tapping a row acts
            // on that specific recharge.
            rechargeHistoryLayout.setOnClickListener(new GooglePlayStoreHistoryListener(this,status,id));
            ViewUtils.tagView(rechargeHistoryLayout);
            if (fl) {
                recentRechargeLayout.addView(dividerView);
            }
            recentRechargeLayout.addView(rechargeHistoryLayout);
        }
    }

    public void loadRecentRecharges() {
        HashMap<String, String> map = new HashMap<>();
        // The service type is sent encrypted, like the other request values in these screens.
        map.put("service_type", AppUtils.encryptAes(String.valueOf(18)));// service type 18 for Google Play

        // This activity is passed as the listener, and the map holds only the encrypted service
        // type.
        ServiceTypeTask serviceTypeTask = new ServiceTypeTask(this, GooglePlayStore.this, this, map, 5);
        serviceTypeTask.execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_play_store);
        getSupportActionBar().setTitle(R.string.google_play_store);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Views are bound before any request is sent, because onResponse and the prefill step
        // write into them.
        operatorInput = findViewById(R.id.txtOperator);
        numberInput = findViewById(R.id.txtMobileNumber);
        amountInput = findViewById(R.id.txtAmount);
        proceedButton = findViewById(R.id.btnProceed);
        operatorIdView = findViewById(R.id.txtOperatorID);
        recentRechargeLayout = findViewById(R.id.recent_recharge_layout);

        Boolean isEnable = true;
        HashMap<String, String> map = new HashMap<>();
        // Arming the state check before execute lets onResponse accept the reply to this operator
        // request.
        currentState = expectedState;
        // Sent with an empty parameter map; the reply arrives in onResponse.
        ApiRequest apiRequest = new ApiRequest(GooglePlayStore.this, GooglePlayStore.this, ApiUrls.GOOGLE_PLAY_OPERATORS, map, this, isEnable);
        apiRequest.execute();
        operatorInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openOperatorSelector();
            }
        });
        ViewUtils.tagView(proceedButton, operatorInput);

        loadRecentRecharges();
        operatorIdView.addTextChangedListener(new TextWatcher() {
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

    @Override
    public void onResume() {
        super.onResume();
        // Bound here rather than in onCreate, but still before the balance request whose result
        // onValue writes into it; running on every resume refreshes the balance after returning
        // from, for example, AddMoneyOptions.
        walletBalanceView = findViewById(R.id.tvWalletBalance);
        new RequestHandler(this, this, this, false, 4).sendRequest();
    }

    public final void openOperatorSelector() {
        Intent intent = new Intent(GooglePlayStore.this, SelectOperator.class);
        intent.putExtra("ServiceType", "Google Play");
        // Passes the current operatorList; before the operator reply is parsed, this list is
        // empty.
        intent.putExtra("OperatorList", operatorList);
        startActivityForResult(intent, 9876);
    }

    @Override
    public void onValue(String walletBalance) {
        walletBalanceView.setText(walletBalance);
    }

    public void onAddMoneyClick(View view) {
        startActivity(new Intent(GooglePlayStore.this, AddMoneyOptions.class));
    }

    public void onChangeOperatorClick(View view) {
        openOperatorSelector();
    }

    // Click On App Support Arrow
    @Override
    public boolean onSupportNavigateUp() {
        // Runs the back action first, then returns the default up-navigation result.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
