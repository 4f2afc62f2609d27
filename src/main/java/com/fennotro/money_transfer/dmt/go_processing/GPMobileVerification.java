/*
 * Takes a sender's mobile number through an in-app keyboard, checks that it has exactly 10
 * characters, and posts it to the mobile verification endpoint. The reply's status picks one of
 * three dialogs. For a verified sender, Continue goes to GPVerificationCode when the reply's otp
 * is "1", or to GPBeneficiaries otherwise. For an unregistered sender it goes to
 * GPSenderRegistration. A notice only closes the dialog. Any other status, or an error reply,
 * shows nothing, and leaving for another screen always finishes this one.
 */
package com.fennotro.money_transfer.dmt.go_processing;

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

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;
import com.fennotro.views.InAppKeyboard;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.BooleanCallback;
import app.network.MessageType;
import app.network.RequestTypes;
import app.network.ResponseListener2;
import app.network.ViewUtils;

public class GPMobileVerification extends AppCompatActivity implements BooleanCallback, ResponseListener2 {

    public TextInputEditText mobileNumberInput;
    public InAppKeyboard keyboard;

    /**
     * Submit callback from the in-app keyboard. Empty input is checked first with its own message.
     * The length must then be exactly 10 and hasText must hold, both under the invalid-number
     * message.
     */
    @Override
    public void onResult(Boolean status) {
        if (status) {
            Boolean cancel = false;
            if (FormInputHelper.textEquals(mobileNumberInput, "")) {
                cancel = true;
                AppUtils.showToast(GPMobileVerification.this, MessageType.ERROR,  getResources().getString(R.string.please_enter_mobile_number));
            } else if (FormInputHelper.getTextLength(mobileNumberInput) != 10 || !FormInputHelper.hasText(mobileNumberInput)) {
                cancel = true;
                AppUtils.showToast(GPMobileVerification.this, MessageType.ERROR,  getResources().getString(R.string.please_enter_valid_mobile_number));
            }
            if (!cancel) {
                HashMap<String, String> data = new HashMap<>();
                // The trimmed number is encrypted for the request, but the intents below carry it
                // unencrypted.
                data.put("mobile_number", AppUtils.encryptAes(mobileNumberInput.getText().toString().trim()));
                new ApiRequest(GPMobileVerification.this, this, ApiUrls.GP_MOBILE_VERIFICATION, data, this, true).execute();
            }
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Error replies are dropped silently, and a malformed body is only logged by the catch
        // below.
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                String msg = jsonObject.getString("message");

                // The builder and layout are prepared before the status is known. The dialog can't
                // be cancelled, so only Continue closes it.
                AlertDialog.Builder builder = new AlertDialog.Builder(GPMobileVerification.this);
                builder.setCancelable(false);
                View dialogLayout = LayoutInflater.from(GPMobileVerification.this).inflate(R.layout.verify_dialog, null);
                TextView titleView = dialogLayout.findViewById(R.id.tvTitle);
                ImageView imageView = dialogLayout.findViewById(R.id.ivImage);
                // Hidden in all three branches below, so the number and name views inside it stay
                // unseen.
                LinearLayout senderExistsLayout = dialogLayout.findViewById(R.id.sender_exists_layout);
                TextView mobileNumberView = dialogLayout.findViewById(R.id.tvMobileNumber);
                TextView senderNameView = dialogLayout.findViewById(R.id.tvSenderName);
                Button continueButton = dialogLayout.findViewById(R.id.btnContinue);
                if (status.equals(RequestTypes.SENDER_VERIFIED.toString())) {
                    // Read before the dialog is built, so a missing otp key throws and no dialog
                    // appears.
                    String otp = jsonObject.getString("otp");
                    senderExistsLayout.setVisibility(View.GONE);
                    titleView.setText(msg);
                    titleView.setTextColor(getResources().getColor(R.color.green));
                    imageView.setImageResource(R.drawable.ic_baseline_check_circle_green_24);
                    builder.setView(dialogLayout);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    // The listener is attached after show(). That works because a click can only
                    // come after the dialog is on screen.
                    continueButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Only the exact string "1" leads to the code screen; any other value
                            // goes straight to the beneficiary list.
                            if (otp.equals("1")) {
                                // trans_id is read only on click. If it is missing, the code
                                // screen is launched with an empty transaction id.
                                String transactionId = "";
                                try {
                                    transactionId = jsonObject.getString("trans_id");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Intent intent = new Intent(GPMobileVerification.this, GPVerificationCode.class);
                                intent.putExtra("MobileNumber", mobileNumberInput.getText().toString().trim());
                                intent.putExtra("TransactionID", transactionId);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(GPMobileVerification.this, GPBeneficiaries.class);
                                FormInputHelper.putTextExtra(mobileNumberInput, intent, "MobileNumber");
                                startActivity(intent);
                            }
                            // Runs after either startActivity, so back navigation does not return
                            // to this screen.
                            finish();
                        }
                    });
                    ViewUtils.styleButton(continueButton);
                } else if (status.equals(RequestTypes.SENDER_NOT_REGISTERED.toString())) {
                    senderExistsLayout.setVisibility(View.GONE);
                    titleView.setText(msg);
                    titleView.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                    imageView.setImageResource(R.drawable.ic_baseline_error_red_24);
                    builder.setView(dialogLayout);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    continueButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            Intent intent = new Intent(GPMobileVerification.this, GPSenderRegistration.class);
                            FormInputHelper.putTextExtra(mobileNumberInput, intent, "MobileNumber");
                            startActivity(intent);
                            finish();
                        }
                    });
                    ViewUtils.styleButton(continueButton);
                } else if (status.equals(RequestTypes.SENDER_NOTICE.toString())) {
                    senderExistsLayout.setVisibility(View.GONE);
                    titleView.setText(msg);
                    titleView.setTextColor(getResources().getColor(R.color.yellow));
                    imageView.setImageResource(R.drawable.ic_baseline_info_24);
                    builder.setView(dialogLayout);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    continueButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    ViewUtils.styleButton(continueButton);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g_p_mobile_verification);

        mobileNumberInput = findViewById(R.id.txtMobileNumber);
        keyboard = findViewById(R.id.keyboard);

        mobileNumberInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
        // Touches are consumed by the listener below, so the system keyboard never opens for this
        // field.
        mobileNumberInput.setTextIsSelectable(true);
        // Consume touches so input comes only from the in-app keyboard
        mobileNumberInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // After every edit, if FormInputHelper.hasText rejects the field, an inline error is set
        // and focus returns to the field.
        mobileNumberInput.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                if (!FormInputHelper.hasText(mobileNumberInput)) {
                    mobileNumberInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileNumberInput.requestFocus();
                }
            }
        });

        // The keyboard types into the number field through this connection, and its submit key
        // calls onResult.
        InputConnection ic = mobileNumberInput.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(ic);
        keyboard.setSubmitListener(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
