/*
 * Shows mobile recharge plans as one tab per plan type, with a ViewPager page behind each tab.
 * onCreate either takes a ready list of MobilePlan objects from the "Plans" extra, or, when the
 * operator and circle extras are present, posts the encrypted operator and circle IDs to the
 * mobile plans endpoint and waits for onResponse. Both paths end the same way: they add a tab per
 * plan, build a PlansPagerAdapter from the tab count and the list, and link pager swipes to tab
 * selection and tab taps back to the pager.
 */
package com.fennotro.recharge;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.fennotro.data.MobilePlan;
import com.fennotro.data.MobilePlanDetails;
import com.fennotro.edigital_pe.R;

import app.dth.listeners.MobilePlansTabListener;
import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.PlansPagerAdapter;
import app.network.ResponseListener2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobilePlansActivity extends AppCompatActivity implements ResponseListener2 {

    public TabLayout tabLayout;
    public ViewPager viewPager;
    /**
     * Read from the "IsDynamicService" extra in onCreate before the plans request is sent, so
     * onResponse can hand it to PlansPagerAdapter; it stays false on the "Plans" path.
     */
    public Boolean isDynamicService = false;

    /**
     * Expects a status field plus a records object whose keys are plan types and whose values are
     * arrays of plans; an error reply changes nothing on screen.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            ArrayList<MobilePlan> plans = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Any status other than "1" leaves plans empty, so no tabs are added and the
                // adapter gets a count of zero.
                if (jsonObject.getString("status").equals("1")) {
                    JSONObject records = jsonObject.getJSONObject("records");
                    Iterator<String> types = records.keys();
                    while (types.hasNext()) {
                        String type = types.next();
                        // Each key becomes one MobilePlan, so the tab order follows the order
                        // records.keys() returns.
                        JSONArray plansArray = records.getJSONArray(type);
                        ArrayList<MobilePlanDetails> mobilePlans = new ArrayList<>();
                        for (int i = 0; i < plansArray.length(); i++) {
                            JSONObject planDetails = plansArray.getJSONObject(i);
                            // Every entry needs rs, desc and validity; one missing field throws
                            // and ends the parse, but types already added to plans still get tabs
                            // below.
                            String amount = planDetails.getString("rs");
                            String description = planDetails.getString("desc");
                            String validity = planDetails.getString("validity");
                            mobilePlans.add(new MobilePlanDetails(description, amount, validity));
                        }
                        plans.add(new MobilePlan(type, mobilePlans, false, new ArrayList<>()));
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

            // Adds one tab per parsed plan in list order; the adapter is then given the resulting
            // tab count together with the same list.
            for (int i = 0; i < plans.size(); i++) {
                MobilePlan plan = plans.get(i);
                tabLayout.addTab(tabLayout.newTab().setText(plan.getType()));
            }
            PlansPagerAdapter adapter = new PlansPagerAdapter(getSupportFragmentManager(), MobilePlansActivity.this, tabLayout.getTabCount(), plans, isDynamicService);
            viewPager.setAdapter(adapter);
            // Swipes update the selected tab here, and the tab listener added next moves the pager
            // when a tab is tapped.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

            tabLayout.addOnTabSelectedListener(new MobilePlansTabListener(MobilePlansActivity.this));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_plans);

        getSupportActionBar().setTitle(R.string.select_plan);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        Intent intent = getIntent();
        // A caller that already holds the plans passes them as a serializable list, so no request
        // is sent and onResponse is not reached from this path.
        if (intent.hasExtra("Plans")) {
            ArrayList<MobilePlan> plans = (ArrayList<MobilePlan>) intent.getSerializableExtra("Plans");
            for (int i = 0; i < plans.size(); i++) {
                MobilePlan plan = plans.get(i);
                tabLayout.addTab(tabLayout.newTab().setText(plan.getType()));
            }
            PlansPagerAdapter adapter = new PlansPagerAdapter(getSupportFragmentManager(), MobilePlansActivity.this, tabLayout.getTabCount(), plans);
            viewPager.setAdapter(adapter);
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabUnselected(@NonNull TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(@NonNull TabLayout.Tab tab) {
                }

                @Override
                public void onTabSelected(@NonNull TabLayout.Tab tab) {
                    // Tapping a tab moves the pager to the same position; unselect and reselect
                    // need no action.
                    viewPager.setCurrentItem(tab.getPosition());
                }
            });
        } else if (intent.hasExtra("OperatorID") && intent.hasExtra("Operator") && intent.hasExtra("OperatorImage") && intent.hasExtra("CircleID") && intent.hasExtra("Circle")) {
            // All five operator and circle extras must be present to fetch plans, yet only the two
            // IDs go into the request parameters.
            String operatorID = intent.getStringExtra("OperatorID");
            String operator = intent.getStringExtra("Operator");
            String circleID = intent.getStringExtra("CircleID");
            String circle = intent.getStringExtra("Circle");
            byte[] operatorImage = intent.getByteArrayExtra("OperatorImage");

            if (intent.hasExtra("IsDynamicService")) {
                isDynamicService = intent.getBooleanExtra("IsDynamicService", false);
            }

            HashMap<String, String> params = new HashMap<>();
            params.put("operator", AppUtils.encryptAes(operatorID));
            params.put("circle", AppUtils.encryptAes(circleID));
            // The activity is passed in as the ResponseListener2 whose onResponse parses the plans
            // reply.
            new ApiRequest(MobilePlansActivity.this, MobilePlansActivity.this, ApiUrls.MOBILE_PLANS, params, MobilePlansActivity.this, true).execute();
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
