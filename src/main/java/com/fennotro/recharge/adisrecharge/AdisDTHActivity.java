/*
 * Drives a DTH recharge screen: it loads the operator list, lets the user pick or auto-detect an
 * operator, fetches customer or bill details, and hands the entered data to a details screen that
 * returns a result code. Every network request first sets currentState, and onResponse uses that
 * field alone to decide how to parse the reply, so a state must be set just before its request
 * starts. Operator icons are downloaded in the background one task per operator, and the text
 * watcher on the operator id view redraws the icon whenever the id changes. Results from the
 * operator selector, the plans list and the details screen come back through onActivityResult,
 * matched by request code.
 */
package com.fennotro.recharge.adisrecharge;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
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
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.FormInputHelper;
import com.fennotro.data.Operator;
import com.fennotro.edigital_pe.R;
import com.fennotro.other_services.DTHCustomerCare;
import com.fennotro.recharge.DTHCustomerInfo;
import com.fennotro.recharge.DTHPlanImage;
import com.fennotro.recharge.SelectOperator;
import com.fennotro.wallet.AddMoneyOptions;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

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

import app.util.OperatorUtils;

import recharge.ui.listeners.DialogDismissListener;
import recharge.ui.listeners.DismissAndResetListener;
import recharge.ui.listeners.DismissDialogListener;
import recharge.ui.listeners.RechargeOpenListener;

import app.tasks.ServiceTypeTask;

import app.util.ValidationUtils;

/**
 * Acts as the callback for ApiRequest replies (onResponse), for a single string value (onValue,
 * shown as the wallet balance) and for the recent-recharge list (showRecentRecharges).
 */
public class AdisDTHActivity extends AppCompatActivity implements ApiResponseListener, StringCallback, ResponseListener2 {

    /**
     * Starts at 0, which matches none of the state constants below, so a reply that arrives before
     * any request has set a state takes no branch in onResponse.
     */
    public Integer currentState = 0;
    /**
     * The states are boxed Integers and are always compared with compareTo rather than ==, which
     * would compare references and could fail for boxed values.
     */
    public final Integer stateInit = 1;
    public final Integer stateBillFetch = 2;
    public final Integer stateCommission = 3;
    public final Integer stateHeavyRefresh = 4;
    public final Integer stateOperatorCheck = 5;
    public final Integer stateDthCheck = 6;

    /**
     * operatorName is an EditText that works as a button: tapping it opens the operator selector
     * instead of taking typed input.
     */
    public EditText customerNumber, amount, operatorName;
    /**
     * operatorIdView holds the selected operator id as text; every request and every icon lookup
     * reads the id from this view, not from a field.
     */
    public TextView walletBalanceView, proceedButton, operatorIdView,checkOperatorButton;
    /**
     * Replaced wholesale when the operator list arrives; each entry starts with a null bitmap and
     * is swapped for one holding the downloaded icon when its OperatorImageTask finishes.
     */
    public ArrayList<Operator> operators = new ArrayList<>();
    public LinearLayout recentRechargeLayout, billLayout;
    public RoundRectView planDetailsView;
    public TextView customerNameView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adis_dthactivity);
        getSupportActionBar().setTitle(R.string.dth);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        customerNumber = findViewById(R.id.txtCustomerNumber);
        amount = findViewById(R.id.txtAmount);
        operatorName = findViewById(R.id.txtOperator);
        proceedButton = findViewById(R.id.btnProceed);
        operatorIdView = findViewById(R.id.txtOperatorID);
        recentRechargeLayout = findViewById(R.id.recent_recharge_layout);
        planDetailsView = findViewById(R.id.planDetailsView);
        checkOperatorButton = findViewById(R.id.btnCheckOperator);
        customerNameView = findViewById(R.id.tvCustName);
        billLayout = findViewById(R.id.billLayout);

        // Stays hidden until the DTH_OPERATOR_CHECKING reply reports that the check is allowed.
        checkOperatorButton.setVisibility(View.GONE);

        //Get Operator List
        Boolean showPD = false;
        HashMap<String, String> params = new HashMap<>();
        // The state must be set before execute so onResponse parses this reply as the operator
        // list; that branch then chains the operator-checking request.
        currentState = stateInit;
        new ApiRequest(this, this, ApiUrls.OPERATOR_LIST, params, this, showPD).execute();

        // Bill details stay hidden until a successful customer-info reply fills billLayout.
        planDetailsView.setVisibility(View.GONE);

        operatorName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOperatorSelector();
            }
        });

        ViewUtils.applyClickEffect(proceedButton, operatorName);
        // Started right after the operator list request; it reports back through the same listener
        // interfaces, but it does not change currentState.
        fetchServiceType();

        Intent intent = getIntent();
        // Prefills operator and number when the screen is opened for a known operator. The text
        // watcher on operatorIdView is only registered at the end of onCreate, so this setText
        // does not trigger an icon update; the icon appears once the matching image task
        // completes.
        if (intent.hasExtra("OperatorName") && intent.hasExtra("OperatorID")){
            operatorName.setText(intent.getStringExtra("OperatorName"));
            String strOperatorID = intent.getStringExtra("OperatorID");
            operatorIdView.setText(strOperatorID);

            if(intent.hasExtra("CustomerNumber")){
                customerNumber.setText(intent.getStringExtra("CustomerNumber"));
            }

            // Chooses the hint that names the kind of customer number this operator expects; ids
            // not listed keep the layout's default hint. The hint text is also reused in the
            // empty-number error message in validateInputs.
            switch (strOperatorID) {
                case "32":
                    customerNumber.setHint(R.string.vc_no);
                    break;
                case "33":
                    customerNumber.setHint(R.string.subscriber_id);
                    break;
                case "35":
                    customerNumber.setHint(R.string.customer_id_vc_no);
                    break;
                case "36":
                    customerNumber.setHint(R.string.smart_card_number);
                    break;
            }
        }

        walletBalanceView = findViewById(R.id.tvWalletBalance);
        TextView customerInfo = findViewById(R.id.btnCustomerInfo);
        customerInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing true skips the amount check, so customer info can be fetched before an
                // amount is entered.
                if (validateInputs(true)) {
                    submitRecharge(AdisDTHActivity.this);
                }
            }
        });

        TextView btnPlan = findViewById(R.id.btnPlan);
        btnPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder=new AlertDialog.Builder(AdisDTHActivity.this);
                LayoutInflater inflater = LayoutInflater.from(AdisDTHActivity.this);
                // Builds the options menu with four actions; each handler dismisses this dialog
                // before doing its own work.
                View view = inflater.inflate(R.layout.dth_view, null);

                TextView btnViewPlan = view.findViewById(R.id.btnViewPlan);
                TextView btnHeavyRefresh = view.findViewById(R.id.btnHeavyRefresh);
                TextView btnCusCare = view.findViewById(R.id.btnCustomerCare);
                TextView btnPlans = view.findViewById(R.id.btnPlans);
                builder.setView(view);
                AlertDialog dialog= builder.create();
                // A transparent window background lets the inflated layout's own shape show
                // instead of the default dialog frame.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                try{ dialog.show();}catch (Exception e){e.printStackTrace();}

                btnPlans.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // With an operator chosen, the user is asked for a zone before the plan
                        // list opens; without one, the click falls back to the customer-info
                        // fetch, whose validation reports the missing input.
                        if (!ValidationUtils.isTextEqual(operatorIdView, "") && !ValidationUtils.isTextEqual(operatorIdView, "")){
                            AlertDialog.Builder builder=new AlertDialog.Builder(AdisDTHActivity.this);
                            LayoutInflater inflater = LayoutInflater.from(AdisDTHActivity.this);
                            View view = inflater.inflate(R.layout.zone_view, null);

                            RadioButton rbSouthIndia = view.findViewById(R.id.rbSouthIndia);
                            RadioButton rbRestOfIndia = view.findViewById(R.id.rbRestOfIndia);
                            Button btnOK = view.findViewById(R.id.btnOK);
                            builder.setView(view);
                            AlertDialog dialog= builder.create();
                            try{dialog.show();}catch (Exception e){e.printStackTrace();}

                            btnOK.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    // The zone code defaults to "131" and becomes "132" only when
                                    // the South India button is checked, so leaving both unchecked
                                    // sends "131".
                                    String zoneNo = "131";
                                    if (rbSouthIndia.isChecked()){
                                        zoneNo = "132";
                                    }
                                    Intent intent = new Intent(AdisDTHActivity.this, AdisDTHPlansActivity.class);
                                    intent.putExtra("OperatorID",operatorIdView.getText().toString().trim());
                                    intent.putExtra("zone",zoneNo);
                                    // Request code 6489 matches the branch in onActivityResult
                                    // that copies the chosen plan's amount into the amount field.
                                    startActivityForResult(intent, 6489);
                                }
                            });
                            ViewUtils.applyClickEffect(btnOK);
                        }else {
                            if(validateInputs(true)) {
                                submitRecharge(AdisDTHActivity.this);
                            }
                        }
                    }
                });
                btnViewPlan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Opening the plan image screen only needs an operator id, so no customer
                        // number is checked here.
                        if (ValidationUtils.isTextEqual(operatorIdView, "") || ValidationUtils.isTextEqual(operatorIdView, "")) {
                            AppUtils.showToast(AdisDTHActivity.this, MessageType.WARNING,getResources().getString(R.string.please_select_operator));
                        }else {
                            Intent intent = new Intent(AdisDTHActivity.this, DTHPlanImage.class);
                            FormInputHelper.putTextExtra(operatorIdView, intent, "OperatorID");
                            startActivity(intent);
                        }
                    }
                });
                btnHeavyRefresh.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // true means the amount is not required and a progress dialog is shown
                        // during the request.
                        Boolean showPD = true;
                        if (validateInputs(showPD)) {
                            HashMap<String, String> params = new HashMap<>();
                            ValidationUtils.putTextValue(operatorIdView, params, "operator_id");
                            ValidationUtils.putInputValue(customerNumber, params, "number");
                            // Set before execute so the reply is rendered by the heavy-refresh
                            // branch of onResponse as a result dialog.
                            currentState = stateHeavyRefresh;
                            new ApiRequest(AdisDTHActivity.this, AdisDTHActivity.this, ApiUrls.DTH_HEAVY_REFRESH, params, AdisDTHActivity.this, showPD).execute();
                        }
                    }
                });

                btnCusCare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Intent intent = new Intent(AdisDTHActivity.this, DTHCustomerCare.class);
                        startActivity(intent);
                    }
                });
                ViewUtils.applyClickEffect(btnPlans,btnViewPlan,btnHeavyRefresh,btnCusCare);
            }
        });

        ViewUtils.applyClickEffect(customerInfo);

        checkOperatorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detecting the operator only needs the customer number, but validateInputs still
                // requires an operator id, so an operator must already be set for this request to
                // go out.
                Boolean showPD = true;
                if (validateInputs(showPD)) {
                    HashMap<String, String> params = new HashMap<>();
                    ValidationUtils.putInputValue(customerNumber, params, "number");
                    // The reply to this request may overwrite both the operator id and the
                    // operator name when the server reports a match.
                    currentState = stateOperatorCheck;
                    new ApiRequest(AdisDTHActivity.this, AdisDTHActivity.this, ApiUrls.FIND_DTH_OPERATOR, params, AdisDTHActivity.this, showPD).execute();
                }
            }
        });

        // Only afterTextChanged has work; every change to the id, whether from the selector, the
        // detection reply or the intent prefill, redraws the operator icon.
        operatorIdView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateOperatorImage(AdisDTHActivity.this);
            }
        });
    }

    /**
     * Looks up the id shown in operatorIdView in the loaded operator list and shows that
     * operator's bitmap, or the placeholder drawable when the bitmap has not been downloaded yet.
     * It is static and takes the activity, so it can be called from the text watcher and from
     * OperatorImageTask alike.
     */
    public static void updateOperatorImage(AdisDTHActivity activity) {
        String strOperatorID = FormInputHelper.getTrimmedText(activity.operatorIdView);
        ImageView imgOperator = activity.findViewById(R.id.ivOperator);
        // The id "0" is treated as no selection and always shows the placeholder.
        if (!strOperatorID.equals("0")) {
            for (int i = 0; i < activity.operators.size(); i++) {
                Operator operator = activity.operators.get(i);
                String operatorID = operator.getOperator_id();
                // Only the first operator with a matching id is used; if none matches, for example
                // before the list has loaded, the image is left as it was.
                if (operatorID.equals(strOperatorID)) {
                    Bitmap bitmap = operator.getOperator_image();
                    if (bitmap != null) {
                        imgOperator.setImageBitmap(bitmap);
                    } else {
                        imgOperator.setImageResource(R.drawable.background_7);
                    }
                    break;
                }
            }
        } else {
            imgOperator.setImageResource(R.drawable.background_7);
        }
    }

    // Validate inputs
    public final Boolean validateInputs(Boolean showPD) {
        // Checks the fields in a fixed order and reports only the first failure: an empty customer
        // number, then a missing operator id, then an amount that is not positive. showPD does
        // double duty: true both shows a progress dialog in the callers and skips the amount
        // check, so only the proceed path (showPD false) requires an amount.
        Boolean allow = true;
        String strCustomerNumber = FormInputHelper.getTrimmedText(customerNumber);
        String strAmount = FormInputHelper.getTrimmedText(amount);

        // Text that is not a number, including an empty field, is treated as 0, so it fails the
        // amount check instead of throwing.
        Double amountValue;
        try {
            amountValue = Double.parseDouble(strAmount);
        } catch (Exception e) {
            amountValue = 0D;
        }

        if (strCustomerNumber.equals("")) {
            // The error text embeds the field's current hint, so it names whichever number type
            // the operator switch in onCreate chose.
            customerNumber.setError(getResources().getString(R.string.customer_number_validation, customerNumber.getHint().toString().trim()));
            customerNumber.requestFocus();
            allow = false;
        } else if (ValidationUtils.isTextEqual(operatorIdView, "") ||
                ValidationUtils.isTextEqual(operatorIdView, "")) {
            allow = false;
            AppUtils.showToast(AdisDTHActivity.this, MessageType.WARNING,getResources().getString(R.string.please_select_operator));
        } else if (!showPD && amountValue.compareTo(Double.valueOf(0.0)) <= 0) {
            amount.setError(getResources().getString(R.string.please_enter_amount));
            amount.requestFocus();
            allow = false;
        }
        return allow;
    }

    public void fetchServiceType() {
        HashMap<String, String> params = new HashMap<>();
        // The service type value 4 is AES-encrypted through AppUtils before sending, the same way
        // submitRecharge sends it.
        params.put("service_type", AppUtils.encryptAes(String.valueOf(4)));
        new ServiceTypeTask(AdisDTHActivity.this, AdisDTHActivity.this, AdisDTHActivity.this, params, 5).start();
    }

    /**
     * Request code 9876 matches the onActivityResult branch that copies the chosen operator id and
     * name into the form.
     */
    public void openOperatorSelector() {
        Intent intent = new Intent(AdisDTHActivity.this, SelectOperator.class);
        intent.putExtra("ServiceType", "DTH");
        intent.putExtra("changeOperator", true);
        startActivityForResult(intent, 9876);
    }

    /**
     * Despite its name, this does not recharge: it requests the customer's DTH details for the
     * entered number and operator, and onResponse shows the returned fields in billLayout. The
     * amount is not sent.
     */
    public static void submitRecharge(AdisDTHActivity activity) {
        HashMap<String, String> params = new HashMap<>();
        ValidationUtils.putInputValue(activity.customerNumber, params, "number");
        // The operator id and service type are encrypted here directly, while the number goes
        // through ValidationUtils.putInputValue.
        params.put("operator_id", AppUtils.encryptAes(activity.operatorIdView.getText().toString().trim()));
        params.put("service_type", AppUtils.encryptAes(String.valueOf(4)));

        // Set before execute so onResponse treats the reply as a customer-info or bill lookup.
        activity.currentState = activity.stateBillFetch;
        new ApiRequest(activity, activity, ApiUrls.DTH_CUSTOMER_INFO, params, activity, true).execute();
    }

    /**
     * Hands the current form to DTHCustomerInfo under request code 3001; the reply comes back to
     * onActivityResult as a response code and amount.
     */
    public final void openDetailsActivity(Boolean isDetailsView) {
        Intent intent = new Intent(AdisDTHActivity.this, DTHCustomerInfo.class);
        FormInputHelper.putTextExtra(customerNumber, intent, "CustomerNumber");
        FormInputHelper.putTextExtra(amount, intent, "Amount");
        FormInputHelper.putTextExtra(operatorName, intent, "Operator");
        FormInputHelper.putTextExtra(operatorIdView, intent, "OperatorID");
        // The operator icon is passed as PNG bytes, looked up by the id currently in
        // operatorIdView.
        intent.putExtra("OperatorImage", AppUtils.bitmapToPngBytes(AppUtils.getOperatorImage(operators, operatorIdView.getText().toString())));
        // true is passed when the customer lookup found no record, false when the user pressed
        // proceed after validation.
        intent.putExtra("IsDetailsView", isDetailsView);
        startActivityForResult(intent, 3001);
    }

    // Add Money button click
    public void onAddMoneyClick(View view) {
        // Only opens the add-money options; the wallet balance is requested again in onResume when
        // the user returns.
        startActivity(new Intent(AdisDTHActivity.this, AddMoneyOptions.class));
    }

    // Change operator
    public void onChangeOperatorClick(View view) {
        // Same action as tapping the operator field.
        openOperatorSelector();
    }

    /**
     * Ignores every reply flagged as an error, then dispatches on currentState, which was set by
     * whichever request ran last. Each branch parses a different reply shape; JSON failures are
     * caught and printed, leaving the screen as it was.
     */
    @Override
    public void onResponse(String output, boolean isError) {
        if (!isError) {
            if (currentState.compareTo(stateInit) == 0) {
                // A plain "1" instead of a JSON array means no package is assigned; the operator
                // list stays as it was, but the operator-checking request below still runs.
                if (output.equals("1")) {
                    AppUtils.showToast(AdisDTHActivity.this, MessageType.ERROR, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    try {
                        // The list is replaced before parsing, so a malformed reply leaves only
                        // the operators parsed before the failure.
                        operators = new ArrayList<>();
                        JSONArray jsonArray = new JSONArray(output);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String operatorId = jsonObject.getString("operator_id");
                            String operatorName = jsonObject.getString("operator_name");
                            String operatorImage = jsonObject.getString("icon");

                            Operator operator = new Operator(operatorId, operatorName, operatorImage, null);
                            operators.add(operator);
                            // One background download per operator; each finishes independently
                            // and may refresh the icon when it completes.
                            new OperatorImageTask().execute(operator);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Intent intent = getIntent();

                    // This prefill uses different extra keys from the one in onCreate and runs
                    // only after the list is parsed. By then the text watcher is registered, so
                    // setting the id triggers an icon lookup against the loaded list.
                    if (intent.hasExtra("Number") && intent.hasExtra("Operator") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID")) {
                        customerNumber.setText(intent.getStringExtra("Number"));
                        operatorName.setText(intent.getStringExtra("Operator"));
                        amount.setText(intent.getStringExtra("Amount"));
                        operatorIdView.setText(intent.getStringExtra("OperatorID"));
                    }
                }

                /* Get DTH Operator checking Permission*/
                currentState = stateDthCheck;
                // Runs after every successful operator-list reply; its answer decides whether the
                // check-operator button is shown.
                new ApiRequest(this, this, ApiUrls.DTH_OPERATOR_CHECKING, new HashMap<>(), this, false).execute();
            } else if (currentState.compareTo(stateBillFetch) == 0) {
                    // A TYPE_0 reply means no record was found; the details screen still opens, in
                    // details-view mode, so the user can continue by hand.
                    if (output.equals(RequestTypes.TYPE_0.toString())) {
                        AppUtils.showToast(this, MessageType.INFO, getResources().getString(R.string.record_not_found));
                        openDetailsActivity(true);
                    } else if (output.equals(RequestTypes.TYPE_1_ALIAS2.toString())) {
                        AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.incorrect_customer_details));
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(output);

                            String status = jsonObject.getString("status");
                            // status is read as the string "true" here, unlike the other branches,
                            // which test "1".
                            if (status.equals("true")) {
                                // Previous bill rows are cleared so a second lookup does not add
                                // rows to the first.
                                billLayout.removeAllViews();
                                // Every key except status becomes one label/value row in the order
                                // the JSON object iterates its keys.
                                Iterator<String> keys = jsonObject.keys();
                                while (keys.hasNext()) {
                                    String key = keys.next();
                                    if (!key.equals("status")) {
                                        StringBuilder formattedKey = new StringBuilder();
                                        String[] key_array;
                                        String value = jsonObject.getString(key);
                                        // Turns a snake_case key into a spaced title. Example:
                                        // "customer_name" splits into "customer" and "name", each
                                        // gets its first letter uppercased, and they join as
                                        // "Customer Name"; a key without underscores such as
                                        // "balance" becomes "Balance".
                                        if (key.contains("_")) {
                                            key_array = key.split("_");
                                        } else {
                                            key_array = new String[]{key};
                                        }
                                        for (String s : key_array) {
                                            if (formattedKey.length() > 0) {
                                                formattedKey.append(" ");
                                            }
                                            formattedKey.append(s.substring(0, 1).toUpperCase());
                                            formattedKey.append(s.substring(1));
                                        }
                                        String strFormattedKey = formattedKey.toString();

                                        LayoutInflater inflater = LayoutInflater.from(this);
                                        View view;
                                        // Values longer than 20 characters use the
                                        // bill_details_view layout, shorter ones
                                        // bill_details_view_1. Example: "Active" (6 characters)
                                        // uses the second.
                                        if (value.length() > 20) {
                                            view = inflater.inflate(R.layout.bill_details_view, null);
                                        } else {
                                            view = inflater.inflate(R.layout.bill_details_view_1, null);
                                        }

                                        TextView tvKey = view.findViewById(R.id.tvKey);
                                        TextView tvValue = view.findViewById(R.id.tvValue);

                                        tvKey.setText(strFormattedKey);
                                        tvValue.setText(value);
                                        billLayout.addView(view);

                                        // The match ignores case, so a key "amount" or "AMOUNT"
                                        // also fills the amount field, prefilling the recharge
                                        // from the bill.
                                        if (strFormattedKey.equalsIgnoreCase("amount")) {
                                            amount.setText(value);
                                        }
                                    }
                                }
                                planDetailsView.setVisibility(View.VISIBLE);
                            } else {
                                // When status is not "true", the reply is expected to carry a
                                // message, which is shown as an error toast.
                                String message = jsonObject.getString("message");
                                AppUtils.showToast(this, MessageType.ERROR, message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                } else if (currentState.compareTo(stateCommission) == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(output);
                        String status = jsonObject.getString("status");
                        String message = jsonObject.getString("message");
                        // On status "1" the message is read as an amount and shown after the
                        // commission label and rupee sign in a dialog; any other status shows the
                        // message as a toast.
                        if (status.equals("1")) {
                            message = getResources().getString(R.string.commission) + ": " + getResources().getString(R.string.rupee) + " " + message;

                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setMessage(message);
                            builder.setPositiveButton(R.string.ok, new DismissDialogListener(this));
                            AlertDialog alert = builder.create();
                            alert.show();
                        } else {
                            AppUtils.showToast(this, MessageType.INFO, message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (currentState.compareTo(stateHeavyRefresh) == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(output);
                        String status = jsonObject.getString("status");

                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        LayoutInflater inflater = LayoutInflater.from(this);
                        View view = inflater.inflate(R.layout.heavy_refresh_dialog, null);

                        TextView tvDescription = view.findViewById(R.id.tvDescription);
                        ImageView imgOperator = view.findViewById(R.id.ivOperator);
                        TextView tvOperator = view.findViewById(R.id.tvOperator);
                        TextView tvCustomerNumber = view.findViewById(R.id.tvCustomerNumber);
                        TextView tvCustomerName = view.findViewById(R.id.tvCustomerName);
                        ImageView imgStatus = view.findViewById(R.id.ivStatus);
                        Button btnOk = view.findViewById(R.id.btnOk);

                        String description;
                        String customerName = "";

                        // Status "1" replies come in three shapes: a nested data object with
                        // Message and CustomerName, a plain message, or desc and customerName at
                        // the top level. Only the first and third supply a customer name;
                        // otherwise it stays empty.
                        if (status.equals("1")) {
                            if (jsonObject.has("data")) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                description = data.getString("Message");
                                customerName = data.getString("CustomerName");
                            } else if (jsonObject.has("message")) {
                                description = jsonObject.getString("message");
                            } else {
                                description = jsonObject.getString("desc");
                                customerName = jsonObject.getString("customerName");
                            }
                            tvDescription.setText(description);
                            tvCustomerName.setText(customerName);
                            imgStatus.setImageResource(R.drawable.ic_baseline_check_circle_green_24);
                        } else {
                            tvDescription.setText(jsonObject.getString("message"));
                            imgStatus.setImageResource(R.drawable.ic_baseline_cancel_red_24);
                        }

                        // The number, operator name and icon come from the form rather than the
                        // reply, so they show what was sent.
                        tvCustomerNumber.setText(customerNumber.getText().toString().trim());
                        tvOperator.setText(operatorName.getText().toString().trim());
                        imgOperator.setImageBitmap(AppUtils.getOperatorImage(operators, operatorIdView.getText().toString()));
                        // The dialog cannot be dismissed by tapping outside or pressing back; only
                        // the OK button closes it.
                        builder.setCancelable(false);
                        builder.setView(view);
                        AlertDialog alert = builder.create();
                        alert.show();

                        // The listener gets the alert after show, because the dialog instance only
                        // exists once create has run.
                        btnOk.setOnClickListener(new DialogDismissListener(this, alert));
                        ViewUtils.applyClickEffect(btnOk);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }else if (currentState.compareTo(stateOperatorCheck) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(output);
                    String status = jsonObject.getString("status");
                    // Only status "1" with a non-empty operator_id changes the form; any other
                    // reply leaves the current operator in place.
                    if (status.equals("1")) {
                        if (jsonObject.has("operator_id")) {
                            String operatorID = jsonObject.getString("operator_id");
                            if (!operatorID.equals("")) {
                                // Setting the id triggers the text watcher, which redraws the icon
                                // from the loaded list.
                                operatorIdView.setText(operatorID);
                                // The name is filled only if the id is in the loaded operator
                                // list; otherwise the id changes but the old name text remains.
                                for (int i = 0; i < operators.size(); i++) {
                                    Operator operator = operators.get(i);
                                    String strOperatorID = operator.getOperator_id();
                                    if (operatorID.equals(strOperatorID)) {
                                        operatorName.setText(operator.getOperator_name());
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // On a parse failure the customer name view is hidden.
                    customerNameView.setVisibility(View.GONE);
                }
            } else if (currentState.compareTo(stateDthCheck) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(output);
                    // The value "1" shows the check-operator button; any other value, including a
                    // reply without the field, hides it or leaves it hidden.
                    String status = jsonObject.getString("dth_operator_checking");
                    if (status.equals("1")) {
                        checkOperatorButton.setVisibility(View.VISIBLE);
                    } else {
                        checkOperatorButton.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Dispatches on the request code used to start each child screen: 3001 for the details screen,
     * 9876 for the operator selector and 6489 for the plans list. A cancelled result or missing
     * data is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3001 && resultCode == RESULT_OK && data != null) {
            String response = data.getStringExtra("Response");
            String strAmount = data.getStringExtra("Amount");

            // Only TYPE_2_ALIAS counts as success; each other listed code shows its own error
            // toast, and a code not listed shows nothing.
            if (response.equals(RequestTypes.TYPE_1_ALIAS.toString())) {
                AppUtils.showToast(AdisDTHActivity.this, MessageType.ERROR,getResources().getString(R.string.service_not_active));
            } else if (response.equals(RequestTypes.TYPE_2_ALIAS.toString())) {
                String message = getResources().getString(R.string.recharge_request_submitted);
                AlertDialog.Builder builder = new AlertDialog.Builder(AdisDTHActivity.this);
                builder.setCancelable(false);
                LayoutInflater inflater = LayoutInflater.from(AdisDTHActivity.this);
                View view = inflater.inflate(R.layout.dialog_view, null);
                TextView tvTitle = view.findViewById(R.id.tvTitle);
                ImageView imgOperator = view.findViewById(R.id.ivOperator);
                TextView tvNumber = view.findViewById(R.id.tvNumber);
                TextView tvOperator = view.findViewById(R.id.tvOperatorCircle);
                TextView tvAmount = view.findViewById(R.id.tvAmount);
                Button btnOk = view.findViewById(R.id.btnOk);
                tvTitle.setText(message);

                OperatorUtils.showOperatorImage(operatorIdView, operators, imgOperator);
                OperatorUtils.copyText(customerNumber, tvNumber);
                // copyTextToBuilder puts the operator name into tvOperator and returns a builder
                // that is then extended with the rupee sign and amount for tvAmount.
                tvAmount.setText(OperatorUtils.copyTextToBuilder(operatorName, tvOperator).append(getResources().getString(R.string.rupee)).append(" ").append(strAmount).toString());

                builder.setView(view);
                AlertDialog alert = builder.create();
                alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alert.show();
                // The submitted dialog also plays the notification sound that AppUtils resolves
                // for the "RECHARGE SUBMITTED" key.
                final Ringtone soundEffect = RingtoneManager.getRingtone(AdisDTHActivity.this, AppUtils.getNotificationSoundUri(AdisDTHActivity.this, "RECHARGE SUBMITTED"));
                soundEffect.play();
                // DismissAndResetListener is given both the activity and the alert, so closing the
                // dialog can also act on the screen.
                btnOk.setOnClickListener(new DismissAndResetListener(AdisDTHActivity.this, alert));
                ViewUtils.applyClickEffect(btnOk);
            } else if (response.equals(RequestTypes.TYPE_6.toString())) {
                AppUtils.showToast(AdisDTHActivity.this, MessageType.ERROR,getResources().getString(R.string.your_balance_is_low));
            } else if (response.equals(RequestTypes.TYPE_7.toString())) {
                AppUtils.showToast(AdisDTHActivity.this, MessageType.ERROR,getResources().getString(R.string.please_enter_valid_amount));
            } else if (response.equals(RequestTypes.TYPE_8.toString())) {
                AppUtils.showToast(AdisDTHActivity.this, MessageType.ERROR,getResources().getString(R.string.try_after_sometime));
            } else if (response.equals(RequestTypes.TYPE_12.toString())) {
                AppUtils.showToast(AdisDTHActivity.this, MessageType.ERROR,getResources().getString(R.string.circle_not_active));
            } else if (response.equals(RequestTypes.TYPE_13.toString())) {
                AppUtils.showToast(AdisDTHActivity.this, MessageType.ERROR,getResources().getString(R.string.operator_not_active));
            } else if (response.equals(RequestTypes.TYPE_14.toString())) {
                AppUtils.showToast(AdisDTHActivity.this, MessageType.ERROR,getResources().getString(R.string.system_error_please_contact_admin));
            } else if (response.equals(RequestTypes.TYPE_15.toString())) {
                AppUtils.showToast(AdisDTHActivity.this, MessageType.ERROR,getResources().getString(R.string.system_down));
            } else if (response.equals(RequestTypes.TYPE_16.toString())) {
                AppUtils.showToast(AdisDTHActivity.this, MessageType.ERROR,getResources().getString(R.string.service_down));
            }
        } else if (requestCode == 9876 && resultCode == RESULT_OK && data != null) {
            // Setting the id fires the text watcher, so the icon follows the newly selected
            // operator.
            String operatorID, operator;
            operatorID = data.getStringExtra("OperatorID");
            operator = data.getStringExtra("OperatorName");
            operatorIdView.setText(operatorID);
            operatorName.setText(operator);

        } else if (requestCode == 6489 && resultCode == RESULT_OK && data != null) {
            // The selected plan's amount replaces whatever the user had typed.
            String strAmount = data.getStringExtra("Amount");
            amount.setText(strAmount);
        }
    }

    /**
     * Sends the request on every resume, including after returning from the add-money, details and
     * plan screens.
     */
    @Override
    public void onResume() {
        super.onResume();
        new RequestHandler(this, this, this, false, 4).sendRequest();
    }

    /**
     * Shows the received string as the wallet balance as-is, with no formatting.
     */
    @Override
    public void onValue(String value) {
        walletBalanceView.setText(value);
    }

    /**
     * Rebuilds the recent-recharge list from scratch on each call, so repeated deliveries replace
     * the rows rather than adding to them.
     */
    @Override
    public void showRecentRecharges(ArrayList<HashMap<String, String>> recentRecharges) {
        recentRechargeLayout.removeAllViews();

        for (int i = 0; i < recentRecharges.size(); i++) {
            // Dividers go only between rows, so n rows get n-1 dividers and a single row gets
            // none.
            if (i > 0) {
                // For Space
                View dividerView = LayoutInflater.from(this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(dividerView);
            }

            View view = LayoutInflater.from(this).inflate(R.layout.recent_recharge_view, null);
            ImageView imgOperator = view.findViewById(R.id.ivOperator);
            TextView tvNumber = view.findViewById(R.id.tvNumber);
            TextView tvAmount = view.findViewById(R.id.tvRechargeAmount);
            TextView tvRechargeDate = view.findViewById(R.id.tvRechargeDate);
            TextView tvRechargeStatus = view.findViewById(R.id.tvStatus);
            HashMap<String, String> recentRecharge = recentRecharges.get(i);

            String rechargeId = recentRecharge.get("recharge_id");
            String operator_id = recentRecharge.get("operator_id");
            AppUtils.loadImageUrl(this, imgOperator, recentRecharge.get("operator_image"));
            tvNumber.setText(recentRecharge.get("number"));
            tvAmount.setText(recentRecharge.get("amount"));
            tvRechargeDate.setText(recentRecharge.get("date"));

            String status = recentRecharge.get("status");

            // Each known transaction status gets its own color and label; a status matching none
            // keeps the layout's default text and color.
            if(status.equals(TransactionStatus.SUCCESS.toString())) {
                tvRechargeStatus.setTextColor(getResources().getColor(R.color.green));
                tvRechargeStatus.setText(R.string.success);
            } else if(status.equals(TransactionStatus.FAILED.toString())) {
                tvRechargeStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                tvRechargeStatus.setText(R.string.failed);
            } else if(status.equals(TransactionStatus.PENDING.toString())) {
                tvRechargeStatus.setTextColor(getResources().getColor(R.color.yellow));
                tvRechargeStatus.setText(R.string.pending);
            } else if(status.equals(TransactionStatus.REFUND.toString())) {
                tvRechargeStatus.setTextColor(getResources().getColor(R.color.blue));
                tvRechargeStatus.setText(R.string.refund);
            }else if(status.equals(TransactionStatus.REQUEST.toString())) {
                tvRechargeStatus.setTextColor(getResources().getColor(R.color.gray));
                tvRechargeStatus.setText(R.string.request);
            }

            // Tapping a row passes that recharge's status and id to RechargeOpenListener.
            view.setOnClickListener(new RechargeOpenListener(this, status, rechargeId));

            ViewUtils.applyClickEffect(view);
            recentRechargeLayout.addView(view);
        }
    }

    // Proceed button click
    public void onProceedRechargeClick(View v) {
        // false makes the amount mandatory here, unlike the lookup actions, which pass true.
        if (validateInputs(false)) {

            openDetailsActivity(false);
        }
    }

    /**
     * Downloads one operator's icon off the main thread and, when finished, swaps a copy holding
     * the bitmap into the operator list. The operator field is set in doInBackground and read in
     * onPostExecute, so one task instance serves exactly one operator.
     */
    public class OperatorImageTask extends AsyncTask {
        public Operator operator;

        @Override
        public Object doInBackground(Object[] params) {
            operator = (Operator) params[0];
            Bitmap operatorImage = null;

            // An empty image name skips the download, and the operator keeps a null bitmap, which
            // updateOperatorImage shows as the placeholder.
            if (!operator.getImage_name().equals("")) {
                StringBuilder sb = new StringBuilder();
                sb.append(ApiUrls.IMAGE_BASE_URL);
                // The full URL is the image base URL followed by the path OperatorUtils builds
                // from this operator.
                String imageName = OperatorUtils.buildImageUrl(operator, sb);

                try {
                    URL url = new URL(imageName);
                    InputStream inputStream = url.openStream();

                    // Any failure while opening or decoding the stream is printed and leaves the
                    // bitmap null.
                    operatorImage = BitmapFactory.decodeStream(inputStream);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return operatorImage;
        }

        @Override
        public void onPostExecute(Object o) {
            Bitmap operatorImage = (Bitmap) o;
            super.onPostExecute(operatorImage);
            // A new Operator is built with the same id, name and image name plus the downloaded
            // bitmap, rather than changing the existing entry.
            Operator newoperator = new Operator(operator.getOperator_id(), operator.getOperator_name(), operator.getImage_name(), operatorImage);
            String strOperatorID = OperatorUtils.replaceOperator(operator, operators, newoperator);
            // The icon on screen is redrawn only when the operator just updated is the one
            // currently selected, so other downloads do not touch the visible image.
            if (OperatorUtils.textEquals(operatorIdView, strOperatorID)) {
                updateOperatorImage(AdisDTHActivity.this);
            }
        }
    }

    /**
     * Up navigation behaves like the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
