/*
 * Adds money to the wallet through the Cashfree SDK. onCreate takes at most one payment-mode flag
 * from the intent, or else starts a settings request, and then asks for the minimum fund-lock
 * amount. A pay click checks the entered amount against that minimum and sends an order request.
 * startPayment builds the SDK parameter map and calls doPayment. The SDK result comes back in
 * onActivityResult, where the extras of a successful transaction are encrypted and posted to the
 * add-money endpoint. requestType decides how onResponse parses each reply.
 */
package com.fennotro.payment_gateway.cashfree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.internal.firebase_auth_api.u9_2;
import com.google.android.play.core.assetpacks.z0_2;
import com.gocashfree.cashfreesdk.CFPaymentService;
import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONObject;

import androidx.appcompat.app.AppCompatActivity;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.ResponseListener2;
import app.network.ViewUtils;
import app.payment.PaymentModesListener;
import app.payment.upi.OrderListener;
import app.util.OperatorUtils;

public class AddMoneyCashfree extends AppCompatActivity implements ResponseListener2, PaymentModesListener, OrderListener {

    public String fundLockAmount = "";
    public TextView fundLockView;
    public EditText amountField;
    public Button payButton;
    public Integer requestType = 0;
    /**
     * These values only serve to tell replies apart in onResponse; requestType is compared against
     * them.
     */
    public final Integer FUND_LOCK_REQUEST = 7, STATUS_REQUEST = 1, ADD_MONEY_REQUEST = 2;

    /**
     * All start false. onCreate may set one of them from the intent, and onPaymentModesLoaded
     * overwrites all five.
     */
    public Boolean netBankingEnabled = false, debitCardEnabled = false,
            upiEnabled = false, walletEnabled = false, creditCardEnabled = false;

    @Override
    public void onPaymentModesLoaded(Boolean netBankingEnabled, Boolean debitCardEnabled, Boolean upiEnabled,
                  Boolean walletEnabled, String environment, Boolean creditCardEnabled) {
        this.netBankingEnabled = netBankingEnabled;
        this.debitCardEnabled = debitCardEnabled;
        this.upiEnabled = upiEnabled;
        this.walletEnabled = walletEnabled;
        this.creditCardEnabled = creditCardEnabled;
    }

    @Override
    public void startPayment(String appId, String orderId, String notifyUrl, String token, String stage) {
        HashMap<String,String> params = new HashMap<String,String>();

        params.put(CFPaymentService.PARAM_APP_ID, appId);
        params.put(CFPaymentService.PARAM_ORDER_ID, orderId);
        params.put(CFPaymentService.PARAM_ORDER_CURRENCY, "INR");
        // The amount is read from the field again at payment time, trimmed, rather than taken from
        // the value checked in onPayAmountClick.
        params.put(CFPaymentService.PARAM_ORDER_AMOUNT, amountField.getText().toString().trim());
        params.put(CFPaymentService.PARAM_ORDER_NOTE, "Add Money to Wallet");
        // The name, phone and email come from AppUtils.currentUser, which must already be set when
        // this runs.
        params.put(CFPaymentService.PARAM_CUSTOMER_NAME, AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname());
        params.put(CFPaymentService.PARAM_CUSTOMER_PHONE, AppUtils.currentUser.getMobile());
        params.put(CFPaymentService.PARAM_CUSTOMER_EMAIL, AppUtils.currentUser.getEmail());
        params.put(CFPaymentService.PARAM_NOTIFY_URL, notifyUrl);

        // Builds a comma-separated list in a fixed order (cc, dc, nb, upi, wallet), adding ", "
        // only once the list is non-empty. For example, debit card and UPI give "dc, upi". With no
        // mode enabled, an empty string is sent.
        String paymentModes = "";
        if(creditCardEnabled) {
            paymentModes = "cc";
        }
        if(debitCardEnabled) {
            if(!paymentModes.equals("")) {
                paymentModes = OperatorUtils.concat(paymentModes, ", ");
            }
            paymentModes = OperatorUtils.concat(paymentModes, "dc");
        }
        if(netBankingEnabled) {
            if(!paymentModes.equals("")) {
                paymentModes = OperatorUtils.concat(paymentModes, ", ");
            }
            paymentModes = OperatorUtils.concat(paymentModes, "nb");
        }
        if(upiEnabled) {
            if(!paymentModes.equals("")) {
                paymentModes = OperatorUtils.concat(paymentModes, ", ");
            }
            paymentModes = OperatorUtils.concat(paymentModes, "upi");
        }
        if(walletEnabled) {
            if(!paymentModes.equals("")) {
                paymentModes = OperatorUtils.concat(paymentModes, ", ");
            }
            paymentModes = OperatorUtils.concat(paymentModes, "wallet");
        }

        params.put(CFPaymentService.PARAM_PAYMENT_MODES, paymentModes);

        // Hands the SDK this activity, the parameters, and the token and stage as received, plus
        // the theme colour resource and "#FFFFFF". The SDK's reply arrives in onActivityResult
        // under CFPaymentService.REQ_CODE.
        CFPaymentService.getCFPaymentServiceInstance().doPayment(this, params, token, stage, getResources().getString(R.string.theme_color), "#FFFFFF", false);
    }

    @Override
    public void onResponse(String response, boolean isError) {
        JSONObject jObj;
        // A missing or non-numeric "fund_request_lock" becomes zero. stripTrailingZeros turns
        // "100.00" into "100". If the JSON itself fails to parse, fundLockAmount keeps its earlier
        // value, which starts as "".
        if (requestType.compareTo(FUND_LOCK_REQUEST) == 0) {
            try {
                jObj = new JSONObject(response);
                BigDecimal rawAmount;
                try {
                    rawAmount = new BigDecimal(jObj.getString("fund_request_lock"));
                } catch (Exception e) {
                    rawAmount = BigDecimal.ZERO;
                }

                fundLockAmount = rawAmount.stripTrailingZeros().toPlainString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            fundLockView.setText(getResources().getString(R.string.inst_1, fundLockAmount));
        } else if (requestType.compareTo(STATUS_REQUEST) == 0) {
            Integer messageType;

            try {
                jObj = new JSONObject(response);

                // Status "1" means success. This branch sets RESULT_OK before finishing, and on
                // failure it shows the server's message and stays open.
                if (jObj.getString("status").equals("1")) {
                    messageType = MessageType.SUCCESS;
                    AppUtils.showToast(this, messageType, getResources().getString(R.string.amount_added_successfully));

                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    String msg = jObj.getString("message");
                    messageType = MessageType.ERROR;
                    AppUtils.showToast(this, messageType, msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestType.compareTo(ADD_MONEY_REQUEST) == 0) {
            Integer messageType;

            try {
                jObj = new JSONObject(response);

                // On success the screen closes with no result set; on failure the server's message
                // is shown and the screen stays open.
                if (jObj.getString("status").equals("1")) {
                    messageType = MessageType.SUCCESS;
                    AppUtils.showToast(this, messageType, getResources().getString(R.string.amount_added_successfully));
                    finish();
                } else {
                    String msg = jObj.getString("message");
                    messageType = MessageType.ERROR;
                    AppUtils.showToast(this, messageType, msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only replies for the SDK's request code are handled. On success, every non-null string
        // extra in the bundle is encrypted and forwarded, so the server receives the SDK's whole
        // result. Any other status shows txMsg as an error.
        if (requestCode == CFPaymentService.REQ_CODE) {
            if(intent != null) {
                Bundle bundle = intent.getExtras();
                if(bundle != null) {
                    String txStatus = bundle.getString("txStatus");
                    if (txStatus.equalsIgnoreCase("SUCCESS")) {
                        HashMap<String, String> nameValuePairs = new HashMap<String, String>();
                        for (String key: bundle.keySet()) {
                            if (bundle.getString(key) != null) {
                                nameValuePairs.put(key, AppUtils.encryptAes(bundle.getString(key)));
                            }
                        }

                        requestType = ADD_MONEY_REQUEST;
                        new ApiRequest(this, this, ApiUrls.CASHFREE_ADD_MONEY, nameValuePairs, this, true).execute();
                    } else {
                        String message = bundle.getString("txMsg");
                        Integer messageType = MessageType.ERROR;
                        AppUtils.showToast(this, messageType, message);
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_cashfree);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        amountField = (EditText) findViewById(R.id.txtUPIAmount);
        payButton = (Button) findViewById(R.id.btnPayAmount);

        fundLockView = (TextView) findViewById(R.id.text1);

        LinearLayout ccLayout = (LinearLayout) findViewById(R.id.ccLayout);
        ccLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // In this else-if chain only the first extra found is read, in the order upi, credit_card,
        // debit_card, netbanking, wallet, so at most one mode is set here. The z0_2 call with
        // PAYMENT_GATEWAY_SETTINGS runs only when none of these extras is present.
        if(intent.hasExtra("upi")) {
            upiEnabled = intent.getBooleanExtra("upi", false);
        } else if(intent.hasExtra("credit_card")) {
            creditCardEnabled = intent.getBooleanExtra("credit_card", false);
        } else if(intent.hasExtra("debit_card")) {
            debitCardEnabled = intent.getBooleanExtra("debit_card", false);
        } else if(intent.hasExtra("netbanking")) {
            netBankingEnabled = intent.getBooleanExtra("netbanking", false);
        } else if(intent.hasExtra("wallet")) {
            walletEnabled = intent.getBooleanExtra("wallet", false);
        } else {
            new z0_2(this, this, ApiUrls.PAYMENT_GATEWAY_SETTINGS, new HashMap<>(), this, true, "", 2).a();
        }

        // requestType must be set before execute so the reply takes the fund-lock branch.
        requestType = FUND_LOCK_REQUEST;
        HashMap<String, String> nameValuePairs = new HashMap<String, String>();
        new ApiRequest(AddMoneyCashfree.this, this, ApiUrls.FUND_REQUEST_LOCK, nameValuePairs, this, true).execute();

        ViewUtils.setupButtons(payButton);
    }

    public void onPayAmountClick(View view) {
        String amount = FormInputHelper.getTrimmedText(amountField);

        Boolean blnReady;
        Double amountValue, fundLockAmountValue;

        try {
            amountValue = Double.parseDouble(amount);
        } catch (Exception e) {
            amountValue = 0.0;
        }

        try {
            fundLockAmountValue = Double.parseDouble(fundLockAmount);
        } catch (Exception e) {
            fundLockAmountValue = 0.0;
        }

        // Unparsable input counts as 0.0 and is rejected. With a lock of "100", an entry of "50"
        // is rejected with the inst_1 message and "100" is accepted. Until the fund-lock reply
        // arrives, the minimum is 0.
        if (amountValue.compareTo(0.0) <= 0) {
            blnReady = false;
            amountField.setError(getResources().getString(R.string.please_enter_amount));
            amountField.requestFocus();
        } else if (amountValue.compareTo(fundLockAmountValue) < 0) {
            blnReady = false;
            amountField.setError(getResources().getString(R.string.inst_1, fundLockAmount));
            amountField.requestFocus();
        } else {
            blnReady = true;
        }

        if (blnReady) {
            HashMap<String, String> nameValuePairs = new HashMap<String, String>();
            // The amount is encrypted before the order request goes out. startPayment later reads
            // the field again for the SDK.
            nameValuePairs.put("amount", AppUtils.encryptAes(amountField.getText().toString().trim()));

            new u9_2(this, this, ApiUrls.CASHFREE_ORDER, nameValuePairs, this, true, 9).f();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
