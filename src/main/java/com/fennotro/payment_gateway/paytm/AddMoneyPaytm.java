/*
 * Collects an amount and a payment mode for adding money, then hands the order to an in-app
 * payment SDK screen. Startup fetches the payment settings, which decide which modes the list
 * offers, and that reply chains a request for the minimum amount. onResponse tells the replies
 * apart by the shared requestType field. Pressing pay checks the amount against that minimum and
 * requires a selected mode before the order request is built. startPaytmPayment then opens the
 * payment screen with the order data, and onActivityResult reads the transaction status and closes
 * the screen on success. The inner adapter keeps the single selected mode that both payment steps
 * read.
 */
package com.fennotro.payment_gateway.paytm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.internal.firebase_auth_api.u9_2;
import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;
import com.fennotro.payment_gateway.paytm.custom_sdk.PaytmPaymentActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import net.one97.paytm.nativesdk.PaytmSDK;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.ValidationUtils;
import app.network.ApiRequest;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.ResponseListener2;
import app.network.ApiUrls;
import app.network.ViewUtils;
import app.paytm.PaytmTransactionListener;

public class AddMoneyPaytm extends AppCompatActivity implements ResponseListener2, PaytmTransactionListener {

    public EditText amountInput;
    public Button payButton;
    public TextView limitText, rangeText;
    public LinearLayout maxLimitLayout;
    public ListView paymentModeList;

    /**
     * Kept as strings because they feed straight into the instruction texts; onPayAmountClick
     * parses minAmount and treats an empty or unparsable value as 0.
     */
    public String minAmount = "", maxAmount = "";

    /**
     * paytmRequestCode (2) and the literal 9999 are the two request codes onActivityResult
     * accepts, and startPaytmPayment uses 9999.
     */
    public Integer requestType = 0, paytmRequestCode = 2;
    /**
     * The values requestType can take; each one selects a reply format in onResponse.
     */
    public final Integer fundLockStep = 1, paymentModesStep = 2, configStep = 3;

    @Override
    public void startPaytmPayment(String orderID, String MID, String txnToken, String callbackurl, String data) {
        // Expects a mode to be selected: with selectedPosition still at -1, getItem would throw.
        // onPayAmountClick checks for a selection before the order request is made.
        PaymentModeAdapter paymentModeAdapter = (PaymentModeAdapter) paymentModeList.getAdapter();
        PaymentMode paymentMode = paymentModeAdapter.getItem(paymentModeAdapter.selectedPosition);

        Intent intent = new Intent(AddMoneyPaytm.this, PaytmPaymentActivity.class);
        FormInputHelper.putTextExtra(amountInput, intent, "amount");
        intent.putExtra("payment_mode", paymentMode.paymentMode);
        intent.putExtra("order_id", orderID);
        intent.putExtra("mid", MID);
        intent.putExtra("txnToken", txnToken);
        intent.putExtra("callbackurl", callbackurl);
        // The payment screen's result comes back to onActivityResult under code 9999.
        startActivityForResult(intent, 9999);
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // isError is not checked here, so an error body is parsed like a normal reply and usually
        // ends in the catch blocks.
        if (requestType.compareTo(fundLockStep) == 0) {
            try {
                JSONObject data = new JSONObject(response);
                BigDecimal min = BigDecimal.ZERO;
                try {
                    // A missing or non-numeric lock falls back to 0, and then any positive amount
                    // passes the minimum check.
                    min = new BigDecimal(data.getString("fund_request_lock"));
                } catch (Exception ignored) { }
                // stripTrailingZeros followed by toPlainString turns "100.00" into "100" rather
                // than "1E+2".
                minAmount = min.stripTrailingZeros().toPlainString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            limitText.setText(getResources().getString(R.string.inst_1, minAmount));
        } else if (requestType.compareTo(paymentModesStep) == 0) {
            try {
                JSONArray dataArray = new JSONArray(response);
                for(int i = 0; i < dataArray.length(); i++) {
                    JSONObject object = dataArray.getJSONObject(i);

                    String paymentMode = object.getString("payment_mode");
                    String minAmountStr = object.getString("min_amount");
                    String maxAmountStr = object.getString("max_amount");

                    // Takes the limits from the first entry whose payment_mode is "7", the same
                    // code as PaymentMode.NETBAKING; if no entry matches, the earlier values stay.
                    if (paymentMode.equals(String.valueOf(7))) {
                        minAmount = minAmountStr;
                        maxAmount = maxAmountStr;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            limitText.setText(getResources().getString(R.string.inst_1, minAmount));
            rangeText.setText(getResources().getString(R.string.inst_6, maxAmount));
        } else if (requestType.compareTo(configStep) == 0) {
            try {
                JSONObject object = new JSONObject(response);

                // Each mode is offered only when its flag is the string "1". A missing key throws
                // JSONException, which leaves the list without an adapter.
                Boolean netBankingStatus = object.getString("paytm_nb").equals("1");
                Boolean debitCardStatus = object.getString("paytm_dc").equals("1");
                Boolean upiStatus = object.getString("paytm_upi").equals("1");
                Boolean walletStatus = object.getString("paytm_wallet").equals("1");
                Boolean creditCardStatus = object.getString("paytm_cc").equals("1");

                String netBankingMessage = object.getString("pytm_nb_msg");
                String creditCardMessage = object.getString("pytm_cc_msg");
                String debitCardMessage = object.getString("pytm_dc_msg");
                String upiMessage = object.getString("pytm_upi_msg");

                // The wallet message can arrive under any of three keys and the first one present
                // wins; if none is present, the wallet row shows no message.
                String walletMessage = "";
                if (object.has("pytm_wallet_msg")) {
                    walletMessage = object.getString("pytm_wallet_msg");
                } else if (object.has("paytm_charges_msg")) {
                    walletMessage = object.getString("paytm_charges_msg");
                } else if (object.has("pytm_wallet_message")) {
                    walletMessage = object.getString("pytm_wallet_message");
                }

                // Rows are added in a fixed order (UPI, net banking, credit card, debit card,
                // wallet), so list positions follow this order for whichever modes are enabled.
                ArrayList<PaymentMode> paymentModes = new ArrayList<>();

                if (upiStatus) {
                    paymentModes.add(new PaymentMode(PaymentMode.OTHER_UPI, R.drawable.ic_upi_icon, R.string.upi, upiMessage));
                }

                if (netBankingStatus) {
                    paymentModes.add(new PaymentMode(PaymentMode.NETBAKING, R.drawable.ic_baseline_account_balance_24, R.string.netbanking, netBankingMessage));
                }

                if (creditCardStatus) {
                    paymentModes.add(new PaymentMode(PaymentMode.CREDIT_CARD, R.drawable.ic_baseline_credit_card_40, R.string.credit_card, creditCardMessage));
                }

                if (debitCardStatus) {
                    paymentModes.add(new PaymentMode(PaymentMode.DEBIT_CARD, R.drawable.ic_baseline_credit_card_40, R.string.debit_card, debitCardMessage));
                }

                if (walletStatus) {
                    paymentModes.add(new PaymentMode(PaymentMode.WALLET, R.drawable.ic_baseline_account_balance_wallet_24, R.string.wallet, walletMessage));
                }

                PaymentModeAdapter paymentModeAdapter = new PaymentModeAdapter(AddMoneyPaytm.this, R.layout.payment_mode_view, paymentModes);
                paymentModeList.setAdapter(paymentModeAdapter);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The minimum-amount request is sent even if parsing failed above, so the limit text
            // still gets filled.
            requestType = fundLockStep;
            HashMap<String, String> params = new HashMap<>();
            new ApiRequest(AddMoneyPaytm.this, AddMoneyPaytm.this, ApiUrls.FUND_REQUEST_LOCK, params, AddMoneyPaytm.this, true).execute();
        }
    }

    public void onPayAmountClick(View view) {
        // An empty or non-numeric amount becomes 0 and is rejected by the first check below.
        String amountStr = FormInputHelper.getTrimmedText(amountInput);

        Double amount, min = 0.0;

        try {
            amount = Double.parseDouble(amountStr);
        } catch (Exception e) {
            amount = 0.0;
        }

        try {
            min = Double.parseDouble(minAmount);
        } catch (Exception ignored) { }

        Boolean canContinue = false;
        // -1 means either that the settings have not loaded yet (no adapter) or that no row has
        // been tapped.
        int paymentModePosition = paymentModeList.getAdapter() == null ? -1 : ((PaymentModeAdapter) paymentModeList.getAdapter()).selectedPosition;

        try {
            Double.parseDouble(maxAmount);
        } catch(Exception ignored) { }

        // Checks run in order and only the first failure is reported; for example, minAmount "100"
        // with input "50" shows the inst_1 minimum message. An amount equal to the minimum passes.
        if (amount.compareTo(0.0) <= 0) {
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else if (amount.compareTo(min) < 0) {
            amountInput.setError(getResources().getString(R.string.inst_1, minAmount));
            amountInput.requestFocus();
        } else if (paymentModePosition < 0) {
            AppUtils.showToast(AddMoneyPaytm.this, MessageType.ERROR, getResources().getString(R.string.please_select_payment_mode));
        } else {
            canContinue = true;
        }

        if (canContinue) {
            PaymentModeAdapter paymentModeAdapter = (PaymentModeAdapter) paymentModeList.getAdapter();
            PaymentMode paymentMode = paymentModeAdapter.getItem(paymentModeAdapter.selectedPosition);

            // The request carries the amount and the selected mode's numeric code, with the code
            // AES-encrypted through AppUtils.
            HashMap<String, String> params = new HashMap<>();
            ValidationUtils.putText(amountInput, params, "amount");
            params.put("payment_mode", AppUtils.encryptAes(String.valueOf(paymentMode.paymentMode)));
            u9_2 pd = new u9_2(AddMoneyPaytm.this, AddMoneyPaytm.this, ApiUrls.PAYTM_CREATE_ORDER, params, AddMoneyPaytm.this, true, 10);
            pd.f();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes read the same STATUS and RESPMSG fields, but from differently cased
        // extras, "response" and "Response". A null intent is ignored, and JSON errors are only
        // logged.
        if (requestCode == paytmRequestCode && data != null) {
            try {
                String str = data.getStringExtra("response");
                JSONObject jsonObject = new JSONObject(str);
                String status = jsonObject.getString("STATUS");
                String statusMesasge = jsonObject.getString("RESPMSG");
                // Only TXN_SUCCESS closes the screen; any other status shows RESPMSG as an error
                // and leaves the form open for another try.
                if (status.equals("TXN_SUCCESS")) {
                    AppUtils.showToast(AddMoneyPaytm.this, MessageType.SUCCESS, statusMesasge);
                    finish();
                } else {
                    AppUtils.showToast(AddMoneyPaytm.this, MessageType.ERROR, statusMesasge);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 9999 && data != null) {
            try {
                String str = data.getStringExtra("Response");
                JSONObject jsonObject = new JSONObject(str);
                String status = jsonObject.getString("STATUS");
                String statusMesasge = jsonObject.getString("RESPMSG");
                if (status.equals("TXN_SUCCESS")) {
                    AppUtils.showToast(AddMoneyPaytm.this, MessageType.SUCCESS, statusMesasge);
                    finish();
                } else {
                    AppUtils.showToast(AddMoneyPaytm.this, MessageType.ERROR, statusMesasge);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_paytm);
        // The SDK is initialised with the application before any payment screen can be started
        // from here.
        PaytmSDK.init(getApplication());
        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        amountInput = findViewById(R.id.txtUPIAmount);
        payButton = findViewById(R.id.btnPayAmount);
        limitText = findViewById(R.id.text1);
        maxLimitLayout = findViewById(R.id.maxLimitLayout);
        rangeText = findViewById(R.id.text2);
        paymentModeList = findViewById(R.id.lvPaymentModes);

        maxLimitLayout.setVisibility(View.GONE);
        ViewUtils.styleView(payButton);

        Intent intent = getIntent();
        if (intent.hasExtra("isDMT")) {
            intent.getBooleanExtra("isDMT", false);
        }

        // Settings are fetched first, and their reply in onResponse chains the minimum-amount
        // request.
        requestType = configStep;
        new ApiRequest(AddMoneyPaytm.this, this, ApiUrls.PAYTM_SETTINGS, new HashMap<>(), this, true).execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * One selectable row: the code sent to the server, plus the icon, title and message it
     * displays. The private constants are still readable by the enclosing activity, which uses
     * them when building rows.
     */
    public class PaymentMode {
        private static final int OTHER_UPI = 9;
        private static final int NETBAKING = 7;
        private static final int CREDIT_CARD = 10;
        private static final int DEBIT_CARD = 11;
        private static final int WALLET = 8;

        public int paymentMode;
        public int iconResId;
        public int titleResId;
        public String message;

        public PaymentMode(int paymentMode, int iconResId, int titleResId, String message) {
            this.paymentMode = paymentMode;
            this.iconResId = iconResId;
            this.titleResId = titleResId;
            this.message = message;
        }

    }

    /**
     * Keeps the one selected row in selectedPosition, which is -1 until a tap; AddMoneyPaytm reads
     * it both when validating and when starting payment.
     */
    public class PaymentModeAdapter extends ArrayAdapter<PaymentMode> {

        public Context context;
        public int layoutResId;
        public ArrayList<PaymentMode> items;
        public int selectedPosition = -1;

        public PaymentModeAdapter(Context context, int layoutResourceId, ArrayList<PaymentMode> items) {
            super(context, layoutResourceId, items);
            this.context = context;
            this.layoutResId = layoutResourceId;
            this.items = items;
        }

        @NonNull
        @Override
        public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // A new row is inflated on every call instead of reusing convertView, so each row's
            // listener and highlight are always built from the current state.
            View view = LayoutInflater.from(context).inflate(layoutResId, null);
            ImageView imageView = view.findViewById(R.id.ivImage);
            TextView titleText = view.findViewById(R.id.tvPaymentMode);
            RelativeLayout backgroundLayout = view.findViewById(R.id.background_layout);
            LinearLayout triangleLayout = view.findViewById(R.id.triangle_layout);
            TextView messageText = view.findViewById(R.id.tvMessage);

            PaymentMode mode = items.get(position);

            imageView.setImageResource(mode.iconResId);
            titleText.setText(mode.titleResId);
            messageText.setText(mode.message);

            // The selected row gets the primary-colour border and its triangle marker, and every
            // other row gets the gray border.
            if(selectedPosition == position) {
                backgroundLayout.setBackground(context.getResources().getDrawable(R.drawable.background_white_color_primary_border, null));
                triangleLayout.setVisibility(View.VISIBLE);
            } else {
                backgroundLayout.setBackground(context.getResources().getDrawable(R.drawable.background_white_gray_border, null));
                triangleLayout.setVisibility(View.GONE);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // notifyDataSetChanged redraws every row, so the previously selected row loses
                    // its highlight.
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            });

            ViewUtils.styleView(view);
            return view;
        }
    }
}
