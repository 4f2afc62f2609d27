// Stand-in for the Teldevik onboarding SDK host (com.teldevik.onboardinglib.activities.HostActivity,
// a vendor AAR that no registry serves). The real SDK registers the merchant with the partner
// credentials (pId, pApiKey, mCode) and the merchant's mobile, firm, e-mail and location. This
// stand-in shows those details and lets the user finish or cancel; it answers with RESULT_OK and
// the extras the caller reads: "status" (boolean), "response" (int) and "message".
package com.teldevik.onboardinglib.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HostActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int pad = (int) (24 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);

        TextView details = new TextView(this);
        details.setText("Merchant onboarding\n"
                + "Merchant code: " + value(intent, "mCode") + "\n"
                + "Mobile: " + value(intent, "mobile") + "\n"
                + "Firm: " + value(intent, "firm") + "\n"
                + "E-mail: " + value(intent, "email") + "\n"
                + "Location: " + value(intent, "lat") + ", " + value(intent, "lng"));
        layout.addView(details);

        Button done = new Button(this);
        done.setText(android.R.string.ok);
        done.setOnClickListener(v -> finishWith(true, 1, "Onboarding completed"));
        layout.addView(done);

        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> finishWith(false, 0, "Onboarding cancelled"));
        layout.addView(cancel);

        setContentView(layout);
    }

    @Override
    public void onBackPressed() {
        finishWith(false, 0, "Onboarding cancelled");
    }

    private static String value(Intent intent, String key) {
        String v = intent.getStringExtra(key);
        return v == null ? "" : v;
    }

    private void finishWith(boolean status, int response, String message) {
        Intent data = new Intent();
        data.putExtra("status", status);
        data.putExtra("response", response);
        data.putExtra("message", message);
        setResult(RESULT_OK, data);
        finish();
    }
}
