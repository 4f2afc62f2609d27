/*
 * Confirmation screen after an activation request, which also offers the services not yet
 * requested. onCreate binds views, shows a button for each enabled service, and starts a request
 * with this activity as its FlagListener. onFlagsChanged stores which services are activated,
 * writes the confirmation text, hides their buttons and rebuilds the menu. Each service button
 * reopens MoneyTransferInstructions limited to that one service. HomeActivity's shared status list
 * is saved and restored with this activity's state.
 */
package com.fennotro.money_transfer;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.google.android.play.core.assetpacks.m1_2;
import com.fennotro.HomeActivity;
import com.fennotro.data.ServiceStatus;
import com.fennotro.edigital_pe.R;

import requests.SenderRequest;

import java.util.ArrayList;
import java.util.HashMap;

import app.network.FlagListener;
import app.network.ViewUtils;

public class MoneyTransferRequest extends AppCompatActivity implements FlagListener {

    public Button okButton;
    public TextView messageText;
    public AppCompatButton dmtButton, aepsButton, matmButton;
    /**
     * These are false until onFlagsChanged runs; onCreateOptionsMenu reads them whenever the menu
     * is rebuilt.
     */
    public Boolean dmtActivated = false, aepsActivated =false, matmActivated = false;

    /**
     * Joins the names of the activated services with "/". Example: DMT and micro ATM give
     * "<domestic_money_transfer>/<micro_atm>". With none activated, an empty string fills the
     * format placeholder. invalidateOptionsMenu makes onCreateOptionsMenu read the new flags.
     */
    @Override
    public void onFlagsChanged(boolean dmt, boolean aeps, boolean matm) {
        dmtActivated = dmt;
        aepsActivated = aeps;
        matmActivated = matm;
        invalidateOptionsMenu();

        String message = "";
        if (dmtActivated) {
            message = getResources().getString(R.string.domestic_money_transfer);
        }
        if (aepsActivated) {
            if (!message.equals("")) {
                message = message + "/";
            }
            message = message + getResources().getString(R.string.aadhaar_enabled_payment_system);
        }
        if (matmActivated) {
            if (!message.equals("")) {
                message = message + "/";
            }
            message = message + getResources().getString(R.string.micro_atm);
        }
        messageText.setText(getResources().getString(R.string.activation_request_submitted_successfully, message));

        // The status keys here ("DMT", "TELDEVIK_DMT", "AePS", ...) differ from the ones checked
        // in onCreate. These checks only hide buttons and never show them again.
        if (dmtActivated || ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatusList) || ServiceStatus.getServiceStatus("TELDEVIK_DMT", HomeActivity.serviceStatusList)) {
            dmtButton.setVisibility(View.GONE);
        }
        if (aepsActivated || ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatusList) || ServiceStatus.getServiceStatus("TELDEVIK_AEPS", HomeActivity.serviceStatusList)) {
            aepsButton.setVisibility(View.GONE);
        }
        if (matmActivated || ServiceStatus.getServiceStatus("MATM", HomeActivity.serviceStatusList)) {
            matmButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The shared status list is written before super, so it is back in place if the activity
        // is recreated.
        outState.putSerializable("SERVICE_STATUS", HomeActivity.serviceStatusList);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Replaces HomeActivity's shared list for every screen that reads it.
        HomeActivity.serviceStatusList = (ArrayList) savedInstanceState.getSerializable("SERVICE_STATUS");
    }

    public void onOkClick(View view) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_transfer_request);
        getSupportActionBar().setTitle(R.string.banking);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        okButton = findViewById(R.id.btnOk);
        messageText = findViewById(R.id.text1);
        dmtButton = findViewById(R.id.btnDMT);
        aepsButton = findViewById(R.id.btnAEPS);
        matmButton = findViewById(R.id.btnMATM);

        //// CALL API
        new m1_2(this, this, new HashMap<String, String>(), this, true).b();
        ViewUtils.setupButtons(okButton);
        // Uses the same status keys as MoneyTransferInstructions.onCreate; onFlagsChanged may
        // later hide a button again.
        if (ServiceStatus.getServiceStatus("Money Transfer", HomeActivity.serviceStatusList) || ServiceStatus.getServiceStatus("Money Transfer 2", HomeActivity.serviceStatusList)) {
            dmtButton.setVisibility(View.VISIBLE);
        } else {
            dmtButton.setVisibility(View.GONE);
        }
        if (ServiceStatus.getServiceStatus("AEPS", HomeActivity.serviceStatusList) || ServiceStatus.getServiceStatus("Aeps 2", HomeActivity.serviceStatusList)) {
            aepsButton.setVisibility(View.VISIBLE);
        } else {
            aepsButton.setVisibility(View.GONE);
        }
        if (ServiceStatus.getServiceStatus("Micro ATM", HomeActivity.serviceStatusList)) {
            matmButton.setVisibility(View.VISIBLE);
        } else {
            matmButton.setVisibility(View.GONE);
        }
    }

    /**
     * This screen finishes first, and DMTStatus true makes the instructions screen show only the
     * DMT option.
     */
    public void onDMTClick(View view) {
        finish();
        Intent intent = new Intent(this, MoneyTransferInstructions.class);
        intent.putExtra("DMTStatus", true);
        startActivity(intent);
    }

    /**
     * The same flow as onDMTClick, with AEPSStatus so that only the AEPS option is offered.
     */
    public void onAEPSClick(View view) {
        finish();
        Intent intent = new Intent(this, MoneyTransferInstructions.class);
        intent.putExtra("AEPSStatus", true);
        startActivity(intent);
    }

    /**
     * The same flow as onDMTClick, with MATMStatus so that only the micro ATM option is offered.
     */
    public void onMATMClick(View view) {
        finish();
        Intent intent = new Intent(this, MoneyTransferInstructions.class);
        intent.putExtra("MATMStatus", true);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.money_transfer_menu, menu);

        // The status check item is hidden once AEPS is activated or either AEPS status key is on.
        // It is checked again after each invalidateOptionsMenu.
        MenuItem checkStatus = menu.findItem(R.id.miCheckAEPSStatus);
        if (aepsActivated || ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatusList) || ServiceStatus.getServiceStatus("TELDEVIK_AEPS", HomeActivity.serviceStatusList)) {
            checkStatus.setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        // Starts a SenderRequest from this activity; the selection still passes on to super
        // afterwards.
        if (id == R.id.miCheckAEPSStatus) {
            new SenderRequest(MoneyTransferRequest.this, this, true, 5).send();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The Up arrow behaves like Back.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
