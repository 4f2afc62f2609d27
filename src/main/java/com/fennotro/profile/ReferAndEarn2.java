/*
 * Shows the user's referral code and lets them share a referral link, with no terms or counts.
 * onCreate sets the heading, themes the invite section and requests the refer-and-earn endpoint.
 * onResponse puts the code into referCodeView and keeps the share message and image in fields.
 * onReferNowClick reads the code back from that view, builds a short Firebase Dynamic Link, and
 * attaches ReferralLinkListener2 with a progress dialog.
 */
package com.fennotro.profile;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.network.ApiRequest;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.ApiUrls;
import app.network.ResponseListener2;
import app.network.ViewUtils;

import app.profile.ReferralLinkListener2;

import com.fennotro.AppConfig;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.fennotro.edigital_pe.R;

import java.util.HashMap;

import org.json.JSONObject;

public class ReferAndEarn2 extends AppCompatActivity implements ResponseListener2 {

    public static final int DEFAULT_VALUE = 0;
    public TextView messageView, referCodeView;
    public LinearLayout inviteLayout;
    public String referMessage = "", referImage = "";
    /** The share picture's target: Picasso holds a Target only weakly, so the screen keeps it until the picture arrives. */
    public com.squareup.picasso.Target shareTarget;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer_and_earn2);

        getSupportActionBar().setTitle(R.string.refer_and_earn);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        inviteLayout = findViewById(R.id.invite_layout);
        messageView = findViewById(R.id.tvMessage1);
        referCodeView = findViewById(R.id.tvReferCode);

        // The heading is refer_msg_2 with the app name filled in, so it does not depend on the
        // reply.
        messageView.setText(getResources().getString(R.string.refer_msg_2, getResources().getString(R.string.app_name)));

        ViewUtils.applyTheme(inviteLayout);

        // The reply arrives in onResponse through ResponseListener2; an error reply changes
        // nothing on screen.
        new ApiRequest(this, this, ApiUrls.REFER_AND_EARN, new HashMap<String, String>(), this, true).execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            try {
                JSONObject mainObject = new JSONObject(response);

                String referCode = mainObject.getString("refer_code");
                // An empty code shows an error toast and calls finish, which only schedules the
                // close, so the lines below still run.
                if (referCode.equals("")) {
                    AppUtils.showToast(ReferAndEarn2.this, MessageType.ERROR, getResources().getString(R.string.refer_code_not_generated_for_your_account));
                    finish();
                } else {
                    referCodeView.setText(referCode);
                }

                // Only refer_message and refer_image are read from conditions. A missing object or
                // key throws into the catch and leaves both fields at their previous values.
                JSONObject jsonObject = mainObject.getJSONObject("conditions");
                String message = jsonObject.getString("refer_message");
                String image = jsonObject.getString("refer_image");
                referMessage = message;
                referImage = image;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onReferNowClick(View v) {
        // The user cannot dismiss this progress dialog. After this method returns, only the
        // completion listener holds it.
        Dialog pd = new Dialog(this);
        pd.setContentView(R.layout.progress_dialog);
        pd.setCancelable(false);
        pd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pd.show();

        String website = "https://";
        String domain = getResources().getString(R.string.website_url);
        String referCode = referCodeView.getText().toString().trim();
        // For code "AB12" the link ends in "/refer?referrer=AB12". A tap before the reply arrives
        // uses whatever text the layout gave referCodeView.
        String link = website + domain + "/refer?referrer=" + referCode;

        DynamicLink.Builder linkBuilder = FirebaseDynamicLinks.getInstance().createDynamicLink();
        linkBuilder.setLink(Uri.parse(link));
        linkBuilder.setDomainUriPrefix(AppConfig.LINK_DOMAIN_PREFIX);

        // Android parameters of the link: package name and minimum version
        Bundle androidParameters = new Bundle();
        androidParameters.putString("apn", "com.fennotro.edigital_pe");
        androidParameters.putInt("amv", 4);
        linkBuilder.setAndroidParameters(new DynamicLink.AndroidParameters.Builder(androidParameters.getString("apn")).setMinimumVersion(androidParameters.getInt("amv")).build());

        // Passing this activity as the first argument scopes the listener to the activity, and the
        // Tasks API removes it when the activity stops.
        linkBuilder.buildShortDynamicLink().addOnCompleteListener(this, new ReferralLinkListener2(this, pd));
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
