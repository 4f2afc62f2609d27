/*
 * Shows the user's referral code with a seven-level reward table and lets them share a referral
 * link, or shows a confirmation section while they have no referrals. onCreate hides both the code
 * and confirmation sections and requests the refer-and-earn endpoint. onResponse parses the reply
 * and fills the level views as percentages or rupee amounts. It also stores the share message and
 * image URL and records the count in referCount, which decides which of the two sections becomes
 * visible. onReferNowClick builds a short Firebase Dynamic Link from the displayed code and
 * attaches ReferralLinkListener1 with a progress dialog.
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
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.g0_2;

import app.network.ApiRequest;
import app.network.AppUtils;
import app.network.ConfirmationListener;
import app.network.MessageType;
import app.network.ApiUrls;
import app.network.ButtonState;
import app.network.ResponseListener2;
import app.network.ViewUtils;

import app.profile.ReferralLinkListener1;

import com.fennotro.AppConfig;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.fennotro.edigital_pe.R;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONObject;

public class ReferAndEarn1 extends AppCompatActivity implements ResponseListener2, ConfirmationListener {

    public static final int DEFAULT_VALUE = 0;
    public TextView message1View, message2View, referCodeView, level1View, level2View, level3View, level4View, level5View, level6View, level7View, freezeAmountView, referMessageView;
    public LinearLayout inviteLayout, referCodeLayout, confirmationLayout;
    public AppCompatButton yesButton;
    public String referMessageText = "", referImageUrl = "";
    /** The share picture's target: Picasso holds a Target only weakly, so the screen keeps it until the picture arrives. */
    public com.squareup.picasso.Target shareTarget;
    /**
     * Referral count from the last parsed reply, kept as a field so it outlives onResponse. It
     * stays 0 until a reply is parsed.
     */
    public int referCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer_and_earn1);

        getSupportActionBar().setTitle(R.string.refer_and_earn);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        message1View = findViewById(R.id.tvMessage1);
        message2View = findViewById(R.id.tvMessage2);
        referCodeView = findViewById(R.id.tvReferCode);
        level1View = findViewById(R.id.tvLevel1);
        level2View = findViewById(R.id.tvLevel2);
        level3View = findViewById(R.id.tvLevel3);
        level4View = findViewById(R.id.tvLevel4);
        level5View = findViewById(R.id.tvLevel5);
        level6View = findViewById(R.id.tvLevel6);
        level7View = findViewById(R.id.tvLevel7);
        freezeAmountView = findViewById(R.id.tvFreezeAmount);
        referMessageView = findViewById(R.id.tvReferMessage);
        inviteLayout = findViewById(R.id.invite_layout);
        referCodeLayout = findViewById(R.id.referCodeLayout);
        confirmationLayout = findViewById(R.id.confirmationLayout);
        yesButton = findViewById(R.id.btnYes);

        // Both sections start hidden so neither shows before the reply decides between them. If
        // the request fails or parsing throws early, both stay hidden.
        referCodeLayout.setVisibility(View.GONE);
        confirmationLayout.setVisibility(View.GONE);

        message1View.setText(getResources().getString(R.string.refer_msg_2, getResources().getString(R.string.app_name)));

        // The reply arrives in onResponse through ResponseListener2; an error reply changes
        // nothing on screen.
        new ApiRequest(this, this, ApiUrls.REFER_AND_EARN, new HashMap<String, String>(), this, true).execute();

        ViewUtils.applyTheme(yesButton);
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            try {
                JSONObject mainObject = new JSONObject(response);

                String referCode = mainObject.getString("refer_code");
                // A missing key makes getString throw into the final catch. An empty code shows an
                // error toast and calls finish, which only schedules the close, so the parsing
                // below still runs.
                if (referCode.equals("")) {
                    AppUtils.showToast(ReferAndEarn1.this, MessageType.ERROR, getResources().getString(R.string.refer_code_not_generated_for_your_account));
                    finish();
                } else {
                    referCodeView.setText(referCode);
                }

                JSONObject jsonObject = mainObject.getJSONObject("conditions");
                String max = jsonObject.getString("max_refer");
                String minimum = jsonObject.getString("minimum_amount");
                String referMessage = jsonObject.getString("refer_message");
                String referImage = jsonObject.getString("refer_image");
                // Here is_flat_percent is read with getString and has no default. A reply without
                // it throws and skips everything after this point, including the level table and
                // the section switch.
                String flat_percent = jsonObject.getString("is_flat_percent");
                String level1 = jsonObject.getString("level_1");
                String level2 = jsonObject.getString("level_2");
                String level3 = jsonObject.getString("level_3");
                String level4 = jsonObject.getString("level_4");
                String level5 = jsonObject.getString("level_5");
                String level6 = jsonObject.getString("level_6");
                String level7 = jsonObject.getString("level_7");
                String condition = jsonObject.getString("refer_condition");
                // These fields are assigned only after every condition key has been read, so a
                // missing key leaves them at their previous values.
                referMessageText = referMessage;
                referImageUrl = referImage;

                BigDecimal minimumAmountBigDecimal;
                try {
                    minimumAmountBigDecimal = new BigDecimal(minimum);
                } catch (Exception e) {
                    minimumAmountBigDecimal = BigDecimal.ZERO;
                }
                // An unparseable minimum shows as "0"; a value such as "100.00" prints as "100".
                minimumAmountBigDecimal = minimumAmountBigDecimal.stripTrailingZeros();

                message2View.setText(getResources().getString(R.string.refer_msg_3, minimumAmountBigDecimal.toPlainString()));
                // refer_condition is displayed as received, without formatting.
                freezeAmountView.setText(condition);

                // Each level is parsed on its own, so one unparseable level shows as 0 while the
                // others keep their values.
                BigDecimal level1ToBigDecimal, level2ToBigDecimal, level3ToBigDecimal, level4ToBigDecimal, level5ToBigDecimal, level6ToBigDecimal, level7ToBigDecimal;
                try {
                    level1ToBigDecimal = new BigDecimal(level1);
                } catch (Exception e) {
                    level1ToBigDecimal = BigDecimal.ZERO;
                }

                try {
                    level2ToBigDecimal = new BigDecimal(level2);
                } catch (Exception e) {
                    level2ToBigDecimal = BigDecimal.ZERO;
                }

                try {
                    level3ToBigDecimal = new BigDecimal(level3);
                } catch (Exception e) {
                    level3ToBigDecimal = BigDecimal.ZERO;
                }

                try {
                    level4ToBigDecimal = new BigDecimal(level4);
                } catch (Exception e) {
                    level4ToBigDecimal = BigDecimal.ZERO;
                }

                try {
                    level5ToBigDecimal = new BigDecimal(level5);
                } catch (Exception e) {
                    level5ToBigDecimal = BigDecimal.ZERO;
                }

                try {
                    level6ToBigDecimal = new BigDecimal(level6);
                } catch (Exception e) {
                    level6ToBigDecimal = BigDecimal.ZERO;
                }

                try {
                    level7ToBigDecimal = new BigDecimal(level7);
                } catch (Exception e) {
                    level7ToBigDecimal = BigDecimal.ZERO;
                }

                // The STATE_ONE text selects percentages; any other value, not just one specific
                // alternative, selects rupee amounts. For example, level_1 "2.50" shows "2.5%" in
                // percent mode, or the rupee string, a space and "2.5" otherwise.
                if (flat_percent.equals(ButtonState.STATE_ONE.toString())) {
                    level1View.setText(level1ToBigDecimal.stripTrailingZeros().toPlainString() + "%");
                    level2View.setText(level2ToBigDecimal.stripTrailingZeros().toPlainString() + "%");
                    level3View.setText(level3ToBigDecimal.stripTrailingZeros().toPlainString() + "%");
                    level4View.setText(level4ToBigDecimal.stripTrailingZeros().toPlainString() + "%");
                    level5View.setText(level5ToBigDecimal.stripTrailingZeros().toPlainString() + "%");
                    level6View.setText(level6ToBigDecimal.stripTrailingZeros().toPlainString() + "%");
                    level7View.setText(level7ToBigDecimal.stripTrailingZeros().toPlainString() + "%");
                } else {
                    level1View.setText(getResources().getString(R.string.rupee) + " " + level1ToBigDecimal.stripTrailingZeros().toPlainString());
                    level2View.setText(getResources().getString(R.string.rupee) + " " + level2ToBigDecimal.stripTrailingZeros().toPlainString());
                    level3View.setText(getResources().getString(R.string.rupee) + " " + level3ToBigDecimal.stripTrailingZeros().toPlainString());
                    level4View.setText(getResources().getString(R.string.rupee) + " " + level4ToBigDecimal.stripTrailingZeros().toPlainString());
                    level5View.setText(getResources().getString(R.string.rupee) + " " + level5ToBigDecimal.stripTrailingZeros().toPlainString());
                    level6View.setText(getResources().getString(R.string.rupee) + " " + level6ToBigDecimal.stripTrailingZeros().toPlainString());
                    level7View.setText(getResources().getString(R.string.rupee) + " " + level7ToBigDecimal.stripTrailingZeros().toPlainString());
                }

                String referCountString = mainObject.getString("refer_count");
                int maxReferCount;

                try {
                    maxReferCount = Integer.parseInt(max);
                } catch (Exception e) {
                    maxReferCount = DEFAULT_VALUE;
                }

                // Assigns the field rather than a local, so the count survives this call.
                // Unparseable text becomes DEFAULT_VALUE, which counts as no referrals below.
                try {
                    referCount = Integer.parseInt(referCountString);
                } catch (Exception e) {
                    referCount = DEFAULT_VALUE;
                }

                // The invite section is visible only while the count is strictly below the limit.
                // For example, 3 referrals out of 3 hides it, and an unparseable limit of 0 hides
                // it for any count of 0 or more.
                if (referCount < maxReferCount) {
                    inviteLayout.setVisibility(View.VISIBLE);
                } else {
                    inviteLayout.setVisibility(View.GONE);
                }

                referMessageView.setText(getResources().getString(R.string.refer_msg_5) + " " + max + " " + getResources().getString(R.string.refer_msg_6));

                // The two sections are mutually exclusive. One or more referrals shows the code
                // section; a count of 0, including an unparseable one, shows the confirmation
                // section.
                if (referCount > 0) {
                    referCodeLayout.setVisibility(View.VISIBLE);
                    confirmationLayout.setVisibility(View.GONE);
                } else {
                    referCodeLayout.setVisibility(View.GONE);
                    confirmationLayout.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Agree handler: constructs g0_2 with this activity as each of its first three arguments and
     * calls y() on it.
     */
    public void onAgreeClick(View view) {
        new g0_2(this, this, this, 9).y();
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
        linkBuilder.buildShortDynamicLink().addOnCompleteListener(this, new ReferralLinkListener1(this, pd));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // onBackPressed closes this screen; the superclass result is still returned.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
