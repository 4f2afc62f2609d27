/*
 * Runs a money transfer screen for one beneficiary passed in the launching intent. It fills the
 * beneficiary fields, asks the server for charges on the chosen mode and amount, optionally sends
 * an OTP, asks the user to confirm, hands off to EnterPIN, and after a positive PIN result posts
 * the encrypted transfer and opens DMTReceipt on success. Every server call goes through
 * ApiRequest with this activity as the listener, and the shared apiAction field records which call
 * was started last so onResponse knows how to parse the reply. At creation it also asks whether
 * OTP authentication applies and starts a one-shot fused location fix; the transfer cannot be
 * confirmed while latitude and longitude are both still zero.
 */
package com.fennotro.money_transfer.dmt.instant_pay;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.EnterPIN;
import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;
import com.fennotro.money_transfer.dmt.DMTReceipt;
import com.fennotro.money_transfer.dmt.instant_pay.data.INSTPayBeneficiary;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.RequestTypes;
import app.network.ResponseListener2;
import app.network.ViewUtils;
import constants.TransferMode;
import app.network.NetworkUtils;
import dev.shreyaspatil.MaterialDialog.model.DialogButton;
import app.dialog.ConfirmDialog;
import app.util.OperatorUtils;
import app.util.ValidationUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import location.LocationUpdatesRemovalListener;

/**
 * Activity that implements ResponseListener2, so each ApiRequest it starts reports its reply back
 * to onResponse on this same instance.
 */
public class INSTPayMoneyTransfer extends AppCompatActivity implements ResponseListener2 {

    /**
     * Beneficiary code, name, account and IFSC are filled from the intent. Amount, OTP, remark and
     * UPI ID are read when the transfer request is built.
     */
    public TextInputEditText beneficiaryCodeInput, beneficiaryNameInput, accountNumberInput, ifscCodeInput, amountInput, otpInput, remarkInput,
            upiIdInput, remitterMobileInput;
    /**
     * Layouts whose visibility and hints change with the transfer mode and with the OTP step.
     */
    public TextInputLayout otpLayout, upiIdLayout, ipModeLayout, ipAccountLayout, ipIfscLayout, remitterMobileLayout;
    public Button transferButton, viewChargesButton, sendOtpButton;
    public String mobileNumber;
    public INSTPayBeneficiary beneficiary;
    public TextView amountText, chargesText;
    public RoundRectView chargesLayout;
    /**
     * apiAction holds the code of the last request started. The other four are fixed codes that
     * onResponse compares against it, so each reply is parsed as whichever kind of request was
     * started most recently.
     */
    public Integer apiAction = 0, transferAction = 1, viewChargesAction = 2, aepsOtpAction = 3, sendOtpAction = 4;
    /**
     * Set to true only by the OTP-auth reply and never set back. It decides whether the charges
     * step shows Send OTP or Transfer, and whether an OTP is checked and sent.
     */
    public Boolean otpRequired = false;
    public FusedLocationProviderClient locationClient;                                              // Client used to interact with Google APIs
    public LocationCallback locationCallback;                                                       // Receives location updates
    /**
     * Request code for the runtime permission prompt; onRequestPermissionsResult only acts on this
     * value.
     */
    public Integer locationRequestCode = 101;
    public AutoCompleteTextView transferMode;
    public LinearLayout bankLayout;
    /**
     * Both start at 0.0, which onTransferClick reads as no fix yet. Only the location callback
     * overwrites them.
     */
    public Double longitude = 0.0, latitude = 0.0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instpay_money_transfer);

        getSupportActionBar().setTitle(R.string.dmt);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        beneficiaryCodeInput = findViewById(R.id.txtBeneficiaryCode);
        beneficiaryNameInput = findViewById(R.id.txtBeneficiaryName);
        accountNumberInput = findViewById(R.id.txtAccountNumber);
        ifscCodeInput = findViewById(R.id.txtIFSCCode);
        transferButton = findViewById(R.id.btnTransfer);
        amountInput = findViewById(R.id.txtAmount);
        viewChargesButton = findViewById(R.id.btnViewCharges);
        chargesLayout = findViewById(R.id.chargesLayout);
        amountText = findViewById(R.id.tvAmount);
        chargesText = findViewById(R.id.tvCharges);
        transferMode = findViewById(R.id.txtMode);
        otpLayout = findViewById(R.id.txtILOTP);
        sendOtpButton = findViewById(R.id.btnSendOTP);
        otpInput = findViewById(R.id.txtOTP);
        remarkInput = findViewById(R.id.txtRemark);
        upiIdLayout = findViewById(R.id.txtILUPIID);
        bankLayout = findViewById(R.id.bankLayout);
        upiIdInput = findViewById(R.id.txtUPIID);
        ipModeLayout = findViewById(R.id.txtIpMode);
        ipAccountLayout = findViewById(R.id.txtIpAccountNumber);
        ipIfscLayout = findViewById(R.id.txtIpIFSCCode);
        remitterMobileLayout = findViewById(R.id.txtILRemitterMobile);
        remitterMobileInput = findViewById(R.id.txtRemitterMobile);

        // The remitter mobile field is filled later but stays hidden. The UPI field starts hidden
        // until UPI mode applies.
        remitterMobileLayout.setVisibility(View.GONE);
        upiIdLayout.setVisibility(View.GONE);

        // apiAction is set before execute so that the reply lands in the aeps_otp_auth branch of
        // onResponse. This request sends an empty parameter map.
        apiAction = aepsOtpAction;
        ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.AEPS_OTP_AUTH_URL,
                new HashMap<String, String>(), this, true);
        apiRequest.execute();

        Intent intent = getIntent();
        // Beneficiary data is filled only when both extras are present. Later steps read
        // beneficiary and mobileNumber (bank name, receipt, transfer parameters), so they rely on
        // this branch having run.
        if (intent.hasExtra("Beneficiary") && intent.hasExtra("MobileNumber")) {
            beneficiary = (INSTPayBeneficiary) intent.getSerializableExtra("Beneficiary");
            beneficiaryCodeInput.setText(beneficiary.getBeneficiary_id());
            beneficiaryNameInput.setText(beneficiary.getBene_name());
            accountNumberInput.setText(beneficiary.getAccount());
            ifscCodeInput.setText(beneficiary.getIfsc());
            mobileNumber = intent.getStringExtra("MobileNumber");

            // The dropdown lists only IMPS and NEFT. UPI is set directly on the field below for
            // beneficiaries without a bank.
            ArrayList<String> items = new ArrayList<>();
            items.add(getResources().getString(R.string.imps));
            items.add(getResources().getString(R.string.neft));
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.list_item_1, R.id.txt, items);
            transferMode.setAdapter(adapter);
            transferMode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Picking a mode invalidates any charges already shown, so the views return to
                    // the charges step before the layout is switched.
                    resetTransferViews(INSTPayMoneyTransfer.this);
                    // The selected label is compared with the UPI string: UPI hides the bank
                    // fields and shows the UPI ID field, and any other mode does the reverse.
                    if (transferMode.getAdapter().getItem(position).toString().equals(getResources().getString(R.string.upi))) {
                        bankLayout.setVisibility(View.GONE);
                        upiIdLayout.setVisibility(View.VISIBLE);
                    } else {
                        bankLayout.setVisibility(View.VISIBLE);
                        upiIdLayout.setVisibility(View.GONE);
                    }
                }
            });

            // A beneficiary whose bank is empty or the literal text "null" is handled as a UPI
            // payee. The mode is fixed to UPI and disabled, the stored account value is shown as a
            // read-only UPI ID, and the IFSC field is hidden.
            if (beneficiary.getBank().equals("null") || beneficiary.getBank().equals("")) {
                transferMode.setText(R.string.upi);
                transferMode.setEnabled(false);
                ipModeLayout.setBoxBackgroundColor(ContextCompat.getColor(this, R.color.light_gray));
                // The account field's layout is relabelled as UPI ID, since for these
                // beneficiaries the account value holds the UPI ID.
                ipAccountLayout.setHint(R.string.upi_id);
                ipIfscLayout.setVisibility(View.GONE);
                upiIdInput.setText(beneficiary.getAccount());
                upiIdInput.setEnabled(false);
                upiIdLayout.setBoxBackgroundColor(ContextCompat.getColor(this, R.color.light_gray));
            }

            // Fills the hidden remitter mobile field with the mobile number from the intent; the
            // transfer request sends mobileNumber itself.
            remitterMobileInput.setText(mobileNumber);
        }

        // A tap opens the list at once, because the field is used as a picker rather than for
        // typing.
        transferMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transferMode.showDropDown();
            }
        });

        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit to the amount, even a single character, resets the charges and OTP
                // views. Charges on screen therefore always belong to the amount that is currently
                // typed.
                resetTransferViews(INSTPayMoneyTransfer.this);
            }
        });

        ViewUtils.setupButtons(transferButton, viewChargesButton, sendOtpButton);
        // The permission check runs at startup so that a location fix can arrive before the user
        // reaches the transfer step.
        checkLocationPermission();
    }

    /**
     * Validates the mode and amount, then sends both AES-encrypted to the charges endpoint. The
     * mode is the numeric code from getTransferMode as text, and the reply is handled in the
     * viewChargesAction branch of onResponse.
     */
    public void onViewChargesClick(View view) {
        Boolean sufficentAmount = validateAmountAndMode();

        if (sufficentAmount) {
            apiAction = viewChargesAction;
            HashMap<String, String> params = new HashMap<>();
            params.put("mode", AppUtils.encryptAes(getTransferMode().toString()));
            params.put("amount", AppUtils.encryptAes(amountInput.getText().toString().trim().toString()));
            ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.CHARGES_URL, params, this, true);
            apiRequest.execute();
        }
    }

    public static final int INITIAL_STATE = 0;

    /**
     * Puts the screen back to the step before charges were fetched: only View Charges is visible,
     * the charges panel, Transfer, Send OTP and OTP field are hidden, and both labels are cleared.
     * It is static and takes the activity so that anonymous listeners can pass
     * INSTPayMoneyTransfer.this.
     */
    public static void resetTransferViews(INSTPayMoneyTransfer activity) {
        activity.viewChargesButton.setVisibility(View.VISIBLE);
        activity.chargesLayout.setVisibility(View.GONE);
        activity.transferButton.setVisibility(View.GONE);
        activity.sendOtpButton.setVisibility(View.GONE);
        activity.otpLayout.setVisibility(View.GONE);
        activity.amountText.setText("");
        activity.chargesText.setText("");
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            if (apiAction.compareTo(viewChargesAction) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");

                    // Status "1" carries a message object with amount and charges as strings.
                    // Other statuses leave the screen at the View Charges step.
                    if (status.equals("1")) {
                        JSONObject message = jsonObject.getJSONObject("message");
                        String strAmount = message.getString("amount");
                        BigDecimal amount;
                        try {
                            // An amount that cannot be parsed is shown as 0.00. Values are rounded
                            // HALF_UP to two places, so "2.345" shows as 2.35 and "1000.5" as
                            // 1000.50.
                            amount = new BigDecimal(strAmount);
                        } catch (Exception e) {
                            amount = BigDecimal.ZERO;
                        }
                        amountText.setText(amount.setScale(2, RoundingMode.HALF_UP).toPlainString());

                        String strCharges = message.getString("charges");
                        BigDecimal charges;
                        try {
                            charges = new BigDecimal(strCharges);
                        } catch (Exception e) {
                            charges = BigDecimal.ZERO;
                        }
                        // The charges label set here is later sent to the receipt as CCF, so the
                        // receipt shows this rounded text.
                        chargesText.setText(charges.setScale(2, RoundingMode.HALF_UP).toPlainString());

                        viewChargesButton.setVisibility(View.GONE);
                        chargesLayout.setVisibility(View.VISIBLE);

                        // When OTP authentication applies, the next step is Send OTP; otherwise
                        // Transfer appears straight away.
                        if (otpRequired) {
                            sendOtpButton.setVisibility(View.VISIBLE);
                        } else {
                            transferButton.setVisibility(View.VISIBLE);
                        }
                    } else if (status.equals("2")) {
                        String message = jsonObject.getString("message");
                        AppUtils.showToast(this, MessageType.WARNING,getResources().getString(R.string.failed_to_calculate_charges) + " " + message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (apiAction.compareTo(transferAction) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    AppUtils.showToast(this, MessageType.INFO, message);
                    // A toast with the server message is shown whatever the status. Only SUCCESS
                    // or ACCEPTED continues to the receipt.
                    if (status.equals(RequestTypes.SUCCESS.toString()) || status.equals(RequestTypes.ACCEPTED.toString())) {
                        // optString gives an empty string when rrn or txn_id is missing, so the
                        // receipt then shows blanks instead of failing.
                        String rrn = jsonObject.optString("rrn");
                        String requestID = jsonObject.optString("txn_id");

                        Intent intent = new Intent(this, DMTReceipt.class);
                        intent.putExtra("BeneficiaryCode", beneficiaryCodeInput.getText().toString().trim());
                        intent.putExtra("BeneficiaryName", beneficiaryNameInput.getText().toString().trim());
                        intent.putExtra("AccountNumber", accountNumberInput.getText().toString().trim());
                        // The bank name comes from the beneficiary object, because no bank field
                        // is shown on this screen.
                        intent.putExtra("Bank", beneficiary.getBank());
                        intent.putExtra("IFSCode", ifscCodeInput.getText().toString().trim());
                        intent.putExtra("Mode", transferMode.getText().toString().trim());
                        intent.putExtra("Amount", amountInput.getText().toString().trim());
                        intent.putExtra("ReferenceNumber", rrn);
                        intent.putExtra("RequestID", requestID);
                        intent.putExtra("Message", message);
                        // A single transfer is reported as fully successful: SuccessAmount is the
                        // whole entered amount and FailedAmount is "0".
                        intent.putExtra("SuccessAmount", amountInput.getText().toString().trim());
                        intent.putExtra("FailedAmount", "0");
                        intent.putExtra("CCF", chargesText.getText().toString().trim());
                        intent.putExtra("Status", getResources().getString(R.string.success));
                        startActivity(intent);
                        // Finishing this screen means that going back from the receipt does not
                        // return to a form that was already used.
                        finish();
                    }
                } catch (Exception e) {
                    // A reply that cannot be parsed shows a pending warning rather than a failure,
                    // because by this point the transfer request has already been sent.
                    e.printStackTrace();
                    AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.transaction_pending));
                }
            } else if (apiAction.compareTo(aepsOtpAction) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws when the key is missing, which is caught below, and
                    // otpRequired then stays false. Only the exact value "1" turns OTP on.
                    String aeps_otp_auth = jsonObject.getString("aeps_otp_auth");
                    if (aeps_otp_auth.equals("1")) {
                        otpRequired = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (apiAction.compareTo(sendOtpAction) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    AppUtils.showToast(this, MessageType.INFO, message);
                    // After the OTP is sent, the OTP field and Transfer button appear. Mode and
                    // amount are locked so they match what was sent with the OTP request.
                    if (status.equals("1")) {
                        sendOtpButton.setVisibility(View.GONE);
                        transferButton.setVisibility(View.VISIBLE);
                        otpLayout.setVisibility(View.VISIBLE);
                        transferMode.setEnabled(false);
                        amountInput.setEnabled(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Checks the fields in a fixed order and reports only the first problem. If all pass, it shows
     * a Yes/No dialog; Yes opens EnterPIN with request code 9874, and the transfer itself is sent
     * from onActivityResult.
     */
    public void onTransferClick(View view) {
        BigDecimal amount;
        Boolean check = true;

        try {
            amount = new BigDecimal(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        // This check runs first: coordinates that are both exactly 0.0 mean no fix has arrived
        // yet, so the enable-location dialog is shown instead of a field error.
        if (longitude.compareTo(0.0) == 0 && latitude.compareTo(0.0) == 0) {
            check = false;
            showLocationDialog();
        } else if (FormInputHelper.textEquals(beneficiaryCodeInput, "")) {
            check = false;
            AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_enter_beneficiary_code));
        } else if (FormInputHelper.textEquals(beneficiaryNameInput, "")) {
            check = false;
            AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_enter_beneficiary_name));
        } else if (FormInputHelper.textEquals(accountNumberInput, "")) {
            check = false;
            AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_enter_account_number));
        } else if (FormInputHelper.dropdownTextEquals(transferMode, "")) {
            check = false;
            AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_select_mode));
        } else if (getTransferMode().compareTo(3) == 0 && FormInputHelper.textEquals(upiIdInput, "")) {
            check = false;
            upiIdInput.setError(getResources().getString(R.string.please_enter_upi_id));
            upiIdInput.requestFocus();
        } else if (amount.compareTo(BigDecimal.ZERO) < 1) {
            check = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else if (otpRequired && FormInputHelper.textEquals(otpInput, "")) {
            check = false;
            otpInput.setError(getResources().getString(R.string.please_enter_otp));
            otpInput.requestFocus();
        } else if (FormInputHelper.textEquals(remarkInput, "")) {        // Check if remark is empty
            check = false;
            remarkInput.setError(getResources().getString(R.string.please_enter_remark));
            remarkInput.requestFocus();
        }

        if (check) {                                          // If all fields are provided correctly
            String title = getResources().getString(R.string.dmt);                                  // Set the dialog title
            String message = getResources().getString(R.string.are_you_sure_you_want_to_transfer); // Set the dialog message
            String positiveText = getResources().getString(R.string.yes);                           // Set the positive button text
            AbstractDialog.OnClickListener actionCallback = new AbstractDialog.OnClickListener() {        // Implement AbstractDialog.OnClickListener interface to handle button actions
                @Override
                public void onClick(dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface dialog, int which) {
                    ((AbstractDialog) dialog).dismiss();
                    Intent intent = new Intent(INSTPayMoneyTransfer.this, EnterPIN.class);    // Navigate to the EnterPIN activity for PIN verification
                    intent.putExtra("isRecharge", true);                                    // Indicate that this is a recharge action
                    intent.putExtra("ServiceType", "INST_PAY_DMT");
                    // The request code 9874 is matched in onActivityResult, which sends the
                    // transfer only if EnterPIN returns a true Status.
                    startActivityForResult(intent, 9874);                       // Start activity for result with request code
                }
            };
            DialogButton positiveButton = new DialogButton(positiveText, R.drawable.ic_baseline_check_30, actionCallback);
            String negativeText = getResources().getString(R.string.no);                            // Set the negative button text
            AbstractDialog.OnClickListener closeCallback = new AbstractDialog.OnClickListener() {         // Implement AbstractDialog.OnClickListener interface to handle button actions
                @Override
                public void onClick(dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface dialog, int which) {
                    ((AbstractDialog) dialog).dismiss();
                }
            };
            DialogButton negativeButton = new DialogButton(negativeText, R.drawable.ic_baseline_close_24, closeCallback);
            ConfirmDialog CD = new ConfirmDialog(                                       // Create a confirmation dialog with specified parameters
                    this,
                    title,
                    message,
                    false,
                    positiveButton,                                           // Positive button action
                    negativeButton,                                           // Negative button action
                    -111,
                    null
            );
            CD.show();                                                                     // Show the confirmation dialog
        }
    }

    /**
     * Shared by the charges and Send OTP steps. It shows the first problem (no mode, or an amount
     * that is zero, negative or unparseable) and returns false; otherwise it returns true.
     */
    public final Boolean validateAmountAndMode() {
        BigDecimal amount;
        Boolean sufficentAmount = true;

        try {
            amount = new BigDecimal(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        if (FormInputHelper.dropdownTextEquals(transferMode, "")) {
            sufficentAmount = false;
            AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_select_mode));
        } else if (amount.compareTo(BigDecimal.ZERO) < 1) {
            sufficentAmount = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        }

        return sufficentAmount;
    }

    /**
     * Maps the visible dropdown label to a numeric mode: IMPS and NEFT use the TransferMode
     * constants, UPI gives 3, and any other text, including an empty field, gives 0. The result is
     * sent to the server and used for the UPI checks.
     */
    public final Integer getTransferMode() {
        String selectedMode = FormInputHelper.getDropdownText(transferMode);
        Integer mode = 0;

        if (selectedMode.equals(getResources().getString(R.string.imps))) {
            mode = TransferMode.IMPS;
        } else if (selectedMode.equals(getResources().getString(R.string.neft))) {
            mode = TransferMode.NEFT;
        } else if (selectedMode.equals(getResources().getString(R.string.upi))) {
            mode = 3;
        }

        return mode;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only RESULT_OK with a true Status extra from EnterPIN leads to a transfer request. A
        // cancel, a null intent or a false Status sends nothing.
        if (requestCode == 9874 && resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                Boolean check = ValidationUtils.getBooleanExtra(intent, "Status", false);
                if (check) {

                    // Coordinates are sent with exactly four decimal places. For example, 19.07
                    // becomes "19.0700" and 77.59456 becomes "77.5946".
                    DecimalFormat df = new DecimalFormat();
                    df.setMinimumFractionDigits(4);
                    df.setMaximumFractionDigits(4);

                    String path;
                    HashMap<String, String> params = new HashMap<>();
                    // mobileNumber comes from the launching intent. Amount, account, IFSC, name
                    // and remark go through FormInputHelper.putEncodedText under the keys shown.
                    params.put("mobile_number", AppUtils.encryptAes(mobileNumber));
                    params.put("mode", AppUtils.encryptAes(getTransferMode().toString()));
                    FormInputHelper.putEncodedText(amountInput, params, "amount");
                    FormInputHelper.putEncodedText(accountNumberInput, params, "credit_account");
                    FormInputHelper.putEncodedText(ifscCodeInput, params, "ifsc_code");
                    FormInputHelper.putEncodedText(beneficiaryNameInput, params, "bene_name");

                    params.put("latitude", AppUtils.encryptAes(df.format(latitude)));
                    params.put("longitude", AppUtils.encryptAes(df.format(longitude)));
                    String ipAddress = NetworkUtils.getIpAddress(this);
                    params.put("ip", AppUtils.encryptAes(ipAddress));

                    FormInputHelper.putEncodedText(remarkInput, params, "remark");

                    // The bank is taken from the beneficiary object, which can be empty or "null"
                    // for UPI payees.
                    params.put("bank", AppUtils.encryptAes(beneficiary.getBank()));

                    String upiMode = "";
                    String upiId = "";

                    // In UPI mode the request carries upi_mode "VPA" and the trimmed UPI ID. In
                    // other modes both are passed to OperatorUtils.putUpiMode as empty strings.
                    if (getTransferMode().compareTo(3) == 0) {
                        upiMode = "VPA";
                        upiId = FormInputHelper.getTrimmedText(upiIdInput);
                    }
                    OperatorUtils.putUpiMode(upiMode, params, "upi_mode", upiId, "vpa");

                    // The otp key is always sent, with an empty value when OTP authentication does
                    // not apply.
                    params.put("otp", AppUtils.encryptAes(otpRequired ? FormInputHelper.getTrimmedText(otpInput) : ""));

                    // apiAction is switched just before execute so that the reply goes to the
                    // transfer branch of onResponse.
                    apiAction = transferAction;
                    path = ApiUrls.TRANSFER_URL;
                    ApiRequest apiRequest = new ApiRequest(this, this, path, params, this, true);
                    apiRequest.execute();
                }
            }
        } else if (requestCode == 100) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    startLocationUpdates();
                    break;
                case Activity.RESULT_CANCELED:
                    showLocationDialog();
                    break;
            }
        }
    }

    // Check for location permission
    public final void checkLocationPermission() {
        // Both rationale branches make the same request with code 101, and the answer arrives in
        // onRequestPermissionsResult. If the permission is already granted, the location request
        // starts directly.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(
                    Manifest.permission.ACCESS_FINE_LOCATION
            )) {
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        locationRequestCode
                );
            } else {
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        locationRequestCode
                );
            }
        } else {
            startLocationUpdates();
        }
    }

    // Method to check if GPS is enabled and retrieve latest location
    public final void startLocationUpdates() {
        // Each call builds a new client and callback. The location settings are checked first, and
        // updates are requested only if that check succeeds.
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        SettingsClient settingsClient = LocationServices.getSettingsClient(this);

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                Location location = locationResult.getLastLocation();
                // Updates are removed on the first result, so each call to this method yields at
                // most one fix.
                locationClient.removeLocationUpdates(this).addOnCompleteListener(INSTPayMoneyTransfer.this, new LocationUpdatesRemovalListener(INSTPayMoneyTransfer.this));

                // A null location leaves the previous coordinates unchanged. If they are still
                // 0.0, the transfer stays blocked by the location check.
                if(location != null) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                } else {
                    AppUtils.showToast(INSTPayMoneyTransfer.this, MessageType.WARNING, getResources().getString(R.string.unable_to_fetch_location));
                }
            }
        };

        // Request location updates if GPS is enabled
        LocationRequest locationRequest = new LocationRequest();
        // One high-accuracy request, with a 10 second interval and a 5 second fastest interval, is
        // used both for the settings check and for the updates.
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        ArrayList<LocationRequest> locationRequests = new ArrayList<>();
        locationRequests.add(locationRequest);

        LocationSettingsRequest locationSettingsRequest = new LocationSettingsRequest.Builder().addAllLocationRequests(locationRequests).build();

        Task<LocationSettingsResponse> result = settingsClient.checkLocationSettings(locationSettingsRequest);
        result.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                // Runs only after the settings check passes; updates are delivered on the looper
                // of the thread that runs this listener.
                locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            }

        });

        result.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // The status code of the failure decides what happens next; status codes other
                // than the two handled below produce no message.
                int statusCode = ((ApiException) e).getStatusCode();
                if (statusCode == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                    try {
                        // Ask the user to change the location settings
                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        // The user's answer returns to onActivityResult with request code 100.
                        resolvable.startResolutionForResult(INSTPayMoneyTransfer.this, 100);
                    } catch (IntentSender.SendIntentException sendIntentException) {
                        AppUtils.showToast(INSTPayMoneyTransfer.this, MessageType.INFO, getResources().getString(R.string.unable_to_execute_request));
                    }
                } else if (statusCode == LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE) {
                    // Location settings can't be fixed from a dialog, so only inform the user
                    String errorMessage = getResources().getString(R.string.gps_not_enabled);
                    AppUtils.showToast(INSTPayMoneyTransfer.this, MessageType.WARNING, errorMessage);
                }

            }
        });
    }

    // Ask the user to enable location
    public final void showLocationDialog() {
        // The dialog can be dismissed and has only a positive button, which runs the permission
        // check again. That check leads back to startLocationUpdates once the permission is
        // granted.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setCancelable(true);

        alertDialogBuilder.setTitle(R.string.please_enable_location);
        alertDialogBuilder.setMessage(R.string.location_is_required_for_this_transaction);

        alertDialogBuilder.setPositiveButton(R.string.enable_location, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkLocationPermission();
            }
        });

        // Create and show the GPS dialog
        Dialog gpsDialog = alertDialogBuilder.create();
        try {
            // Any exception from show is printed and ignored, so the screen stays open without the
            // dialog.
            gpsDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the location permission request is handled. A grant starts the location request; a
        // denial or an empty result array shows the enable-location dialog again.
        if (requestCode == locationRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocationUpdates();
            } else {
                showLocationDialog();
            }
        }
    }

    public void onSendOTPClick(View view) {
        // Uses the same mode and amount checks as View Charges. The mode is sent as txn_mode and
        // the amount as credit_amount, and the reply is handled in the sendOtpAction branch of
        // onResponse.
        if (validateAmountAndMode()) {
            HashMap<String, String> params = new HashMap<>();
            params.put("txn_mode", AppUtils.encryptAes(getTransferMode().toString()));
            FormInputHelper.putEncodedText(amountInput, params, "credit_amount");
            apiAction = sendOtpAction;
            ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.SEND_OTP_URL, params, this, true);
            apiRequest.execute();
        }
    }
}
