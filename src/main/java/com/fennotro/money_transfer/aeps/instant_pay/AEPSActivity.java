/*
 * Runs a biometric bank-transaction screen for balance enquiry, mini statement or cash withdrawal.
 * The customer fills in the bank, mobile number, the 12-digit aadhaarInput value, an amount when
 * needed, a fingerprint device chip and the terms checkbox, and a one-shot location fix is fetched
 * in the background. onCaptureFingerprintClick validates the form and asks the chosen device app
 * for its info (request 0). onActivityResult then starts the capture (request 1) and posts the
 * encrypted capture data with ApiRequest. onResponse handles every server reply by reading the
 * shared requestType, so that field must be set before each execute(); serviceType then picks the
 * reply layout.
 */
package com.fennotro.money_transfer.aeps.instant_pay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.play.core.assetpacks.z0_2;
import com.fennotro.AppConfig;
import com.fennotro.FormInputHelper;
import com.fennotro.WebViewActivity;
import com.fennotro.edigital_pe.R;
import com.fennotro.money_transfer.aeps.AEPSReceipt;
import com.fennotro.money_transfer.aeps.instant_pay.data.InstantPayBank;
import com.fennotro.money_transfer.aeps.instant_pay.data.MiniStatement;
import com.fennotro.money_transfer.aeps.instant_pay.data.MiniStatementDetails;

import app.aeps.model.AepsMode;
import aeps.DeviceResponse;
import app.aeps.dialog.AepsCashWithdrawListener;
import app.aeps.dialog.AepsDialogExitListener;
import app.aeps.dialog.AepsFinishOnOptionListener;
import app.aeps.dialog.AepsTransactionListener;
import app.device.DeviceHelper;
import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.ResponseListener2;
import app.network.TransactionStatus;
import app.network.ViewUtils;
import location.LocationUpdatesRemovalListener;
import rdservice.PidOptionsBuilder;
import app.util.ValidationUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AEPSActivity extends AppCompatActivity implements ResponseListener2 {

    /**
     * Form fields read at validation and submit time. bankInput shows the chosen bank's name and
     * opens the bank picker on click. Its trimmed text must exactly equal a name in banks, or
     * onCaptureFingerprintClick rejects it.
     */
    public EditText bankInput, mobileInput, aadhaarInput, amountInput;
    public Button fingerprintButton;
    /**
     * Wraps the amount field. onCreate hides it for balance enquiry and mini statement, and only
     * cash withdrawal sends the typed amount.
     */
    public LinearLayout amountLayout;
    /**
     * chipGroup holds the fingerprint-device chips, whose ids getDevicePackage turns into app
     * package names. amountChipGroup writes preset amounts into amountInput. bankChipGroup is
     * emptied and refilled from preferredBanks each time a bank list reply arrives.
     */
    public ChipGroup chipGroup, amountChipGroup, bankChipGroup;
    /**
     * Shortcut icons that check the bank chip with a matching label. If the bank list has not
     * loaded yet, or the name is absent from it, a tap does nothing.
     */
    public ImageView bobIcon, iciciIcon, axisIcon, sbiIcon;
    public CheckBox termsCheckBox;

    /**
     * The bank used for the transaction, whose bank_iin is sent as "bankiin". It is set from the
     * launch intent, a bank chip or the SelectBank result, and null means no bank is chosen, which
     * blocks capture.
     */
    public InstantPayBank selectedBank = null;
    /**
     * requestType records which request is in flight so onResponse knows how to parse the reply.
     * serviceType holds the AepsMode value from the launch intent and stays 0 when the extra is
     * absent.
     */
    public Integer requestType = 0, serviceType = 0;
    /**
     * Tags stored in requestType before each ApiRequest.execute(); onResponse compares against
     * them.
     */
    public final Integer bankListRequest = 1, transactionRequest = 2, receiptRequest = 3;
    /**
     * banks stays null until the first bank list reply, so the bank picker can receive null and
     * bank validation fails until then. preferredBanks starts empty, so the icon and chip handlers
     * have a list to scan from the start.
     */
    public ArrayList<InstantPayBank> banks, preferredBanks = new ArrayList<>();

    /**
     * Both are created anew by every requestLocationUpdates call. The callback unsubscribes itself
     * after its first result.
     */
    public FusedLocationProviderClient locationClient;
    public LocationCallback locationCallback;


    /**
     * Set from the device info result (request 0) and passed back when parsing the capture result
     * (request 1). The two steps therefore have to run in that order on the same activity
     * instance.
     */
    public z0_2 deviceInfo;
    /**
     * Both at 0.0 means no fix has arrived yet. onCaptureFingerprintClick refuses to continue
     * while both are zero and shows the location dialog instead.
     */
    public Double longitude = 0.0, latitude = 0.0;

    /**
     * Request code for the fine-location permission prompt, matched again in
     * onRequestPermissionsResult.
     */
    public Integer permissionRequestCode = 101;

    /**
     * Builds the form, starts the bank list request and the location flow, and wires every chip,
     * icon and field listener. Listener order does not matter, because each one only reacts to
     * later user input.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aepsactivity);

        getSupportActionBar().setTitle(R.string.aeps);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        bankInput = findViewById(R.id.txtBank);
        mobileInput = findViewById(R.id.txtMobileNumber);
        aadhaarInput = findViewById(R.id.txtAadhaarNumber);
        fingerprintButton = findViewById(R.id.btnCaptureFingerprint);
        amountLayout = findViewById(R.id.amountView);
        amountInput = findViewById(R.id.txtAmount);
        chipGroup = findViewById(R.id.chip_group);
        amountChipGroup = findViewById(R.id.cgAmount);
        bankChipGroup = findViewById(R.id.cgBank);
        bobIcon = findViewById(R.id.ivBOB);
        iciciIcon = findViewById(R.id.ivICICI);
        axisIcon = findViewById(R.id.ivAxis);
        sbiIcon = findViewById(R.id.ivSBI);
        termsCheckBox = findViewById(R.id.cbTerms);

        // Scans the bank chips in their current order and checks the first one whose label
        // matches, ignoring case. Checking it fires the bankChipGroup listener, and that listener
        // is what actually sets selectedBank and bankInput.
        sbiIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < bankChipGroup.getChildCount(); i++) {
                    Chip chip = (Chip) bankChipGroup.getChildAt(i);
                    if (chip.getText().toString().equalsIgnoreCase("STATE BANK OF INDIA")) {
                        chip.setChecked(true);
                        break;
                    }
                }
            }
        });

        axisIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < bankChipGroup.getChildCount(); i++) {
                    Chip chip = (Chip) bankChipGroup.getChildAt(i);
                    if (chip.getText().toString().equalsIgnoreCase("AXIS BANK")) {
                        chip.setChecked(true);
                        break;
                    }
                }
            }
        });

        iciciIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < bankChipGroup.getChildCount(); i++) {
                    Chip chip = (Chip) bankChipGroup.getChildAt(i);
                    if (chip.getText().toString().equalsIgnoreCase("ICICI Bank")) {
                        chip.setChecked(true);
                        break;
                    }
                }
            }
        });

        // Same lookup as the other three icons, for this icon's bank label. A missing chip leaves
        // the selection unchanged.
        bobIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < bankChipGroup.getChildCount(); i++) {
                    Chip chip = (Chip) bankChipGroup.getChildAt(i);
                    if (chip.getText().toString().equalsIgnoreCase("BANK OF BARODA")) {
                        chip.setChecked(true);
                        break;
                    }
                }
            }
        });

        // Get Type of Service
        Intent intent = getIntent();
        // The mode extra chooses the title and whether the amount section shows. Balance enquiry
        // and mini statement hide it. Any unrecognised value keeps the default title with the
        // amount visible, and it is still sent as "service" later.
        if (intent.hasExtra("AEPSService")) {
            serviceType = intent.getIntExtra("AEPSService", 0);
            if (serviceType.compareTo(AepsMode.BALANCE_ENQUIRY) == 0) {
                getSupportActionBar().setTitle(R.string.balance_enquiry);
                amountLayout.setVisibility(View.GONE);
            } else if (serviceType.compareTo(AepsMode.MINI_STATEMENT) == 0) {
                getSupportActionBar().setTitle(R.string.mini_statement);
                amountLayout.setVisibility(View.GONE);
            } else if (serviceType.compareTo(AepsMode.CASH_WITHDRAWAL) == 0) {
                getSupportActionBar().setTitle(R.string.cash_withdrawal);
            }

            // Prefills the customer fields only when both extras are present. These are the same
            // keys this activity puts on the mini statement intent.
            if (intent.hasExtra("aadhaar_number") && intent.hasExtra("mobile_number")) {
                String aadhaarNumber = intent.getStringExtra("aadhaar_number");
                String mobileNumber = intent.getStringExtra("mobile_number");
                aadhaarInput.setText(aadhaarNumber);
                mobileInput.setText(mobileNumber);
            }
            // A bank passed in skips the picker. Its name goes into bankInput, so it must also
            // appear in the loaded banks list to pass validation.
            if(intent.hasExtra("instant_pay_bank")) {
                selectedBank = (InstantPayBank) intent.getSerializableExtra("instant_pay_bank");
                bankInput.setText(selectedBank.getBank_name());
            }
        }

        // Kicks off the bank list fetch with no parameters. requestType is set first so that
        // onResponse parses the reply as a bank list.
        ViewUtils.applyButtonStyle(fingerprintButton);

        requestType = bankListRequest;
        HashMap<String, String> requestParams = new HashMap<>();
        ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.AEPS_BANK_LIST, requestParams, this, true);
        apiRequest.execute();

        // Choosing a device chip whose RD service app is not installed opens that app's store
        // listing right away. The check is repeated in onCaptureFingerprintClick.
        chipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup group, int checkedId) {
                String packageName = getDevicePackage(checkedId);
                if (!AppUtils.isPackageInstalled(AEPSActivity.this, packageName)) {
                    openStoreListing(packageName);
                }
            }
        });

        // Maps each preset chip id to its amount. Any other id, including -1 when the chip is
        // unchecked, writes "" and so clears the amount field.
        amountChipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup group, int checkedId) {
                String amount = "";
                if (checkedId == R.id.chip500) {
                    amount = "500";
                } else if (checkedId == R.id.chip1000) {
                    amount = "1000";
                } else if (checkedId == R.id.chip2000) {
                    amount = "2000";
                } else if (checkedId == R.id.chip3000) {
                    amount = "3000";
                } else if (checkedId == R.id.chip5000) {
                    amount = "5000";
                } else if (checkedId == R.id.chip10000) {
                    amount = "10000";
                }
                amountInput.setText(amount);
            }
        });

        // Resolves the checked chip's label back to an InstantPayBank by exact, case-sensitive
        // name match against preferredBanks. The chips are built from those same names, so a match
        // is expected. -1 means nothing is checked and clears the selection.
        bankChipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup group, int checkedId) {
                if (checkedId != -1) {
                    Chip chip = bankChipGroup.findViewById(checkedId);
                    String bankName = chip.getText().toString();
                    selectedBank = null;
                    for (int i = 0; i < preferredBanks.size(); i++) {
                        InstantPayBank bank = preferredBanks.get(i);
                        if (bankName.equals(bank.getBank_name())) {
                            selectedBank = bank;
                            break;
                        }
                    }

                    String bank_name = "";
                    if(selectedBank != null) bank_name = selectedBank.getBank_name();
                    bankInput.setText(bank_name);
                } else {
                    selectedBank = null;
                    bankInput.setText("");
                }
            }
        });

        // Index 2 is the right-hand drawable in the left, top, right, bottom array that
        // getCompoundDrawables returns. Without a right drawable the width lookup would have
        // nothing to measure.
        aadhaarInput.setOnTouchListener(new View.OnTouchListener() {

            final int DRAWABLE_RIGHT = 2;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    // A tap on the right-hand drawable opens the barcode scanner
                    if(event.getRawX() >= (aadhaarInput.getRight() - aadhaarInput.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        // Without camera permission it asks for it under code 6874.
                        // onRequestPermissionsResult then opens the scanner if the permission is
                        // granted.
                        if (ContextCompat.checkSelfPermission(AEPSActivity.this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(AEPSActivity.this, android.Manifest.permission.CAMERA)) {

                                ActivityCompat.requestPermissions(AEPSActivity.this, new String[]{android.Manifest.permission.CAMERA}, 6874);
                            } else {

                                ActivityCompat.requestPermissions(AEPSActivity.this, new String[]{android.Manifest.permission.CAMERA}, 6874);
                            }
                        } else {

                            // Request code 3 brings the scanned number back in the "AadhaarNumber"
                            // extra, which onActivityResult copies into the field.
                            startActivityForResult(new Intent(AEPSActivity.this, BarcodeScanner.class), 3);
                        }
                        // Returning true consumes the release on the icon, so the text field does
                        // not also treat it as an ordinary tap. Taps elsewhere return false and
                        // behave normally.
                        return true;
                    }
                }
                return false;
            }
        });

        // Hands the full banks list to SelectBank. Result code 3333 returns the picked bank in the
        // "Bank" extra.
        bankInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AEPSActivity.this, SelectBank.class);
                intent.putExtra("BankList", banks);
                startActivityForResult(intent, 3333);
            }
        });

        // Starting the location flow at creation gives the one-shot fix time to arrive before the
        // user reaches the capture button.
        checkLocationPermission();

        // Picks the clickable phrase in the saved language. Any language other than "hi" or "mr"
        // falls back to the English phrase.
        String lang = AppUtils.getSavedLanguage(this);
        String terms = "Terms and Conditions";
        if (lang.equals("hi"))
            terms = "नियम और शर्तों";
        else if (lang.equals("mr"))
            terms = "अटी व शर्तींशी";

        // Tapping the phrase opens the terms page in WebViewActivity, passing the title and
        // AppConfig.TERMS_AND_CONDITIONS_URL.
        AppUtils.setClickableLinks(termsCheckBox, new Pair[]{
                new Pair<>(terms, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(AEPSActivity.this, WebViewActivity.class);
                        intent.putExtra("Title", getResources().getString(R.string.terms_and_conditions));
                        intent.putExtra("Url", AppConfig.TERMS_AND_CONDITIONS_URL);
                        startActivity(intent);
                    }
                })
        });
    }

    /**
     * Routes the toolbar's up arrow through onBackPressed, so it leaves the screen the same way
     * the back button does.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * With fine location already granted, it goes straight to requestLocationUpdates. Otherwise it
     * asks for the permission, and the answer comes back in onRequestPermissionsResult under
     * permissionRequestCode. That method then retries here or shows the location dialog.
     */
    public final void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(AEPSActivity.this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, permissionRequestCode);
            } else {
                ActivityCompat.requestPermissions(AEPSActivity.this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, permissionRequestCode);
            }
        } else {
            requestLocationUpdates();
        }
    }

    /**
     * First checks through SettingsClient that device settings can serve a high-accuracy request,
     * and subscribes only if they can. The callback removes itself on its first result, so each
     * call yields one fix. If settings need a change, the system resolution dialog runs under
     * request code 100, and onActivityResult calls back here on success.
     */
    public final void requestLocationUpdates() {
        locationClient = new FusedLocationProviderClient(this);
        final SettingsClient settingsClient = new SettingsClient(this);
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // Takes the newest location in the batch. Removing updates inside the callback is
                // what makes the subscription single-shot.
                Location location = locationResult.getLastLocation();
                locationClient.removeLocationUpdates(this).addOnCompleteListener(AEPSActivity.this, new LocationUpdatesRemovalListener(AEPSActivity.this));

                // A null location leaves the previous coordinates untouched. If none arrived
                // before, both stay 0.0 and capture stays blocked.
                if (location != null) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                } else {
                    AppUtils.showToast(AEPSActivity.this, MessageType.WARNING, getResources().getString(R.string.unable_to_fetch_location));
                }
            }
        };

        // These intervals only matter until the first delivery, because the callback unsubscribes
        // straight away.
        final LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        ArrayList<LocationRequest> locationList = new ArrayList<>();
        locationList.add(locationRequest);

        final Task<LocationSettingsResponse> gpsSettingTask = settingsClient.checkLocationSettings(new LocationSettingsRequest.Builder().addAllLocationRequests(locationList).build());
        // Registered with the activity, so this runs on the main thread, and Looper.myLooper()
        // there delivers callbacks on the main looper.
        gpsSettingTask.addOnSuccessListener(AEPSActivity.this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse response) {
                locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            }
        });
        gpsSettingTask.addOnFailureListener(AEPSActivity.this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // RESOLUTION_REQUIRED can be fixed by a system dialog, whose outcome arrives in
                // onActivityResult with code 100. SETTINGS_CHANGE_UNAVAILABLE only shows a
                // warning. Other status codes are ignored, leaving no fix.
                int statusCode = ((ApiException) e).getStatusCode();
                switch (statusCode) {
                    case CommonStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            // Show the dialog by calling startResolutionForResult(), and check the result in onActivityResult().
                            ResolvableApiException rae = (ResolvableApiException) e;
                            rae.startResolutionForResult(AEPSActivity.this, 100);
                        } catch (IntentSender.SendIntentException sie) {
                            AppUtils.showToast(AEPSActivity.this, MessageType.ERROR, getResources().getString(R.string.unable_to_execute_request));
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        String errorMessage = getResources().getString(R.string.gps_not_enabled);
                        AppUtils.showToast(AEPSActivity.this, MessageType.WARNING, errorMessage);
                        break;
                }
            }
        });
    }

    /**
     * Explains that location is needed. Its positive button restarts the whole permission and
     * settings flow through checkLocationPermission. The dialog is cancelable, and dismissing it
     * leaves the coordinates as they were.
     */
    public final void showLocationDisabledDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AEPSActivity.this);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setTitle(R.string.please_enable_location);
        alertDialogBuilder.setMessage(R.string.location_is_required_for_this_transaction);
        alertDialogBuilder.setPositiveButton(R.string.enable_location, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                checkLocationPermission();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        // If show() fails, for example while the activity is going away, the exception is printed
        // and swallowed, so the flow simply stops.
        try {
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared reply handler for every ApiRequest started here. The expected JSON shape comes only
     * from requestType, so requestType must be set before each execute(), and a reply is always
     * read as the most recently started kind. Parsing happens only when isError is false.
     */
    @Override
    public void onResponse(String result, boolean isError) {
        if(!isError) {
            // Both lists are replaced before parsing. A failed or malformed reply therefore leaves
            // banks empty rather than null, and the chip group below is still rebuilt from
            // whatever parsed.
            if(requestType.compareTo(bankListRequest) == 0) {
                banks = new ArrayList<>();
                preferredBanks = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Status "1" means success. Any other status shows the server's "message" as a
                    // warning and adds no banks.
                    if (jsonObject.getString("status").equals("1")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject = jsonArray.getJSONObject(i);

                            String bankName = jsonObject.getString("bank_name");
                            String instantPayIIN = jsonObject.getString("bank_iin");

                            InstantPayBank instantPayBank = new InstantPayBank(bankName, instantPayIIN);
                            banks.add(instantPayBank);

                            // Preferred banks are picked by case-insensitive name. They get chips
                            // in reply order, and the icon shortcuts depend on them.
                            if(bankName.equalsIgnoreCase("STATE BANK OF INDIA") ||
                                    bankName.equalsIgnoreCase("ICICI Bank") ||
                                    bankName.equalsIgnoreCase("AXIS BANK") ||
                                    bankName.equalsIgnoreCase("BANK OF BARODA")
                            ) {
                                preferredBanks.add(instantPayBank);
                            }
                        }
                    } else {
                        String message = jsonObject.getString("message");
                        AppUtils.showToast(AEPSActivity.this, MessageType.WARNING, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Old chips are removed first, so a repeated reply does not duplicate chips. The
                // new chips start unchecked.
                bankChipGroup.removeAllViews();
                for (int i = 0; i < preferredBanks.size(); i++) {
                    Chip chip = (Chip) LayoutInflater.from(this).inflate(R.layout.chip_bank_view, null);
                    chip.setText(preferredBanks.get(i).getBank_name());
                    bankChipGroup.addView(chip);
                }
            } else if(requestType.compareTo(transactionRequest) == 0) {
                // Balance enquiry shows the account number and balance in a non-cancelable dialog,
                // which closes only through its OK button.
                if (serviceType.compareTo(AepsMode.BALANCE_ENQUIRY) == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getString("status").equals("1")) {
                            jsonObject = jsonObject.getJSONObject("data");

                            String accountNumber = jsonObject.getString("account_no");
                            String balance = jsonObject.getString("balance");

                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                            View dialogView = LayoutInflater.from(this).inflate(R.layout.balance_enquiry_view, null);

                            TextView tvAccountBalance = dialogView.findViewById(R.id.tvAccountBalance);
                            TextView tvAccountNumber = dialogView.findViewById(R.id.tvAccountNumber);
                            Button btnOK = dialogView.findViewById(R.id.btnOK);
                            Button btnCashWithdrawal = dialogView.findViewById(R.id.btnCashWithdrawal);
                            // Only the OK button is visible in this dialog.
                            btnCashWithdrawal.setVisibility(View.GONE);

                            tvAccountBalance.setText(balance);
                            tvAccountNumber.setText(accountNumber);

                            alertDialogBuilder.setCancelable(false);
                            alertDialogBuilder.setView(dialogView);

                            final AlertDialog alertDialog = alertDialogBuilder.create();
                            // The transparent window background lets the inflated layout's own
                            // shape show.
                            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                            try {
                                alertDialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            btnOK.setOnClickListener(new AepsDialogExitListener(AEPSActivity.this, alertDialog));
                            btnCashWithdrawal.setOnClickListener(new AepsCashWithdrawListener(AEPSActivity.this, alertDialog));
                        } else {
                            String message = jsonObject.getString("message");
                            AppUtils.showToast(AEPSActivity.this, MessageType.WARNING, message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (serviceType.compareTo(AepsMode.MINI_STATEMENT) == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getString("status").equals("1")) {
                            jsonObject = jsonObject.getJSONObject("data");

                            String accountNumber = jsonObject.getString("account_no");
                            String balance = jsonObject.getString("balance");
                            JSONArray jsonArray = jsonObject.getJSONArray("mini_statement");

                            ArrayList<MiniStatement> miniStatementArrayList = new ArrayList<>();

                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObject = jsonArray.getJSONObject(i);
                                String date = jsonObject.getString("date");
                                String transactionType = jsonObject.getString("txnType");
                                String amount = jsonObject.getString("amount");
                                String narration = jsonObject.getString("narration");

                                MiniStatementDetails miniStatementDetails = new MiniStatementDetails(transactionType, amount, narration);

                                // Linear scans over the groups are cheap here, since statements
                                // hold few rows. Matching is exact string equality, so differently
                                // formatted dates form separate groups.
                                Boolean dateExists = false;
                                for(MiniStatement miniStatement: miniStatementArrayList) {
                                    if(miniStatement.getDate().equals(date)) {
                                        dateExists = true;
                                        break;
                                    }
                                }

                                if(dateExists) {
                                    for(int j = 0; j < miniStatementArrayList.size(); j++) {
                                        MiniStatement miniStatement = miniStatementArrayList.get(j);
                                        if(miniStatement.getDate().equals(date)) {
                                            ArrayList<MiniStatementDetails> miniStatementDetailsList = miniStatement.getDetailsList();
                                            miniStatementDetailsList.add(miniStatementDetails);
                                            miniStatement.setDetailsList(miniStatementDetailsList);
                                            miniStatementArrayList.set(j, miniStatement);
                                            break;
                                        }
                                    }
                                } else {
                                    ArrayList<MiniStatementDetails> miniStatementDetailsList = new ArrayList<>();
                                    miniStatementDetailsList.add(miniStatementDetails);
                                    MiniStatement miniStatement = new MiniStatement(date, miniStatementDetailsList);
                                    miniStatementArrayList.add(miniStatement);
                                }
                            }

                            // Passes the grouped statement along with the form values and
                            // selectedBank under the same keys onCreate reads. The activity then
                            // finishes, so back does not return to this form.
                            Intent intent = new Intent(AEPSActivity.this, ViewStatement.class);
                            intent.putExtra("account_no", accountNumber);
                            intent.putExtra("balance", balance);
                            intent.putExtra("mini_statement", miniStatementArrayList);
                            intent.putExtra("aadhaar_number", aadhaarInput.getText().toString().trim());
                            intent.putExtra("mobile_number", mobileInput.getText().toString().trim());
                            intent.putExtra("instant_pay_bank", selectedBank);
                            startActivity(intent);
                            finish();
                        } else {
                            String message = jsonObject.getString("message");
                            AppUtils.showToast(AEPSActivity.this, MessageType.WARNING, message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (serviceType.compareTo(AepsMode.CASH_WITHDRAWAL) == 0) {
                    // For withdrawals a dialog is shown whatever the status. The "data" and
                    // "message" fields are optional, and amount, reference, transaction id and
                    // message default to "", with balance defaulting to "0.00".
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String status = jsonObject.getString("status");
                        String amount = "", opt_id = "", txn_id = "", balance = "0.00";
                        if (jsonObject.has("data")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            amount = data.getString("amount");
                            opt_id = data.getString("opr_id");
                            txn_id = data.getString("txn_id");
                            balance = data.getString("balance");
                        }

                        String message = "";
                        if(jsonObject.has("message")) {
                            message = jsonObject.getString("message");
                        }

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                        View dialogView = LayoutInflater.from(this).inflate(R.layout.cash_withdrawal_view, null);

                        FloatingActionButton fab = dialogView.findViewById(R.id.fab);
                        TextView tvAmount = dialogView.findViewById(R.id.tvAmount);
                        TextView tvBankReferenceNumber = dialogView.findViewById(R.id.tvBankReferenceNumber);
                        TextView tvTransactionID = dialogView.findViewById(R.id.tvTransactionID);
                        TextView tvStatus = dialogView.findViewById(R.id.tvStatus);
                        Button btnOK = dialogView.findViewById(R.id.btnOK);
                        TextView tvBalance = dialogView.findViewById(R.id.tvBalance);
                        TextView tvMessage = dialogView.findViewById(R.id.tvMessage);
                        Button btnPrint = dialogView.findViewById(R.id.btnPrint);

                        btnPrint.setVisibility(View.GONE);

                        tvAmount.setText(amount);
                        tvBankReferenceNumber.setText(opt_id);
                        tvTransactionID.setText(txn_id);
                        tvBalance.setText(balance);
                        tvMessage.setText(message);

                        // Status "1", "2" and "3" pick the success, failed and pending icon and
                        // text. Any other status leaves the layout's defaults in place.
                        if (status.equals("1")) {
                            fab.setImageResource(R.drawable.ic_baseline_check_circle_green_24);
                            tvStatus.setText(R.string.transaction_success);
                            tvStatus.setTextColor(ContextCompat.getColor(this, R.color.green));
                        } else if (status.equals("2")) {
                            fab.setImageResource(R.drawable.ic_baseline_cancel_red_24);
                            tvStatus.setText(R.string.transaction_failed);
                            tvStatus.setTextColor(ContextCompat.getColor(this, android.R.color.holo_red_dark));
                        } else if (status.equals("3")) {
                            fab.setImageResource(R.drawable.ic_baseline_access_time_yellow_24);
                            tvStatus.setText(R.string.transaction_pending);
                            tvStatus.setTextColor(ContextCompat.getColor(this, R.color.yellow));
                        }

                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.setView(dialogView);

                        final AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                        try {
                            alertDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The OK listener receives the status string so it can decide what happens
                        // next. The print listener is tied to txn_id, though the print button
                        // stays hidden.
                        btnOK.setOnClickListener(new AepsFinishOnOptionListener(this, alertDialog, status));
                        btnPrint.setOnClickListener(new AepsTransactionListener(this, alertDialog, txn_id));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if(requestType.compareTo(receiptRequest) == 0) {
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    if (jsonArray.length() > 0) {
                        JSONObject jsonObject = jsonArray.getJSONObject(0);

                        String RRN = jsonObject.getString("rrn");
                        String TransactionID = jsonObject.getString("txn_id");
                        // getString throws if the key is absent, so "operator_id" and, further
                        // down, "id" must exist even though their values are discarded. Otherwise
                        // the catch abandons the whole receipt.
                        jsonObject.getString("operator_id");
                        String Amount = jsonObject.getString("amount");

                        String Bank = "";
                        if (jsonObject.has("bank_name")) {
                            Bank = jsonObject.getString("bank_name");
                        }

                        String DateTime = jsonObject.getString("created_at");
                        String StatusCode = jsonObject.getString("status");
                        String SurchargeString = jsonObject.getString("surcharge");
                        String CommissionString = jsonObject.getString("commission");

                        String Message = jsonObject.getString("description");
                        String Operator = jsonObject.getString("operator_name");

                        jsonObject.getString("id");

                        // Any value that fails to parse as a number stays at zero instead of
                        // aborting. For example, commission "abc" is shown as "0.00".
                        BigDecimal Amt = BigDecimal.ZERO, Comm = BigDecimal.ZERO, Surcharge = BigDecimal.ZERO;
                        try {
                            Amt = new BigDecimal(Amount);
                        } catch (Exception e) {
                        }
                        try {
                            Comm = new BigDecimal(CommissionString);
                        } catch (Exception e) {
                        }
                        try {
                            Surcharge = new BigDecimal(SurchargeString);
                        } catch (Exception e) {
                        }

                        //Account Number
                        String AccountNumber = "";
                        if (jsonObject.has("account_number")) {
                            AccountNumber = jsonObject.getString("account_number");
                        }

                        //IFSC Code
                        String IFSC = "";
                        if (jsonObject.has("ifsc")) {
                            IFSC = jsonObject.getString("ifsc");
                        }

                        //Beneficiary Name
                        String BeneficiaryName = "";
                        if (jsonObject.has("bene_name")) {
                            BeneficiaryName = jsonObject.getString("bene_name");
                        }

                        String AadhaarNumber = "";
                        if (jsonObject.has("aadhaar_uid")) {
                            AadhaarNumber = jsonObject.getString("aadhaar_uid");
                        }

                        String api_ref_id = "";
                        if (jsonObject.has("api_txn_id")) {
                            api_ref_id = jsonObject.getString("api_txn_id");
                        }

                        //Date Time
                        Date date = new Date();
                        // Converts the server's 24-hour timestamp to day/month/year with a 12-hour
                        // clock and marker. For example, a time of 14:05:09 becomes 02:05:09 PM. A
                        // parse failure falls back to the current moment.
                        try {
                            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            date = df.parse(DateTime);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                        DateTime = formatter.format(date);

                        String CommissionLabel = "";
                        String Commission = "";

                        // A surcharge above zero is shown under the surcharge label, otherwise the
                        // commission is. For example, surcharge "5" with commission "1.2" gives
                        // "5.00", while surcharge "0" gives "1.20". HALF_UP rounds 1.235 to 1.24.
                        if (Surcharge.compareTo(BigDecimal.ZERO) == 1) {
                            CommissionLabel = getResources().getString(R.string.surcharge);
                            Commission = Surcharge.setScale(2, RoundingMode.HALF_UP).toPlainString();
                        } else {
                            CommissionLabel = getResources().getString(R.string.commission);
                            Commission = Comm.setScale(2, RoundingMode.HALF_UP).toPlainString();
                        }

                        //Status
                        String statusMessage = "";
                        // The status code is compared with the string form of each
                        // TransactionStatus value. An unmatched code leaves the receipt status
                        // empty.
                        if (StatusCode.equals(TransactionStatus.SUCCESS.toString()))
                            statusMessage = getResources().getString(R.string.success);
                        else if (StatusCode.equals(TransactionStatus.FAILED.toString()))
                            statusMessage = getResources().getString(R.string.failed);
                        else if (StatusCode.equals(TransactionStatus.PENDING.toString()))
                            statusMessage = getResources().getString(R.string.pending);

                        Amount = Amt.setScale(2, RoundingMode.HALF_UP).toPlainString();
                        // Replaces every word character that has at least four word characters
                        // after it. "123456789012" becomes "XXXXXXXX9012". A value split by
                        // spaces, such as "1234 5678 9012", has no run of five and stays as it is.
                        String maskedAadhaarNumber = AadhaarNumber.replaceAll("\\w(?=\\w{4})", "X");

                        Intent intent = new Intent(AEPSActivity.this, AEPSReceipt.class);
                        intent.putExtra("Amount", Amount);
                        intent.putExtra("Date", DateTime);
                        intent.putExtra("BeneficiaryName", BeneficiaryName);
                        intent.putExtra("AccountNumber", AccountNumber);
                        intent.putExtra("Bank", Bank);
                        intent.putExtra("IFSCCode", IFSC);
                        intent.putExtra("Operator", Operator);
                        intent.putExtra("RRN", RRN);
                        intent.putExtra("TransactionID", TransactionID);
                        intent.putExtra("CommissionLabel", CommissionLabel);
                        intent.putExtra("Commission", Commission);
                        intent.putExtra("Message", Message);
                        intent.putExtra("Status", statusMessage);
                        intent.putExtra("AadhaarNumber", maskedAadhaarNumber);
                        intent.putExtra("OrderID", api_ref_id);
                        // Opens the receipt and finishes this screen, so back does not return to
                        // the submitted form.
                        startActivity(intent);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Dispatches on request code: 0 is the device info result, 1 the fingerprint capture, 3 the
     * barcode scanner, 3333 the bank picker and 100 the location settings resolution.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            try {
                // The info result is kept in deviceInfo for parsing the capture later. A null
                // result stops the flow with no message.
                deviceInfo = new DeviceHelper(null).readDeviceInfo(this, data);
                if (deviceInfo != null) {
                    // The options actually sent travel in the literal PID_OPTIONS string on the
                    // capture intent: one finger, no iris and a 15000 ms timeout.
                    PidOptionsBuilder uiInputHelper = new PidOptionsBuilder();
                    PidOptionsBuilder.fingerCount = "1";
                    PidOptionsBuilder.fingerType = "0";
                    PidOptionsBuilder.irisCount = "0";
                    PidOptionsBuilder.format = "1";
                    PidOptionsBuilder.timeout = "15000";
                    PidOptionsBuilder.wadh = "";
                    PidOptionsBuilder.environment = "P";

                    uiInputHelper.build();

                    Intent captureIntent = new Intent();
                    captureIntent.setAction("in.gov.uidai.rdservice.fp.CAPTURE");
                    captureIntent.putExtra("PID_OPTIONS", "<PidOptions ver=\"1.0\"><Opts env=\"P\" fCount=\"1\" fType=\"0\" iCount=\"0\" format=\"0\" pidVer=\"2.0\" timeout=\"15000\" posh=\"UNKNOWN\"  /></PidOptions>");

                    // The target package is taken from the device chip checked at this moment, and
                    // the capture result comes back under request code 1.
                    captureIntent.setPackage(getDevicePackage(chipGroup.getCheckedChipId()));
                    startActivityForResult(captureIntent, 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 1) {
            try {
                // A null parse result stops the flow quietly. Exceptions, including a missing
                // selectedBank below, are caught and only printed.
                DeviceResponse deviceResponse = new DeviceHelper(null).parseDeviceResponse(this, data, deviceInfo);
                if (deviceResponse != null) {
                    // Plays the default notification sound to tell the operator the capture
                    // succeeded.
                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                    r.play();

                    // Only cash withdrawal sends the typed amount. Other modes always send "0",
                    // whatever the field holds.
                    String amount = "0";
                    if (serviceType.compareTo(AepsMode.CASH_WITHDRAWAL) == 0) {
                        amount = amountInput.getText().toString().trim();
                    }

                    // Coordinates are sent with exactly four fraction digits. For example,
                    // 12.97164 becomes "12.9716" and 77.5 becomes "77.5000".
                    DecimalFormat df = new DecimalFormat();
                    df.setMinimumFractionDigits(4);
                    df.setMaximumFractionDigits(4);

                    HashMap<String, String> requestParams = new HashMap<>();
                    // Each value is encrypted on its own with encryptAes before going into the
                    // request map. The server receives the capture fields, the form values and the
                    // device model.
                    requestParams.put("amount", AppUtils.encryptAes(amount));
                    requestParams.put("aadhaar_uid", AppUtils.encryptAes(aadhaarInput.getText().toString().trim()));
                    requestParams.put("bankiin", AppUtils.encryptAes(selectedBank.getBank_iin()));
                    requestParams.put("latitude", AppUtils.encryptAes(df.format(latitude)));
                    requestParams.put("longitude", AppUtils.encryptAes(df.format(longitude)));
                    requestParams.put("mobile", AppUtils.encryptAes(mobileInput.getText().toString().trim()));
                    requestParams.put("service", AppUtils.encryptAes(serviceType.toString()));
                    requestParams.put("pidDataType", AppUtils.encryptAes(deviceResponse.dataType));
                    requestParams.put("pidData", AppUtils.encryptAes(deviceResponse.data));
                    requestParams.put("ci", AppUtils.encryptAes(deviceResponse.ci));
                    requestParams.put("dc", AppUtils.encryptAes(deviceResponse.dc));
                    requestParams.put("dpId", AppUtils.encryptAes(deviceResponse.dpId));
                    requestParams.put("errCode", AppUtils.encryptAes(deviceResponse.errCode));
                    requestParams.put("errInfo", AppUtils.encryptAes(deviceResponse.errInfo));
                    requestParams.put("fCount", AppUtils.encryptAes(deviceResponse.fCount));
                    requestParams.put("hmac", AppUtils.encryptAes(deviceResponse.hmac));
                    requestParams.put("iCount", AppUtils.encryptAes(deviceResponse.iCount));
                    requestParams.put("mc", AppUtils.encryptAes(deviceResponse.mc));
                    requestParams.put("mi", AppUtils.encryptAes(deviceResponse.mi));
                    requestParams.put("nmPoints", AppUtils.encryptAes(deviceResponse.nmPoints));
                    requestParams.put("pCount", AppUtils.encryptAes(deviceResponse.pCount));
                    requestParams.put("pType", AppUtils.encryptAes(deviceResponse.pType));
                    requestParams.put("qScore", AppUtils.encryptAes(deviceResponse.qScore));
                    requestParams.put("rdsId", AppUtils.encryptAes(deviceResponse.rdsId));
                    requestParams.put("rdsVer", AppUtils.encryptAes(deviceResponse.rdsVer));
                    requestParams.put("sessionKey", AppUtils.encryptAes(deviceResponse.skey));
                    requestParams.put("srno", AppUtils.encryptAes(deviceResponse.paramValue));
                    requestParams.put("user_agent", AppUtils.encryptAes(Build.MODEL));
                    requestParams.put("bank_name", AppUtils.encryptAes(bankInput.getText().toString().trim()));

                    // requestType has to be set before execute() so that onResponse reads the
                    // reply as a transaction, parsed according to serviceType.
                    requestType = transactionRequest;
                    ApiRequest apiRequest = new ApiRequest(AEPSActivity.this, AEPSActivity.this, ApiUrls.AEPS_TRANSACTION, requestParams, AEPSActivity.this, true);
                    apiRequest.execute();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 3) {
            // Only a successful scan with data overwrites the field. A cancelled scan keeps what
            // was typed.
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    aadhaarInput.setText(data.getStringExtra("AadhaarNumber"));
                }
            }
        } else if (requestCode == 3333) {
            // The picked bank replaces selectedBank and its name goes into bankInput. The bank
            // chips are left as they were.
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    selectedBank = (InstantPayBank) data.getSerializableExtra("Bank");
                    bankInput.setText(selectedBank.getBank_name());
                }
            }
        } else if (requestCode == 100) {
            // OK means settings were fixed, so subscribing is retried. Cancel shows the dialog
            // that lets the user start again.
            switch (resultCode) {
                case Activity.RESULT_OK:
                    requestLocationUpdates();
                    break;
                case Activity.RESULT_CANCELED:
                    showLocationDisabledDialog();
                    break;
            }
        }
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure: location first, then bank,
     * identity number, mobile, amount (withdrawal only), device and terms. A failure marks the
     * field or shows a toast. Only when every check passes is the device info intent fired under
     * request code 0.
     */
    public void onCaptureFingerprintClick(View v) {
        Boolean eventSuccess = true;
        Double amount = 0.0;
        try {
            // An empty or non-numeric amount stays 0.0. That only matters for cash withdrawal,
            // where it triggers the amount error.
            amount = Double.parseDouble(amountInput.getText().toString().trim());
        } catch (Exception e) {
        }

        if ((longitude.compareTo(0.0) == 0) && (latitude.compareTo(0.0) == 0)) {
            eventSuccess = false;
            showLocationDisabledDialog();
        } else if (selectedBank == null) {
            eventSuccess = false;
            bankInput.setError(getResources().getString(R.string.please_enter_bank));
            bankInput.requestFocus();
        } else {
            String bank_name = FormInputHelper.getTrimmedText(bankInput);

            Boolean bankExists = false;
            // The null guard keeps this safe before the list loads, but bankExists then stays
            // false, so validation fails until banks arrive.
            for(int i = 0; banks != null && i < banks.size(); i++) {
                InstantPayBank bank = banks.get(i);
                if(bank.getBank_name().trim().equals(bank_name)) {
                    bankExists = true;
                }
            }

            if(!bankExists) {
                eventSuccess = false;
                bankInput.setError(getResources().getString(R.string.please_enter_valid_bank));
                bankInput.requestFocus();
            } else if (ValidationUtils.textEquals(aadhaarInput, "")) {
                eventSuccess = false;
                aadhaarInput.setError(getResources().getString(R.string.please_enter_aadhar_number));
                aadhaarInput.requestFocus();
            } else if (ValidationUtils.trimmedLength(aadhaarInput) != 12) {
                eventSuccess = false;
                aadhaarInput.setError(getResources().getString(R.string.please_enter_valid_aadhar_number));
                aadhaarInput.requestFocus();
            } else if (ValidationUtils.textEquals(mobileInput, "")) {
                eventSuccess = false;
                mobileInput.setError(getResources().getString(R.string.please_enter_customer_mobile_number));
                mobileInput.requestFocus();
            } else if ((ValidationUtils.trimmedLength(mobileInput) != 10) || !FormInputHelper.hasText(mobileInput)) {
                eventSuccess = false;
                mobileInput.setError(getResources().getString(R.string.please_enter_valid_customer_mobile_number));
                mobileInput.requestFocus();
            } else if ((serviceType.compareTo(AepsMode.CASH_WITHDRAWAL) == 0) && (amount.compareTo(0.0) <= 0)) {
                eventSuccess = false;
                amountInput.setError(getResources().getString(R.string.please_enter_amount));
                amountInput.requestFocus();
            } else if (chipGroup.getCheckedChipId() == View.NO_ID) {
                eventSuccess = false;
                AppUtils.showToast(AEPSActivity.this, MessageType.WARNING, getResources().getString(R.string.please_select_device));
            } else if (!termsCheckBox.isChecked()) {
                eventSuccess = false;
                AppUtils.showToast(AEPSActivity.this, MessageType.WARNING, getResources().getString(R.string.please_check_terms_and_conditions));
            }
        }

        // A missing device app leads to its store listing rather than an error. If the package is
        // installed but nothing handles the INFO action, a toast explains it.
        if (eventSuccess) {
            String packageName = getDevicePackage(chipGroup.getCheckedChipId());
            if (AppUtils.isPackageInstalled(this, packageName)) {
                try {
                    Intent intent = new Intent();
                    intent.setAction("in.gov.uidai.rdservice.fp.INFO");
                    intent.setPackage(packageName);
                    startActivityForResult(intent, 0);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    AppUtils.showToast(AEPSActivity.this, MessageType.WARNING, getResources().getString(R.string.no_application_found_to_perform_this_action));
                }
            } else {
                openStoreListing(packageName);
            }
        }
    }

    /**
     * Maps each known device chip id to that vendor's RD service package. Any other id, including
     * View.NO_ID, returns "".
     */
    public final String getDevicePackage(int device) {
        String packageName = "";
        if (device == R.id.chipMantra)
            packageName = "com.mantra.rdservice";
        else if (device == R.id.chipMorpho)
            packageName = "com.scl.rdservice";
        else if (device == R.id.chipStartek)
            packageName = "com.acpl.registersdk";
        else if (device == R.id.chipTatvik)
            packageName = "com.tatvik.bio.tmf20";
        else if (device == R.id.chipEvolute)
            packageName = "com.evolute.rdservice";
        else if (device == R.id.chipSecuGen)
            packageName = "com.secugen.rdservice";
        else if (device == R.id.chipAratek)
            packageName = "co.aratek.asix_gms.rdservice";
        else if (device == R.id.chipPrecision)
            packageName = "com.precision.pb510.rdservice";
        else if (device == R.id.chipNext)
            packageName = "com.nextbiometrics.onetouchrdservice";

        return packageName;
    }

    /**
     * Opens the store page for the package through ACTION_VIEW. With "" it still opens the page,
     * just without a package id.
     */
    public final void openStoreListing(String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        startActivity(intent);
    }

    /**
     * permissionRequestCode drives the location flow: a grant starts updates and a denial shows
     * the location dialog. Code 6874 is the camera request from the scan icon: a grant opens the
     * scanner and a denial shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestLocationUpdates();
            } else {
                showLocationDisabledDialog();
            }
        } else if (requestCode == 6874) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(new Intent(AEPSActivity.this, BarcodeScanner.class), 3);
            } else {
                AppUtils.showToast(AEPSActivity.this, MessageType.INFO, getResources().getString(R.string.permission_denied));
            }
        }
    }
}
