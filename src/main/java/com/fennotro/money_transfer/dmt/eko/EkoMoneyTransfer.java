/*
 * Collects a bank transfer to one saved recipient, shows its charges, confirms it with a PIN and
 * sends it with the device location attached. The recipient and sender mobile number arrive as
 * intent extras in onCreate, which also starts the location flow. A transfer stays blocked until a
 * location fix has moved the latitude and longitude fields away from zero. The user must first
 * request charges, which reveals the transfer button, and any change to the amount or mode hides
 * it again. Tapping transfer opens a confirmation dialog and then the PIN screen, and only a
 * successful PIN result sends the request. Both requests answer through onResponse, which uses
 * pendingAction to decide how to read the reply; a successful transfer opens the receipt screen
 * and closes this one.
 */
package com.fennotro.money_transfer.dmt.eko;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.EnterPIN;
import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;
import com.fennotro.money_transfer.dmt.DMTReceipt;
import com.fennotro.money_transfer.dmt.eko.data.EkoRecipient;


import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;


import org.json.JSONArray;
import org.json.JSONObject;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.RequestTypes;
import app.network.ResponseListener2;
import app.network.ViewUtils;

import app.util.ValidationUtils;
import app.dialog.ConfirmDialog;
import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;
import dev.shreyaspatil.MaterialDialog.model.DialogButton;
import androidx.core.content.ContextCompat;
import androidx.core.app.ActivityCompat;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import location.LocationUpdatesRemovalListener;
import androidx.appcompat.app.AlertDialog;

/**
 * Acts as both the screen and the response listener handed to each ApiRequest it starts, so the
 * replies to the charges and transfer requests all arrive in onResponse on this instance.
 */
public class EkoMoneyTransfer extends AppCompatActivity implements ResponseListener2 {

    public TextInputEditText beneficiaryCodeInput,beneficiaryNameInput,accountNumberInput,ifscInput;
    public AutoCompleteTextView modeInput;
    public TextView operatorIdText,amountText,commissionWithGstText,ccfText,chargesText,
            gstText,commissionWithoutGstText,tdsText,chargesGstText,commissionGstText,ccfLabelText;
    public TextInputEditText amountInput;
    public LinearLayout chargesDetailsLayout;
    /**
     * Set only when onCreate finds both the Beneficiary and MobileNumber extras. A successful
     * transfer reply reads the bank from here when it fills the receipt.
     */
    public EkoRecipient recipient;
    /**
     * Sender number, sent encrypted as mobile_number with the transfer. It stays null if onCreate
     * did not receive both extras.
     */
    public String mobileNumber;
    public Button transferButton,viewChargesButton;
    public RoundRectView chargesLayout;
    // pendingAction tells which request the next response belongs to
    public Integer pendingAction = 0, transferAction = 1, chargesAction = 2, operatorsAction = 3, permissionRequestCode = 101;
    /**
     * Zero in both fields means no location fix yet, and onTransferClick refuses to go on in that
     * state. The first location result sets them, and they are sent with the transfer as "latitude
     * longitude" text.
     */
    public Double longitude = 0.0, latitude = 0.0;
    /**
     * Both are replaced on each startLocationUpdates call. The callback unregisters itself after
     * its first result, so each call yields at most one fix.
     */
    public FusedLocationProviderClient locationClient;
    public LocationCallback locationCallback;

    /**
     * Returns the screen to its state before charges were shown: the charges panel and transfer
     * button are hidden and the view-charges button is shown. A transfer can then only start after
     * a fresh charges reply. It is called whenever the amount text or the chosen mode changes.
     */
    public void clearChargesView() {
        viewChargesButton.setVisibility(View.VISIBLE);
        chargesLayout.setVisibility(View.GONE);
        transferButton.setVisibility(View.GONE);
        amountText.setText("");
        ccfText.setText("");
        chargesText.setText("");
        gstText.setText("");
        commissionWithoutGstText.setText("");
        commissionWithGstText.setText("");
        tdsText.setText("");
        chargesGstText.setText("");
        commissionGstText.setText("");
    }

    /**
     * Starts location updates at once when fine location is already granted. Otherwise it asks for
     * the permission under permissionRequestCode, and onRequestPermissionsResult carries the flow
     * on from there.
     */
    public final void requestLocationPermission(){
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            boolean showRationale = shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION);
            String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
            if (showRationale) {
                ActivityCompat.requestPermissions(this, permissions, permissionRequestCode);
            } else {
                ActivityCompat.requestPermissions(this, permissions, permissionRequestCode);
            }
        } else {
            startLocationUpdates();
        }
    }

    /**
     * Asks Play services whether the device settings can serve a high-accuracy request before it
     * registers for updates. If they can, updates start. If the user must change settings, the
     * system dialog opens with request code 100. The missing-permission lint check is suppressed;
     * in this class the method is reached only after the grant check in requestLocationPermission
     * or onRequestPermissionsResult, or after a settings resolution that one of those started.
     */
    @SuppressLint("MissingPermission")
    public final void startLocationUpdates() {
        locationClient = new FusedLocationProviderClient(this);
        SettingsClient settingsClient = new SettingsClient(this);

        // One-shot callback: it takes the last location in the batch and then unregisters itself,
        // so later fixes cannot overwrite the stored coordinates. A null location leaves both
        // fields at their previous values and only warns the user.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(@NonNull LocationResult locationResult) {
                Location location = locationResult.getLastLocation();
                locationClient.removeLocationUpdates(this).addOnCompleteListener(EkoMoneyTransfer.this, new LocationUpdatesRemovalListener(EkoMoneyTransfer.this));
                if (location != null) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                } else {
                    AppUtils.showToast(EkoMoneyTransfer.this, MessageType.WARNING, getResources().getString(R.string.unable_to_fetch_location));
                }
            }
        };

        // Intervals are in milliseconds: a fix is wanted every 10 seconds, and may come as often
        // as every 5 seconds. Because the callback stops after its first result, these values
        // mainly govern how soon that first fix arrives.
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        List<LocationRequest> locationRequests = new ArrayList<>();
        locationRequests.add(locationRequest);

        // The settings check uses the same request that is later registered, so a success here
        // means the device can serve exactly that request.
        LocationSettingsRequest builder = new LocationSettingsRequest.Builder().addAllLocationRequests(locationRequests).build();
        Task<LocationSettingsResponse> task = settingsClient.checkLocationSettings(builder);

        // Updates are delivered on the looper of the thread running this listener, which is the
        // main thread, as activity-bound Task listeners run there.
        task.addOnSuccessListener(this, locationSettingsResponse -> locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper()));

        // The exception is cast to ApiException to read its status code. Only two codes are
        // handled; any other failure is dropped without a message, the coordinates stay at zero
        // and the transfer stays blocked.
        task.addOnFailureListener(this, e -> {
            int statusCode = ((ApiException) e).getStatusCode();
            switch (statusCode) {
                // The user can fix the settings, so the system dialog is shown. Its outcome comes
                // back to onActivityResult under request code 100.
                case CommonStatusCodes.RESOLUTION_REQUIRED:
                    try {
                        ResolvableApiException rae = (ResolvableApiException) e;
                        rae.startResolutionForResult(EkoMoneyTransfer.this, 100);
                    } catch (IntentSender.SendIntentException ex) {
                        AppUtils.showToast(EkoMoneyTransfer.this, MessageType.ERROR, getResources().getString(R.string.unable_to_execute_request));
                    }
                    break;
                // No dialog can fix the settings here, so the user is only warned and no updates
                // are requested.
                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                    String message = getResources().getString(R.string.gps_not_enabled);
                    AppUtils.showToast(EkoMoneyTransfer.this, MessageType.WARNING, message);
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * Explains that location is needed and offers a button that restarts the permission and
     * settings flow. It appears when transfer is tapped without a fix, when the permission is
     * denied and when the settings dialog is cancelled. An exception from show() is printed rather
     * than thrown.
     */
    public final void showLocationSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(R.string.please_enable_location);
        builder.setMessage(R.string.location_is_required_for_this_transaction);
        builder.setPositiveButton(R.string.enable_location, (d, which) -> requestLocationPermission());
        Dialog dialog = builder.create();
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each reply is read according to pendingAction at the moment it arrives, and error replies
     * are ignored for every action. Nothing here resets pendingAction, so it keeps naming the last
     * request that was sent.
     */
    @Override
    public void onResponse(String Response, boolean isError) {
        if (!isError) {
            if (pendingAction.compareTo(chargesAction) == 0) {
                try {
                    JSONObject object = new JSONObject(Response);
                    String status = object.getString("status");
                    // Only a status equal to the TYPE_ALIAS_Q0 value counts as a charges success.
                    // A status that matches neither value is ignored and the user gets no
                    // feedback.
                    if (status.equals(RequestTypes.TYPE_ALIAS_Q0.toString())) {
                        JSONObject message = object.getJSONObject("message");
                        String amountValue = message.getString("amount");
                        BigDecimal tAmount;
                        // A non-numeric amount from the server shows as zero rather than stopping
                        // the parse. The value is rounded half up to two places for display:
                        // "12.345" becomes "12.35" and "abc" becomes "0.00".
                        try {
                            tAmount = new BigDecimal(amountValue);
                        } catch (Exception e) {
                            tAmount = new BigDecimal(BigInteger.ZERO);
                        }
                        amountText.setText(tAmount.setScale(2, RoundingMode.HALF_UP).toPlainString());

                        String chargesString = message.getString("charges");
                        BigDecimal chargesValue;
                        try {
                            chargesValue = new BigDecimal(chargesString);
                        } catch (Exception e) {
                            chargesValue = new BigDecimal(BigInteger.ZERO);
                        }
                        // The charge goes into the CCF row, whose label onCreate changed to the
                        // charges text. This text later goes to the receipt as the CCF extra.
                        ccfText.setText(chargesValue.setScale(2, RoundingMode.HALF_UP).toPlainString());

                        viewChargesButton.setVisibility(View.GONE);
                        chargesLayout.setVisibility(View.VISIBLE);

                        // Showing the transfer button here is what lets the user go on. It stays
                        // visible only until the amount or mode changes.
                        transferButton.setVisibility(View.VISIBLE);

                    } else if (status.equals(RequestTypes.TYPE_ALIAS_R0.toString())) {
                        // On TYPE_ALIAS_R0, "message" is read as a string, whereas on success it
                        // is an object.
                        String message = object.getString("message");
                        AppUtils.showToast(this, MessageType.WARNING,
                                getResources().getString(R.string.failed_to_calculate_charges) + " " + message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(pendingAction.compareTo(transferAction) == 0) {
                try {
                    JSONObject object = new JSONObject(Response);
                    String status = object.getString("status");
                    String message = object.getString("message");
                    // A transfer counts as successful only when status matches the CANCEL_ORDER
                    // value. Any other status shows the server message as a warning and the user
                    // stays on this screen.
                    if(status.equals(RequestTypes.CANCEL_ORDER.toString())) {
                        AppUtils.showToast(this, MessageType.SUCCESS, message);

                        // The success toast is already showing before res, ref_no and txn_id are
                        // read. If any of them is missing, the catch below also shows the pending
                        // warning.
                        JSONObject res = object.getJSONObject("res");
                        String rrn = res.getString("ref_no");
                        String txRef = res.getString("txn_id");

                        // Apart from the reference number, transaction id and message, the receipt
                        // is filled from the current form fields, not from the server reply. The
                        // whole amount is reported as succeeded and nothing as failed.
                        Intent intent = new Intent(this, DMTReceipt.class);
                        intent.putExtra("BeneficiaryCode", beneficiaryCodeInput.getText().toString().trim());
                        intent.putExtra("BeneficiaryName", beneficiaryNameInput.getText().toString().trim());
                        intent.putExtra("AccountNumber", accountNumberInput.getText().toString().trim());
                        intent.putExtra("Bank", recipient.getBank());
                        intent.putExtra("IFSCode",ifscInput.getText().toString().trim());
                        intent.putExtra("Mode",modeInput.getText().toString().trim());
                        intent.putExtra("Amount", amountInput.getText().toString().trim());
                        intent.putExtra("ReferenceNumber", rrn);
                        intent.putExtra("RequestID", txRef);
                        intent.putExtra("Message", message);
                        intent.putExtra("SuccessAmount", amountInput.getText().toString().trim());
                        intent.putExtra("FailedAmount", "0");
                        intent.putExtra("CCF", ccfText.getText().toString().trim());
                        intent.putExtra("Status", getResources().getString(R.string.success));

                        startActivity(intent);
                        // Finishing removes this screen from the back stack, so going back from
                        // the receipt does not return to the completed form.
                        finish();
                    } else {
                        AppUtils.showToast(this, MessageType.WARNING, message);
                    }
                } catch (Exception e) {
                    // Any reply that cannot be parsed, including a success that lacks fields, is
                    // shown as a pending transaction rather than a failure, because the request
                    // has already gone out.
                    e.printStackTrace();
                    AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.transaction_pending));
                }
            } else if (pendingAction.compareTo(operatorsAction) == 0) {
                // Expects a JSON array of objects that each carry operator_id and operator_name.
                // If parsing fails part way, the items read so far are still shown; an empty
                // result replaces the two built-in modes with an empty list.
                ArrayList<OperatorItem> activeOperatorItems = new ArrayList<>();
                try {
                    JSONArray operatorsArray = new JSONArray(Response);
                    for (int i = 0; i < operatorsArray.length(); i++) {
                        JSONObject operatorObject = operatorsArray.getJSONObject(i);
                        String operatorId = operatorObject.getString("operator_id");
                        String operatorName = operatorObject.getString("operator_name");
                        activeOperatorItems.add(new OperatorItem(operatorId, operatorName));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The list shows each item by its name, because OperatorItem.toString returns
                // operatorName.
                ArrayAdapter<OperatorItem> adapter = new ArrayAdapter<>(this, R.layout.list_item_1, R.id.txt, activeOperatorItems);
                modeInput.setAdapter(adapter);
            }
        }
    }

    /**
     * Validates the form and asks for confirmation but sends nothing itself. A confirmed dialog
     * opens the PIN screen, and the transfer request is made only from onActivityResult. An amount
     * that does not parse is treated as zero and is therefore rejected.
     */
    public void onTransferClick(View view){
        BigDecimal amount;
        try{
            amount = new BigDecimal(amountInput.getText().toString().trim());
        } catch (Exception e){
            amount = new BigDecimal(BigInteger.ZERO);
        }

        Boolean isValid;
        // Exactly zero in both coordinates is read as no fix. The location dialog is offered and
        // no other field is checked.
        if (longitude.compareTo(0.0) == 0 && latitude.compareTo(0.0) == 0) {
            isValid = false;
            showLocationSettingsDialog();
        } else {
            if (FormInputHelper.editTextEquals(beneficiaryCodeInput, "")) {
                isValid = false;
                AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_enter_beneficiary_code));
            } else if (FormInputHelper.editTextEquals(beneficiaryNameInput, "")) {
                isValid = false;
                AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_enter_beneficiary_name));
            } else if (FormInputHelper.editTextEquals(accountNumberInput, "")) {
                isValid = false;
                AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_enter_account_number));
            } else if (FormInputHelper.textEquals(modeInput, "") || ValidationUtils.textEquals(operatorIdText, "")) {
                isValid = false;
                AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_select_mode));
            }else if(amount.compareTo(BigDecimal.ZERO) < 1){
                isValid = false;
                amountInput.setError(getResources().getString(R.string.please_enter_amount));
                amountInput.requestFocus();
            } else {
                isValid = true;
            }
        }
        if (isValid) {
            String buttonTitle = getResources().getString(R.string.dmt);
            String message = getResources().getString(R.string.are_you_sure_you_want_to_transfer);
            String positiveBtnText = getResources().getString(R.string.yes);
            AbstractDialog.OnClickListener callback = new AbstractDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((AbstractDialog) dialog).dismiss();
                    Intent intent = new Intent(EkoMoneyTransfer.this, EnterPIN.class);
                    intent.putExtra("isRecharge", true);
                    intent.putExtra("ServiceType", "EKO_DMT");
                    // Request code 9874 links the PIN screen's result to the transfer branch of
                    // onActivityResult.
                    startActivityForResult(intent, 9874);
                }
            };
            DialogButton positiveBtn = new DialogButton(positiveBtnText, R.drawable.ic_baseline_check_30, callback);

            String negativeBtnText = getResources().getString(R.string.no);
            AbstractDialog.OnClickListener negativeCallback = new AbstractDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((AbstractDialog) dialog).dismiss();
                }
            };
            DialogButton negativeBtn = new DialogButton(negativeBtnText, R.drawable.ic_baseline_close_24, negativeCallback);

            ConfirmDialog confirmDialog = new ConfirmDialog(this, buttonTitle, message, false, positiveBtn, negativeBtn, -111, null);
            confirmDialog.show();
        }
    }

    /**
     * Checks only the mode and the amount, not the beneficiary fields or location, before asking
     * the server for charges. The amount is sent encrypted through AppUtils.encryptAes, and the
     * mode is sent as the encoded operator id.
     */
    public void onViewChargesClick(View view){
        BigDecimal amount;
        try{
            amount = new BigDecimal(amountInput.getText().toString().trim());
        } catch (Exception e){
            amount = new BigDecimal(BigInteger.ZERO);
        }

        Boolean isValid;
        if (FormInputHelper.textEquals(modeInput, "") || ValidationUtils.textEquals(operatorIdText, "")) {
            isValid = false;
            AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_select_mode));
        } else if(amount.compareTo(BigDecimal.ZERO) < 1){
            isValid = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else {
            isValid = true;
        }

        if(isValid) {
            // This is set before sending so that onResponse parses the reply as charges and not as a
            // transfer result.
            pendingAction = chargesAction;
            HashMap<String, String> params = new HashMap<>();
            ValidationUtils.putEncodedText(operatorIdText, params, "mode");
            // The amount is read from the input again instead of reusing the parsed value, so the
            // server gets the exact trimmed text, for example "100.50" and not a rescaled number.
            params.put("amount", AppUtils.encryptAes(amountInput.getText().toString().trim()));
            new ApiRequest(this, this, ApiUrls.VIEW_CHARGES, params, this, Boolean.TRUE).execute();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9874 && resultCode == RESULT_OK) {
            if(data != null) {
                // The transfer is sent only when the PIN screen returns RESULT_OK, non-null data
                // and a true Status extra. A false or missing extra ends the flow without a
                // message.
                if (ValidationUtils.getBooleanExtra(data, "Status", false)){
                    HashMap<String, String> params = new HashMap<>();
                    params.put("mobile_number", AppUtils.encryptAes(mobileNumber));
                    FormInputHelper.putEncodedText(amountInput, params, "amount");
                    params.put("mode", AppUtils.encryptAes(operatorIdText.getText().toString().trim()));
                    // Location is sent as latitude, a space, then longitude, each in Double's text
                    // form. For example, 12.97 and 77.59 become "12.97 77.59".
                    params.put("location", AppUtils.encryptAes(latitude + " " + longitude));
                    FormInputHelper.putEncodedText(beneficiaryCodeInput, params, "recipient_id");
                    FormInputHelper.putEncodedText(beneficiaryNameInput, params, "banking_name");
                    FormInputHelper.putEncodedText(accountNumberInput, params, "account_number");
                    FormInputHelper.putEncodedText(ifscInput, params, "ifsc");
                    // This must be set before the request is built. onResponse routes the reply by this
                    // field, so a charges request still in flight would otherwise be read as a
                    // transfer reply.
                    pendingAction = transferAction;
                    new ApiRequest(this, this, ApiUrls.EKO_MONEY_TRANSFER, params, this, Boolean.TRUE).execute();
                }
            }
        } else if (requestCode == 100) {
            // RESULT_OK means the user enabled the required settings, so the settings check and
            // the update request run again. Cancelling brings back the explanation dialog.
            switch (resultCode) {
                case Activity.RESULT_OK:
                    startLocationUpdates();
                    break;
                case Activity.RESULT_CANCELED:
                    showLocationSettingsDialog();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eko_money_transfer);

        getSupportActionBar().setTitle(R.string.dmt);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        beneficiaryCodeInput = findViewById(R.id.txtBeneficiaryCode);
        beneficiaryNameInput = findViewById(R.id.txtBeneficiaryName);
        accountNumberInput = findViewById(R.id.txtAccountNumber);
        ifscInput = findViewById(R.id.txtIFSCCode);
        transferButton = findViewById(R.id.btnTransfer);
        amountInput = findViewById(R.id.txtAmount);
        viewChargesButton = findViewById(R.id.btnViewCharges);
        chargesLayout = findViewById(R.id.chargesLayout);
        modeInput = findViewById(R.id.txtMode);
        operatorIdText = findViewById(R.id.tvOperatorID);
        amountText = findViewById(R.id.tvAmount);
        commissionWithGstText = findViewById(R.id.tvCommissionWithGST);
        ccfText = findViewById(R.id.tvCCF);
        chargesText = findViewById(R.id.tvCharges);
        gstText = findViewById(R.id.tvGST);
        commissionWithoutGstText = findViewById(R.id.tvCommissionWithoutGST);
        tdsText = findViewById(R.id.tvTDS);
        chargesGstText = findViewById(R.id.tvChargesGST);
        commissionGstText = findViewById(R.id.tvCommissionGST);
        ccfLabelText = findViewById(R.id.tvCCFLabel);
        chargesDetailsLayout = findViewById(R.id.chargesDetailsLayout);

        Intent intent = getIntent();
        // Without both extras the form stays empty and recipient stays null, yet a successful
        // transfer reply reads recipient when it builds the receipt.
        if (intent.hasExtra("Beneficiary") && intent.hasExtra("MobileNumber")) {
            recipient = (EkoRecipient) intent.getSerializableExtra("Beneficiary");
            beneficiaryCodeInput.setText(recipient.getRecipient_id());
            beneficiaryNameInput.setText(recipient.getRecipient_name());
            accountNumberInput.setText(recipient.getAccount());
            ifscInput.setText(recipient.getIfsc());
            mobileNumber = intent.getStringExtra("MobileNumber");
        }

        // Only the amount and charges rows are used, and the detailed breakdown is hidden.
        ccfLabelText.setText(R.string.charges);
        chargesDetailsLayout.setVisibility(View.GONE);

        // Default mode list: id "1" for IMPS and "2" for NEFT. The server receives the id, not the
        // label, as mode.
        ArrayList<OperatorItem> activeOperatorItems = new ArrayList<>();
        activeOperatorItems.add(new OperatorItem("1", getResources().getString(R.string.imps)));
        activeOperatorItems.add(new OperatorItem("2", getResources().getString(R.string.neft)));
        ArrayAdapter<OperatorItem> adapter = new ArrayAdapter<>(this, R.layout.list_item_1, R.id.txt, activeOperatorItems);
        modeInput.setAdapter(adapter);

        // Any edit to the amount, even one that restores the same value, hides the charges and the
        // transfer button. The charges on screen therefore always match the amount being sent.
        amountInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                clearChargesView();
            }
        });

        // Tapping the field opens the full list instead of waiting for typed text to filter it.
        modeInput.setOnClickListener(view -> modeInput.showDropDown());

        ViewUtils.setButtonStyle(transferButton, viewChargesButton);

        // Storing the chosen id and clearing the charges together keep the mode id and the
        // displayed charges in step.
        modeInput.setOnItemClickListener((parent, view, position, id) -> {
            OperatorItem item = (OperatorItem) modeInput.getAdapter().getItem(position);
            operatorIdText.setText(item.operatorId);
            clearChargesView();
        });

        // Runs on every creation, and a new instance starts with zero coordinates, so a recreated
        // screen always asks for a fresh fix.
        requestLocationPermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request made by requestLocationPermission is handled here. An empty result
        // array counts as a denial and shows the dialog.
        if (requestCode == permissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocationUpdates();
            } else {
                showLocationSettingsDialog();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Dropdown entry that pairs the id sent to the server with the label shown to the user. As an
     * inner class, each instance holds a reference to this activity.
     */
    public class OperatorItem {
        public String operatorId;
        public String operatorName;

        public OperatorItem(String operatorId, String operatorName) {
            this.operatorId = operatorId;
            this.operatorName = operatorName;
        }

        @NonNull
        @Override
        public String toString() {
            return operatorName;
        }
    }
}
