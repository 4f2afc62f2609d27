/*
 * Shows the DTH plans for one operator and returns a chosen price to the caller. onCreate sends
 * the operator ID from the launching Intent to the plans endpoint, and onResponse turns the JSON
 * reply into PlanItem objects, each holding several ValidityOption price/period pairs. PlanAdapter
 * draws each plan as a row with one chip per validity, and checking a chip writes its amount into
 * that row's amount text. Tapping a row returns the amount shown as the "Amount" extra with
 * RESULT_OK and closes the screen.
 */
package com.fennotro.recharge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.ResponseListener2;
import app.network.ViewUtils;
import app.util.OperatorUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DTHPlansActivity extends AppCompatActivity implements ResponseListener2 {

    /**
     * One price/period pair: validity is a key of the plan's "rs" object and becomes the chip
     * text, and amount is that key's value, kept as a raw string and parsed only when its chip is
     * checked.
     */
    public class ValidityOption {

        public String amount;
        public String validity;
        public ValidityOption(String amount, String validity) {
            this.amount = amount;
            this.validity = validity;
        }
    }

    /**
     * One plan row, with its validity options in the order they appear in the "rs" object; the
     * first option is preselected when the row is drawn.
     */
    public class PlanItem {

        public String planName;
        public String description;
        public ArrayList<ValidityOption> validities;
        public PlanItem(String planName, String description, ArrayList<ValidityOption> validities) {
            this.planName = planName;
            this.description = description;
            this.validities = validities;
        }
    }

    public class PlanAdapter extends ArrayAdapter<PlanItem> {

        public Context context;
        public int layoutRes;
        public ArrayList<PlanItem> plans;

        public PlanAdapter(Context context, int layoutRes, ArrayList<PlanItem> plans) {
            super(context, layoutRes, plans);
            this.context = context;
            this.layoutRes = layoutRes;
            this.plans = plans;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A fresh row is inflated for every position, so the chips, listeners and click
            // handler below are all tied to this row's own amountView.
            View view = LayoutInflater.from(context).inflate(layoutRes, null);
            TextView amountView = (TextView) view.findViewById(R.id.tvPlanAmount);
            TextView descriptionView = (TextView) view.findViewById(R.id.tvDescription);
            TextView planNameView = (TextView) view.findViewById(R.id.tvPlanName);
            ChipGroup chipGroup = (ChipGroup) view.findViewById(R.id.chipGroup);

            PlanItem plan = plans.get(position);
            descriptionView.setText(plan.description);
            planNameView.setText(plan.planName);

            chipGroup.removeAllViews();

            for (int i = 0; i < plan.validities.size(); i++) {

                Chip chip = (Chip) LayoutInflater.from(context).inflate(R.layout.validity_view, null);

                ValidityOption option = plan.validities.get(i);
                chip.setText(option.validity);

                // Only a check (b true) updates the amount; an uncheck does nothing, so the text
                // keeps the price of the last checked chip.
                chip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (b) {

                            BigDecimal amount;

                            try {
                                // Unparseable amounts fall back to zero instead of failing the
                                // bind; " 199 " trims to 199, while an empty or non-numeric string
                                // shows 0.
                                amount = new BigDecimal(option.amount.trim());
                            } catch (Exception e) {
                                amount = BigDecimal.ZERO;
                            }

                            OperatorUtils.showAmount(amount, amountView);

                        }
                    }
                });

                // The listener is attached before this call, so checking the first chip runs it at
                // once and the row opens showing the first validity's amount.
                if (i == 0) {
                    chip.setChecked(true);
                }

                chipGroup.addView(chip);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The result carries the amount text currently shown, so the caller gets the
                    // price of whichever chip was last checked in this row.
                    Intent intent = new Intent(context, DTHActivity.class);
                    FormInputHelper.putTextExtra(amountView, intent, "Amount");
                    setResult(Activity.RESULT_OK, intent);
                    finish();

                }
            });

            ViewUtils.applyClickEffect(view);
            return view;
        }
    }

    public ListView planList;

    @Override
    public void onResponse(String response, boolean isError) {

        // A failed request leaves the list without an adapter, so its empty view stays visible.
        if (!isError) {

            ArrayList<PlanItem> plans = new ArrayList<>();

            try {

                JSONObject responseObject = new JSONObject(response);

                // Status "1" means plans are present; any other status shows the reply's "message"
                // text as an error toast and then installs an empty list.
                if (responseObject.getString("status").equals("1")) {

                    JSONObject messageObject;

                    // Plans sit under "data" or, when that key is absent, under "message"; either
                    // object must hold a "Plan" array.
                    if (responseObject.has("data")) {
                        messageObject = responseObject.getJSONObject("data");
                    } else {
                        messageObject = responseObject.getJSONObject("message");
                    }

                    JSONArray planArray = messageObject.getJSONArray("Plan");

                    for (int i = 0; i < planArray.length(); i++) {

                        JSONObject planObject = planArray.getJSONObject(i);
                        // Each plan object must carry "rs", "desc" and "plan_name"; a missing key
                        // throws and ends parsing, keeping only the plans read so far.
                        JSONObject validityRates = planObject.getJSONObject("rs");
                        String description = planObject.getString("desc");
                        String planName = planObject.getString("plan_name");

                        ArrayList<ValidityOption> options = new ArrayList<>();

                        // Splits the "rs" object into its single key/value pairs
                        String[] keys = validityRates.toString().substring(1, validityRates.toString().length() - 1)
                                .split(",");

                        for (int j = 0 ; j < keys.length ; j++) {

                            // Each fragment is rewrapped in braces and parsed as a one-entry
                            // object to recover its key; {"1 Month":"199","3 Months":"550"} gives
                            // the fragments "1 Month":"199" and "3 Months":"550", and each key is
                            // then looked up in validityRates for its value.
                            String OID = "{" + keys[j] + "}";

                            JSONObject optionObject = new JSONObject(OID);
                            String key = optionObject.keys().next();
                            String value = validityRates.getString(key);

                            options.add(new ValidityOption(value, key));

                        }

                        plans.add(new PlanItem(planName, description, options));

                    }

                } else {

                    String msg = responseObject.getString("message");
                    AppUtils.showToast(this, MessageType.ERROR, msg);

                }

            } catch (Exception e) {
                // A parse error is only logged; the adapter below is still installed with whatever
                // plans were built, possibly none.
                e.printStackTrace();
            }

            PlanAdapter adapter = new PlanAdapter(this, R.layout.dth_plan_view, plans);
            planList.setAdapter(adapter);

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_t_h_plans);

        getSupportActionBar().setTitle(R.string.select_plan);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        planList = (ListView) findViewById(R.id.lvPlans);

        Intent intent = getIntent();

        // Without an "OperatorID" extra no request is sent and the screen shows only the empty
        // view.
        if (intent.hasExtra("OperatorID")) {

            String operatorID = intent.getStringExtra("OperatorID");
            HashMap<String, String> params = new HashMap<>();
            // The operator ID goes through AppUtils.encryptAes before being sent as "operator_id";
            // this activity is the listener, so the reply arrives in onResponse.
            params.put("operator_id", AppUtils.encryptAes(operatorID));
            new ApiRequest(this, this, ApiUrls.DTH_PLANS, params, this, true).execute();

        }

        // The empty view is added to the content with the list's layout params and registered with
        // the ListView, which shows it while the list has no items or no adapter.
        View emptyView = getLayoutInflater().inflate(R.layout.empty_layout, null);
        addContentView(emptyView, planList.getLayoutParams());
        planList.setEmptyView(emptyView);

    }

    /**
     * The Up arrow acts like the back button before the default handling runs.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
