/*
 * Shows the user's cashback rewards. onCreate requests the rewards endpoint, and onResponse fills
 * a grid with each cashback amount and a label with the total. Amounts are parsed as BigDecimal,
 * so a malformed value shows as 0 instead of breaking the list. Single amounts drop trailing
 * zeros, while the total is fixed to two decimal places. An error reply leaves the screen as laid
 * out.
 */
package com.fennotro.other_services;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.edigital_pe.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.ResponseListener2;

public class Rewards extends AppCompatActivity implements ResponseListener2 {

    public TextView totalText;
    public GridView rewardsGrid;
    public RelativeLayout emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rewards);
        getSupportActionBar().setTitle(R.string.rewards);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        totalText = findViewById(R.id.tvTotalRewards);
        rewardsGrid = findViewById(R.id.gvRewards);
        emptyView = findViewById(R.id.empty_view);

        // The request is sent with an empty parameter map, and its reply is handled in onResponse
        // below.
        new ApiRequest(this,
                this,
                ApiUrls.REWARDS,
                new HashMap<>(),
                this,
                Boolean.TRUE).execute();
    }

    @Override
    public void onResponse(String outputStr, boolean isError) {
        if (!isError) {
            ArrayList<String> cashbacks = new ArrayList<>();

            try {
                JSONObject jsonObject = new JSONObject(outputStr);

                // A missing "cashbacks" array skips everything below. A missing "total" object
                // still leaves the grid filled, because the adapter is set first; the outer catch
                // only logs.
                JSONArray records = jsonObject.getJSONArray("cashbacks");
                for (int i = 0; i < records.length(); i++) {
                    JSONObject rec = records.getJSONObject(i);
                    String cashback = rec.getString("cashback");

                    BigDecimal originalAmount = BigDecimal.ZERO;
                    try {
                        originalAmount = new BigDecimal(cashback);
                    } catch (Exception e) {
                        originalAmount = BigDecimal.ZERO;
                    }
                    // toPlainString after stripTrailingZeros avoids exponent form: "50.00" shows
                    // as "50", "12.50" as "12.5", and an unparsable value as "0".
                    String str = originalAmount.stripTrailingZeros().toPlainString();
                    cashbacks.add(str);
                }

                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(Rewards.this, R.layout.reward_view, R.id.tvAmount, cashbacks);
                rewardsGrid.setAdapter(arrayAdapter);
                // The empty view appears when the adapter has no items, for example when the
                // "cashbacks" array is empty.
                rewardsGrid.setEmptyView(emptyView);

                JSONObject total = jsonObject.getJSONObject("total");
                String totalCashback = total.getString("total_cashback");

                BigDecimal originalAmount = BigDecimal.ZERO;
                try {
                    originalAmount = new BigDecimal(totalCashback);
                } catch (Exception e) {
                    originalAmount = BigDecimal.ZERO;
                }
                // Rounds HALF_UP to two places: "123.455" becomes "123.46" and "7" becomes "7.00".
                totalCashback = originalAmount.setScale(2, RoundingMode.HALF_UP).toPlainString();
                totalText.setText(totalCashback);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the Up arrow act as Back, returning to the previous screen instead of a declared
        // parent.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
