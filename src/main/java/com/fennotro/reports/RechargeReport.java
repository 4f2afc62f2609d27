/*
 * Shows recharge totals (amount and count) for today, yesterday, this month and last month, plus
 * the commission earned. onCreate binds the text views, sets the commission label and sends one
 * request to the recharge report URL with no parameters. onResponse then fills the views from the
 * reply's JSON sections.
 */
package com.fennotro.reports;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.fennotro.edigital_pe.R;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.ResponseListener2;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;

import org.json.JSONObject;

public class RechargeReport extends AppCompatActivity implements ResponseListener2 {
    /**
     * Amount and count views for each period, plus the commission view, all written only by
     * onResponse.
     */
    public TextView commissionView, todayAmountView, todayCountView, yesterdayAmountView, yesterdayCountView, monthAmountView, monthCountView, lastMonthAmountView, lastMonthCountView;

    @Override
    public void onResponse(String response, boolean isError) {
        // Error replies leave every view at its layout default.
        if(!isError){
            try{
                // One outer try covers every section. A missing key throws at that point, so the
                // views for this month, today, yesterday, commission and last month are filled in
                // that order up to the failure, and the rest are left as they were.
                JSONObject jsonObject1 = new JSONObject(response);

                JSONObject jsonObject = jsonObject1.getJSONObject("current_month_recharge");
                String amount = jsonObject.getString("amount");
                // r_count is shown exactly as received, without parsing.
                String rcount = jsonObject.getString("r_count");

                BigDecimal amountBigDecimal;
                try{
                    // An unparseable amount falls back to zero and is shown as "0.00", so a bad
                    // value does not stop the later sections.
                    amountBigDecimal = new BigDecimal(amount);
                } catch(Exception e){
                    amountBigDecimal = BigDecimal.ZERO;
                }
                // Every amount is shown with two decimals rounded half-up: "12.345" becomes
                // "12.35" and "7" becomes "7.00". toPlainString avoids exponent notation.
                monthAmountView.setText(amountBigDecimal.setScale(2, RoundingMode.HALF_UP).toPlainString());
                monthCountView.setText(rcount);

                jsonObject = jsonObject1.getJSONObject("todays_recharge");
                amount = jsonObject.getString("amount");
                rcount = jsonObject.getString("r_count");

                try{
                    amountBigDecimal = new BigDecimal(amount);
                } catch(Exception e){
                    amountBigDecimal = BigDecimal.ZERO;
                }
                todayAmountView.setText(amountBigDecimal.setScale(2, RoundingMode.HALF_UP).toPlainString());
                todayCountView.setText(rcount);

                jsonObject = jsonObject1.getJSONObject("yesterdays_recharge");
                amount = jsonObject.getString("amount");
                rcount = jsonObject.getString("r_count");

                try{
                    amountBigDecimal = new BigDecimal(amount);
                } catch(Exception e){
                    amountBigDecimal = BigDecimal.ZERO;
                }
                yesterdayAmountView.setText(amountBigDecimal.setScale(2, RoundingMode.HALF_UP).toPlainString());
                yesterdayCountView.setText(rcount);

                // Commission is a plain value at the top level of the reply, not an object with
                // amount and r_count.
                amount = jsonObject1.getString("commission");
                try{
                    amountBigDecimal = new BigDecimal(amount);
                } catch(Exception e){
                    amountBigDecimal = BigDecimal.ZERO;
                }
                commissionView.setText(amountBigDecimal.setScale(2, RoundingMode.HALF_UP).toPlainString());

                jsonObject = jsonObject1.getJSONObject("last_month_recharge");
                amount = jsonObject.getString("amount");
                rcount = jsonObject.getString("r_count");

                try{
                    amountBigDecimal = new BigDecimal(amount);
                } catch(Exception e){
                    amountBigDecimal = BigDecimal.ZERO;
                }
                lastMonthAmountView.setText(amountBigDecimal.setScale(2, RoundingMode.HALF_UP).toPlainString());
                lastMonthCountView.setText(rcount);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_recharge_report);

        getSupportActionBar().setTitle(R.string.recharge_report);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        commissionView = findViewById(R.id.tvCommissionEarned);

        todayAmountView = findViewById(R.id.tvTodaysRechargeAmount);
        todayCountView = findViewById(R.id.tvTodaysTotalRecharge);

        yesterdayAmountView = findViewById(R.id.tvYesterdaysRechargeAmount);
        yesterdayCountView = findViewById(R.id.tvYesterdaysTotalRecharge);

        monthAmountView = findViewById(R.id.tvThisMonthRechargeAmount);
        monthCountView = findViewById(R.id.tvThisMonthTotalRecharge);

        lastMonthAmountView = findViewById(R.id.tvLastMonthRechargeAmount);
        lastMonthCountView = findViewById(R.id.tvLastMonthTotalRecharge);

        CardView commissionCardView = findViewById(R.id.cvCommission);
        TextView tvCommission = findViewById(R.id.tvCommissionEarnedLabel);
        // The commission label text is set here rather than left to the layout.
        tvCommission.setText(R.string.commission_earned);

        // The reply comes back to this activity's onResponse.
        new ApiRequest(RechargeReport.this, this, ApiUrls.RECHARGE_REPORT, new HashMap<>(), RechargeReport.this, true).execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // onBackPressed finishes this screen, so Up acts like Back.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
