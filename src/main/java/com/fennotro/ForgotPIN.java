/*
 * Requests a PIN reset: the Continue button sends an empty request to the forgot-PIN endpoint, and
 * the reply decides what happens next. A TYPE_ALIAS_H reply returns to the previous screen, such
 * as the PIN entry that opened this one. A CANCEL_FAILED reply shows an SMS failure toast, and any
 * other reply or an error leaves the screen as it is.
 */
package com.fennotro;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.edigital_pe.R;

import java.util.HashMap;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.RequestTypes;
import app.network.ResponseListener2;

public class ForgotPIN extends AppCompatActivity implements ResponseListener2 {

    @Override
    public void onResponse(String result, boolean isError) {
        if (!isError) {
            if (result.equals(RequestTypes.TYPE_ALIAS_H.toString())) {
                onBackPressed();
            } else if (result.equals(RequestTypes.CANCEL_FAILED.toString())) {
                AppUtils.showToast(ForgotPIN.this, MessageType.ERROR, getResources().getString(R.string.failed_to_send_sms));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_p_i_n);

        Button btnContinue = findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No fields are sent; the request carries only an empty map.
                HashMap<String, String> data = new HashMap<>();
                ApiRequest apiRequest = new ApiRequest(ForgotPIN.this, ForgotPIN.this, ApiUrls.FORGOT_PIN, data, ForgotPIN.this, true);
                apiRequest.execute();
            }
        });
    }
}
