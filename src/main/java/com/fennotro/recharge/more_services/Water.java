/*
 * Runs the water bill entry screen: it fetches the operator list, lets the user pick an operator
 * in a separate picker, collects a consumer ID and amount, and hands them to WaterConfirm.
 * onCreate sets currentState to readyState before sending the operators request, and onResponse
 * parses the reply only while the two match. Each parsed operator gets an IconLoadTask that swaps
 * in a copy carrying its downloaded bitmap. Activity results are split by request code: 9876
 * returns the chosen operator, 7001 returns WaterConfirm's outcome string and 7002 returns a
 * string shown through showRechargeResultPopup. Wallet balance and recent recharges are drawn by
 * the onValue and showRecentRecharges callbacks.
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

import app.recharge.listeners.WaterDismissListener;
import app.recharge.listeners.WaterHistoryListener;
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
import app.util.OperatorUtils;
import app.util.ValidationUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Water extends AppCompatActivity implements ResponseListener2, StringCallback, ApiResponseListener {

    /**
     * Input views are looked up once in onCreate; tvWalletBalance is looked up in onResume
     * instead.
     */
    public EditText etOperator, etConsumerId, etAmount;
    public Button btnProceed;
    /**
     * tvOperatorId holds the selected operator's ID, written by the picker result or by intent
     * extras. Proceed validation and the icon lookup read it, and every change to its text calls
     * onOperatorSelect through the watcher set in onCreate.
     */
    public TextView tvOperatorId, tvWalletBalance;
    public LinearLayout recentRechargeLayout;

    /**
     * Replaced by a fresh list on each accepted operators response, and its entries are swapped
     * again as each IconLoadTask finishes. The picker receives this list, so opening it before the
     * response arrives passes an empty list.
     */
    public ArrayList<Operator> operators = new ArrayList<>();

    /**
     * Gate for onResponse: replies are parsed only when currentState equals readyState, compared
     * by value with compareTo because both are boxed Integers.
     */
    public Integer currentState = 0;
    public Integer readyState = 1;
    public static final int DEFAULT_INDEX = 0;

    /**
     * The picker's answer comes back under request code 9876, and onActivityResult writes its ID
     * into tvOperatorId and its name into etOperator.
     */
    public final void openOperatorPicker() {
        Intent i = new Intent(Water.this, SelectOperator.class);
        i.putExtra("ServiceType", "Water");
        i.putExtra("OperatorList", operators);
        startActivityForResult(i, 9876);
    }

    @Override
    public void onValue(String value) {
        tvWalletBalance.setText(value);
    }

    public void onAddMoneyClick(View v) {
        Intent in = new Intent(this, AddMoneyOptions.class);
        startActivity(in);
    }

    public void onChangeOperatorClick(View view) {
        openOperatorPicker();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_water);
        getSupportActionBar().setTitle(R.string.water);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        etOperator = findViewById(R.id.txtOperator);
        etConsumerId = findViewById(R.id.txtConsumerID);
        etAmount = findViewById(R.id.txtAmount);
        btnProceed = findViewById(R.id.btnProceed);
        tvOperatorId = findViewById(R.id.txtOperatorID);
        recentRechargeLayout = findViewById(R.id.recent_recharge_layout);

        // Load the operator list; the result arrives in onOperatorsLoaded
        Boolean isCancelable = true;
        HashMap<String, String> hmData = new HashMap<>();
        // Set before the request is sent so the gate in onResponse already passes when the reply
        // arrives.
        currentState = readyState;
        new ApiRequest(Water.this, Water.this, ApiUrls.WATER_OPERATORS, hmData, Water.this, isCancelable).execute();

        etOperator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOperatorPicker();
            }
        });

        ViewUtils.attachClickEffect(btnProceed, etOperator);

        // Requests the recent recharge history as soon as the screen is created.
        loadRecentRecharges();

        // Only afterTextChanged does anything, so onOperatorSelect runs once per text change,
        // whether the change comes from the picker result or from prefilled extras.
        tvOperatorId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                onOperatorSelect();
            }
        });
    }

    private void onOperatorSelect() {}

    @Override
    public void onResume() {
        super.onResume();
        // Looked up on every resume, and the balance request below is sent again each time the
        // screen returns to the front.
        tvWalletBalance = findViewById(R.id.tvWalletBalance);
        new RequestHandler(this, Water.this, this, false, 4).sendRequest();
    }

    // Downloads an operator's icon and puts the operator with its bitmap back into the list
    public class IconLoadTask extends AsyncTask<Operator, Void, Bitmap> {

        /**
         * Remembered from doInBackground so onPostExecute knows which list entry to replace.
         */
        public Operator operator;

        @Override
        public Bitmap doInBackground(Operator... oprs) {
            operator = oprs[0];
            // An empty image name skips the network and yields a null bitmap. A failed download or
            // decode prints the stack trace and also yields null, so the bitmap handed on may be
            // null.
            if (!operator.getImage_name().equals("")) {
                StringBuilder builder = new StringBuilder().append(ApiUrls.BASE_URL);
                String url = OperatorUtils.appendImageName(operator, builder);
                try {
                    return BitmapFactory.decodeStream((new URL(url)).openStream());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // A new Operator with the same ID, name and image name plus the bitmap is built,
            // rather than changing the existing entry.
            Operator o = new Operator(operator.getOperator_id(), operator.getOperator_name(), operator.getImage_name(), result);
            String op_circle_id = OperatorUtils.replaceOperator(operator, operators, o);
            // When the value returned by replaceOperator matches the text of tvOperatorId, the
            // currently selected operator has just received its icon, so onOperatorSelect runs
            // again.
            if (OperatorUtils.textEquals(tvOperatorId, op_circle_id)) {
                onOperatorSelect();
            }
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Error replies, and replies arriving while the gate is not in its ready value, are
        // ignored.
        if (!isError && currentState.compareTo(readyState) == 0) {
            // A plain "1" reply shows the package-not-assigned toast instead of being parsed.
            if (response.equals("1")) {
                AppUtils.showToast(Water.this, MessageType.ERROR, getResources().getString(R.string.package_not_assigned_please_contact_admin));
            } else {
                try {
                    // A new list is built on every reply so entries from an earlier load do not
                    // remain. For example, a reply holding three objects yields three operators
                    // and starts three icon tasks.
                    operators = new ArrayList<>();
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String operator_id = jsonObject.getString("operator_id");
                        String operator_name = jsonObject.getString("operator_name");
                        String image_name = jsonObject.getString("icon");
                        Operator o = new Operator(operator_id, operator_name, image_name, null);
                        operators.add(o);
                        new IconLoadTask().execute(o);
                    }

                    Intent i = getIntent();
                    // The form is prefilled only when all four extras are present; if any one is
                    // missing, none of them is applied.
                    if (i.hasExtra("Number") && i.hasExtra("Operator") && i.hasExtra("Amount") && i.hasExtra("OperatorID")) {
                        etConsumerId.setText(i.getStringExtra("Number"));
                        etOperator.setText(i.getStringExtra("Operator"));
                        etAmount.setText(i.getStringExtra("Amount"));
                        tvOperatorId.setText(i.getStringExtra("OperatorID"));
                    }
                } catch (JSONException e) {
                    // On a parse failure, operators keeps the entries added before the bad
                    // element, and the prefill is skipped.
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The outcome string is compared with each RequestTypes value in turn; a string that
        // matches none shows nothing.
        if (requestCode == 7001 && resultCode == RESULT_OK && data != null) {
            String response = data.getStringExtra("Response");
            if (response.equals(RequestTypes.SERVICE_NOT_ACTIVE.toString())) {
                AppUtils.showToast(Water.this, MessageType.ERROR, getResources().getString(R.string.service_not_active));
            } else if (response.equals(RequestTypes.REQUEST_SUBMITTED.toString())) {

                String msg = getResources().getString(R.string.bill_payment_request_submitted);

                // The dialog cannot be cancelled, so only btnOk, through WaterDismissListener,
                // closes it.
                AlertDialog.Builder builder = new AlertDialog.Builder(Water.this);
                builder.setCancelable(false);
                View dialogView = LayoutInflater.from(Water.this).inflate(R.layout.dialog_view, null);

                TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
                ImageView ivOperator = dialogView.findViewById(R.id.ivOperator);
                TextView tvNumber = dialogView.findViewById(R.id.tvNumber);
                TextView tvOperatorCircle = dialogView.findViewById(R.id.tvOperatorCircle);
                TextView tvAmount = dialogView.findViewById(R.id.tvAmount);
                Button btnOk = dialogView.findViewById(R.id.btnOk);

                tvTitle.setText(msg);

                // The summary is built from the form's current values, which still hold what was
                // just submitted.
                ArrayList<Operator> o = Water.this.operators;
                OperatorUtils.setOperatorImage(tvOperatorId, o, ivOperator);
                OperatorUtils.copyText(etConsumerId, tvNumber);
                StringBuilder sb = OperatorUtils.copyTextToBuilder(etOperator, tvOperatorCircle);
                // The rupee sign, a space and the trimmed amount are appended to the builder
                // returned by copyTextToBuilder.
                tvAmount.setText((sb.append(getResources().getString(R.string.rupee)).append(" ").append(etAmount.getText().toString().trim())).toString());
                builder.setView(dialogView);

                AlertDialog alertDialog2 = builder.create();
                // A transparent window background lets the inflated layout's own shape show.
                alertDialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog2.show();

                btnOk.setOnClickListener(new WaterDismissListener(Water.this, alertDialog2));

                ViewUtils.attachClickEffect(btnOk);

            } else if (response.equals(RequestTypes.BALANCE_LOW.toString())) {
                AppUtils.showToast(Water.this, MessageType.ERROR, getResources().getString(R.string.your_balance_is_low));
            } else if (response.equals(RequestTypes.INVALID_AMOUNT.toString())) {
                AppUtils.showToast(Water.this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_amount));
            } else if (response.equals(RequestTypes.TRY_LATER.toString())) {
                AppUtils.showToast(Water.this, MessageType.ERROR, getResources().getString(R.string.try_after_sometime));
            } else if (response.equals(RequestTypes.CIRCLE_NOT_ACTIVE.toString())) {
                AppUtils.showToast(Water.this, MessageType.ERROR, getResources().getString(R.string.circle_not_active));
            } else if (response.equals(RequestTypes.OPERATOR_NOT_ACTIVE.toString())) {
                AppUtils.showToast(Water.this, MessageType.ERROR, getResources().getString(R.string.operator_not_active));
            } else if (response.equals(RequestTypes.SYSTEM_ERROR.toString())) {
                AppUtils.showToast(Water.this, MessageType.ERROR, getResources().getString(R.string.system_error_please_contact_admin));
            } else if (response.equals(RequestTypes.SYSTEM_DOWN.toString())) {
                AppUtils.showToast(Water.this, MessageType.ERROR, getResources().getString(R.string.system_down));
            } else if (response.equals(RequestTypes.SERVICE_DOWN.toString())) {
                AppUtils.showToast(Water.this, MessageType.ERROR, getResources().getString(R.string.service_down));
            }
        } else if (requestCode == 9876 && resultCode == RESULT_OK && data != null) {
            // Writing tvOperatorId here fires the text watcher, which calls onOperatorSelect.
            String operatorId = data.getStringExtra("OperatorID");
            String operatorName = data.getStringExtra("OperatorName");
            tvOperatorId.setText(operatorId);
            etOperator.setText(operatorName);
        } else if (requestCode == 7002 && resultCode == RESULT_OK && data != null) {
            // Results under 7002 carry a response string that is passed straight to
            // showRechargeResultPopup.
            String response = data.getStringExtra("Response");
            AppUtils.showRechargeResultPopup(response, Water.this, this);
        }
    }

    public void onProceedClick(View view) {

        double amount;
        try {
            amount = Double.parseDouble(etAmount.getText().toString().trim());
        } catch (Exception e) {
            amount = 0;
        }

        // The operator is checked before the consumer ID, and the first failure stops the flow. A
        // missing operator shows a toast, while a missing consumer ID puts an error on its field
        // and focuses it.
        Boolean isValid;

        if (ValidationUtils.isTextEqual(tvOperatorId, "") || ValidationUtils.isTextEqual(tvOperatorId, "")) {
            AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_select_provider));
            isValid = false;
        } else if (ValidationUtils.isEditTextEqual(etConsumerId, "")) {
            isValid = false;
            etConsumerId.setError(getResources().getString(R.string.please_enter_consumer_id));
            etConsumerId.requestFocus();
        } else {
            isValid = true;
        }

        if (isValid) {
            Intent i = new Intent(Water.this, WaterConfirm.class);
            FormInputHelper.putTextExtra(etOperator, i, "Operator");
            FormInputHelper.putTextExtra(etConsumerId, i, "ConsumerID");
            FormInputHelper.putTextExtra(etAmount, i, "Amount");
            FormInputHelper.putTextExtra(tvOperatorId, i, "OperatorID");
            // The selected operator's bitmap is found by the ID in tvOperatorId and sent as PNG
            // bytes so the confirm screen can show the icon.
            Bitmap image = AppUtils.getOperatorImage(operators, tvOperatorId.getText().toString());
            byte[] b = AppUtils.bitmapToPngBytes(image);
            i.putExtra("OperatorImage", b);
            // WaterConfirm's outcome comes back under 7001 and is handled in onActivityResult.
            startActivityForResult(i, 7001);
        }
    }

    @Override
    public void showRecentRecharges(ArrayList<HashMap<String, String>> rechargeTransactions) {
        // Old rows are cleared first so repeated calls do not stack duplicate entries.
        recentRechargeLayout.removeAllViews();

        for (int i = 0; i < rechargeTransactions.size(); i++) {

            // A divider is added before every entry except the first, so three entries produce two
            // dividers.
            if (i > 0) {
                View dividerView = LayoutInflater.from(this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(dividerView);
            }

            View v = LayoutInflater.from(this).inflate(R.layout.recent_recharge_view, null);

            ImageView ivOperator = v.findViewById(R.id.ivOperator);
            TextView tvNumber = v.findViewById(R.id.tvNumber);
            TextView tvRechargeAmount = v.findViewById(R.id.tvRechargeAmount);
            TextView tvRechargeDate = v.findViewById(R.id.tvRechargeDate);
            TextView tvStatus = v.findViewById(R.id.tvStatus);

            HashMap<String, String> hm = rechargeTransactions.get(i);

            String rechargeId = hm.get("recharge_id");
            String operatorId = hm.get("operator_id");
            String OperatorImage = hm.get("operator_image");
            AppUtils.loadImageUrl(this, ivOperator, OperatorImage);
            tvNumber.setText(hm.get("number"));
            tvRechargeAmount.setText(hm.get("amount"));
            tvRechargeDate.setText(hm.get("date"));

            String status = hm.get("status");
            // Each known status sets its own colour and label; an unmatched status leaves tvStatus
            // as inflated.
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

            // Tapping a row hands its status and recharge ID to WaterHistoryListener.
            v.setOnClickListener(new WaterHistoryListener(this, status, rechargeId));
            ViewUtils.attachClickEffect(v);
            recentRechargeLayout.addView(v);
        }
    }

    public void loadRecentRecharges() {
        HashMap<String, String> param = new HashMap<>();
        // The service type value is encrypted with encryptAes before being sent.
        param.put("service_type", AppUtils.encryptAes(String.valueOf(14)));
        new ServiceTypeTask(this, this, this, param, 5).start();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button before the default handling runs.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
