/*
 * Runs the landline bill entry screen, where the user picks an operator and enters an STD code, a
 * number and an amount before moving on to confirmation. onCreate requests the operator list, and
 * the reply arrives in onResponse. onResponse rebuilds the operators list, starts one
 * OperatorIconLoader per operator and prefills the fields from launch extras. onProceedClick
 * checks the input and starts LandlineBillConfirm under request code 6001, and onActivityResult
 * turns the reply string into a toast or a summary dialog. The operator picker answers under 9876.
 * onResume refreshes the wallet balance through onValue, and loadRecentRecharges fills the history
 * list through showRecentRecharges.
 */
package com.fennotro.recharge;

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

import com.fennotro.IntentUtils;
import com.fennotro.data.Operator;
import com.fennotro.edigital_pe.R;
import com.fennotro.wallet.AddMoneyOptions;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.constraints.RequestHandler;

import app.dth.listeners.LandlineNumberWatcher;
import app.dth.listeners.LandlineDismissListener;
import app.dth.listeners.LandlineHistoryListener;

import app.network.RequestTypes;
import app.network.ApiRequest;
import app.network.ApiResponseListener;
import app.network.ResponseListener2;
import app.network.ViewUtils;
import app.network.MessageType;
import app.network.AppUtils;
import app.network.TransactionStatus;
import app.network.ApiUrls;
import app.network.StringCallback;

import app.util.OperatorUtils;

import app.tasks.ServiceTypeTask;

import app.util.ValidationUtils;

/**
 * Acts as the callback target for the operator request (onResponse), the recent-recharge task
 * (showRecentRecharges) and the wallet balance request (onValue), so each helper is given this
 * activity.
 */
public class Landline extends AppCompatActivity implements ResponseListener2, ApiResponseListener, StringCallback {

    public EditText operatorField, stdCodeField, landlineNumberField, amountField, accountNumberField;
    public LinearLayout accountNumberLayout, recentRechargeLayout;
    public Button proceedButton;
    /**
     * Replaced by a new list on every successful operator reply; the dialog image, the PNG extra
     * and the operator picker all read from it.
     */
    public ArrayList<Operator> operators = new ArrayList<>();
    /**
     * The selected operator ID is kept as the text of operatorIdView; validation, icon matching,
     * image lookup and the OperatorID extra all read it from there.
     */
    public TextView operatorIdView, walletBalanceView;

    public ArrayList<String> prefixCodes;
    public static final int defaultIndex = 0;

    @Override
    public void onResponse(String Response, boolean isError) {
        if(!isError) {
            // The literal reply "1" is checked before JSON parsing, because it is not a JSON array
            // and would otherwise throw.
            if(Response.equals("1")) {
                AppUtils.showToast(Landline.this, MessageType.ERROR, getResources().getString(R.string.package_not_assigned_please_contact_admin));
            } else {
                try {
                    // A fresh list is used so that a repeated reply does not add the same
                    // operators twice.
                    operators = new ArrayList<>();
                    JSONArray jArray = new JSONArray(Response);
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jsonObjectsOperators = jArray.getJSONObject(i);

                        // Each array element must have operator_id, operator_name and icon. A
                        // missing key throws JSONException, which leaves the list partly filled
                        // and skips the prefill and the watcher below.
                        final String operator_id = jsonObjectsOperators.getString("operator_id");
                        String operator_name = jsonObjectsOperators.getString("operator_name");
                        String image_name = jsonObjectsOperators.getString("icon");

                        // The bitmap starts as null; OperatorIconLoader later builds a copy that
                        // carries the downloaded icon.
                        Operator operator = new Operator(operator_id, operator_name, image_name, null);
                        operators.add(operator);

                        // One background task runs per operator, so the icons can arrive in any
                        // order after this loop ends.
                        new OperatorIconLoader().execute(operator);
                    }

                    Intent previousIntent = getIntent();
                    // Prefill happens only when all four extras are present, so a launch with only
                    // some of them leaves every field blank.
                    if (previousIntent.hasExtra("Number") && previousIntent.hasExtra("Operator") && previousIntent.hasExtra("Amount") && previousIntent.hasExtra("OperatorID")) {
                        String number = previousIntent.getStringExtra("Number");
                        // A hyphenated number is split into STD code and local number. For example
                        // "022-1234567" gives "022" and "1234567". If there are more hyphens, only
                        // the first two pieces are used.
                        if (number.contains("-")) {
                            String[] array = number.split("-");
                            stdCodeField.setText(array[0]);
                            landlineNumberField.setText(array[1]);
                        } else landlineNumberField.setText(number);

                        operatorField.setText(previousIntent.getStringExtra("Operator"));
                        amountField.setText(previousIntent.getStringExtra("Amount"));
                        operatorIdView.setText(previousIntent.getStringExtra("OperatorID"));
                    }

                    // The watcher is attached after the prefill, so the setText calls above do not
                    // reach it.
                    operatorField.addTextChangedListener(new LandlineNumberWatcher(this));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Downloads one operator icon on a worker thread. onPostExecute then runs on the UI thread,
     * where touching operatorIdView is allowed.
     */
    public class OperatorIconLoader extends AsyncTask<Operator, Integer, Bitmap> {

        /**
         * The operator is saved during the background step so onPostExecute can rebuild it with
         * the bitmap.
         */
        public Operator oldOperator;

        @Override
        public Bitmap doInBackground(Operator... operators) {
            oldOperator = operators[0];
            // An empty icon name skips the network entirely and yields a null bitmap.
            if(!operators[0].getImage_name().equals("")) {
                StringBuilder url = new StringBuilder().append(ApiUrls.IMAGE_URL);
                // The image URL is built by OperatorUtils from ApiUrls.IMAGE_URL and the operator.
                String imageUrl = OperatorUtils.buildImageUrl(operators[0], url);

                try {
                    InputStream in = (new URL(imageUrl)).openStream();
                    return BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            Operator newOperator = new Operator(oldOperator.getOperator_id(), oldOperator.getOperator_name(), oldOperator.getImage_name(), bitmap);
            // The old entry, the current list and the copy with the bitmap go to
            // OperatorUtils.resolveOperatorId. The returned ID is then matched against the current
            // selection in operatorIdView.
            String operatorId = OperatorUtils.resolveOperatorId(oldOperator, operators, newOperator);

            OperatorUtils.matchesOperator(operatorIdView, operatorId);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 6001 && resultCode == RESULT_OK && data != null){
            String Response = data.getStringExtra("Response");

            // The reply is compared with the RequestTypes strings one at a time. A string that
            // matches none of them shows nothing.
            if(Response.equals(RequestTypes.SERVICE_NOT_ACTIVE.toString())) {
                AppUtils.showToast(Landline.this, MessageType.ERROR, getResources().getString(R.string.service_not_active));
            } else if(Response.equals(RequestTypes.REQUEST_SUBMITTED.toString())) {
                String message = getResources().getString(R.string.bill_payment_request_submitted);
                AlertDialog.Builder builder = new AlertDialog.Builder(Landline.this);
                // The dialog cannot be cancelled, so the OK button's LandlineDismissListener is
                // the way to close it.
                builder.setCancelable(false);
                View view = LayoutInflater.from(Landline.this).inflate(R.layout.dialog_view, null);
                TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                ImageView ivOperator = (ImageView) view.findViewById(R.id.ivOperator);
                TextView tvNumber = (TextView) view.findViewById(R.id.tvNumber);
                TextView tvOperatorCircle = (TextView) view.findViewById(R.id.tvOperatorCircle);
                TextView tvAmount = (TextView) view.findViewById(R.id.tvAmount);
                Button btnOk = (Button) view.findViewById(R.id.btnOk);

                tvTitle.setText(message);
                // The icon is looked up by the operator ID still shown on this screen, so it
                // matches what was sent for confirmation.
                ivOperator.setImageBitmap(AppUtils.getOperatorImage(operators, operatorIdView.getText().toString()));
                // The number is shown as STD code, hyphen, local number. For example "022" and
                // "1234567" give "022-1234567".
                tvNumber.setText(stdCodeField.getText().toString().trim() + "-" + landlineNumberField.getText().toString().trim());
                // The amount line starts with the builder returned by
                // OperatorUtils.copyTextAndCreateBuilder, and then adds the rupee sign, a space
                // and the trimmed amount.
                tvAmount.setText(OperatorUtils.copyTextAndCreateBuilder(operatorField, tvOperatorCircle).append(getResources().getString(R.string.rupee)).append(" ").append(amountField.getText().toString().trim()).toString());

                builder.setView(view);
                AlertDialog alertDialog = builder.create();
                // The window background is made transparent so only the inflated layout's own
                // background shows.
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.show();

                btnOk.setOnClickListener(new LandlineDismissListener(this, alertDialog));
                ViewUtils.applyClickFeedback(btnOk);
            } else if(Response.equals(RequestTypes.LOW_BALANCE.toString())) {
                AppUtils.showToast(Landline.this, MessageType.ERROR, getResources().getString(R.string.your_balance_is_low));
            } else if(Response.equals(RequestTypes.INVALID_AMOUNT.toString())) {
                AppUtils.showToast(Landline.this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_amount));
            } else if(Response.equals(RequestTypes.TRY_LATER.toString())) {
                AppUtils.showToast(Landline.this, MessageType.ERROR, getResources().getString(R.string.try_after_sometime));
            } else if (Response.equals(RequestTypes.CIRCLE_NOT_ACTIVE.toString())) {
                AppUtils.showToast(Landline.this, MessageType.ERROR, getResources().getString(R.string.circle_not_active));
            } else if (Response.equals(RequestTypes.OPERATOR_NOT_ACTIVE.toString())) {
                AppUtils.showToast(Landline.this, MessageType.ERROR, getResources().getString(R.string.operator_not_active));
            } else if (Response.equals(RequestTypes.SYSTEM_ERROR.toString())) {
                AppUtils.showToast(Landline.this, MessageType.ERROR, getResources().getString(R.string.system_error_please_contact_admin));
            } else if (Response.equals(RequestTypes.SYSTEM_DOWN.toString())) {
                AppUtils.showToast(Landline.this, MessageType.ERROR, getResources().getString(R.string.system_down));
            } else if (Response.equals(RequestTypes.SERVICE_DOWN.toString())) {
                AppUtils.showToast(Landline.this, MessageType.ERROR, getResources().getString(R.string.service_down));
            }
        }else if(requestCode == 9876 && resultCode == RESULT_OK && data != null) {
            // The picker returns both the ID and the display name. The ID goes to operatorIdView
            // and the name to the visible operator field.
            String operator_id = data.getStringExtra("OperatorID");
            String operator_name = data.getStringExtra("OperatorName");
            operatorIdView.setText(operator_id);
            operatorField.setText(operator_name);
        } else if(requestCode == 6002 && resultCode == RESULT_OK && data != null){
            String Response = data.getStringExtra("Response");
            // The raw reply under 6002 is handed to AppUtils.showRechargeResultPopup, with this
            // activity as both context and listener.
            AppUtils.showRechargeResultPopup(Response, this, this);
        }
    }

    /**
     * Checks run in order and stop at the first failure, so only one error is shown per tap. Only
     * a fully valid form starts the confirm screen.
     */
    public void onProceedClick(View v){
        boolean isValidated;
        Double Amount;
        try {
            // Empty or non-numeric text falls back to 0.00, which the amount check below then
            // rejects.
            Amount = Double.parseDouble(amountField.getText().toString().trim());
        } catch(Exception e){
            Amount = 0.00;
        }

        if(ValidationUtils.textViewEquals(operatorIdView, "") || ValidationUtils.textViewEquals(operatorIdView, "")) {
            isValidated = false;
            AppUtils.showToast(Landline.this, MessageType.WARNING, getResources().getString(R.string.please_select_operator));
        } else if(ValidationUtils.editTextEquals(stdCodeField, "")) {
            isValidated = false;
            stdCodeField.setError(getResources().getString(R.string.please_enter_std_code));
            stdCodeField.requestFocus();
        } else if(ValidationUtils.editTextEquals(landlineNumberField, "")) {
            isValidated = false;
            landlineNumberField.setError(getResources().getString(R.string.please_enter_landline_number));
            landlineNumberField.requestFocus();
        } else if (Amount.compareTo(0.00) <= 0) {
            isValidated = false;
            amountField.setError(getResources().getString(R.string.please_enter_amount));
            amountField.requestFocus();
        } else {
            isValidated = true;
        }

        if(isValidated) {
            Intent intent = new Intent(Landline.this, LandlineBillConfirm.class);
            IntentUtils.putEditTextExtra(operatorField, intent, "Operator");
            // The STD code travels under an empty key, which the confirm screen reads back
            IntentUtils.putEditTextExtra(stdCodeField, intent, "");
            IntentUtils.putEditTextExtra(landlineNumberField, intent, "LandlineNumber");
            IntentUtils.putEditTextExtra(amountField, intent, "Amount");
            // The account number is sent even while its layout is hidden from onCreate. The
            // confirm screen hides its account row when this value is empty.
            IntentUtils.putEditTextExtra(accountNumberField, intent, "AccountNumber");
            IntentUtils.putTextViewExtra(operatorIdView, intent, "OperatorID");

            /* Putting byte array in intent */
            Bitmap bitmap = AppUtils.getOperatorImage(operators, operatorIdView.getText().toString());
            // The bitmap is sent as PNG bytes, and LandlineBillConfirm turns them back into a
            // bitmap with AppUtils.bytesToBitmap.
            byte[] byteArray = AppUtils.bitmapToPngBytes(bitmap);
            intent.putExtra("OperatorImage", byteArray);

            // Request code 6001 makes the confirm screen's reply land in the first branch of
            // onActivityResult.
            startActivityForResult(intent, 6001);
        }
    }

    @Override
    public void showRecentRecharges(ArrayList<HashMap<String, String>> rechargeArray) {
        recentRechargeLayout.removeAllViews();
        for(int i = 0; i < rechargeArray.size(); i++) {
            if(i > 0) {
                View divider = LayoutInflater.from(Landline.this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(divider);
            }

            View view = LayoutInflater.from(Landline.this).inflate(R.layout.recent_recharge_view, null);
            ImageView ivOperator = (ImageView)view.findViewById(R.id.ivOperator);
            TextView tvNumber = (TextView)view.findViewById(R.id.tvNumber);
            TextView tvRechargeAmount = (TextView)view.findViewById(R.id.tvRechargeAmount);
            TextView tvDate = (TextView)view.findViewById(R.id.tvRechargeDate);
            TextView tvStatus = (TextView)view.findViewById(R.id.tvStatus);

            HashMap<String, String> data = rechargeArray.get(i);
            // The operator_image value, held here as operatorName, is what loadBannerImage uses to
            // fill the row's icon.
            final String rechargeId = data.get("recharge_id"), operatorId = data.get("operator_id"), operatorName = data.get("operator_image"), rechargeNumber = data.get("number"), rechargeAmount = data.get("amount"), rechargeDate = data.get("date"), rechargeStatus = data.get("status");

            AppUtils.loadBannerImage(Landline.this, ivOperator, operatorName);

            tvNumber.setText(rechargeNumber);
            tvRechargeAmount.setText(rechargeAmount);
            tvDate.setText(rechargeDate);

            // The status string picks the label and colour. A status that matches no
            // TransactionStatus value keeps the layout's default text and colour.
            if (rechargeStatus.equals(TransactionStatus.SUCCESS.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.green));
                tvStatus.setText(R.string.success);
            } else if (rechargeStatus.equals(TransactionStatus.FAILED.toString())) {
                tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.failed);
            } else if (rechargeStatus.equals(TransactionStatus.PENDING.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.yellow));
                tvStatus.setText(R.string.pending);
            } else if (rechargeStatus.equals(TransactionStatus.REFUND.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.blue));
                tvStatus.setText(R.string.refund);
            } else if (rechargeStatus.equals(TransactionStatus.REQUEST.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.gray));
                tvStatus.setText(R.string.request);
            }

            // Every row gets its own listener holding that recharge's status and ID.
            view.setOnClickListener(new LandlineHistoryListener(this, rechargeStatus, rechargeId));
            ViewUtils.applyClickFeedback(view);
            recentRechargeLayout.addView(view);
        }
    }

    /**
     * The same service type, 5, is sent encrypted in the service_type header and is also passed to
     * ServiceTypeTask.
     */
    public void loadRecentRecharges(){
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("service_type", AppUtils.encryptAes(String.valueOf(5)));

        new ServiceTypeTask(this, this, Landline.this, headers, 5).execute();
    }

    public void openOperatorPicker() {
        Intent intent = new Intent(Landline.this, SelectOperator.class);
        intent.putExtra("ServiceType", "Landline");
        // The whole current operator list is passed in, so the picker can show only what the last
        // operator reply returned.
        intent.putExtra("OperatorList", operators);
        startActivityForResult(intent, 9876);
    }

    @Override
    public void onValue(String value) {
        walletBalanceView.setText(value);
    }

    public void onAddMoneyClick(View v){
        startActivity(new Intent(this, AddMoneyOptions.class));
    }

    public void onChangeOperatorClick(View v){
        openOperatorPicker();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landline);

        getSupportActionBar().setTitle(R.string.landline);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Filled here, before any view lookup or request runs.
        prefixCodes = new ArrayList<>();
        prefixCodes.add("38");
        prefixCodes.add("39");

        //Initialize
        operatorField = (EditText)findViewById(R.id.txtOperator);
        stdCodeField = (EditText)findViewById(R.id.txtSTDCode);
        landlineNumberField = (EditText)findViewById(R.id.txtLandlineNumber);
        amountField = (EditText)findViewById(R.id.txtAmount);
        accountNumberField = (EditText)findViewById(R.id.txtAccountNumber);
        accountNumberLayout = (LinearLayout)findViewById(R.id.lvAccountNumber);
        proceedButton = (Button)findViewById(R.id.btnProceed);
        operatorIdView = (TextView)findViewById(R.id.txtOperatorID);
        recentRechargeLayout = (LinearLayout)findViewById(R.id.recent_recharge_layout);
        // The account number row starts hidden, so the account number field is normally empty when
        // sent on.
        accountNumberLayout.setVisibility(View.GONE);

        // Load operators
        HashMap<String, String> headers = new HashMap<>();
        // Starts the operator request; the reply comes back through onResponse.
        new ApiRequest(Landline.this, this, ApiUrls.GET_OPERATORS, headers, this, true).execute();
        operatorField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOperatorPicker();
            }
        });

        // Both the proceed button and the operator field get the shared click feedback.
        ViewUtils.applyClickFeedback(proceedButton, operatorField);

        loadRecentRecharges();
        operatorIdView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();

        // The balance is requested on every resume, so returning from AddMoneyOptions shows an
        // updated value.
        walletBalanceView = (TextView)findViewById(R.id.tvWalletBalance);
        new RequestHandler(this, this, Landline.this, false, 4).sendRequest();
    }

    @Override
    public boolean onSupportNavigateUp(){
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
