/*
 * Android activity for the banking hub screen. On every resume it checks the shared service status
 * list in HomeActivity and either shows a not-activated message or looks up the activated views,
 * builds tile grids for money transfer, AEPS and micro ATM, and asks for the wallet balance.
 * Network results come back through this activity's listener methods: onResponse uses
 * pendingRequest to decide how to parse a reply, and the onFlagsChanged callbacks refresh the menu
 * or the money transfer grid. For onboarding, location permission leads to a settings check and
 * then a single location fix; startTeldevikHost sends those coordinates to the onboarding screen,
 * and onActivityResult reads its answer. The status list is saved and restored with the instance
 * state, so a recreated activity can rebuild the same screen.
 */
package com.fennotro.money_transfer;

import moneytransfer.clicks.ActivateLayoutClickListener;
import moneytransfer.clicks.AepsBeneficiaryClickListener;
import moneytransfer.clicks.AepsItemClickListener;
import moneytransfer.clicks.DmtOptionClickListener;
import moneytransfer.clicks.MicroAtmItemClickListener;
import moneytransfer.clicks.RechargeOptionClickListener;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import io.github.florent37.shapeofview.shapes.CircleView;
import io.github.florent37.shapeofview.shapes.RoundRectView;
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
import com.fennotro.money_transfer.dmt.DMTTransactionHistory;
import com.fennotro.money_transfer.dmt.instant_pay.INSTPayMobileVerification;
import com.fennotro.money_transfer.dmt.teldevik.TeldevikMobileVerification;
import com.fennotro.other_services.DisputeSummary;
import com.fennotro.other_services.FundTransfer;
import com.fennotro.wallet.AddMoneyOptions;
import com.fennotro.wallet.WalletSummary;

import app.wallet.ui.AddMoneyDialog;

import requests.SenderRequest;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;


import actions.OnlineActionListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.jama.carouselview.CarouselViewListener;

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

import app.util.ValidationUtils;
import androidx.core.content.ContextCompat;
import androidx.core.app.ActivityCompat;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import location.LocationUpdatesRemovalListener;

/**
 * The activity passes itself as context and as the callback target to the request helpers it
 * creates. Their results therefore arrive in the overridden callbacks below, which change the
 * fields and views this class owns.
 */
public class MoneyTransferAEPSNew extends AppCompatActivity implements FlagListener, ValuesListener, MoneyTransferListener, ResponseListener2, OnlineActionListener {

    /**
     * Starting value of pendingRequest. It matches neither REQUEST_BALANCE (1) nor
     * REQUEST_PGW_STATUS (4), so onResponse ignores any reply that arrives before a tagged request
     * has been sent.
     */
    public static final int NONE = 0;

    public LinearLayout aepsWalletLayout, notActivatedLayout, activateLayout;
    public CardView dmtCard, aepsCard, matmCard;
    public GridLayout aepsGrid, dmtGrid, matmGrid;
    public ImageView photoView;
    public TextView dmtBalanceText, dmtWalletLabel, aepsBalanceText, displayIdText, memberNameText, messageText;
    /**
     * sliderPending is set to true in onCreate and cleared only after a balance reply parses
     * fully, so the carousel is filled once per activity instance. canCredit and canDebit decide
     * whether populateDmtGrid adds the add/debit fund tile.
     */
    public Boolean isActivated = false, sliderPending = false, canCredit =  false, canDebit = false;
    public CarouselView carouselView;
    /**
     * Tags the request in flight so that onResponse knows which JSON layout to expect. It must be
     * set before the request starts, as onResume does for the balance request.
     */
    public Integer pendingRequest = NONE;
    /**
     * These are Integer objects, so onResponse compares them with compareTo, which checks their
     * values rather than their references.
     */
    public final Integer REQUEST_BALANCE = 1, REQUEST_PGW_STATUS = 4;
    public LinearLayout dmtWalletLayout;
    public ScrollView activatedLayout;
    /**
     * Written by the three-argument onFlagsChanged. onCreateOptionsMenu reads them to hide the
     * activation items for services that are already active.
     */
    public Boolean dmtActivated = false, aepsActivated = false, matmActivated = false;

    /**
     * Created anew by each startLocationUpdates call. The location callback uses it to stop
     * updates once the first result arrives.
     */
    public FusedLocationProviderClient locationClient;
    /**
     * These stay 0.0 until a location fix arrives. startTeldevikHost sends them as strings,
     * so "0.0" goes out if no fix came first.
     */
    public Double longitude = 0.0, latitude = 0.0;
    /**
     * Request code for the fine-location permission. onRequestPermissionsResult handles a result
     * only when its request code equals this value.
     */
    public Integer locationRequestCode = 101;
    /**
     * Set to true after the permission is refused, and never reset in this class. onResume checks
     * it so that a refusal is not followed by a new request on every resume.
     */
    public Boolean locationDenied = false;
    /**
     * Kept as a field so that the same instance can be registered in the settings-check success
     * handler and removed after the first fix.
     */
    public LocationCallback locationCallback;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_transfer_aepsnew);

        getSupportActionBar().setTitle(R.string.banking);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Set here so that the first balance reply after creation also fills the carousel. Later
        // replies update only the balances.
        sliderPending = true;
        // Only these two containers are looked up at creation. Every other view field stays null
        // until the activated branch of onResume runs.
        notActivatedLayout = findViewById(R.id.not_activated_layout);
        activatedLayout = findViewById(R.id.activated_layout);

        // Sent once per creation, with an empty parameter map and this activity as its callbacks.
        // The balance request, by contrast, repeats on every resume.
        new m1_2(this, this, new HashMap<>(), this, true).b();
    }

    public final void requestLocationPermission() {
        // If the permission is already granted, location updates start at once. Otherwise the
        // answer comes back in onRequestPermissionsResult, and that method starts the updates.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, locationRequestCode);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, locationRequestCode);
            }
        } else {
            startLocationUpdates();
        }
    }

    @Override
    public void onFlagsChanged(boolean dmtStatus, boolean aepsStatus, boolean matmStatus) {
        dmtActivated = dmtStatus;
        aepsActivated = aepsStatus;
        matmActivated = matmStatus;

        // Makes the system call onCreateOptionsMenu again, so the menu is rebuilt with the new
        // activation flags.
        invalidateOptionsMenu();
    }

    @Override
    public void onFlagsChanged(Boolean isBank2Activate, Boolean isBank3Activate, Boolean isBank2OnBoarded, Boolean isBank3OnBoarded, Boolean canCreditStatus, Boolean canDebitStatus) {
        // Of the six flags, only the credit and debit permissions are kept. The grid is then
        // rebuilt so the add/debit fund tile can appear or disappear.
        canCredit = canCreditStatus;
        canDebit = canDebitStatus;

        populateDmtGrid();
    }

    @Override
    public void onProfileLoaded(Boolean isUpdateServices) {
        // When isUpdateServices is false, nothing on screen changes. The name, ID and photo views
        // used here are looked up in the activated branch of onResume.
        if (isUpdateServices) {
            memberNameText.setText(AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname());
            displayIdText.setText(AppUtils.currentUser.getId());

            String photo = AppUtils.currentUser.getPhoto_file();
            // A blank or whitespace-only photo name skips the download, so photoView keeps
            // whatever image it already shows.
            if (!photo.trim().equals("")) {
                // The download and decoding run off the main thread. ProfilePhotoTask then writes
                // the bitmap into photoView.
                new ProfilePhotoTask().execute(AppConfig.PROFILE_PHOTO_URL + AppUtils.currentUser.getPhoto_file());
            }
        }
    }

    /**
     * 999 is the request code used in startTeldevikHost. data is read without a null check,
     * so a RESULT_OK reply is expected to carry the extras. A successful onboarding hides the
     * activate banner.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other request code is passed over here, including 100 from the location-settings
        // resolution, and so is a cancelled result.
        if (requestCode == 999 && resultCode == RESULT_OK) {
            boolean status = data.getBooleanExtra("status", false);
            data.getIntExtra("response", 0);
            String message = data.getStringExtra("message");

            if (status) {
                AppUtils.showToast(this, MessageType.SUCCESS, message);
                // onResume runs after this when the user returns here, and it sets the banner's
                // visibility again from the user's onboarding flag and the service statuses.
                activateLayout.setVisibility(View.GONE);
            } else {
                AppUtils.showToast(this, MessageType.WARNING, message);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.money_transfer_menu, menu);

        MenuItem activateDMT = menu.findItem(R.id.miActivateDMT);
        MenuItem activateAEPS = menu.findItem(R.id.miActivateAEPS);
        MenuItem checkAEPSStatus = menu.findItem(R.id.miCheckAEPSStatus);
        MenuItem activateMATM = menu.findItem(R.id.miActivateMATM);

        // First, each activation item's visibility is set from its product-level service status,
        // such as "Money Transfer" for the DMT item.
        if(ServiceStatus.getServiceStatus("Money Transfer", HomeActivity.serviceStatusList)) {
            activateDMT.setVisible(true);
        }else {
            activateDMT.setVisible(false);
        }

        if(ServiceStatus.getServiceStatus("AEPS", HomeActivity.serviceStatusList)) {
            activateAEPS.setVisible(true);
        }else {
            activateAEPS.setVisible(false);
        }

        if(ServiceStatus.getServiceStatus("Micro ATM", HomeActivity.serviceStatusList)) {
            activateMATM.setVisible(true);
        }else {
            activateMATM.setVisible(false);
        }

        // The checks that follow can only hide items. Example: "Money Transfer" is on,
        // dmtActivated is false and "DMT" is off, so the DMT item stays visible; if "DMT" were on,
        // it would be hidden.
        if (dmtActivated) {
            activateDMT.setVisible(false);
        } else if (ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatusList )) {
            activateDMT.setVisible(false);
        }

        if (aepsActivated) {
            activateAEPS.setVisible(false);
            // The check-status item is only ever hidden here. In every other case it keeps the
            // visibility set in the menu resource.
            checkAEPSStatus.setVisible(false);
        } else if (ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatusList)) {
            activateAEPS.setVisible(false);
            checkAEPSStatus.setVisible(false);
        }

        if (matmActivated) {
            activateMATM.setVisible(false);
        } else if (ServiceStatus.getServiceStatus("MATM", HomeActivity.serviceStatusList)) {
            activateMATM.setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.miActivateDMT:
                // The activity finishes before the instructions screen opens, so Back does not
                // return to this screen. The boolean extra tells that screen which service to
                // activate.
                finish();
                startActivity(new Intent(this, MoneyTransferInstructions.class).putExtra("DMTStatus", true));
                break;
            case R.id.miActivateAEPS:
                finish();
                startActivity(new Intent(this, MoneyTransferInstructions.class).putExtra("AEPSStatus", true));
                break;
            case R.id.miActivateMATM:
                finish();
                startActivity(new Intent(this, MoneyTransferInstructions.class).putExtra("MATMStatus", true));
                break;
            case R.id.miCheckAEPSStatus:
                // Sends request code 5 with this activity as its listener; the result comes back
                // through the callbacks this class implements.
                new SenderRequest(this, this, true, 5).execute();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == locationRequestCode) {
            // An empty grantResults array, which happens when the request is cancelled, counts as
            // a refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocationUpdates();
            } else {
                locationDenied = true;
                // On Android, the rationale check returns true after a plain refusal and false
                // once the user has chosen not to be asked again. So the explanatory dialog
                // appears only while asking again can still work.
                if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    showLocationDialog();
                }
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onResume() {
        super.onResume();

        // The screen counts as activated if either the DMT or the AePS provider status is on. Only
        // in that case are the service cards and the balance request set up.
        if (ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatusList) || ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatusList)) {
            isActivated = true;
            notActivatedLayout.setVisibility(View.GONE);
            activatedLayout.setVisibility(View.VISIBLE);

            // These views are looked up on every resume, because the callbacks and populateDmtGrid
            // use the fields without looking them up themselves.
            dmtBalanceText = findViewById(R.id.tvDMTWalletBalance);
            carouselView = findViewById(R.id.carouselView);
            memberNameText = findViewById(R.id.tvMemberName);
            photoView = findViewById(R.id.ivPhoto);
            aepsBalanceText = findViewById(R.id.tvAEPSWalletBalance);
            dmtCard = findViewById(R.id.dmt_layout);
            aepsCard = findViewById(R.id.aeps_layout);
            dmtWalletLayout = findViewById(R.id.dmt_wallet_layout);
            aepsWalletLayout = findViewById(R.id.aeps_wallet_layout);
            displayIdText = findViewById(R.id.tvDisplayID);
            dmtWalletLabel = findViewById(R.id.tvDMTWalletLabel);
            dmtGrid = findViewById(R.id.glDMT);
            aepsGrid = findViewById(R.id.glAEPS);
            matmCard = findViewById(R.id.matm_layout);
            matmGrid = findViewById(R.id.glMATM);
            activateLayout = findViewById(R.id.activate_dmt_aeps_layout);

            // User IDs that start with DT or MD send request 7 instead of building the grid here.
            // Other users get the grid straight away with the current canCredit and canDebit
            // values.
            if (AppUtils.currentUser.getId().startsWith("DT") || AppUtils.currentUser.getId().startsWith("MD"))
                new SenderRequest(this, this, this, 7).execute();
            else populateDmtGrid();

            // The DMT card needs both a product-level money transfer service and a provider status
            // to be on. Example: "Money Transfer 2" and "TELDEVIK_DMT" on shows the card, but
            // populateDmtGrid then adds only the second provider's tiles.
            if ((ServiceStatus.getServiceStatus("Money Transfer", HomeActivity.serviceStatusList) || ServiceStatus.getServiceStatus("Money Transfer 2", HomeActivity.serviceStatusList)) && (ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatusList) || ServiceStatus.getServiceStatus("TELDEVIK_DMT", HomeActivity.serviceStatusList))) {
                dmtCard.setVisibility(View.VISIBLE);
                dmtWalletLayout.setVisibility(View.VISIBLE);
                dmtWalletLabel.setText(R.string.main_wallet);

                if (AppUtils.currentUser.getId().startsWith("DT") || AppUtils.currentUser.getId().startsWith("MD"))
                    new SenderRequest(MoneyTransferAEPSNew.this, MoneyTransferAEPSNew.this, MoneyTransferAEPSNew.this, 7).execute();
                else populateDmtGrid();

            } else {
                dmtCard.setVisibility(View.GONE);
                dmtWalletLayout.setVisibility(View.GONE);
            }

            // The AEPS card follows the same rule: a product-level AEPS service together with a
            // provider status.
            if ((ServiceStatus.getServiceStatus("AEPS", HomeActivity.serviceStatusList) || ServiceStatus.getServiceStatus("Aeps 2", HomeActivity.serviceStatusList)) && (ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatusList) || ServiceStatus.getServiceStatus("TELDEVIK_AEPS", HomeActivity.serviceStatusList))) {
                aepsCard.setVisibility(View.VISIBLE);

                try {
                    ArrayList<IdLabel> service = new ArrayList<IdLabel>();
                    // Each provider adds its own pair of AEPS and settlement tiles, and history
                    // and wallet summary are always added. The grid therefore holds 2, 4 or 6
                    // tiles.
                    if (ServiceStatus.getServiceStatus("AEPS", HomeActivity.serviceStatusList) && ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatusList)) {
                        service.add(new IdLabel(R.drawable.aeps, getResources().getString(R.string.aeps_1)));
                        service.add(new IdLabel(R.drawable.ic_outline_swap_vertical_circle_24, getResources().getString(R.string.settlement_1)));
                    }

                    if (ServiceStatus.getServiceStatus("Aeps 2", HomeActivity.serviceStatusList) && ServiceStatus.getServiceStatus("TELDEVIK_AEPS", HomeActivity.serviceStatusList)) {
                        service.add(new IdLabel(R.drawable.aeps, getResources().getString(R.string.aeps_2)));
                        service.add(new IdLabel(R.drawable.ic_outline_swap_vertical_circle_24, getResources().getString(R.string.settlement_2)));
                    }

                    service.add(new IdLabel(R.drawable.ic_transaction_history, getResources().getString(R.string.transaction_history)));
                    service.add(new IdLabel(R.drawable.ic_wallet_summary, getResources().getString(R.string.wallet_summary)));
                    // The old tiles are cleared first, so repeated resumes don't stack duplicate
                    // tiles in the grid.
                    aepsGrid.removeAllViews();
                    if (service.size() > 0) {
                        int total = service.size();
                        for (int i = 0; i < total; i++) {
                            LayoutInflater layoutInflater = LayoutInflater.from(this);
                            View view = layoutInflater.inflate(R.layout.gridlayout_item_2, null, false);
                            ImageView imageView = view.findViewById(R.id.imageView);
                            TextView textView = view.findViewById(R.id.textView);
                            CircleView flag = view.findViewById(R.id.circle_view);
                            final IdLabel item = service.get(i);
                            imageView.setImageResource(item.id);
                            textView.setText(item.name);

                            // The AEPS logo tiles get a fixed 300-pixel image width and no tint,
                            // so the logo keeps its own colours.
                            if (item.name.equals(getResources().getString(R.string.aeps_1)) || item.name.equals(getResources().getString(R.string.aeps_2))) {
                                imageView.getLayoutParams().width = 300;
                                imageView.setImageTintList(null);
                            }

                            // AepsItemClickListener receives the tile's IdLabel and decides what
                            // to do from it.
                            view.setOnClickListener(new AepsItemClickListener(MoneyTransferAEPSNew.this, item));
                            ViewUtils.applyTouchEffect(view);
                            GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                            // A width of 0 together with a column weight of 1 makes the tiles
                            // share the row width equally.
                            param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                            param.leftMargin = 5;
                            param.rightMargin = 5;
                            param.width = 0;
                            aepsGrid.addView(view, param);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else aepsCard.setVisibility(View.GONE);

            // Micro ATM needs both the "Micro ATM" service and the "MATM" status. It always has
            // the same three tiles.
            if (ServiceStatus.getServiceStatus("Micro ATM", HomeActivity.serviceStatusList) && ServiceStatus.getServiceStatus("MATM", HomeActivity.serviceStatusList)) {
                matmCard.setVisibility(View.VISIBLE);

                try {
                    ArrayList<IdLabel> service = new ArrayList<IdLabel>();
                    service.add(new IdLabel(R.drawable.micro_atm_icon, getResources().getString(R.string.micro_atm)));
                    service.add(new IdLabel(R.drawable.ic_transaction_history, getResources().getString(R.string.transaction_history)));
                    service.add(new IdLabel(R.drawable.ic_wallet_summary, getResources().getString(R.string.wallet_summary)));
                    matmGrid.removeAllViews();
                    if (service.size() > 0) {
                        int total = service.size();
                        for (int i = 0; i < total; i++) {
                            LayoutInflater layoutInflater = LayoutInflater.from(this);
                            View view = layoutInflater.inflate(R.layout.gridlayout_item_2, null, false);
                            ImageView imageView = view.findViewById(R.id.imageView);
                            TextView textView = view.findViewById(R.id.textView);
                            CircleView flag = view.findViewById(R.id.circle_view);
                            final IdLabel item = service.get(i);
                            imageView.setImageResource(item.id);
                            textView.setText(item.name);

                            // Only the micro ATM tile drops its colour filter and tint, so its
                            // icon shows its original colours.
                            if (item.name.equals(getResources().getString(R.string.micro_atm))) {
                                imageView.clearColorFilter();
                                imageView.setImageTintList(null);
                            }

                            view.setOnClickListener(new MicroAtmItemClickListener(MoneyTransferAEPSNew.this, item));
                            ViewUtils.applyTouchEffect(view);
                            GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                            param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                            param.leftMargin = 5;
                            param.rightMargin = 5;
                            param.width = 0;
                            matmGrid.addView(view, param);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else matmCard.setVisibility(View.GONE);

            // Java parses this as (AEPS card condition) || (MATM card condition). The AEPS balance
            // row therefore shows whenever either the AEPS card or the micro ATM card is shown.
            if ((ServiceStatus.getServiceStatus("AEPS", HomeActivity.serviceStatusList) || ServiceStatus.getServiceStatus("Aeps 2", HomeActivity.serviceStatusList)) && (ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatusList) || ServiceStatus.getServiceStatus("TELDEVIK_AEPS", HomeActivity.serviceStatusList)) || (ServiceStatus.getServiceStatus("Micro ATM", HomeActivity.serviceStatusList) && ServiceStatus.getServiceStatus("MATM", HomeActivity.serviceStatusList))) {
                aepsWalletLayout.setVisibility(View.VISIBLE);
            } else aepsWalletLayout.setVisibility(View.GONE);

            new g8_2(this, this, MoneyTransferAEPSNew.this, false, 5).e();

            // The activate banner shows when the onboarding flag is not "1", a second-provider
            // service is on, and neither TELDEVIK provider status is on yet. Location is
            // requested now so that coordinates are ready when onboarding starts.
            if (!AppUtils.currentUser.getPaysrpint_onboard().equals("1") && (ServiceStatus.getServiceStatus("Money Transfer 2", HomeActivity.serviceStatusList) || ServiceStatus.getServiceStatus("Aeps 2", HomeActivity.serviceStatusList)) && !ServiceStatus.getServiceStatus("TELDEVIK_DMT", HomeActivity.serviceStatusList) && !ServiceStatus.getServiceStatus("TELDEVIK_AEPS", HomeActivity.serviceStatusList)) {
                activateLayout.setVisibility(View.VISIBLE);
                // Once the permission has been refused in this activity instance, the banner still
                // appears but location is not requested again.
                if (!locationDenied) {
                    requestLocationPermission();
                }
            } else activateLayout.setVisibility(View.GONE);

            // The listener is attached even when the banner is hidden. It only has an effect while
            // the banner is visible.
            activateLayout.setOnClickListener(new ActivateLayoutClickListener(MoneyTransferAEPSNew.this));

        } else {
            isActivated = false;
            notActivatedLayout.setVisibility(View.VISIBLE);
            activatedLayout.setVisibility(View.GONE);
            messageText = findViewById(R.id.tvMessage);
            // The not-activated message is a format string, and the app name is inserted into it.
            String message = String.format(getResources().getString(R.string.money_transfer_aeps_not_activated), getResources().getString(R.string.app_name));
            messageText.setText(message);
        }

        if (isActivated) {
            // The tag is set before the request is sent, so onResponse parses the reply as a
            // balance and slider response.
            pendingRequest = REQUEST_BALANCE;
            new ApiRequest(this, this, ApiUrls.BALANCE_URL, new HashMap<>(), this, false).execute();
        }
    }

    /**
     * Builds the money transfer tiles from the provider statuses and the credit/debit permissions.
     * Example: both providers on and canCredit true gives 3 + 2 + 5 + 1 = 11 tiles.
     */
    public final void populateDmtGrid() {
        try {
            ArrayList<IdLabel> service = new ArrayList<IdLabel>();
            if (ServiceStatus.getServiceStatus("Money Transfer", HomeActivity.serviceStatusList) && ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatusList)) {
                service.add(new IdLabel(R.drawable.ic_money_transfer, getResources().getString(R.string.bank_money_transfer_1)));
                service.add(new IdLabel(R.drawable.ic_upi_icon, getResources().getString(R.string.upi_money_transfer)));
                service.add(new IdLabel(R.drawable.ic_charges, getResources().getString(R.string.dmt_charges_1)));
            }

            if (ServiceStatus.getServiceStatus("Money Transfer 2", HomeActivity.serviceStatusList) && ServiceStatus.getServiceStatus("TELDEVIK_DMT", HomeActivity.serviceStatusList)) {
                service.add(new IdLabel(R.drawable.ic_money_transfer, getResources().getString(R.string.bank_money_transfer_2)));
                service.add(new IdLabel(R.drawable.ic_charges, getResources().getString(R.string.dmt_charges_2)));
            }

            service.add(new IdLabel(R.drawable.ic_transaction_history, getResources().getString(R.string.transaction_history)));
            service.add(new IdLabel(R.drawable.ic_add_money, getResources().getString(R.string.add_money)));
            service.add(new IdLabel(R.drawable.ic_wallet_summary, getResources().getString(R.string.wallet_summary)));
            service.add(new IdLabel(R.drawable.ic_earning, getResources().getString(R.string.my_earning)));
            service.add(new IdLabel(R.drawable.ic_dispute, getResources().getString(R.string.raise_dispute_summary)));
            // The fund tile is shown if either permission is true. Both values are also sent on to
            // FundTransfer.
            if (canCredit || canDebit)
                service.add(new IdLabel(R.drawable.ic_debit_fund, getResources().getString(R.string.add_debit_fund)));

            // This is called from both onResume and onFlagsChanged, so it clears the grid before
            // rebuilding it. It relies on dmtGrid having been looked up in onResume.
            dmtGrid.removeAllViews();
            if (service.size() > 0) {
                int total = service.size();
                for (int i = 0; i < total; i++) {
                    LayoutInflater layoutInflater = LayoutInflater.from(this);
                    View view = layoutInflater.inflate(R.layout.gridlayout_item_2, null, false);
                    ImageView imageView = view.findViewById(R.id.imageView);
                    TextView textView = view.findViewById(R.id.textView);
                    CircleView flag = view.findViewById(R.id.circle_view);
                    final IdLabel item = service.get(i);
                    imageView.setImageResource(item.id);
                    textView.setText(item.name);

                    // The tapped tile is identified by comparing its label text with each string
                    // resource in turn. If two resources had the same text, the first matching
                    // branch would win.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = null;
                            // Bank and UPI transfers open the same verification screen, and the
                            // bank_mt or upi_mt extra tells it which mode to use.
                            if (ValidationUtils.matchesString(MoneyTransferAEPSNew.this, R.string.bank_money_transfer_1, item.name)) {
                                intent = new Intent(MoneyTransferAEPSNew.this, INSTPayMobileVerification.class);
                                intent.putExtra("bank_mt", true);
                            } else if (ValidationUtils.matchesString(MoneyTransferAEPSNew.this, R.string.upi_money_transfer, item.name)) {
                                intent = new Intent(MoneyTransferAEPSNew.this, INSTPayMobileVerification.class);
                                intent.putExtra("upi_mt", true);
                            } else if (ValidationUtils.matchesString(MoneyTransferAEPSNew.this, R.string.dmt_charges_1, item.name)) {
                                intent = new Intent(MoneyTransferAEPSNew.this, DMTCharges.class);
                            } else if (ValidationUtils.matchesString(MoneyTransferAEPSNew.this, R.string.bank_money_transfer_2, item.name)) {
                                intent = new Intent(MoneyTransferAEPSNew.this, TeldevikMobileVerification.class);
                            } else if (ValidationUtils.matchesString(MoneyTransferAEPSNew.this, R.string.dmt_charges_2, item.name)) {
                                intent = new Intent(MoneyTransferAEPSNew.this, DMTCharges.class);
                                intent.putExtra("isSecondDMT", true);
                            } else if (ValidationUtils.matchesString(MoneyTransferAEPSNew.this, R.string.transaction_history, item.name)) {
                                intent = new Intent(MoneyTransferAEPSNew.this, DMTTransactionHistory.class);
                            } else if (ValidationUtils.matchesString(MoneyTransferAEPSNew.this, R.string.add_money, item.name)) {
                                intent = new Intent(MoneyTransferAEPSNew.this, AddMoneyOptions.class);
                            } else if (ValidationUtils.matchesString(MoneyTransferAEPSNew.this, R.string.wallet_summary, item.name)) {
                                intent = new Intent(MoneyTransferAEPSNew.this, WalletSummary.class);
                            } else if (ValidationUtils.matchesString(MoneyTransferAEPSNew.this, R.string.my_earning, item.name)) {
                                intent = new Intent(MoneyTransferAEPSNew.this, DMTMyEarning.class);
                            } else if (ValidationUtils.matchesString(MoneyTransferAEPSNew.this, R.string.raise_dispute_summary, item.name)) {
                                intent = new Intent(MoneyTransferAEPSNew.this, DisputeSummary.class);
                                intent.putExtra("isDMT", true);
                            } else if (ValidationUtils.matchesString(MoneyTransferAEPSNew.this, R.string.add_debit_fund, item.name)) {
                                // canCredit and canDebit are read when the tile is tapped, so the
                                // values sent are the ones current at the tap, not when the grid
                                // was built.
                                intent = new Intent(MoneyTransferAEPSNew.this, FundTransfer.class);
                                intent.putExtra("is_credit", canCredit);
                                intent.putExtra("is_debit", canDebit);
                                intent.putExtra("is_dmt_wallet", true);
                            }
                            // A label that matches none of the branches leaves intent null, so the
                            // tap does nothing.
                            if (intent != null) {
                                startActivity(intent);
                            }
                        }
                    });

                    ViewUtils.applyTouchEffect(view);
                    GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                    param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    param.leftMargin = 5;
                    param.rightMargin = 5;
                    param.width = 0;
                    dmtGrid.addView(view, param);
                }
            }
        } catch (Exception e) {
            // If an exception is thrown partway through, it is only printed, and the grid keeps
            // the tiles already added.
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Error replies are dropped without any message, and the screen keeps its previous values.
        if (!isError) {
            if (pendingRequest.compareTo(REQUEST_BALANCE) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if (sliderPending) {
                        // If the "slider" key is missing, this throws and the outer catch skips
                        // the balance update too. sliderPending then stays true for the next
                        // reply.
                        JSONArray jsonArray = jsonObject.getJSONArray("slider");
                        ArrayList<String> sliders = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            sliders.add(object.getString("slider_image"));
                        }

                        // When the slider list is empty, the carousel is never sized or shown.
                        if (sliders.size() > 0) {
                            carouselView.setSize(sliders.size());
                            carouselView.setCarouselViewListener(new CarouselViewListener() {
                                @Override
                                public void onBindView(View view, int position) {
                                    ImageView banner = view.findViewById(R.id.slider_image);
                                    String slider = sliders.get(position);
                                    // Each page downloads its image again every time it is bound.
                                    // The result is written into that page's own banner view.
                                    new SliderImageTask(banner).execute(AppConfig.SLIDER_IMAGE_URL + slider);
                                }
                            });
                            carouselView.show();
                        }
                    }

                    // "main_balance" is required, but a value that can't be parsed as a number
                    // shows as zero instead of failing.
                    String dmtBalance = jsonObject.getString("main_balance");
                    BigDecimal balance;
                    try {
                        balance = new BigDecimal(dmtBalance);
                    } catch (Exception e) {
                        balance = BigDecimal.ZERO;
                    }
                    // Rounded half up to two decimals. "1234.5" becomes "₹ 1234.50" and "abc"
                    // becomes "₹ 0.00".
                    dmtBalance = "\u20B9 " + balance.setScale(2, RoundingMode.HALF_UP);
                    dmtBalanceText.setText(dmtBalance);

                    // "aeps_balance" is optional. When it is absent, the AEPS text keeps its
                    // previous value.
                    if (jsonObject.has("aeps_balance")) {
                        String aepsBalance = jsonObject.getString("aeps_balance");
                        BigDecimal balance2;
                        try {
                            balance2 = new BigDecimal(aepsBalance);
                        } catch (Exception e) {
                            balance2 = BigDecimal.ZERO;
                        }
                        aepsBalance = "\u20B9 " + balance2.setScale(2, RoundingMode.HALF_UP);
                        aepsBalanceText.setText(aepsBalance);
                    }

                    // This is reached only after the slider and the balances have parsed, so a
                    // failed reply means the carousel is tried again on the next one.
                    sliderPending = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (pendingRequest.compareTo(REQUEST_PGW_STATUS) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // A flag counts as on only when its value is exactly "1". Any missing key
                    // throws JSONException, and the dialog is not shown.
                    Boolean offlineModeOn = jsonObject.getString("pgw_status").equals("1") ? true : false;
                    Boolean upiOn = jsonObject.getString("upi").equals("1") ? true : false;
                    Boolean upiAppOn = jsonObject.getString("upi_apps").equals("1") ? true : false;
                    String offlineDesc = jsonObject.getString("pgw_msg");
                    String upiDesc = jsonObject.getString("upi_msg");
                    String upiAppDesc = jsonObject.getString("upi_app_msg");
                    Boolean iciciBankOn = jsonObject.getString("icici_bank").equals("1") ? true : false;
                    String iciciBankDesc = jsonObject.getString("icici_bank_msg");
                    Boolean collectPayOn = jsonObject.getString("collect_pay").equals("1") ? true : false;
                    Boolean qrOn = jsonObject.getString("qr").equals("1") ? true : false;

                    Boolean pgwNbOn = jsonObject.getString("pgw_netbanking").equals("1") ? true : false;
                    Boolean pgwCardOn = jsonObject.getString("pgw_card").equals("1") ? true : false;
                    Boolean pgwUpiOn = jsonObject.getString("pgw_upi").equals("1") ? true : false;
                    Boolean pgwWalletOn = jsonObject.getString("pgw_wallet").equals("1") ? true : false;
                    Boolean pgwCreditCardOn = jsonObject.getString("pgw_credit_card").equals("1") ? true : false;
                    String pgwNbDesc = jsonObject.getString("pgw_nb_msg");
                    String pgwWalletDesc = jsonObject.getString("pgw_wallet_msg");
                    String pgwUpiDesc = jsonObject.getString("pgw_upi_msg");
                    String pgwCcDesc = jsonObject.getString("pgw_cc_msg");
                    String pgwDcDesc = jsonObject.getString("pgw_dc_msg");

                    Boolean paytmOn = jsonObject.getString("paytm").equals("1") ? true : false;
                    String paytmDescription = jsonObject.getString("paytm_message");

                    // The parsed switches and messages are passed in this order. The literal false
                    // fills the dialog's thirteenth argument.
                    AddMoneyDialog addMoneyDialog = new AddMoneyDialog(this, this, upiOn, upiAppOn, offlineModeOn, iciciBankOn, collectPayOn, qrOn, upiDesc, upiAppDesc, offlineDesc, iciciBankDesc,
                            false, pgwNbOn, pgwCardOn, pgwUpiOn, pgwWalletOn, pgwCreditCardOn, pgwNbDesc, pgwWalletDesc, pgwUpiDesc, pgwCcDesc, pgwDcDesc, paytmOn, paytmDescription);
                    addMoneyDialog.show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Downloads one slider image into the ImageView given to the constructor, which ties each task
     * to one carousel page.
     */
    public class SliderImageTask extends AsyncTask<String, Void, Bitmap> {

        public ImageView imageView;

        public SliderImageTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public Bitmap doInBackground(String... URL) {

            // Only the first URL is used, even if more are passed to execute.
            String imageURL = URL[0];

            Bitmap bitmap = null;
            try {
                // Download Image from URL
                InputStream input = (new java.net.URL(imageURL)).openStream();
                // Decode Bitmap
                bitmap = BitmapFactory.decodeStream(input);
            } catch (Exception e) {
                // A network or decoding failure leaves the bitmap null, so onPostExecute clears
                // the banner instead of crashing.
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // onPostExecute runs on the main thread, so the view can be updated here.
            imageView.setImageBitmap(bitmap);
        }
    }


    /**
     * Works like SliderImageTask, except that it writes the result into the activity's photoView
     * field.
     */
    public class ProfilePhotoTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        public Bitmap doInBackground(String... URL) {

            String imageURL = URL[0];

            Bitmap bitmap = null;
            try {
                // Download Image from URL
                InputStream input = (new java.net.URL(imageURL)).openStream();
                // Decode Bitmap
                bitmap = BitmapFactory.decodeStream(input);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            photoView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Puts the static list back after the process is recreated. Android calls this before
        // onResume, so the status checks in onResume see the restored list.
        HomeActivity.serviceStatusList = (ArrayList<ServiceStatus>) savedInstanceState.getSerializable("SERVICE_STATUS");
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saves the shared static status list with the activity's state, so onRestoreInstanceState
        // can bring it back.
        outState.putSerializable("SERVICE_STATUS", HomeActivity.serviceStatusList);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves the same as the Back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void startTeldevikHost(String partnerId, String apiKey, String merchantCode) {
        // Launch the Teldevik onboarding screen with the current user and location
        Intent intent = new Intent(this, HostActivity.class);
        // The partner credentials come from the caller. The user's mobile number, firm and email
        // come from AppUtils.currentUser.
        intent.putExtra("pId", partnerId);
        intent.putExtra("pApiKey", apiKey);
        intent.putExtra("mCode", merchantCode);
        intent.putExtra("mobile", AppUtils.currentUser.getMobile());
        // If no location fix has arrived yet, the coordinates are sent as "0.0".
        intent.putExtra("lat", latitude.toString());
        intent.putExtra("lng", longitude.toString());
        intent.putExtra("firm", AppUtils.currentUser.getBusiness_name());
        intent.putExtra("email", AppUtils.currentUser.getEmail());
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // The request code 999 must match the check in onActivityResult, or the onboarding result
        // is ignored.
        startActivityForResult(intent, 999);
    }

    public final void startLocationUpdates() {
        // Each call creates a new client and a new callback, so the callback always removes the
        // updates it registered itself.
        locationClient = new FusedLocationProviderClient(this);
        SettingsClient settingsClient = new SettingsClient(this);

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(@NonNull LocationResult locationResult) {
                Location lastLocation = locationResult.getLastLocation();

                // The callback removes itself on the first result, so only one location fix is
                // taken even though the request asks for repeated updates.
                locationClient.removeLocationUpdates(this).addOnCompleteListener(MoneyTransferAEPSNew.this, new LocationUpdatesRemovalListener(MoneyTransferAEPSNew.this));

                if (lastLocation != null) {
                    longitude = lastLocation.getLongitude();
                    latitude = lastLocation.getLatitude();
                } else {
                    AppUtils.showToast(MoneyTransferAEPSNew.this, MessageType.WARNING, getResources().getString(R.string.unable_to_fetch_location));
                }
            }
        };

        final LocationRequest locationRequest = new LocationRequest();
        // The intervals are 10 s normally and at most every 5 s, with high accuracy. Because of
        // the one-shot removal, only the first delivery is used.
        locationRequest.setInterval(10000L);
        locationRequest.setFastestInterval(5000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        ArrayList<LocationRequest> locationRequests = new ArrayList<>();
        locationRequests.add(locationRequest);

        // The device location settings are checked against this exact request before updates are
        // asked for.
        Task<LocationSettingsResponse> task = settingsClient.checkLocationSettings(new LocationSettingsRequest.Builder().addAllLocationRequests(locationRequests).build());

        task.addOnSuccessListener(this, new OnSuccessListener() {
            @Override
            public void onSuccess(Object locationSettingsResult) {
                // Updates are delivered on the calling thread's looper, which is the main thread
                // when started from the activity.
                locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            }
        });

        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // If resolution is needed, the system settings dialog opens with request code 100.
                // onActivityResult passes over that code, so updates start again only through a
                // later call to requestLocationPermission.
                int statusCode = ((ApiException) e).getStatusCode();
                switch (statusCode) {
                    case CommonStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            ResolvableApiException rae = (ResolvableApiException) e;
                            rae.startResolutionForResult(MoneyTransferAEPSNew.this, 100);
                        } catch (IntentSender.SendIntentException sie) {
                            AppUtils.showToast(MoneyTransferAEPSNew.this, MessageType.ERROR, getResources().getString(R.string.unable_to_execute_request));
                        }
                        break;
                    // If the settings can't be changed, the user sees a warning and no updates are
                    // requested. Other status codes lead to no action.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        String errorMessage = getResources().getString(R.string.gps_not_enabled);
                        AppUtils.showToast(MoneyTransferAEPSNew.this, MessageType.WARNING, errorMessage);
                        break;
                }
            }
        });
    }

    @SuppressLint("MissingPermission")
    public final void showLocationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(R.string.please_enable_location);
        builder.setMessage(R.string.location_is_required_for_this_transaction);
        // The positive button goes back through requestLocationPermission, so a grant still ends
        // in startLocationUpdates.
        builder.setPositiveButton(R.string.enable_location, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(@NonNull DialogInterface dialog, int which) {
                requestLocationPermission();
            }
        });

        Dialog dialog = builder.create();
        // If the dialog can't be shown, for example because the window is already gone, the error
        // is only printed.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static helper that shows the settlement choices for the given activity. isSecondAEPS may be
     * null and is passed on unchanged to the bank beneficiary option.
     */
    public static void showSettlementMenu(MoneyTransferAEPSNew activity, @Nullable Boolean isSecondAEPS) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater customAlertDialog = LayoutInflater.from(activity);
        View view = customAlertDialog.inflate(R.layout.settlement_menu, null);

        RoundRectView recharge = view.findViewById(R.id.recharge_layout);
        RoundRectView dmt = view.findViewById(R.id.dmt_layout);
        RoundRectView bank = view.findViewById(R.id.bank_layout);

        TextView rechargeText = view.findViewById(R.id.tvRechargeWalletLabel);
        rechargeText.setText(R.string.main_wallet);

        // The DMT option is hidden but still gets a listener below, so only the recharge and bank
        // options can be tapped.
        dmt.setVisibility(View.GONE);

        builder.setView(view);

        final AlertDialog alertDialog = builder.create();
        // A transparent window background lets the layout's rounded shapes show without the
        // default dialog frame.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        // Each option listener receives the dialog so it can close the menu when the option is
        // chosen.
        recharge.setOnClickListener(new RechargeOptionClickListener(activity, alertDialog));
        dmt.setOnClickListener(new DmtOptionClickListener(activity, alertDialog));
        bank.setOnClickListener(new AepsBeneficiaryClickListener(activity, alertDialog, isSecondAEPS));
        ViewUtils.applyTouchEffect(recharge, dmt, bank);
    }

}
