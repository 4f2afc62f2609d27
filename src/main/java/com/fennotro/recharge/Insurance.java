/*
 * Shows a form for paying an insurance premium: the user picks an operator, enters a policy ID and
 * birth date, and can add a mobile number, email and amount. On start it fetches the operator
 * list, downloads each operator's icon in the background and asks for the wallet balance. Valid
 * input then either goes straight to InsuranceConfirm or first goes through an info request. The
 * outcome returned by that screen is shown as a toast or a dialog. The `state` field must be set
 * before each ApiRequest, because onResponse reads it to tell the operator reply from the info
 * reply. The shared `operators` list feeds the picker, the icon tasks and the image sent to
 * confirmation.
 */
package com.fennotro.recharge;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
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
import com.fennotro.wallet.AddMoneyOptions;

import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.ValidationUtils;

import app.constraints.RequestHandler;
import app.dth.listeners.BirthDateSetListener;
import app.dth.listeners.DialogOkClickListener;
import app.dth.listeners.RechargeHistoryClickListener;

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

import app.util.OperatorUtils;

import app.tasks.ServiceTypeTask;

/**
 * Network callbacks arrive through onResponse, onValue and showRecentRecharges. Result codes 8001,
 * 8002 and 9876 route returning activities in onActivityResult.
 */
public class Insurance extends AppCompatActivity implements ResponseListener2, ApiResponseListener, StringCallback {

    /**
     * Sentinel for "no request pending"; it is 0, which is also the value compareTo returns for
     * equal Integers in onResponse.
     */
    public static final int NONE = 0;

    /**
     * Every view here is looked up in onCreate; walletBalanceText alone is looked up in onResume.
     */
    public EditText operatorField, policyIdField, amountField, mobileNumberField, birthDateField, emailField;
    public TextView walletBalanceText, operatorIdText;
    public Button proceedButton;
    public LinearLayout rechargeListLayout;

    // Tells which request the next response in onOperatorsResponse belongs to
    public Integer state = NONE;
    /**
     * Boxed Integers, so onResponse compares them with compareTo instead of ==. The values only
     * need to differ from each other and from NONE.
     */
    public Integer stateFetchOperators = 1, stateViewInfo = 2;

    /**
     * Filled by the operator reply, handed to SelectOperator, and updated in place by
     * OperatorImageTask as icons arrive. Bitmaps stay null until their download finishes.
     */
    public ArrayList<Operator> operators = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance);

        getSupportActionBar().setTitle(R.string.insurance);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        operatorField = (EditText) findViewById(R.id.txtOperator);
        policyIdField = (EditText) findViewById(R.id.txtPolicyID);
        amountField = (EditText) findViewById(R.id.txtAmount);
        proceedButton = (Button) findViewById(R.id.btnProceed);
        mobileNumberField = (EditText) findViewById(R.id.txtMobileNumber);
        operatorIdText = (TextView) findViewById(R.id.txtOperatorID);
        rechargeListLayout = (LinearLayout) findViewById(R.id.recent_recharge_layout);
        birthDateField = (EditText) findViewById(R.id.txtBirthDate);
        emailField = (EditText) findViewById(R.id.txtEmail);

        HashMap<String, String> params = new HashMap<>();
        // Set before the request is sent so that onResponse handles its reply as the operator
        // list.
        state = stateFetchOperators;
        // The params map is empty; this request only needs the URL.
        new ApiRequest(Insurance.this, Insurance.this, ApiUrls.INSURANCE_OPERATORS_URL, params, this, true).execute();

        operatorField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openOperatorSelection();
            }
        });

        // Starts a second request right after the operator request, so both are in flight at once.
        loadInsuranceOperators();

        operatorIdText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) { }
            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) { }
            @Override
            public void afterTextChanged(Editable editable) { }
        });

        birthDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar cal = Calendar.getInstance();
                // A blank field leaves the calendar at the current date, so the picker opens on
                // today.
                if (!ValidationUtils.editTextEquals(birthDateField, "")) {
                    Date date;
                    try {
                        // Uses the same dd/MM/yyyy pattern that onViewInfoClick parses before
                        // sending.
                        date = new SimpleDateFormat("dd/MM/yyyy").parse(birthDateField.getText().toString().trim());
                    } catch (ParseException e) {
                        // FormInputHelper supplies the date when the stored text doesn't parse.
                        date = FormInputHelper.dateFromParseError(e);
                    }
                    cal.setTime(date);
                }

                int year = cal.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, as DatePickerDialog expects; for example,
                // 15/08/1990 seeds month 7.
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);

                // BirthDateSetListener gets the activity so it can write the chosen date back into
                // the form.
                DatePickerDialog datePickerDialog = new DatePickerDialog(Insurance.this, new BirthDateSetListener(Insurance.this), year, month, day);
                FormInputHelper.showMaxDatePicker(datePickerDialog.getDatePicker(), datePickerDialog);
            }
        });

        ViewUtils.applyClickEffect(proceedButton, birthDateField);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Looked up here rather than in onCreate, and always before the balance request below, so
        // onValue has a view to write into.
        walletBalanceText = (TextView) findViewById(R.id.tvWalletBalance);
        // Runs on every resume, so the balance refreshes when the user comes back from
        // AddMoneyOptions.
        RequestHandler requestHandler = new RequestHandler(Insurance.this, Insurance.this, this, false, 4);
        requestHandler.sendRequest();
    }

    @Override
    public void onValue(String value) {
        walletBalanceText.setText(value);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onAddMoneyClick(View view) {
        startActivity(new Intent(Insurance.this, AddMoneyOptions.class));
    }

    public void onChangeOperatorClick(View view) {
        openOperatorSelection();
    }

    public final void openOperatorSelection() {
        Intent intent = new Intent(this, SelectOperator.class);
        intent.putExtra("ServiceType", "Insurance");
        // Passes the current list, which may still hold null bitmaps if icon downloads are
        // pending.
        intent.putExtra("OperatorList", operators);
        // Code 9876 is matched in onActivityResult, which copies the chosen ID and name into the
        // form.
        startActivityForResult(intent, 9876);
    }

    public void onProceedClick(View view) {
        if (validateInputs()) {
            Intent intent = new Intent(this, InsuranceConfirm.class);
            FormInputHelper.putTextExtra(operatorField, intent, "Operator");
            FormInputHelper.putTextExtra(policyIdField, intent, "PolicyID");
            FormInputHelper.putTextExtra(mobileNumberField, intent, "MobileNumber");
            FormInputHelper.putTextExtra(amountField, intent, "Amount");
            FormInputHelper.putTextExtra(operatorIdText, intent, "OperatorID");
            FormInputHelper.putTextExtra(birthDateField, intent, "BirthDate");
            // Finds the chosen operator's bitmap by ID in `operators` and sends it as PNG bytes,
            // so the next screen needs no second download.
            intent.putExtra("OperatorImage", AppUtils.bitmapToPngBytes(AppUtils.getOperatorImage(operators, operatorIdText.getText().toString())));
            // Code 8001 brings the confirmation outcome back to onActivityResult.
            startActivityForResult(intent, 8001);
        }
    }

    /**
     * Checks run in a fixed order, and the else-if chain stops at the first failure. Only that one
     * field shows an error or takes focus.
     */
    public final Boolean validateInputs() {
        Boolean flag = true;
        View focusView = null;

        // The operator comes from the picker, not typing, so a toast is shown and no field takes
        // focus.
        if (ValidationUtils.textViewEquals(operatorIdText, "") || ValidationUtils.textViewEquals(operatorIdText, "")) {
            flag = false;
            focusView = null;
            AppUtils.showToast(Insurance.this, MessageType.WARNING, getResources().getString(R.string.please_select_operator));
        } else if (ValidationUtils.editTextEquals(policyIdField, "")) {
            flag = false;
            focusView = policyIdField;
            policyIdField.setError(getResources().getString(R.string.please_enter_policy_id));
        } else if (ValidationUtils.editTextEquals(birthDateField, "")) {
            flag = false;
            focusView = birthDateField;
            AppUtils.showToast(Insurance.this, MessageType.WARNING, getResources().getString(R.string.please_enter_birth_date));
        } else if ((ValidationUtils.textLength(mobileNumberField) > 0) && (!FormInputHelper.isValidMobile(mobileNumberField))) {
            flag = false;
            focusView = mobileNumberField;
            mobileNumberField.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
        } else if ((!ValidationUtils.editTextEquals(emailField, "")) && ((!Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString().trim()).matches()))) {
            flag = false;
            focusView = emailField;
            emailField.setError(getResources().getString(R.string.please_enter_valid_email_id));
        }

        if (focusView != null) focusView.requestFocus();
        return flag;
    }

    @Override
    public void onResponse(String output, boolean isError) {
        // Error replies are ignored here, and the form stays as it was.
        if (!isError) {
            if (state.compareTo(stateFetchOperators) == 0) {
                // A reply of exactly "1" means no package is assigned; the operator list is left
                // untouched.
                if (output.equals("1")) {
                    AppUtils.showToast(Insurance.this, MessageType.ERROR, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    try {
                        // The list is replaced before parsing. If a JSONException hits midway, it
                        // keeps only the entries parsed so far and the prefill below is skipped.
                        operators = new ArrayList<Operator>();
                        JSONArray array = new JSONArray(output);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            String op_id = object.getString("operator_id");
                            String op_name = object.getString("operator_name");
                            String op_icon = object.getString("icon");
                            Operator operator = new Operator(op_id, op_name, op_icon, null);
                            operators.add(operator);
                            // One background download per operator; completion order is not fixed,
                            // and each result is merged into `operators` on the UI thread.
                            new OperatorImageTask().execute(operator);
                        }

                        Intent intent = getIntent();
                        // All four extras must be present; if any one is missing, no field is
                        // prefilled. This runs after parsing, so the operator list exists before
                        // the form points at an operator ID.
                        if (intent.hasExtra("Number") && intent.hasExtra("Operator") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID")) {
                            policyIdField.setText(intent.getStringExtra("Number"));
                            operatorField.setText(intent.getStringExtra("Operator"));
                            amountField.setText(intent.getStringExtra("Amount"));
                            operatorIdText.setText(intent.getStringExtra("OperatorID"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (state.compareTo(stateViewInfo) == NONE) {
                // Builds the same extras as onProceedClick, so both buttons reach InsuranceConfirm
                // with the same data and result code.
                Intent intent = new Intent(this, InsuranceConfirm.class);
                FormInputHelper.putTextExtra(operatorField, intent, "Operator");
                FormInputHelper.putTextExtra(policyIdField, intent, "PolicyID");
                FormInputHelper.putTextExtra(mobileNumberField, intent, "MobileNumber");
                FormInputHelper.putTextExtra(amountField, intent, "Amount");
                FormInputHelper.putTextExtra(operatorIdText, intent, "OperatorID");
                FormInputHelper.putTextExtra(birthDateField, intent, "BirthDate");
                intent.putExtra("OperatorImage", AppUtils.bitmapToPngBytes(AppUtils.getOperatorImage(operators, operatorIdText.getText().toString())));
                startActivityForResult(intent, 8001);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if ((requestCode == 8001) && (resultCode == RESULT_OK) && (data != null)) {
            String message = data.getStringExtra("Response");
            String amount = data.getStringExtra("Amount");
            Integer messageType = MessageType.ERROR;
            // The returned Response string is compared with each RequestTypes string form in turn.
            // A value that matches none of them shows nothing.
            if (message.equals(RequestTypes.TYPE_1_ALIAS.toString())) {
                AppUtils.showToast(Insurance.this, messageType, getResources().getString(R.string.service_not_active));
            } else if (message.equals(RequestTypes.TYPE_2_ALIAS.toString())) {
                String finalMessage = getResources().getString(R.string.payment_request_submitted);

                AlertDialog.Builder builder = new AlertDialog.Builder(Insurance.this);
                // Back presses and outside taps don't close the dialog; the OK button's listener
                // is given the dialog instead.
                builder.setCancelable(false);
                LayoutInflater inflater = LayoutInflater.from(Insurance.this);
                View dialog = inflater.inflate(R.layout.dialog_view, null);

                TextView message1 = dialog.findViewById(R.id.tvTitle);
                ImageView operator = dialog.findViewById(R.id.ivOperator);
                TextView mobile_number = dialog.findViewById(R.id.tvNumber);
                TextView circle = dialog.findViewById(R.id.tvOperatorCircle);
                TextView amount1 = dialog.findViewById(R.id.tvAmount);
                Button ok_btn = dialog.findViewById(R.id.btnOk);

                message1.setText(finalMessage);
                OperatorUtils.showOperatorImage(operatorIdText, operators, operator);
                OperatorUtils.showNumber(policyIdField, mobile_number);
                // The builder returned by showOperatorCircle gets the rupee string, a space and
                // the amount appended. For an amount of "500", the text ends with the rupee string
                // followed by " 500".
                amount1.setText(OperatorUtils.showOperatorCircle(operatorField, circle).append(getResources().getString(R.string.rupee)).append(" ").append(amount).toString());

                builder.setView(dialog);
                AlertDialog alertDialog = builder.create();
                // A transparent window background lets the inflated layout's own shape show
                // instead of the default dialog frame.
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.show();

                // The listener is attached after show(); the button belongs to the inflated view,
                // so it still receives clicks.
                ok_btn.setOnClickListener(new DialogOkClickListener(Insurance.this, alertDialog));
                ViewUtils.applyClickEffect(ok_btn);
            } else if (message.equals(RequestTypes.TYPE_6.toString())) {
                AppUtils.showToast(Insurance.this, messageType, getResources().getString(R.string.your_balance_is_low));
            } else if (message.equals(RequestTypes.TYPE_7.toString())) {
                AppUtils.showToast(Insurance.this, messageType, getResources().getString(R.string.please_enter_valid_amount));
            } else if (message.equals(RequestTypes.TYPE_8.toString())) {
                AppUtils.showToast(Insurance.this, messageType, getResources().getString(R.string.try_after_sometime));
            } else if (message.equals(RequestTypes.TYPE_12.toString())) {
                AppUtils.showToast(Insurance.this, messageType, getResources().getString(R.string.circle_not_active));
            } else if (message.equals(RequestTypes.TYPE_13.toString())) {
                AppUtils.showToast(Insurance.this, messageType, getResources().getString(R.string.operator_not_active));
            } else if (message.equals(RequestTypes.TYPE_14.toString())) {
                AppUtils.showToast(Insurance.this, messageType, getResources().getString(R.string.system_error_please_contact_admin));
            } else if (message.equals(RequestTypes.TYPE_15.toString())) {
                AppUtils.showToast(Insurance.this, messageType, getResources().getString(R.string.system_down));
            } else if (message.equals(RequestTypes.TYPE_16.toString())) {
                AppUtils.showToast(Insurance.this, messageType, getResources().getString(R.string.service_down));
            }
        } else if ((requestCode == 9876) && (resultCode == RESULT_OK) && (data != null)) {
            // The ID goes into operatorIdText, which validation and image lookup use; the name is
            // what the user sees.
            String operator_id = data.getStringExtra("OperatorID");
            String operator_name = data.getStringExtra("OperatorName");
            operatorIdText.setText(operator_id);
            operatorField.setText(operator_name);
        } else if (requestCode == 8002 && resultCode == RESULT_OK && data != null) {
            // Only the Response extra is passed on; AppUtils decides what popup to show.
            AppUtils.showRechargeResultPopup(data.getStringExtra("Response"), Insurance.this, this);
        }
    }

    public void onViewInfoClick(View view) {
        // The same checks as onProceedClick guard this path, so the info request never goes out
        // with a missing operator, policy ID or birth date.
        if (validateInputs()) {
            HashMap<String, String> params = new HashMap<>();
            ValidationUtils.putTextViewValue(operatorIdText, params, "operator_id");
            ValidationUtils.putEditTextValue(policyIdField, params, "number");
            ValidationUtils.putEditTextValue(mobileNumberField, params, "mobile_number");

            String birthDate = "";
            try {
                // SimpleDateFormat is lenient by default, so an impossible date rolls over rather
                // than failing: 31/02/1990 becomes 1990-03-03. A valid 05/03/1990 becomes
                // 1990-03-05.
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(birthDateField.getText().toString().trim());
                birthDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                // On a parse failure birthDate stays empty, and that empty value is still
                // encrypted and sent.
                e.printStackTrace();
            }

            // Here both key and value go through encryptAes, unlike service_type in
            // loadInsuranceOperators, where only the value does.
            params.put(AppUtils.encryptAes("birth_date"), AppUtils.encryptAes(birthDate));
            // Must come before execute() so the reply is routed to the stateViewInfo branch.
            state = stateViewInfo;
            new ApiRequest(Insurance.this, Insurance.this, ApiUrls.INSURANCE_INFO_URL, params, this, true).execute();
        }
    }

    /**
     * Raw AsyncTask, so the argument and result are plain Objects and are cast on each side.
     */
    public class OperatorImageTask extends AsyncTask {

        /**
         * Saved in doInBackground so onPostExecute knows which operator the bitmap belongs to.
         */
        public Operator operator;

        @Override
        public Object doInBackground(Object[] objects) {
            operator = (Operator) objects[0];
            // An empty image name skips the network, and the task yields null.
            if (!operator.getImage_name().equals("")) {
                // The icon URL is built from IMAGE_BASE_URL plus the operator's data.
                String image = OperatorUtils.buildImageUrl(operator, new StringBuilder().append(ApiUrls.IMAGE_BASE_URL));
                try {
                    InputStream in = (new URL(image)).openStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    return bitmap;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Object getBitmap) {
            // May be null; the operator is still replaced, just with no bitmap.
            Bitmap bitmap = (Bitmap) getBitmap;
            super.onPostExecute(bitmap);

            // A new Operator is built with the bitmap instead of changing the old one;
            // replaceOperator then swaps it into `operators`.
            Operator updatedOperator = new Operator(operator.getOperator_id(), operator.getOperator_name(), operator.getImage_name(), bitmap);
            String searchID = OperatorUtils.replaceOperator(operator, operators, updatedOperator);
            OperatorUtils.textEquals(operatorIdText, searchID);
        }
    }

    public void loadInsuranceOperators() {
        HashMap<String, String> params = new HashMap<>();
        // The value 8 is sent encrypted under a plain key. Code 5 is passed to ServiceTypeTask
        // along with this activity as its listener.
        params.put("service_type", AppUtils.encryptAes(String.valueOf(8)));
        new ServiceTypeTask(Insurance.this, Insurance.this, Insurance.this, params, 5).sendRequest();
    }

    @Override
    public void showRecentRecharges(ArrayList<HashMap<String, String>> recentRecharges) {
        // Clearing first means a repeated call redraws the list rather than adding to it.
        rechargeListLayout.removeAllViews();
        for (int i = 0; i < recentRecharges.size(); i++) {
            // A divider goes before every row but the first, so 3 entries give 3 rows and 2
            // dividers, or 5 children.
            if (i > 0) {
                LayoutInflater inflater = LayoutInflater.from(Insurance.this);
                View view;
                view = inflater.inflate(R.layout.divider, null);
                rechargeListLayout.addView(view);
            }

            LayoutInflater inflater = LayoutInflater.from(Insurance.this);
            View view = inflater.inflate(R.layout.recent_recharge_view, null);

            ImageView operatorImage = (ImageView) view.findViewById(R.id.ivOperator);
            TextView number = (TextView) view.findViewById(R.id.tvNumber);
            TextView rechargeAmount = (TextView) view.findViewById(R.id.tvRechargeAmount);
            TextView rechargeDate = (TextView) view.findViewById(R.id.tvRechargeDate);
            TextView status = (TextView) view.findViewById(R.id.tvStatus);

            HashMap<String, String> temp = recentRecharges.get(i);
            String rechargeId = temp.get("recharge_id");
            String operatorId = temp.get("operator_id");
            // The operator icon for a history row comes from the row's own image field, not from
            // `operators`.
            AppUtils.loadBannerImage(this, operatorImage, temp.get("operator_image"));
            number.setText(temp.get("number"));
            rechargeAmount.setText(temp.get("amount"));
            rechargeDate.setText(temp.get("date"));
            String tv_status = temp.get("status");
            // Each known TransactionStatus gets its own color and label. An unknown status keeps
            // the layout's default text and color.
            if (tv_status.equals(TransactionStatus.SUCCESS.toString())) {
                status.setTextColor(getResources().getColor(R.color.green));
                status.setText(R.string.success);
            } else if (tv_status.equals(TransactionStatus.FAILED.toString())) {
                status.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                status.setText(R.string.failed);
            } else if (tv_status.equals(TransactionStatus.PENDING.toString())) {
                status.setTextColor(getResources().getColor(R.color.yellow));
                status.setText(R.string.pending);
            } else if (tv_status.equals(TransactionStatus.REFUND.toString())) {
                status.setTextColor(getResources().getColor(R.color.blue));
                status.setText(R.string.refund);
            } else if (tv_status.equals(TransactionStatus.REQUEST.toString())) {
                status.setTextColor(getResources().getColor(R.color.gray));
                status.setText(R.string.request);
            }

            // The click carries the raw status and recharge ID, so the listener can act on the
            // transaction without looking it up again.
            view.setOnClickListener(new RechargeHistoryClickListener(Insurance.this, tv_status, rechargeId));

            ViewUtils.applyClickEffect(view);
            rechargeListLayout.addView(view);
        }
    }
}
