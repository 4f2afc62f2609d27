/*
 * Drives the metro card recharge form: it loads the operator list, validates the card number and
 * amount, and hands a valid order to MetroConfirm. onCreate sets loadState to readyState before
 * requesting the operators, so onResponse will accept the reply. onResponse then parses the JSON
 * into operators, starts one OperatorImageTask per entry to fetch its icon, and refills the fields
 * from any intent extras. onProceedClick launches MetroConfirm under request code 7001, and
 * onActivityResult turns the returned Response string into a toast or a success dialog. Operator
 * choice makes a round trip through SelectOperator under 9876, and onResume refreshes the wallet
 * balance that onValue displays.
 */
package com.fennotro.recharge.more_services;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import app.util.OperatorUtils;
import app.recharge.listeners.MetroDismissListener;
import app.recharge.listeners.MetroHistoryListener;
import app.network.ApiRequest;
import app.network.ApiResponseListener;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.RequestTypes;
import common.ServerResponseListener;
import app.network.StringCallback;
import app.network.TransactionStatus;
import app.network.ViewUtils;
import app.tasks.ServiceTypeTask;
import app.constraints.RequestHandler;
import app.util.ValidationUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Metro extends AppCompatActivity implements ServerResponseListener, StringCallback, ApiResponseListener {

    /**
     * operatorInput shows the chosen operator's name, while operatorIdView holds its id as text;
     * validation, image lookup and the success dialog all read the id from that view.
     */
    public EditText operatorInput, numberInput, amountInput;
    public Button proceedButton;
    public TextView walletBalanceView, operatorIdView;
    /**
     * Filled by onResponse and used to look up operator images by id; it is also passed whole to
     * SelectOperator.
     */
    public ArrayList<Operator> operators = new ArrayList<>();
    public LinearLayout recentRechargeLayout;

    /**
     * zeroValue also serves as the array index that OperatorImageTask reads its Operator from.
     */
    public static final int zeroValue = 0;
    /**
     * Gate for onResponse: a reply is processed only while loadState equals readyState, and
     * onCreate sets that just before the operator request.
     */
    public Integer loadState = zeroValue;
    public Integer readyState = 1;

    @Override
    public void onResponse(String message, boolean error){
        // compareTo compares the Integer values rather than the object references, so 1 matches 1
        // even when the two are separate boxed objects.
        if (!error && loadState.compareTo(readyState) == 0){
            // The literal reply "1" means no package is assigned; any other text is parsed as a
            // JSON array of operators.
            if (message.equals("1")) {
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.package_not_assigned_please_contact_admin));
            } else {
                try {
                    // A fresh list is made on each accepted reply, so a repeated reply replaces
                    // the entries instead of appending duplicates.
                    operators = new ArrayList<>();
                    JSONArray jsonArray = new JSONArray(message);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String operator_id = jsonObject.getString("operator_id");
                        String operator_name = jsonObject.getString("operator_name");
                        String image_name = jsonObject.getString("icon");

                        // The bitmap starts as null; OperatorImageTask supplies it later, once the
                        // download finishes.
                        Operator operator = new Operator(operator_id, operator_name, image_name, null);
                        operators.add(operator);

                        // Each operator gets its own task, so the icons can arrive in any order
                        // after this loop has ended.
                        new OperatorImageTask().execute(new Operator[]{operator});
                    }

                    // The fields are restored only when all four extras are present and only after
                    // the operator list is built, so later image lookups by id can find a match.
                    Intent back = getIntent();
                    if (back.hasExtra("Number") && back.hasExtra("Operator") && back.hasExtra("Amount") && back.hasExtra("OperatorID")) {
                        numberInput.setText(back.getStringExtra("Number"));
                        operatorInput.setText(back.getStringExtra("Operator"));

                        amountInput.setText(back.getStringExtra("Amount"));
                        operatorIdView.setText(back.getStringExtra("OperatorID"));
                    }
                } catch (JSONException e) { e.printStackTrace(); }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 7001 is the code onProceedClick uses to start MetroConfirm. The Response extra is
        // compared with each RequestTypes value's toString(), and a string that matches none of
        // them produces no feedback.
        if (requestCode == 7001 && resultCode == RESULT_OK && data != null) {
            String response = data.getStringExtra("Response");
            if (response.equals(RequestTypes.SERVICE_NOT_ACTIVE.toString())) {
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.service_not_active));
            } else if (response.equals(RequestTypes.REQUEST_SUBMITTED.toString())) {
                String message = getResources().getString(R.string.recharge_request_submitted);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The dialog cannot be dismissed with back or an outside tap; btnOk, with
                // MetroDismissListener attached, is the way out.
                builder.setCancelable(false);

                LayoutInflater inflater = LayoutInflater.from(this);
                View view = inflater.inflate(R.layout.dialog_view, null);

                TextView tvTitle = view.findViewById(R.id.tvTitle);
                ImageView ivOperator = view.findViewById(R.id.ivOperator);
                TextView tvNumber = view.findViewById(R.id.tvNumber);
                TextView tvOperatorCircle = view.findViewById(R.id.tvOperatorCircle);
                TextView tvAmount = view.findViewById(R.id.tvAmount);
                Button btnOk = view.findViewById(R.id.btnOk);

                tvTitle.setText(message);
                OperatorUtils.showOperatorImage(operatorIdView, operators, ivOperator);
                OperatorUtils.setNumberText(numberInput, tvNumber);
                // The amount line is the text from getOperatorCircle followed by the rupee string
                // resource, a space and the trimmed amount. For example, an amount of "250" ends
                // the line with the rupee string, then " 250".
                String operatorCircle = OperatorUtils.getOperatorCircle(operatorInput, tvOperatorCircle)
                        .append(getResources().getString(R.string.rupee)).append(" ")
                        .append(amountInput.getText().toString().trim())
                        .toString();
                tvAmount.setText(operatorCircle);

                builder.setView(view);

                AlertDialog alertDialog = builder.create();
                // A ColorDrawable of 0 is fully transparent, so the inflated layout supplies the
                // dialog's visible shape.
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                alertDialog.show();

                btnOk.setOnClickListener(new MetroDismissListener(this, alertDialog));
                ViewUtils.setup(btnOk);
            } else if (response.equals(RequestTypes.LOW_BALANCE.toString())) {
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.your_balance_is_low));
            } else if (response.equals(RequestTypes.INVALID_AMOUNT.toString())) {
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_amount));
            } else if (response.equals(RequestTypes.TRY_LATER.toString())) {
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.try_after_sometime));
            } else if (response.equals(RequestTypes.CIRCLE_NOT_ACTIVE.toString())) {
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.circle_not_active));
            } else if (response.equals(RequestTypes.OPERATOR_NOT_ACTIVE.toString())) {
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.operator_not_active));
            } else if (response.equals(RequestTypes.SYSTEM_ERROR.toString())) {
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.system_error_please_contact_admin));
            } else if (response.equals(RequestTypes.SYSTEM_DOWN.toString())) {
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.system_down));
            } else if (response.equals(RequestTypes.SERVICE_DOWN.toString())) {
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.service_down));
            }
        } else if (requestCode == 9876 && resultCode == RESULT_OK && data != null) {
            String operatorId = data.getStringExtra("OperatorID");
            String operatorName = data.getStringExtra("OperatorName");

            operatorIdView.setText(operatorId);
            operatorInput.setText(operatorName);
        } else if (requestCode == 7002 && resultCode == RESULT_OK && data != null) {
            // The Response extra is passed straight to AppUtils.showRechargeResultPopup, with this
            // activity given as both context and callback.
            AppUtils.showRechargeResultPopup(data.getStringExtra("Response"), this, this);
        }
    }

    public void onProceedClick(View view) {
        // If the text does not parse, including empty text, the amount becomes 0.0 and then fails
        // the positive check below. For example, "abc" gives 0.0 and an error on the amount field,
        // while "12.5" passes.
        Double amount;
        try {
            amount = Double.parseDouble(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = 0.0;
        }

        Boolean valid;
        // The checks run in order and stop at the first failure, so only one message is shown at a
        // time, and an operator must be chosen before the number is examined.
        if (ValidationUtils.isEmptyText(operatorIdView, "") || ValidationUtils.isEmptyText(operatorIdView, "")) {
            valid = false;
            AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_select_operator));
        } else if (ValidationUtils.isEmptyEditText(numberInput, "")) {
            valid = false;
            numberInput.setError(getResources().getString(R.string.please_enter_card_number));
            numberInput.requestFocus();
        } else if (amount.compareTo(0.0) <= 0) {
            valid = false;
            amountInput.setError(getResources().getString(R.string.please_enter_coupon_amount));
            amountInput.requestFocus();
        } else {
            valid = true;
        }

        if (valid) {
            Intent confirm = new Intent(Metro.this, MetroConfirm.class);

            FormInputHelper.putTextExtra(operatorInput, confirm, "Operator");
            FormInputHelper.putTextExtra(numberInput, confirm, "Number");
            FormInputHelper.putTextExtra(amountInput, confirm, "Amount");
            FormInputHelper.putTextExtra(operatorIdView, confirm, "OperatorID");

            // The icon is looked up by the selected id in the loaded operators and sent as PNG
            // bytes, because MetroConfirm fills its views only when this OperatorImage extra is
            // present alongside the four text extras.
            Bitmap operatorImage = AppUtils.getOperatorImage(operators, operatorIdView.getText().toString());
            confirm.putExtra("OperatorImage", AppUtils.bitmapToPngBytes(operatorImage));
            startActivityForResult(confirm, 7001);
        }
    }

    /**
     * doInBackground runs on a worker thread and onPostExecute on the main thread; the item field
     * carries the Operator from the first to the second.
     */
    public class OperatorImageTask extends AsyncTask {

        public Operator item;

        @Override
        public Bitmap doInBackground(Object[] arrayOfObjects) {
            this.item = ((Operator[]) arrayOfObjects)[zeroValue];
            // An operator with an empty icon name skips the network call and yields a null bitmap.
            if (!this.item.getImage_name().equals("")) {
                String imageUrl = OperatorUtils.buildImageUrl(this.item, new StringBuilder().append(ApiUrls.IMAGE_URL));
                try {
                    URL newImageUrl = new java.net.URL(imageUrl);
                    // openStream does a blocking network read. Any failure is printed, and the
                    // method falls through to return null, so that operator keeps no image.
                    return BitmapFactory.decodeStream((newImageUrl).openStream());
                } catch (Exception e) { e.printStackTrace(); }
            }
            return null;
        }
        @Override
        public void onPostExecute(Object result) {
            Bitmap image = (Bitmap) result;
            super.onPostExecute(image);
            // A new Operator is built carrying the downloaded bitmap, and
            // OperatorUtils.resolveOperatorImage receives the original item, the shared list and
            // this copy.
            Operator operator = new Operator(item.getOperator_id(), item.getOperator_name(), item.getImage_name(), image);

            String secondId = OperatorUtils.resolveOperatorImage(item, operators, operator);
            // The id that resolveOperatorImage returns is offered to operatorIdView through
            // bindOperatorId.
            if (OperatorUtils.bindOperatorId(operatorIdView, secondId)) {
                Objects.requireNonNull(Metro.this);
            }
        }
    }

    @Override
    public void showRecentRecharges(ArrayList<HashMap<String, String>> requestList) {
        // The layout is cleared first so that repeated calls do not stack old rows. A divider
        // precedes every row except the first, so three rows produce two dividers.
        recentRechargeLayout.removeAllViews();
        for (int i = 0; i < requestList.size(); i++) {
            if (i > 0) {
                View divider = LayoutInflater.from(this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(divider);
            }

            View listItem = LayoutInflater.from(this).inflate(R.layout.recent_recharge_view, null);
            ImageView operatorImage = listItem.findViewById(R.id.ivOperator);
            TextView number = listItem.findViewById(R.id.tvNumber);
            TextView amount = listItem.findViewById(R.id.tvRechargeAmount);
            TextView date = listItem.findViewById(R.id.tvRechargeDate);
            TextView statusView = listItem.findViewById(R.id.tvStatus);

            HashMap<String, String> row = requestList.get(i);
            String recharge_id = row.get("recharge_id");
            String operator_id = row.get("operator_id");

            String operator_image = row.get("operator_image");
            // Each row's operator icon is loaded from the operator_image value in the row map.
            AppUtils.loadBannerImage(this, operatorImage, operator_image);

            number.setText(row.get("number"));
            amount.setText(row.get("amount"));
            date.setText(row.get("date"));

            String status = row.get("status");
            // Each of the five known statuses sets its own colour and label; any other status
            // leaves the view's layout defaults in place.
            if (status.equals(TransactionStatus.SUCCESS.toString())) {
                statusView.setTextColor(getResources().getColor(R.color.green));
                statusView.setText(R.string.success);
            } else if (status.equals(TransactionStatus.FAILED.toString())) {
                statusView.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                statusView.setText(R.string.failed);
            } else if (status.equals(TransactionStatus.PENDING.toString())) {
                statusView.setTextColor(getResources().getColor(R.color.yellow));
                statusView.setText(R.string.pending);
            } else if (status.equals(TransactionStatus.REFUND.toString())) {
                statusView.setTextColor(getResources().getColor(R.color.blue));
                statusView.setText(R.string.refund);
            } else if (status.equals(TransactionStatus.REQUEST.toString())) {
                statusView.setTextColor(getResources().getColor(R.color.gray));
                statusView.setText(R.string.request);
            }

            // The listener gets the row's status and recharge_id, so a tap acts on that single
            // transaction.
            listItem.setOnClickListener(new MetroHistoryListener(this, status, recharge_id));

            ViewUtils.setup(listItem);
            recentRechargeLayout.addView(listItem);
        }
    }

    public void loadRecentRecharges() {
        HashMap<String, String> params1 = new HashMap<>();
        // The service type is encrypted with AppUtils.encryptAes before it is put into the request
        // parameters.
        String serviceType = AppUtils.encryptAes(String.valueOf(22));
        params1.put("service_type", serviceType);
        new ServiceTypeTask(this, this, this, params1, 5)
                .execute();
    }

    public final void openOperatorSelector() {
        Intent selectOperator = new Intent(Metro.this, SelectOperator.class);
        selectOperator.putExtra("ServiceType", "Metro");
        // The list goes into the intent through the Serializable overload of putExtra, so every
        // Operator in it must be serializable at runtime.
        selectOperator.putExtra("OperatorList", operators);
        startActivityForResult(selectOperator, 9876);
    }

    @Override
    public void onValue(String value) {
        // walletBalanceView is assigned in onResume, just before the balance request that leads
        // here is sent.
        walletBalanceView.setText(value);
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
        setContentView(R.layout.activity_metro);

        getSupportActionBar().setTitle(R.string.metro);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        operatorInput = findViewById(R.id.txtOperator);
        numberInput = findViewById(R.id.txtNumber);
        amountInput = findViewById(R.id.txtAmount);
        proceedButton = findViewById(R.id.btnProceed);
        operatorIdView = findViewById(R.id.tvOperatorID);
        recentRechargeLayout = findViewById(R.id.recent_recharge_layout);

        Boolean isErrorReportEnabled = true;
        HashMap<String, String> params = new HashMap<>();
        // This must precede the request; otherwise onResponse would drop the operator list.
        Metro.this.loadState = Metro.this.readyState;
        new ApiRequest(this, this, ApiUrls.METRO_OPERATORS, params, this, isErrorReportEnabled).execute();

        // Tapping the operator field opens the picker, which does the same as
        // onChangeOperatorClick.
        operatorInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Metro.this.openOperatorSelector();
            }
        });

        ViewUtils.setup(proceedButton, operatorInput);

        loadRecentRecharges();

        operatorIdView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {
                Objects.requireNonNull(Metro.this);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view is found again on every resume, before the balance request is sent.
        walletBalanceView = findViewById(R.id.tvWalletBalance);

        // The request runs on each resume, so the balance is refreshed after returning from
        // AddMoneyOptions or MetroConfirm.
        new RequestHandler(this, this, this, false, 4).sendRequest();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves like the back button and finishes this screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
