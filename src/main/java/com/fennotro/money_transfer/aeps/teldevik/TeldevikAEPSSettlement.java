/*
 * Settlement screen that shows the beneficiary passed in from the list screen and sends a
 * settlement of the entered amount to it. onTransferClick validates the input, asks for
 * confirmation, then opens EnterPIN with request code 9874. onActivityResult posts the request
 * only if that screen returns RESULT_OK with a true Status extra. onResponse closes the screen on
 * status 1 or 3 and keeps it open on any other status.
 */
package com.fennotro.money_transfer.aeps.teldevik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.EnterPIN;
import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;
import com.fennotro.money_transfer.aeps.teldevik.data.TeldevikAEPSBeneficiary;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONObject;

import app.dialog.ConfirmDialog;
import dev.shreyaspatil.MaterialDialog.model.DialogButton;
import app.util.ValidationUtils;
import app.network.NetworkUtils;
import app.network.ApiRequest;
import app.network.ResponseListener2;
import app.network.MessageType;
import app.network.AppUtils;
import app.network.ApiUrls;
import dev.shreyaspatil.MaterialDialog.AbstractDialog;

public class TeldevikAEPSSettlement extends AppCompatActivity implements ResponseListener2 {

    /**
     * Set only from the intent extra. It stays null when the screen is opened without one, and
     * onTransferClick rejects that case.
     */
    public TeldevikAEPSBeneficiary beneficiary;
    public TextInputEditText nameInput, accountInput, bankInput, ifscInput, amountInput;

    public void onTransferClick(View view) {
        BigDecimal enteredAmount;
        try {
            // Any text that does not parse, including empty text, becomes zero and then fails the
            // amount check below.
            enteredAmount = new BigDecimal(amountInput.getText().toString().trim());
        } catch (Exception e) {
            enteredAmount = BigDecimal.ZERO;
        }

        Boolean isValidated = false;
        if (beneficiary == null) {
            AppUtils.showToast(TeldevikAEPSSettlement.this, MessageType.ERROR, getResources().getString(R.string.please_select_beneficiary));
        } else if (enteredAmount.compareTo(BigDecimal.ZERO) < 1) {
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else {
            isValidated = true;
        }

        if (isValidated) {
            // The confirmation dialog reuses the action bar title as its title.
            String title = getSupportActionBar().getTitle().toString();
            String msg = getResources().getString(R.string.are_you_sure_you_want_to_transfer);
            String positiveBtnLabel = getResources().getString(R.string.yes);
            DialogButton positiveBtn = new DialogButton(positiveBtnLabel, R.drawable.ic_baseline_check_30, (dialog, which) -> {
                ((AbstractDialog) dialog).dismiss();
                Intent intent = new Intent(TeldevikAEPSSettlement.this, EnterPIN.class);
                // These extras describe to EnterPIN what it is authorising. Its result returns to
                // onActivityResult under 9874.
                intent.putExtra("isRecharge", true);
                intent.putExtra("ServiceType", "Teldevik AePS Settlement");
                startActivityForResult(intent, 9874);
            });
            String negativeBtnLabel = getResources().getString(R.string.no);
            DialogButton negativeBtn = new DialogButton(negativeBtnLabel, R.drawable.ic_baseline_close_24, (dialog, which) -> ((AbstractDialog) dialog).dismiss());
            new ConfirmDialog(TeldevikAEPSSettlement.this, title, msg,false, positiveBtn, negativeBtn, -111, null).show();
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");

                // Status "3" is shown as info rather than success, but like "1" it falls through
                // to finish. Only other statuses return early and keep the screen open.
                if (status.equals("1")) {
                    AppUtils.showToast(TeldevikAEPSSettlement.this, MessageType.SUCCESS, message);
                } else if (status.equals("3")) {
                    AppUtils.showToast(TeldevikAEPSSettlement.this, MessageType.INFO, message);
                } else {
                    AppUtils.showToast(TeldevikAEPSSettlement.this, MessageType.ERROR, message);
                    return;
                }
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 9874) && (resultCode == Activity.RESULT_OK)) {
            if ((data != null) && (ValidationUtils.getBooleanExtra(data, "Status", false))) {
                DecimalFormat decimalFormat = new DecimalFormat();
                decimalFormat.setMinimumFractionDigits(4);
                decimalFormat.setMaximumFractionDigits(4);

                HashMap<String, String> userData = new HashMap<>();
                // The amount is sent from the field text as typed, read again here, not as the
                // BigDecimal validated in onTransferClick.
                FormInputHelper.putEncodedText(amountInput, userData, "amount");
                // Each beneficiary field and the device IP are passed through AppUtils.encryptAes
                // before sending.
                userData.put("account", AppUtils.encryptAes(beneficiary.getAccount()));
                userData.put("ifsc", AppUtils.encryptAes(beneficiary.getIfsc()));
                userData.put("name", AppUtils.encryptAes(beneficiary.getName()));
                userData.put("bankname", AppUtils.encryptAes(beneficiary.getBankname()));
                userData.put("beneid", AppUtils.encryptAes(beneficiary.getBene_id()));
                userData.put("ip", AppUtils.encryptAes(NetworkUtils.getIpAddress(TeldevikAEPSSettlement.this)));

                new ApiRequest(TeldevikAEPSSettlement.this, TeldevikAEPSSettlement.this, ApiUrls.TELDEVIK_AEPS_SETTLEMENT, userData, TeldevikAEPSSettlement.this, true).execute();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teldevik_aepssettlement);

        getSupportActionBar().setTitle(R.string.aeps_settlement);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        nameInput = findViewById(R.id.txtBeneficiaryName);
        bankInput = findViewById(R.id.txtBeneficiaryBank);
        accountInput = findViewById(R.id.txtAccountNumber);
        ifscInput = findViewById(R.id.txtIFSCCode);
        amountInput = findViewById(R.id.txtAmount);

        Intent intent = getIntent();
        if (intent.hasExtra("Beneficiary")) {
            // These fields only display the beneficiary. When sending, only amountInput is read
            // back, while the other values come from the beneficiary object.
            beneficiary = (TeldevikAEPSBeneficiary) intent.getSerializableExtra("Beneficiary");
            nameInput.setText(beneficiary.getName());
            bankInput.setText(beneficiary.getBankname());
            accountInput.setText(beneficiary.getAccount());
            ifscInput.setText(beneficiary.getIfsc());
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
