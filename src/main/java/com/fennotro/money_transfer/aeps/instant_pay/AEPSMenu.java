/*
 * Shows the AEPS service menu and starts AEPSActivity for whichever card is tapped, passing the
 * chosen AepsMode under the "AEPSService" extra. The three click handlers differ only in that mode
 * value. onCreate only inflates the layout, sets up the action bar and hands the cards to
 * ViewUtils.setViewTags.
 */
package com.fennotro.money_transfer.aeps.instant_pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.fennotro.edigital_pe.R;

import app.network.ViewUtils;

public class AEPSMenu extends AppCompatActivity {

    public CardView balanceEnquiryFrame, cashWithdrawalFrame;

    /**
     * Each handler takes a View so it fits the signature Android requires for layout onClick
     * attributes. The extra key is a plain string, so any reader must use exactly "AEPSService".
     */
    public void onBalanceEnquiryClick(View view) {
        Intent intent = new Intent(this, AEPSActivity.class);
        intent.putExtra("AEPSService", app.aeps.model.AepsMode.BALANCE_ENQUIRY);
        startActivity(intent);
    }

    public void onCashWithdrawalClick(View view) {
        Intent intent = new Intent(this, AEPSActivity.class);
        intent.putExtra("AEPSService", app.aeps.model.AepsMode.CASH_WITHDRAWAL);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aepsmenu);
        // getSupportActionBar() is dereferenced without a null check, so the activity's theme must
        // provide an action bar.
        getSupportActionBar().setTitle(R.string.aeps);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        balanceEnquiryFrame = (CardView) findViewById(R.id.balanceEnquiryFrame);
        cashWithdrawalFrame = (CardView) findViewById(R.id.cashWithdrawalFrame);
        CardView miniStatementFrame = (CardView) findViewById(R.id.miniStatementFrame);

        ViewUtils.setViewTags(balanceEnquiryFrame, cashWithdrawalFrame, miniStatementFrame);
    }

    public void onMiniStatementClick(View view) {
        Intent intent = new Intent(this, AEPSActivity.class);
        intent.putExtra("AEPSService", app.aeps.model.AepsMode.MINI_STATEMENT);
        startActivity(intent);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like Back and closes this screen rather than opening a declared
        // parent.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
