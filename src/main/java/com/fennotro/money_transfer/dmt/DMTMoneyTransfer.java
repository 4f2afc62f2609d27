/*
 * Runs a money transfer to a beneficiary handed over by the launching intent, in three server
 * round trips that all report back to onResponse. On start it fills the beneficiary fields and
 * requests the transfer modes for the IFSC code; picking a mode puts its operator id into modeText
 * and resets the charges panel. View Charges checks mode and amount, then fetches a charge
 * breakdown whose arrival reveals the Transfer button, and any later change to the amount or mode
 * hides it again through clearCharges. Transfer asks for confirmation, then a PIN in EnterPIN, and
 * only a positive PIN result sends the transfer, whose reply opens DMTReceipt. Since every reply
 * lands in the same callback, requestType must be set before each request is executed so the reply
 * is parsed as the right kind.
 */
package com.fennotro.money_transfer.dmt;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.EnterPIN;
import com.fennotro.FormInputHelper;
import com.fennotro.data.Beneficiary;
import com.fennotro.data.Operator;
import com.fennotro.edigital_pe.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.ValidationUtils;
import androidx.appcompat.app.AppCompatActivity;
import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.RequestTypes;
import app.network.ResponseListener2;
import app.network.ViewUtils;
import app.dialog.ConfirmDialog;
import dev.shreyaspatil.MaterialDialog.model.DialogButton;
import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

/**
 * Implements ResponseListener2 so that each ApiRequest started here can pass this activity as the
 * receiver of its reply.
 */
public class DMTMoneyTransfer extends AppCompatActivity implements ResponseListener2 {

    /**
     * Set only when the intent carries both the Beneficiary and MobileNumber extras; its bank name
     * is read again when the receipt is built.
     */
    public Beneficiary beneficiary;
    /**
     * Sent, encrypted, as mobile_number with the transfer request once the PIN step succeeds.
     */
    public String mobileNumber;
    // Identifies which request the next response belongs to
    public Integer requestType = 0, operatorsRequest = 1, transferRequest = 2, chargesRequest = 3;

    public TextInputEditText beneficiaryCodeInput, beneficiaryNameInput, accountNumberInput, ifscInput, amountInput;
    public AutoCompleteTextView modeInput;
    public Button transferButton, viewChargesButton;
    /**
     * Panel holding the charge breakdown; visible only between a successful charges reply and the
     * next clearCharges call.
     */
    public RoundRectView chargesLayout;
    /**
     * modeText holds the chosen operator id rather than a readable mode name; it is what both the
     * charges and transfer requests send as operator_id, while modeInput keeps the name the user
     * sees.
     */
    public TextView amountText, chargesCcfText, chargesText, gstText, commissionWithoutGstText, commissionWithGstText, tdsText, chargesGstText, commissionGstText, modeText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_m_t_money_transfer);
        getSupportActionBar().setTitle(R.string.dmt);
        // Shows the up arrow, which onSupportNavigateUp maps to the back action.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        beneficiaryCodeInput = (TextInputEditText) findViewById(R.id.txtBeneficiaryCode);
        beneficiaryNameInput = (TextInputEditText) findViewById(R.id.txtBeneficiaryName);
        accountNumberInput = (TextInputEditText) findViewById(R.id.txtAccountNumber);
        ifscInput = (TextInputEditText) findViewById(R.id.txtIFSCCode);
        transferButton = (Button) findViewById(R.id.btnTransfer);
        amountInput = (TextInputEditText) findViewById(R.id.txtAmount);
        viewChargesButton = (Button) findViewById(R.id.btnViewCharges);
        chargesLayout = (RoundRectView) findViewById(R.id.chargesLayout);
        amountText = (TextView) findViewById(R.id.tvAmount);
        commissionWithGstText = (TextView) findViewById(R.id.tvCommissionWithGST);
        chargesCcfText = (TextView) findViewById(R.id.tvCCF);
        chargesText = (TextView) findViewById(R.id.tvCharges);
        gstText = (TextView) findViewById(R.id.tvGST);
        commissionWithoutGstText = (TextView) findViewById(R.id.tvCommissionWithoutGST);
        tdsText = (TextView) findViewById(R.id.tvTDS);
        chargesGstText = (TextView) findViewById(R.id.tvChargesGST);
        commissionGstText = (TextView) findViewById(R.id.tvCommissionGST);
        modeText = (TextView) findViewById(R.id.tvMode);
        modeInput = (AutoCompleteTextView) findViewById(R.id.txtMode);
        TextView ccfLabel = (TextView) findViewById(R.id.tvCCFLabel);
        LinearLayout chargesDetailsLayout = (LinearLayout) findViewById(R.id.chargesDetailsLayout);

        Intent intent = getIntent();
        // Both extras are required; without them the fields stay empty and no modes request is
        // made, so the mode dropdown never receives an adapter.
        if(intent.hasExtra("Beneficiary") && intent.hasExtra("MobileNumber")) {
            beneficiary = (Beneficiary) intent.getSerializableExtra("Beneficiary");
            beneficiaryCodeInput.setText(beneficiary.getBeneficiaryCode());
            beneficiaryNameInput.setText(beneficiary.getBeneficiaryName());
            accountNumberInput.setText(beneficiary.getAccountNumber());
            ifscInput.setText(beneficiary.getIFSC());
            mobileNumber = intent.getStringExtra("MobileNumber");
            // Marks the pending reply as the modes list before the request goes out, so onResponse
            // builds the dropdown from it.
            requestType = operatorsRequest;
            HashMap<String, String> map = new HashMap<>();
            // The bank code sent is the IFSC read back from the field just filled from the
            // beneficiary, encrypted with AppUtils.encryptAes like the other values this screen
            // sends.
            map.put("bank_code", AppUtils.encryptAes(ifscInput.getText().toString().trim()));
            // The reply arrives later in onResponse, where requestType decides how it is parsed.
            new ApiRequest(this, this, ApiUrls.GET_DMT_MODES, map, this, true).execute();
        }

        modeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full list on a tap, so a mode can be picked without typing a prefix
                // first.
                modeInput.showDropDown();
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
                // Runs on every edit, even each typed digit, so the shown charges always match the
                // current amount and View Charges must be pressed again before Transfer reappears.
                clearCharges(DMTMoneyTransfer.this);
            }
        });

        ViewUtils.setupButtons(transferButton, viewChargesButton);
    }

    /**
     * Puts the screen back into its before-charges state: View Charges shown, the panel and
     * Transfer hidden, every breakdown value emptied. modeText is left alone, so the chosen mode
     * survives. It is static and takes the activity explicitly so the anonymous listeners can call
     * it with DMTMoneyTransfer.this; clearing chargesCcfText also empties the CCF value the
     * receipt later reads.
     */
    public static void clearCharges(DMTMoneyTransfer dmtMoneyTransfer) {
        dmtMoneyTransfer.viewChargesButton.setVisibility(View.VISIBLE);
        dmtMoneyTransfer.chargesLayout.setVisibility(View.GONE);
        dmtMoneyTransfer.transferButton.setVisibility(View.GONE);
        dmtMoneyTransfer.amountText.setText("");
        dmtMoneyTransfer.chargesCcfText.setText("");
        dmtMoneyTransfer.chargesText.setText("");
        dmtMoneyTransfer.gstText.setText("");
        dmtMoneyTransfer.commissionWithoutGstText.setText("");
        dmtMoneyTransfer.commissionWithGstText.setText("");
        dmtMoneyTransfer.tdsText.setText("");
        dmtMoneyTransfer.chargesGstText.setText("");
        dmtMoneyTransfer.commissionGstText.setText("");
    }

    /**
     * Its View parameter fits the signature of a click handler. Checks run in a fixed order (code,
     * name, account number, mode, amount) and stop at the first failure, so only one message
     * appears at a time; the IFSC field is not checked here.
     */
    public void onTransferClick(View view) {
        BigDecimal amount;
        try {
            amount = new BigDecimal(amountInput.getText().toString().trim());
        } catch (Exception e) {
            // Text that is not a number, such as an empty field, becomes zero and is then rejected
            // by the amount check below.
            amount = BigDecimal.ZERO;
        }

        Boolean cancel = false;
        if(FormInputHelper.textEquals(beneficiaryCodeInput, "")) {
            cancel = true;
            AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_enter_beneficiary_code));
        } else if(FormInputHelper.textEquals(beneficiaryNameInput, "")) {
            cancel = true;
            AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_enter_beneficiary_name));
        } else if(FormInputHelper.textEquals(accountNumberInput, "")) {
            cancel = true;
            AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_enter_account_number));
        } else if(ValidationUtils.isEmpty(modeText, "")) {
            cancel = true;
            AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_select_mode));
        } else if(amount.compareTo(BigDecimal.ZERO) < 1) {
            cancel = true;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        }

        if(!cancel) {
            // Only the Yes button moves on; No just dismisses, leaving the form and its charges as
            // they were.
            new ConfirmDialog(this, getResources().getString(R.string.dmt), getResources().getString(R.string.are_you_sure_you_want_to_transfer), false, new DialogButton(getResources().getString(R.string.yes), R.drawable.ic_baseline_check_30, new AbstractDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogView, int which) {
                    ((AbstractDialog) dialogView).dismiss();

                    // The PIN screen is started for a result with request code 9874, the same code
                    // onActivityResult matches before it sends the transfer.
                    Intent intent = new Intent(DMTMoneyTransfer.this, EnterPIN.class);
                    intent.putExtra("isRecharge", true);
                    intent.putExtra("ServiceType", "");
                    startActivityForResult(intent, 9874);
                }
            }), new DialogButton(getResources().getString(R.string.no), R.drawable.ic_baseline_close_24, new AbstractDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogView, int which) {
                    ((AbstractDialog) dialogView).dismiss();
                }
            }), -111, null).show();
        }
    }

    /**
     * Needs only a selected mode and a positive amount, parsed the same way as in onTransferClick,
     * because the charges request sends nothing about the beneficiary.
     */
    public void onViewChargesClick(View view) {
        BigDecimal amount;
        try {
            amount = new BigDecimal(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        Boolean cancel = false;
        if(ValidationUtils.isEmpty(modeText, "")) {
            cancel = true;
            AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_select_mode));
        } else if(amount.compareTo(BigDecimal.ZERO) < 1) {
            cancel = true;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        }

        if(!cancel) {
            // Set before executing so the reply is read as a charge breakdown.
            requestType = chargesRequest;
            HashMap<String, String> map = new HashMap<>();
            // Sends the operator id kept in modeText, not the visible mode name.
            ValidationUtils.putTextValue(modeText, map, "operator_id");
            map.put("amount", AppUtils.encryptAes(amountInput.getText().toString().trim()));
            new ApiRequest(this, this, ApiUrls.DMT_CHARGES, map, this, true).execute();
        }
    }

    @Override
    public void onResponse(String result, boolean isError) {
        // Replies flagged as errors are ignored in every branch, leaving the screen as it was.
        if (!isError) {
            if(requestType.compareTo(operatorsRequest) == 0) {
                ArrayList<Operator> operatorsList = new ArrayList<>();
                // The try surrounds the whole loop, so a bad element stops parsing there but keeps
                // what came before it: with three entries where the second lacks operator_name,
                // the list holds only the first.
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    for(int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String operatorID = jsonObject.getString("operator_id");
                        String name = jsonObject.getString("operator_name");

                        operatorsList.add(new Operator(operatorID, name, "", null));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // ArrayAdapter renders each Operator through its toString inside the R.id.txt view
                // of list_item_1.
                ArrayAdapter<Operator> adapter = new ArrayAdapter<>(this, R.layout.list_item_1, R.id.txt, operatorsList);
                modeInput.setAdapter(adapter);

                modeInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Reads the item from the adapter currently attached, so the position
                        // refers to the list as the dropdown shows it.
                        Operator operator = (Operator) modeInput.getAdapter().getItem(position);
                        modeText.setText(operator.getOperator_id());
                        // Charges depend on the mode, so a new selection throws away the old
                        // breakdown and hides Transfer.
                        clearCharges(DMTMoneyTransfer.this);
                    }
                });
            } else if(requestType.compareTo(transferRequest) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");

                    if(status.equals(RequestTypes.TRANSFER_SUCCESS.toString())) {
                        String refNumber = "";
                        String requestID = "";
                        // details is optional; without it the reference number and request id go
                        // to the receipt as empty strings.
                        if(jsonObject.has("details")) {
                            JSONObject details = jsonObject.getJSONObject("details");
                            refNumber = details.getString("ref_no");
                            requestID = details.getString("txn_id");
                        }
                        // success, failed and errors must be present; if any is missing the
                        // exception path below shows the pending warning instead of the receipt.
                        String successAmount = jsonObject.getString("success");
                        String failedAmount = jsonObject.getString("failed");

                        JSONArray errors = jsonObject.getJSONArray("errors");
                        String message = "";
                        // Joins the error strings with newlines and no trailing separator: ["A",
                        // "B"] becomes "A\nB", and an empty array leaves the message empty.
                        for(int i = 0; i < errors.length(); i++) {
                            if(!message.equals("")) {
                                message += "\n";
                            }
                            message += errors.getString(i);
                        }

                        Intent intent = new Intent(this, DMTReceipt.class);
                        intent.putExtra("BeneficiaryCode", beneficiaryCodeInput.getText().toString().trim());
                        intent.putExtra("BeneficiaryName", beneficiaryNameInput.getText().toString().trim());
                        intent.putExtra("AccountNumber", accountNumberInput.getText().toString().trim());
                        intent.putExtra("Bank", beneficiary.getBankname());
                        intent.putExtra("IFSCode", ifscInput.getText().toString().trim());
                        // The receipt shows the mode name typed or picked in modeInput, while the
                        // request sent the id from modeText.
                        intent.putExtra("Mode", modeInput.getText().toString().trim());
                        intent.putExtra("Amount", amountInput.getText().toString().trim());
                        intent.putExtra("ReferenceNumber", refNumber);
                        intent.putExtra("RequestID", requestID);
                        intent.putExtra("Message", message);
                        intent.putExtra("SuccessAmount", successAmount);
                        intent.putExtra("FailedAmount", failedAmount);
                        // The CCF comes from the panel filled by the last charges reply, not from
                        // the transfer reply.
                        intent.putExtra("CCF", chargesCcfText.getText().toString().trim());
                        intent.putExtra("Status", getResources().getString(R.string.success));
                        startActivity(intent);

                        BigDecimal amount;
                        try {
                            amount = new BigDecimal(amountInput.getText().toString().trim());
                        } catch (Exception e) {
                            amount = BigDecimal.ZERO;
                        }

                        BigDecimal success;
                        try {
                            success = new BigDecimal(successAmount);
                        } catch (Exception e) {
                            success = BigDecimal.ZERO;
                        }

                        // compareTo compares numbers regardless of scale, so an entered "100"
                        // equals a success of "100.00". On a partial transfer, say 5000 entered
                        // and 3000 succeeded, no toast appears but the receipt still opens.
                        if(amount.compareTo(success) == 0) {
                            AppUtils.showToast(this, MessageType.SUCCESS, getResources().getString(R.string.amount_transferred_successfully));
                        }

                        // Closes the form once the receipt is started, so going back from the
                        // receipt does not reopen a completed transfer.
                        finish();
                    } else if(status.equals(RequestTypes.TRANSFER_FAILED.toString())) {
                        String message = jsonObject.getString("message");
                        AppUtils.showToast(this, MessageType.ERROR, message);
                    }
                } catch (Exception e) {
                    // Any unreadable transfer reply is shown as pending rather than as failed,
                    // since the request may already have been processed.
                    e.printStackTrace();
                    AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.transaction_pending));
                }
            } else if(requestType.compareTo(chargesRequest) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");

                    // Charges replies carry their values inside a nested message object; other
                    // statuses besides the two handled here are ignored.
                    if(status.equals(RequestTypes.CHARGES_SUCCESS.toString())) {
                        JSONObject message = jsonObject.getJSONObject("message");
                        String amount = message.getString("amount");
                        BigDecimal amt;
                        try {
                            amt = new BigDecimal(amount);
                        } catch (Exception e) {
                            amt = BigDecimal.ZERO;
                        }
                        // Rounds to two places with HALF_UP: "1234.565" shows as "1234.57", and a
                        // value that does not parse shows as "0.00".
                        amount = amt.setScale(2, RoundingMode.HALF_UP).toPlainString();
                        amountText.setText(amount);

                        // Each key is read with getString, so a missing key throws, jumps to the
                        // catch below, and leaves the panel hidden; a present but non-numeric
                        // value is instead shown as zero.
                        String ccf = message.getString("ccf");
                        String txnCharges = message.getString("ezypay_charges");
                        String gst = message.getString("gst");
                        String commissionWithoutGst = message.getString("commission_without_gst");
                        String commissionWithGst = message.getString("commission_with_gst");
                        String tds = message.getString("tds");
                        String chargesGst = message.getString("charges_gst");
                        String commissionGst = message.getString("commission_gst");

                        BigDecimal ccfAmt, txnChargesAmt, gstAmt, commissionWithoutGstAmt, commissionWithGstAmt, tdsAmt, chargesGstAmt, commissionGstAmt;
                        try {
                            ccfAmt = new BigDecimal(ccf);
                        } catch (Exception e) {
                            ccfAmt = BigDecimal.ZERO;
                        }

                        try {
                            txnChargesAmt = new BigDecimal(txnCharges);
                        } catch (Exception e) {
                            txnChargesAmt = BigDecimal.ZERO;
                        }

                        try {
                            gstAmt = new BigDecimal(gst);
                        } catch (Exception e) {
                            gstAmt = BigDecimal.ZERO;
                        }

                        try {
                            commissionWithoutGstAmt = new BigDecimal(commissionWithoutGst);
                        } catch (Exception e) {
                            commissionWithoutGstAmt = BigDecimal.ZERO;
                        }

                        try {
                            commissionWithGstAmt = new BigDecimal(commissionWithGst);
                        } catch (Exception e) {
                            commissionWithGstAmt = BigDecimal.ZERO;
                        }

                        try {
                            tdsAmt = new BigDecimal(tds);
                        } catch (Exception e) {
                            tdsAmt = BigDecimal.ZERO;
                        }

                        try {
                            chargesGstAmt = new BigDecimal(chargesGst);
                        } catch (Exception e) {
                            chargesGstAmt = BigDecimal.ZERO;
                        }

                        try {
                            commissionGstAmt = new BigDecimal(commissionGst);
                        } catch (Exception e) {
                            commissionGstAmt = BigDecimal.ZERO;
                        }

                        // Same two-place HALF_UP formatting for each value: "10.5" shows as
                        // "10.50" and "2.345" as "2.35".
                        chargesCcfText.setText(ccfAmt.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        chargesText.setText(txnChargesAmt.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        gstText.setText(gstAmt.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        commissionWithoutGstText.setText(commissionWithoutGstAmt.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        commissionWithGstText.setText(commissionWithGstAmt.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        tdsText.setText(tdsAmt.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        chargesGstText.setText(chargesGstAmt.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        commissionGstText.setText(commissionGstAmt.setScale(2, RoundingMode.HALF_UP).toPlainString());

                        // Transfer becomes reachable only here, after a breakdown for the current
                        // amount and mode has been shown.
                        viewChargesButton.setVisibility(View.GONE);
                        chargesLayout.setVisibility(View.VISIBLE);
                        transferButton.setVisibility(View.VISIBLE);
                    } else if(status.equals(RequestTypes.CHARGES_FAILED.toString())) {
                        String message = jsonObject.getString("message");
                        // Prefixes the server's own message with the local failure text, separated
                        // by one space.
                        AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.failed_to_calculate_charges) + " " + message);
                    }
                } catch (Exception e) {
                    // Parse failures here are only logged; no message is shown and Transfer stays
                    // hidden.
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only when the PIN screen for 9874 returns RESULT_OK, non-null data and a Status
        // extra of true; in every other case nothing is sent and the form stays with Transfer
        // visible.
        if (requestCode == 9874) {
            if (resultCode == RESULT_OK) {
                if(data != null) {
                    if(ValidationUtils.getBooleanExtra(data, "Status", false)) {
                        // Marks the pending reply as a transfer result so onResponse opens the
                        // receipt or shows the failure.
                        requestType = transferRequest;
                        HashMap<String, String> map = new HashMap<>();
                        map.put("mobile_number", AppUtils.encryptAes(mobileNumber));
                        // Beneficiary code, account number and IFSC are read from the fields when
                        // the PIN returns, not from the beneficiary object, and added through
                        // FormInputHelper under the keys the transfer request uses.
                        FormInputHelper.putEncodedText(beneficiaryCodeInput, map, "bene_code");
                        FormInputHelper.putEncodedText(accountNumberInput, map, "account_number");
                        FormInputHelper.putEncodedText(ifscInput, map, "ifsc");
                        ValidationUtils.putTextValue(modeText, map, "operator_id");
                        map.put("amount", AppUtils.encryptAes(amountInput.getText().toString().trim()));
                        new ApiRequest(this, this, ApiUrls.DMT_TRANSFER, map, this, true).execute();
                    }
                }
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow in the action bar behaves like the back button for this screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
