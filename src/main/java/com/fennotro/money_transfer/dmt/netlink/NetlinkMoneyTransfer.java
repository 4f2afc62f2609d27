/*
 * Lets the user send money to a beneficiary handed in by the launching intent. The beneficiary's
 * details prefill the form, and the user enters an amount and fetches the charges, which reveals
 * the transfer button. Confirming opens a dialog and then the EnterPIN screen, and only a verified
 * PIN result in onActivityResult sends the transfer. Both network calls report to the same
 * onResponse, so requestType is set just before each call to pick the branch that reads the reply.
 * Editing the amount hides the transfer button again, so charges must be fetched for the current
 * amount before a transfer can be started; a successful transfer opens DMTReceipt and closes this
 * screen.
 */
package com.fennotro.money_transfer.dmt.netlink;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.EnterPIN;
import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;
import com.fennotro.money_transfer.dmt.DMTReceipt;
import com.fennotro.money_transfer.dmt.netlink.data.NetlinkBeneficiary;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;

import org.json.JSONObject;

import app.network.ApiCall;
import app.network.ApiResponseListener;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.RequestTypes;
import app.util.OperatorUtils;
import androidx.appcompat.app.AppCompatActivity;
import app.dialog.ConfirmDialog;
import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;
import dev.shreyaspatil.MaterialDialog.model.DialogButton;

/**
 * As the ApiResponseListener passed to every ApiCall here, this activity gets both the charges
 * reply and the transfer reply through onResponse.
 */
public class NetlinkMoneyTransfer extends AppCompatActivity implements ApiResponseListener {

    // Tracks which request the next response belongs to
    public Integer requestType = 0, transferRequestType = 1, chargesRequestType = 2;
    /**
     * Set only in onCreate, and only when both the Beneficiary and MobileNumber extras are
     * present; the transfer request and the receipt read the beneficiary's ids and bank name from
     * here.
     */
    public NetlinkBeneficiary beneficiary;
    public String mobileNumber;
    public TextInputEditText bankNameInput, beneficiaryNameInput, accountNumberInput, ifscInput, amountInput;
    public Button viewChargesButton, transferButton;
    public TextView amountText, chargesText;
    public RoundRectView chargesLayout;

    /**
     * Checks the form in a fixed order (name, account number, amount) and reports only the first
     * failure; when all pass it shows a yes/no confirmation instead of sending anything.
     */
    public void onTransferClick(View view) {
        BigDecimal amount;
        try {
            // Empty or non-numeric text falls back to zero, so it fails the amount check below
            // instead of throwing; for example "abc" becomes 0 and is rejected.
            amount = new BigDecimal(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        // Despite its name, cancel ends up true only when every check passes, and only then is the
        // dialog shown.
        Boolean cancel = false;
        if (FormInputHelper.textEquals(beneficiaryNameInput, "")) {
            cancel = false;
            AppUtils.showToast(NetlinkMoneyTransfer.this, MessageType.ERROR, getResources().getString(R.string.please_enter_beneficiary_name));
        } else if (FormInputHelper.textEquals(accountNumberInput, "")) {
            cancel = false;
            AppUtils.showToast(NetlinkMoneyTransfer.this, MessageType.ERROR, getResources().getString(R.string.please_enter_account_number));
        } else {
            // compareTo returns 1 only for a positive amount, so "0" (result 0) and "-5" (result
            // -1) are both rejected, while "0.01" passes.
            if (amount.compareTo(new BigDecimal(0)) < 1) {
                cancel = false;
                amountInput.setError(getResources().getString(R.string.please_enter_amount));
                amountInput.requestFocus();
            } else {
                cancel = true;
            }
        }
        if(cancel){
            // Used by the "no" button; it only dismisses the dialog and leaves the form as it is.
            AbstractDialog.OnClickListener closeCallBack = new AbstractDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogView, int id) {
                    ((AbstractDialog) dialogView).dismiss();
                }
            };
            DialogButton[] buttons = new DialogButton[] {
                    new DialogButton(
                            getResources().getString(R.string.yes),
                            R.drawable.ic_baseline_check_30,
                            new AbstractDialog.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogView, int id) {
                                    ((AbstractDialog) dialogView).dismiss();
                                    // Ask for the PIN before the transfer is sent
                                    Intent in = new Intent(NetlinkMoneyTransfer.this, EnterPIN.class);
                                    in.putExtra("isRecharge", true);
                                    in.putExtra("ServiceType", "NETLINK_DMT");
                                    // The PIN screen's result returns to onActivityResult under
                                    // this request code, which is the only place the transfer
                                    // request is built.
                                    startActivityForResult(in, 9874);
                                }
                            }),
                    new DialogButton(getResources().getString(R.string.no), R.drawable.ic_baseline_close_24, closeCallBack)
            };
            AppCompatActivity context = NetlinkMoneyTransfer.this;
            // The first button passed is the "yes" action that leads to the PIN screen, and the
            // second is the "no" action.
            new ConfirmDialog(
                    context,
                    getResources().getString(R.string.dmt),
                    getResources().getString(R.string.are_you_sure_you_want_to_transfer),
                    false,
                    buttons[0],
                    buttons[1],
                    -111,
                    null
            ).show();
        }
    }

    /**
     * Validates only the amount, using the same zero fallback for unparsable text, then asks the
     * server for the charges on that amount.
     */
    public void onViewChargesClick(View view) {
        BigDecimal amount;
        try {
            amount = new BigDecimal(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        Boolean cancel = false;
        if (amount.compareTo(new BigDecimal(0)) < 1) {
            cancel = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else {
            cancel = true;
        }

        if(cancel) {
            // Must be set before execute so that onResponse reads the reply as a charges result.
            requestType = chargesRequestType;
            HashMap<String, String> data = new HashMap<>();
            OperatorUtils.putChargeParams("1", data, "mode", "1", "dmt2");
            // The trimmed text as typed is encrypted and sent, not the parsed BigDecimal, so
            // "100.50" goes out unchanged.
            data.put("amount", AppUtils.encryptAes(amountInput.getText().toString().trim()));
            ApiCall apiCall = new ApiCall(this, this, ApiUrls.CHARGES_URL, data, this, true);
            apiCall.execute();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A transfer is sent only for this request code with RESULT_OK, non-null data and a true
        // Status extra; any other result does nothing.
        if(requestCode == 9874){
            if(resultCode == RESULT_OK) {
                if(data != null){
                    Boolean isVerified = data.getBooleanExtra("Status", false);
                    if(isVerified){
                        // Bank name, account number, IFSC, amount and name are read from the form
                        // fields, so edits made there are sent, while the beneficiary and sender
                        // ids always come from the beneficiary object.
                        HashMap<String, String> hashMap = new HashMap<String, String>();
                        hashMap.put("mobile_number", AppUtils.encryptAes(mobileNumber));
                        FormInputHelper.putEncodedText(bankNameInput, hashMap, "bank_name");
                        FormInputHelper.putEncodedText(accountNumberInput, hashMap, "account_number");
                        FormInputHelper.putEncodedText(ifscInput, hashMap, "ifsc");
                        hashMap.put("beneficiary_id", AppUtils.encryptAes(beneficiary.getBeneficiary_id()));
                        hashMap.put("sender_id", AppUtils.encryptAes(beneficiary.getSender_id()));
                        FormInputHelper.putEncodedText(amountInput, hashMap, "amount");
                        FormInputHelper.putEncodedText(beneficiaryNameInput, hashMap, "name");

                        // Set before execute so that onResponse reads the reply as a transfer
                        // result.
                        requestType = transferRequestType;
                        ApiCall apiCall = new ApiCall(NetlinkMoneyTransfer.this, NetlinkMoneyTransfer.this, ApiUrls.TRANSFER_URL, hashMap, NetlinkMoneyTransfer.this, true);
                        apiCall.execute();
                    }
                }
            }
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_netlink_money_transfer);

        getSupportActionBar().setTitle(R.string.dmt);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        bankNameInput = findViewById(R.id.txtBank);
        beneficiaryNameInput = findViewById(R.id.txtBeneficiaryName);
        accountNumberInput = findViewById(R.id.txtAccountNumber);
        ifscInput = findViewById(R.id.txtIFSCCode);
        transferButton = findViewById(R.id.btnTransfer);
        amountInput = findViewById(R.id.txtAmount);
        viewChargesButton = findViewById(R.id.btnViewCharges);
        chargesLayout = findViewById(R.id.chargesLayout);
        amountText = findViewById(R.id.tvAmount);
        chargesText = findViewById(R.id.tvCharges);

        Intent intent = this.getIntent();
        // Both extras must be present; with either one missing the form is left empty and
        // beneficiary and mobileNumber stay null.
        if(intent.hasExtra("Beneficiary") && intent.hasExtra("MobileNumber")){
            beneficiary = (NetlinkBeneficiary) intent.getSerializableExtra("Beneficiary");
            bankNameInput.setText(beneficiary.getBank_name());
            beneficiaryNameInput.setText(beneficiary.getName());
            accountNumberInput.setText(beneficiary.getAccount_no());
            ifscInput.setText(beneficiary.getIfsc());
            mobileNumber = intent.getStringExtra("MobileNumber");
        }

        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {
                // A changed amount needs the charges to be fetched again
                viewChargesButton.setVisibility(View.VISIBLE);
                chargesLayout.setVisibility(View.GONE);
                transferButton.setVisibility(View.GONE);

                amountText.setText("");
                chargesText.setText("");
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResponse(String response, boolean error) {
        // Replies flagged as errors are ignored, and parse failures are printed; a transfer's
        // also shows as pending.
        if(!error) {
            try {
                // Integer objects are compared by value with compareTo; requestType holds
                // whichever type the most recent request set.
                if(requestType.compareTo(chargesRequestType) == 0) {
                    JSONObject jsonObj = new JSONObject(response);
                    final String status = jsonObj.getString("status");
                    if (status.equals(RequestTypes.CHARGES_FOUND.toString())) {

                        JSONObject res = jsonObj.getJSONObject("message");

                        // The amount echoed by the server is shown, not the typed one; unparsable
                        // text shows as 0.00.
                        String amount = res.getString("amount");
                        BigDecimal payAmount;
                        try {
                            payAmount = new BigDecimal(amount);
                        } catch (Exception e) {
                            payAmount = BigDecimal.ZERO;
                        }
                        // Rounded half-up to two places, so "100.456" shows as "100.46" and "5" as
                        // "5.00".
                        amountText.setText(payAmount.setScale(2, RoundingMode.HALF_UP).toPlainString());

                        String chargesValue = res.getString("charges");
                        BigDecimal charges;
                        try {
                            charges = new BigDecimal(chargesValue);
                        } catch (Exception e) {
                            charges = BigDecimal.ZERO;
                        }
                        // This text is later sent to the receipt as CCF, so it must come from the
                        // charges reply for the current amount.
                        chargesText.setText(charges.setScale(2, RoundingMode.HALF_UP).toPlainString());

                        // This is the only path that shows the transfer button, and only after the
                        // server reports charges found.
                        viewChargesButton.setVisibility(View.GONE);
                        chargesLayout.setVisibility(View.VISIBLE);
                        transferButton.setVisibility(View.VISIBLE);
                    } else if (status.equals(RequestTypes.CHARGES_NOT_FOUND.toString())) {
                        String message = jsonObj.getString("message");
                        AppUtils.showToast(
                                NetlinkMoneyTransfer.this,
                                MessageType.ERROR,
                                getResources().getString(R.string.failed_to_calculate_charges) + " " + message
                        );
                    }
                } else if(requestType.compareTo(transferRequestType) == 0){
                    JSONObject jsonObj = new JSONObject(response);
                    final String status = jsonObj.getString("status");
                    final String message = jsonObj.getString("message");
                    // Only the RequestTypes.CANCEL_ORDER status is handled as a completed transfer
                    // and leads to the receipt; every other status shows the server message as an
                    // error.
                    if (status.equals(RequestTypes.CANCEL_ORDER.toString())) {
                        AppUtils.showToast(NetlinkMoneyTransfer.this, MessageType.SUCCESS, message);

                        // Only this branch reads "res". Its absence throws and is caught below, which
                        // shows the transfer as pending.
                        JSONObject res = jsonObj.getJSONObject("res");
                        String refNo = res.getString("ref_no");
                        String reqId = res.getString("txn_id");

                        // The receipt takes the amount and form fields as they are typed, a fixed
                        // IMPS mode and a FailedAmount of "0", plus the charges text shown on
                        // screen.
                        Intent in = new Intent(NetlinkMoneyTransfer.this, DMTReceipt.class);
                        in.putExtra("BeneficiaryCode", beneficiary.getBeneficiary_id());
                        in.putExtra("BeneficiaryName", beneficiaryNameInput.getText().toString().trim());
                        in.putExtra("AccountNumber", accountNumberInput.getText().toString().trim());
                        in.putExtra("Bank", beneficiary.getBank_name());
                        in.putExtra("IFSCode", ifscInput.getText().toString().trim());
                        in.putExtra("Mode", "IMPS");
                        in.putExtra("Amount", amountInput.getText().toString().trim());
                        in.putExtra("ReferenceNumber", refNo);
                        in.putExtra("RequestID", reqId);
                        in.putExtra("Message", message);
                        in.putExtra("SuccessAmount", amountInput.getText().toString().trim());
                        in.putExtra("FailedAmount", "0");
                        in.putExtra("CCF", chargesText.getText().toString().trim());
                        in.putExtra("Status", getResources().getString(R.string.success));
                        startActivity(in);
                        // Closing this activity keeps the back button from returning to a form
                        // whose transfer has already gone through.
                        finish();

                    } else {
                        AppUtils.showToast(NetlinkMoneyTransfer.this, MessageType.ERROR, message);
                    }

                }

            } catch (Exception e) {
                // For a charges reply the failure is only logged, and the user sees no message.
                e.printStackTrace();
                if(requestType.compareTo(transferRequestType) == 0) {
                    AppUtils.showToast(NetlinkMoneyTransfer.this, MessageType.WARNING, getResources().getString(R.string.transaction_pending));
                }
            }
        }
    }
}
