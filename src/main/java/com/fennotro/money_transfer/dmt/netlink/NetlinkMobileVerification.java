/*
 * Collects a ten-digit mobile number through an in-app keyboard, checks it with the server, and
 * routes the user by the returned status. The keyboard's submit calls onResult, which validates
 * the input before sendVerification posts the number. Status "1" forwards the sender's details to
 * NetlinkBeneficiaries and closes this screen. Status "2" opens sender registration under request
 * code 1234, and a successful registration result re-sends verification for the same number.
 */
package com.fennotro.money_transfer.dmt.netlink;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;
import com.fennotro.views.InAppKeyboard;

import java.util.HashMap;

import org.json.JSONObject;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.BooleanCallback;
import app.network.MessageType;
import app.network.ResponseListener2;

public class NetlinkMobileVerification extends AppCompatActivity implements BooleanCallback, ResponseListener2 {

    public TextInputEditText mobileInput;
    public InAppKeyboard keyboard;

    @Override
    public void onResult(Boolean isValid) {
        boolean result = true;
        if (FormInputHelper.textEquals(mobileInput, "")) {
            result = false;
            AppUtils.showToast(NetlinkMobileVerification.this, MessageType.ERROR, getResources().getString(R.string.please_enter_mobile_number));
        } else if (FormInputHelper.getTextLength(mobileInput) != 10 || !FormInputHelper.hasText(mobileInput)) {
            result = false;
            AppUtils.showToast(NetlinkMobileVerification.this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_mobile_number));
        }

        if (result) {
            sendVerification();
        }
    }

    /**
     * Reads the field at call time, so a retry after registration re-sends whatever number is
     * still in the input.
     */
    public final void sendVerification() {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile_number", AppUtils.encryptAes(mobileInput.getText().toString().trim()));
        new ApiRequest(NetlinkMobileVerification.this, this, ApiUrls.NETLINK_SENDER_VERIFICATION, params, NetlinkMobileVerification.this, true).execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                // "message" is required in every reply, including success; if it is absent, the
                // catch drops the whole response.
                String message = jsonObject.getString("message");

                if (status.equals("1")) {
                    String name = jsonObject.getString("name");
                    String mobileNumber = jsonObject.getString("mobile");
                    String senderId = jsonObject.getString("senderID");
                    String remainingLimit = jsonObject.getString("remainingLimit");
                    String consumed = jsonObject.getString("consumed");

                    // These extra keys must match the five that NetlinkBeneficiaries requires; if
                    // any is missing there, that screen loads nothing. The call to finish removes
                    // this screen from the back stack.
                    Intent intent = new Intent(NetlinkMobileVerification.this, NetlinkBeneficiaries.class);
                    intent.putExtra("name", name);
                    intent.putExtra("mobile", mobileNumber);
                    intent.putExtra("sender_id", senderId);
                    intent.putExtra("remaining_limit", remainingLimit);
                    intent.putExtra("consumed", consumed);
                    startActivity(intent);
                    finish();
                } else if (status.equals("2")) {
                    AppUtils.showToast(NetlinkMobileVerification.this, MessageType.ERROR, message);
                    // The registration screen receives the plain trimmed number, unlike the
                    // encrypted value sent to the server.
                    Intent intent = new Intent(NetlinkMobileVerification.this, NetlinkSenderRegistration.class);
                    intent.putExtra("MobileNumber", mobileInput.getText().toString().trim());
                    startActivityForResult(intent, 1234);
                } else {
                    AppUtils.showToast(NetlinkMobileVerification.this, MessageType.ERROR, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1234 matches the registration launch above; only a RESULT_OK return triggers a retry.
        if (requestCode == 1234 && resultCode == RESULT_OK) {
            sendVerification();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_netlink_mobile_verification);

        mobileInput = findViewById(R.id.txtMobileNumber);
        keyboard = findViewById(R.id.keyboard);

        // Keeping a text input type and selectable text preserves the cursor and selection while
        // touches are swallowed below.
        mobileInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
        mobileInput.setTextIsSelectable(true);
        // Consume touches so the system keyboard stays hidden; input comes from the in-app keyboard
        mobileInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including key presses from the in-app keyboard, and flags
                // the field whenever hasText fails.
                if (!FormInputHelper.hasText(mobileInput)) {
                    mobileInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileInput.requestFocus();
                }
            }
        });

        // The keyboard writes through this connection directly into mobileInput. Its submit action
        // calls this activity's onResult, which is the BooleanCallback.
        InputConnection conn = mobileInput.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(conn);
        keyboard.setSubmitListener(this);
    }
}
