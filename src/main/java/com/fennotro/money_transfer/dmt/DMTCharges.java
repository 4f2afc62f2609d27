/*
 * Fetches a list of DMT operator charges from the server and shows one row per entry, reusing a
 * general charges row layout with two of its columns hidden. onCreate binds the views, hides the
 * unused header columns and the search area, reads the isSecondDMT flag from the launching intent
 * and then calls loadCharges. The request reports back through onResponse, which rebuilds
 * chargesLayout from the returned JSON array. The flag must be set before loadCharges runs,
 * because it decides whether an extra service_type parameter is sent.
 */
package com.fennotro.money_transfer.dmt;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.network.ApiRequest;
import app.network.ResponseListener2;
import app.network.ViewUtils;
import app.network.AppUtils;
import app.network.ApiUrls;
import app.network.ButtonState;
import app.compat.AppGlobals;

public class DMTCharges extends AppCompatActivity implements ResponseListener2 {

    public LinearLayout chargesLayout;
    public TextInputEditText amountInput;
    public Button searchButton;
    public TextView ccfTitle, commissionWithoutGstTitle, netChargesTitle, modeTitle;
    public View divider, divider1;
    public RelativeLayout searchLayout;

    /**
     * Set only from the launching intent's "isSecondDMT" extra; it stays false when that extra is
     * absent.
     */
    public Boolean isSecondDMT = false;

    /**
     * Callback for the request sent by loadCharges. On error nothing is touched, so rows from an
     * earlier load stay on screen.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        if(!isError) {
            // Cleared first so that a repeated load replaces the rows instead of appending to
            // them.
            chargesLayout.removeAllViews();
            try {
                JSONArray jsonArray = new JSONArray(response);
                for(int i = 0; i <= jsonArray.length() - 1; i++) {
                    JSONObject object = jsonArray.getJSONObject(i);

                    View view = LayoutInflater.from(this).inflate(R.layout.charges_view, null);
                    TextView tvAmount = view.findViewById(R.id.tvAmount);
                    TextView tvMode = view.findViewById(R.id.tvMode);
                    TextView tvCCF = view.findViewById(R.id.tvCCF);
                    TextView tvCommissionWithoutGST = view.findViewById(R.id.tvCommissionWithoutGST);
                    TextView tvNetCharges = view.findViewById(R.id.tvNetCharges);
                    LinearLayout background_layout = view.findViewById(R.id.background_layout);
                    View divider = view.findViewById(R.id.view);
                    View divider1 = view.findViewById(R.id.view1);

                    // The row layout has five cells. The CCF and commission-without-GST cells and
                    // their dividers are hidden here to match the headers hidden in onCreate.
                    tvCCF.setVisibility(View.GONE);
                    tvCommissionWithoutGST.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                    divider1.setVisibility(View.GONE);
                    // TextView applies its input filters in setText, so the status label set below
                    // is shown in upper case.
                    tvNetCharges.setFilters(new InputFilter[] { new InputFilter.AllCaps() });

                    // getString throws if any of these keys is missing. That jumps to the catch
                    // and stops the loop, leaving the rows already added in place.
                    String operator_name = object.getString("operator_name");
                    String commission_surcharge = object.getString("commission_surcharge");
                    String type = object.getString("type");
                    String status = object.getString("status");

                    tvAmount.setText(operator_name);
                    // Entries whose type equals STATE_ONE's string are shown as a percentage, e.g.
                    // "1.5 %". Every other type is shown as the rupee sign followed by the value,
                    // e.g. " 10".
                    if(type.equals(ButtonState.STATE_ONE.toString())) {
                        tvMode.setText(commission_surcharge + " %");
                    } else {
                        tvMode.setText(getResources().getString(R.string.rupee) + " " + commission_surcharge);
                    }

                    // Only a status of exactly "1" counts as active. Any other value, including
                    // "0" or an empty string, is shown as deactivated in red.
                    if(status.equals("1")) {
                        tvNetCharges.setText(R.string.active);
                        tvNetCharges.setTextColor(AppGlobals.ColorResolver.getColor(this, R.color.green));
                    } else {
                        tvNetCharges.setText(R.string.deactive);
                        tvNetCharges.setTextColor(AppGlobals.ColorResolver.getColor(this, android.R.color.holo_red_dark));
                    }

                    // Alternates the row shading: rows 0, 2 and 4 are white, and rows 1 and 3 use
                    // the faint primary colour.
                    if(i % 2 == 0) {
                        background_layout.setBackgroundColor(Color.WHITE);
                    } else {
                        background_layout.setBackgroundColor(AppGlobals.ColorResolver.getColor(this, R.color.end_primary_faint));
                    }

                    chargesLayout.addView(view);
                }

                // Closes the table with a divider. It is skipped for an empty array, so an empty
                // result leaves the layout with no rows at all.
                if(jsonArray.length() > 0) {
                    View view = LayoutInflater.from(this).inflate(R.layout.horizontal_divider, null);
                    chargesLayout.addView(view);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the request from the current amount field and posts it to the charges endpoint. The
     * response arrives in onResponse because this activity is passed as the listener.
     */
    public final void loadCharges() {
        HashMap<String, String> params = new HashMap<>();
        FormInputHelper.putEncodedText(amountInput, params, "amount");

        // This value is encrypted like the amount. When the flag is false, the key is left out
        // entirely.
        if (isSecondDMT) {
            params.put("service_type", AppUtils.encryptAes(String.valueOf(27)));
        }

        ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.DMT_CHARGES, params, this, true);
        apiRequest.execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_m_t_charges);

        getSupportActionBar().setTitle(R.string.dmt_charges);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        chargesLayout = findViewById(R.id.chargesLayout);
        amountInput = findViewById(R.id.txtAmount);
        searchButton = findViewById(R.id.btnSearch);
        ccfTitle = findViewById(R.id.tvCCFTitle);
        divider = findViewById(R.id.divider);
        commissionWithoutGstTitle = findViewById(R.id.tvCommissionWithoutGSTTitle);
        divider1 = findViewById(R.id.divider1);
        netChargesTitle = findViewById(R.id.tvNetChargesTitle);
        modeTitle = findViewById(R.id.tvModeTitle);
        searchLayout = findViewById(R.id.searchLayout);

        ccfTitle.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        commissionWithoutGstTitle.setVisibility(View.GONE);
        divider1.setVisibility(View.GONE);
        // The mode and net-charges header columns are relabelled as charges and status, matching
        // what onResponse puts in those cells.
        modeTitle.setText(R.string.charges);
        netChargesTitle.setText(R.string.status);
        searchLayout.setVisibility(View.GONE);

        // Must run before loadCharges below, which reads isSecondDMT.
        Intent intent = getIntent();
        if(intent.hasExtra("isSecondDMT")) {
            isSecondDMT = intent.getBooleanExtra("isSecondDMT", false);
        }

        loadCharges();

        ViewUtils.applyButtonEffect(searchButton);
    }

    /**
     * Reloads with whatever amount is currently entered, and the new rows replace the old table.
     */
    public void onSearchClick(View view) {
        loadCharges();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
