/*
 * Banking home screen for the "DMT" service. If ServiceStatus reports it active in
 * HomeActivity.serviceStatusList, it shows tiles that each open their own click listener, plus the
 * member's name, photo, wallet balance and an image slider; otherwise it shows a not-activated
 * message. A BALANCE request goes out on every onResume, and its reply also carries the slider
 * images, which are built only until one reply has fully parsed. The fund transfer tile is hidden
 * for user ids not starting "DT" or "MD", and onFlagsChanged shows or hides it. The static service
 * list is saved into and restored from instance state.
 */
package com.fennotro.money_transfer;

import clicks.AddMoneyClickListener;
import clicks.ChargesClickListener;
import clicks.DisputeClickListener;
import clicks.DmtTransferClickListener;
import clicks.EarningClickListener;
import clicks.FundTransferClickListener;
import clicks.TransactionHistoryClickListener;
import clicks.WalletSummaryClickListener;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.internal.firebase_auth_api.g8_2;
import com.jama.carouselview.CarouselView;
import com.fennotro.AppConfig;
import com.fennotro.HomeActivity;
import com.fennotro.data.ServiceStatus;
import com.fennotro.edigital_pe.R;

import requests.SenderRequest;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import slider.ImageSliderListener;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MoneyTransferListener;
import app.network.ResponseListener2;
import app.network.ValuesListener;
import app.network.ViewUtils;

public class MoneyTransfer extends AppCompatActivity implements ResponseListener2, MoneyTransferListener, ValuesListener {

    public ScrollView activatedLayout;
    public LinearLayout notActivatedLayout, moneyTransferLayout, transactionHistoryLayout, walletSummaryLayout, addMoneyLayout,
            earningLayout, disputeLayout, chargesLayout, fundTransferLayout;
    public TextView messageText, memberName, dmtBalanceText;
    public ImageView photoView;
    public CarouselView sliderCarousel;
    /**
     * serviceActivated gates the balance fetch in onResume; sliderPending stays true until a
     * balance reply has been fully parsed; the two fund transfer flags mirror the last
     * onFlagsChanged call.
     */
    public Boolean serviceActivated = false, sliderPending = true, fundTransferFlagA = false, fundTransferFlagB = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_transfer_1);

        getSupportActionBar().setTitle(R.string.banking);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        notActivatedLayout = findViewById(R.id.not_activated_layout);
        activatedLayout = findViewById(R.id.activated_layout);

        if (ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatusList)) {
            serviceActivated = true;
            notActivatedLayout.setVisibility(View.GONE);
            activatedLayout.setVisibility(View.VISIBLE);

            // These views are only looked up in the activated branch, so they stay null otherwise;
            // onResume skips its request in that case.
            dmtBalanceText = findViewById(R.id.tvDMTWalletBalance);
            sliderCarousel = findViewById(R.id.carouselView);
            moneyTransferLayout = findViewById(R.id.dmt_money_transfer);
            transactionHistoryLayout = findViewById(R.id.dmt_transaction_history);
            walletSummaryLayout = findViewById(R.id.dmt_wallet_summary);
            addMoneyLayout = findViewById(R.id.add_money_layout);
            earningLayout = findViewById(R.id.dmt_my_earning);
            disputeLayout = findViewById(R.id.dmt_dispute);

            memberName = findViewById(R.id.tvMemberName);
            photoView = findViewById(R.id.ivPhoto);

            chargesLayout = findViewById(R.id.dmt_charges);
            fundTransferLayout = findViewById(R.id.dmt_fund_transfer);

            // Only ids starting with "DT" or "MD" send the SenderRequest; every other user loses
            // the fund transfer tile here.
            if (AppUtils.currentUser.getId().startsWith("DT") ||
                    AppUtils.currentUser.getId().startsWith("MD")) {
                SenderRequest senderRequest = new SenderRequest(this, this, this, 7);
                senderRequest.send();
            } else {
                fundTransferLayout.setVisibility(View.GONE);
            }

            g8_2 callProfileDataAPI = new g8_2(this, this, this, false, 5);
            callProfileDataAPI.e();

            moneyTransferLayout.setOnClickListener(new DmtTransferClickListener(this));
            transactionHistoryLayout.setOnClickListener(new TransactionHistoryClickListener(this));
            walletSummaryLayout.setOnClickListener(new WalletSummaryClickListener(this));
            addMoneyLayout.setOnClickListener(new AddMoneyClickListener(this));
            earningLayout.setOnClickListener(new EarningClickListener(this));
            disputeLayout.setOnClickListener(new DisputeClickListener(this));
            chargesLayout.setOnClickListener(new ChargesClickListener(this));
            fundTransferLayout.setOnClickListener(new FundTransferClickListener(this));

            ViewUtils.applyClickEffect(moneyTransferLayout, transactionHistoryLayout, walletSummaryLayout,
                    addMoneyLayout, earningLayout, disputeLayout, chargesLayout, fundTransferLayout);
        } else {
            serviceActivated = false;
            notActivatedLayout.setVisibility(View.VISIBLE);
            activatedLayout.setVisibility(View.GONE);

            messageText = findViewById(R.id.tvMessage);
            // app_name is formatted into the not-activated message.
            String message = String.format(getResources().getString(R.string.money_transfer_not_activated), getResources().getString(R.string.app_name));
            messageText.setText(message);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // This runs after onCreate on first show as well as on every return, so the balance is
        // refreshed each time the screen comes back.
        if (serviceActivated) {
            ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.BALANCE, new HashMap<>(), this, false);
            apiRequest.execute();
        }
    }

    @Override
    public void onProfileLoaded(Boolean flag) {
        if (flag) {
            memberName.setText(AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname());
            // The photo is downloaded only when the file name is non-blank; its URL is
            // PHOTO_BASE_URL followed by that name.
            if (!AppUtils.currentUser.getPhoto_file().trim().equals("")) {
                new PhotoLoadTask().execute(AppConfig.PHOTO_BASE_URL + AppUtils.currentUser.getPhoto_file());
            }
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        BigDecimal amount;
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(response);

                // If the reply has no "slider" array, getJSONArray throws, the balance below is
                // skipped too, and sliderPending stays true, so the next resume tries again.
                if (sliderPending) {
                    JSONArray jsonArray = jsonObject.getJSONArray("slider");
                    ArrayList<String> imageUrls = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        imageUrls.add(obj.getString("slider_image"));
                    }

                    // With an empty array the carousel is never shown, yet sliderPending is still
                    // cleared below, so no later reply builds it.
                    if (imageUrls.size() > 0) {
                        sliderCarousel.setSize(imageUrls.size());
                        sliderCarousel.setCarouselViewListener(new ImageSliderListener() {
                            @Override
                            public void bindView(View view, int position) {
                                ImageView imageView = view.findViewById(R.id.slider_image);
                                // Each time the carousel binds a position, a new
                                // SliderImageLoadTask downloads that image from SLIDER_BASE_URL
                                // plus the stored name.
                                new SliderImageLoadTask(imageView).execute(AppConfig.SLIDER_BASE_URL + imageUrls.get(position));
                            }
                        });
                        sliderCarousel.show();
                    }
                }

                String dmt_balance = jsonObject.getString("dmt_balance");
                try {
                    amount = new BigDecimal(dmt_balance);
                } catch (Exception e) {
                    amount = BigDecimal.ZERO;
                }
                // For example, "250" becomes "₹ 250.00" and an unparseable value becomes "₹ 0.00".
                amount = amount.setScale(2, RoundingMode.HALF_UP);
                dmtBalanceText.setText("₹ " + amount);
                // Cleared only after both the slider and balance steps succeed, so later resumes
                // update just the balance.
                sliderPending = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Puts the service list back into HomeActivity's static field.
        HomeActivity.serviceStatusList = (ArrayList<ServiceStatus>) savedInstanceState.getSerializable("SERVICE_STATUS");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored before super so it is part of the saved bundle.
        outState.putSerializable("SERVICE_STATUS", HomeActivity.serviceStatusList);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Downloads the member photo off the main thread by opening the URL stream and decoding it;
     * any failure returns null, and onPostExecute then sets a null bitmap.
     */
    public class PhotoLoadTask extends AsyncTask {

        @Override
        public Object doInBackground(Object[ ] urls) {
            Bitmap bmp = null;
            try {
                java.net.URL url = new java.net.URL((String) urls[0]);
                InputStream urlStream = url.openStream();
                bmp = BitmapFactory.decodeStream(urlStream);
            } catch(Exception e) {
                e.printStackTrace();
            }
            return bmp;
        }

        @Override
        public void onPostExecute(Object bitmap) {
            // Runs on the main thread, so touching photoView here is allowed.
            Bitmap bmp = (Bitmap) bitmap;
            super.onPostExecute(bmp);
            photoView.setImageBitmap(bmp);
        }
    }

    /**
     * Like PhotoLoadTask, but it holds the target ImageView because each carousel page has its own
     * view.
     */
    public class SliderImageLoadTask extends AsyncTask {

        public ImageView sliderImageView;

        public SliderImageLoadTask(ImageView imageView) {
            sliderImageView = imageView;
        }

        @Override
        public Object doInBackground(Object[ ] urls) {
            Bitmap bmp = null;
            try {
                java.net.URL url = new java.net.URL((String) urls[0]);
                InputStream urlStream = url.openStream();
                bmp = BitmapFactory.decodeStream(urlStream);
            } catch(Exception e) {
                e.printStackTrace();
            }
            return bmp;
        }


        @Override
        public void onPostExecute(Object bitmap) {
            Bitmap bmp = (Bitmap) bitmap;
            super.onPostExecute(bmp);
            sliderImageView.setImageBitmap(bmp);
        }
    }

    @Override
    public void onFlagsChanged(Boolean flagA, Boolean flagB, Boolean flagC, Boolean flagD, Boolean flagE, Boolean flagF) {
        // Only the fifth and sixth flags are used. The tile is hidden when both are false and
        // shown when either is true, so (false, true) shows it.
        fundTransferFlagA = flagE;
        fundTransferFlagB = flagF;

        if(!fundTransferFlagA && !fundTransferFlagB) {
            fundTransferLayout.setVisibility(View.GONE);
        } else {
            fundTransferLayout.setVisibility(View.VISIBLE);
        }
    }
}
