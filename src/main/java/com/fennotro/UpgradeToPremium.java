/*
 * Shows the terms and price of the premium upgrade and lets the user buy it. onCreate sends a
 * details request, and onResponse fills the conditions list and the price label from the reply.
 * onUpgradeClick asks for confirmation and then sends the upgrade request, whose reply also lands
 * in onResponse. The shared action field records which request is outstanding, so it must be set
 * before each request is executed or the reply will be parsed as the wrong shape. A successful
 * upgrade returns RESULT_OK to the caller and closes the screen.
 */
package com.fennotro;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.edigital_pe.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.dialog.ConfirmDialog;
import dev.shreyaspatil.MaterialDialog.model.DialogButton;
import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.ResponseListener2;
import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

public class UpgradeToPremium extends AppCompatActivity implements ResponseListener2 {

    public LinearLayout conditionsLayout;
    public TextView chargesText;
    /**
     * Holds actionFetch or actionUpgrade to route the next reply in onResponse; while it is still
     * 0 a reply matches neither branch and is ignored.
     */
    public Integer action = 0;
    public final Integer actionFetch = 1;
    public final Integer actionUpgrade = 2;

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            // compareTo compares the boxed Integers by value rather than by reference.
            if (action.compareTo(actionFetch) == 0) {
                try {
                    // Clearing first means a repeated fetch replaces the rows instead of appending
                    // duplicates; if parsing then fails, the list stays empty.
                    conditionsLayout.removeAllViews();
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray upgrade = jsonObject.getJSONArray("upgrade");
                    for (int i = 0; i < upgrade.length(); i++) {
                        JSONObject record = upgrade.getJSONObject(i);
                        String info = record.getString("info");
                        // Each entry of the "upgrade" array becomes one inflated row whose text is
                        // its "info" string, in array order.
                        View v = LayoutInflater.from(this).inflate(R.layout.premium_condition_view, null);
                        TextView textView = v.findViewById(R.id.textView);
                        textView.setText(info);
                        conditionsLayout.addView(v);
                    }

                    // If "charges" or "premium_account" is missing, the exception is printed after
                    // the rows were added, so the conditions show but the price keeps its layout
                    // text.
                    JSONObject charges = jsonObject.getJSONObject("charges");
                    String premiumAccount = charges.getString("premium_account");
                    // For example, a premium_account of "499" is shown as the rupee string
                    // resource, a space, then "499".
                    chargesText.setText(getResources().getString(R.string.rupee) + " " + premiumAccount);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (action.compareTo(actionUpgrade) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    // Only a status of exactly "1" counts as success; any other value shows the
                    // server's message as an error toast and leaves the screen open for another
                    // try.
                    if (status.equals("1")) {
                        AppUtils.showToast(this, MessageType.SUCCESS, message);
                        Intent i = new Intent(this, HomeActivity.class);
                        setResult(RESULT_OK, i);
                        finish();
                    } else {
                        AppUtils.showToast(this, MessageType.ERROR, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void onUpgradeClick(View v) {
        String title = getResources().getString(R.string.confirmation);
        AbstractDialog.OnClickListener action = new AbstractDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int button) {
                ((AbstractDialog) dialog).dismiss();
                // The local listener is also named action, so the field is reached through the
                // outer instance; it is set before executing so onResponse reads the reply as an
                // upgrade result.
                UpgradeToPremium.this.action = actionUpgrade;
                new ApiRequest(UpgradeToPremium.this, UpgradeToPremium.this, ApiUrls.UPGRADE_PREMIUM, new HashMap<>(), UpgradeToPremium.this, true).execute();
            }
        };
        DialogButton actionDialogButton = new DialogButton("Upgrade", R.drawable.ic_baseline_upgrade_24, action);
        String cancelText = getResources().getString(R.string.cancel);
        AbstractDialog.OnClickListener cancelCallback = new AbstractDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int button) {
                ((AbstractDialog) dialog).dismiss();
            }
        };
        DialogButton cancelButton = new DialogButton(cancelText, R.drawable.ic_baseline_close_24, cancelCallback);
        String message = "Are you sure you want to upgrade?";
        // The upgrade button sends the request only after this confirmation; cancel just dismisses
        // the dialog.
        ConfirmDialog dialog = new ConfirmDialog(this, title, message, false, actionDialogButton, cancelButton, -111, null);
        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_to_premium);

        conditionsLayout = findViewById(R.id.conditionsLayout);
        chargesText = findViewById(R.id.tvCharges);

        // Must precede execute so the details reply takes the fetch branch of onResponse.
        action = actionFetch;
        new ApiRequest(this, this, ApiUrls.PREMIUM_DETAILS, new HashMap<>(), this, true ).execute();
    }
}
