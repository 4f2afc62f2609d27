/*
 * Menu of AEPS operations. Each card's click handler opens TeldevikAEPSActivity with a service
 * code in the AEPSService extra, so one target screen serves all four operations. The Aadhaar Pay
 * card is shown only when ServiceStatus reports that service as on in the status list held by
 * HomeActivity.
 */
package com.fennotro.money_transfer.aeps.teldevik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.fennotro.HomeActivity;
import com.fennotro.data.ServiceStatus;
import com.fennotro.edigital_pe.R;

import aeps.PaysprintAepsServiceCodes;
import app.network.ViewUtils;

public class TeldevikAEPSMenu extends AppCompatActivity {

    public CardView balanceEnquiryCard, cashWithdrawalCard, miniStatementCard, aadhaarPayCard;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teldevik_aepsmenu);

        getSupportActionBar().setTitle(R.string.aeps);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        balanceEnquiryCard = findViewById(R.id.balanceEnquiryFrame);
        cashWithdrawalCard = findViewById(R.id.cashWithdrawalFrame);
        miniStatementCard = findViewById(R.id.miniStatementFrame);
        aadhaarPayCard = findViewById(R.id.aadhaarPayFrame);

        // Reads the static list on HomeActivity once, when the screen is created. Later changes to
        // that list do not update the visibility.
        if (ServiceStatus.getServiceStatus("Aadhaar Pay", HomeActivity.serviceStatusList)) {
            aadhaarPayCard.setVisibility(View.VISIBLE);
        } else {
            aadhaarPayCard.setVisibility(View.GONE);
        }

        ViewUtils.applyStyle(balanceEnquiryCard, cashWithdrawalCard, miniStatementCard, aadhaarPayCard);
    }

    /**
     * Click handlers are bound from the layout. The four differ only in the service code they
     * pass.
     */
    public void onBalanceEnquiryClick(View view) {
        Intent intent = new Intent(TeldevikAEPSMenu.this, TeldevikAEPSActivity.class);
        intent.putExtra("AEPSService", PaysprintAepsServiceCodes.BALANCE_ENQUIRY);
        startActivity(intent);
    }

    public void onCashWithdrawalClick(View view) {
        Intent intent = new Intent(TeldevikAEPSMenu.this, TeldevikAEPSActivity.class);
        intent.putExtra("AEPSService", PaysprintAepsServiceCodes.CASH_WITHDRAWAL);
        startActivity(intent);
    }

    public void onMiniStatementClick(View view) {
        Intent intent = new Intent(TeldevikAEPSMenu.this, TeldevikAEPSActivity.class);
        intent.putExtra("AEPSService", PaysprintAepsServiceCodes.MINI_STATEMENT);
        startActivity(intent);
    }

    public void onAadhaarPayClick(View view) {
        Intent intent = new Intent(TeldevikAEPSMenu.this, TeldevikAEPSActivity.class);
        intent.putExtra("AEPSService", PaysprintAepsServiceCodes.AADHAAR_PAY);
        startActivity(intent);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like Back and finishes this screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
