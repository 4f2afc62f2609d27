/*
 * Takes a ten-digit mobile number typed on an in-app keyboard, checks it, and asks the server
 * whether a DMT sender exists for that number. onCreate sends the field's input through the
 * InAppKeyboard and registers this activity as the keyboard's submit listener. onResult checks the
 * number and sends it encrypted, then onResponse shows a dialog that cannot be cancelled. The
 * dialog's continue button opens either the beneficiaries screen or the sender registration screen
 * and closes this one. Responses with any other status, or that fail to parse, show nothing.
 */
package com.fennotro.money_transfer.dmt;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;
import com.fennotro.views.InAppKeyboard;

import java.util.HashMap;

import org.json.JSONObject;

import app.network.RequestTypes;
import app.network.ApiRequest;
import app.network.ResponseListener2;
import app.network.ViewUtils;
import app.network.MessageType;
import app.network.AppUtils;
import app.network.ApiUrls;
import app.network.BooleanCallback;

public class DMTMobileVerification extends AppCompatActivity implements BooleanCallback, ResponseListener2 {

    public TextInputEditText mobileNumberInput;
    public InAppKeyboard keyboard;

    /**
     * Registered as the keyboard's submit listener in onCreate; a false result does nothing.
     */
    @Override
    public void onResult(Boolean result) {
        if(result) {
            Boolean valid = false;

            // The checks run in order, so an empty field gets its own message before the length
            // rule is tried. For example, "98765" fails the length check and shows the
            // invalid-number message, while a ten-character value that also passes hasText is
            // sent.
            if(FormInputHelper.textEquals(mobileNumberInput, "")) {
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_enter_mobile_number));
            } else if((FormInputHelper.getTextLength(mobileNumberInput) != 10) || !FormInputHelper.hasText(mobileNumberInput)) {
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_mobile_number));
            } else {
                valid = true;
            }

            if (valid) {
                HashMap<String, String> params = new HashMap<>();
                // The number is trimmed before encryption, and the same trimmed text is shown
                // later in the success dialog.
                params.put("mobile_number", AppUtils.encryptAes(mobileNumberInput.getText().toString().trim()));

                ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.DMT_MOBILE_VERIFICATION, params, this, true);
                apiRequest.execute();
            }
        }
    }

    /**
     * On error no dialog is shown. JSON missing "status" or "message" lands in the catch and is
     * only printed.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        if(!isError) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The dialog cannot be cancelled, so the continue button is the only way out of
                // it, and that button always moves on to another screen.
                builder.setCancelable(false);
                View dialogView = LayoutInflater.from(this).inflate(R.layout.verify_dialog, null);
                TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
                ImageView ivImage = dialogView.findViewById(R.id.ivImage);
                LinearLayout sender_exists_layout = dialogView.findViewById(R.id.sender_exists_layout);
                TextView tvMobileNumber = dialogView.findViewById(R.id.tvMobileNumber);
                TextView tvSenderName = dialogView.findViewById(R.id.tvSenderName);
                Button btnContinue = dialogView.findViewById(R.id.btnContinue);

                // Sender found. A missing "name" key throws before the dialog is built, so in that
                // case no dialog appears.
                if(status.equals(RequestTypes.TYPE_ALIAS_B0.toString())) {
                    String name = jsonObject.getString("name");

                    tvTitle.setText(message);
                    tvTitle.setTextColor(getResources().getColor(R.color.green));
                    ivImage.setImageResource(R.drawable.ic_baseline_check_circle_green_24);
                    tvMobileNumber.setText(mobileNumberInput.getText().toString().trim());
                    tvSenderName.setText(name);
                    builder.setView(dialogView);
                    AlertDialog dialog = builder.create();
                    dialog.show();

                    // The listener is set after show(); the button belongs to dialogView, which
                    // the dialog already displays, so it still takes effect. The typed number and
                    // the sender name shown in the dialog are passed on as extras. This activity
                    // then finishes, so going back does not return to it.
                    btnContinue.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            Intent intent = new Intent(DMTMobileVerification.this, DMTBeneficiaries.class);
                            FormInputHelper.putTextExtra(mobileNumberInput, intent, "MobileNumber");
                            FormInputHelper.putTextViewExtra(tvSenderName, intent, "SenderName");
                            startActivity(intent);
                            finish();
                        }
                    });

                    ViewUtils.applyButtonEffect(btnContinue);
                } else if(status.equals(RequestTypes.TYPE_ALIAS_C0.toString())) {
                    sender_exists_layout.setVisibility(View.GONE);

                    tvTitle.setText(message);
                    tvTitle.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                    ivImage.setImageResource(R.drawable.ic_baseline_error_red_24);
                    builder.setView(dialogView);
                    AlertDialog dialog = builder.create();
                    dialog.show();

                    btnContinue.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            Intent intent = new Intent(DMTMobileVerification.this, DMTSenderRegistration.class);
                            FormInputHelper.putTextExtra(mobileNumberInput, intent, "MobileNumber");
                            startActivity(intent);
                            finish();
                        }
                    });

                    ViewUtils.applyButtonEffect(btnContinue);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_m_t_mobile_verification);

        mobileNumberInput = findViewById(R.id.txtMobileNumber);
        keyboard = findViewById(R.id.keyboard);

        // Typing comes from the in-app keyboard instead. The touch listener below consumes every
        // touch, so taps never reach the field's own handling, while its text stays selectable.
        mobileNumberInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
        mobileNumberInput.setTextIsSelectable(true);
        mobileNumberInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Only afterTextChanged does any work. Whenever hasText reports false after an edit, the
        // field shows the invalid-number error and takes focus.
        mobileNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!FormInputHelper.hasText(mobileNumberInput)) {
                    mobileNumberInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileNumberInput.requestFocus();
                }
            }
        });

        // The input connection is created from a fresh EditorInfo and handed to the in-app
        // keyboard, so its key presses edit this field.
        InputConnection ic = mobileNumberInput.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(ic);

        keyboard.setSubmitListener(this);
    }

    /**
     * Goes back first, then passes to the default up-navigation handling.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
