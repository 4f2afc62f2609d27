/*
 * Transfers an entered amount to another wallet after a confirmation step and a PIN step.
 * onTransferClick validates the amount and shows a ConfirmDialog. Its Yes button starts EnterPIN
 * for a result with request code 9874. onActivityResult posts the amount and the encrypted
 * settlementType to ApiUrls.settlementTransfer only when the PIN screen returns a true "Status"
 * extra. onResponse reports the server's message. settlementType comes from the launching intent
 * and also selects the screen title.
 */
package com.fennotro.money_transfer.aeps;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.EnterPIN;
import com.fennotro.edigital_pe.R;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONObject;

import app.util.ValidationUtils;
import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.ResponseListener2;
import app.network.SettlementType;
import app.network.ViewUtils;
import app.dialog.ConfirmDialog;
import dev.shreyaspatil.MaterialDialog.model.DialogButton;
import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

public class SettlementTransfer extends AppCompatActivity implements ResponseListener2 {

    public EditText amountInput;
    public Button transferButton;
    public TextView helperText;
    /**
     * Stays 0 unless the intent carries a "SettlementType" extra.
     */
    public Integer settlementType = 0;
    /**
     * Upper limit on the entered amount, checked only while helperText is visible.
     */
    public Double maxAmount = 0.0;

    public void onTransferClick(View view) {
        BigDecimal amount;
        // Blank or non-numeric input becomes zero, which the next check rejects.
        try {
            amount = new BigDecimal(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }
        Boolean isValid = true;
        // compareTo(...) < 1 means the amount is zero or negative: "0" and "-5" are rejected,
        // while "0.01" passes.
        if (amount.compareTo(BigDecimal.ZERO) < 1) {
            isValid = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else if ((helperText.getVisibility() == View.VISIBLE) && (amount.doubleValue() > maxAmount)) {
            isValid = false;
            amountInput.setError(helperText.getText());
            amountInput.requestFocus();
        }

        if (isValid) {
            // Reuses the action-bar title that onCreate chose from the settlement type.
            String title = getSupportActionBar().getTitle().toString();
            String message = getResources().getString(R.string.are_you_sure_you_want_to_transfer);
            String positiveBtnText = getResources().getString(R.string.yes);
            AbstractDialog.OnClickListener callback1 = new AbstractDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface view, int which) {
                    ((AbstractDialog)view).dismiss();
                    Intent intent = new Intent(SettlementTransfer.this, EnterPIN.class);
                    intent.putExtra("isRecharge", true);
                    intent.putExtra("ServiceType", "AePS Settlement");
                    // PIN entry result is handled in onActivityResult
                    startActivityForResult(intent, 9874);
                }
            };
            DialogButton positiveButton = new DialogButton(positiveBtnText, R.drawable.ic_baseline_check_30, callback1);
            String negativeBtnText = getResources().getString(R.string.no);
            AbstractDialog.OnClickListener callback2 = new AbstractDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface view, int which) {
                    ((AbstractDialog)view).dismiss();
                }
            };
            DialogButton negativeButton = new DialogButton(negativeBtnText, R.drawable.ic_baseline_close_24, callback2);
            ConfirmDialog dialog = new ConfirmDialog(this, title, message, false, positiveButton, negativeButton, -111, null);
            dialog.show();
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
           try {
               // A body that is not a JSON object, or one without status or message, is only
               // logged, with no toast. Error responses produce no feedback here.
               JSONObject json = new JSONObject(response);
               String status = json.getString("status");
               String message = json.getString("message");
               // Only status "1" shows the message as a success toast and closes the screen.
               if (status.equals("1")) {
                   AppUtils.showToast(SettlementTransfer.this, MessageType.SUCCESS, message);
                   finish();
               } else {
                   AppUtils.showToast(SettlementTransfer.this, MessageType.ERROR, message);
               }
           } catch (Exception e) {
               e.printStackTrace();
           }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled PIN screen, another request code or a null result intent sends nothing.
        if (requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            Boolean status = ValidationUtils.getBooleanExtra(data, "Status", false);
            if (status) {
                HashMap<String, String> values = new HashMap<>();
                // The amount is read from the field again at this point, not taken from the
                // BigDecimal that onTransferClick validated.
                ValidationUtils.putText(amountInput, values, "amount");
                values.put("transfer_type", AppUtils.encryptAes(settlementType.toString()));

                new ApiRequest(this, this, ApiUrls.settlementTransfer, values, this, Boolean.TRUE).execute();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settlement_transfer);

        getSupportActionBar().setTitle(R.string.transfer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        amountInput = findViewById(R.id.txtAmount);
        transferButton = findViewById(R.id.btnTransfer);
        helperText = findViewById(R.id.tvHelperText);

        Intent intent = getIntent();
        // When the extra is present, RECHARGE selects the recharge-wallet title and any other
        // value the DMT-wallet title; without it the generic transfer title stays.
        if (intent.hasExtra("SettlementType")) {
            settlementType = intent.getIntExtra("SettlementType", 0);
            if (settlementType.compareTo(SettlementType.RECHARGE) == 0) {
                getSupportActionBar().setTitle(R.string.transfer_to_recharge_wallet);
            } else {
                getSupportActionBar().setTitle(R.string.transfer_to_dmt_wallet);
            }
        }

        ViewUtils.setup(transferButton);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow acts like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
