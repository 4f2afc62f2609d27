/*
 * Shows recharge plans, either from a list passed in the Plans extra or fetched from the server
 * using the mobile number and operator ID extras. Tapping a plan returns its amount and
 * description as this activity's result and closes the screen. The result intent names Service or
 * MobileActivity depending on isDynamicService.
 */
package com.fennotro.recharge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.FormInputHelper;
import com.fennotro.data.ListDataItem;
import com.fennotro.edigital_pe.R;
import com.fennotro.services.Service;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.ResponseListener2;
import app.network.ViewUtils;

public class PlansActivity extends AppCompatActivity implements ResponseListener2 {

    public ListView plansList;

    /**
     * Set only on the server-fetch path in onCreate, so when plans arrive through the Plans extra
     * it stays false and results name MobileActivity.
     */
    public Boolean isDynamicService = false;

    /**
     * Expects an object with a records array. Entries whose desc is the literal "null" are
     * skipped; for example, records of {rs "199", desc "28 days"} and {rs "10", desc "null"} give
     * one row. A parse error happens before setAdapter, so nothing is listed and the empty view
     * shows.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                ArrayList<ListDataItem> plans = new ArrayList<>();
                JSONArray jsonArray = jsonObject.getJSONArray("records");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jObject = jsonArray.getJSONObject(i);
                    String description = jObject.getString("desc");
                    if(!description.equals("null")) {
                        String rs = jObject.getString("rs");
                        plans.add(new ListDataItem(0, rs, description));
                    }
                }
                PlanAdapter planAdapter = new PlanAdapter(this, R.layout.plan_view, plans);
                plansList.setAdapter(planAdapter);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plans);

        getSupportActionBar().setTitle(R.string.select_plan);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        plansList = findViewById(R.id.lvPlans);
        ArrayList<ListDataItem> plans = new ArrayList<>();
        Intent intent = getIntent();
        if (intent.hasExtra("Plans")) {
            // The extra must hold a serialized ArrayList of ListDataItem; the cast is unchecked.
            plans = (ArrayList<ListDataItem>) intent.getSerializableExtra("Plans");
            PlanAdapter planAdapter = new PlanAdapter(this, R.layout.plan_view, plans);
            plansList.setAdapter(planAdapter);
        } else {
            // The fetch runs only when all four extras are present; otherwise no request is made
            // and the list stays empty.
            if (intent.hasExtra("MobileNumber") && intent.hasExtra("OperatorID") && intent.hasExtra("Operator") && intent.hasExtra("OperatorImage")) {
                String number = intent.getStringExtra("MobileNumber");
                String operatorID = intent.getStringExtra("OperatorID");
                String operatorName = intent.getStringExtra("Operator");
                byte[] byteArray = intent.getByteArrayExtra("OperatorImage");

                if(intent.hasExtra("IsDynamicService")) {
                    isDynamicService = intent.getBooleanExtra("IsDynamicService", false);
                }

                HashMap<String, String> params = new HashMap<String, String>();
                // Both the number and the operator ID are encrypted with AppUtils.encryptAes
                // before they go into the request.
                params.put("number", AppUtils.encryptAes(number));
                params.put("operator", AppUtils.encryptAes(operatorID));
                ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.PLANS, params, this, true);
                apiRequest.execute();
            }
        }

        // The empty view is added over the content using the list's layout params, and ListView
        // shows it whenever the list has no adapter or no rows.
        View emptyView = getLayoutInflater().inflate(R.layout.empty_layout, null);
        addContentView(emptyView, plansList.getLayoutParams());
        plansList.setEmptyView(emptyView);
    }

    /**
     * Builds one row per plan and turns a tap on a row into this activity's result.
     */
    public class PlanAdapter extends ArrayAdapter<ListDataItem> {

        public Context context;
        public ArrayList<ListDataItem> plans;
        public int layoutResId;

        public PlanAdapter(Context context, int layoutResource, ArrayList<ListDataItem> plans) {
            super(context, layoutResource, plans);
            this.context = context;
            this.plans = plans;
            this.layoutResId = layoutResource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // A new view is inflated on every call and convertView is ignored, so each row gets a
            // fresh click listener bound to its own plan.
            convertView = inflater.inflate(layoutResId, null);

            TextView tvPlanAmount = (TextView) convertView.findViewById(R.id.tvPlanAmount);
            TextView tvDescription = (TextView) convertView.findViewById(R.id.tvDescription);

            final ListDataItem plan = plans.get(position);
            tvDescription.setText(plan.getDescription());
            tvPlanAmount.setText(plan.getRechargeAmount());

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent;
                    if (isDynamicService) {
                        intent = new Intent(context, Service.class);
                    } else {
                        intent = new Intent(context, MobileActivity.class);
                    }

                    // The values returned are copied from the displayed text views under the keys
                    // Amount and Description. setResult followed by finish delivers them to the
                    // activity that started this one.
                    FormInputHelper.putTextExtra(tvPlanAmount, intent, "Amount");
                    FormInputHelper.putTextExtra(tvDescription, intent, "Description");
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            ViewUtils.applyClickFeedback(convertView);
            return convertView;
        }
    }

    /**
     * Makes the action-bar up arrow behave the same as the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
