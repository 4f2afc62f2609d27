/*
 * Lets the user send an amount to one of their saved offline banks. onCreate calls loadBankList;
 * the reply fills the bank suggestions, and an empty list opens AddBank with request code 1, whose
 * RESULT_OK reloads the list. onTransferClick checks bank and amount, asks for confirmation, then
 * opens EnterPIN with request code 9874. When that returns RESULT_OK with a true "Status" extra,
 * the transfer is posted. Both requests answer into the same onResponse, so requestType must be
 * set before each call so the reply is read the right way.
 */
package com.fennotro.money_transfer.aeps.eko;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.EnterPIN;
import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;
import com.fennotro.other_services.AddBank;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.dialog.ConfirmDialog;
import dev.shreyaspatil.MaterialDialog.model.DialogButton;
import app.eko.handlers.BankItemClickListener;
import app.network.ApiRequest;
import app.network.ResponseListener2;
import app.network.ViewUtils;
import app.network.MessageType;
import app.network.AppUtils;
import app.network.ApiUrls;
import network.BankEntry;
import app.util.ValidationUtils;
import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

public class EkoOfflineBankTransfer extends AppCompatActivity implements ResponseListener2 {

    public TextView bankIdView;
    public AutoCompleteTextView bankView;
    public TextInputEditText amountInput;
    public Button transferButton;

    // Which request the next response belongs to
    public Integer requestType = 0;
    /**
     * The two values requestType takes; compareTo on Integer compares values, not object identity.
     * The starting value 0 matches neither, so a reply arriving before any request is ignored.
     */
    public final Integer BANK_LIST_REQUEST = 1, TRANSFER_REQUEST = 2;

    /**
     * Rebuilt on every bank-list reply and passed to BankEntry.isValid when the user taps
     * transfer.
     */
    public ArrayList<BankEntry> bankItems = new ArrayList<>();

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            if (requestType.compareTo(BANK_LIST_REQUEST) == 0) {
                // Starting from a new list means a reload replaces the old entries instead of
                // adding to them; if parsing fails partway, the entries read before the failure
                // are kept.
                bankItems = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String id = jsonObject.getString("id");
                        String name = jsonObject.getString("name");
                        BankEntry bankItem = new BankEntry(id, name);
                        bankItems.add(bankItem);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // The adapter is set even after a parse failure, so the field suggests whatever
                // was read.
                ArrayAdapter<BankEntry> adapter = new ArrayAdapter<BankEntry>(this, R.layout.list_item, R.id.txt, bankItems);
                bankView.setAdapter(adapter);
                bankView.setThreshold(3);
                bankView.setOnItemClickListener(new BankItemClickListener(this));

                // No bank yet: let the user add one first
                if (bankItems.size() == 0) {
                    Intent intent = new Intent(this, AddBank.class);
                    intent.putExtra("isOfflineTransfer", true);
                    // Request code 1 is matched in onActivityResult; only RESULT_OK reloads the
                    // list, so backing out of AddBank leaves the list empty.
                    startActivityForResult(intent, 1);
                }
            } else if (requestType.compareTo(TRANSFER_REQUEST) == 0) {
                try {
                    JSONObject json = new JSONObject(response);
                    String status = json.getString("status");
                    String message = json.getString("message");

                    // On status "1" the screen closes; any other status keeps it open so the user
                    // can retry.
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
    }

    /**
     * Checks in order that a bank id is set, that the bank passes BankEntry.isValid with the id,
     * typed name and loaded list, and that the amount is above zero; the first failure shows its
     * message and stops. Nothing is sent from here.
     */
    public void onTransferClick(View view) {
        Boolean valid = true;
        BigDecimal amount = BigDecimal.ZERO;
        try {
            // A blank or non-numeric amount throws, the empty catch swallows it, and amount stays
            // at zero, so it fails the amount check instead of crashing.
            amount = new BigDecimal(amountInput.getText().toString().trim());
        } catch (Exception e) {}

        if (ValidationUtils.textViewEquals(bankIdView, "")) {
            valid = false;
            AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_enter_bank));
        } else if (!BankEntry.isValid(FormInputHelper.getTrimmedText(bankIdView), FormInputHelper.getInputText(bankView), bankItems)) {
            valid = false;
            AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_bank));
        } else if (amount.compareTo(BigDecimal.ZERO) < 1) {
            valid = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        }

        if (valid) {
            // Ask for confirmation, then for the PIN
            String title = getResources().getString(R.string.transfer);
            String message = getResources().getString(R.string.are_you_sure_you_want_to_transfer);
            String positiveBtnText = getResources().getString(R.string.yes);
            AbstractDialog.OnClickListener positiveBtnClick = new AbstractDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((AbstractDialog) dialog).dismiss();
                    // The transfer itself happens only when this PIN screen returns to
                    // onActivityResult with request code 9874.
                    Intent intent = new Intent(EkoOfflineBankTransfer.this, EnterPIN.class);
                    intent.putExtra("isRecharge", true);
                    intent.putExtra("ServiceType", "Offline Bank Transfer");
                    startActivityForResult(intent, 9874);
                }
            };
            DialogButton positiveBtn = new DialogButton(positiveBtnText, R.drawable.ic_baseline_check_30, positiveBtnClick);

            String negativeBtnText = getResources().getString(R.string.no);
            AbstractDialog.OnClickListener negativeBtnClick = new AbstractDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((AbstractDialog) dialog).dismiss();
                }
            };
            DialogButton negativeBtn = new DialogButton(negativeBtnText, R.drawable.ic_baseline_close_24, negativeBtnClick);
            new ConfirmDialog(this, title, message, false, positiveBtn, negativeBtn, -111, null).show();
        }
    }

    /**
     * Sets requestType before the call so the reply is parsed as a bank list; it also runs again
     * after AddBank succeeds.
     */
    public final void loadBankList() {
        requestType = BANK_LIST_REQUEST;
        new ApiRequest(this, this, ApiUrls.OFFLINE_BANK_LIST, new HashMap<>(), this, true).execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                loadBankList();
            }
        } else if (requestCode == 9874) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // A missing "Status" extra counts as false, so only an explicit true from the
                    // PIN screen sends the transfer.
                    Boolean status = ValidationUtils.getBooleanExtra(data, "Status", false);
                    if (status) {
                        HashMap<String, String> jsonParams = new HashMap<>();
                        // Bank id and amount are read from the views now, after the PIN screen
                        // returns, not at the moment they were checked.
                        ValidationUtils.putTextValue(bankIdView, jsonParams, "bank_id");
                        FormInputHelper.putEncodedText(amountInput, jsonParams, "amount");
                        // Set before execute so onResponse treats the reply as a transfer result.
                        requestType = TRANSFER_REQUEST;
                        new ApiRequest(this, this, ApiUrls.OFFLINE_TRANSFER, jsonParams, this, true).execute();
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eko_offline_bank_transfer);

        getSupportActionBar().setTitle(R.string.offline_bank_transfer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        bankIdView = (TextView) findViewById(R.id.tvBankID);
        bankView = (AutoCompleteTextView) findViewById(R.id.txtBank);
        amountInput = (TextInputEditText) findViewById(R.id.txtAmount);
        transferButton = (Button) findViewById(R.id.btnTransfer);

        loadBankList();

        ViewUtils.applyTouchEffect(transferButton);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
