/*
 * Collects an amount and a remark for a transfer to the retailer passed in the intent, then
 * submits it. onCreate shows the retailer's details and starts two background jobs:
 * ProfileImageTask loads the photo, and RequestHandler fetches the wallet balance, which onValue
 * writes into walletBalanceView. onTransferClick checks the amount against that displayed balance
 * before sending. onResponse finishes with RESULT_OK on status "1", which lets RTToRTTransfer
 * close as well.
 */
package com.fennotro.other_services;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.AppConfig;
import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

import app.constraints.RequestHandler;
import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.ResponseListener2;
import app.network.StringCallback;

public class RTToRTTransferPayment extends AppCompatActivity implements StringCallback, ResponseListener2 {

    public ImageView photo;
    public TextView businessNameView, retailerNameView, displayIdView, mobileView, walletBalanceView;
    public TextInputEditText amountInput, remarkInput;
    /**
     * Stays null when any of the six expected extras is missing.
     */
    public String retailerId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rtto_rttransfer_payment);

        getSupportActionBar().setTitle(R.string.internal_payment_transfer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        photo = findViewById(R.id.ivPhoto);
        businessNameView = findViewById(R.id.tvBusinessName);
        retailerNameView = findViewById(R.id.tvRetailerName);
        displayIdView = findViewById(R.id.tvDisplayID);
        mobileView = findViewById(R.id.tvMobileNumber);
        amountInput = findViewById(R.id.txtAmount);
        remarkInput = findViewById(R.id.txtRemark);
        walletBalanceView = findViewById(R.id.tvWalletBalance);

        Intent intent = getIntent();

        // All six extras are required. If one is absent, no retailer fields or photo are shown,
        // and retailerId stays null.
        if (intent.hasExtra("RetailerID") && intent.hasExtra("RetailerName") && intent.hasExtra("DisplayID") && intent.hasExtra("BusinessName") && intent.hasExtra("ProfileImage") && intent.hasExtra("MobileNumber")) {
            retailerId = intent.getStringExtra("RetailerID");

            businessNameView.setText(intent.getStringExtra("BusinessName"));
            displayIdView.setText(intent.getStringExtra("DisplayID"));
            businessNameView.setText(intent.getStringExtra("BusinessName"));
            mobileView.setText(intent.getStringExtra("MobileNumber"));
            retailerNameView.setText(intent.getStringExtra("RetailerName"));

            String profileImage = intent.getStringExtra("ProfileImage");
            ProfileImageTask task = new ProfileImageTask();
            // The photo URL is AppConfig.PROFILE_IMAGE_URL followed by the image name, and it is
            // downloaded off the main thread.
            task.execute(new String[]{AppConfig.PROFILE_IMAGE_URL + profileImage});
        }

        // Request code 4 tags the wallet balance request, and the result arrives in onValue.
        int GET_WALLET_BALANCE = 4;
        new RequestHandler(this, this, this, false, GET_WALLET_BALANCE).sendRequest();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onValue(String data) {
        // onTransferClick later parses this text as the balance, so anything other than a plain
        // number there counts as zero.
        walletBalanceView.setText(data);
    }

    public void onTransferClick(View view) {
        String amountText = FormInputHelper.getTrimmedText(amountInput);
        BigDecimal Amount;
        try {
            Amount = new BigDecimal(amountText);
        } catch (Exception e) {
            Amount = BigDecimal.ZERO;
        }

        BigDecimal walletBalance;
        try {
            // If the balance has not arrived yet, or will not parse, it counts as zero, and then
            // any positive amount triggers the low-balance warning.
            walletBalance = new BigDecimal(walletBalanceView.getText().toString().trim());
        } catch (Exception e) {
            walletBalance = BigDecimal.ZERO;
        }

        Boolean cancel = false;
        if (Amount.compareTo(BigDecimal.ZERO) <= 0) {
            cancel = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else {
            // BigDecimal.compareTo returns 1 only when the amount is larger. With a balance of
            // "500.00", "600" is refused, while "500" passes because the two are equal in value.
            if (Amount.compareTo(walletBalance) == 1) {
                cancel = false;
                AppUtils.showToast(RTToRTTransferPayment.this, MessageType.WARNING, getResources().getString(R.string.low_wallet_balance));
            } else {
                if (FormInputHelper.textEquals(remarkInput, "")) {
                    cancel = false;
                    remarkInput.setError(getResources().getString(R.string.please_enter_remark));
                    remarkInput.requestFocus();
                } else {
                    cancel = true;
                }
            }
        }

        // The request is sent only when the amount is positive, within the balance, and a remark
        // is given.
        if (cancel) {
            HashMap<String, String> params = new HashMap<>();
            params.put("retailer_id", AppUtils.encryptAes(retailerId));
            // The amount is written into params under the key "amount" by FormInputHelper.
            FormInputHelper.putEncodedText(amountInput, params, "amount");
            params.put("remark", AppUtils.encryptAes(remarkInput.getText().toString().trim()));

            ApiRequest apiRequest = new ApiRequest(RTToRTTransferPayment.this, this, ApiUrls.RT_TO_RT_TRANSFER, params, RTToRTTransferPayment.this, true);
            apiRequest.execute();
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Error replies are ignored, and the screen stays open.
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");

                // The server message is always shown as a success toast, whatever the status.
                AppUtils.showToast(RTToRTTransferPayment.this, MessageType.SUCCESS, message);
                // Only status "1" returns RESULT_OK. RTToRTTransfer's onActivityResult then
                // finishes that screen too.
                if (status.equals("1")) {
                    setResult(RESULT_OK, new Intent(RTToRTTransferPayment.this, RTToRTTransfer.class));
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads the profile photo in the background and sets it on the photo view once done.
     */
    public class ProfileImageTask extends AsyncTask {

        @Override
        public Object doInBackground(Object[] urls) {
            String urlDisplay = ((String[]) urls)[0];
            // Any failure in opening or decoding the stream leaves bmp null.
            Bitmap bmp = null;
            try {
                InputStream in = (new URL(urlDisplay)).openStream();
                bmp = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bmp;
        }

        @Override
        public void onPostExecute(Object result) {
            Bitmap bitmap = (Bitmap) result;
            super.onPostExecute(bitmap);
            // A null bitmap clears the image view instead of showing a photo.
            photo.setImageBitmap(bitmap);
        }
    }
}
