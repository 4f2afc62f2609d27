/*
 * Runs the DTH recharge screen: it loads the operator list, lets the user pick an operator and
 * enter a customer number and amount, and then either looks up the customer's plan details, checks
 * the commission for the amount, or hands off to DTHCustomerInfo to confirm the recharge. Network
 * replies arrive in onResponse, which reads the shared requestType field to decide how to parse
 * them, so each request sets requestType just before it is started. The operators list is filled
 * from the operator reply, and OperatorIconTask then replaces each entry in the background with a
 * copy that carries its downloaded icon. Results from the screens this activity starts come back
 * through onActivityResult, which matches on the request code and turns them into toasts, a
 * submitted-recharge dialog or updated form fields.
 */
package com.fennotro.recharge;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.FormInputHelper;
import com.fennotro.data.Operator;
import com.fennotro.edigital_pe.R;

import app.constraints.RequestHandler;
import app.dth.listeners.AddMoneyDebitCardListener;
import app.dth.listeners.AddMoneyNetBankingListener;
import app.dth.listeners.AddMoneyVpaListener;
import app.dth.listeners.AddMoneyWalletListener;
import app.dth.listeners.BankClickListener;
import app.dth.listeners.CollectPayRequestClickListener;
import app.dth.listeners.CommissionOkListener;
import app.dth.listeners.DthDismissListener;
import app.dth.listeners.IciciClickListener;
import app.dth.listeners.PgCcClickListener;
import app.dth.listeners.PgUpiClickListener;
import app.dth.listeners.RecentRechargeClickListener;
import app.dth.listeners.UpiAppsClickListener;
import app.dth.listeners.UpiClickListener;

import app.network.ApiRequest;
import app.network.ApiResponseListener;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.AuthPostRequest;
import app.network.MessageType;
import app.network.RequestTypes;
import app.network.ResponseListener2;
import app.network.StringCallback;
import app.network.TransactionStatus;
import app.network.ViewUtils;

import app.util.ValidationUtils;
import app.util.OperatorUtils;
import app.tasks.ServiceTypeTask;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for API replies (onResponse), recent recharges (showRecentRecharges)
 * and string values such as the wallet balance (onValue), so it passes itself to every request
 * helper it creates.
 */
public class DTHActivity extends AppCompatActivity implements ResponseListener2, ApiResponseListener, StringCallback {

    /**
     * Starting value of requestType; it equals none of the REQUEST_ constants, so onResponse
     * parses nothing while requestType still holds it.
     */
    public static final int DEFAULT_CODE = 0;
    public EditText customerNumberInput, amountInput, operatorInput;

    public Button proceedButton;
    public AppCompatButton cashbackButton;
    public LinearLayout recentRechargeLayout;
    public TextView operatorIdView, walletBalanceView;
    public Button viewPlanButton;
    public RoundRectView planDetailsView;

    /**
     * Shared between the code that starts a request and onResponse; whichever request set it last
     * decides how the next reply is read.
     */
    public Integer requestType = DEFAULT_CODE;
    /**
     * These are boxed Integers, so onResponse compares them with compareTo, which compares values;
     * == would compare object identity instead.
     */
    public final Integer REQUEST_OPERATORS = 1;
    public final Integer REQUEST_CUSTOMER_INFO = 2;
    public final Integer REQUEST_CASHBACK = 3;
    public final Integer REQUEST_ADD_MONEY = 4;

    /**
     * Replaced wholesale on each operator reply and then updated entry by entry as icons finish
     * downloading; the dialogs and intents look up operator images in it by the ID shown in
     * operatorIdView.
     */
    public ArrayList<Operator> operators = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_t_h);
        getSupportActionBar().setTitle(R.string.dth);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        customerNumberInput = findViewById(R.id.txtCustomerNumber);
        amountInput = findViewById(R.id.txtAmount);
        operatorInput = findViewById(R.id.txtOperator);
        proceedButton = findViewById(R.id.btnProceed);
        operatorIdView = findViewById(R.id.txtOperatorID);
        recentRechargeLayout = findViewById(R.id.recent_recharge_layout);
        planDetailsView = findViewById(R.id.planDetailsView);
        TextView customerNameView = findViewById(R.id.tvCustomerName);
        TextView planAmountView = findViewById(R.id.tvPlanAmount);
        TextView balanceView = findViewById(R.id.tvBalance);
        TextView dueDateView = findViewById(R.id.tvDueDate);
        TextView lastRechargeView = findViewById(R.id.tvLastRecharge);
        TextView lastRechargeDateView = findViewById(R.id.tvLastRechargeDate);
        TextView planView = findViewById(R.id.tvPlan);
        cashbackButton = findViewById(R.id.btnCashback);
        viewPlanButton = findViewById(R.id.btnViewPlan);

        HashMap<String, String> params = new HashMap<>();
        // Must be set before the request is executed, because onResponse branches on it when the
        // operator list arrives.
        requestType = REQUEST_OPERATORS;
        new ApiRequest(DTHActivity.this, DTHActivity.this, ApiUrls.DTH_OPERATORS, params, DTHActivity.this, false)
                .execute();

        // Hidden from the start; this class does not make it visible again.
        planDetailsView.setVisibility(View.GONE);

        // Opens the operator picker with request code 9876; onActivityResult copies the chosen
        // OperatorID and OperatorName back into the form.
        operatorInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DTHActivity.this, SelectOperator.class);
                intent.putExtra("ServiceType", "DTH");
                intent.putExtra("changeOperator", true);
                startActivityForResult(intent, 9876);
            }
        });

        ViewUtils.tagViews(proceedButton, operatorInput, cashbackButton) ;

        loadServiceInfo();

        // Prefills operator and number when the caller supplied both OperatorName and OperatorID;
        // CustomerNumber is applied only inside that case.
        Intent intent = getIntent();
        if (intent.hasExtra("OperatorName") && intent.hasExtra("OperatorID")) {
            operatorInput.setText(intent.getStringExtra("OperatorName"));
            operatorIdView.setText(intent.getStringExtra("OperatorID"));
            if (intent.hasExtra("CustomerNumber")) {
                customerNumberInput.setText(intent.getStringExtra("CustomerNumber"));
            }
        }

        // Plan lookup runs only after validateInputs passes, so a customer number and a selected
        // operator are both present in the request.
        viewPlanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInputs(true)) {
                    fetchPlanDetails();
                }
            }
        });
        ViewUtils.tagViews(viewPlanButton);

    }

    /**
     * Maps a status string from the recharge flow to user feedback by comparing it with each
     * RequestTypes value's toString(). A status that matches none of them shows nothing. The
     * response must not be null, since equals is called on it.
     */
    public final void showRechargeResult(String response, String amount) {
        if (response.equals(RequestTypes.SERVICE_NOT_ACTIVE.toString())) {
            AppUtils.showToast(DTHActivity.this, MessageType.ERROR, getResources().getString(R.string.service_not_active));
        } else if (response.equals(RequestTypes.RECHARGE_SUBMITTED.toString())) {
            String title = getResources().getString(R.string.recharge_request_submitted);

            AlertDialog.Builder builder = new AlertDialog.Builder(DTHActivity.this);
            // Back presses and outside taps do not close this dialog; the OK button is the only
            // control wired to it here.
            builder.setCancelable(false);
            View dialogView = LayoutInflater.from(DTHActivity.this).inflate(R.layout.dialog_view, null);
            TextView titleView = dialogView.findViewById(R.id.tvTitle);
            ImageView operatorImage = dialogView.findViewById(R.id.ivOperator);
            TextView numberView = dialogView.findViewById(R.id.tvNumber);
            TextView operatorCircleView = dialogView.findViewById(R.id.tvOperatorCircle);
            TextView amountView = dialogView.findViewById(R.id.tvAmount);
            Button okButton = dialogView.findViewById(R.id.btnOk);

            titleView.setText(title);
            OperatorUtils.setOperatorImage(operatorIdView, operators, operatorImage);
            OperatorUtils.copyText(customerNumberInput, numberView);
            // The line combines the operator text built by copyTextToBuilder with the rupee
            // string, a space and the amount; for an amount of "299" the line ends with the rupee
            // string followed by " 299".
            amountView.setText(OperatorUtils.copyTextToBuilder(operatorInput, operatorCircleView)
                    .append(getResources().getString(R.string.rupee)).append(" ").append(amount).toString());

            builder.setView(dialogView);
            AlertDialog alertDialog = builder.create();
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialog.show();

            // The listener is attached after show(); it works because the dialog keeps the same
            // inflated okButton view.
            okButton.setOnClickListener(new DthDismissListener(DTHActivity.this, alertDialog));
            ViewUtils.tagViews(okButton);
        } else if (response.equals(RequestTypes.BALANCE_LOW.toString())) {
            AppUtils.showToast(DTHActivity.this, MessageType.ERROR, getResources().getString(R.string.your_balance_is_low));
        } else if (response.equals(RequestTypes.INVALID_AMOUNT.toString())) {
            AppUtils.showToast(DTHActivity.this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_amount));
        } else if (response.equals(RequestTypes.TRY_LATER.toString())) {
            AppUtils.showToast(DTHActivity.this, MessageType.ERROR, getResources().getString(R.string.try_after_sometime));
        } else if (response.equals(RequestTypes.CIRCLE_NOT_ACTIVE.toString())) {
            AppUtils.showToast(DTHActivity.this, MessageType.ERROR, getResources().getString(R.string.circle_not_active));
        } else if (response.equals(RequestTypes.OPERATOR_NOT_ACTIVE.toString())) {
            AppUtils.showToast(DTHActivity.this, MessageType.ERROR, getResources().getString(R.string.operator_not_active));
        } else if (response.equals(RequestTypes.SYSTEM_ERROR.toString())) {
            AppUtils.showToast(DTHActivity.this, MessageType.ERROR, getResources().getString(R.string.system_error_please_contact_admin));
        } else if (response.equals(RequestTypes.SYSTEM_DOWN.toString())) {
            AppUtils.showToast(DTHActivity.this, MessageType.ERROR, getResources().getString(R.string.system_down));
        } else if (response.equals(RequestTypes.SERVICE_DOWN.toString())) {
            AppUtils.showToast(DTHActivity.this, MessageType.ERROR, getResources().getString(R.string.service_down));
        }
    }

    @Override
    public void onResponse(String output, boolean isError) {
        if (!isError) {
            if (requestType.compareTo(REQUEST_OPERATORS) == 0) {
                // A bare "1" from the operator endpoint means no package is assigned, and the else
                // branch below reports that instead of parsing a list.
                if (!output.equals("1")) {
                    try {
                        // A fresh list is built for each reply, so earlier entries and any icons
                        // already loaded for them are dropped.
                        operators = new ArrayList<>();

                        JSONArray jsonArray = new JSONArray(output);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject c = jsonArray.getJSONObject(i);

                            String operatorId = c.getString("operator_id");
                            String operatorName = c.getString("operator_name");
                            String imageName = c.getString("icon");

                            Operator operator = new Operator(operatorId, operatorName, imageName, null);
                            operators.add(operator);
                            // One background task per operator downloads its icon; when a download
                            // finishes, the task swaps in a copy of the entry by operator ID, so
                            // the list can be read before every icon has arrived.
                            new OperatorIconTask().execute(new Operator[]{operator});
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Runs after the catch, so the prefill still happens when parsing fails part
                    // way; this second set of extras (Number, Operator, Amount, OperatorID) can
                    // overwrite the values set in onCreate.
                    Intent intent = getIntent();
                    if (intent.hasExtra("Number") && intent.hasExtra("Operator") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID")) {
                        customerNumberInput.setText(intent.getStringExtra("Number"));
                        operatorInput.setText(intent.getStringExtra("Operator"));
                        amountInput.setText(intent.getStringExtra("Amount"));
                        operatorIdView.setText(intent.getStringExtra("OperatorID"));
                    }
                } else {
                    AppUtils.showToast(DTHActivity.this, MessageType.ERROR, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                }
            }else if(requestType.compareTo(REQUEST_CUSTOMER_INFO)==0) {
                // An unknown customer is not treated as a stop: after the info toast, the
                // confirmation screen still opens with only the values typed into the form.
                if(output.equals(RequestTypes.RECORD_NOT_FOUND.toString())) {
                    AppUtils.showToast(DTHActivity.this, MessageType.INFO, getResources().getString(R.string.record_not_found));
                    openCustomerInfo(true);
                }else if(!output.equals(RequestTypes.INCORRECT_DETAILS.toString())){
                    try {
                        JSONObject object = new JSONObject(output);
                        String status = object.getString("status");

                        // status is compared as the string "true"; any other value, such as
                        // "false", shows the incorrect-details toast.
                        if (status.equals("true")) {
                            String customerPlanAmount = object.getString("monthly_plan");
                            String customerBalance = object.getString("account_balance");
                            String customerName = object.getString("customer_name");
                            String nextDueDate = object.getString("next_due_date");
                            String lastRechargeDate = object.getString("last_recharge_date");
                            String lastRechargeValue = object.getString("last_recharge");
                            String planDetails = object.getString("plan_details");

                            Intent dthIntent = new Intent(this, DTHCustomerInfo.class);
                            dthIntent.putExtra("CustomerNumber", customerNumberInput.getText().toString().trim());
                            dthIntent.putExtra("CustomerName", customerName);
                            dthIntent.putExtra("CustomerPlanName", planDetails);
                            dthIntent.putExtra("CustomerPlanAmount", customerPlanAmount);
                            dthIntent.putExtra("CustomerBalance", customerBalance);
                            dthIntent.putExtra("Amount", amountInput.getText().toString().trim());
                            dthIntent.putExtra("Operator", operatorInput.getText().toString().trim());
                            dthIntent.putExtra("NextDueDate", nextDueDate);
                            dthIntent.putExtra("LastRechargeDate", lastRechargeDate);
                            dthIntent.putExtra("LastRecharge", lastRechargeValue);
                            dthIntent.putExtra("OperatorID", operatorIdView.getText().toString().trim());
                            // The operator image travels as PNG bytes taken from the operators
                            // list, so it reflects whatever icon has been loaded for that ID by
                            // now.
                            dthIntent.putExtra("OperatorImage", AppUtils.bitmapToPngBytes(AppUtils.getOperatorImage(operators, operatorIdView.getText().toString())));
                            dthIntent.putExtra("IsDetailsView", true);

                            // Uses request code 3001, the same as openCustomerInfo, so both paths
                            // return through the same branch of onActivityResult.
                            startActivityForResult(dthIntent, 3001);

                        } else {
                            AppUtils.showToast(DTHActivity.this, MessageType.ERROR, getResources().getString(R.string.incorrect_customer_details));
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }else {
                    AppUtils.showToast(DTHActivity.this, MessageType.ERROR, getResources().getString(R.string.incorrect_customer_details));
                }
            }else if(requestType.compareTo(REQUEST_CASHBACK)==0){
                try {
                    JSONObject object = new JSONObject(output);
                    String status = object.getString("status");
                    String message = object.getString("message");

                    // Only status "1" means a commission was found; for any other status, message
                    // holds text for the user and is shown as an info toast.
                    if(status.equals("1")){
                        // With message "12.50", the dialog reads the commission label, ": ", the
                        // rupee string, a space and "12.50".
                        String commissionText = getResources().getString(R.string.commission) + ": " + getResources().getString(R.string.rupee) + " " + message;

                        AlertDialog.Builder builder = new AlertDialog.Builder(DTHActivity.this);
                        builder.setMessage(commissionText);
                        builder.setPositiveButton(R.string.ok, new CommissionOkListener(DTHActivity.this));
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }else{
                        AppUtils.showToast(DTHActivity.this, MessageType.INFO, message);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else if(requestType.compareTo(REQUEST_ADD_MONEY)==0){
                try{
                    String pgWalletMessageKey = "pg_wallet_message";
                    String pgUpiMessageKey = "";
                    String pgNbMessageKey = "pg_nb_message";
                    String pgCcMessageKey = "pg_cc_message";
                    String pgwDc = "pgw_debit_card";

                    AlertDialog.Builder builder = new AlertDialog.Builder(DTHActivity.this);
                    // getString throws JSONException on any missing key, so a reply without one of
                    // the required keys ends up in the catch below and no dialog is shown.
                    JSONObject object = new JSONObject(output);
                    Boolean isUpiEnabled = object.getString("").equals("1");
                    Boolean isUpiAppEnabled = object.getString("").equals("1");
                    String upiMsg = object.getString("");
                    String upiAppMessage = object.getString("upi_app_msg");
                    Boolean isPgwEnabled = object.getString("pgw_status").equals("1");
                    Boolean isPgwNbEnabled = object.getString("pgw_netbanking").equals("1");
                    Boolean isPgwUpiEnabled = object.getString("").equals("1");
                    Boolean isPgwDcEnabled = object.getString(object.has("pgw_debit_card") ? pgwDc : "").equals("1");
                    Boolean isPgwCcEnabled = object.getString("pgw_credit_card").equals("1");
                    Boolean isPgwWalletEnabled = object.getString("pgw_wallet").equals("1");
                    String defaultDcMessage = object.getString("");
                    // Prefers pg_cc_message when the reply has it and falls back to cc_msg
                    // otherwise; the net banking and wallet messages below use the same pattern.
                    String ccMessage = object.getString(object.has("pg_cc_message") ? pgCcMessageKey : "cc_msg");
                    // pg_dc_message is read only when present; otherwise the already fetched
                    // default message is used.
                    String dcMessage = object.has("pg_dc_message") ? object.getString("pg_dc_message") : defaultDcMessage;
                    String nbMessage = object.getString(object.has("pg_nb_message") ? pgNbMessageKey : "nb_msg");
                    String upiMessage = object.getString(object.has("") ? pgUpiMessageKey : "");
                    String walletMessage = object.getString(object.has("pg_wallet_message") ? pgWalletMessageKey : "wallet_msg");
                    // A reply without cashfree_vpa leaves the VPA option off rather than throwing.
                    Boolean isVpaEnabled = object.has("cashfree_vpa") ? Boolean.valueOf(object.getString("cashfree_vpa").equals("1")) : Boolean.FALSE;
                    String cashfreeVpaMessage = object.has("cashfree_vpa_msg") ? object.getString("cashfree_vpa_msg") : "";
                    String vpa_number = object.has("") ? object.getString("") : "";

                    View dialogView = LayoutInflater.from(DTHActivity.this).inflate(R.layout.add_money_dialog_1, null);
                    RoundRectView upiLayout = dialogView.findViewById(R.id.upi_layout);
                    RoundRectView bankLayout = dialogView.findViewById(R.id.bank_layout);
                    RoundRectView upiAppsLayout = dialogView.findViewById(R.id.upi_apps_layout);
                    RoundRectView iciciLayout = dialogView.findViewById(R.id.icici_layout);
                    RoundRectView collectPayRequestLayout = dialogView.findViewById(R.id.collect_pay_request_layout);
                    RoundRectView pgUpiLayout = dialogView.findViewById(R.id.pg_upi_layout);
                    RoundRectView pgCcLayout = dialogView.findViewById(R.id.pg_cc_layout);
                    RoundRectView pgDcLayout = dialogView.findViewById(R.id.pg_dc_layout);
                    RoundRectView pgNbLayout = dialogView.findViewById(R.id.pg_nb_layout);
                    RoundRectView pgWalletLayout = dialogView.findViewById(R.id.pg_wallet_layout);
                    RoundRectView vpaLayout = dialogView.findViewById(R.id.vpa_layout);
                    TextView upiMessageView = dialogView.findViewById(R.id.tvUPIMsg);
                    TextView bankMessageView = dialogView.findViewById(R.id.tvBankMsg);
                    TextView upiAppMessageView = dialogView.findViewById(R.id.tvUPIAppMsg);
                    TextView iciciMsgView = dialogView.findViewById(R.id.tvICICIMsg);
                    TextView pgUpiMsgView = dialogView.findViewById(R.id.tvPGUPIMsg);
                    TextView pgCcMsgView = dialogView.findViewById(R.id.tvPGCCMsg);
                    TextView pgDcMsgView = dialogView.findViewById(R.id.tvPGDCMsg);
                    TextView pgNbMsgView = dialogView.findViewById(R.id.tvPGNBMsg);
                    TextView pgWalletMsgView = dialogView.findViewById(R.id.tvPGWalletMsg);
                    TextView vpaMsgView = dialogView.findViewById(R.id.tvVPAMsg);

                    upiMessageView.setText(upiMsg);
                    upiAppMessageView.setText(upiAppMessage);
                    iciciMsgView.setText("");
                    pgUpiMsgView.setText(upiMessage);
                    pgCcMsgView.setText(ccMessage);
                    pgDcMsgView.setText(dcMessage);
                    pgNbMsgView.setText(nbMessage);
                    pgWalletMsgView.setText(walletMessage);
                    vpaMsgView.setText(cashfreeVpaMessage);

                    if (isUpiEnabled) {
                        upiLayout.setVisibility(View.VISIBLE);
                    } else {
                        upiLayout.setVisibility(View.GONE);
                    }

                    if (isUpiAppEnabled) {
                        upiAppsLayout.setVisibility(View.VISIBLE);
                    } else {
                        upiAppsLayout.setVisibility(View.GONE);
                    }

                    // These two options stay hidden whatever the reply says, though click
                    // listeners are still attached to them below.
                    iciciLayout.setVisibility(View.GONE);
                    collectPayRequestLayout.setVisibility(View.GONE);

                    // pgw_status is a master switch: when it is not "1", all five gateway options
                    // are hidden regardless of their own flags.
                    if (isPgwEnabled) {
                        if (isPgwUpiEnabled) {
                            pgUpiLayout.setVisibility(View.VISIBLE);
                        } else {
                            pgUpiLayout.setVisibility(View.GONE);
                        }

                        if (isPgwCcEnabled && isPgwCcEnabled) {
                            pgCcLayout.setVisibility(View.VISIBLE);
                        } else {
                            pgCcLayout.setVisibility(View.GONE);
                        }

                        if (isPgwDcEnabled) {
                            pgDcLayout.setVisibility(View.VISIBLE);
                        } else {
                            pgDcLayout.setVisibility(View.GONE);
                        }

                        if (isPgwNbEnabled) {
                            pgNbLayout.setVisibility(View.VISIBLE);
                        } else {
                            pgNbLayout.setVisibility(View.GONE);
                        }

                        if (isPgwWalletEnabled) {
                            pgWalletLayout.setVisibility(View.VISIBLE);
                        } else {
                            pgWalletLayout.setVisibility(View.GONE);
                        }
                    } else {
                        pgUpiLayout.setVisibility(View.GONE);
                        pgCcLayout.setVisibility(View.GONE);
                        pgDcLayout.setVisibility(View.GONE);
                        pgNbLayout.setVisibility(View.GONE);
                        pgWalletLayout.setVisibility(View.GONE);
                    }

                    if (isVpaEnabled) {
                        vpaLayout.setVisibility(View.VISIBLE);
                    } else {
                        vpaLayout.setVisibility(View.GONE);
                    }

                    builder.setView(dialogView);
                    AlertDialog alertDialog = builder.create();
                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    alertDialog.show();

                    // Listeners are attached after show() and receive the dialog, so each option
                    // can act on it when tapped.
                    upiLayout.setOnClickListener(new UpiClickListener(DTHActivity.this, alertDialog));
                    bankLayout.setOnClickListener(new BankClickListener(DTHActivity.this, alertDialog));
                    upiAppsLayout.setOnClickListener(new UpiAppsClickListener(DTHActivity.this, alertDialog));
                    iciciLayout.setOnClickListener(new IciciClickListener(DTHActivity.this, alertDialog));
                    collectPayRequestLayout.setOnClickListener(new CollectPayRequestClickListener(DTHActivity.this, alertDialog));
                    pgUpiLayout.setOnClickListener(new PgUpiClickListener(DTHActivity.this, alertDialog));
                    pgCcLayout.setOnClickListener(new PgCcClickListener(DTHActivity.this, alertDialog));
                    pgDcLayout.setOnClickListener(new AddMoneyDebitCardListener(DTHActivity.this, alertDialog));
                    pgNbLayout.setOnClickListener(new AddMoneyNetBankingListener(DTHActivity.this, alertDialog));
                    pgWalletLayout.setOnClickListener(new AddMoneyWalletListener(DTHActivity.this, alertDialog));
                    vpaLayout.setOnClickListener(new AddMoneyVpaListener(DTHActivity.this, alertDialog, vpa_number));
                    ViewUtils.tagViews(upiLayout, bankLayout, upiAppsLayout, iciciLayout, collectPayRequestLayout, pgUpiLayout, pgCcLayout, pgDcLayout, pgNbLayout, pgWalletLayout, vpaLayout);

                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result of DTHCustomerInfo, started with 3001 from openCustomerInfo and from the
        // customer-info reply; it carries the recharge status and amount to display.
        if (requestCode == 3001 && resultCode == RESULT_OK && data != null) {
            showRechargeResult(data.getStringExtra("Response"), data.getStringExtra("Amount"));
        }else if (requestCode == 9876 && resultCode == RESULT_OK && data != null) {
            String operatorId = data.getStringExtra("OperatorID");
            String operatorName = data.getStringExtra("OperatorName");

            operatorIdView.setText(operatorId);
            operatorInput.setText(operatorName);
        }else if(requestCode == 9874 && resultCode == RESULT_OK && data != null){
            // When Status is true, the recharge is sent again straight from the current form
            // fields, with each value passed through encryptAes.
            Boolean isReload = ValidationUtils.getBooleanExtra(data,"Status",false);
            if(isReload){
                HashMap<String,String> params = new HashMap<>();
                ValidationUtils.putEditText(customerNumberInput,params,"dth_number");
                params.put("dth_operator", AppUtils.encryptAes(operatorIdView.getText().toString().trim()));
                // The circle is always sent as the fixed value 25.
                params.put("dth_circle", AppUtils.encryptAes(String.valueOf(25)));
                params.put("dth_amount",AppUtils.encryptAes(amountInput.getText().toString().trim()));
                params.put("promocode_id",AppUtils.encryptAes(""));
                params.put("checkToken",AppUtils.encryptAes("1"));

                // The submitted dialog below is shown right after send() returns, built from local
                // values; it does not wait for the server's reply to this request.
                new AuthPostRequest(DTHActivity.this,ApiUrls.DTH_RECHARGE,params).send();
                
                String status = RequestTypes.RECHARGE_SUBMITTED.toString();
                showRechargeResult(status, amountInput.getText().toString().trim());
            }
        }else if(requestCode == 6489 && resultCode == RESULT_OK && data!= null){
            // Copies an amount chosen on another screen into the amount field.
            String amount = data.getStringExtra("Amount");
            amountInput.setText(amount);
        }else if(requestCode == 3002 && resultCode == RESULT_OK && data != null){
            String response = data.getStringExtra("Response");
            // This result is shown with the shared popup helper in AppUtils rather than with
            // showRechargeResult.
            AppUtils.showRechargeResultPopup(response,DTHActivity.this,DTHActivity.this);
        }
    }

    @Override
    public void showRecentRecharges(ArrayList<HashMap<String, String>> recents) {
        recentRechargeLayout.removeAllViews();
        for(int i = 0; i < recents.size(); i++) {
            // A divider goes before every row except the first; three recents produce row,
            // divider, row, divider, row, which is five child views.
            if(i > 0) {
                View dividerView = LayoutInflater.from(DTHActivity.this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(dividerView);
            }

            View recentRechargeView = LayoutInflater.from(DTHActivity.this).inflate(R.layout.recent_recharge_view, null);
            ImageView operatorImage = recentRechargeView.findViewById(R.id.ivOperator);
            TextView numberTextView = recentRechargeView.findViewById(R.id.tvNumber);
            TextView amountTextView = recentRechargeView.findViewById(R.id.tvRechargeAmount);
            TextView dateTextView = recentRechargeView.findViewById(R.id.tvRechargeDate);
            TextView statusTextView = recentRechargeView.findViewById(R.id.tvStatus);

            HashMap<String, String> recent = recents.get(i);

            String recharge_id = recent.get("recharge_id");
            String operator_id = recent.get("operator_id");
            String operatorImageUrl = recent.get("operator_image");
            AppUtils.loadBannerImage(DTHActivity.this, operatorImage, operatorImageUrl);
            String operatorNumber = recent.get("number");
            numberTextView.setText(operatorNumber);
            String rechargeAmount = recent.get("amount");
            amountTextView.setText(rechargeAmount);
            String rechargeDate = recent.get("date");
            dateTextView.setText(rechargeDate);
            String status = recent.get("status");

            // The status must not be null, because equals is called on it; a status that matches
            // none of the five values keeps the row's layout text and color.
            if(status.equals(TransactionStatus.SUCCESS.toString())) {
                statusTextView.setTextColor(getResources().getColor(R.color.green));
                statusTextView.setText(R.string.success);
            } else if(status.equals(TransactionStatus.FAILED.toString())) {
                statusTextView.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                statusTextView.setText(R.string.failed);
            } else if(status.equals(TransactionStatus.PENDING.toString())) {
                statusTextView.setTextColor(getResources().getColor(R.color.yellow));
                statusTextView.setText(R.string.pending);
            } else if(status.equals(TransactionStatus.REFUND.toString())) {
                statusTextView.setTextColor(getResources().getColor(R.color.blue));
                statusTextView.setText(R.string.refund);
            } else if (status.equals(TransactionStatus.REQUEST.toString())){
                statusTextView.setTextColor(getResources().getColor(R.color.gray));
                statusTextView.setText(R.string.request);
            }

            // The click listener gets the raw status and recharge_id, not the translated label.
            recentRechargeView.setOnClickListener(new RecentRechargeClickListener(DTHActivity.this, status, recharge_id));

            ViewUtils.tagViews(recentRechargeView);
            recentRechargeLayout.addView(recentRechargeView);
        }


    }


    /**
     * Downloads one operator's icon off the main thread and stores it in the shared operators list
     * when it finishes.
     */
    public class OperatorIconTask extends AsyncTask {
        public Operator operator;

        @Override
        public Object doInBackground(Object[] objects) {
            // Takes the first element of the array passed to execute; the caller passes exactly
            // one operator.
            operator = ((Operator[]) objects)[0];
            // Operators with an empty icon name skip the download and end with a null bitmap.
            if(!operator.getImage_name().equals("")) {
                StringBuilder apiUrl = new StringBuilder().append(ApiUrls.IMAGE_BASE_URL);
                String imageUrl = OperatorUtils.buildImageUrl(operator, apiUrl);
                try {
                    // Any failure, such as a bad URL, a network error or data that cannot be
                    // decoded, is logged, and the method falls through to return null.
                    Bitmap bitmap = BitmapFactory.decodeStream((new URL(imageUrl)).openStream());
                    return bitmap;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            // Runs on the main thread, so changing the shared list here does not race with the UI
            // code that reads it.
            Bitmap b = (Bitmap) result;
            super.onPostExecute(b);

            // A new Operator is built with the same fields plus the bitmap rather than changing
            // the old one; a failed download stores null as the image.
            Operator o = new Operator(operator.getOperator_id(), operator.getOperator_name(), operator.getImage_name(), b);
            // The entry is found by operator ID, not by position, so the swap still targets the
            // right operator even though the tasks finish in any order.
            operators.set(AppUtils.indexOfOperator(operators, operator.getOperator_id()), o);
        }
    }

    /**
     * Checks that a customer number was entered and that an operator ID is shown, reporting the
     * first problem found. Returns true when both are present.
     */
    public final Boolean validateInputs(Boolean isDetailsView) {
        String customerNumber = FormInputHelper.getTrimmedText(customerNumberInput);
        String amount = FormInputHelper.getTrimmedText(amountInput);

        Double amountNum = 0.0;
        try {
            amountNum = Double.parseDouble(amount);
        } catch (Exception e) { }

        // Uses the trimmed text, so a number made only of spaces counts as empty.
        if(customerNumber.equals("")) {
            customerNumberInput.setError(getResources().getString(R.string.please_enter_customer_number));
            customerNumberInput.requestFocus();
            return false;
        } else if(ValidationUtils.textEquals(operatorIdView, "") || ValidationUtils.textEquals(operatorIdView, "")) {
            AppUtils.showToast(DTHActivity.this, MessageType.WARNING, getResources().getString(R.string.please_select_operator));
            return false;
        }  else
            return true;
    }

    /**
     * Requests the customer's plan and account details for the typed number and the selected
     * operator ID.
     */
    public final void fetchPlanDetails(){
        HashMap<String, String> params = new HashMap<>();
        ValidationUtils.putEditText(customerNumberInput,params,"number");
        ValidationUtils.putTextView(operatorIdView,params,"operator");

        // Set before execute so onResponse routes the reply to the customer-info branch.
        requestType = REQUEST_CUSTOMER_INFO;
        new ApiRequest(DTHActivity.this, DTHActivity.this, ApiUrls.DTH_CUSTOMER_INFO, params, DTHActivity.this, true)
                .execute();
    }

    /**
     * Opens the confirmation screen using only the form values and the cached operator icon;
     * isDetails tells that screen whether fetched details were intended, true after a failed
     * lookup and false from the proceed button.
     */
    public final void openCustomerInfo(Boolean isDetails){
        Intent dthIntent = new Intent(this, DTHCustomerInfo.class);
        FormInputHelper.putTextExtra(customerNumberInput, dthIntent, "CustomerNumber");
        FormInputHelper.putTextExtra(amountInput, dthIntent, "Amount");
        FormInputHelper.putTextExtra(operatorInput, dthIntent, "Operator");
        FormInputHelper.putTextExtra(operatorIdView, dthIntent, "OperatorID");
        byte[] base64Image  = AppUtils.bitmapToPngBytes(AppUtils.getOperatorImage(operators, operatorIdView.getText().toString()));
        dthIntent.putExtra("OperatorImage", base64Image);
        dthIntent.putExtra("IsDetailsView", isDetails);
        startActivityForResult(dthIntent, 3001);
    }

    /**
     * Sends service type 4, encrypted, to ServiceTypeTask; the activity is passed as each of its
     * callback arguments.
     */
    public void loadServiceInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("service_type", AppUtils.encryptAes(String.valueOf(4)));
        new ServiceTypeTask(this, this, this, params, 5).execute();
    }

    /**
     * Treats the action-bar up arrow as a back press before letting the superclass handle it.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Skips the plan lookup and goes straight to confirmation once number and operator are valid.
     */
    public void onProceedRechargeClick(View view) {
        if(validateInputs(false)) {
            openCustomerInfo(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Looked up here, before the request below is sent, so onValue has a view to write into.
        walletBalanceView = findViewById(R.id.tvWalletBalance);
        new RequestHandler(DTHActivity.this,DTHActivity.this,DTHActivity.this,false,4).sendRequest();
    }

    @Override
    public void onValue(String value) {
        walletBalanceView.setText(value);
    }

    /**
     * Asks the server for the commission on the entered amount, after the same number and operator
     * checks as proceeding.
     */
    public void onCashbackClick(View view) {
        if(validateInputs(false)) {
            String amount = FormInputHelper.getTrimmedText(amountInput);
            Double amountNum = 0.0;
            try {
                amountNum = Double.parseDouble(amount);
            } catch (Exception e) { }

            // Text that is not a number parses as 0.0, so "abc", "0" and "-5" are all rejected and
            // focus moves to the amount field, while "100" passes.
            if(amountNum.compareTo(0.0) <= 0) {
                amountInput.setError(getResources().getString(R.string.please_enter_amount));
                amountInput.requestFocus();
                return;
            }

            String serviceType = String.valueOf(4);
            // Uses service type 4, the same value loadServiceInfo sends, and sets requestType so
            // onResponse handles the reply as a commission check.
            requestType = REQUEST_CASHBACK;

            HashMap<String, String> params = new HashMap<>();
            params.put("service_type", AppUtils.encryptAes(serviceType));
            ValidationUtils.putEditText(customerNumberInput,params,"number");
            ValidationUtils.putTextView(operatorIdView,params,"operator_id");
            // The amount is sent as typed, without the trimming used for the check above.
            params.put("amount", AppUtils.encryptAes(amountInput.getText().toString()));

            new ApiRequest(DTHActivity.this, DTHActivity.this, ApiUrls.CHECK_COMMISSION, params, DTHActivity.this, true).execute();

        }
    }

    public void onAddMoneyClick(View view) {

    }

}
