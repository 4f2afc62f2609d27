/*
 * Lists the ways to add money as a grid built from two chained server requests. onCreate asks for
 * per-mode amount limits with requestStep set to modesStep. When that reply arrives, onResponse
 * stores it in amountLimits, switches requestStep to optionsStep and asks for the enabled options.
 * The second reply becomes PaymentOption entries whose min and max come from getMinAmount and
 * getMaxAmount, so the limits must load first. Tapping an entry opens AddMoneyNew with that option
 * and the three gateway keys, then closes this screen.
 */
package com.fennotro.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennotro.data.PaymentOption;
import com.fennotro.edigital_pe.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.ResponseListener2;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Both requests report back to the single onResponse, so requestStep is the only thing that tells
 * the two replies apart.
 */
public class AddMoneyOptions extends AppCompatActivity implements ResponseListener2 {

    public GridView optionsGrid;
    /**
     * Holds modesStep or optionsStep for the reply in flight. onResponse compares it with
     * compareTo, which compares values rather than Integer references.
     */
    public Integer requestStep = 0;
    public final Integer optionsStep = 6;
    public final Integer modesStep = 1;
    /**
     * The options reply fills these. They are read both when entries are built and when an entry
     * is tapped, and keep their initial values until that reply parses.
     */
    public String paytmApiKey = "", payuApiKey = "", razorpayApiKey = "";
    /**
     * Holds limit rows carrying payment_mode, api_id, min_amount and max_amount, as read by the
     * two lookups. It stays empty until the limits reply parses.
     */
    public JSONArray amountLimits = new JSONArray();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_options);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        optionsGrid = findViewById(R.id.gvOptions);

        // This is set before sending, so the first reply is parsed as limits.
        requestStep = modesStep;
        HashMap<String, String> params = new HashMap<>();
        // AppUtils.currentUser must already be set; otherwise this dereference fails before any
        // request goes out.
        params.put("customer_type", AppUtils.encryptAes(AppUtils.currentUser.getType()));
        new ApiRequest(this, this, ApiUrls.PAYMENT_MODE_LIMITS, params, this, true).execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // On an error reply nothing changes: no grid is built, and in the first step the options
        // request is never sent.
        if (!isError) {
            // This branch is tested first, but the limits reply always comes first, since onCreate
            // starts with modesStep.
            if (requestStep.compareTo(optionsStep) == 0) {
                try {
                    // getString throws JSONException for any missing key, so one absent field
                    // drops the whole list and leaves the grid empty. A flag counts as on only
                    // when its text is exactly "1"; anything else, "true" included, is off.
                    JSONObject jsonObject = new JSONObject(response);
                    Boolean isUPI = jsonObject.getString("upi").equals("1");
                    Boolean isUPIApp = jsonObject.getString("upi_apps").equals("1");
                    String paymentGatewayMsg = jsonObject.getString("pgw_msg");
                    String upiMsg = jsonObject.getString("upi_msg");
                    String upiAppMsg = jsonObject.getString("upi_app_msg");
                    Boolean isICICI = jsonObject.getString("icici_bank").equals("1");
                    String iciciMsg = jsonObject.getString("icici_bank_msg");
                    Boolean isCollectPayAvailable = jsonObject.getString("collect_pay").equals("1");
                    Boolean isQRAvailable = jsonObject.getString("qr").equals("1");
                    Boolean isPGW = jsonObject.getString("pgw_status").equals("1");
                    Boolean isPGNetbanking = jsonObject.getString("pgw_netbanking").equals("1");
                    Boolean isPGCard = jsonObject.getString("pgw_card").equals("1");
                    Boolean isPGUPI = jsonObject.getString("pgw_upi").equals("1");
                    Boolean isPGWallet = jsonObject.getString("pgw_wallet").equals("1");
                    Boolean isPGCreditCard = jsonObject.getString("pgw_credit_card").equals("1");
                    String pgwNbMsg = jsonObject.getString("pgw_nb_msg");
                    String pgwWalletMsg = jsonObject.getString("pgw_wallet_msg");
                    String pgwUpiMsg = jsonObject.getString("pgw_upi_msg");
                    String pgwCcMsg = jsonObject.getString("pgw_cc_msg");
                    String pgwDcMsg = jsonObject.getString("pgw_dc_msg");
                    Boolean isPaytm = jsonObject.getString("paytm").equals("1");
                    String paymentMessage = jsonObject.getString("paytm_message");
                    Boolean isPaytmNb = jsonObject.getString("paytm_nb").equals("1");
                    Boolean isPaytmDc = jsonObject.getString("paytm_dc").equals("1");
                    Boolean isPaytmUpi = jsonObject.getString("paytm_upi").equals("1");
                    Boolean isPaytmWallet = jsonObject.getString("paytm_wallet").equals("1");
                    Boolean isPaytmCc = jsonObject.getString("paytm_cc").equals("1");
                    String paytmNbMessage = jsonObject.getString("pytm_nb_msg");
                    String paytmCcMessage = jsonObject.getString("pytm_cc_msg");
                    String paytmDcMessage = jsonObject.getString("pytm_dc_msg");
                    String paytmUpiMessage = jsonObject.getString("pytm_upi_msg");
                    Boolean isRazorpay = jsonObject.getString("razor_gateway").equals("1");
                    Boolean isRazorpayNb = jsonObject.getString("razor_nb").equals("1");
                    Boolean isRazorpayCc = jsonObject.getString("razor_cc").equals("1");
                    Boolean isRazorpayDc = jsonObject.getString("razor_dc").equals("1");
                    Boolean isRazorpayUpi = jsonObject.getString("razor_upi").equals("1");
                    Boolean isRazorpayWallet = jsonObject.getString("razor_wallet").equals("1");
                    Boolean isVpa = jsonObject.getString("vpa").equals("1");
                    String razorpayNbMessage = jsonObject.getString("razor_nb_msg");
                    String razorpayCcMessage = jsonObject.getString("razor_cc_msg");
                    String razorpayDcMessage = jsonObject.getString("razor_dc_msg");
                    String razorpayUpiMessage = jsonObject.getString("razor_upi_msg");
                    String razorpayWalletMessage = jsonObject.getString("razor_wallet_msg");
                    String vpaMessage = jsonObject.getString("vpa_msg");
                    // These keys are stored in fields because the click handler sends all three,
                    // whichever gateway an entry uses.
                    paytmApiKey = jsonObject.getString("paytm_api");
                    payuApiKey = jsonObject.getString("payu_api");
                    razorpayApiKey = jsonObject.getString("razorpay_api");

                    // The order of the adds is the display order: UPI-type entries, then collect
                    // pay, then netbanking, credit card, debit card and wallet (each as PayUMoney,
                    // Paytm, Razorpay), and bank transfer last.
                    ArrayList<PaymentOption> paymentOptionList = new ArrayList<>();
                    if (isUPI)
                        paymentOptionList.add(new PaymentOption(1, "Open UPI Payment", R.drawable.m2_upi, upiMsg, null, getMinAmount(1, null), getMaxAmount(1, null)));

                    if (isUPIApp)
                        paymentOptionList.add(new PaymentOption(2, "UPI App Payment", R.drawable.m2_upi, upiAppMsg, null, getMinAmount(2, null), getMaxAmount(2, null)));

                    if (isICICI)
                        paymentOptionList.add(new PaymentOption(3, "ICICI UPI", R.drawable.m2_upi, iciciMsg, null, getMinAmount(3, null), getMaxAmount(3, null)));

                    // The three gateways share mode code 9, so only the api key passed to the
                    // lookups tells their limits apart. For example, with payuApiKey "k1", only a
                    // row with payment_mode "9" and api_id "k1" supplies this entry's min and max.
                    if (isPGW && isPGUPI)
                        paymentOptionList.add(new PaymentOption(9, "PayUMoney UPI", R.drawable.m2_upi, pgwUpiMsg, payuApiKey, getMinAmount(9, payuApiKey), getMaxAmount(9, payuApiKey)));
                    if (isPaytm && isPaytmUpi)
                        paymentOptionList.add(new PaymentOption(9, "Paytm UPI", R.drawable.m2_upi, paytmUpiMessage, paytmApiKey, getMinAmount(9, paytmApiKey), getMaxAmount(9, paytmApiKey)));
                    if (isRazorpay && isRazorpayUpi)
                        paymentOptionList.add(new PaymentOption(9, "Razorpay UPI", R.drawable.m2_upi, razorpayUpiMessage, razorpayApiKey, getMinAmount(9, razorpayApiKey), getMaxAmount(9, razorpayApiKey)));

                    // This entry needs both the Razorpay switch and the vpa flag, and it looks up
                    // limits under mode 12.
                    if (isRazorpay && isVpa)
                        paymentOptionList.add(new PaymentOption(12, "Razorpay VPA", R.drawable.m2_upi, vpaMessage, razorpayApiKey, getMinAmount(12, razorpayApiKey), getMaxAmount(12, razorpayApiKey)));

                    // The message comes from app resources, not the reply, and the lookup ignores
                    // api_id because the key is null.
                    if (isCollectPayAvailable)
                        paymentOptionList.add(new PaymentOption(5, "Collect Pay Request", R.drawable.m2_upi, getResources().getString(R.string.collect_pay_request_msg), null, getMinAmount(5, null), getMaxAmount(5, null)));

                    if (isPGW && isPGNetbanking)
                        paymentOptionList.add(new PaymentOption(7, "PayUMoney Netbanking", R.drawable.m2_netbanking, pgwNbMsg, payuApiKey, getMinAmount(7, payuApiKey), getMaxAmount(7, payuApiKey)));
                    if (isPaytm && isPaytmNb)
                        paymentOptionList.add(new PaymentOption(7, "Paytm Netbanking", R.drawable.m2_netbanking, paytmNbMessage, paytmApiKey, getMinAmount(7, paytmApiKey), getMaxAmount(7, paytmApiKey)));
                    if (isRazorpay && isRazorpayNb)
                        paymentOptionList.add(new PaymentOption(7, "Razorpay Netbanking", R.drawable.m2_netbanking, razorpayNbMessage, razorpayApiKey, getMinAmount(7, razorpayApiKey), getMaxAmount(7, razorpayApiKey)));

                    if (isPGW && isPGCreditCard)
                        paymentOptionList.add(new PaymentOption(10, "PayUMoney Credit Card", R.drawable.m2_credit_card, pgwCcMsg, payuApiKey, getMinAmount(10, payuApiKey), getMaxAmount(10, payuApiKey)));
                    if (isPaytm && isPaytmCc)
                        paymentOptionList.add(new PaymentOption(10, "Paytm Credit Card", R.drawable.m2_credit_card, paytmCcMessage, paytmApiKey, getMinAmount(10, paytmApiKey), getMaxAmount(10, paytmApiKey)));
                    if (isRazorpay && isRazorpayCc)
                        paymentOptionList.add(new PaymentOption(10, "Razorpay Credit Card", R.drawable.m2_credit_card, razorpayCcMessage, razorpayApiKey, getMinAmount(10, razorpayApiKey), getMaxAmount(10, razorpayApiKey)));

                    if (isPGW && isPGCard)
                        paymentOptionList.add(new PaymentOption(11, "PayUMoney Debit Card", R.drawable.m2_debit_card, pgwDcMsg, payuApiKey, getMinAmount(11, payuApiKey), getMaxAmount(11, payuApiKey)));
                    if (isPaytm && isPaytmDc)
                        paymentOptionList.add(new PaymentOption(11, "Paytm Debit Card", R.drawable.m2_debit_card, paytmDcMessage, paytmApiKey, getMinAmount(11, paytmApiKey), getMaxAmount(11, paytmApiKey)));
                    if (isRazorpay && isRazorpayDc)
                        paymentOptionList.add(new PaymentOption(11, "Razorpay Debit Card", R.drawable.m2_debit_card, razorpayDcMessage, razorpayApiKey, getMinAmount(11, razorpayApiKey), getMaxAmount(11, razorpayApiKey)));

                    if (isPGW && isPGWallet)
                        paymentOptionList.add(new PaymentOption(8, "PayUMoney Wallet", R.drawable.m2_wallet_payment, pgwWalletMsg, payuApiKey, getMinAmount(8, payuApiKey), getMaxAmount(8, payuApiKey)));
                    // The Paytm wallet entry shows the general paytm_message text.
                    if (isPaytm && isPaytmWallet)
                        paymentOptionList.add(new PaymentOption(8, "Paytm Wallet", R.drawable.m2_wallet_payment, paymentMessage, paytmApiKey, getMinAmount(8, paytmApiKey), getMaxAmount(8, paytmApiKey)));
                    if (isRazorpay && isRazorpayWallet)
                        paymentOptionList.add(new PaymentOption(8, "Razorpay Wallet", R.drawable.m2_wallet_payment, razorpayWalletMessage, razorpayApiKey, getMinAmount(8, razorpayApiKey), getMaxAmount(8, razorpayApiKey)));

                    // This entry is added unconditionally, so once the reply parses the grid
                    // always has at least one entry.
                    paymentOptionList.add(new PaymentOption(6, "Bank Transfer Request", R.drawable.ic_money_transfer, getResources().getString(R.string.manually_add_fund_request), null, getMinAmount(6, null), getMaxAmount(6, null)));

                    // Each options reply builds a new adapter that replaces any earlier one.
                    PaymentOptionAdapter adapter = new PaymentOptionAdapter(AddMoneyOptions.this, R.layout.add_money_options_view, paymentOptionList);
                    optionsGrid.setAdapter(adapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (requestStep.compareTo(modesStep) == 0) {
                try {
                    // If parsing throws, amountLimits keeps its earlier value and the options
                    // request is never sent.
                    amountLimits = new JSONArray(response);

                    // This is switched before the second request so that its reply is parsed as
                    // options.
                    requestStep = optionsStep;
                    new ApiRequest(this, AddMoneyOptions.this, ApiUrls.ADD_MONEY_OPTIONS, new HashMap<>(), AddMoneyOptions.this, true).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Scans amountLimits in order and returns max_amount from the first row whose payment_mode
     * text equals the code and, when apiKey is non-null, whose api_id equals apiKey; a null apiKey
     * accepts any api_id. With no match it returns "0.00". For rows (mode "9", api "a", max
     * "5000") then (mode "9", api "b", max "2000"), the call (9,"b") skips the first and returns
     * "2000", while (9,null) returns "5000".
     */
    public final String getMaxAmount(int paymentOption, String apiKey) {
        String amount = "0.00";
        try {
            for (int i = 0; i < amountLimits.length(); i++) {
                JSONObject jsonObject = amountLimits.getJSONObject(i);
                String paymentMode = jsonObject.getString("payment_mode");
                // This is read before the mode test, so a row missing max_amount throws and ends
                // the scan with "0.00", even if a later row would match.
                String maxAmount = jsonObject.getString("max_amount");
                if (String.valueOf(paymentOption).equals(paymentMode)) {
                    if (apiKey == null || apiKey.equals(jsonObject.getString("api_id"))) {
                        return maxAmount;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return amount;
    }

    /**
     * Same lookup as getMaxAmount but returns min_amount. For example, (6,null) with no row for
     * mode "6" gives "0.00".
     */
    public final String getMinAmount(int paymentOption, String apiKey) {
        String amount = "0.00";
        try {
            for (int i = 0; i < amountLimits.length(); i++) {
                JSONObject jsonObject = amountLimits.getJSONObject(i);
                String paymentMode = jsonObject.getString("payment_mode");
                String minAmount = jsonObject.getString("min_amount");
                // The int code is compared as text, so payment_mode must read exactly "6" (not
                // "06") to match 6.
                if (String.valueOf(paymentOption).equals(paymentMode)) {
                    if (apiKey == null || apiKey.equals(jsonObject.getString("api_id"))) {
                        return minAmount;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return amount;
    }

    /**
     * Renders each PaymentOption as a grid cell. As an inner class it reads the activity's key
     * fields at the moment of the tap.
     */
    public class PaymentOptionAdapter extends ArrayAdapter<PaymentOption> {

        public Context context;
        public int layoutId;
        public ArrayList<PaymentOption> items;

        public PaymentOptionAdapter(Context context, int layoutResourceId, ArrayList<PaymentOption> items) {
            super(context, layoutResourceId, items);

            this.context = context;
            this.layoutId = layoutResourceId;
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh cell is inflated on each call, with a null parent, rather than reusing
            // convertView.
            convertView = LayoutInflater.from(context).inflate(layoutId, null);

            final ImageView imageView = convertView.findViewById(R.id.imageView);
            TextView tvTitle = convertView.findViewById(R.id.tvTitle);
            TextView tvMessage = convertView.findViewById(R.id.tvMessage);
            TextView tvMinimumAmount = convertView.findViewById(R.id.tvMinimumAmount);
            TextView tvMaximumAmount = convertView.findViewById(R.id.tvMaximumAmount);

            final PaymentOption option = items.get(position);
            imageView.setImageResource(option.getIcon());
            tvTitle.setText(option.getTitle());
            tvMessage.setText(option.getMessage());
            // Amounts are shown exactly as the lookups returned them, for example "Min. Amt. ₹
            // 0.00" when no limit row matched.
            tvMinimumAmount.setText("Min. Amt. ₹ " + option.getMin_amt());
            tvMaximumAmount.setText("Max. Amt. ₹ " + option.getMax_amt());

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The option travels as an extra, so PaymentOption must be Serializable or
                    // Parcelable. All three keys are sent whatever gateway the option uses.
                    Intent intent = new Intent(context, AddMoneyNew.class);
                    intent.putExtra("PaymentOption", option);
                    intent.putExtra("paytm_api", paytmApiKey);
                    intent.putExtra("payu_api", payuApiKey);
                    intent.putExtra("razorpay_api", razorpayApiKey);

                    startActivity(intent);
                    // finish removes this screen, so going back from AddMoneyNew skips the option
                    // list.
                    finish();
                }
            });

            return convertView;
        }
    }
}
