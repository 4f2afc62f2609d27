/*
 * Registers a new sender with name, address, state and pincode. onCreate prefills the mobile
 * number if one was passed in and immediately loads the state list into the spinner. Register
 * validates each field in order and posts the form. A successful registration moves on to mobile
 * verification and closes this screen. requestType tells the shared onResponse callback whether a
 * reply is the state list or the registration result.
 */
package com.fennotro.money_transfer.dmt.go_processing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.chivorn.smartmaterialspinner.SmartMaterialSpinner;
import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.network.ApiCall;
import app.network.ApiResponseListener;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.RequestTypes;
import common.SpinnerItem;
import app.network.ViewUtils;

public class GPSenderRegistration extends AppCompatActivity implements ApiResponseListener {

    public TextInputEditText mobileNumberField, customerNameField, addressField, cityField, pincodeField;
    public Button registerButton;
    public SmartMaterialSpinner stateSpinner;

    /**
     * Set just before each ApiCall. The two constant codes pick the matching branch in onResponse.
     */
    public Integer requestType = 0;
    public final Integer requestRegister = 1;
    public final Integer requestStates = 2;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g_p_sender_registration);
        getSupportActionBar().setTitle(R.string.customer_registration);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        mobileNumberField = findViewById(R.id.txtMobileNumber);
        customerNameField = findViewById(R.id.txtCustomerName);
        addressField = findViewById(R.id.txtAddress);
        cityField = findViewById(R.id.txtCity);
        stateSpinner = findViewById(R.id.spState);
        pincodeField = findViewById(R.id.txtPincode);
        registerButton = findViewById(R.id.btnRegister);

        Intent intent = getIntent();
        // Prefills the number only. The field stays editable and is validated like typed input.
        if (intent.hasExtra("MobileNumber")) {
            mobileNumberField.setText(intent.getStringExtra("MobileNumber"));
        }

        // The state list is requested on every onCreate with empty params, and the spinner stays
        // empty until the reply arrives.
        requestType = requestStates;
        HashMap<String, String> params = new HashMap<>();

        ApiCall apiCall = new ApiCall(GPSenderRegistration.this, GPSenderRegistration.this, ApiUrls.STATE_LIST, params, this, true);
        apiCall.execute();

        ViewUtils.setupButtons(registerButton);

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Checks stop at the first failure. The mobile number must be exactly 10 characters long and
     * the pincode exactly 6, measured by FormInputHelper.textLength.
     */
    public void onRegisterClick(View view) {
        Boolean cancel;
        if (FormInputHelper.textEquals(mobileNumberField, "")) {
            cancel = false;
            AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_enter_mobile_number));
        } else if (FormInputHelper.textLength(mobileNumberField) != 10) {
            cancel = false;
            AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_enter_valid_mobile_number));
        } else if (FormInputHelper.textEquals(customerNameField, "")) {
            cancel = false;
            customerNameField.setError(getResources().getString(R.string.please_enter_customer_name));
            customerNameField.requestFocus();
        } else if (FormInputHelper.textEquals(addressField, "")) {
            cancel = false;
            addressField.setError(getResources().getString(R.string.please_enter_address));
            addressField.requestFocus();
        } else if (FormInputHelper.textEquals(cityField, "")) {
            cancel = false;
            cityField.setError(getResources().getString(R.string.please_enter_city));
            cityField.requestFocus();
        } else if (stateSpinner.getSelectedItem() == null) {
            cancel = false;
            AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_select_state));
        } else if (FormInputHelper.textEquals(pincodeField, "")) {
            cancel = false;
            pincodeField.setError(getResources().getString(R.string.please_enter_pincode));
            pincodeField.requestFocus();
        } else if (FormInputHelper.textLength(pincodeField) != 6) {
            cancel = false;
            pincodeField.setError(getResources().getString(R.string.please_enter_valid_pincode));
            pincodeField.requestFocus();
        } else {
            cancel = true;
        }

        if (cancel) {
            HashMap<String, String> params = new HashMap<>();
            FormInputHelper.putText(mobileNumberField, params, "mobile_number");
            FormInputHelper.putText(customerNameField, params, "name");
            FormInputHelper.putText(addressField, params, "address");
            FormInputHelper.putText(cityField, params, "city");
            // The state is sent as the selected SpinnerItem's id, which holds the state_code from
            // the list reply.
            params.put("state", AppUtils.encryptAes((((SpinnerItem) stateSpinner.getSelectedItem()).id)));
            FormInputHelper.putText(pincodeField, params, "pincode");

            // Must be set before the call so onResponse parses the reply as a registration result.
            requestType = requestRegister;
            new ApiCall(GPSenderRegistration.this, GPSenderRegistration.this, ApiUrls.GP_SENDER_REGISTRATION, params, this, true).execute();
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            if (requestType.compareTo(requestRegister) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    // The server's message is shown for every parsed status, success or not.
                    AppUtils.showToast(this, MessageType.INFO, message);
                    // Success opens GPMobileVerification without extras. Any other status keeps
                    // the form open so the user can correct it.
                    if (status.equals(RequestTypes.REGISTRATION_SUCCESS.toString())) {
                        Intent intent = new Intent(GPSenderRegistration.this, GPMobileVerification.class);
                        startActivity(intent);
                        finish();
                    } else if (status.equals(RequestTypes.REGISTRATION_FAILED.toString())) {
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(requestStates) == 0) {
                ArrayList<SpinnerItem> states = new ArrayList<>();

                try {
                    // Expects a JSON array of objects, each with state_name and state_code, stored
                    // in SpinnerItem as (code, name).
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String name = jsonObject.getString("state_name");
                        String code = jsonObject.getString("state_code");

                        states.add(new SpinnerItem(code, name));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                stateSpinner.setItem(states);
            }
        }
    }
}
