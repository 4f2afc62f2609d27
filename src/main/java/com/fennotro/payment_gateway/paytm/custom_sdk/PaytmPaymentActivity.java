/*
 * Runs one payment screen whose visible section (UPI, net banking, card or wallet) is picked by
 * the payment_mode extra, and starts PaytmSDK transactions from it. onCreate reads the order
 * extras and builds paytmSdk. It then lists installed UPI apps, requests the bank list, shows card
 * fields, or calls the payment-modes API, whose reply lands in onResponse. Proceed buttons route
 * through onClick, while UPI app and bank rows reach paytmSdk through handler objects that hold
 * this activity. The SDK reports back through onTransactionResponse; showProgress and
 * dismissProgress share progressDialog across these paths.
 */
package com.fennotro.payment_gateway.paytm.custom_sdk;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;
import com.fennotro.payment_gateway.paytm.AddMoneyPaytm;

import java.util.ArrayList;
import java.util.HashMap;

import net.one97.paytm.nativesdk.PaytmSDK;
import net.one97.paytm.nativesdk.app.PaytmSDKCallbackListener;
import net.one97.paytm.nativesdk.dataSource.PaymentsDataImpl;
import net.one97.paytm.nativesdk.dataSource.models.CardRequestModel;
import net.one97.paytm.nativesdk.dataSource.models.PaymentRequestModel;
import net.one97.paytm.nativesdk.dataSource.models.UpiCollectRequestModel;
import net.one97.paytm.nativesdk.dataSource.models.WalletRequestModel;
import net.one97.paytm.nativesdk.instruments.upicollect.models.UpiOptionsModel;
import net.one97.paytm.nativesdk.paymethods.datasource.PaymentMethodDataSource;
import net.one97.paytm.nativesdk.transcation.model.TransactionInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.ResponseListener2;
import paytmsdk.BinInfo;
import paytmsdk.BinLookupCallback;
import paytmsdk.NetBankingListCallback;

public class PaytmPaymentActivity extends AppCompatActivity implements PaytmSDKCallbackListener, View.OnClickListener, ResponseListener2 {

    public TextInputEditText upiInput, cardNumberInput, cardCvvInput, cardExpiryInput;
    public Button proceedUpiButton, proceedCardButton, proceedWalletButton, verifyUpiButton;
    public LinearLayout walletLayout;
    public ImageView paytmIcon;
    public TextView amountText, cardTitle, walletBalanceText;
    public AlertDialog progressDialog;
    /**
     * Mode code from the payment_mode extra. onCreate acts on 7, 8, 9, 10 and 11; any other value,
     * including the default 0, reveals no section.
     */
    public int paymentMode;
    /**
     * These start as empty strings and are overwritten only when all six extras are present.
     */
    public String orderId = "", merchantId = "", txnToken = "", callbackUrl = "";
    public ArrayList<UpiOptionsModel> upiApps = null;
    public UpiAppAdapter upiAppAdapter = null;
    /**
     * Built in onCreate only when all six extras are present, otherwise it stays null.
     */
    public PaytmSDK paytmSdk = null;
    /**
     * Raw BIN lookup result. cardBinWatcher clears it when the card number falls below six
     * characters and only asks for a lookup while it is null.
     */
    public JSONObject binInfo = null;
    public LinearLayout upiLayout, intentLayout, netBankingLayout, cardLayout;
    public RecyclerView upiAppsList, netBankingList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paytm_payment);

        amountText = findViewById(R.id.tvAmount);
        upiAppsList = findViewById(R.id.upi_apps);
        upiLayout = findViewById(R.id.upi_layout);
        upiInput = findViewById(R.id.edt_upi);
        proceedUpiButton = findViewById(R.id.proceed_upi);
        intentLayout = findViewById(R.id.intentLayout);

        netBankingLayout = findViewById(R.id.nb_layout);
        SearchView searchView = findViewById(R.id.txtBankSearch);
        netBankingList = findViewById(R.id.nb_banks);

        cardLayout = findViewById(R.id.card_layout);
        cardTitle = findViewById(R.id.tvCardTitle);
        cardNumberInput = findViewById(R.id.card_number);
        cardCvvInput = findViewById(R.id.card_cvv);
        cardExpiryInput = findViewById(R.id.card_expiry);
        proceedCardButton = findViewById(R.id.proceed_card);

        walletLayout = findViewById(R.id.wallet_layout);
        paytmIcon = findViewById(R.id.ivPaytmIcon);
        walletBalanceText = findViewById(R.id.tvPaytmWalletBalance);
        proceedWalletButton = findViewById(R.id.proceed_wallet);
        verifyUpiButton = findViewById(R.id.verify_upi);

        // Every section starts hidden so that only the one matching paymentMode is revealed below.
        // proceed_upi stays hidden until a VPA passes validation.
        upiLayout.setVisibility(View.GONE);
        netBankingLayout.setVisibility(View.GONE);
        cardLayout.setVisibility(View.GONE);
        walletLayout.setVisibility(View.GONE);
        proceedUpiButton.setVisibility(View.GONE);

        proceedUpiButton.setOnClickListener(this);
        proceedCardButton.setOnClickListener(this);
        proceedWalletButton.setOnClickListener(this);

        // setRawInputType asks for a numeric keyboard; the '/' in the expiry comes from
        // expiryWatcher, not from typing.
        cardExpiryInput.addTextChangedListener(expiryWatcher);
        cardExpiryInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        cardNumberInput.addTextChangedListener(cardBinWatcher);

        Intent intent = getIntent();
        // If any of the six extras is missing, no section becomes visible and paytmSdk stays null.
        if(intent.hasExtra("amount") && intent.hasExtra("payment_mode") && intent.hasExtra("order_id") && intent.hasExtra("mid") && intent.hasExtra("txnToken") && intent.hasExtra("callbackurl")) {
            amountText.setText(intent.getStringExtra("amount"));
            paymentMode = intent.getIntExtra("payment_mode", 0);
            orderId = intent.getStringExtra("order_id");
            merchantId = intent.getStringExtra("mid");
            txnToken = intent.getStringExtra("txnToken");
            callbackUrl = intent.getStringExtra("callbackurl");

            // The amount is read back from amountText and must parse as a number, e.g. "250.00"
            // gives 250.0. Double.parseDouble throws on an empty string or on text such as "Rs
            // 250".
            PaytmSDK.Builder builder = new PaytmSDK.Builder(this, merchantId, orderId, txnToken, Double.parseDouble(amountText.getText().toString().trim()), this);
            builder.setMerchantCallbackUrl(callbackUrl);
            paytmSdk = builder.build();

            if(paymentMode == 9) { // UPI
                upiLayout.setVisibility(View.VISIBLE);

                try {
                    new Uri.Builder().scheme("upi").authority("pay");
                    // When no installed UPI app is found, intentLayout is hidden while upiLayout
                    // stays visible for typed VPA entry.
                    upiApps = PaytmSDK.getPaymentsHelper().getUpiAppsInstalled(this);
                    if(upiApps != null && upiApps.size() > 0) {
                        upiAppAdapter = new UpiAppAdapter(upiApps, new UpiAppSelectionHandler(this));
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayout.VERTICAL, false);
                        upiAppsList.setLayoutManager(linearLayoutManager);
                        upiAppsList.setAdapter(upiAppAdapter);
                    } else
                        intentLayout.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if(paymentMode == 7) { // Net Banking

                netBankingLayout.setVisibility(View.VISIBLE);

                try {
                    // The bank list arrives asynchronously through NetBankingListCallback, which
                    // receives this activity.
                    PaytmSDK.getPaymentsHelper().getNBList(new NetBankingListCallback(this));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if((paymentMode == 10) || (paymentMode == 11)) { // Credit / Debit Card

                cardLayout.setVisibility(View.VISIBLE);

                if(paymentMode == 10)
                    cardTitle.setText("Enter Credit Card Details");
                else
                    cardTitle.setText("Enter Debit Card Details");

            } else if(paymentMode == 8) { // Paytm Wallet
                walletLayout.setVisibility(View.VISIBLE);

                // The order id and token pass through AppUtils.encryptAes before the request is
                // sent. This activity implements ResponseListener2, and its onResponse handles the
                // reply.
                HashMap<String, String> params = new HashMap<>();
                params.put("order_id", AppUtils.encryptAes(orderId));
                params.put("token", AppUtils.encryptAes(txnToken));
                new ApiRequest(this, this, ApiUrls.PAYTM_PAYMENT_MODES, params, this, true).execute();
            }
        }

        verifyUpiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the SDK to validate the typed VPA. On a valid result the verify button is
                // swapped for proceed_upi and a green check icon is shown; on an invalid result
                // the field shows an error.
                String upi = FormInputHelper.getTrimmedText(upiInput);
                if(upi.equals("")) {
                    upiInput.setError("Please enter UPI.");
                    upiInput.requestFocus();
                } else {
                    PaymentsDataImpl.INSTANCE.validateVPA(upi, merchantId, "TXN_TOKEN", txnToken, orderId, new PaymentMethodDataSource.Callback() {
                        @Override
                        public void onResponse(@Nullable Object data) {
                            // The cast relies on the SDK passing a VPAValidateResponse as data.
                            net.one97.paytm.nativesdk.dataSource.models.VPAValidateResponse response = (net.one97.paytm.nativesdk.dataSource.models.VPAValidateResponse) data;
                            if(response.isValid()) {
                                verifyUpiButton.setVisibility(View.GONE);
                                proceedUpiButton.setVisibility(View.VISIBLE);
                                upiInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_baseline_check_circle_green_24, 0);
                            } else {
                                upiInput.setError("Please enter valid UPI.");
                            }
                        }

                        @Override
                        public void onErrorResponse(@Nullable VolleyError volleyError, @Nullable Object data) {
                            net.one97.paytm.nativesdk.dataSource.models.VPAValidateResponse response = (net.one97.paytm.nativesdk.dataSource.models.VPAValidateResponse) data;
                            // A failed call only shows a toast; the verify button stays visible so
                            // the check can be repeated.
                            Toast.makeText(PaytmPaymentActivity.this, "Error in API", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

        upiInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit undoes an earlier verification: verify comes back, proceed hides and
                // the check icon clears. proceed_upi therefore only shows for the exact text last
                // validated.
                verifyUpiButton.setVisibility(View.VISIBLE);
                proceedUpiButton.setVisibility(View.GONE);
                upiInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        });
    }

    /**
     * Shows the progress dialog first, then builds a request from the UPI or card fields for the
     * given button id. If a field fails its check, or the id matches neither button, requestModel
     * stays null and the dialog is dismissed instead of a transaction starting.
     */
    public final void submitPayment(int viewId) {
        showProgress();
        PaymentRequestModel requestModel = null;
        if(viewId == R.id.proceed_upi) {
            String upiAddress = FormInputHelper.getTrimmedText(upiInput);
            if(!TextUtils.isEmpty(upiAddress))
                requestModel = new UpiCollectRequestModel("NONE", upiAddress, false);
            else {
                upiInput.setError("Please enter UPI.");
                upiInput.requestFocus();
            }
        } else if(viewId == R.id.proceed_card) {
            String cardNumber = FormInputHelper.getTrimmedText(cardNumberInput);
            String cvv = FormInputHelper.getTrimmedText(cardCvvInput);
            String expiry = FormInputHelper.getTrimmedText(cardExpiryInput);

            // Only emptiness is checked here; the number, CVV and expiry go into the card request
            // as trimmed text.
            if (!TextUtils.isEmpty(cardNumber) && !TextUtils.isEmpty(cvv) && !TextUtils.isEmpty(expiry)) {
                cardNumber = FormInputHelper.getTrimmedText(cardNumberInput);
                cvv = FormInputHelper.getTrimmedText(cardCvvInput);
                expiry = FormInputHelper.getTrimmedText(cardExpiryInput);

                String cardIndex = "";

                if (binInfo != null) {
                    BinInfo cardBinInfo = parseBinInfo(binInfo);
                    // no card index is taken from the BIN details
                    String binCardIndex = null;

                    if (cardBinInfo != null && !TextUtils.isEmpty(binCardIndex)) {
                        cardIndex = binCardIndex;
                    }
                }

                requestModel = new CardRequestModel(cardIndex, "NONE", cardNumber, null, cvv, expiry, null, null, "otp", null, false);

            } else {
                Toast.makeText(this, "Please fill all the details.", Toast.LENGTH_LONG).show();
            }
        }

        if(requestModel != null)
            paytmSdk.startTransaction(this, requestModel);
        else
            dismissProgress();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Asks PaytmSDK to clear its stored transaction data once this screen is destroyed.
        PaytmSDK.clearPaytmSDKData();
    }


    /**
     * Builds a fresh dialog on each call and stores it in progressDialog, which is the one
     * dismissProgress closes.
     */
    public void showProgress() {
        progressDialog = new AlertDialog.Builder(this).create();
        progressDialog.setMessage("Please wait...");
        progressDialog.show();
    }

    /**
     * Does nothing when no dialog has been created yet or the current one is already closed.
     */
    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onTransactionResponse(TransactionInfo transactionInfo) {
        dismissProgress();
        if(transactionInfo != null) {
            if(transactionInfo.getTxnInfo() != null) {
                Intent result = new Intent(this, AddMoneyPaytm.class);
                result.putExtra("Response", transactionInfo.getTxnInfo().toString());
                setResult(RESULT_OK, result);
                finish();
            }
        }
    }

    @Override
    public void networkError() { }

    @Override
    public void onBackPressedCancelTransaction() { }

    @Override
    public void onGenericError(int i, String s) { }

    /**
     * Maps the BIN JSON to a BinInfo by turning it into a string and letting Gson read the fields;
     * returns null if Gson throws.
     */
    public final BinInfo parseBinInfo(JSONObject object) {
        try {
            return new Gson().fromJson(object.toString(), BinInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onClick(View view) {
        if((view.getId() == R.id.proceed_upi) || (view.getId() == R.id.proceed_card)) {
            submitPayment(view.getId());
        } else if(view.getId() == R.id.proceed_wallet) {
            String amount = FormInputHelper.getTrimmedText(amountText);
            Boolean insufficiant;
            Double walletBalance, txnAmount;
            try {
                // The balance is the text that onResponse put in walletBalanceText; text that does
                // not parse counts as 0.0.
                walletBalance = Double.parseDouble(walletBalanceText.getText().toString().trim());
            } catch (Exception e) {
                walletBalance = 0.0;
            }
            try {
                txnAmount = Double.parseDouble(amount);
            } catch (Exception e) {
                // An amount that does not parse also counts as 0.0, so when both fail the
                // comparison is 0.0 against 0.0 and the transaction starts.
                txnAmount = 0.0;
            }

            // Insufficient only when the balance is strictly below the amount: 150.5 against 200
            // shows the toast, while 200 against 200 proceeds.
            insufficiant = walletBalance.compareTo(txnAmount) < 0;
            if(! insufficiant) {
                WalletRequestModel requestModel = new WalletRequestModel("NONE");
                paytmSdk.startTransaction(this, requestModel);
            } else {
                Toast.makeText(this,"Paytm Wallet Balance is low.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Keeps a single slash after the month. Typing 1, 2, 3 makes "123", and a '/' is inserted
     * before the third character, giving "12/3". A slash typed by hand in the third place is
     * removed, so only the inserted one remains. Backspacing "12/3" to "12/" also drops the slash,
     * leaving "12".
     */
    public TextWatcher expiryWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            if (s.length()>0 && (s.length()==3) && ('/' == s.charAt(s.length()-1))) {
                s.delete(s.length()-1, s.length());
            }

            // Editing s here re-enters afterTextChanged, but the nested call sees a length of 2 or
            // 4 and changes nothing.
            if (s.length()>0 && (s.length()==3) && Character.isDigit(s.charAt(s.length()-1))) {
                s.insert(s.length()-1, String.valueOf('/'));
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
    };

    /**
     * From six characters on, it requests BIN details through BinLookupCallback with this
     * activity. Shorter text clears binInfo, so a changed prefix is looked up again.
     */
    public TextWatcher cardBinWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String number = s.toString();
            int l = number.length();

            if(l >= 6) {
                // While binInfo remains set, further digits request nothing new.
                if(binInfo == null) {
                    PaymentsDataImpl.INSTANCE.fetchBinDetails(number, txnToken, "TXN_TOKEN", merchantId, null, new BinLookupCallback(PaytmPaymentActivity.this));
                }
            } else if(l < 6) {
                binInfo = null;
            }
        }
    };

    @Override
    public void onResponse(String response, boolean isError) {
        if(!isError) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if(jsonObject.getString("status").equals("1")) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    String iconBaseUrl = data.getString("iconBaseUrl");
                    JSONArray paymentModes = data.getJSONObject("merchantPayOption").getJSONArray("paymentModes");
                    for(int i = 0; i < paymentModes.length(); i++) {
                        JSONObject paymentMode = paymentModes.getJSONObject(i);
                        if(paymentMode.getString("displayName").equalsIgnoreCase("Paytm Balance")) {
                            JSONObject isDisabled = paymentMode.getJSONObject("isDisabled");
                            if(isDisabled.getString("status").equalsIgnoreCase("true")) {
                                String msg = isDisabled.getString("msg");
                                Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                                finish();
                            } else {
                                JSONArray payChannelOptions = paymentMode.getJSONArray("payChannelOptions");

                                // Only the first pay channel option is read, and the balance and
                                // icon are set only when it has balanceInfo.
                                if(payChannelOptions.length() > 0) {
                                    JSONObject paymentOption = payChannelOptions.getJSONObject(0);
                                    String iconUrl = paymentOption.getString("iconUrl");
                                    if(paymentOption.has("balanceInfo")) {
                                        JSONObject balanceInfo = paymentOption.getJSONObject("balanceInfo");
                                        // For example, accountBalance with value "150.50" shows
                                        // 150.50, which onClick later parses for the balance
                                        // check. The icon URL is iconBaseUrl followed directly by
                                        // iconUrl.
                                        String balance = balanceInfo.getJSONObject("accountBalance").getString("value");
                                        walletBalanceText.setText(balance);
                                        NetBankingAdapter.loadBankIcon(this, paytmIcon, iconBaseUrl + iconUrl);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    Toast.makeText(this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
