/*
 * Shows the banking screen for money transfer (DMT) and AePS services. onCreate sets the layout
 * and finds the profile views. Each onResume then reads HomeActivity.serviceStatusList to pick the
 * activated or not-activated layout, show or hide the DMT and AePS cards, attach click listeners
 * and ask for wallet balances. Replies come back through the listener callbacks the activity
 * implements: onResponse fills the slider and balances, the two onFlagsChanged overloads toggle
 * the fund-transfer tile and the activation menu items, onProfileLoaded fills the profile, and
 * onFormSubmitted launches EkoPayActivity. Two AsyncTask subclasses download images off the UI
 * thread, and the shared status list is saved to and restored from the instance state bundle.
 */
package com.fennotro.money_transfer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.FlagListener;
import app.network.MoneyTransferListener;
import app.network.OnFormSubmitListener;
import app.network.ResponseListener2;
import app.network.ValuesListener;
import app.network.ViewUtils;

import com.google.android.gms.internal.firebase_auth_api.g8_2;
import com.google.android.play.core.assetpacks.m1_2;
import com.jama.carouselview.CarouselView;
import com.fennotro.AppConfig;
import com.fennotro.HomeActivity;
import com.fennotro.data.ServiceStatus;
import com.fennotro.edigital_pe.R;

import requests.SenderRequest;

import in.co.eko.ekopay.EkoPayActivity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import clicks.AepsClickListener;
import clicks.AepsTransactionHistoryClickListener;
import moneytransfer.clicks.DisputeSummaryClickListener;
import moneytransfer.clicks.DmtChargesClickListener;
import moneytransfer.clicks.DmtMyEarningClickListener;
import moneytransfer.clicks.DmtTransactionHistoryClickListener;
import moneytransfer.clicks.DmtWalletSummaryClickListener;
import moneytransfer.clicks.FundTransferClickListener;
import moneytransfer.clicks.MobileVerificationClickListener;
import moneytransfer.clicks.NetlinkMobileVerificationClickListener;
import moneytransfer.clicks.SecondAepsWalletSummaryClickListener;
import moneytransfer.clicks.SecondDmtChargesClickListener;
import moneytransfer.clicks.SecondFundRequestClickListener;
import moneytransfer.clicks.SettlementMenuClickListener;

import org.json.JSONArray;
import org.json.JSONObject;

import slider.ImageSliderListener;

/**
 * Implements five listener interfaces and passes itself as those listeners to the request objects
 * it creates, so the callbacks below run on this activity.
 */
public class MoneyTransferAEPS2 extends AppCompatActivity implements FlagListener, ValuesListener, MoneyTransferListener, OnFormSubmitListener,ResponseListener2 {

    public static final int DEFAULT_REQUEST_CODE = 0;

    /**
     * Request code for the EkoPayActivity launch in onFormSubmitted; onActivityResult compares
     * against it to recognise that result.
     */
    public int ekoPayRequestCode = 10923;

    public LinearLayout notActivatedLayout;
    public ScrollView activatedLayout;
    public TextView messageView;

    public ImageView photoView;
    public TextView memberNameView, displayIdView;
    public CarouselView carouselView;
    public TextView dmtWalletBalanceView, aepsWalletBalanceView;

    public LinearLayout dmtMoneyTransferLayout, dmtTransactionHistoryLayout, dmtWalletSummaryLayout, addMoneyLayout, dmtMyEarningLayout, dmtDisputeLayout, dmtChargesLayout, dmtFundTransferLayout;
    public LinearLayout aepsLayout, aepsTransactionHistoryLayout, aepsSettlementLayout, aepsWalletSummaryLayout;

    public LinearLayout dmtMoneyTransfer2Layout;

    public LinearLayout dmtCharges2Layout;

    public CardView dmtCard, aepsCard;

    public LinearLayout dmtWalletLayout, aepsWalletLayout;

    public CardView moneyTransferCard1, moneyTransferCard2;

    /**
     * activated mirrors the branch onResume took and gates the balance request. sliderPending is
     * set in onCreate and cleared only after a balance reply is fully parsed, so the carousel is
     * filled once per activity instance.
     */
    public Boolean activated = false, sliderPending = false;

    /**
     * Last values from the six-argument onFlagsChanged; the fund-transfer tile shows when either
     * one is true.
     */
    public Boolean fundTransferEnabled = false, fundTransfer2Enabled = false;

    /**
     * Tags the outstanding ApiRequest. onResponse acts only when it equals balanceRequestCode (1),
     * which onResume sets just before sending the balance request.
     */
    public Integer requestCode = 0;

    public final Integer balanceRequestCode = 1;

    /**
     * Activation-pending flags from the three-argument onFlagsChanged; onCreateOptionsMenu hides
     * the matching activation items while they are true.
     */
    public Boolean dmtPendingFlag = false, aepsPendingFlag = false;

    @Override
    public void onResume() {
        super.onResume();

        // Either DMT or AePS being active is enough for the activated layout. onResume runs on
        // every return to this screen, so views are found again, listeners rebuilt and requests
        // sent again each time.
        if (ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatusList) || ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatusList)) {
            activated = true;
            notActivatedLayout.setVisibility(View.GONE);
            activatedLayout.setVisibility(View.VISIBLE);

            // Apart from the profile views, which onCreate also finds, these fields are assigned
            // only in this branch. onFlagsChanged and onBalanceLoaded write to views found here.
            dmtWalletBalanceView = findViewById(R.id.tvDMTWalletBalance);
            carouselView = findViewById(R.id.carouselView);
            dmtMoneyTransferLayout = findViewById(R.id.dmt_money_transfer);
            dmtTransactionHistoryLayout = findViewById(R.id.dmt_transaction_history);
            dmtWalletSummaryLayout = findViewById(R.id.dmt_wallet_summary);
            addMoneyLayout = findViewById(R.id.add_money_layout);
            dmtMyEarningLayout = findViewById(R.id.dmt_my_earning);
            dmtDisputeLayout = findViewById(R.id.dmt_dispute);
            memberNameView = findViewById(R.id.tvMemberName);
            photoView = findViewById(R.id.ivPhoto);
            dmtChargesLayout = findViewById(R.id.dmt_charges);
            dmtFundTransferLayout = findViewById(R.id.dmt_fund_transfer);
            aepsWalletBalanceView = findViewById(R.id.tvAEPSWalletBalance);
            dmtCard = findViewById(R.id.dmt_layout);
            aepsCard = findViewById(R.id.aeps_layout);
            aepsLayout = findViewById(R.id.aeps);
            aepsTransactionHistoryLayout = findViewById(R.id.aeps_transaction_history);
            aepsSettlementLayout = findViewById(R.id.aeps_settlement);
            aepsWalletSummaryLayout = findViewById(R.id.aeps_wallet_summary);

            dmtWalletLayout = findViewById(R.id.dmt_wallet_layout);
            aepsWalletLayout = findViewById(R.id.aeps_wallet_layout);

            displayIdView = findViewById(R.id.tvDisplayID);
            TextView dmtWalletLabelView = findViewById(R.id.tvDMTWalletLabel);

            dmtMoneyTransfer2Layout = findViewById(R.id.dmt_money_transfer_2);

            dmtCharges2Layout = findViewById(R.id.dmt_charges_2);

            moneyTransferCard1 = findViewById(R.id.dmt_layout_1);
            moneyTransferCard2 = findViewById(R.id.dmt_layout_2);

            // Only IDs starting with DT or MD check whether fund transfer is available
            if (AppUtils.currentUser.getId().startsWith("DT") || AppUtils.currentUser.getId().startsWith("MD")) {
                new SenderRequest(this, this, this, 7).execute();
            } else {
                dmtFundTransferLayout.setVisibility(View.GONE);
            }

            // The DMT card needs DMT activation plus at least one of the two money transfer
            // services, and inside it each service toggles its own card. Example: with only "Money
            // Transfer 2" and "DMT" on, card 2 is visible and card 1 is gone.
            if ((ServiceStatus.getServiceStatus("Money Transfer", HomeActivity.serviceStatusList) || ServiceStatus.getServiceStatus("Money Transfer 2", HomeActivity.serviceStatusList))
                    && ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatusList)) {
                dmtWalletLayout.setVisibility(View.VISIBLE);
                dmtCard.setVisibility(View.VISIBLE);

                if (ServiceStatus.getServiceStatus("Money Transfer", HomeActivity.serviceStatusList)) {
                    moneyTransferCard1.setVisibility(View.VISIBLE);
                } else {
                    moneyTransferCard1.setVisibility(View.GONE);
                }

                if (ServiceStatus.getServiceStatus("Money Transfer 2", HomeActivity.serviceStatusList)) {
                    moneyTransferCard2.setVisibility(View.VISIBLE);
                } else {
                    moneyTransferCard2.setVisibility(View.GONE);
                }
            } else {
                dmtWalletLayout.setVisibility(View.GONE);
                dmtCard.setVisibility(View.GONE);
                moneyTransferCard1.setVisibility(View.GONE);
                moneyTransferCard2.setVisibility(View.GONE);
            }

            // The AePS card needs both the "AEPS" and the "AePS" checks to pass; if either fails,
            // the card and its wallet row are hidden.
            if (ServiceStatus.getServiceStatus("AEPS", HomeActivity.serviceStatusList) && ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatusList)) {
                aepsWalletLayout.setVisibility(View.VISIBLE);
                aepsCard.setVisibility(View.VISIBLE);
            } else {
                aepsWalletLayout.setVisibility(View.GONE);
                aepsCard.setVisibility(View.GONE);
            }

            new g8_2(this, this, this, false, 5).e();

            dmtMoneyTransferLayout.setOnClickListener(new MobileVerificationClickListener(this));
            dmtMoneyTransfer2Layout.setOnClickListener(new NetlinkMobileVerificationClickListener(this));
            dmtTransactionHistoryLayout.setOnClickListener(new DmtTransactionHistoryClickListener(this));
            dmtWalletSummaryLayout.setOnClickListener(new DmtWalletSummaryClickListener(this));
            addMoneyLayout.setOnClickListener(new SecondFundRequestClickListener(this));
            dmtMyEarningLayout.setOnClickListener(new DmtMyEarningClickListener(this));
            dmtDisputeLayout.setOnClickListener(new DisputeSummaryClickListener(this));
            dmtChargesLayout.setOnClickListener(new DmtChargesClickListener(this));
            dmtFundTransferLayout.setOnClickListener(new FundTransferClickListener(this));

            aepsLayout.setOnClickListener(new AepsClickListener(this));
            aepsTransactionHistoryLayout.setOnClickListener(new AepsTransactionHistoryClickListener(this));
            aepsSettlementLayout.setOnClickListener(new SettlementMenuClickListener(this));
            aepsWalletSummaryLayout.setOnClickListener(new SecondAepsWalletSummaryClickListener(this));

            dmtCharges2Layout.setOnClickListener(new SecondDmtChargesClickListener(this));

            // Only the DMT tiles get this click effect. The AePS tiles and dmtCharges2Layout
            // receive listeners above but are not passed here.
            ViewUtils.applyClickEffect(dmtMoneyTransferLayout, dmtTransactionHistoryLayout, dmtWalletSummaryLayout, addMoneyLayout, dmtMyEarningLayout, dmtDisputeLayout, dmtChargesLayout, dmtFundTransferLayout,dmtMoneyTransfer2Layout);
        } else {
            activated = false;
            notActivatedLayout.setVisibility(View.VISIBLE);
            activatedLayout.setVisibility(View.GONE);

            // The not-activated message is the resource string formatted with the app name as its
            // single argument.
            messageView = findViewById(R.id.tvMessage);
            String message = String.format(getResources().getString(R.string.money_transfer_aeps_not_activated), getResources().getString(R.string.app_name));
            messageView.setText(message);
        }

        // Only the activated path asks for balances, because the balance views are found only in
        // that branch. requestCode is set before the request so that onResponse accepts the reply.
        if (activated) {
            requestCode = balanceRequestCode;
            new ApiRequest(this, this, ApiUrls.MONEY_TRANSFER_BALANCE, new HashMap<>(), this, false).execute();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_transfer_aeps2);

        getSupportActionBar().setTitle(R.string.banking);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Set before any balance request so that the first reply after creation fills the
        // carousel.
        sliderPending = true;

        notActivatedLayout = findViewById(R.id.not_activated_layout);
        activatedLayout = findViewById(R.id.activated_layout);
        // The profile views are found here as well as in onResume, so onProfileLoaded can write
        // them even when the not-activated branch runs.
        memberNameView = findViewById(R.id.tvMemberName);
        displayIdView = findViewById(R.id.tvDisplayID);
        photoView = findViewById(R.id.ivPhoto);

        HashMap<String, String> user = new HashMap<>();
        new m1_2(this, this,user, this, true).b();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.money_transfer_menu, menu);

        MenuItem miActivateDMT = menu.findItem(R.id.miActivateDMT);
        MenuItem miActivateAEPS = menu.findItem(R.id.miActivateAEPS);
        MenuItem miCheckAEPSStatus = menu.findItem(R.id.miCheckAEPSStatus);
        // Activate DMT starts out visible if either money transfer service is on, and Activate
        // AePS if "AEPS" is on. Example: with "Money Transfer" on, DMT off and nothing pending,
        // Activate DMT shows.
        miActivateDMT.setVisible(ServiceStatus.getServiceStatus("Money Transfer", HomeActivity.serviceStatusList) || ServiceStatus.getServiceStatus("Money Transfer 2", HomeActivity.serviceStatusList));
        miActivateAEPS.setVisible(ServiceStatus.getServiceStatus("AEPS", HomeActivity.serviceStatusList));

        // Once DMT is active or its activation is pending, there is nothing left to activate, so
        // the item is hidden whatever the line above set.
        if (dmtPendingFlag || ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatusList)) {
            miActivateDMT.setVisible(false);
        }

        // The status check item is only ever hidden here; otherwise it keeps the visibility it has
        // in the menu resource.
        if (aepsPendingFlag || ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatusList)) {
            miActivateAEPS.setVisible(false);
            miCheckAEPSStatus.setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Both activation items close this screen and open MoneyTransferInstructions with a
            // boolean extra naming the service. The check-status item stays on this screen and
            // sends a SenderRequest with code 5.
            case R.id.miActivateDMT:
                finish();
                Intent intent1 = new Intent(MoneyTransferAEPS2.this, MoneyTransferInstructions.class);
                intent1.putExtra("DMTStatus", true);
                startActivity(intent1);
                break;
            case R.id.miActivateAEPS:
                finish();
                Intent intent = new Intent(MoneyTransferAEPS2.this, MoneyTransferInstructions.class);
                intent.putExtra("AEPSStatus", true);
                startActivity(intent);
                break;
            case R.id.miCheckAEPSStatus:
                new SenderRequest(this, MoneyTransferAEPS2.this, true, 5).execute();
                break;
        }
        // Every item, handled or not, is still passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up is handled the same way as Back.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onFlagsChanged(Boolean isActivated1, Boolean isActivated2, Boolean istPendingStatus1, Boolean aepsPendingStatus, Boolean fundTransferEnabled, Boolean fundTransfer2Enabled) {
        this.fundTransferEnabled = fundTransferEnabled;
        this.fundTransfer2Enabled = fundTransfer2Enabled;
        // The tile is hidden only when both transfer options are disabled. dmtFundTransferLayout
        // is found in onResume's activated branch, so this expects that branch to have run.
        if(!fundTransferEnabled && !this.fundTransfer2Enabled){
            dmtFundTransferLayout.setVisibility(View.GONE);
        }else{
            dmtFundTransferLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs between onStart and onResume, so onResume and onCreateOptionsMenu read the
        // list saved below. Static fields are lost when the process is killed, but the bundle
        // survives.
        HomeActivity.serviceStatusList = (ArrayList<ServiceStatus>) savedInstanceState.getSerializable("SERVICE_STATUS");
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Stored before the superclass call, under the same key that onRestoreInstanceState reads.
        savedInstanceState.putSerializable("SERVICE_STATUS", HomeActivity.serviceStatusList);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onFlagsChanged(boolean dmtStatus, boolean aepsStatus, boolean activatedStatus) {
        dmtPendingFlag = dmtStatus;
        aepsPendingFlag = aepsStatus;
        // invalidateOptionsMenu makes Android call onCreateOptionsMenu again, so the new pending
        // flags take effect in the menu.
        invalidateOptionsMenu();
    }

    @Override
    public void onProfileLoaded(Boolean status) {
        if (status) {
            memberNameView.setText(AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname());
            displayIdView.setText(AppUtils.currentUser.getId());

            // A photo file name that is blank after trimming skips the download and leaves the
            // ImageView as laid out. Otherwise the name is appended to PROFILE_IMAGE_URL.
            if (!AppUtils.currentUser.getPhoto_file().trim().equals("")) {
                // Passing a String[] to the varargs execute hands over that array itself. That is
                // why doInBackground can cast its Object[] to String[].
                new ProfilePhotoTask().execute(new String[]{AppConfig.PROFILE_IMAGE_URL + AppUtils.currentUser.getPhoto_file()});
            }
        }
    }

    /**
     * Raw AsyncTask: doInBackground downloads and decodes the image on a worker thread, and
     * onPostExecute sets the bitmap on the UI thread, where views may be touched.
     */
    public class ProfilePhotoTask extends AsyncTask {

        @Override
        public Object doInBackground(Object[] objects) {
            String imageURL = ((String[]) objects)[0];
            Bitmap image = null;
            try {
                // Any exception, from a bad URL to a failed stream, is caught and leaves image
                // null. decodeStream also returns null for data it cannot decode, and that null is
                // what reaches onPostExecute.
                image = BitmapFactory.decodeStream((new URL(imageURL)).openStream());
            } catch(Exception e) {
                e.printStackTrace();
            }
            return image;
        }

        @Override
        public void onPostExecute(Object result) {
            Bitmap image = (Bitmap) result;
            super.onPostExecute(image);
            photoView.setImageBitmap(image);
        }
    }

    @Override
    public void onFormSubmitted(String secret_key, String secret_key_timestamp, String developer_key, String initiator_id, String callback_url, String user_code, String initiator_logo_url) {
        try {
            // secret_key and its timestamp are sent twice: once as their own bundle entries, and
            // once as a JSON object string with those two keys in callback_url_custom_params.
            JSONObject objParams = new JSONObject();
            objParams.put("secret_key", secret_key);
            objParams.put("secret_key_timestamp", secret_key_timestamp);
            Intent intent = new Intent(MoneyTransferAEPS2.this, EkoPayActivity.class);
            Bundle bundle = new Bundle();
            // The launch is fixed to the production environment and the aeps product. partner_name
            // comes from the app name and language from the saved language setting.
            bundle.putString("environment", "production");
            bundle.putString("product", "aeps");
            bundle.putString("secret_key_timestamp", secret_key_timestamp);
            bundle.putString("secret_key", secret_key);
            bundle.putString("developer_key", developer_key);
            bundle.putString("initiator_id", initiator_id);
            bundle.putString("callback_url", callback_url);
            bundle.putString("callback_url_custom_headers", "");
            bundle.putString("callback_url_custom_params", objParams.toString());
            bundle.putString("user_code", user_code);
            bundle.putString("initiator_logo_url", initiator_logo_url);
            bundle.putString("partner_name", getResources().getString(R.string.app_name));
            bundle.putString("language", AppUtils.getSavedLanguage(this));
            intent.putExtras(bundle);
            // Started for a result under ekoPayRequestCode so that onActivityResult can pick it
            // out.
            startActivityForResult(intent, ekoPayRequestCode);
        } catch (Exception ex) {
            // A JSONException from building objParams lands here before startActivityForResult
            // runs, so no screen opens and only a stack trace is printed.
            ex.printStackTrace();
        }
    }

    /**
     * Does the same download as ProfilePhotoTask but writes to the ImageView given at
     * construction, so each carousel slot gets its own task.
     */
    public class SliderImageTask extends AsyncTask {

        public ImageView imageView;

        public SliderImageTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public Object doInBackground(Object[] objects) {
            String imageURL = ((String[]) objects)[0];
            Bitmap image = null;
            try {
                image = BitmapFactory.decodeStream((new URL(imageURL)).openStream());
            } catch(Exception e) {
                e.printStackTrace();
            }
            return image;
        }

        @Override
        public void onPostExecute(Object result) {
            Bitmap image = (Bitmap) result;
            super.onPostExecute(image);
            imageView.setImageBitmap(image);
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Error replies and replies to any other request code are ignored. requestCode here is the
        // field, not a parameter.
        if (!isError && requestCode.compareTo(balanceRequestCode) == 0) {
            try {
                JSONObject jsonObject = new JSONObject(response);

                // The slider is only filled on the first response after onCreate
                if (sliderPending) {
                    // If the slider key is missing, this throws. The balance updates are then
                    // skipped and sliderPending stays true, so the next balance reply tries the
                    // slider again.
                    JSONArray sliderArray = jsonObject.getJSONArray("slider");
                    ArrayList<String> sliderImages = new ArrayList<>();
                    for (int i = 0; i < sliderArray.length(); i++) {
                        sliderImages.add(sliderArray.getJSONObject(i).getString("slider_image"));
                    }

                    // An empty slider array leaves the carousel untouched.
                    if (sliderImages.size() > 0) {
                        carouselView.setSize(sliderImages.size());
                        carouselView.setCarouselViewListener(new ImageSliderListener() {
                            @Override
                            public void bindView(View view, int imagePosition) {
                                ImageView imageView = view.findViewById(R.id.slider_image);
                                new SliderImageTask(imageView).execute(new String[]{AppConfig.SLIDER_IMAGE_URL + sliderImages.get(imagePosition)});
                            }
                        });
                        carouselView.show();
                    }
                }

                // dmt_balance is required: getString throws JSONException if it is absent, so
                // neither balance is shown and sliderPending is not cleared.
                String dmtWalletBalance = jsonObject.getString("dmt_balance");
                BigDecimal dmtBalance;
                try {
                    // A value BigDecimal cannot parse, such as "abc", is shown as zero instead of
                    // aborting the update.
                    dmtBalance = new BigDecimal(dmtWalletBalance);
                } catch (Exception ex) {
                    dmtBalance = BigDecimal.ZERO;
                }
                // Rounded half-up to two decimals: "1234.5" gives "₹ 1234.50" and "12.345" gives
                // "₹ 12.35".
                String dmtBalanceCurrency = "\u20b9 " + dmtBalance.setScale(2, RoundingMode.HALF_UP);
                dmtWalletBalanceView.setText(dmtBalanceCurrency);

                // aeps_balance is optional; when it is absent, the AePS text keeps its previous
                // value.
                if (jsonObject.has("aeps_balance")) {
                    String aepsWalletBalance = jsonObject.getString("aeps_balance");
                    BigDecimal aepsBalance;
                    try {
                        aepsBalance = new BigDecimal(aepsWalletBalance);
                    } catch (Exception ex) {
                        aepsBalance = BigDecimal.ZERO;
                    }
                    String aepsBalanceCurrency = "\u20b9 " + aepsBalance.setScale(2, RoundingMode.HALF_UP);
                    aepsWalletBalanceView.setText(aepsBalanceCurrency);
                }

                // Cleared only after both balances are set, so a reply that fails part way leaves
                // the slider to be rebuilt on the next reply.
                sliderPending = false;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ekoPayRequestCode) {
            // The EkoPay result is read but not processed further
            if (resultCode == RESULT_OK) {
                data.getStringExtra("result");
            } else if (resultCode == RESULT_CANCELED && data != null) {
                String response = data.getStringExtra("result");
                if (response != null) {
                    response.equalsIgnoreCase("");
                }
            }
        }
    }

}
