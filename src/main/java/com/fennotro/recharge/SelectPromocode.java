/*
 * Lists promocodes fetched from the server and applies the one the user taps. onCreate reads the
 * recharge amount, operator and service type from the launching intent and requests the list.
 * onResponse parses the JSON reply into string maps and hands them to PromocodeAdapter. Each row
 * shows the discount, a terms sentence and operator icons. A tap sends an encrypted apply request,
 * and the adapter handles the reply: it either returns the chosen code to the caller through
 * setResult or shows a toast.
 */
package com.fennotro.recharge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.flexbox.FlexboxLayout;
import com.fennotro.edigital_pe.R;
import com.fennotro.services.ServiceConfirm;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import common.CashbackType;
import app.network.MessageType;
import app.network.RequestTypes;
import app.network.ResponseListener2;
import app.network.ViewUtils;

public class SelectPromocode extends AppCompatActivity implements ResponseListener2 {

    public ListView promocodeList;
    /**
     * These are set in onCreate only when all three extras are present; otherwise they stay null.
     * The apply request and the result routing read them later.
     */
    public String serviceType, rechargeAmount, operatorId;

    /**
     * Handles the promocode list reply whatever isError says. If the reply is not a JSON array, or
     * an element lacks a key, parsing ends there, and the maps built so far (possibly none) still
     * go to the adapter.
     */
    @Override
    public void onResponse(String output, boolean isError) {
        ArrayList<HashMap<String, String>> promocodes = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(output);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                String promocode_id = jsonObject.getString("promocode_id");
                String promocode = jsonObject.getString("promocode");
                String description = jsonObject.getString("description");
                String min_amount = jsonObject.getString("min_amount");
                String is_for_first_recharge = jsonObject.getString("is_for_first_recharge");
                String number_of_times = jsonObject.getString("number_of_times");
                String cashback = jsonObject.getString("cashback");
                String cashback_type = jsonObject.getString("cashback_type");
                JSONArray operatorArray = jsonObject.getJSONArray("operators");

                // A non-numeric cashback or min_amount falls back to zero instead of dropping the
                // entry.
                BigDecimal cb = BigDecimal.ZERO;
                try {
                    cb = new BigDecimal(cashback);
                } catch (Exception ignored) {
                }

                BigDecimal minAmt = BigDecimal.ZERO;
                try {
                    minAmt = new BigDecimal(min_amount);
                } catch (Exception ignored) {
                }

                HashMap<String, String> hm = new HashMap<>();
                hm.put("promocode_id", promocode_id);
                hm.put("promocode", promocode);
                hm.put("description", description);
                // Amounts are normalised for display. For example, "50.00" becomes "50", and "100"
                // stays "100" because toPlainString avoids the 1E+2 form.
                hm.put("min_amount", minAmt.stripTrailingZeros().toPlainString());
                hm.put("is_for_first_recharge", is_for_first_recharge);
                hm.put("number_of_times", number_of_times);
                hm.put("cashback", cb.stripTrailingZeros().toPlainString());
                hm.put("cashback_type", cashback_type);
                // The operators array is kept as JSON text so it fits the string map; getView
                // parses it again.
                hm.put("operators", operatorArray.toString());
                promocodes.add(hm);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The adapter is set even after a parse failure, so an empty result shows the empty view.
        PromocodeAdapter promocodeAdapter = new PromocodeAdapter(SelectPromocode.this, R.layout.promocode_view, promocodes);
        promocodeList.setAdapter(promocodeAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_promocode);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.select_promocode);

        promocodeList = findViewById(R.id.lvPromocode);

        Intent intent = getIntent();
        if (intent.hasExtra("recharge_amount") && intent.hasExtra("operator_id") && intent.hasExtra("service_type")) {
            rechargeAmount = intent.getStringExtra("recharge_amount");
            operatorId = intent.getStringExtra("operator_id");
            serviceType = intent.getStringExtra("service_type");
        }
        // The request sends an empty parameter map. The last argument makes this activity the
        // listener, so the reply arrives in onResponse above.
        ApiRequest apiRequest = new ApiRequest(SelectPromocode.this, SelectPromocode.this, ApiUrls.PROMOCODE_LIST, new HashMap<>(), SelectPromocode.this, true);
        apiRequest.execute();

        // The empty layout is added over the content with the list's layout params. The ListView
        // shows it only while it has no items.
        View emptyView = getLayoutInflater().inflate(R.layout.empty_layout, null);
        addContentView(emptyView, promocodeList.getLayoutParams());
        promocodeList.setEmptyView(emptyView);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Row adapter that is also the listener for the apply request. promocodeId, promocode and
     * promocodeDescription hold the values of the last tapped row until that reply arrives.
     */
    public class PromocodeAdapter extends ArrayAdapter<HashMap<String, String>> implements ResponseListener2 {

        public Context context;
        public int layoutId;
        public ArrayList<HashMap<String, String>> items;
        public String promocodeId, promocode, promocodeDescription;

        public PromocodeAdapter(Context context, int layoutId, ArrayList<HashMap<String, String>> items) {
            super(context, layoutId, items);
            this.context = context;
            this.layoutId = layoutId;
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is ignored, so the operator
            // icons added to flexBox below never pile up on a reused row.
            View view = LayoutInflater.from(context).inflate(layoutId, null);

            TextView tvPromocode = view.findViewById(R.id.tvPromocode);
            TextView tvPromocodeDescription = view.findViewById(R.id.tvPromocodeDescription);
            TextView tvTerms = view.findViewById(R.id.tvTerms);
            LinearLayout flatLayout = view.findViewById(R.id.flat_layout);
            TextView tvFlatDiscount = view.findViewById(R.id.tvFlatAmount);
            LinearLayout percentLayout = view.findViewById(R.id.percent_layout);
            TextView tvPercentDiscount = view.findViewById(R.id.tvPercentDiscount);
            FlexboxLayout flexBox = view.findViewById(R.id.flex_box);

            HashMap<String, String> hashMap = items.get(position);
            String promocode_id = hashMap.get("promocode_id");
            String promocode = hashMap.get("promocode");
            String description = hashMap.get("description");
            String min_amount = hashMap.get("min_amount");
            String is_for_first_recharge = hashMap.get("is_for_first_recharge");
            String number_of_times = hashMap.get("number_of_times");
            String cashback = hashMap.get("cashback");
            String cashback_type = hashMap.get("cashback_type");
            String operators = hashMap.get("operators");

            tvPromocode.setText(promocode);
            tvPromocodeDescription.setText(description);
            // Only an exact match with CashbackType.PERCENT shows the percent block; any other
            // type, including an unknown one, shows the flat amount.
            if (cashback_type.equals(CashbackType.PERCENT.toString())) {
                flatLayout.setVisibility(View.GONE);
                percentLayout.setVisibility(View.VISIBLE);
                tvPercentDiscount.setText(cashback);
            } else {
                flatLayout.setVisibility(View.VISIBLE);
                percentLayout.setVisibility(View.GONE);
                tvFlatDiscount.setText(cashback);
            }

            /* Terms and conditions*/
            String applicable = getResources().getString(R.string.applicable);

            BigDecimal minAmt = BigDecimal.ZERO;
            try {
                minAmt = new BigDecimal(min_amount);
            } catch (Exception ignored) {
            }

            String terms = "";
            // Terms are built from optional parts. Example: min_amount "500",
            // is_for_first_recharge "1" and number_of_times "2" give the minimum clause, the "and"
            // word, the first-recharge clause, a period, then "can be used 2 times per user". With
            // a minimum of 0 and the flag "1", the sentence starts with the applicable word alone.
            if (minAmt.compareTo(BigDecimal.ZERO) == 1) {
                terms = (applicable) + " " + getResources().getString(R.string.min_recharge_bill_payment, min_amount);
            }

            if (is_for_first_recharge.equals("1")) {
                String ta;
                if (!terms.equals("")) {
                    ta = terms + " " + getResources().getString(R.string.and);
                } else {
                    ta = applicable;
                }

                terms = ta + " " + getResources().getString(R.string.only_for_first_recharge);
            }

            if (!terms.equals("")) {
                terms = terms + ". ";
            }

            // A missing or non-numeric count parses to 0, and the usage clause is then left out.
            Integer no = 0;
            try {
                no = Integer.parseInt(number_of_times);
            } catch (Exception ignored) {
            }

            if (no > 0) {
                terms = terms + getResources().getString(R.string.can_be_used) + " " + no + " " + getResources().getString(R.string.times_per_user);
            }

            // One icon view is inflated per operator and added to the flex box. A JSON error stops
            // at that operator and keeps the icons already added.
            try {
                JSONArray operatorArray = new JSONArray(operators);
                for (int i = 0; i < operatorArray.length(); i++) {
                    JSONObject jsonObject = operatorArray.getJSONObject(i);
                    jsonObject.getString("operator_id");
                    jsonObject.getString("operator_name");
                    String icon = jsonObject.getString("icon");

                    View optView = LayoutInflater.from(context).inflate(R.layout.operator_icon, null);
                    ImageView ivOperator = optView.findViewById(R.id.ivOperator);
                    AppUtils.loadBannerImage(context, ivOperator, icon);
                    flexBox.addView(optView);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            tvTerms.setText(terms);

            // The listener captures this row's values. The amount and operator it sends come from
            // the activity's intent extras.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    promocodeId = promocode_id;
                    PromocodeAdapter.this.promocode = promocode;
                    promocodeDescription = description;

                    HashMap<String, String> hashMap = new HashMap<>();
                    // Each parameter goes through AppUtils.encryptAes before it is sent. The
                    // adapter is passed as the listener, so the reply reaches its onResponse.
                    hashMap.put("promocode_id", AppUtils.encryptAes(promocodeId));
                    hashMap.put("amount", AppUtils.encryptAes(rechargeAmount));
                    hashMap.put("operator_id", AppUtils.encryptAes(operatorId));
                    ApiRequest apiRequest = new ApiRequest(context, SelectPromocode.this, ApiUrls.APPLY_PROMOCODE, hashMap, PromocodeAdapter.this, true);
                    apiRequest.execute();
                }
            });

            ViewUtils.applyStyle(view);
            return view;
        }

        /**
         * Only the PROMOCODE_APPLIED and PROMOCODE_NOT_APPLICABLE replies are acted on. Any other
         * output, and the isError flag, are ignored, and the screen stays open.
         */
        @Override
        public void onResponse(String output, boolean isError) {
            if (output.equals(RequestTypes.PROMOCODE_APPLIED.toString())) {
                Intent intent;
                // The result intent names a screen chosen by service type: one for the two mobile
                // types, one for DTH, and ServiceConfirm for all others. The intent is returned to
                // the caller, not started here.
                if (serviceType.equals("Prepaid-Mobile") || serviceType.equals("Postpaid-Mobile")) {
                    intent = new Intent(SelectPromocode.this, MobileRechargeConfirm.class);
                } else if (serviceType.equals("DTH")) {
                    intent = new Intent(SelectPromocode.this, DTHCustomerInfo.class);
                } else {
                    intent = new Intent(SelectPromocode.this, ServiceConfirm.class);
                }
                intent.putExtra("promocode_id", promocodeId);
                intent.putExtra("promocode", promocode);
                intent.putExtra("description", promocodeDescription);
                setResult(RESULT_OK, intent);
                finish();
            } else if (output.equals(RequestTypes.PROMOCODE_NOT_APPLICABLE.toString())) {
                AppUtils.showToast(context, MessageType.ERROR, getResources().getString(R.string.this_promocode_is_not_applicable_for_this_transaction));
            }
        }
    }
}
