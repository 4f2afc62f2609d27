/*
 * Lists team member counts per month in a striped table and shows their sum. onCreate sends one
 * ApiRequest to ApiUrls.TOTAL_TEAM_MEMBERS with no parameters. onResponse expects a JSON array of
 * objects with month_year and customer_count. It inflates one total_team_members_view row per
 * object into membersTable and adds each count to a running BigDecimal total, which it writes to
 * totalText.
 */
package com.fennotro.reports;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fennotro.edigital_pe.R;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import androidx.appcompat.app.AppCompatActivity;
import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.ResponseListener2;
import app.compat.AppGlobals;

public class TotalTeamMembers extends AppCompatActivity implements ResponseListener2 {

    public TableLayout membersTable;
    public TextView totalText;

    @Override
    public void onResponse(String message, boolean isError) {
        // Error replies are ignored. A reply that is not a JSON array, or an element missing
        // either key, stops the loop: rows already added stay, and totalText is left unchanged.
        if(!isError) {
            try {
                JSONArray jsonResponseArray = new JSONArray(message);
                BigDecimal totalMembers = BigDecimal.ZERO;

                for(int i = 0; i < jsonResponseArray.length(); i++) {
                    JSONObject jsonObject = jsonResponseArray.getJSONObject(i);
                    String monthYear = jsonObject.getString("month_year");
                    String customerCount = jsonObject.getString("customer_count");

                    View view = LayoutInflater.from(this).inflate(R.layout.total_team_members_view, null);

                    TableRow tableRow = view.findViewById(R.id.tableRow);
                    TextView tvMonth = view.findViewById(R.id.tvMonth);
                    TextView tvCount = view.findViewById(R.id.tvCount);

                    tvMonth.setText(monthYear);
                    tvCount.setText(customerCount);

                    // Rows alternate colours: even indexes 0, 2, 4 are white, and odd ones use
                    // end_primary_faint.
                    if(i % 2 == 0) {
                        tableRow.setBackgroundColor(Color.WHITE);
                    } else {
                        Object lock = AppGlobals.lock;
                        tableRow.setBackgroundColor(AppGlobals.AppGlobalStateImpl.resolveColor(TotalTeamMembers.this, R.color.end_primary_faint));
                    }

                    // A count that is not a number is left out of the total, but its row is still
                    // shown with the raw text.
                    try {
                        totalMembers = totalMembers.add(new BigDecimal(customerCount));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    membersTable.addView(view);
                }

                // intValue drops any fraction, so counts summing to 12.5 display as 12.
                totalText.setText(String.valueOf(totalMembers.intValue()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_total_team_members);

        getSupportActionBar().setTitle(R.string.total_team_members);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        membersTable     = findViewById(R.id.tableLayout);
        totalText        = findViewById(R.id.tvTotal);

        // Sent once per onCreate with an empty parameter map; onResponse appends rows without
        // clearing the table.
        new ApiRequest(this, this, ApiUrls.TOTAL_TEAM_MEMBERS, new HashMap<String, String>(), this, Boolean.TRUE).execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
