/*
 * Lists mobile recharge plans for a number, operator and circle, one tab per plan category, and
 * reloads them when the user picks another circle. onCreate reads the operator and number from the
 * Intent, starts an OperatorFetcher with this activity as its callbacks, and calls loadPlans. The
 * reply comes to onResponse, which rebuilds the tabs and pager from the records object.
 * operatorId, circleId and mobileNumber are shared state: loadPlans sends their current values,
 * and onCircleClick changes circleId before calling it again. The popup lists whatever circles
 * were last stored in circles.
 */
package com.fennotro.recharge.adisrecharge;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.fennotro.data.Circle;
import com.fennotro.data.MobilePlan;
import com.fennotro.data.MobilePlanDetails;
import com.fennotro.edigital_pe.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.transcode.OperatorFetcher;

import app.network.ApiRequest;
import app.network.ResponseListener2;
import app.network.ViewUtils;
import app.network.AppUtils;
import app.network.ApiUrls;
import app.network.PlansPagerAdapter;
import app.network.CircleCallback;

import recharge.ui.listeners.MobilePlanTabListener;

public class AdisMobilePlansActivity extends AppCompatActivity implements CircleCallback, ResponseListener2 {
    public TextView tvOperator, tvCircle;
    public TabLayout tabLayout;
    public ViewPager viewPager;

    /**
     * circleId starts at a fixed default, and the circle label is set separately in onCreate.
     * Picking a circle from the popup replaces both.
     */
    public String operatorId = "", circleId = "10", mobileNumber = "";
    public ArrayList<Circle> circles = new ArrayList<>();

    @Override
    public void onResponse(String response, boolean isError) {
        // On error the current tabs and pager are left as they were.
        if (!isError) {
            ArrayList<MobilePlan> plans = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                if (status.equals("1")) {
                    // Each key of records is one plan category, and its array holds that
                    // category's plans with rs, desc and validity fields.
                    JSONObject records = jsonObject.getJSONObject("records");

                    Iterator<String> i = records.keys();
                    while (i.hasNext()) {
                        String key = i.next();

                        JSONArray jsonArray = records.getJSONArray(key);

                        ArrayList<MobilePlanDetails> planDetails = new ArrayList<>();
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject obj = jsonArray.getJSONObject(j);
                            String price = obj.getString("rs");
                            String description = obj.getString("desc");
                            String validity = obj.getString("validity");

                            MobilePlanDetails detail = new MobilePlanDetails(description, price, validity);
                            planDetails.add(detail);
                        }

                        // The category key becomes the plan's type, which is later used as the tab
                        // label.
                        MobilePlan plan = new MobilePlan(key, planDetails, false, new ArrayList<>());
                        plans.add(plan);
                    }
                }
            } catch (JSONException e) {
                // A parse failure keeps the categories finished before it. A status other than "1"
                // yields no plans, so the old tabs are cleared below and nothing replaces them.
                e.printStackTrace();
            }

            // The tabs are cleared first because loadPlans runs again on each circle change.
            // Without this step, a reload would append a second set of tabs.
            tabLayout.removeAllTabs();
            for (int i = 0; i < plans.size(); i++) {
                MobilePlan plan = plans.get(i);

                TabLayout.Tab tab = tabLayout.newTab();
                tab.setText(plan.getType());
                tabLayout.addTab(tab);
            }

            // The adapter is built once after the loop, so its count equals plans.size().
            PlansPagerAdapter adapter = new PlansPagerAdapter(getSupportFragmentManager(), AdisMobilePlansActivity.this, tabLayout.getTabCount(), plans);
            viewPager.setAdapter(adapter);
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            tabLayout.addOnTabSelectedListener(new MobilePlanTabListener(AdisMobilePlansActivity.this));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adis_mobile_plans);

        getSupportActionBar().setTitle(R.string.select_plan);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tvOperator = (TextView) findViewById(R.id.tvOperator);
        tvCircle = (TextView) findViewById(R.id.tvCircle);

        tvCircle.setText("Karnataka");

        Intent intent = getIntent();
        if (intent.hasExtra("operator_id") && intent.hasExtra("operator_name") && intent.hasExtra("mobile")) {
            operatorId = intent.getStringExtra("operator_id");
            tvOperator.setText(intent.getStringExtra("operator_name"));
            mobileNumber = intent.getStringExtra("mobile");
        }

        // This activity is passed in all three argument positions. As a CircleCallback, it can
        // receive the circle list through onCircles.
        OperatorFetcher operatorFetcher = new OperatorFetcher(this, this, this);
        operatorFetcher.fetch();

        // The first load uses the default circle. If the Intent lacked any of the three extras, it
        // also uses empty operator and number values.
        loadPlans();
        ViewUtils.styleView(tvCircle);
    }

    public final void loadPlans() {
        HashMap<String, String> param = new HashMap<>();
        param.put("operator_id", AppUtils.encryptAes(operatorId));
        param.put("circle", AppUtils.encryptAes(circleId));
        param.put("number", AppUtils.encryptAes(mobileNumber));

        new ApiRequest(
                AdisMobilePlansActivity.this,
                AdisMobilePlansActivity.this,
                ApiUrls.MOBILE_PLANS,
                param,
                this,
                true
        ).execute();
    }

    @Override
    public void onCircles(ArrayList<Circle> circles) {
        // Replaces the stored list. Until this is called, the popup built by onCircleClick has no
        // items.
        this.circles = circles;
    }

    public void onCircleClick(View view) {
        PopupMenu popup = new PopupMenu(this, tvCircle);
        for (int i = 0; i < circles.size(); i++) {
            Circle circle = circles.get(i);

            Integer id;
            try {
                // The numeric circle id doubles as the menu item id, so the click handler can
                // recover it. For example, the id "05" becomes item 5 and is later sent as "5".
                id = Integer.parseInt(circle.getCircle_id());
            } catch (Exception e) {
                // non-numeric circle ids fall back to 0
                id = 0;
            }

            // Using i as the order keeps menu entries in list order. Circles that share an id,
            // including every non-numeric one at 0, produce items with the same id.
            popup.getMenu().add(0, id, i, circle.getCircle_name());
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // circleId is rebuilt from the item id rather than from the original string, and
                // then the plans reload for the new circle.
                circleId = String.valueOf(menuItem.getItemId());
                tvCircle.setText(menuItem.getTitle());
                loadPlans();
                return true;
            }
        });
        popup.show();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the up arrow behave like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
