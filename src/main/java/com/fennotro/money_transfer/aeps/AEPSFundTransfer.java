/*
 * Screen for paying AEPS wallet money to a chosen beneficiary. onCreate shows the beneficiary's
 * details or closes the screen. onTransferClick checks the amount and opens the confirm dialog,
 * and its Yes button launches EnterPIN for a result. onActivityResult sends the encrypted transfer
 * request only when PIN_REQUEST_CODE comes back with RESULT_OK and Status set to true, and
 * onResponse reports the server's message. The amount field and the mode radio group are read
 * again when the PIN result arrives, so the values sent are those on screen at that moment.
 */
package com.fennotro.money_transfer.aeps;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.EnterPIN;
import com.fennotro.data.AEPSBeneficiary;
import com.fennotro.edigital_pe.R;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONObject;

import app.dialog.ConfirmDialog;
import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.ResponseListener2;
import app.network.ViewUtils;
import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;
import dev.shreyaspatil.MaterialDialog.model.DialogButton;

/**
 * Pays AEPS wallet money out to one of the user's bank beneficiaries. AEPSBeneficiaries opens it
 * with the AEPSBeneficiary as the "Beneficiary" extra. Like SettlementTransfer, the request is
 * sent only after the confirm dialog and a successful PIN entry (EnterPIN with service type
 * "AePS Transfer"); a status "1" reply closes the screen.
 */
public class AEPSFundTransfer extends AppCompatActivity implements ResponseListener2 {

    /**
     * The TextViews only display the beneficiary's details; the request takes its data from
     * beneficiary, the amount field and the selected radio button.
     */
    public TextView beneficiaryNameText, accountNumberText, bankText, ifscText;
    public TextInputEditText amountInput;
    public RadioGroup transferModeGroup;
    public Button transferButton;
    /**
     * Set in onCreate before anything else can run, because the screen finishes when the extra is
     * missing; onActivityResult relies on it being set.
     */
    public AEPSBeneficiary beneficiary;

    /**
     * Tags the EnterPIN launch so that onActivityResult ignores results from any other request.
     */
    public static final int PIN_REQUEST_CODE = 9874;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a_e_p_s_fund_transfer);

        getSupportActionBar().setTitle(R.string.fund_transfer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        beneficiaryNameText = findViewById(R.id.tvBeneficiaryName);
        accountNumberText = findViewById(R.id.tvAccountNumber);
        bankText = findViewById(R.id.tvBank);
        ifscText = findViewById(R.id.tvIFSCCode);
        amountInput = findViewById(R.id.txtAmount);
        transferModeGroup = findViewById(R.id.rgTransferMode);
        transferButton = findViewById(R.id.btnTransfer);

        Intent intent = getIntent();
        // Without a beneficiary there is nothing to pay to, so the screen closes at once.
        if (intent.hasExtra("Beneficiary")) {
            // The cast assumes the sender put an AEPSBeneficiary under this key; any other
            // Serializable would throw a ClassCastException here.
            beneficiary = (AEPSBeneficiary) intent.getSerializableExtra("Beneficiary");
            beneficiaryNameText.setText(beneficiary.getBeneficiary_name());
            accountNumberText.setText(beneficiary.getAccount_number());
            bankText.setText(beneficiary.getBank_name());
            ifscText.setText(beneficiary.getIfsc_code());
        } else {
            finish();
            return;
        }

        ViewUtils.setup(transferButton);
    }

    /** IMPS unless NEFT is checked. */
    public String selectedMode() {
        // Any checked button other than rbNEFT, or no checked button at all (id -1), maps to IMPS.
        return transferModeGroup.getCheckedRadioButtonId() == R.id.rbNEFT ? "NEFT" : "IMPS";
    }

    public void onTransferClick(View view) {
        BigDecimal amount;
        try {
            // Parsing through BigDecimal rejects text such as "abc" or an empty field (both become
            // zero), while "100.50" passes.
            amount = new BigDecimal(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }
        // Zero, negative and unparseable amounts are all rejected.
        if (amount.compareTo(BigDecimal.ZERO) < 1) {
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
            return;
        }

        String title = getResources().getString(R.string.fund_transfer);
        String message = getResources().getString(R.string.are_you_sure_you_want_to_transfer);
        // Yes dismisses the dialog and asks for the PIN. The transfer itself is not sent here but
        // only after EnterPIN returns.
        DialogButton positiveButton = new DialogButton(getResources().getString(R.string.yes), R.drawable.ic_baseline_check_30,
                new AbstractDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((AbstractDialog) dialog).dismiss();
                        Intent intent = new Intent(AEPSFundTransfer.this, EnterPIN.class);
                        // isRecharge and ServiceType are read by EnterPIN; the service type names
                        // the operation being authorised.
                        intent.putExtra("isRecharge", true);
                        intent.putExtra("ServiceType", "AePS Transfer");
                        startActivityForResult(intent, PIN_REQUEST_CODE);
                    }
                });
        DialogButton negativeButton = new DialogButton(getResources().getString(R.string.no), R.drawable.ic_baseline_close_24,
                new AbstractDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((AbstractDialog) dialog).dismiss();
                    }
                });
        new ConfirmDialog(this, title, message, false, positiveButton, negativeButton, -111, null).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The transfer is sent only for the PIN request, RESULT_OK and a Status extra of true.
        if (requestCode == PIN_REQUEST_CODE && resultCode == RESULT_OK && data != null
                && data.getBooleanExtra("Status", false)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("beneficiary_id", AppUtils.encryptAes(beneficiary.getBeneficiary_id()));
            // The amount is sent as the trimmed field text, not as the BigDecimal checked earlier,
            // so input such as "0100" goes out unchanged.
            params.put("amount", AppUtils.encryptAes(amountInput.getText().toString().trim()));
            params.put("transfer_mode", AppUtils.encryptAes(selectedMode()));
            // Every value is AES-encrypted through AppUtils before it is sent. This activity is
            // both the context and the ResponseListener2 that receives the reply.
            new ApiRequest(this, this, ApiUrls.AEPS_FUND_TRANSFER, params, this, Boolean.TRUE).execute();
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Network errors are ignored here. A reply without status or message throws a
        // JSONException, which is only logged.
        if (!isError) {
            try {
                JSONObject json = new JSONObject(response);
                String status = json.getString("status");
                String message = json.getString("message");
                // Only status "1" counts as success and closes the screen; any other status shows
                // the server's message and leaves the form open for another try.
                if (status.equals("1")) {
                    AppUtils.showToast(this, MessageType.SUCCESS, message);
                    finish();
                } else {
                    AppUtils.showToast(this, MessageType.ERROR, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button, returning to the beneficiary list.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
