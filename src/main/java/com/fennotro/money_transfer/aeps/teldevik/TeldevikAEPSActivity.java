/*
 * Runs one AEPS service, chosen by the "AEPSService" extra: balance enquiry, mini statement, cash
 * withdrawal or Aadhaar pay. It collects the bank, Aadhaar number, customer mobile and amount,
 * captures a fingerprint through an installed RD service app, and posts the encrypted capture to
 * the server. onCreate loads the bank list and starts a one-shot location fix.
 * onCaptureFingerprintClick validates the form and launches the RD INFO action, and
 * onActivityResult chains INFO, then CAPTURE, then the transaction request. Every server reply
 * lands in onResponse, which reads it according to the shared requestCode field. The result is
 * shown as a dialog, or handed to ViewStatement or AEPSReceipt.
 */
package com.fennotro.money_transfer.aeps.teldevik;

import android.Manifest;
import android.annotation.SuppressLint;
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
import com.fennotro.AppConfig;
import com.fennotro.FormInputHelper;
import com.fennotro.WebViewActivity;
import com.fennotro.edigital_pe.R;
import com.fennotro.money_transfer.aeps.AEPSReceipt;
import com.fennotro.money_transfer.aeps.instant_pay.BarcodeScanner;
import com.fennotro.money_transfer.aeps.instant_pay.ViewStatement;
import com.fennotro.money_transfer.aeps.instant_pay.data.MiniStatement;
import com.fennotro.money_transfer.aeps.instant_pay.data.MiniStatementDetails;
import com.fennotro.money_transfer.aeps.teldevik.data.TeldevikAEPSBank;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import aeps.PaysprintAepsServiceCodes;

import app.network.NetworkUtils;

import app.device.DeviceHelper;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.ResponseListener2;
import app.network.TransactionStatus;
import app.network.ViewUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import pid.DeviceParams;

import text.EditTextUtils;
import location.LocationUpdatesRemovalListener;

/**
 * Implements ResponseListener2 so that each ApiRequest built with this activity as listener
 * reports back to onResponse. All requests share that one callback, so requestCode alone tells
 * which kind of reply has arrived.
 */
public class TeldevikAEPSActivity extends AppCompatActivity implements ResponseListener2 {

    /**
     * Quick-select bank images. Their click handlers only check a chip in cgBank, and the cgBank
     * listener then sets bank from that chip.
     */
    public ImageView iv_sbi, iv_axis, iv_ICICI, iv_bob;

    /**
     * txtBank shows the selected bank's name. Its trimmed text is matched against bankListResponse
     * during validation and is sent as bank_name with the transaction.
     */
    public EditText txtBank, txtAadhaarNumber, txtMobileNumber, txtAmount;
    public Button btnCaptureFingerprint;
    public LinearLayout amountView;
    /**
     * chipGroup holds the fingerprint device chips, and getBankPackage maps each chip id to an RD
     * service package. cgAmount fills txtAmount with preset values. cgBank is rebuilt from
     * bankList1 each time a bank list reply arrives.
     */
    public ChipGroup chipGroup, cgAmount, cgBank;

    /**
     * The bank the transaction will use, or null while none is chosen. It can be set from the
     * "teldevik_bank" extra, a cgBank chip, or the picker result under code 3333. Its iinno is
     * what is sent as the bank parameter.
     */
    public TeldevikAEPSBank bank = null;
    /**
     * Shared dispatch key for onResponse. It must be set to the matching constant just
     * before each request.
     */
    public Integer requestCode = 0;
    /**
     * The three values requestCode can hold; onResponse compares requestCode against each with
     * compareTo.
     */
    public final Integer GET_BANK_LIST = 1;
    public final Integer CAPTURE_FINGERPRINT = 2;
    public final Integer GET_TRANSACTION_DETAILS_AEPS = 3;

    /**
     * Full bank list from the last GET_BANK_LIST reply. It is replaced on each reply, passed to
     * TeldevikSelectBank as "BankList", and used to check that the typed bank name exists.
     */
    public ArrayList<TeldevikAEPSBank> bankListResponse = new ArrayList<>();
    /**
     * Service code from the "AEPSService" extra; it stays 0 when the extra is absent. It decides
     * the title, whether the amount row is shown, whether an amount is required and sent, which
     * request URL is used, and how the transaction reply is parsed.
     */
    public Integer service = 0;
    // Banks shown as quick-select chips
    public ArrayList<TeldevikAEPSBank> bankList1 = new ArrayList<>();

    /**
     * Both values at exactly 0.0 means no fix has arrived yet, and onCaptureFingerprintClick then
     * refuses to start. The location callback sets them once per startLocationUpdates call.
     */
    public Double lon = 0.0, lat = 0.0;
    /**
     * Request code for the location-settings resolution dialog; its result is handled at the end
     * of onActivityResult.
     */
    private static final int REQUEST_CHECK_SETTINGS = 100;
    public CheckBox cbTerms;

    /**
     * Recreated on every startLocationUpdates call, together with mLocationCallback.
     */
    public FusedLocationProviderClient mFusedLocationClient;

    public LocationCallback mLocationCallback;

    /**
     * Request codes for the camera and location permission requests, told apart in
     * onRequestPermissionsResult.
     */
    private static final int RC_HANDLE_CAMERA_PERMISSION = 6874;
    public Integer Permission = 101;

    /**
     * Binds the views and applies any extras: service, prefilled customer fields and bank. It then
     * requests the bank list, wires the chip, touch and click listeners, starts the location
     * permission flow, and makes the terms label clickable.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_teldevik_aepsactivity);
        getSupportActionBar().setTitle(R.string.aeps);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        txtBank = findViewById(R.id.txtBank);
        txtMobileNumber = findViewById(R.id.txtMobileNumber);
        txtAadhaarNumber = findViewById(R.id.txtAadhaarNumber);
        btnCaptureFingerprint = findViewById(R.id.btnCaptureFingerprint);
        amountView = findViewById(R.id.amountView);
        txtAmount = findViewById(R.id.txtAmount);

        chipGroup = findViewById(R.id.chip_group);
        cgAmount = findViewById(R.id.cgAmount);
        cgBank = findViewById(R.id.cgBank);
        iv_bob = findViewById(R.id.ivBOB);
        iv_ICICI = findViewById(R.id.ivICICI);

        iv_axis = findViewById(R.id.ivAxis);
        iv_sbi = findViewById(R.id.ivSBI);
        cbTerms = findViewById(R.id.cbTerms);
        // Each of the four image listeners checks the first cgBank chip whose text equals its
        // fixed name, ignoring case. If the bank list has not loaded, or no chip matches, the
        // click does nothing.
        iv_sbi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int i = 0; i < cgBank.getChildCount(); i++) {
                    Chip chip = (Chip) cgBank.getChildAt(i);
                    if (chip.getText().toString().equalsIgnoreCase("STATE BANK OF INDIA")) {
                        chip.setChecked(true);
                        break;
                    }
                }
            }
        });
        iv_axis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int i = 0; i < cgBank.getChildCount(); i++) {
                    Chip chip = (Chip) cgBank.getChildAt(i);
                    if (chip.getText().toString().equalsIgnoreCase("AXIS BANK")) {
                        chip.setChecked(true);
                        break;
                    }
                }
            }
        });
        iv_ICICI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int i = 0; i < cgBank.getChildCount(); i++) {
                    Chip chip = (Chip) cgBank.getChildAt(i);
                    if (chip.getText().toString().equalsIgnoreCase("ICICI Bank")) {
                        chip.setChecked(true);
                        break;
                    }
                }
            }
        });

        iv_bob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int i = 0; i < cgBank.getChildCount(); i++) {
                    Chip chip = (Chip) cgBank.getChildAt(i);
                    if (chip.getText().toString().equalsIgnoreCase("BANK OF BARODA")) {
                        chip.setChecked(true);
                        break;
                    }
                }
            }
        });

        // The customer and bank extras are read only when "AEPSService" is present. Without that
        // extra, service stays 0 and the default title set above remains.
        Intent intent = getIntent();
if(intent.hasExtra("AEPSService")) {
    service = intent.getIntExtra("AEPSService", 0);
    if (service.compareTo(PaysprintAepsServiceCodes.BALANCE_ENQUIRY) == 0) {
        getSupportActionBar().setTitle(R.string.balance_enquiry);
        // Balance enquiry and mini statement take no amount, so the amount row is hidden. Cash
        // withdrawal and Aadhaar pay keep it visible.
        amountView.setVisibility(View.GONE);
    } else if (service.compareTo(PaysprintAepsServiceCodes.MINI_STATEMENT) == 0) {
        getSupportActionBar().setTitle(R.string.mini_statement);
        amountView.setVisibility(View.GONE);
    } else if (service.compareTo(PaysprintAepsServiceCodes.CASH_WITHDRAWAL) == 0) {
        getSupportActionBar().setTitle(R.string.cash_withdrawal);
    } else if (service.compareTo(PaysprintAepsServiceCodes.AADHAAR_PAY) == 0) {
        getSupportActionBar().setTitle(R.string.aadhaar_pay);
    }
    // Both extras must be present before either field is prefilled. ViewStatement is started with
    // these same keys.
    if(intent.hasExtra("aadhaar_number") && intent.hasExtra("mobile_number")){
        String aadhaarNumber=intent.getStringExtra("aadhaar_number");
        String mobileNumber=intent.getStringExtra("mobile_number");
        txtAadhaarNumber.setText(aadhaarNumber);
        txtMobileNumber.setText(mobileNumber);
    }
    // The bank is restored from a serialized extra, under the same key passed to ViewStatement. It
    // is shown in txtBank without going through cgBank.
    if(intent.hasExtra("teldevik_bank")){
        bank=(TeldevikAEPSBank) intent.getSerializableExtra("teldevik_bank");
        txtBank.setText(bank.getBankName());
    }
}

        ViewUtils.setupButton(btnCaptureFingerprint);

        // Get Bank List
        requestCode = GET_BANK_LIST;
        HashMap<String, String> getBankListParams = new HashMap<>();
        ApiRequest getBankList = new ApiRequest(TeldevikAEPSActivity.this, TeldevikAEPSActivity.this,
                ApiUrls.TELDEVIK_AEPS_GET_BANK_LIST, getBankListParams, TeldevikAEPSActivity.this, true);
        getBankList.execute();

        // Checking a device chip whose RD service package is not installed opens its Play Store
        // listing right away.
        chipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup group, final int checkedId) {
                String packageName = getBankPackage(checkedId);

                if (!AppUtils.isPackageInstalled(TeldevikAEPSActivity.this, packageName)) {
                    openPlayStore(packageName);
                }
            }
        });
        // Checking a preset chip writes its value into txtAmount. Any other id, including
        // View.NO_ID when the chip is unchecked, clears the field to "".
        cgAmount.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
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
                txtAmount.setText(amount);
            }
        });
        // The chip text is the bank name copied from bankList1, so an exact equals finds the
        // matching entry. If no entry matches, or the chip is unchecked (NO_ID), bank becomes null
        // and txtBank is cleared.
        cgBank.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup group, int checkedId) {
                if (checkedId != View.NO_ID) {
                    Chip chip = cgBank.findViewById(checkedId);
                    String bankName = chip.getText().toString();
                    TeldevikAEPSBank selectedBank = null;
                    for (int i = 0; i < bankList1.size(); i++) {
                        TeldevikAEPSBank userBank = bankList1.get(i);
                        if (bankName.equals(userBank.getBankName())) {
                            selectedBank = userBank;
                            break;
                        }
                    }
                    bank = selectedBank;
                    txtBank.setText(bank != null ? bank.getBankName() : "");
                } else {
                    bank = null;
                    txtBank.setText("");
                }
            }
        });
        // Index 2 of getCompoundDrawables is the right-hand drawable. A tap counts when its raw X
        // is at least the field's right edge minus that drawable's width; for example, right 1000
        // and width 64 accept 936 and above. Returning true consumes that tap, while other touches
        // fall through to normal editing.
        txtAadhaarNumber.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                final int Right = 2;
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // Tap on the right drawable opens the barcode scanner
                    if (motionEvent.getRawX() >= (txtAadhaarNumber.getRight() - txtAadhaarNumber.getCompoundDrawables()[Right].getBounds().width())) {
                        // Without camera permission, the request result goes to
                        // onRequestPermissionsResult, which launches the scanner on grant. With
                        // permission, the scanner starts directly under request code 3, and
                        // onActivityResult copies its "AadhaarNumber" into the field.
                        if (ContextCompat.checkSelfPermission(TeldevikAEPSActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                                ActivityCompat.requestPermissions(TeldevikAEPSActivity.this, new String[]{Manifest.permission.CAMERA}, RC_HANDLE_CAMERA_PERMISSION);
                            } else {
                                ActivityCompat.requestPermissions(TeldevikAEPSActivity.this, new String[]{Manifest.permission.CAMERA}, RC_HANDLE_CAMERA_PERMISSION);
                            }

                        } else {
                            Intent barcodeScanner = new Intent(TeldevikAEPSActivity.this, BarcodeScanner.class);
                            startActivityForResult(barcodeScanner, 3);
                        }
                        return true;

                    }
                }
                return false;
            }
        });
        // Opens the bank picker with the full list. Its "Bank" result under code 3333 replaces
        // bank.
        txtBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(TeldevikAEPSActivity.this, TeldevikSelectBank.class);
                i.putExtra("BankList", bankListResponse);
                startActivityForResult(i, 3333);
            }
        });

        // Location is requested at startup, so a fix can arrive before the user taps capture.
        requestLocationPermission();

        // Terms and Conditions
        String terms = "Terms and Conditions";
        // The clickable link text is picked by the saved language code: "hi" and "mr" get their
        // own strings, and anything else gets the English text.
        if (AppUtils.getSavedLanguage(TeldevikAEPSActivity.this).equals("hi")) {
            terms = "नियम और शर्तों";
        } else if (AppUtils.getSavedLanguage(TeldevikAEPSActivity.this).equals("mr")) {
            terms = "अटी व शर्तींशी";
        }
        // A single pair links that text to a WebViewActivity showing the terms URL with the
        // localized title.
        Pair[] pairs = new Pair[1];
        pairs[0] = new Pair<>(terms, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent termsAndConditions = new Intent(TeldevikAEPSActivity.this, WebViewActivity.class);
                termsAndConditions.putExtra("Title", getResources().getString(R.string.terms_and_conditions));
                termsAndConditions.putExtra("Url", AppConfig.TERMS_AND_CONDITIONS_URL);
                startActivity(termsAndConditions);
            }
        });
        AppUtils.setClickableLinks(cbTerms, pairs);
    }

    /**
     * Opens the Play Store details page for the given package through ACTION_VIEW.
     */
    public final void openPlayStore(String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        startActivity(intent);
    }

    /**
     * Maps a device chip id in chipGroup to its RD service package name. Any id it does not list,
     * including -1 when no chip is checked, gives "".
     */
    public final String getBankPackage(int checkedId) {
        if (checkedId == R.id.chipMantra) {
            return "com.mantra.rdservice";
        } else if (checkedId == R.id.chipMorpho) {
            return "com.scl.rdservice";
        } else if (checkedId == R.id.chipStartek) {
            return "com.acpl.registersdk";
        } else if (checkedId == R.id.chipTatvik) {
            return "com.tatvik.bio.tmf20";
        } else if (checkedId == R.id.chipEvolute) {
            return "com.evolute.rdservice";
        } else if (checkedId == R.id.chipSecuGen) {
            return "com.secugen.rdservice";
        } else if (checkedId == R.id.chipAratek) {
            return "co.aratek.asix_gms.rdservice";
        } else if (checkedId == R.id.chipPrecision) {
            return "com.precision.pb510.rdservice";
        } else if (checkedId == R.id.chipNext) {
            return "com.nextbiometrics.onetouchrdservice";
        }
        return "";

    }

    /**
     * Validates the form in a fixed order and stops at the first failure: location, bank, Aadhaar,
     * mobile, amount, device, terms. If all checks pass, it asks the chosen device's RD service
     * for its info under request code 0, or opens the store when that app is missing.
     */
    public void onCaptureFingerprintClick(View v) {
        Double amount = 0.0;
        try{
            // Empty or non-numeric text parses to 0.0. For example, "abc" becomes 0.0 and then
            // fails the amount check for services that need an amount.
            amount = Double.parseDouble(txtAmount.getText().toString().trim());
        }catch (Exception e){
            amount = 0.0;
        }

        Boolean cancel = false;
        View focusView = null;
        // Location is checked before any field. A missing fix shows the dialog that offers to
        // request location again.
        if(lon.compareTo(0.0) == 0 && lat.compareTo(0.0) == 0){
            cancel = true;
            showLocationRequiredDialog();
        }else{
            if(bank == null) {
                cancel = true;
                txtBank.setError(getResources().getString(R.string.please_enter_bank));
                focusView = txtBank;
            } else {
                // The trimmed text of txtBank must equal the trimmed name of some entry in
                // bankListResponse. A non-null bank whose name is not in the current list is still
                // rejected.
                String bankName = FormInputHelper.getTrimmedText(txtBank);
                ArrayList<TeldevikAEPSBank> banks = bankListResponse;
                Boolean exists = false;
                for(int i = 0; i < banks.size(); i++){
                    TeldevikAEPSBank x = banks.get(i);
                    if(x.getBankName().trim().equals(bankName)) exists = true;
                }

                if (!exists) {
                    cancel = true;
                    txtBank.setError(getResources().getString(R.string.please_enter_valid_bank));
                    focusView = txtBank;
                } else if(EditTextUtils.equalsText(txtAadhaarNumber, "")) {
                    cancel = true;
                    txtAadhaarNumber.setError(getResources().getString(R.string.please_enter_aadhar_number));
                    focusView = txtAadhaarNumber;
                } else if(EditTextUtils.getTextLength(txtAadhaarNumber) != 12) {
                    cancel = true;
                    txtAadhaarNumber.setError(getResources().getString(R.string.please_enter_valid_aadhar_number));
                    focusView = txtAadhaarNumber;
                } else if(EditTextUtils.equalsText(txtMobileNumber, "")) {
                    cancel = true;
                    txtMobileNumber.setError(getResources().getString(R.string.please_enter_customer_mobile_number));
                    focusView = txtMobileNumber;
                }else if(EditTextUtils.getTextLength(txtMobileNumber) != 10 || !FormInputHelper.hasText(txtMobileNumber)) {
                    cancel = true;
                    txtMobileNumber.setError(getResources().getString(R.string.please_enter_valid_customer_mobile_number));
                    focusView = txtMobileNumber;
                } else if((service.compareTo(PaysprintAepsServiceCodes.CASH_WITHDRAWAL) == 0 || service.compareTo(PaysprintAepsServiceCodes.AADHAAR_PAY) == 0) && amount.compareTo(0.0) <= 0) {
                    cancel = true;
                    txtAmount.setError(getResources().getString(R.string.please_enter_amount));
                    focusView = txtAmount;
                } else if(chipGroup.getCheckedChipId() == -1) {
                    cancel = true;
                    AppUtils.showToast(TeldevikAEPSActivity.this, MessageType.WARNING, getResources().getString(R.string.please_select_device));
                } else if(!cbTerms.isChecked()) {
                    cancel = true;
                    AppUtils.showToast(TeldevikAEPSActivity.this, MessageType.WARNING, getResources().getString(R.string.please_check_terms_and_conditions));
                }
            }
            // Only field errors set focusView. The location, device and terms failures show a
            // dialog or toast and move no focus.
            if (cancel && focusView != null) {
                focusView.requestFocus();
            }
        }

        if (!cancel) {

            String packageName = getBankPackage(chipGroup.getCheckedChipId());
            Intent intent = null;

            if (AppUtils.isPackageInstalled(TeldevikAEPSActivity.this, packageName)) {
                try {
                    intent = new Intent();
                    // The RD service INFO action is addressed to the selected device package. Its
                    // reply returns to onActivityResult with request code 0, which then starts the
                    // capture.
                    intent.setAction("in.gov.uidai.rdservice.fp.INFO");
                    intent.setPackage(packageName);
                    startActivityForResult(intent, 0);
                } catch (ActivityNotFoundException e) {
                    // Thrown when the package is installed but no activity in it handles the INFO
                    // action.
                    e.printStackTrace();
                    AppUtils.showToast(TeldevikAEPSActivity.this, MessageType.WARNING, getResources().getString(R.string.no_application_found_to_perform_this_action));
                }
            } else {
                openPlayStore(packageName);
            }
        }

    }


    /**
     * Replies flagged as errors are ignored entirely. Otherwise the branch follows whichever value
     * requestCode was last set to.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            if (requestCode.compareTo(GET_BANK_LIST) == 0) {
                // Both lists are reset before parsing. A failed status or a parse exception
                // therefore leaves them empty, and cgBank is then cleared as well.
                bankListResponse = new ArrayList<>();
                bankList1 = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    // A status of "1" means the list is present; any other status shows the
                    // server's message.
                    if (status.equals("1")) {
                        JSONArray array = jsonObject.getJSONArray("banklist");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject zObj = array.getJSONObject(i);
                            String id = zObj.getString("id");
                            String bankName = zObj.getString("bankName");
                            String iinNo = zObj.getString("iinno");
                            String activeFlag = zObj.getString("activeFlag");

                            TeldevikAEPSBank banks = new TeldevikAEPSBank(id, bankName, iinNo,
                                    activeFlag);
                            bankListResponse.add(banks);

                            // Only these four names, compared ignoring case, become quick-select
                            // chips. They are the same names the image click handlers look for.
                            if (bankName.equalsIgnoreCase("STATE BANK OF INDIA") || bankName.equalsIgnoreCase("ICICI Bank") || bankName.equalsIgnoreCase("AXIS BANK") || bankName.equalsIgnoreCase("BANK OF BARODA")) {
                                bankList1.add(banks);
                            }


                        }

                    } else {
                        String message = jsonObject.getString("message");
                        AppUtils.showToast(this, MessageType.WARNING, message);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The chips are rebuilt after parsing, whatever its outcome, so the chips always
                // reflect bankList1.
                cgBank.removeAllViews();
                for (int i = 0; i < bankList1.size(); i++) {
                    Chip chip = (Chip) LayoutInflater.from(this).inflate(R.layout.chip_bank_view, null);
                    chip.setText(bankList1.get(i).getBankName());
                    cgBank.addView(chip);
                }
            } else if (requestCode.compareTo(CAPTURE_FINGERPRINT) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");

                    // On success, the balance is shown in a dialog with the account number row and
                    // the withdrawal button hidden.
                    if (service.compareTo(PaysprintAepsServiceCodes.BALANCE_ENQUIRY) == 0) {
                        if (status.equals("1")) {
                            JSONObject dataObj = jsonObject.getJSONObject("data");

                            String balanceAmount = dataObj.getString("balanceamount");

                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            View view = LayoutInflater.from(this).inflate(R.layout.balance_enquiry_view, null);
                            TextView tvAccountBalance = view.findViewById(R.id.tvAccountBalance);
                            Button btnOK = view.findViewById(R.id.btnOK);
                            Button btnCashWithdrawal = view.findViewById(R.id.btnCashWithdrawal);
                            LinearLayout accountNumberLayout=view.findViewById(R.id.accountNumberLayout);
                            accountNumberLayout.setVisibility(View.GONE);
                            btnCashWithdrawal.setVisibility(View.GONE);
                            tvAccountBalance.setText(balanceAmount);

                            // The dialog cannot be cancelled, so it closes only through its
                            // button.
                            builder.setCancelable(false);
                            builder.setView(view);
                            final AlertDialog dialog = builder.create();
                            // A transparent window background leaves only the inflated layout's
                            // own drawing visible.
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            // An exception while showing the dialog is only logged.
                            try {
                                dialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            btnOK.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });

                            btnCashWithdrawal.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });
                        } else {
                            String message = jsonObject.getString("message");
                            AppUtils.showToast(this, MessageType.WARNING, message);
                        }
                    } else if (service.compareTo(PaysprintAepsServiceCodes.MINI_STATEMENT) == 0) {
                        // Entries are grouped by their exact date string, in order of first
                        // appearance. For example, dates A, A, B give two MiniStatement items: A
                        // with two details and B with one.
                        if (status.equals("1")) {
                            JSONObject dataObj = jsonObject.getJSONObject("data");

                            String balanceAmount = dataObj.getString("balanceamount");

                            JSONArray jsonArray = dataObj.getJSONArray("ministatement");
                            ArrayList<MiniStatement> miniStatements = new ArrayList<>();
                            for (int x = 0; x < jsonArray.length(); x++) {
                                JSONObject obj = jsonArray.getJSONObject(x);
                                String date = obj.getString("date");
                                String type = obj.getString("txnType");
                                String amount = obj.getString("amount");
                                String description = obj.getString("narration");
                                MiniStatementDetails details = new MiniStatementDetails(type, amount, description);
                                Boolean isPresent = false;

                                for (MiniStatement ministatement : miniStatements) {
                                    if (ministatement.getDate().equals(date)) {
                                        isPresent = true;
                                        break;
                                    }
                                }
                                // The second loop finds the group already detected above and
                                // appends the detail to it.
                                if (isPresent) {
                                    for (int i = 0; i < miniStatements.size(); i++) {
                                        MiniStatement mini = miniStatements.get(i);
                                        if (mini.getDate().equals(date)) {
                                            ArrayList<MiniStatementDetails> d = mini.getDetailsList();
                                            d.add(details);
                                            mini.setDetailsList(d);
                                            miniStatements.set(i, mini);
                                            break;
                                        }
                                    }
                                } else {
                                    ArrayList<MiniStatementDetails> d = new ArrayList<>();
                                    d.add(details);
                                    miniStatements.add(new MiniStatement(date, d));
                                }
                            }
                            // Hands the balance, the grouped statement, the customer fields and
                            // the bank to ViewStatement, then closes this screen.
                            Intent i = new Intent(this, ViewStatement.class);
                            i.putExtra("balance", balanceAmount);
                            i.putExtra("mini_statement", miniStatements);
                            i.putExtra("aadhaar_number", txtAadhaarNumber.getText().toString().trim());
                            i.putExtra("mobile_number", txtMobileNumber.getText().toString().trim());
                            i.putExtra("teldevik_bank", bank);
                            startActivity(i);
                            finish();
                        } else {
                            String message = jsonObject.getString("message");
                            AppUtils.showToast(this, MessageType.WARNING, message);
                        }
                    } else if (service.compareTo(PaysprintAepsServiceCodes.CASH_WITHDRAWAL) == 0) {
                        // When there is no "data" object, the fields stay empty and the balance
                        // stays "0.00". The dialog still shows, with whatever message was sent.
                        String amount = "";
                        String bankReferenceNumber = "";
                        String transactionID = "";
                        String balance = "0.00";

                        if (jsonObject.has("data")) {
                            JSONObject dataObj = jsonObject.getJSONObject("data");
                            amount = dataObj.getString("amount");
                            bankReferenceNumber = dataObj.getString("bankrrn");
                            transactionID = dataObj.getString("clientrefno");
                            balance = dataObj.getString("balanceamount");
                        }


                        String message = "";
                        if (jsonObject.has("message")) {
                            message = jsonObject.getString("message");

                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        View dialog = LayoutInflater.from(this).inflate(R.layout.cash_withdrawal_view, null);
                        FloatingActionButton fab = dialog.findViewById(R.id.fab);
                        TextView tvAmount = dialog.findViewById(R.id.tvAmount);
                        TextView tvBankReferenceNumber = dialog.findViewById(R.id.tvBankReferenceNumber);
                        TextView tvTransactionID = dialog.findViewById(R.id.tvTransactionID);
                        TextView tvStatus = dialog.findViewById(R.id.tvStatus);
                        Button btnOK = dialog.findViewById(R.id.btnOK);
                        TextView tvBalance = dialog.findViewById(R.id.tvBalance);
                        TextView tvMessage = dialog.findViewById(R.id.tvMessage);
                        Button btnPrint = dialog.findViewById(R.id.btnPrint);
                        btnPrint.setVisibility(View.GONE);


                        tvAmount.setText(amount);
                        tvBankReferenceNumber.setText(bankReferenceNumber);
                        tvTransactionID.setText(transactionID);
                        tvBalance.setText(balance);
                        tvMessage.setText(message);

                        // Status "1" is success, "2" is failed and "3" is pending. Any other value
                        // leaves the icon and status text as the layout defines them.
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

                        builder.setCancelable(false);
                        builder.setView(dialog);
                        final AlertDialog alertDialog = builder.create();
                        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        try {
                            alertDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // On OK, the screen closes for success or pending. After a failure it
                        // stays open, with the form still filled.
                        String finalStatus = status;
                        btnOK.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alertDialog.dismiss();
                                if (finalStatus.equals("1") || finalStatus.equals("3")) {
                                    finish();
                                }
                            }
                        });
                        btnPrint.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alertDialog.dismiss();
                            }
                        });
                    } else if (service.compareTo(PaysprintAepsServiceCodes.AADHAAR_PAY) == 0) {
                        // Aadhaar pay uses its own layout through showTransactionResult.
                        showTransactionResult(response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.transaction_pending));
                }
            } else if (requestCode.compareTo(GET_TRANSACTION_DETAILS_AEPS) == 0) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    if (jsonArray.length() > 0) {
                        JSONObject object = jsonArray.getJSONObject(0);
                        String rrn = object.getString("rrn");
                        String transactionID = object.getString("txn_id");
                        String orderId = object.getString("operator_id");
                        String amount = object.getString("amount");

                        // Optional keys default to "". Missing required keys throw, and the catch
                        // below only logs the error.
                        String bankName = "";
                        if (object.has("bank_name")) {
                            bankName = object.getString("bank_name");
                        }

                        String created_at = object.getString("created_at");
                        String status = object.getString("status");
                        String surcharge = object.getString("surcharge");
                        String commission = object.getString("commission");
                        String message = object.getString("description");
                        String operator = object.getString("operator_name");
                        String trxID = object.getString("id");

                        // A field that does not parse as a number becomes zero instead of aborting
                        // the receipt.
                        BigDecimal txnAmount = BigDecimal.ZERO;
                        try {
                            txnAmount = new BigDecimal(amount);
                        } catch (Exception e) {
                        }

                        BigDecimal commissionAmount = BigDecimal.ZERO;
                        try {
                            commissionAmount = new BigDecimal(commission);
                        } catch (Exception e) {
                        }
                        BigDecimal surchargeAmount = BigDecimal.ZERO;
                        try {
                            surchargeAmount = new BigDecimal(surcharge);
                        } catch (Exception e) {
                        }
                        String benificiaryAccountNumber = "";
                        if (object.has("account_number")) {
                            benificiaryAccountNumber = object.getString("account_number");
                        }
                        String ifscCode = "";
                        if (object.has("ifsc")) {
                            ifscCode = object.getString("ifsc");
                        }

                        String beneficiaryName = "";
                        if (object.has("bene_name")) {
                            beneficiaryName = object.getString("bene_name");
                        }

                        String aadhaarNumber = "";
                        if (object.has("aadhaar_uid")) {
                            aadhaarNumber = object.getString("aadhaar_uid");
                        }
                        String orderID = "";
                        if (object.has("api_txn_id")) {
                            orderID = object.getString("api_txn_id");
                        }


                        // The server time is parsed as "yyyy-MM-dd HH:mm:ss" and shown in 12-hour
                        // form; for example, 14:05:09 becomes 02:05:09 PM. If parsing fails, the
                        // current time is used.
                        Date oldFormatDateString = new Date();
                        try {
                            SimpleDateFormat oldDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            oldFormatDateString = oldDateTimeFormat.parse(created_at);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                        String formattedDate = dateTimeFormat.format(oldFormatDateString);

                        String chargesLabel = "";
                        String chargeAmount = "";
                        // compareTo returns 1 only when the surcharge is above zero. For example,
                        // surcharge "2.5" is shown as surcharge "2.50". Surcharge "0" with
                        // commission "1.234" is shown as commission "1.23", rounded HALF_UP.
                        if (surchargeAmount.compareTo(BigDecimal.ZERO) == 1) {
                            chargesLabel = getResources().getString(R.string.surcharge);
                            chargeAmount = surchargeAmount.setScale(2, RoundingMode.HALF_UP).toPlainString();
                        } else {
                            chargesLabel = getResources().getString(R.string.commission);
                            chargeAmount = commissionAmount.setScale(2, RoundingMode.HALF_UP).toPlainString();
                        }

                        // The status is matched against the enum names. An unknown status leaves
                        // the receipt status "".
                        String transactionStatus = "";
                        if (status.equals(TransactionStatus.SUCCESS.toString())) {
                            transactionStatus = getResources().getString(R.string.success);
                        } else if (status.equals(TransactionStatus.FAILED.toString())) {
                            transactionStatus = getResources().getString(R.string.failed);
                        } else if (status.equals(TransactionStatus.PENDING.toString())) {
                            transactionStatus = getResources().getString(R.string.pending);
                        }

                        Intent i = new Intent(TeldevikAEPSActivity.this, AEPSReceipt.class);

                        // Mask all but the last four characters of the Aadhaar number
                        String aadhaar = aadhaarNumber.replaceAll("\\w(?=\\w{4})", "X");
                        i.putExtra("Amount", txnAmount.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        i.putExtra("Date", formattedDate);
                        i.putExtra("BeneficiaryName", beneficiaryName);
                        i.putExtra("AccountNumber", benificiaryAccountNumber);
                        i.putExtra("Bank", bankName);
                        i.putExtra("IFSCCode", ifscCode);
                        i.putExtra("Operator", operator);
                        i.putExtra("RRN", rrn);
                        i.putExtra("TransactionID", transactionID);
                        i.putExtra("CommissionLabel", chargesLabel);
                        i.putExtra("Commission", chargeAmount);
                        i.putExtra("Message", message);
                        i.putExtra("Status", transactionStatus);
                        i.putExtra("AadhaarNumber", aadhaar);
                        i.putExtra("OrderID", orderID);
                        // Opens the receipt and closes this screen.
                        startActivity(i);
                        finish();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows the Aadhaar pay result in the same way as the cash withdrawal branch, using
     * aadhaar_pay_view and no print button. Parse errors are caught here and only logged, so the
     * caller's pending toast is never reached from this path.
     */
    public final void showTransactionResult(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String status = jsonObject.getString("status");

            String amount = "";
            String bankReferenceNumber = "";
            String transactionID = "";
            String balance = "0.00";

            if (jsonObject.has("data")) {
                JSONObject dataObj = jsonObject.getJSONObject("data");
                amount = dataObj.getString("amount");
                bankReferenceNumber = dataObj.getString("bankrrn");
                transactionID = dataObj.getString("clientrefno");
                balance = dataObj.getString("balanceamount");
            }


            String message = "";
            if (jsonObject.has("message")) {
                message = jsonObject.getString("message");

            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View dialog = LayoutInflater.from(this).inflate(R.layout.aadhaar_pay_view, null);
            FloatingActionButton fab = dialog.findViewById(R.id.fab);
            TextView tvAmount = dialog.findViewById(R.id.tvAmount);
            TextView tvBankReferenceNumber = dialog.findViewById(R.id.tvBankReferenceNumber);
            TextView tvTransactionID = dialog.findViewById(R.id.tvTransactionID);
            TextView tvStatus = dialog.findViewById(R.id.tvStatus);
            Button btnOK = dialog.findViewById(R.id.btnOK);
            TextView tvBalance = dialog.findViewById(R.id.tvBalance);
            TextView tvMessage = dialog.findViewById(R.id.tvMessage);

            tvAmount.setText(amount);
            tvBankReferenceNumber.setText(bankReferenceNumber);
            tvTransactionID.setText(transactionID);
            tvBalance.setText(balance);
            tvMessage.setText(message);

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

            builder.setCancelable(false);
            builder.setView(dialog);
            final AlertDialog alertDialog = builder.create();
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            try {
                alertDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                    // Same rule as for cash withdrawal: success or pending closes the screen, and
                    // failure leaves it open.
                    if (status.equals("1") || status.equals("3")) {
                        finish();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Location code
    public final void requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(TeldevikAEPSActivity.this, new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION},
                        Permission);
            } else {
                ActivityCompat.requestPermissions(TeldevikAEPSActivity.this, new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION},
                        Permission);
            }
        } else {
            startLocationUpdates();
        }
    }

    /**
     * Called after permission has been granted: from requestLocationPermission, from the grant
     * result, and after the settings dialog returns OK. It checks the device location settings
     * first, then requests updates.
     */
    @SuppressLint("MissingPermission")
    public final void startLocationUpdates() {
        mFusedLocationClient = new FusedLocationProviderClient(TeldevikAEPSActivity.this);

        SettingsClient settingsClient = new SettingsClient(TeldevikAEPSActivity.this);

        // The callback keeps only the first result and removes itself. lat and lon are therefore
        // set once per call, and a null location only shows a warning.
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult result) {
                Location location = result.getLastLocation();
                mFusedLocationClient.removeLocationUpdates(this).addOnCompleteListener(TeldevikAEPSActivity.this, new LocationUpdatesRemovalListener(TeldevikAEPSActivity.this));

                if (location != null) {
                    lat = location.getLatitude();
                    lon = location.getLongitude();
                } else {
                    AppUtils.showToast(TeldevikAEPSActivity.this, MessageType.WARNING, getResources().getString(R.string.unable_to_fetch_location));
                }
            }
        };

        final LocationRequest locationRequest = new LocationRequest();
        // Requested intervals are 10,000 ms normally and 5,000 ms at the fastest.
        locationRequest.setInterval(10 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        locationRequest.setPriority(100);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

        Task<LocationSettingsResponse> task = settingsClient.checkLocationSettings(builder.build());
        task.addOnSuccessListener(TeldevikAEPSActivity.this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationResponse) {
                // Updates are delivered on the calling thread's looper.
                mFusedLocationClient.requestLocationUpdates(locationRequest, mLocationCallback, Looper.myLooper());
            }
        });

        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // When the settings can be resolved, a system dialog is shown and its result
                // returns under REQUEST_CHECK_SETTINGS. When they cannot be changed, a warning
                // toast is shown. Other status codes are ignored.
                int statusCode = ((ApiException) e).getStatusCode();
                switch (statusCode) {
                    case CommonStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied, but this can be fixed
                        // by showing the user a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            ResolvableApiException rae = (ResolvableApiException) e;
                            rae.startResolutionForResult(TeldevikAEPSActivity.this, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException sie) {
                            // Unable to execute request.
                            AppUtils.showToast(TeldevikAEPSActivity.this, MessageType.ERROR, getResources().getString(R.string.unable_to_execute_request));
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        String errorMessage = getResources().getString(R.string.gps_not_enabled);
                        AppUtils.showToast(TeldevikAEPSActivity.this, MessageType.WARNING, errorMessage);
                        break;
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == Permission) {
            if (grantResults.length > 0 && grantResults[0] == 0) {
                startLocationUpdates();
            } else {
                showLocationRequiredDialog();
            }
        } else if (requestCode == RC_HANDLE_CAMERA_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent barcodeScanner = new Intent(this, BarcodeScanner.class);
                startActivityForResult(barcodeScanner, 3);
            } else {
                AppUtils.showToast(TeldevikAEPSActivity.this, MessageType.INFO, getResources().getString(R.string.permission_denied));
            }
        }
    }

    /**
     * The dialog's one button re-requests permission; the user may also dismiss it.
     */
    public final void showLocationRequiredDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(TeldevikAEPSActivity.this);
        builder.setCancelable(true);
        builder.setTitle(R.string.please_enable_location);
        builder.setMessage(R.string.location_is_required_for_this_transaction);
        builder.setPositiveButton(R.string.enable_location, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                requestLocationPermission();
            }
        });
        AlertDialog alertDialog = builder.create();
        try {
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request code 0 is the INFO reply and triggers CAPTURE under code 1. Code 1 carries PID_DATA
     * and sends the transaction. resultCode is not checked for these two codes, and any exception
     * in them is only logged. The scanner (3), bank picker (3333) and settings
     * (REQUEST_CHECK_SETTINGS) results are handled after the try.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            if (requestCode == 0) {
                DeviceHelper helper = new DeviceHelper(null);
                if (helper.readDeviceInfo(TeldevikAEPSActivity.this, data) != null) {
                    // The static DeviceParams fields are set and buildPidOptions is called. The
                    // CAPTURE intent below still sends the literal PidOptions string as its
                    // PID_OPTIONS extra.
                    DeviceParams deviceParams = new DeviceParams();
                    DeviceParams.fingerCount = "1";
                    DeviceParams.fingerType = "0";
                    DeviceParams.irisCount = "0";
                    DeviceParams.format = "1";

                    DeviceParams.timeout = "15000";
                    DeviceParams.otp = "";
                    DeviceParams.environment = "P";
                    deviceParams.buildPidOptions();

                    String pidOptions = "<PidOptions ver=\"1.0\"><Opts env=\"P\" fCount=\"1\" fType=\"0\" iCount=\"0\" format=\"0\" pidVer=\"2.0\" timeout=\"15000\" posh=\"UNKNOWN\"  /></PidOptions>";
                    Intent intent = new Intent();
                    intent.setAction("in.gov.uidai.rdservice.fp.CAPTURE");
                    intent.putExtra("PID_OPTIONS",pidOptions);
                    // Capture goes to the same package as the INFO call, taken from the device
                    // chip that is still checked.
                    intent.setPackage(getBankPackage(chipGroup.getCheckedChipId()));
                    startActivityForResult(intent, 1);
                }
            } else if (requestCode == 1) {
                String PidData = data.getStringExtra("PID_DATA");

                if (PidData != null) {
                    // Plays the default notification sound once PID data has arrived.
                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                    r.play();

                    // Every parameter is passed through AppUtils.encryptAes. Latitude and
                    // longitude go as Double.toString text; for example, 12.5 becomes "12.5". bank
                    // was required by validation before capture began.
                    HashMap<String, String> map = new HashMap<>();
                    map.put("bank", AppUtils.encryptAes(bank.getIinno()));
                    map.put("aadhaar_number", AppUtils.encryptAes(txtAadhaarNumber.getText().toString().trim()));
                    map.put("customer_mobile", AppUtils.encryptAes(txtMobileNumber.getText().toString().trim()));
                    map.put("piddata", AppUtils.encryptAes(PidData));
                    // Cash withdrawal and Aadhaar pay send the typed amount, and every other
                    // service sends "0".
                    map.put("amount", (service.compareTo(PaysprintAepsServiceCodes.CASH_WITHDRAWAL) == 0 || service.compareTo(PaysprintAepsServiceCodes.AADHAAR_PAY) == 0) ? AppUtils.encryptAes(txtAmount.getText().toString().trim()) : AppUtils.encryptAes("0"));
                    map.put("latitude", AppUtils.encryptAes(lat.toString()));
                    map.put("longitude", AppUtils.encryptAes(lon.toString()));
                    map.put("ip", AppUtils.encryptAes(NetworkUtils.getIpAddress(TeldevikAEPSActivity.this)));
                    map.put("bank_name", AppUtils.encryptAes(txtBank.getText().toString().trim()));
                    // Set before the request so onResponse parses the reply as a
                    // transaction result. requestCode is a single shared field, and only the most
                    // recent assignment decides how a reply is read.
                    this.requestCode = CAPTURE_FINGERPRINT;
                    String url = "";
                    // Aadhaar pay has its own URL and no service parameter. Every other service
                    // posts to the transaction URL along with its service code.
                    if (service.compareTo(PaysprintAepsServiceCodes.AADHAAR_PAY) == 0) {
                        url = ApiUrls.TELDEVIK_AADHAAR_PAY;
                    } else {
                        map.put("service", AppUtils.encryptAes(service.toString()));
                        url = ApiUrls.TELDEVIK_AEPS_TRANSACTION;
                    }

                    ApiRequest apiRequest = new ApiRequest(TeldevikAEPSActivity.this, TeldevikAEPSActivity.this, url, map, TeldevikAEPSActivity.this, Boolean.TRUE);
                    apiRequest.execute();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // These results are handled even if the branches above threw. Each one applies only with
        // RESULT_OK and non-null data, except the settings result, which reacts to OK or cancel.
        if (requestCode == 3) {
            if (resultCode == RESULT_OK && data != null) {
                txtAadhaarNumber.setText(data.getStringExtra("AadhaarNumber"));
            }
        } else if (requestCode == 3333) {
            if (resultCode == RESULT_OK && data != null) {
                // Replaces bank with the picker's choice; cgBank chips are left unchanged.
                bank = (TeldevikAEPSBank) data.getSerializableExtra("Bank");
                txtBank.setText(bank.getBankName());
            }
        } else if (requestCode == REQUEST_CHECK_SETTINGS) {
            // When the settings are now satisfied, updates are restarted. When the user cancels,
            // the location-required dialog offers to try again.
            if (resultCode == Activity.RESULT_OK) {
                startLocationUpdates();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                showLocationRequiredDialog();
            }
        }
    }

}
