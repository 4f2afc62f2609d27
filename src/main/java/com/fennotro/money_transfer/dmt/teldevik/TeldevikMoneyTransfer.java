/*
 * Transfers money from a remitter to one beneficiary handed over in the launching intent, in two
 * server round trips. onViewChargesClick validates mode and amount and fetches charges; the reply
 * reveals the charges and the transfer section, and any later edit to amount or mode hides them
 * again. onTransferClick validates every field, asks for confirmation and opens the PIN screen,
 * and only a confirmed PIN result makes onActivityResult post the transfer. Both replies come to
 * the single onResponse, which tells them apart by requestType, so that field must be set before
 * each request is executed.
 */
package com.fennotro.money_transfer.dmt.teldevik;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.EnterPIN;
import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;
import com.fennotro.money_transfer.dmt.DMTReceipt;
import com.fennotro.money_transfer.dmt.teldevik.data.TeldevikBeneficiary;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

import app.util.ValidationUtils;
import constants.TransferMode;
import listeners.DateSetListener;
import app.dialog.ConfirmDialog;
import dev.shreyaspatil.MaterialDialog.model.DialogButton;
import app.network.NetworkUtils;
import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.ResponseListener2;
import app.network.ViewUtils;
import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

public class TeldevikMoneyTransfer extends AppCompatActivity implements ResponseListener2 {

    // Variables
    public Integer requestType = DEFAULT_REQUEST;
    /**
     * requestType starts at this value, which matches neither request code, so a reply arriving
     * before any request was sent falls through both branches of onResponse.
     */
    public static final int DEFAULT_REQUEST = 0;
    /**
     * The two values requestType takes just before a request runs; onResponse compares them with
     * compareTo, so the numeric values, not the Integer objects, decide the branch.
     */
    public final Integer chargesRequest = 1;
    public final Integer transferRequest = 2;

    public TextInputLayout remitterMobileLayout;
    public TextInputEditText remitterMobileField, beneficiaryNameField, beneficiaryBankField, accountNumberField, ifscField, birthDateField, addressField, pincodeField, amountField, remarkField;
    public Button transferButton, viewChargesButton;
    /**
     * Null unless both the MobileNumber and Beneficiary extras were present; onTransferClick
     * refuses to go on while it is null, and the transfer request reads bank details from it
     * rather than from the text fields.
     */
    public TeldevikBeneficiary beneficiary;

    public RoundRectView chargesLayout;
    public TextView amountView, chargesView;
    public AutoCompleteTextView modeField;
    public LinearLayout transferLayout;

    // Handles server responses for the charges and transfer requests
    @Override
    public void onResponse(String response, boolean isError) {
        if(!isError) {
            // On success "message" is a JSON object holding amount and charges; on failure the
            // same key is read as a plain string.
            if(requestType.compareTo(chargesRequest) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    String status = jsonObject.getString("status");
                    if(status.equals("1")) {
                        JSONObject msgObject = jsonObject.getJSONObject("message");

                        String tempAmount = msgObject.getString("amount");
                        BigDecimal amount;
                        try {
                            // An unparseable value shows as zero instead of failing, and both
                            // figures are rounded half-up to two places: "100.005" shows as
                            // "100.01", "abc" as "0.00".
                            amount = new BigDecimal(tempAmount);
                        } catch (Exception e) {
                            amount = BigDecimal.ZERO;
                        }
                        amount = amount.setScale(2, RoundingMode.HALF_UP);
                        amountView.setText(amount.toPlainString());

                        String tempCharges = msgObject.getString("charges");
                        BigDecimal charges;
                        try {
                            charges = new BigDecimal(tempCharges);
                        } catch (Exception e) {
                            charges = BigDecimal.ZERO;
                        }
                        charges = charges.setScale(2, RoundingMode.HALF_UP);
                        chargesView.setText(charges.toPlainString());

                        // Swapping the button for the charges and transfer sections is what lets
                        // the user go on; resetWatcher undoes this on the next amount or mode
                        // edit.
                        viewChargesButton.setVisibility(View.GONE);
                        chargesLayout.setVisibility(View.VISIBLE);
                        transferLayout.setVisibility(View.VISIBLE);
                    } else {
                        String message = jsonObject.getString("message");
                        // The server message is appended after the localized failure text,
                        // separated by a space.
                        AppUtils.showToast(TeldevikMoneyTransfer.this, MessageType.ERROR, getResources().getString(R.string.failed_to_calculate_charges) + " " + message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(requestType.compareTo(transferRequest) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    // The server message is shown for every status, including those that keep the
                    // user on this screen.
                    AppUtils.showToast(TeldevikMoneyTransfer.this, MessageType.INFO, message);

                    // Both status "1" and "3" open the receipt marked as success, with the whole
                    // typed amount as succeeded and "0" as failed; any other status only leaves
                    // the toast above.
                    if(status.equals("1") || status.equals("3")) {
                        // A missing rrn or txn_id throws before the receipt opens. The catch shows
                        // it as pending.
                        String rrn = jsonObject.getString("rrn");
                        String txn_id = jsonObject.getString("txn_id");

                        Intent intent = new Intent(TeldevikMoneyTransfer.this, DMTReceipt.class);
                        // Bank name and beneficiary id come from the beneficiary object, while
                        // name, account and IFSC come from the text fields onCreate filled from
                        // it.
                        intent.putExtra("BeneficiaryCode", beneficiary.getBene_id());
                        intent.putExtra("BeneficiaryName", beneficiaryNameField.getText().toString().trim());
                        intent.putExtra("AccountNumber", accountNumberField.getText().toString().trim());
                        intent.putExtra("Bank", beneficiary.getBankname());
                        intent.putExtra("IFSCode", ifscField.getText().toString().trim());
                        intent.putExtra("Mode", modeField.getText().toString().trim());
                        intent.putExtra("Amount", amountField.getText().toString().trim());
                        intent.putExtra("ReferenceNumber", rrn);
                        intent.putExtra("RequestID", txn_id);
                        intent.putExtra("Message", message);
                        intent.putExtra("SuccessAmount", amountField.getText().toString().trim());
                        intent.putExtra("FailedAmount", "0");
                        // CCF carries the charges text shown by the last charges reply.
                        intent.putExtra("CCF", chargesView.getText().toString().trim());
                        intent.putExtra("Status", getResources().getString(R.string.success));
                        startActivity(intent);
                        // finish closes the form, so Back from the receipt does not return to it.
                        finish();
                    }
                } catch (Exception e) {
                    // Any JSON error, including a reply without status or message, also lands here
                    // and is reported as pending rather than failed.
                    e.printStackTrace();
                    AppUtils.showToast(TeldevikMoneyTransfer.this, MessageType.WARNING, getResources().getString(R.string.transaction_pending));
                }
            }
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure: beneficiary, mode, amount, birth
     * date, address, pincode presence, pincode length, remark. Beneficiary, mode and birth date
     * failures show a toast; the others set an error on the field and focus it.
     */
    public void onTransferClick(View view) {
        Boolean isValid = true;

        BigDecimal amount;
        try {
            // Blank or non-numeric text falls back to zero, which the amount check below rejects.
            amount = new BigDecimal(amountField.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        // Validate Beneficiary
        if (beneficiary == null) {
            isValid = false;
            AppUtils.showToast(TeldevikMoneyTransfer.this, MessageType.ERROR, getResources().getString(R.string.please_select_beneficiary));
        } else {
            // Validate Mode
            if (FormInputHelper.dropdownTextEquals(modeField, "")) {
                isValid = false;
                AppUtils.showToast(TeldevikMoneyTransfer.this, MessageType.ERROR, getResources().getString(R.string.please_select_mode));
            } else {
                // Validate Amount
                if (amount.compareTo(BigDecimal.ZERO) < 1) {
                    isValid = false;
                    amountField.setError(getResources().getString(R.string.please_enter_amount));
                    amountField.requestFocus();
                } else {
                    // Validate Birth Date
                    if (FormInputHelper.textEquals(birthDateField, "")) {
                        isValid = false;
                        AppUtils.showToast(TeldevikMoneyTransfer.this, MessageType.ERROR, getResources().getString(R.string.please_enter_birth_date));
                    } else {
                        // Validate Address
                        if (FormInputHelper.textEquals(addressField, "")) {
                            isValid = false;
                            addressField.setError(getResources().getString(R.string.please_enter_address));
                            addressField.requestFocus();
                        } else {
                            // Validate Pincode
                            if (FormInputHelper.textEquals(pincodeField, "")) {
                                isValid = false;
                                pincodeField.setError(getResources().getString(R.string.please_enter_pincode));
                                pincodeField.requestFocus();
                            } else {
                                // Exactly six characters are needed; "41100" passes the emptiness
                                // check but fails here.
                                if (FormInputHelper.getTextLength(pincodeField) != 6) {
                                    isValid = false;
                                    pincodeField.setError(getResources().getString(R.string.please_enter_valid_pincode));
                                    pincodeField.requestFocus();
                                } else {
                                    // Validate Remark
                                    if (FormInputHelper.textEquals(remarkField, "")) {
                                        isValid = false;
                                        remarkField.setError(getResources().getString(R.string.please_enter_remark));
                                        remarkField.requestFocus();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        if(isValid) {
            String title = getResources().getString(R.string.dmt);
            String message = getResources().getString(R.string.are_you_sure_you_want_to_transfer);
            String yesBtnLabel = getResources().getString(R.string.yes);

            AbstractDialog.OnClickListener yesCallback = new AbstractDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogView, int which) {
                    ((AbstractDialog) dialogView).dismiss();

                    // The transfer is not sent here; the PIN screen is opened for a result under
                    // code 9874 and onActivityResult sends it only once that screen reports
                    // success.
                    Intent intent = new Intent(TeldevikMoneyTransfer.this, EnterPIN.class);
                    intent.putExtra("isRecharge", true);
                    intent.putExtra("ServiceType", "TELDEVIK_DMT");
                    startActivityForResult(intent, 9874);
                }
            };
            DialogButton yesButton = new DialogButton(yesBtnLabel, R.drawable.ic_baseline_check_30, yesCallback);

            String noBtnLabel = getResources().getString(R.string.no);
            // Choosing No just closes the dialog and sends nothing.
            AbstractDialog.OnClickListener noCallback = new AbstractDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogView, int which) {
                    ((AbstractDialog) dialogView).dismiss();
                }
            };
            DialogButton noButton = new DialogButton(noBtnLabel, R.drawable.ic_baseline_close_24, noCallback);

            ConfirmDialog confirmDialog = new ConfirmDialog(TeldevikMoneyTransfer.this, title, message, false, yesButton, noButton, -111, null);
            confirmDialog.show();
        }
    }

    /**
     * Validates only mode and amount, so charges can be fetched before the other fields are
     * filled; the amount is parsed as in onTransferClick, with zero for unparseable text.
     */
    public void onViewChargesClick(View view) {
        Boolean isValid = true;

        BigDecimal amount;
        try {
            amount = new BigDecimal(amountField.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }
        
        // Validate Mode
        if(FormInputHelper.dropdownTextEquals(modeField, "")) {
            isValid = false;
            AppUtils.showToast(TeldevikMoneyTransfer.this, MessageType.ERROR, getResources().getString(R.string.please_select_mode));
        } else {
            // Validate Amount
            if(amount.compareTo(BigDecimal.ZERO) < 1) {
                isValid = false;
                amountField.setError(getResources().getString(R.string.please_enter_amount));
                amountField.requestFocus();
            }
        }

        if(isValid) {
            // Set before execute so the reply is routed to the charges branch of onResponse.
            requestType = chargesRequest;

            HashMap<String, String> params = new HashMap<>();
            // The mode goes out as the numeric code from getModeCode, while the amount is the
            // trimmed field text, not the parsed BigDecimal, so "0100" is sent as typed.
            params.put("mode", AppUtils.encryptAes(getModeCode().toString()));
            params.put("amount", AppUtils.encryptAes(amountField.getText().toString().trim()));

            ApiRequest apiRequest = new ApiRequest(TeldevikMoneyTransfer.this, this, ApiUrls.TELDEVIK_CHARGES, params, this, true);
            apiRequest.execute();
        }
    }

    // Method for getting transfer mode
    public final Integer getModeCode() {
        // Compares the trimmed dropdown text with the localized IMPS and NEFT labels from
        // resources; text matching neither label returns 0, which is then sent as the mode.
        Integer mode = 0;
        String modeValue = FormInputHelper.getTrimmedText(modeField);
        if(modeValue.equals(TeldevikMoneyTransfer.this.getResources().getString(R.string.imps))) {
            mode = TransferMode.IMPS;
        } else if(modeValue.equals(TeldevikMoneyTransfer.this.getResources().getString(R.string.neft))) {
            mode = TransferMode.NEFT;
        }
        return  mode;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Proceeds only for request 9874 with RESULT_OK, a non-null intent and a Status extra of
        // true; a missing extra counts as false and any other outcome sends nothing.
        if(requestCode == 9874) {
            if(resultCode == RESULT_OK) {
                if(data != null) {
                    if(ValidationUtils.getBooleanExtra(data, "Status", false)) {
                        HashMap<String, String> params = new HashMap<>();
                        // The remitter number comes from the hidden mobile field that onCreate
                        // filled from the intent.
                        FormInputHelper.putEncodedText(remitterMobileField, params, "mobile_number");
                        FormInputHelper.putEncodedText(pincodeField, params, "pincode");
                        FormInputHelper.putEncodedText(addressField, params, "address");

                        String dob;
                        // The dd/MM/yyyy text is rewritten as yyyy-MM-dd, e.g. "05/03/1990"
                        // becomes "1990-03-05". SimpleDateFormat is lenient by default, so
                        // "31/02/1990" becomes "1990-03-03"; text it cannot parse sends an empty
                        // dob.
                        try {
                            SimpleDateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy");
                            Date d = inputFormat.parse(birthDateField.getText().toString().trim());
                            SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
                            dob = outputFormat.format(d);
                        } catch (Exception e) {
                            dob = "";
                        }

                        params.put("dob", AppUtils.encryptAes(dob));
                        // beneficiary is non-null here because request 9874 is only started after
                        // onTransferClick's beneficiary check has passed.
                        params.put("bene_id", AppUtils.encryptAes(beneficiary.getBene_id()));
                        params.put("mode", AppUtils.encryptAes(getModeCode().toString()));
                        FormInputHelper.putEncodedText(amountField, params, "amount");
                        params.put("bene_name", AppUtils.encryptAes(beneficiary.getName()));
                        params.put("bank_name", AppUtils.encryptAes(beneficiary.getBankname()));
                        params.put("account_number", AppUtils.encryptAes(beneficiary.getAccno()));
                        params.put("ifsc", AppUtils.encryptAes(beneficiary.getIfsc()));
                        params.put("bank_id", AppUtils.encryptAes(beneficiary.getBankid()));
                        params.put("remark", AppUtils.encryptAes(remarkField.getText().toString().trim()));
                        params.put("ip", AppUtils.encryptAes(NetworkUtils.getIpAddress(TeldevikMoneyTransfer.this)));

                        // Set after the params are built and before execute, so the reply takes
                        // the transfer branch of onResponse.
                        requestType = transferRequest;

                        ApiRequest apiRequest = new ApiRequest(TeldevikMoneyTransfer.this, this, ApiUrls.TELDEVIK_TRANSFER, params, this, true);
                        apiRequest.execute();
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teldevik_money_transfer);

        getSupportActionBar().setTitle(R.string.dmt);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        remitterMobileLayout = findViewById(R.id.txtILRemitterMobile);
        remitterMobileField = findViewById(R.id.txtRemitterMobile);
        beneficiaryNameField = findViewById(R.id.txtBeneficiaryName);
        beneficiaryBankField = findViewById(R.id.txtBeneficiaryBank);
        accountNumberField = findViewById(R.id.txtAccountNumber);
        ifscField = findViewById(R.id.txtIFSCCode);
        birthDateField = findViewById(R.id.txtBirthDate);
        addressField = findViewById(R.id.txtAddress);
        pincodeField = findViewById(R.id.txtPincode);
        amountField = findViewById(R.id.txtAmount);
        transferButton = findViewById(R.id.btnTransfer);
        viewChargesButton = findViewById(R.id.btnViewCharges);

        amountView = findViewById(R.id.tvAmount);
        chargesView = findViewById(R.id.tvCharges);
        chargesLayout = findViewById(R.id.chargesLayout);
        modeField = findViewById(R.id.txtMode);
        transferLayout = findViewById(R.id.transferLayout);
        remarkField = findViewById(R.id.txtRemark);

        // Setting Remitter Mobile and Beneficiary from the launching intent
        Intent intent = getIntent();
        // Both extras are needed; with either missing the beneficiary fields stay empty and
        // beneficiary stays null.
        if(intent.hasExtra("MobileNumber") && intent.hasExtra("Beneficiary")) {
            String mobile = intent.getStringExtra("MobileNumber");
            remitterMobileField.setText(mobile);

            beneficiary = (TeldevikBeneficiary) intent.getSerializableExtra("Beneficiary");
            beneficiaryNameField.setText(beneficiary.getName());
            beneficiaryBankField.setText(beneficiary.getBankname());
            accountNumberField.setText(beneficiary.getAccno());
            ifscField.setText(beneficiary.getIfsc());
        }

        // Hide Remitter Mobile Field
        remitterMobileLayout.setVisibility(View.GONE);

        // Opening date picker on Birth Date Field Click
        birthDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar calendar = Calendar.getInstance();

                // The picker opens on today, or on the date already in the field; a ParseException
                // is turned into a date by FormInputHelper.dateFromParseError.
                if(!FormInputHelper.textEquals(birthDateField, "")) {
                    Date selectedDate;
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                        selectedDate = sdf.parse(birthDateField.getText().toString().trim());
                    } catch (ParseException e) {
                        selectedDate = FormInputHelper.dateFromParseError(e);
                    }
                    calendar.setTime(selectedDate);
                }

                final int year = calendar.get(Calendar.YEAR);
                final int month = calendar.get(Calendar.MONTH);
                final int day = calendar.get(Calendar.DAY_OF_MONTH);
                // Calendar.MONTH is zero-based, as DatePickerDialog expects, so the month is
                // passed through without adjustment.
                final DatePickerDialog datePickerDialog = new DatePickerDialog(TeldevikMoneyTransfer.this, new DateSetListener(TeldevikMoneyTransfer.this), year, month, day);

                DatePicker datePicker = datePickerDialog.getDatePicker();
                FormInputHelper.showMaxDatePicker(datePicker, datePickerDialog);
            }
        });

        // Adding IMPS and NEFT to mode AutoCompleteTextView
        ArrayList<String> modeList = new ArrayList<>();
        modeList.add(TeldevikMoneyTransfer.this.getResources().getString(R.string.imps));
        modeList.add(TeldevikMoneyTransfer.this.getResources().getString(R.string.neft));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(TeldevikMoneyTransfer.this, R.layout.list_item_1, R.id.txt, modeList);
        modeField.setAdapter(adapter);
        modeField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modeField.showDropDown();
            }
        });

        // Resetting Charges and Transfer Layout when amount or mode changed
        TextWatcher resetWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit to the amount or mode discards the charges shown, so charges must be
                // fetched again before transferring the new amount or mode.
                viewChargesButton.setVisibility(View.VISIBLE);
                chargesLayout.setVisibility(View.GONE);
                transferLayout.setVisibility(View.GONE);
                amountView.setText("");
                chargesView.setText("");
            }
        };
        // One watcher instance serves both fields; picking a mode from the dropdown changes
        // modeField's text and so also resets the charges.
        amountField.addTextChangedListener(resetWatcher);
        modeField.addTextChangedListener(resetWatcher);

        // Set up the transfer and view charges buttons
        ViewUtils.setUpButtons(transferButton, viewChargesButton);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Leaves the screen the same way as the system Back key before returning the superclass
        // result.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
