/*
 * Fetches DTH plans for an operator and zone, groups them by package type and shows each group as
 * a tab with its own page. onCreate sends the encrypted operator ID and zone to the DTH plans
 * endpoint with this activity as the ResponseListener2. onResponse then parses the reply into
 * DTHPlan groups, each holding the DTHPlanDetails rows of one package_type. Tabs and
 * PlansPagerAdapter pages are built from the same grouped list, so tab i and page i share
 * plans.get(i). onResponse writes to tabLayout and viewPager, which onCreate binds before it sends
 * the request.
 */
package com.fennotro.recharge.adisrecharge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.fennotro.edigital_pe.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.ResponseListener2;
import app.network.AppUtils;

import recharge.ui.listeners.AdisDTHPlansTabListener;
import recharge.ui.listeners.DTHPlanFragment;

public class AdisDTHPlansActivity extends AppCompatActivity implements ResponseListener2 {
    public TabLayout tabLayout;
    public ViewPager viewPager;

    @Override
    public void onResponse(String response, boolean isError) {
        // An error response is ignored entirely: no tabs are added and the pager stays empty.
        if (!isError) {
            ArrayList<DTHPlan> plans = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                // Any status other than "1" leaves plans empty, so the tab loop below adds
                // nothing.
                if (status.equals("1")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        // Every field is read with getString, so a row missing any of these keys
                        // throws and ends parsing. Groups built before that row are still shown.
                        String packageName = obj.getString("packagename");
                        String amount = obj.getString("amount");
                        String amount3 = obj.getString("amount_3");
                        String amount6 = obj.getString("amount_6");
                        String amount12 = obj.getString("amount_12");
                        String description = obj.getString("description");
                        String packageType = obj.getString("package_type");
                        String packageLanguage = obj.getString("package_language");
                        String packageId = obj.getString("packageid");

                        DTHPlanDetails planDetails = new DTHPlanDetails(packageName, amount, amount3, amount6, amount12, description, packageLanguage, packageId);

                        // A linear search for an existing group with the same package_type,
                        // compared case-sensitively; -1 means no such group yet.
                        int index = -1;
                        for (int j = 0; j < plans.size(); j++) {
                            if (plans.get(j).getPackage_type().equals(packageType)) {
                                index = j;
                                break;
                            }
                        }

                        if (index > -1) {
                            // The row is appended to the existing group, so rows keep their
                            // response order within a type.
                            DTHPlan plan = plans.get(index);
                            ArrayList<DTHPlanDetails> planDetailsList = plan.getDetailsList();
                            planDetailsList.add(planDetails);

                            plan.setDetailsList(planDetailsList);
                            plans.set(index, plan);
                        } else {
                            ArrayList<DTHPlanDetails> planDetailsList = new ArrayList<>();
                            planDetailsList.add(planDetails);

                            DTHPlan plan = new DTHPlan(packageType, planDetailsList);
                            // COMBO plans are listed first
                            if (packageType.equalsIgnoreCase("COMBO")) {
                                // Worked example: the types PREMIUM, COMBO, PREMIUM give
                                // [PREMIUM], then [COMBO, PREMIUM], and the second PREMIUM row
                                // joins index 1. The result is COMBO with 1 row and PREMIUM with
                                // 2.
                                plans.add(0, plan);
                            } else {
                                plans.add(plan);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // After a failure the partly built list is still used below, so a malformed entry
                // only cuts off the rows after it.
                e.printStackTrace();
            }

            for (int i = 0; i < plans.size(); i++) {
                DTHPlan plan = plans.get(i);

                TabLayout.Tab tab = tabLayout.newTab();
                tab.setText(plan.getPackage_type());
                tabLayout.addTab(tab);

                // The adapter is rebuilt on each pass, and only the last one is kept. Its count
                // covers all tabs, which equals plans.size() when the tab layout started empty.
                PlansPagerAdapter adapter = new PlansPagerAdapter(getSupportFragmentManager(), AdisDTHPlansActivity.this, tabLayout.getTabCount(), plans);
                viewPager.setAdapter(adapter);
                viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
                tabLayout.addOnTabSelectedListener(new AdisDTHPlansTabListener(AdisDTHPlansActivity.this));
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adis_dthplans);

        getSupportActionBar().setTitle(R.string.select_plan);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        Intent intent = getIntent();
        // Without both extras no request is sent, and the screen shows only the title and an empty
        // pager.
        if (intent.hasExtra("OperatorID") && intent.hasExtra("zone")) {
            String OperatorID = intent.getStringExtra("OperatorID");
            String zone = intent.getStringExtra("zone");

            HashMap<String, String> param = new HashMap<>();
            param.put("operator_id", AppUtils.encryptAes(OperatorID));
            param.put("zone", AppUtils.encryptAes(zone));

            // The fifth argument, this, routes the reply to onResponse.
            new ApiRequest(
                    AdisDTHPlansActivity.this,
                    AdisDTHPlansActivity.this,
                    ApiUrls.DTH_PLANS,
                    param,
                    this,
                    true
            ).execute();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the up arrow behave like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public class PlansPagerAdapter extends FragmentPagerAdapter {
        public int count;
        public ArrayList<DTHPlan> plans;

        /**
         * count is used as given rather than taken from plans, so it must be no larger than
         * plans.size().
         */
        public PlansPagerAdapter(FragmentManager fm, Context context, int count, ArrayList<DTHPlan> plans) {
            super(fm);
            this.count = count;
            this.plans = plans;
        }

        @Override
        public int getCount() {
            return this.count;
        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            // A page position maps directly to the group at the same index. The fragment gets only
            // that group's DTHPlanDetails list, stored under plansList.
            bundle.putSerializable("plansList", plans.get(position).getDetailsList());

            Fragment fragment = new DTHPlanFragment();
            fragment.setArguments(bundle);

            return fragment;
        }
    }
}
