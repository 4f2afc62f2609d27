/*
 * Shows the user's referral code and cashback terms, and lets them share a referral link. onCreate
 * starts an ApiRequest to the refer-and-earn endpoint with no parameters, and the reply comes back
 * to onResponse through ResponseListener2. onResponse parses the JSON, fills the message views,
 * stores the share message and image in referMessage and referImage, and shows the invite section
 * only while the referral count is below the limit. onReferNowClick reads the code back from
 * referCodeView, builds a short Firebase Dynamic Link around it, and attaches ReferralLinkListener
 * with this activity and a progress dialog to the link task.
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
import app.network.ButtonState;
import app.network.MessageType;
import app.network.ApiUrls;
import app.network.ResponseListener2;

import app.profile.ReferralLinkListener;

import com.fennotro.AppConfig;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.fennotro.edigital_pe.R;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONObject;

public class ReferAndEarn extends AppCompatActivity implements ResponseListener2 {

    /**
     * Fallback used when max_refer or refer_count cannot be parsed as an int.
     */
    public static final int DEFAULT_VALUE = 0;
    public TextView messageView, message1View, message2View, message3View, referCodeView, referMessageView;
    public LinearLayout inviteLayout;
    public String referMessage = "", referImage = "";
    /** The share picture's target: Picasso holds a Target only weakly, so the screen keeps it until the picture arrives. */
    public com.squareup.picasso.Target shareTarget;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer_and_earn);

        getSupportActionBar().setTitle(R.string.refer_and_earn);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        messageView = findViewById(R.id.tvMessage);
        message1View = findViewById(R.id.tvMessage1);
        message2View = findViewById(R.id.tvMessage2);
        message3View = findViewById(R.id.tvMessage3);
        referCodeView = findViewById(R.id.tvReferCode);
        referMessageView = findViewById(R.id.tvReferMessage);
        inviteLayout = findViewById(R.id.invite_layout);
        message1View.setText(getResources().getString(R.string.refer_msg_2, getResources().getString(R.string.app_name)));

        // The reply arrives in onResponse; on an error reply the method does nothing, so the views
        // keep their layout text.
        new ApiRequest(this, this, ApiUrls.REFER_AND_EARN, new HashMap<String, String>(), this, true).execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            try {
                JSONObject mainObject = new JSONObject(response);

                // getString throws when a key is missing, and any such failure jumps to the catch
                // at the end, leaving every view not yet filled unchanged. An empty code shows an
                // error toast and calls finish, which only schedules the close, so the parsing
                // below still runs.
                String referCode = mainObject.getString("refer_code");
                if (referCode.equals("")) {
                    AppUtils.showToast(ReferAndEarn.this, MessageType.ERROR, getResources().getString(R.string.refer_code_not_generated_for_your_account));
                    finish();
                } else {
                    referCodeView.setText(referCode);
                }

                JSONObject jsonObject = mainObject.getJSONObject("conditions");
                String max = jsonObject.getString("max_refer");
                String minimum = jsonObject.getString("minimum_amount");
                String message = jsonObject.getString("refer_message");
                String image = jsonObject.getString("refer_image");
                String amount = jsonObject.getString("cashback_amount");
                // When the server omits is_flat_percent, the STATE_TWO text is assumed, which
                // selects the flat-amount wording below.
                String is_flat_percent = ButtonState.STATE_TWO.toString();
                if (jsonObject.has("is_flat_percent")) {
                    is_flat_percent = jsonObject.getString("is_flat_percent");
                }
                referMessage = message;
                referImage = image;

                // An amount that fails to parse becomes zero. stripTrailingZeros followed by
                // toPlainString drops padding without scientific notation: "50.00" becomes 5E+1
                // internally but prints as "50", and "12.50" prints as "12.5".
                BigDecimal amountBigDecimal;
                try {
                    amountBigDecimal = new BigDecimal(amount);
                } catch (Exception e) {
                    amountBigDecimal = BigDecimal.ZERO;
                }
                amountBigDecimal = amountBigDecimal.stripTrailingZeros();

                BigDecimal minimumAmountBigDecimal;
                try {
                    minimumAmountBigDecimal = new BigDecimal(minimum);
                } catch (Exception e) {
                    minimumAmountBigDecimal = BigDecimal.ZERO;
                }
                minimumAmountBigDecimal = minimumAmountBigDecimal.stripTrailingZeros();

                // The cashback figure gets the rupee string resource and a space in front of it
                // before it fills the first message.
                String cashbackAmount = getResources().getString(R.string.rupee) + " " + amountBigDecimal.toPlainString();
                messageView.setText(getResources().getString(R.string.refer_msg_1, cashbackAmount));

                message2View.setText(getResources().getString(R.string.refer_msg_3, minimumAmountBigDecimal.toPlainString()));

                // Any value other than the STATE_TWO text, not just one specific alternative, is
                // shown as a percentage. For example, "10.00" becomes "10%".
                if (is_flat_percent.equals(ButtonState.STATE_TWO.toString())) {
                    message3View.setText(getResources().getString(R.string.refer_msg_4, amountBigDecimal.toPlainString()));
                } else {
                    message3View.setText(getResources().getString(R.string.refer_msg_7, amountBigDecimal.toPlainString() + "%"));
                }

                String referCountString = mainObject.getString("refer_count");
                int referCount;
                int maxReferCount;

                // If max_refer cannot be parsed, the limit falls back to 0, so any count of 0 or
                // more hides the invite section. With a max of "5", counts 0 to 4 show it and 5
                // hides it.
                try {
                    maxReferCount = Integer.parseInt(max);
                } catch (Exception e) {
                    maxReferCount = DEFAULT_VALUE;
                }

                try {
                    referCount = Integer.parseInt(referCountString);
                } catch (Exception e) {
                    referCount = DEFAULT_VALUE;
                }

                if (referCount < maxReferCount) {
                    inviteLayout.setVisibility(View.VISIBLE);
                } else {
                    inviteLayout.setVisibility(View.GONE);
                }

                // The raw max_refer string is shown here, not the parsed number, so an unparseable
                // value appears exactly as received.
                referMessageView.setText(getResources().getString(R.string.refer_msg_5) + " " + max + " " + getResources().getString(R.string.refer_msg_6));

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
        linkBuilder.buildShortDynamicLink().addOnCompleteListener(this, new ReferralLinkListener(this, pd));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // onBackPressed closes this screen; the superclass result is still returned.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
