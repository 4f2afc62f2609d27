/*
 * Shows one help topic passed in the "Help" extra as a RechargeHelp. Its title goes to the action
 * bar, its first string to the header and its last string to the footer. Every string in between
 * becomes an inflated help_view row in stepsLayout. Strings are parsed as HTML, so markup in the
 * resources shows as styled text. Without the extra, the screen stays as the bare layout with no
 * title.
 */
package com.fennotro.settings;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.RechargeHelp;
import com.fennotro.edigital_pe.R;

import java.util.ArrayList;

import androidx.core.content.ContextCompat;

public class HelpDetails extends AppCompatActivity {

    public LinearLayout stepsLayout;
    public TextView headerText, footerText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_details);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        headerText = (TextView) findViewById(R.id.tvHeader);
        footerText = (TextView) findViewById(R.id.tvFooter);
        stepsLayout = (LinearLayout) findViewById(R.id.steps_layout);

        Intent intent = getIntent();
        // The list must hold at least one string; with exactly one, header and footer show the
        // same text and the loop adds no rows.
        if (intent.hasExtra("Help")) {
            RechargeHelp rechargeHelp = (RechargeHelp) intent.getSerializableExtra("Help");
            getSupportActionBar().setTitle(rechargeHelp.getTitle());
            ArrayList<String> helpStr = rechargeHelp.getDataList();

            String h1 = helpStr.get(0);
            String h2 = helpStr.get(helpStr.size() - 1);

            // API 24 and later use the two-argument fromHtml in compact mode; older releases only
            // have the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                headerText.setText(Html.fromHtml(h1, Html.FROM_HTML_MODE_COMPACT));
                footerText.setText(Html.fromHtml(h2, Html.FROM_HTML_MODE_COMPACT));
            } else {
                headerText.setText(Html.fromHtml(h1));
                footerText.setText(Html.fromHtml(h2));
            }

            // Indexes 1 to size-2 are the steps. For the nine electricity strings that is i = 1 to
            // 7, seven rows, with the header at 0 and the footer at 8.
            for (int i = 1; i < helpStr.size() - 1; i++) {
                LayoutInflater lii = LayoutInflater.from(this);
                // Each row is inflated with no parent and then attached by addView below, so rows
                // stack in list order.
                View newView = lii.inflate(R.layout.help_view, null);
                TextView newsText = (TextView) newView.findViewById(R.id.tvNews);
                View viewLine = (View) newView.findViewById(R.id.view);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    newsText.setText(Html.fromHtml(helpStr.get(i), Html.FROM_HTML_MODE_COMPACT));
                } else {
                    newsText.setText(Html.fromHtml(helpStr.get(i)));
                }
                // Divider colours alternate by index: odd i, including the first row, gets
                // color_2, and even i gets color_1.
                if (i % 2 == 0) {
                    viewLine.setBackgroundColor(ContextCompat.getColor(this, R.color.color_1));
                } else {
                    viewLine.setBackgroundColor(ContextCompat.getColor(this, R.color.color_2));
                }
                stepsLayout.addView(newView);
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
