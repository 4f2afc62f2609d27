/*
 * Collects a transaction ID and a comment and raises a dispute on that transaction. The ID is
 * checked against the server whenever its field changes focus, and any edit to it hides the submit
 * button until that check answers TRANSACTION_FOUND. currentRequest records which of the two
 * requests was sent last, so onResponse can tell a validation reply from a submission reply. An
 * "isDMT" extra adds an encrypted dispute_type of "2" to both requests. A successful submission
 * returns RESULT_OK to the caller and closes the screen.
 */
package com.fennotro.other_services;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;

import java.util.HashMap;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.FormTextWatcher;
import app.network.MessageType;
import app.network.RequestTypes;
import app.network.ResponseListener2;
import app.network.ViewUtils;

public class Dispute extends AppCompatActivity implements ResponseListener2 {

    public TextInputEditText txtTransactionId, txtComment;
    public Button btnSubmit;

    // Tells which request the next server response belongs to
    public Integer currentRequest = 0;
    /**
     * Two distinct tags for currentRequest, compared with compareTo in onResponse; they only need
     * to differ from each other.
     */
    public final Integer requestSubmit = 1, requestValidate = 2;
    /**
     * Taken from the launching intent; when true it marks every request as the "2" dispute type.
     */
    public Boolean isDmt = Boolean.FALSE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dispute);
        getSupportActionBar().setTitle(R.string.dispute_settlement);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtTransactionId = findViewById(R.id.txtTransactionID);
        txtComment = findViewById(R.id.txtComment);
        btnSubmit = findViewById(R.id.btnSubmit);

        txtComment.addTextChangedListener(new FormTextWatcher(txtComment));

        Intent intent = getIntent();
        // A supplied ID is filled in and locked; the text watcher is added later, so this setText
        // does not hide the submit button.
        if (intent.hasExtra("TransactionID")) {
            txtTransactionId.setText(intent.getStringExtra("TransactionID"));
            txtTransactionId.setEnabled(false);
        }

        if(intent.hasExtra("isDMT")){
            isDmt = intent.getBooleanExtra("isDMT", false);
        }

        txtTransactionId.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!FormInputHelper.textEquals(txtTransactionId, "")) {
                    HashMap<String, String> map = new HashMap<>();
                    FormInputHelper.putEncodedText(txtTransactionId, map, "txn_id");
                    if(isDmt)
                        map.put("dispute_type", AppUtils.encryptAes("2"));
                    // Set before the request runs so its reply is routed to the validation branch.
                    currentRequest = requestValidate;
                    new ApiRequest(Dispute.this, Dispute.this, ApiUrls.DISPUTE_VALIDATE, map, Dispute.this, Boolean.TRUE).execute();
                }
            }
        });

        txtTransactionId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit voids the earlier validation, so submitting stays impossible until the
                // server confirms the new ID.
                btnSubmit.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ViewUtils.applyStyle(btnSubmit);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onSubmitClick(View view) {
        Boolean valid = Boolean.TRUE;

        // Only the first empty field, ID before comment, gets an error and the focus.
        if (FormInputHelper.textEquals(txtTransactionId, "")) {
            valid = Boolean.FALSE;
            txtTransactionId.setError(getResources().getString(R.string.please_enter_transaction_id));
            txtTransactionId.requestFocus();
        } else if (FormInputHelper.textEquals(txtComment, "")) {
            valid = Boolean.FALSE;
            txtComment.setError(getResources().getString(R.string.please_enter_comment));
            txtComment.requestFocus();
        }

        if (valid) {
            // Hiding the button blocks a second submission while this one is pending; onResponse
            // shows it again.
            btnSubmit.setVisibility(View.GONE);

            HashMap<String, String> map = new HashMap<>();
            FormInputHelper.putEncodedText(txtComment, map, "msg");
            FormInputHelper.putEncodedText(txtTransactionId, map, "txn_id");
            if(isDmt)
                map.put("dispute_type", AppUtils.encryptAes("2"));
            currentRequest = requestSubmit;
            new ApiRequest(Dispute.this, Dispute.this, ApiUrls.DISPUTE_SUBMIT, map, Dispute.this, Boolean.TRUE).execute();
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Every reply, including errors, shows the button again; the validation branch then hides
        // it unless the transaction was found.
        btnSubmit.setVisibility(View.VISIBLE);

        if (!isError) {
            if (currentRequest.compareTo(requestSubmit) == 0) {
                if (response.equals(RequestTypes.DISPUTE_RAISED.toString())) {
                    AppUtils.showToast(Dispute.this, MessageType.SUCCESS, getResources().getString(R.string.dispute_raised_successfully));
                    txtTransactionId.setText("");
                    txtComment.setText("");
                    // DisputeSummary checks only the request code and RESULT_OK, so this result
                    // code makes it reload its list.
                    setResult(RESULT_OK, new Intent(this, DisputeSummary.class));
                    finish();
                } else if (response.equals(RequestTypes.DISPUTE_NOT_RAISED.toString())) {
                    AppUtils.showToast(Dispute.this, MessageType.ERROR, getResources().getString(R.string.unable_to_raise_dispute));
                } else if (response.equals(RequestTypes.DISPUTE_ALREADY_RAISED.toString())) {
                    AppUtils.showToast(Dispute.this, MessageType.WARNING, getResources().getString(R.string.dispute_already_raised));
                }
            } else if (currentRequest.compareTo(requestValidate) == 0) {
                btnSubmit.setVisibility(View.GONE);
                // Only TRANSACTION_FOUND brings the button back; any other reply leaves it hidden.
                if (response.equals(RequestTypes.TRANSACTION_FOUND.toString())) {
                    btnSubmit.setVisibility(View.VISIBLE);
                } else if (response.equals(RequestTypes.TRANSACTION_NOT_FOUND.toString())) {
                    txtTransactionId.setError(getResources().getString(R.string.transaction_id_not_available));
                    txtTransactionId.requestFocus();
                }
            }
        }
    }
}
