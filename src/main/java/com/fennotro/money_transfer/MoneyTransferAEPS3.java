/*
 * Builds the banking hub screen, which shows money transfer (DMT), AEPS and micro ATM sections
 * according to the service flags in HomeActivity.serviceStatusList and to the current user in
 * AppUtils. onCreate only inflates the layout. Each onResume finds the views, shows or hides each
 * section, rebuilds its tile grid and then requests the wallet balances. Listener callbacks such
 * as onFlagsChanged, onProfileLoaded and onResponse then fill those views, so they depend on
 * onResume having found them first. The second-bank activation flow gets a location fix into
 * latitude and longitude, and startTeldevikHost sends those fields to HostActivity, whose result
 * comes back through onActivityResult.
 */
package com.fennotro.money_transfer;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import clicks.AepsItemClickListener;
import moneytransfer.clicks.BalanceCheckClickListener;
import clicks.SubmitRechargeTask;

import io.github.florent37.shapeofview.shapes.CircleView;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.internal.firebase_auth_api.g8_2;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.play.core.assetpacks.m1_2;
import com.jama.carouselview.CarouselView;
import com.teldevik.onboardinglib.activities.HostActivity;
import com.fennotro.AppConfig;
import com.fennotro.HomeActivity;
import com.fennotro.data.ServiceStatus;
import com.fennotro.edigital_pe.R;
import com.fennotro.money_transfer.dmt.DMTCharges;
import com.fennotro.money_transfer.dmt.DMTMyEarning;
import com.fennotro.money_transfer.dmt.DMTTransactionHistory1;
import com.fennotro.money_transfer.dmt.instant_pay.INSTPayMobileVerification;
import com.fennotro.money_transfer.dmt.teldevik.TeldevikMobileVerification;
import com.fennotro.other_services.DisputeSummary;
import com.fennotro.other_services.FundTransfer;
import com.fennotro.wallet.WalletSummary;

import actions.OnlineActionListener;

import app.compat.AppGlobals;

import location.LocationUpdatesRemovalListener;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.FlagListener;
import app.network.IdLabel;
import app.network.MessageType;
import app.network.MoneyTransferListener;
import app.network.ResponseListener2;
import app.network.ValuesListener;
import app.network.ViewUtils;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;

import org.json.JSONArray;
import org.json.JSONObject;

import app.activity.PermissionUtils;

import requests.SenderRequest;

import slider.ImageSliderListener;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class MoneyTransferAEPS3 extends AppCompatActivity implements MoneyTransferListener, ValuesListener, FlagListener, ResponseListener2, OnlineActionListener {

    public TextView messageText, memberName, dmtWalletBalance, aepsWalletBalance, displayId;
    public ScrollView activatedLayout;
    public CarouselView carousel;
    public ImageView photoView;
    public CardView dmtLayout, aepsLayout, maticLayout;
    public LinearLayout notActivatedLayout, activateLayout, dmtWalletLayout, aepsWalletLayout;
    public GridLayout glDMT, glAEPS, glMATM;

    /**
     * loadSlider stays true until one balance response has been parsed. This lets the carousel be
     * filled once, while later responses only refresh the balances. isCredit and isDebit come from
     * the six-argument onFlagsChanged and decide whether the add/debit fund tile appears.
     */
    public Boolean isActivated = false, loadSlider = false, isCredit = false, isDebit = false;

    /**
     * Tags which request onResponse is waiting for. Only balanceRequest (1) is ever assigned, and
     * onResponse ignores responses unless the two values match.
     */
    public Integer pendingRequest = 0;
    public final Integer balanceRequest = 1;

    public Boolean dmtActivated = false, aepsActivated = false, matmActivated = false;

    /**
     * Request code used by requestLocationPermission and checked again in
     * onRequestPermissionsResult. Both places must use the same value.
     */
    public Integer permissionRequestCode = 101;
    /**
     * Stay 0.0 until the location callback gets a fix. Until then startTeldevikHost sends "0.0"
     * for both coordinates.
     */
    public Double latitude = 0.0, longitude = 0.0;

    /**
     * Both are replaced on each startLocationUpdates call. onPause and the next start use the pair
     * to unregister the previous callback.
     */
    public LocationCallback locationCallback;
    public FusedLocationProviderClient session;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The activated and not-activated containers are looked up here, but onResume decides
        // which one is visible. Every other view is looked up only in onResume's activated branch.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_transfer_aeps3);

        getSupportActionBar().setTitle(R.string.banking);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        loadSlider = true;

        notActivatedLayout = findViewById(R.id.not_activated_layout);
        activatedLayout = findViewById(R.id.activated_layout);

        // loadSlider is set to true before this call because its value is passed into the
        // constructor.
        new m1_2(MoneyTransferAEPS3.this, MoneyTransferAEPS3.this, new HashMap<>(), this, loadSlider).b();
    }

    @Override
    public void onFlagsChanged(boolean isDMTActivated, boolean isAEPSActivated, boolean isMATMActivated) {
        dmtActivated = isDMTActivated;
        aepsActivated = isAEPSActivated;
        matmActivated = isMATMActivated;
        invalidateOptionsMenu();
    }

    @Override
    public void onFlagsChanged(Boolean is_r_dmt, Boolean is_dmt, Boolean is_r_aeps, Boolean is_aeps, Boolean is_credit_enabled, Boolean is_debit_enabled) {
        isCredit = is_credit_enabled;
        isDebit = is_debit_enabled;
        populateDmtGrid();
    }

    @Override
    public void onProfileLoaded(Boolean status) {
        if (status) {
            memberName.setText(AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname());
            displayId.setText(AppUtils.currentUser.getId());

            if (!AppUtils.currentUser.getPhoto_file().trim().equals("")) {
                new ProfilePhotoLoader().execute(AppConfig.PROFILE_PHOTO_PATH + AppUtils.currentUser.getPhoto_file());
            }
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            // A response is handled only when isError is false and the balance request is the
            // pending one. onResume sets pendingRequest to 1 just before sending, and nothing here
            // resets it.
            if (pendingRequest.compareTo(balanceRequest) == 0) {
                try {
                    // Parsing errors anywhere in this block are caught below. If "slider" or
                    // "dmt_balance" is missing, getString or getJSONArray throws, no balance after
                    // that point is updated and loadSlider stays true for the next response.
                    JSONObject jsonObject = new JSONObject(response);

                    if (loadSlider) {
                        // Each slider entry must carry "slider_image". The value is appended to
                        // AppConfig.SLIDER_IMAGE_PATH when a carousel page is bound, so every page
                        // downloads its own image.
                        JSONArray sliders = jsonObject.getJSONArray("slider");
                        ArrayList<String> slides = new ArrayList<>();
                        for (int i = 0; i < sliders.length(); i++) {
                            JSONObject jsonObj = sliders.getJSONObject(i);
                            slides.add(jsonObj.getString("slider_image"));
                        }

                        // With an empty slider array the carousel is never sized or shown.
                        if (slides.size() > 0) {
                            carousel.setSize(slides.size());
                            carousel.setCarouselViewListener(new ImageSliderListener() {
                                @Override
                                public void bindView(View view, int position) {
                                    ImageView imageView = view.findViewById(R.id.slider_image);
                                    new SliderImageLoader(imageView).execute(AppConfig.SLIDER_IMAGE_PATH + slides.get(position));
                                }
                            });
                            carousel.show();
                        }
                    }

                    // A value that BigDecimal cannot parse shows as zero instead of failing the
                    // whole response. For example "1234.5" shows as "₹ 1234.50", "10.005" rounds
                    // half-up to "₹ 10.01", and "abc" becomes "₹ 0.00".
                    String tmpDMTBalance = jsonObject.getString("dmt_balance");
                    BigDecimal dmtBalance;
                    try {
                        dmtBalance = new BigDecimal(tmpDMTBalance);
                    } catch (Exception e) {
                        dmtBalance = BigDecimal.ZERO;
                    }

                    String DMTBalance = "₹ " + dmtBalance.setScale(2, RoundingMode.HALF_UP);
                    dmtWalletBalance.setText(DMTBalance);

                    // "aeps_balance" is optional. When it is absent, the AEPS label keeps whatever
                    // text it had before.
                    if (jsonObject.has("aeps_balance")) {
                        String tmpAEPSBalance = jsonObject.getString("aeps_balance");
                        BigDecimal aepsBalance;
                        try {
                            aepsBalance = new BigDecimal(tmpAEPSBalance);
                        } catch (Exception e) {
                            aepsBalance = BigDecimal.ZERO;
                        }

                        String AEPSBalance = "₹ " + aepsBalance.setScale(2, RoundingMode.HALF_UP);
                        aepsWalletBalance.setText(AEPSBalance);
                    }

                    loadSlider = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public class ProfilePhotoLoader extends AsyncTask<String, Void, Bitmap> {

        public ProfilePhotoLoader() {
        }

        @Override
        public Bitmap doInBackground(String... urls) {
            String imageURL = urls[0];
            Bitmap bimage = null;
            try {
                InputStream in = (new URL(imageURL)).openStream();
                bimage = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bimage;
        }

        @Override
        public void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            photoView.setImageBitmap(result);
        }
    }

    public class SliderImageLoader extends AsyncTask<String, Void, Bitmap> {

        public ImageView imageView;

        public SliderImageLoader(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public Bitmap doInBackground(String... urls) {
            String imageURL = urls[0];
            Bitmap bitmap = null;
            try {
                InputStream in = (new URL(imageURL)).openStream();
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            imageView.setImageBitmap(result);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The screen counts as activated when at least one of the five activation keys is on.
        // Otherwise the not-activated message is shown, and no balance request or grid is made.
        if (ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatusList) || ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatusList) || ServiceStatus.getServiceStatus("MATM", HomeActivity.serviceStatusList) || ServiceStatus.getServiceStatus("TELDEVIK_DMT", HomeActivity.serviceStatusList) || ServiceStatus.getServiceStatus("TELDEVIK_AEPS", HomeActivity.serviceStatusList)) {
            isActivated = true;
            notActivatedLayout.setVisibility(View.GONE);
            activatedLayout.setVisibility(View.VISIBLE);

            dmtWalletBalance = findViewById(R.id.tvDMTWalletBalance);
            carousel = findViewById(R.id.carouselView);
            memberName = findViewById(R.id.tvMemberName);
            photoView = findViewById(R.id.ivPhoto);
            aepsWalletBalance = findViewById(R.id.tvAEPSWalletBalance);
            dmtLayout = findViewById(R.id.dmt_layout);
            aepsLayout = findViewById(R.id.aeps_layout);
            dmtWalletLayout = findViewById(R.id.dmt_wallet_layout);
            aepsWalletLayout = findViewById(R.id.aeps_wallet_layout);
            displayId = findViewById(R.id.tvDisplayID);
            TextView tvDMTWalletLabel = findViewById(R.id.tvDMTWalletLabel);
            maticLayout = findViewById(R.id.matm_layout);
            activateLayout = findViewById(R.id.activate_dmt_aeps_layout);

            glDMT = findViewById(R.id.glDMT);
            glAEPS = findViewById(R.id.glAEPS);
            glMATM = findViewById(R.id.glMATM);

            // The DMT section needs both an offering ("Money Transfer" or "Money Transfer 2") and
            // an activation ("DMT" or "TELDEVIK_DMT"). The tile rules in populateDmtGrid then pair
            // each offering with its own activation.
            if ((ServiceStatus.getServiceStatus("Money Transfer", HomeActivity.serviceStatusList) || ServiceStatus.getServiceStatus("Money Transfer 2", HomeActivity.serviceStatusList)) && (ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatusList) || ServiceStatus.getServiceStatus("TELDEVIK_DMT", HomeActivity.serviceStatusList))) {
                dmtLayout.setVisibility(View.VISIBLE);
                dmtWalletLayout.setVisibility(View.VISIBLE);

                // For user IDs starting with "DT" or "MD", this branch does not build the grid
                // itself; it hands off to SenderRequest. The six-argument onFlagsChanged also
                // builds the grid. All other users get the grid at once, with isCredit and isDebit
                // still at their current values.
                if (AppUtils.currentUser.getId().startsWith("DT") || AppUtils.currentUser.getId().startsWith("MD")) {
                    new SenderRequest(MoneyTransferAEPS3.this, MoneyTransferAEPS3.this, this, 7).load();
                } else {
                    populateDmtGrid();
                }
            } else {
                dmtLayout.setVisibility(View.GONE);
                dmtWalletLayout.setVisibility(View.GONE);
            }

            // These keys differ only by case and suffix. "AEPS" and "Aeps 2" are the offerings,
            // and "AePS" and "TELDEVIK_AEPS" are their activations. Both halves must hold for the
            // section to show.
            if ((ServiceStatus.getServiceStatus("AEPS", HomeActivity.serviceStatusList) || ServiceStatus.getServiceStatus("Aeps 2", HomeActivity.serviceStatusList)) && (ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatusList) || ServiceStatus.getServiceStatus("TELDEVIK_AEPS", HomeActivity.serviceStatusList))) {
                aepsLayout.setVisibility(View.VISIBLE);

                try {
                    ArrayList<IdLabel> list = new ArrayList<>();
                    // Bank 1 AEPS tiles require "AEPS" together with "AePS".
                    if (ServiceStatus.getServiceStatus("AEPS", HomeActivity.serviceStatusList) && ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatusList)) {
                        list.add(new IdLabel(R.drawable.aeps, getResources().getString(R.string.bank_1_AEPS)));
                        list.add(new IdLabel(R.drawable.ic_outline_swap_vertical_circle_24, getResources().getString(R.string.settlement)));
                    }
                    if (ServiceStatus.getServiceStatus("Aeps 2", HomeActivity.serviceStatusList) && ServiceStatus.getServiceStatus("TELDEVIK_AEPS", HomeActivity.serviceStatusList)) {
                        list.add(new IdLabel(R.drawable.aeps, getResources().getString(R.string.bank_2_AEPS)));
                    }

                    // These two tiles are added unconditionally, so the list always has at least
                    // two entries. For example, with "AEPS" and "AePS" on but not "Aeps 2", the
                    // grid holds Bank 1 AEPS, Settlement, Transaction history and Wallet summary,
                    // which is four tiles.
                    list.add(new IdLabel(R.drawable.ic_transaction_history, getResources().getString(R.string.transaction_history)));
                    list.add(new IdLabel(R.drawable.ic_wallet_summary, getResources().getString(R.string.wallet_summary)));

                    // Clearing first matters because onResume runs on every return to the screen.
                    // Without it, each resume would append another full set of tiles.
                    glAEPS.removeAllViews();
                    if (list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {

                            View child = LayoutInflater.from(this).inflate(R.layout.gridlayout_item_2, null);

                            ImageView imageView = child.findViewById(R.id.imageView);
                            TextView textView = child.findViewById(R.id.textView);
                            CircleView circleView = child.findViewById(R.id.circle_view);

                            IdLabel product = list.get(i);
                            imageView.setImageResource(product.id);
                            textView.setText(product.name);

                            // Only the two bank tiles are widened to 300 pixels and lose their
                            // tint, so their artwork shows in its own colours. The other tiles
                            // keep the layout's tint.
                            if (product.name.equals(getResources().getString(R.string.bank_1_AEPS)) || product.name.equals(getResources().getString(R.string.bank_2_AEPS))) {
                                imageView.getLayoutParams().width = 300;
                                imageView.setImageTintList(null);
                            }

                            // The IdLabel is handed to AepsItemClickListener, which receives the
                            // clicked tile's drawable and label.
                            child.setOnClickListener(new AepsItemClickListener(MoneyTransferAEPS3.this, product));

                            ViewUtils.setTouchFeedback(child);

                            // A column weight of 1 with width 0 makes every tile in a row take an
                            // equal share of the width, whatever the label length. The same
                            // settings are used for all three grids.
                            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                            params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                            params.leftMargin = 5;
                            params.rightMargin = 5;
                            params.width = 0;
                            glAEPS.addView(child, params);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                aepsLayout.setVisibility(View.GONE);
            }

            if (ServiceStatus.getServiceStatus("Micro ATM", HomeActivity.serviceStatusList) && ServiceStatus.getServiceStatus("MATM", HomeActivity.serviceStatusList)) {
                maticLayout.setVisibility(View.VISIBLE);

                try {
                    ArrayList<IdLabel> list = new ArrayList<>();
                    // The micro ATM grid always has these three tiles when the section is shown.
                    list.add(new IdLabel(R.drawable.micro_atm_icon, getResources().getString(R.string.micro_atm)));
                    list.add(new IdLabel(R.drawable.ic_transaction_history, getResources().getString(R.string.transaction_history)));
                    list.add(new IdLabel(R.drawable.ic_wallet_summary, getResources().getString(R.string.wallet_summary)));

                    glMATM.removeAllViews();
                    if (list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {

                            View child = LayoutInflater.from(this).inflate(R.layout.gridlayout_item_2, null);

                            ImageView imageView = child.findViewById(R.id.imageView);
                            TextView textView = child.findViewById(R.id.textView);
                            CircleView circleView = child.findViewById(R.id.circle_view);

                            IdLabel product = list.get(i);
                            imageView.setImageResource(product.id);
                            textView.setText(product.name);

                            // Only the micro ATM tile drops its colour filter and tint; the
                            // history and wallet tiles keep theirs.
                            if (product.name.equals(getResources().getString(R.string.micro_atm))) {
                                imageView.clearColorFilter();
                                imageView.setImageTintList(null);
                            }

                            // Clicks on these tiles are handed to SubmitRechargeTask together with
                            // the tile's IdLabel.
                            child.setOnClickListener(new SubmitRechargeTask(MoneyTransferAEPS3.this, product));

                            ViewUtils.setTouchFeedback(child);

                            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                            params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                            params.leftMargin = 5;
                            params.rightMargin = 5;
                            params.width = 0;
                            glMATM.addView(child, params);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                maticLayout.setVisibility(View.GONE);
            }

            // Uses the same two conditions as the AEPS and micro ATM sections above. The AEPS
            // wallet row is hidden only when both sections are hidden, and it shows if either one
            // is visible.
            if (!((ServiceStatus.getServiceStatus("AEPS", HomeActivity.serviceStatusList) || ServiceStatus.getServiceStatus("Aeps 2", HomeActivity.serviceStatusList)) && (ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatusList) || ServiceStatus.getServiceStatus("TELDEVIK_AEPS", HomeActivity.serviceStatusList))) && !(ServiceStatus.getServiceStatus("Micro ATM", HomeActivity.serviceStatusList) && ServiceStatus.getServiceStatus("MATM", HomeActivity.serviceStatusList))) {
                aepsWalletLayout.setVisibility(View.GONE);
            } else {
                aepsWalletLayout.setVisibility(View.VISIBLE);
            }

            new g8_2(MoneyTransferAEPS3.this, MoneyTransferAEPS3.this, this, false, 5).e();

            // The activation tile appears only for users not yet onboarded ("1" means onboarded)
            // who are offered a second-bank service and have neither TELDEVIK key active.
            // Location is requested now because startTeldevikHost sends the coordinates.
            if (!AppUtils.currentUser.getPaysrpint_onboard().equals("1") && (ServiceStatus.getServiceStatus("Money Transfer 2", HomeActivity.serviceStatusList) || ServiceStatus.getServiceStatus("Aeps 2", HomeActivity.serviceStatusList)) && (!ServiceStatus.getServiceStatus("TELDEVIK_DMT", HomeActivity.serviceStatusList) && !ServiceStatus.getServiceStatus("TELDEVIK_AEPS", HomeActivity.serviceStatusList))) {
                activateLayout.setVisibility(View.VISIBLE);
                requestLocationPermission();
            } else {
                activateLayout.setVisibility(View.GONE);
            }

            // The listener is attached whether or not the tile is visible. onActivityResult may
            // hide the tile again after a successful onboarding.
            activateLayout.setOnClickListener(new BalanceCheckClickListener(MoneyTransferAEPS3.this));
        } else {
            // The not-activated branch looks up only the message view. The balance fields and
            // grids stay null, which is why the balance request below runs only when isActivated
            // is true.
            isActivated = false;
            notActivatedLayout.setVisibility(View.VISIBLE);
            activatedLayout.setVisibility(View.GONE);
            messageText = findViewById(R.id.tvMessage);
            // The not-activated message is a format string with the app name filled into its
            // placeholder.
            String message = String.format(getResources().getString(R.string.money_transfer_aeps_not_activated), getResources().getString(R.string.app_name));
            messageText.setText(message);
        }

        if (isActivated) {
            // pendingRequest is set before execute so that onResponse accepts the reply. The
            // request is sent after every view above has been found, since its response writes
            // into them.
            pendingRequest = balanceRequest;
            new ApiRequest(MoneyTransferAEPS3.this, MoneyTransferAEPS3.this, ApiUrls.MONEY_TRANSFER_BALANCE, new HashMap<>(), this, false).execute();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // onBackPressed closes this screen before the base navigate-up handling runs, so the up
        // arrow behaves like the back key.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Each activate item is shown when its service is offered and is then hidden again when
        // the service is active. Activity can come from the onFlagsChanged fields or from the
        // status list. For example, "AEPS" on with "AePS" off and aepsActivated false leaves
        // Activate AEPS visible. miCheckAEPSStatus is only ever hidden here, so otherwise it keeps
        // the visibility set in the menu resource.
        getMenuInflater().inflate(R.menu.money_transfer_menu, menu);

        MenuItem miActivateDMT = menu.findItem(R.id.miActivateDMT);
        MenuItem miActivateAEPS = menu.findItem(R.id.miActivateAEPS);
        MenuItem miCheckAEPSStatus = menu.findItem(R.id.miCheckAEPSStatus);
        MenuItem miActivateMATM = menu.findItem(R.id.miActivateMATM);

        miActivateDMT.setVisible(ServiceStatus.getServiceStatus("Money Transfer", HomeActivity.serviceStatusList) || ServiceStatus.getServiceStatus("Money Transfer 2", HomeActivity.serviceStatusList));
        miActivateAEPS.setVisible(ServiceStatus.getServiceStatus("AEPS", HomeActivity.serviceStatusList) || ServiceStatus.getServiceStatus("Aeps 2", HomeActivity.serviceStatusList));
        miActivateMATM.setVisible(ServiceStatus.getServiceStatus("Micro ATM", HomeActivity.serviceStatusList));

        if (dmtActivated || ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatusList) || ServiceStatus.getServiceStatus("TELDEVIK_DMT", HomeActivity.serviceStatusList)) {
            miActivateDMT.setVisible(false);
        }

        if (aepsActivated || ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatusList) || ServiceStatus.getServiceStatus("TELDEVIK_AEPS", HomeActivity.serviceStatusList)) {
            miActivateAEPS.setVisible(false);
            miCheckAEPSStatus.setVisible(false);
        }

        if (matmActivated || ServiceStatus.getServiceStatus("MATM", HomeActivity.serviceStatusList)) {
            miActivateMATM.setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        Intent intent;

        switch (item.getItemId()) {
            // Each activate item closes this screen and opens MoneyTransferInstructions with a
            // single boolean extra naming the service. Other items fall through to the base
            // handling.
            case R.id.miActivateDMT:
                finish();
                intent = new Intent(MoneyTransferAEPS3.this, MoneyTransferInstructions.class);
                intent.putExtra("DMTStatus", true);
                startActivity(intent);
                break;
            case R.id.miActivateAEPS:
                finish();
                intent = new Intent(MoneyTransferAEPS3.this, MoneyTransferInstructions.class);
                intent.putExtra("AEPSStatus", true);
                startActivity(intent);
                break;
            case R.id.miActivateMATM:
                finish();
                intent = new Intent(MoneyTransferAEPS3.this, MoneyTransferInstructions.class);
                intent.putExtra("MATMStatus", true);
                startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The service list is a static field on HomeActivity, so it is saved with this screen's
        // state. onRestoreInstanceState puts it back before onResume runs its visibility checks on
        // it.
        outState.putSerializable("SERVICE_STATUS", HomeActivity.serviceStatusList);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        HomeActivity.serviceStatusList = (ArrayList<ServiceStatus>) savedInstanceState.getSerializable("SERVICE_STATUS");
    }

    /**
     * Bank 1 tiles need both "Money Transfer" and "DMT", and Bank 2 tiles need both "Money
     * Transfer 2" and "TELDEVIK_DMT". Four common tiles always follow, plus the add/debit tile
     * when either credit or debit is enabled. For example, with only Bank 2 active and isDebit
     * true, the grid holds 7 tiles.
     */
    public final void populateDmtGrid() {
        try {
            ArrayList<IdLabel> list = new ArrayList<>();
            if (ServiceStatus.getServiceStatus("Money Transfer", HomeActivity.serviceStatusList) && ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatusList)) {
                list.add(new IdLabel(R.drawable.ic_money_transfer, getResources().getString(R.string.bank_1_DMT)));
                list.add(new IdLabel(R.drawable.ic_charges, getResources().getString(R.string.bank_1_DMT_charges)));
            }
            if (ServiceStatus.getServiceStatus("Money Transfer 2", HomeActivity.serviceStatusList) && ServiceStatus.getServiceStatus("TELDEVIK_DMT", HomeActivity.serviceStatusList)) {
                list.add(new IdLabel(R.drawable.ic_money_transfer, getResources().getString(R.string.bank_2_DMT)));
                list.add(new IdLabel(R.drawable.ic_charges, getResources().getString(R.string.bank_2_DMT_charges)));
            }

            list.add(new IdLabel(R.drawable.ic_transaction_history, getResources().getString(R.string.transaction_history)));
            list.add(new IdLabel(R.drawable.ic_wallet_summary, getResources().getString(R.string.wallet_summary)));
            list.add(new IdLabel(R.drawable.ic_earning, getResources().getString(R.string.my_earning)));
            list.add(new IdLabel(R.drawable.ic_dispute, getResources().getString(R.string.raise_dispute_summary)));

            if (isCredit || isDebit) {
                list.add(new IdLabel(R.drawable.ic_debit_fund, getResources().getString(R.string.add_debit_fund)));
            }

            // Cleared first because both onResume and onFlagsChanged can call this method, and
            // each call would otherwise add a second copy of the tiles.
            glDMT.removeAllViews();
            if (list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {

                    View child = LayoutInflater.from(this).inflate(R.layout.gridlayout_item_2, null);

                    ImageView imageView = child.findViewById(R.id.imageView);
                    TextView textView = child.findViewById(R.id.textView);
                    CircleView circleView = child.findViewById(R.id.circle_view);

                    IdLabel product = list.get(i);
                    imageView.setImageResource(product.id);
                    textView.setText(product.name);

                    child.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent;

                            // The target is chosen by comparing the tile's label with string
                            // resources, so every label must have distinct text. If two resources
                            // had the same text, the first matching branch would win. Both charge
                            // tiles open DMTCharges, and only the Bank 2 one adds isSecondDMT.
                            if (product.name.equals(getResources().getString(R.string.bank_1_DMT))) {
                                intent = new Intent(MoneyTransferAEPS3.this, INSTPayMobileVerification.class);
                            } else if (product.name.equals(getResources().getString(R.string.bank_1_DMT_charges))) {
                                intent = new Intent(MoneyTransferAEPS3.this, DMTCharges.class);
                            } else if (product.name.equals(getResources().getString(R.string.bank_2_DMT))) {
                                intent = new Intent(MoneyTransferAEPS3.this, TeldevikMobileVerification.class);
                            } else if (product.name.equals(getResources().getString(R.string.bank_2_DMT_charges))) {
                                intent = new Intent(MoneyTransferAEPS3.this, DMTCharges.class);
                                intent.putExtra("isSecondDMT", true);
                            } else if (product.name.equals(getResources().getString(R.string.transaction_history))) {
                                intent = new Intent(MoneyTransferAEPS3.this, DMTTransactionHistory1.class);
                            } else if (product.name.equals(getResources().getString(R.string.wallet_summary))) {
                                intent = new Intent(MoneyTransferAEPS3.this, WalletSummary.class);
                            } else if (product.name.equals(getResources().getString(R.string.my_earning))) {
                                intent = new Intent(MoneyTransferAEPS3.this, DMTMyEarning.class);
                            } else if (product.name.equals(getResources().getString(R.string.raise_dispute_summary))) {
                                intent = new Intent(MoneyTransferAEPS3.this, DisputeSummary.class);
                                intent.putExtra("isDMT", true);
                            } else if (product.name.equals(getResources().getString(R.string.add_debit_fund))) {
                                // isCredit and isDebit are read from the activity fields when the
                                // tile is clicked, so they reflect any flag change made after the
                                // grid was built.
                                intent = new Intent(MoneyTransferAEPS3.this, FundTransfer.class);
                                intent.putExtra("is_dmt_wallet", true);
                                intent.putExtra("is_credit", isCredit);
                                intent.putExtra("is_debit", isDebit);
                            } else {
                                // A label that matches none of the branches starts nothing.
                                return;
                            }
                            startActivity(intent);
                        }
                    });

                    ViewUtils.setTouchFeedback(child);

                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                    params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    params.leftMargin = 5;
                    params.rightMargin = 5;
                    params.width = 0;
                    glDMT.addView(child, params);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 999 is the request code used by startTeldevikHost. The "status" extra defaults to false,
        // so a result that lacks it is reported as an error with the returned message.
        if (requestCode == 999 && resultCode == RESULT_OK) {
            Boolean merchantStatus = data.getBooleanExtra("status", false);
            data.getIntExtra("response", 0);
            String merchantMessage = data.getStringExtra("message");

            if (merchantStatus) {
                AppUtils.showToast(MoneyTransferAEPS3.this, MessageType.SUCCESS, merchantMessage);
                // After a successful onboarding the activation tile is hidden right away, without
                // waiting for the next onResume.
                activateLayout.setVisibility(View.GONE);
            } else {
                AppUtils.showToast(MoneyTransferAEPS3.this, MessageType.ERROR, merchantMessage);
            }
        }
    }

    @Override
    public void startTeldevikHost(String pId, String apiKey, String mCode) {
        // Sends the user's mobile number, business name and email with the three IDs passed in.
        // The coordinates come from the fields the location callback fills, so if no fix has
        // arrived yet they go as "0.0".
        Intent intent = new Intent(MoneyTransferAEPS3.this, HostActivity.class);
        intent.putExtra("pId", pId);
        intent.putExtra("pApiKey", apiKey);
        intent.putExtra("mCode", mCode);
        intent.putExtra("mobile", AppUtils.currentUser.getMobile());
        intent.putExtra("lat", String.valueOf(latitude));
        intent.putExtra("lng", String.valueOf(longitude));
        intent.putExtra("firm", AppUtils.currentUser.getBusiness_name());
        intent.putExtra("email", AppUtils.currentUser.getEmail());
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // The result comes back to onActivityResult under request code 999.
        startActivityForResult(intent, 999);
    }

    public final void requestLocationPermission() {
        // When the permission is already granted, location updates start at once. Otherwise the
        // same request is made whether or not a rationale should be shown, and the answer arrives
        // in onRequestPermissionsResult.
        if (AppGlobals.checkPermission(MoneyTransferAEPS3.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            boolean shouldProvideRationale = shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION);

            if (shouldProvideRationale) {
                PermissionUtils.requestPermission(MoneyTransferAEPS3.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, permissionRequestCode);
            } else {
                PermissionUtils.requestPermission(MoneyTransferAEPS3.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, permissionRequestCode);
            }
        } else {
            startLocationUpdates();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume requests location again while the activation tile is shown.
        if (session != null && locationCallback != null) {
            session.removeLocationUpdates(locationCallback);
        }
    }

    public final void startLocationUpdates() {
        // Any earlier callback is unregistered before both objects are replaced. Otherwise the old
        // callback would stay registered and could no longer be reached through these fields.
        if (session != null && locationCallback != null) {
            session.removeLocationUpdates(locationCallback);
        }
        session = new FusedLocationProviderClient(MoneyTransferAEPS3.this);
        SettingsClient settingsClient = new SettingsClient(MoneyTransferAEPS3.this);
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(@NonNull final LocationResult locationResult) {
                final Location location = locationResult.getLastLocation();

                // Only a single fix is needed, so stop the updates right away
                session.removeLocationUpdates(locationCallback).addOnCompleteListener(MoneyTransferAEPS3.this, new LocationUpdatesRemovalListener(MoneyTransferAEPS3.this));

                if (location != null) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                } else {
                    AppUtils.showToast(MoneyTransferAEPS3.this, MessageType.ERROR, getResources().getString(R.string.unable_to_fetch_location));
                }
            }
        };

        // Asks for high-accuracy fixes every 10 seconds, or every 5 seconds at the fastest. The
        // callback stops the updates after the first result anyway.
        final LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        ArrayList<LocationRequest> locationRequests = new ArrayList<>();
        locationRequests.add(locationRequest);

        // Checks the device's location settings against this request before asking for updates, so
        // updates are requested only when the settings are adequate.
        Task<LocationSettingsResponse> gpsCheckTask = settingsClient.checkLocationSettings(new LocationSettingsRequest.Builder().addAllLocationRequests(locationRequests).build());

        gpsCheckTask.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                // Updates are delivered on the looper of the thread that ran this listener. The
                // listener was registered with this activity, so that is the main thread.
                session.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            }
        });

        gpsCheckTask.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // The exception is cast to ApiException to read its status code. Only two codes
                // are acted on, and any other failure is passed over without a message.
                int statusCode = ((ApiException) e).getStatusCode();

                switch (statusCode) {
                    case CommonStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            ResolvableApiException resolvableException = (ResolvableApiException) e;
                            // Shows the system dialog for changing the location settings, with 100
                            // as its request code.
                            resolvableException.startResolutionForResult(MoneyTransferAEPS3.this, 100);
                        } catch (IntentSender.SendIntentException sendException) {
                            AppUtils.showToast(MoneyTransferAEPS3.this, MessageType.WARNING, getResources().getString(R.string.unable_to_execute_request));
                        }
                        break;

                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        String message = getResources().getString(R.string.gps_not_enabled);
                        AppUtils.showToast(MoneyTransferAEPS3.this, MessageType.ERROR, message);
                        break;
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only answers to this screen's own location request are handled. An empty grantResults
        // array, as when the request is interrupted, is treated as a refusal and shows the dialog.
        if (requestCode == permissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocationUpdates();
            } else {
                showLocationDialog();
            }
        }
    }

    public final void showLocationDialog() {
        // The dialog can be dismissed. Its one button asks for the permission again, so a user who
        // keeps refusing sees this dialog after each refusal.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(R.string.please_enable_location);
        builder.setMessage(R.string.location_is_required_for_this_transaction);
        builder.setPositiveButton(R.string.enable_location, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestLocationPermission();
            }
        });

        Dialog dialog = builder.create();
        try {
            // show is wrapped so that an exception thrown while showing the dialog is printed
            // rather than passed on.
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
