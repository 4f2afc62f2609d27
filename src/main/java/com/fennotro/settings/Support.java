/*
 * Shows support phone numbers, a WhatsApp number, emails, an address and social links fetched from
 * the server, and turns taps on them into calls, chats, map searches or link views. onCreate binds
 * the views, sets the tap handlers and sends one request to SUPPORT_URL. onResponse fills the text
 * views from the JSON reply, then switches mode and reads the social links from the same reply.
 * Phone taps go through callSupport, which dials at once when CALL_PHONE is granted and otherwise
 * asks for it; the request code then tells onRequestPermissionsResult which number to dial. The
 * social handlers take a View, the signature that layout onClick attributes need, and stay idle
 * until their link arrives.
 */
package com.fennotro.settings;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennotro.edigital_pe.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.appcompat.app.AppCompatActivity;

import app.network.ApiRequest;
import app.network.ResponseListener2;
import app.network.ViewUtils;
import app.network.MessageType;
import app.network.AppUtils;
import app.network.ApiUrls;

import androidx.core.content.ContextCompat;

import app.activity.PermissionUtils;

import app.util.ValidationUtils;

public class Support extends AppCompatActivity implements ResponseListener2 {

    public TextView customerSupportText1, customerSupportText2;
    public TextView salesSupportText1, salesSupportText2, whatsAppSupportText;
    public TextView supportEmailText, salesEmailText, addressText;

    public LinearLayout linearLayout1, linearLayout2;

    /**
     * These stay empty until the server reply sets them; each social handler does nothing while
     * its link is empty.
     */
    public String youtubeLink = "", facebookLink = "", telegramLink = "", instaLink = "", twitterLink = "";

    /**
     * Tells onResponse which part of the reply to read. It is set to MODE_SUPPORT just before the
     * request and to MODE_LINKS inside onResponse, where it then stays.
     */
    public Integer mode = 0;
    public final Integer MODE_SUPPORT = 1, MODE_LINKS = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);

        // Action Bar
        getSupportActionBar().setTitle(R.string.support);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        customerSupportText1 = findViewById(R.id.tvCustomerSupport1);
        customerSupportText2 = findViewById(R.id.tvCustomerSupport2);
        salesSupportText1 = findViewById(R.id.tvSalesSupport1);
        salesSupportText2 = findViewById(R.id.tvSalesSupport2);
        whatsAppSupportText = findViewById(R.id.tvWhatsAppSupport);
        supportEmailText = findViewById(R.id.tvSupportEmail);
        salesEmailText = findViewById(R.id.tvSalesEmail);
        addressText = findViewById(R.id.tvAddress);

        linearLayout1 = findViewById(R.id.linear1);
        linearLayout2 = findViewById(R.id.linear2);

        // Only the presence of the email extra is checked, not its value; when it is present, both
        // layouts are hidden.
        if (getIntent().hasExtra("email")) {
            linearLayout1.setVisibility(View.GONE);
            linearLayout2.setVisibility(View.GONE);
        }

        customerSupportText1.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        customerSupportText2.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        salesSupportText1.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        salesSupportText2.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        whatsAppSupportText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        customerSupportText1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In each of the four phone listeners, a tap is ignored when
                // ValidationUtils.isEmpty reports the text empty. The code passed to callSupport
                // picks which text gets dialled and also serves as the permission request code.
                if (!ValidationUtils.isEmpty(customerSupportText1, "")) {
                    Support.callSupport(Support.this, 6479);
                }
            }
        });

        customerSupportText2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ValidationUtils.isEmpty(customerSupportText2, "")) {
                    Support.callSupport(Support.this, 6578);
                }
            }
        });

        salesSupportText1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ValidationUtils.isEmpty(salesSupportText1, "")) {
                    Support.callSupport(Support.this, 3678);
                }
            }
        });

        salesSupportText2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ValidationUtils.isEmpty(salesSupportText2, "")) {
                    Support.callSupport(Support.this, 3154);
                }
            }
        });

        whatsAppSupportText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ValidationUtils.isEmpty(whatsAppSupportText, "")) {
                    // The trimmed text is appended after the 91 prefix as it stands, so it must
                    // hold the number without a country code: a text of 12345 gives phone=9112345.
                    String url = ValidationUtils.createBuilder("https://api.whatsapp.com/send?phone=91").append(whatsAppSupportText.getText().toString().trim()).toString();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(Intent.createChooser(intent, ""));
                }
            }
        });

        addressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ValidationUtils.isEmpty(addressText, "")) {
                    // The trimmed address becomes the query in geo:0,0?q= followed by the text;
                    // setPackage limits the intent to the Google Maps app.
                    String uri = ValidationUtils.createBuilder("geo:0,0?q=").append(addressText.getText().toString().trim()).toString();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    intent.setPackage("com.google.android.apps.maps");
                    startActivity(Intent.createChooser(intent, ""));
                }
            }
        });

        // mode must be set before execute so the reply is read as support data first. This
        // activity is passed as the listener that receives onResponse, with an empty parameter
        // map.
        mode = MODE_SUPPORT;
        HashMap<String, String> hashMap = new HashMap<>();
        ApiRequest apiRequest = new ApiRequest(Support.this, Support.this, ApiUrls.SUPPORT_URL, hashMap, Support.this, true);
        apiRequest.execute();

        ViewUtils.tagViews(customerSupportText1, customerSupportText2, salesSupportText1, salesSupportText2, whatsAppSupportText, addressText);
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Error replies are ignored, so the texts keep their layout values and the links stay
        // empty.
        if (!isError) {
            if (mode.compareTo(MODE_SUPPORT) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws JSONException for a missing key. The catch below then
                    // leaves the later fields unset and skips the link pass, since the mode switch
                    // comes after these reads.
                    String customerSupport = "" + jsonObject.getString("customer_support");
                    String salesSupport = "" + jsonObject.getString("sales_support");
                    String whatsAppSupport = jsonObject.getString("whatsapp_support");
                    String supportEmail = jsonObject.getString("support_email");
                    String salesEmail = jsonObject.getString("sales_email");
                    String address = jsonObject.getString("address");

                    // A comma-separated value fills both views from its first two parts: "111,
                    // 222" gives 111 and 222 after trim. Any further parts are dropped, and a
                    // value without a comma fills only the first view.
                    if (customerSupport.contains(",")) {
                        String[] customerSupportArray = customerSupport.split(",");
                        customerSupportText1.setText(customerSupportArray[0].trim());
                        customerSupportText2.setText(customerSupportArray[1].trim());
                    } else {
                        customerSupportText1.setText(customerSupport);
                    }

                    if (salesSupport.contains(",")) {
                        String[] salesSupportArray = salesSupport.split(",");
                        salesSupportText1.setText(salesSupportArray[0].trim());
                        salesSupportText2.setText(salesSupportArray[1].trim());
                    } else {
                        salesSupportText1.setText(salesSupport);
                    }

                    whatsAppSupportText.setText(whatsAppSupport);
                    supportEmailText.setText(supportEmail);
                    salesEmailText.setText(salesEmail);
                    addressText.setText(address);

                    // The same reply carries the social links.
                    mode = MODE_LINKS;
                    // After this switch, mode stays MODE_LINKS, so any later reply to this
                    // activity would be read for links only.
                    onResponse(response, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (mode.compareTo(MODE_LINKS) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Keys are read in this order and one catch covers them all, so a missing
                    // facebook_link leaves the facebook, telegram, insta and twitter links at
                    // their earlier values.
                    youtubeLink = jsonObject.getString("youtube_link");
                    facebookLink = jsonObject.getString("facebook_link");
                    telegramLink = jsonObject.getString("telegram_link");
                    instaLink = jsonObject.getString("insta_link");
                    twitterLink = jsonObject.getString("twitter_link");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Up is treated as Back here too, and the super call's result is returned.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    // Request codes: 6479 / 6578 customer support numbers, 3678 / 3154 sales support numbers
    public static void callSupport(Support support, int targetVal) {
        // Without CALL_PHONE, the permission is requested with targetVal as the request code and
        // the dial is left to onRequestPermissionsResult. With the permission, the matching text
        // is dialled at once, and a code outside the four known ones does nothing.
        if (ContextCompat.checkSelfPermission(support, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            support.shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE);
            PermissionUtils.requestPermissions(support, new String[]{Manifest.permission.CALL_PHONE}, targetVal);
        } else {
            if (targetVal == 3678) {
                support.dialNumber(support.salesSupportText1.getText().toString().trim());
            } else if (targetVal == 6578) {
                support.dialNumber(support.customerSupportText2.getText().toString().trim());
            } else if (targetVal == 3154) {
                support.dialNumber(support.salesSupportText2.getText().toString().trim());
            } else if (targetVal == 6479) {
                support.dialNumber(support.customerSupportText1.getText().toString().trim());
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int targetVal, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked, since one permission is requested. An empty
        // array, as when the request is interrupted, counts as denied and shows the toast. Request
        // codes other than the four known ones go to super only.
        super.onRequestPermissionsResult(targetVal, permissions, grantResults);
        if (targetVal == 3678) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                dialNumber(salesSupportText1.getText().toString().trim());
            } else {
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.permission_denied));
            }
        } else if (targetVal == 6578) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                dialNumber(customerSupportText2.getText().toString().trim());
            } else {
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.permission_denied));
            }
        } else if (targetVal == 3154) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                dialNumber(salesSupportText2.getText().toString().trim());
            } else {
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.permission_denied));
            }
        } else if (targetVal == 6479) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                dialNumber(customerSupportText1.getText().toString().trim());
            } else {
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.permission_denied));
            }
        }
    }

    /**
     * ACTION_CALL needs CALL_PHONE and places the call directly instead of opening the dialer. The
     * number is prefixed with +91, so 12345 becomes tel:+9112345.
     */
    public final void dialNumber(String phoneNumber) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:+91" + phoneNumber));
        startActivity(callIntent);
    }

    /**
     * Opens the YouTube link in whatever app handles it; a failure to start, such as no app for
     * the link, is caught and only printed. The four handlers below work the same way with their
     * own link.
     */
    public void onYoutubeChannelClick(View view) {
        if (!youtubeLink.equals("")) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(youtubeLink)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onFacebookClick(View view) {
        if (!facebookLink.equals("")) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(facebookLink)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onTelegramClick(View view) {
        if (!telegramLink.equals("")) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(telegramLink)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onInstagramClick(View view) {
        if (!instaLink.equals("")) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(instaLink)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onTwitterClick(View view) {
        if (!twitterLink.equals("")) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(twitterLink)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
