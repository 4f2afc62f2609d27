/*
 * Runs a domestic money transfer to one saved beneficiary. onCreate fills the form from the
 * launching intent and asks the server for transfer modes. Picking a mode puts its operator id
 * into modeLabel. View Charges then posts the mode and amount and shows the fee breakdown, which
 * is the only step that reveals the Transfer button. Editing the amount or changing the mode hides
 * the breakdown again. Transfer confirms with the user and opens the PIN screen. A good PIN posts
 * the transfer, and the reply either opens the OTP screen or goes straight to the receipt. All
 * three server calls share one callback, so requestType must be set before each call.
 */
package com.fennotro.money_transfer.dmt.go_processing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.EnterPIN;
import com.fennotro.FormInputHelper;
import com.fennotro.data.Operator;
import com.fennotro.edigital_pe.R;
import com.fennotro.money_transfer.dmt.DMTReceipt;
import com.fennotro.money_transfer.dmt.go_processing.data.GPBeneficiary;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

import app.network.ApiCall;
import app.network.ApiResponseListener;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.RequestTypes;
import app.network.ViewUtils;
import app.util.ValidationUtils;
import app.dialog.ConfirmDialog;
import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;
import dev.shreyaspatil.MaterialDialog.model.DialogButton;

/**
 * Serves as the ApiResponseListener for every ApiCall it starts, so onResponse receives the modes,
 * charges and transfer replies in turn.
 */
public class GPMoneyTransfer extends AppCompatActivity implements ApiResponseListener {

    /**
     * These fields are prefilled from the Beneficiary extra, and their trimmed text is what the
     * transfer request sends.
     */
    public TextInputEditText beneficiaryCodeField, beneficiaryNameField, accountNumberField,
            ifscCodeField, amountField, bankNameField;
    public Button transferButton, viewChargesButton;
    public AutoCompleteTextView modeDropdown;
    /**
     * modeLabel receives the chosen mode's operator id, and validation and both requests read that
     * id from it. The other TextViews show the charge breakdown.
     */
    public TextView amountText, customerFeeText, chargesText, gstText, commissionText, modeLabel;
    public RoundRectView chargesLayout;
    /**
     * Set only when the intent carries both Beneficiary and MobileNumber. The bank code is read
     * from this object because no form field holds it.
     */
    public GPBeneficiary beneficiary;
    public String mobileNumber;

    /**
     * Holds the kind of request in flight. 0 matches none of the onResponse branches, so a reply
     * that arrives before any request is set is ignored.
     */
    public Integer requestType = 0;
    public Integer requestOperators = 1;
    public Integer requestTransfer = 2;
    public Integer requestCharges = 3;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g_p_money_transfer);
        getSupportActionBar().setTitle(R.string.dmt);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        beneficiaryCodeField = findViewById(R.id.txtBeneficiaryCode);
        beneficiaryNameField = findViewById(R.id.txtBeneficiaryName);
        accountNumberField = findViewById(R.id.txtAccountNumber);
        ifscCodeField = findViewById(R.id.txtIFSCCode);
        transferButton = findViewById(R.id.btnTransfer);
        amountField = findViewById(R.id.txtAmount);
        modeDropdown = findViewById(R.id.txtMode);
        viewChargesButton = findViewById(R.id.btnViewCharges);
        chargesLayout = findViewById(R.id.chargesLayout);
        amountText = findViewById(R.id.tvAmount);
        commissionText = findViewById(R.id.tvCommission);
        customerFeeText = findViewById(R.id.tvCustomerFee);
        chargesText = findViewById(R.id.tvCharges);
        gstText = findViewById(R.id.tvGST);
        bankNameField = findViewById(R.id.txtBank);
        modeLabel = findViewById(R.id.tvMode);

        // Both extras are required. Without them the form stays empty, no modes are fetched and
        // the dropdown never gets an adapter.
        Intent intent = getIntent();
        if (intent.hasExtra("Beneficiary") && intent.hasExtra("MobileNumber")) {
            beneficiary = (GPBeneficiary) intent.getSerializableExtra("Beneficiary");
            beneficiaryCodeField.setText(beneficiary.getBeneficiary_id());
            beneficiaryNameField.setText(beneficiary.getBeneficiary_name());
            accountNumberField.setText(beneficiary.getBeneficiary_account_no());
            ifscCodeField.setText(beneficiary.getBeneficiary_ifsc_code());
            bankNameField.setText(beneficiary.getBeneficiary_bank_name());
            mobileNumber = intent.getStringExtra("MobileNumber");

            requestType = requestOperators;
            HashMap<String, String> params = new HashMap<>();
            // Sends empty params. The reply is parsed by the requestOperators branch of
            // onResponse.
            new ApiCall(GPMoneyTransfer.this, GPMoneyTransfer.this, ApiUrls.GP_TRANSFER_MODES, params, this, true).execute();
        }

        // Opens the full mode list on tap instead of waiting for typed text to filter it.
        modeDropdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                modeDropdown.showDropDown();
            }
        });

        // Any change to the amount drops the shown charges, so a transfer can only follow charges
        // fetched for the current amount.
        amountField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                resetChargesView(GPMoneyTransfer.this);
            }
        });

        ViewUtils.setupButtons(transferButton, viewChargesButton);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Puts the screen back in its pre-charges state: View Charges shown, breakdown and Transfer
     * hidden, and all figures cleared. The amount watcher and the mode selection both call it.
     */
    public static void resetChargesView(GPMoneyTransfer transfer) {
        transfer.viewChargesButton.setVisibility(View.VISIBLE);
        transfer.chargesLayout.setVisibility(View.GONE);
        transfer.transferButton.setVisibility(View.GONE);
        transfer.amountText.setText("");
        transfer.customerFeeText.setText("");
        transfer.chargesText.setText("");
        transfer.gstText.setText("");
        transfer.commissionText.setText("");
    }

    public void onTransferClick(View view) {
        BigDecimal amount;
        // Empty or non-numeric text such as "" or "12a" becomes zero, which the positive-amount
        // check below then rejects.
        try {
            amount = new BigDecimal(amountField.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        // True means every check passed and the transfer may continue. Only the final else branch
        // sets it to true.
        Boolean cancel = false;

        // The checks run in order and stop at the first failure, so only one warning is shown per
        // tap.
        if (FormInputHelper.textEquals(beneficiaryCodeField, "")) {
            cancel = false;
            AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_enter_beneficiary_code));
        } else if (FormInputHelper.textEquals(beneficiaryNameField, "")) {
            cancel = false;
            AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_enter_beneficiary_name));
        } else if (FormInputHelper.textEquals(accountNumberField, "")) {
            cancel = false;
            AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_enter_account_number));
        } else if (FormInputHelper.textEquals(ifscCodeField, "")) {
            cancel = false;
            AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_enter_ifsc_code));
        } else if (ValidationUtils.textEquals(modeLabel, "")) {
            cancel = false;
            AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_select_mode));
        } else if (amount.compareTo(BigDecimal.ZERO) < 1) {
            cancel = false;
            amountField.setError(getResources().getString(R.string.please_enter_amount));
            amountField.requestFocus();
        } else {
            cancel = true;
        }

        // A passed form only opens a confirmation. The transfer itself is sent later, from
        // onActivityResult, after the PIN check.
        if (cancel) {
            String title = getResources().getString(R.string.dmt);
            String message = getResources().getString(R.string.are_you_sure_you_want_to_transfer);
            String positiveButtonText = getResources().getString(R.string.yes);
            AbstractDialog.OnClickListener positiveAction = new AbstractDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int id) {
                    AbstractDialog dialog = (AbstractDialog) dialogInterface;
                    dialog.dismiss();
                    Intent login = new Intent(GPMoneyTransfer.this, EnterPIN.class);
                    login.putExtra("isRecharge", true);
                    login.putExtra("ServiceType", "");
                    // Request code 9874 routes the PIN screen's result to the first branch of
                    // onActivityResult.
                    startActivityForResult(login, 9874);
                }
            };
            DialogButton positiveButton = new DialogButton(positiveButtonText,
                    R.drawable.ic_baseline_check_30, positiveAction);
            String negativeButtonText = getResources().getString(R.string.no);
            AbstractDialog.OnClickListener negativeAction = new AbstractDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int id) {
                    AbstractDialog dialog = (AbstractDialog) dialogInterface;
                    dialog.dismiss();
                }
            };
            DialogButton negativeButton = new DialogButton(negativeButtonText,
                    R.drawable.ic_baseline_close_24, negativeAction);
            ConfirmDialog confirmDialog = new ConfirmDialog(this, title, message, false, positiveButton, negativeButton, -111, null);
            confirmDialog.show();
        }
    }

    /**
     * Only the mode and amount are checked here, because the charges request sends nothing else.
     */
    public void onViewChargesClick(View view) {
        BigDecimal amount;
        try {
            amount = new BigDecimal(amountField.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        Boolean cancel;
        if (ValidationUtils.textEquals(modeLabel, "")) {
            cancel = false;
            AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_select_mode));
        } else if (amount.compareTo(BigDecimal.ZERO) < 1) {
            cancel = false;
            amountField.setError(getResources().getString(R.string.please_enter_amount));
            amountField.requestFocus();
        } else {
            cancel = true;
        }

        if (cancel) {
            // Must be set before the call so onResponse parses the reply as charges.
            requestType = requestCharges;

            HashMap<String, String> params = new HashMap<>();
            ValidationUtils.putText(modeLabel, params, "operator_id");
            // The amount is sent as typed and trimmed, passed through AppUtils.encryptAes.
            params.put("amount", AppUtils.encryptAes(amountField.getText().toString().trim()));

            ApiCall apiCall = new ApiCall(this, this, ApiUrls.GP_TRANSFER_CHARGES, params, this, true);
            apiCall.execute();
        }
    }

    /**
     * Parses a completed transfer's JSON and forwards its fields to DMTReceipt, then finishes so
     * Back does not return to this form. A missing key raises JSONException, which lands in the
     * catch and shows the pending warning while the user stays on this screen.
     */
    public final void openReceipt(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String beneficiaryId = jsonObject.getString("beneficiary_id");
            String beneficiaryName = jsonObject.getString("beneficiary_name");
            String accountNumber = jsonObject.getString("beneficiary_account_no");
            String bankName = jsonObject.getString("beneficiary_bank_name");
            String ifscCode = jsonObject.getString("beneficiary_ifsc_code");
            String mode = jsonObject.getString("transfer_type");
            String amount = jsonObject.getString("amount");
            String referenceNumber = jsonObject.getString("bank_trans_id");
            String clientTransactionId = jsonObject.getString("client_trans_id");
            String message = jsonObject.getString("message");
            String strDate = jsonObject.getString("datetime");
            String charges = jsonObject.getString("customer_fee");

            // If the server's datetime cannot be parsed, the current device time is used so the
            // receipt still opens.
            Date date = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                date = simpleDateFormat.parse(strDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Reformats the time from 24-hour to 12-hour with an AM/PM marker. For example,
            // 14:05:09 becomes 02:05:09 PM.
            simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
            String transactionDate = simpleDateFormat.format(date);

            Intent intent = new Intent(GPMoneyTransfer.this, DMTReceipt.class);
            intent.putExtra("BeneficiaryCode", beneficiaryId);
            intent.putExtra("BeneficiaryName", beneficiaryName);
            intent.putExtra("AccountNumber", accountNumber);
            intent.putExtra("Bank", bankName);
            intent.putExtra("IFSCode", ifscCode);
            intent.putExtra("Mode", mode);
            intent.putExtra("Amount", amount);
            intent.putExtra("ReferenceNumber", referenceNumber);
            intent.putExtra("RequestID", clientTransactionId);
            intent.putExtra("Message", message);
            // Both callers reach this only on a successful status, so the whole amount is reported
            // as succeeded and nothing as failed.
            intent.putExtra("SuccessAmount", amount);
            intent.putExtra("FailedAmount", "0");
            intent.putExtra("CCF", charges);
            intent.putExtra("TransactionDate", transactionDate);
            intent.putExtra("Status", getResources().getString(R.string.success));
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.transaction_pending));
        }
    }

    /**
     * Replies flagged as errors are dropped without any message. Other replies are parsed
     * according to requestType.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            if (requestType.compareTo(requestOperators) == 0) {
                ArrayList<Operator> operators = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Each key/value pair of the reply object becomes one Operator for the
                    // dropdown.
                    Iterator<String> iter = jsonObject.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        String value = jsonObject.getString(key);
                        Operator operator = new Operator(key, value, "", null);
                        operators.add(operator);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ArrayAdapter<Operator> adapter = new ArrayAdapter<>(GPMoneyTransfer.this, R.layout.list_item, R.id.txt, operators);
                modeDropdown.setAdapter(adapter);
                modeDropdown.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // Reads the item from the adapter by position and stores its operator id.
                        // Changing the mode also resets any charges already shown.
                        Operator operator = (Operator) modeDropdown.getAdapter().getItem(position);
                        modeLabel.setText(operator.getOperator_id());

                        resetChargesView(GPMoneyTransfer.this);
                    }
                });
            } else if (requestType.compareTo(requestTransfer) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    // On success, otp_status "1" means the transfer needs OTP confirmation. Any
                    // other value means the "response" object already holds the receipt data.
                    if (status.equals(RequestTypes.TRANSFER_SUCCESS.toString())) {
                        JSONObject responseObject = jsonObject.getJSONObject("response");
                        String otpStatus = responseObject.getString("otp_status");
                        if (otpStatus.equals("1")) {
                            String remarks = responseObject.getString("remarks");
                            AppUtils.showToast(this, MessageType.INFO, remarks);
                            String transactionId = responseObject.getString("trans_id");
                            String request = responseObject.getJSONObject("request").toString();
                            Intent intent = new Intent(GPMoneyTransfer.this, GPTransferVerificationCode.class);
                            intent.putExtra("MobileNumber", mobileNumber);
                            intent.putExtra("TransactionID", transactionId);
                            intent.putExtra("Request", request);
                            // Request code 100 routes the OTP screen's result to the second branch
                            // of onActivityResult, which opens the receipt.
                            startActivityForResult(intent, 100);
                        } else {
                            AppUtils.showToast(this, MessageType.INFO, message);
                            openReceipt(responseObject.toString());
                        }
                    } else if (status.equals(RequestTypes.TRANSFER_FAILED.toString())) {
                        AppUtils.showToast(this, MessageType.INFO, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any parse error after the transfer was sent is reported as a pending
                    // transaction, not as a failure.
                    AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.transaction_pending));
                }
            } else if (requestType.compareTo(requestCharges) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals(RequestTypes.CHARGES_SUCCESS.toString())) {
                        JSONObject messageObject = jsonObject.getJSONObject("message");
                        String amount = messageObject.getString("amount");
                        String customerFee = messageObject.getString("customer_fee");
                        String charges = messageObject.getString("charges");
                        String gst = messageObject.getString("gst");
                        // The value is not kept, but getString still throws if service_charge is
                        // absent, which skips the whole display.
                        messageObject.getString("service_charge");
                        String commission = messageObject.getString("commission");

                        // Each figure falls back to zero if it is not a valid number, so one bad
                        // value does not hide the others.
                        BigDecimal amnt;
                        try {
                            amnt = new BigDecimal(amount);
                        } catch (Exception e) {
                            amnt = BigDecimal.ZERO;
                        }
                        BigDecimal fee;
                        try {
                            fee = new BigDecimal(customerFee);
                        } catch (Exception e) {
                            fee = BigDecimal.ZERO;
                        }
                        BigDecimal chrgs;
                        try {
                            chrgs = new BigDecimal(charges);
                        } catch (Exception e) {
                            chrgs = BigDecimal.ZERO;
                        }
                        BigDecimal gstAmnt;
                        try {
                            gstAmnt = new BigDecimal(gst);
                        } catch (Exception e) {
                            gstAmnt = BigDecimal.ZERO;
                        }
                        BigDecimal comm;
                        try {
                            comm = new BigDecimal(commission);
                        } catch (Exception e) {
                            comm = BigDecimal.ZERO;
                        }

                        // The breakdown and Transfer button stay visible until resetChargesView
                        // runs.
                        viewChargesButton.setVisibility(View.GONE);
                        chargesLayout.setVisibility(View.VISIBLE);
                        transferButton.setVisibility(View.VISIBLE);
                        // Each figure is rounded half-up to two decimals. For example, "12.345"
                        // shows as 12.35 and "100" as 100.00. toPlainString avoids exponent forms
                        // such as 1E+2.
                        amountText.setText(amnt.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        customerFeeText.setText(fee.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        chargesText.setText(chrgs.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        gstText.setText(gstAmnt.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        commissionText.setText(comm.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    } else if (status.equals(RequestTypes.CHARGES_FAILED.toString())) {
                        String message = jsonObject.getString("message");
                        // The server's message is appended after the localized failure text,
                        // separated by a space.
                        AppUtils.showToast(this, MessageType.INFO, getResources().getString(R.string.failed_to_calculate_charges) + " " + message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9874: PIN entry result, 100: OTP verification result
        if (requestCode == 9874 && resultCode == Activity.RESULT_OK && data != null) {
            // A missing Status extra counts as false, so no transfer is sent.
            Boolean authStatus = ValidationUtils.getBooleanExtra(data, "Status", false);
            if (authStatus) {
                // Must be set before the call so onResponse treats the reply as a transfer result.
                requestType = requestTransfer;

                HashMap<String, String> params = new HashMap<>();
                // Form fields go through FormInputHelper.putText. The mobile number, bank code and
                // name are passed through encryptAes directly, because they come from fields of
                // this class rather than input widgets.
                FormInputHelper.putText(amountField, params, "amount");
                ValidationUtils.putText(modeLabel, params, "operator_id");
                params.put("mobile_number", AppUtils.encryptAes(mobileNumber));
                FormInputHelper.putText(beneficiaryCodeField, params, "beneficiary_id");
                params.put("beneficiary_bank_code", AppUtils.encryptAes(beneficiary.getBeneficiary_bank_code()));
                FormInputHelper.putText(accountNumberField, params, "beneficiary_account_no");
                FormInputHelper.putText(bankNameField, params, "beneficiary_bank_name");
                FormInputHelper.putText(ifscCodeField, params, "beneficiary_ifsc_code");
                params.put("beneficiary_name", AppUtils.encryptAes(beneficiaryNameField.getText().toString().trim()));

                ApiCall apiCall = new ApiCall(GPMoneyTransfer.this, GPMoneyTransfer.this, ApiUrls.GP_MONEY_TRANSFER, params, this, true);
                apiCall.execute();
            }
        } else if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            // The OTP screen passes back the server reply, which openReceipt parses in the same
            // format as the direct-success path.
            String response = data.getStringExtra("Response");
            openReceipt(response);
        }
    }
}
