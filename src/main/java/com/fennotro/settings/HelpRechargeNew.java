/*
 * Shows the recharge help screen, where each of four frames (prepaid, postpaid, DTH, landline)
 * opens a detail screen with its own help text. onCreate finds the frames and gives each one a
 * click listener. On a tap, the listener reads that topic's strings into a fresh list, pairs the
 * list with a title in a RechargeHelp and starts HelpDetails with it. The lists are built at tap
 * time from resources, so they follow the locale the activity is running in. The Up button in the
 * action bar is routed to Back.
 */
package com.fennotro.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.fennotro.data.RechargeHelp;
import com.fennotro.edigital_pe.R;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import app.network.ViewUtils;
import app.util.ValidationUtils;

public class HelpRechargeNew extends AppCompatActivity {

    /**
     * Set once in onCreate from the layout; each frame is the tap target for one recharge kind.
     */
    public FrameLayout prepaidFrame, postpaidFrame, dthFrame, landlineFrame;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_recharge_new);

        // Action Bar
        getSupportActionBar().setTitle(R.string.recharge);
        // The Up arrow enabled here is handled by onSupportNavigateUp below.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        prepaidFrame = findViewById(R.id.prepaid_frame);
        postpaidFrame = findViewById(R.id.postpaid_frame);
        dthFrame = findViewById(R.id.dth_frame);
        landlineFrame = findViewById(R.id.landline_frame);

        // Prepaid help is eight lines in the order added: h1, then h11 to h16, then h10. The same
        // pattern repeats below with the h4x, h2x and h5x strings.
        prepaidFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new list is made on every tap, so repeated taps never stack lines from an
                // earlier tap.
                ArrayList<String> helpList = new ArrayList<>();
                ValidationUtils.addHelpItem(HelpRechargeNew.this, R.string.h1, helpList);
                ValidationUtils.addHelpItem(HelpRechargeNew.this, R.string.h11, helpList);
                ValidationUtils.addHelpItem(HelpRechargeNew.this, R.string.h12, helpList);
                ValidationUtils.addHelpItem(HelpRechargeNew.this, R.string.h13, helpList);
                ValidationUtils.addHelpItem(HelpRechargeNew.this, R.string.h14, helpList);
                ValidationUtils.addHelpItem(HelpRechargeNew.this, R.string.h15, helpList);
                ValidationUtils.addHelpItem(HelpRechargeNew.this, R.string.h16, helpList);
                // The closing line is added directly instead of through addHelpItem because it is
                // the only one formatted with an argument, the app_name string.
                helpList.add(getResources().getString(R.string.h10, getResources().getString(R.string.app_name)));

                // Title and lines are wrapped in one RechargeHelp, which putExtra accepts only
                // because that type is Serializable or Parcelable.
                RechargeHelp rechargeHelp = new RechargeHelp(getResources().getString(R.string.prepaid_mobile_recharge), helpList);
                Intent intent = new Intent(HelpRechargeNew.this, HelpDetails.class);
                // The receiving screen has to look up the same key, Help, to get this object back.
                intent.putExtra("Help", rechargeHelp);
                startActivity(intent);
            }
        });

        // Postpaid help follows the prepaid pattern with h4, h41 to h46 and the app-name line h40;
        // only the strings and the title differ.
        postpaidFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> helpList = new ArrayList<>();
                ValidationUtils.addHelpItem(HelpRechargeNew.this, R.string.h4, helpList);
                ValidationUtils.addHelpItem(HelpRechargeNew.this, R.string.h41, helpList);
                ValidationUtils.addHelpItem(HelpRechargeNew.this, R.string.h42, helpList);
                ValidationUtils.addHelpItem(HelpRechargeNew.this, R.string.h43, helpList);
                ValidationUtils.addHelpItem(HelpRechargeNew.this, R.string.h44, helpList);
                ValidationUtils.addHelpItem(HelpRechargeNew.this, R.string.h45, helpList);
                ValidationUtils.addHelpItem(HelpRechargeNew.this, R.string.h46, helpList);
                helpList.add(getResources().getString(R.string.h40, getResources().getString(R.string.app_name)));

                RechargeHelp rechargeHelp = new RechargeHelp(getResources().getString(R.string.postpaid_mobile_recharge), helpList);
                Intent intent = new Intent(HelpRechargeNew.this, HelpDetails.class);
                intent.putExtra("Help", rechargeHelp);
                startActivity(intent);
            }
        });

        // DTH help is h2, h21 to h26, then h20 formatted with the app name, under the dth_recharge
        // title.
        dthFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> helpList = new ArrayList<>();
                ValidationUtils.addHelpItem(HelpRechargeNew.this, R.string.h2, helpList);
                ValidationUtils.addHelpItem(HelpRechargeNew.this, R.string.h21, helpList);
                ValidationUtils.addHelpItem(HelpRechargeNew.this, R.string.h22, helpList);
                ValidationUtils.addHelpItem(HelpRechargeNew.this, R.string.h23, helpList);
                ValidationUtils.addHelpItem(HelpRechargeNew.this, R.string.h24, helpList);
                ValidationUtils.addHelpItem(HelpRechargeNew.this, R.string.h25, helpList);
                ValidationUtils.addHelpItem(HelpRechargeNew.this, R.string.h26, helpList);
                helpList.add(getResources().getString(R.string.h20, getResources().getString(R.string.app_name)));

                RechargeHelp rechargeHelp = new RechargeHelp(getResources().getString(R.string.dth_recharge), helpList);
                Intent intent = new Intent(HelpRechargeNew.this, HelpDetails.class);
                intent.putExtra("Help", rechargeHelp);
                startActivity(intent);
            }
        });

        // Landline help is h5, h51 to h56, then h50 with the app name, under the landline_bill
        // title.
        landlineFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> helpList = new ArrayList<>();
                ValidationUtils.addHelpItem(HelpRechargeNew.this, R.string.h5, helpList);
                ValidationUtils.addHelpItem(HelpRechargeNew.this, R.string.h51, helpList);
                ValidationUtils.addHelpItem(HelpRechargeNew.this, R.string.h52, helpList);
                ValidationUtils.addHelpItem(HelpRechargeNew.this, R.string.h53, helpList);
                ValidationUtils.addHelpItem(HelpRechargeNew.this, R.string.h54, helpList);
                ValidationUtils.addHelpItem(HelpRechargeNew.this, R.string.h55, helpList);
                ValidationUtils.addHelpItem(HelpRechargeNew.this, R.string.h56, helpList);
                helpList.add(getResources().getString(R.string.h50, getResources().getString(R.string.app_name)));

                RechargeHelp rechargeHelp = new RechargeHelp(getResources().getString(R.string.landline_bill), helpList);
                Intent intent = new Intent(HelpRechargeNew.this, HelpDetails.class);
                intent.putExtra("Help", rechargeHelp);
                startActivity(intent);
            }
        });

        ViewUtils.tagViews(prepaidFrame, postpaidFrame, dthFrame, landlineFrame);
    }

    /**
     * Up is treated as Back, closing this screen to whatever opened it; the super call's result is
     * still returned.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
