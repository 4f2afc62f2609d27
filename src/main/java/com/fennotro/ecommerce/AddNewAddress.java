/*
 * Collects a delivery address in a form, checks it field by field, and sends it to the server
 * either as a new address or as an update of one passed in. onCreate wires the views, optionally
 * fills them from an Address extra, and sets the save click handler. That handler builds the
 * request map and starts an ApiRequest with this activity as listener, so the reply arrives in
 * onResponse. editMode and selectedAddress, set in onCreate, are shared by both paths: they pick
 * the URL and address_id on save and the toast wording on reply. A recognised success reply closes
 * the screen with RESULT_OK for the caller.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.ecommerce.data.Address;
import com.fennotro.edigital_pe.R;

import java.util.HashMap;

import app.util.ValidationUtils;

import androidx.appcompat.app.AppCompatActivity;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.RequestTypes;
import app.network.ResponseListener2;

public class AddNewAddress extends AppCompatActivity implements ResponseListener2 {

    /**
     * Form fields; talukaInput is prefilled from the address's city and sent back under the city
     * key.
     */
    public EditText nameInput, mobileNumberInput, addressInput, stateInput, districtInput, pincodeInput, talukaInput;
    public RoundRectView saveView;
    /**
     * Set only when the launching intent carries both the address and isEdit extras; it decides
     * the URL, whether address_id is sent and which toasts onResponse shows.
     */
    public Boolean editMode = false;
    /**
     * Address being edited; it stays null unless onCreate found both extras, and its id is read on
     * save only in edit mode.
     */
    public Address selectedAddress;
    public TextView saveAddressLabel;

    @Override
    public void onResponse(String response, boolean isError) {
        // Replies with isError true produce no message here. Only a reply equal to TYPE_ALIAS_H's
        // text counts as success and one equal to CANCEL_FAILED's text as failure; any other reply
        // is ignored and the screen stays open.
        if (!isError) {
            Intent addressListActivity;
            if (!editMode) {
                if (response.equals(RequestTypes.TYPE_ALIAS_H.toString())) {
                    AppUtils.showToast(AddNewAddress.this, MessageType.SUCCESS, getResources().getString(R.string.address_saved_successfully));
                    // The intent only carries the result back to whoever started this screen for a
                    // result; setResult does not launch DeliveryAddressList.
                    addressListActivity = new Intent(AddNewAddress.this, DeliveryAddressList.class);
                    setResult(RESULT_OK, addressListActivity);
                    // Finishing after setResult delivers RESULT_OK to the caller's
                    // onActivityResult.
                    finish();
                } else if (response.equals(RequestTypes.CANCEL_FAILED.toString())) {
                    // On failure the form keeps its contents, so the user can tap save again.
                    AppUtils.showToast(AddNewAddress.this, MessageType.ERROR, getResources().getString(R.string.address_saved_failed));
                }
            } else {
                if (response.equals(RequestTypes.TYPE_ALIAS_H.toString())) {
                    AppUtils.showToast(AddNewAddress.this, MessageType.SUCCESS, getResources().getString(R.string.address_updated_successfully));
                    addressListActivity = new Intent(AddNewAddress.this, DeliveryAddressList.class);
                    setResult(RESULT_OK, addressListActivity);
                    finish();
                } else if (response.equals(RequestTypes.CANCEL_FAILED.toString())) {
                    AppUtils.showToast(AddNewAddress.this, MessageType.ERROR, getResources().getString(R.string.failed_to_update_address));
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_address);

        getSupportActionBar().setTitle(R.string.add_new_address);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        nameInput = findViewById(R.id.txtName);
        mobileNumberInput = findViewById(R.id.txtMobileNumber);
        saveView = findViewById(R.id.saveView);
        addressInput = findViewById(R.id.txtAddress);
        stateInput = findViewById(R.id.txtState);
        districtInput = findViewById(R.id.txtDistrict);
        pincodeInput = findViewById(R.id.txtPincode);
        talukaInput = findViewById(R.id.txtTaluka);
        saveAddressLabel = findViewById(R.id.saveAddress);

        Intent intent = getIntent();
        // Both extras are required; with only one, the screen stays in add mode with empty fields.
        // editMode takes the isEdit value itself, so a false flag keeps the add URL although the
        // fields are prefilled and the titles read update.
        if (intent.hasExtra("address") && intent.hasExtra("isEdit")) {
            // The extra must be a serialized Address; its getters feed the form fields below.
            selectedAddress = (Address) intent.getSerializableExtra("address");
            editMode = intent.getBooleanExtra("isEdit", false);

            getSupportActionBar().setTitle(R.string.update_address);
            saveAddressLabel.setText(R.string.update_address);

            nameInput.setText(selectedAddress.getName());
            mobileNumberInput.setText(selectedAddress.getMobileNumber());
            addressInput.setText(selectedAddress.getAddress());
            pincodeInput.setText(selectedAddress.getPincode());
            talukaInput.setText(selectedAddress.getCity());
            districtInput.setText(selectedAddress.getDistrict());
            stateInput.setText(selectedAddress.getState());
        }

        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remembers the failing field so focus can move there once the checks are done.
                EditText View_to_focus = null;
                Boolean valid = true;

                // Checks run in form order and the nesting stops at the first failure, so at most
                // one error shows per tap. For example, a filled name with mobile "98765" (5
                // characters) fails the length-10 check, marks the mobile field and skips every
                // later field.
                if (ValidationUtils.textEquals(nameInput, "")) {
                    valid = false;
                    nameInput.setError(getResources().getString(R.string.please_enter_name));
                    View_to_focus = nameInput;
                } else {
                    if (ValidationUtils.textEquals(mobileNumberInput, "")) {
                        valid = false;
                        mobileNumberInput.setError(getResources().getString(R.string.please_enter_mobile_number));
                        View_to_focus = mobileNumberInput;
                    } else {
                        if (!ValidationUtils.textEquals(mobileNumberInput, "") && ValidationUtils.getLength(mobileNumberInput) != 10) {
                            valid = false;
                            mobileNumberInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                            View_to_focus = mobileNumberInput;
                        } else {
                            if (ValidationUtils.textEquals(addressInput, "")) {
                                valid = false;
                                addressInput.setError(getResources().getString(R.string.please_enter_address));
                                View_to_focus = addressInput;
                            } else {
                                if (ValidationUtils.textEquals(pincodeInput, "")) {
                                    valid = false;
                                    pincodeInput.setError(getResources().getString(R.string.please_enter_pincode));
                                    View_to_focus = pincodeInput;
                                } else {
                                    // A pincode must be exactly 6 characters long: "41100" (5)
                                    // stops here, while "411001" moves on to the taluka check.
                                    if (!ValidationUtils.textEquals(pincodeInput, "") && ValidationUtils.getLength(pincodeInput) != 6) {
                                        valid = false;
                                        pincodeInput.setError(getResources().getString(R.string.please_enter_valid_pincode));
                                        View_to_focus = pincodeInput;
                                    } else {
                                        if (ValidationUtils.textEquals(talukaInput, "")) {
                                            valid = false;
                                            talukaInput.setError(getResources().getString(R.string.please_enter_taluka_or_city));
                                            View_to_focus = talukaInput;
                                        } else {
                                            if (ValidationUtils.textEquals(districtInput, "")) {
                                                valid = false;
                                                districtInput.setError(getResources().getString(R.string.please_enter_district));
                                                View_to_focus = districtInput;
                                            } else {
                                                if (ValidationUtils.textEquals(stateInput, "")) {
                                                    valid = false;
                                                    stateInput.setError(getResources().getString(R.string.please_enter_state));
                                                    View_to_focus = stateInput;
                                                }
                                            }

                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                if (View_to_focus != null) {
                    View_to_focus.requestFocus();
                }

                // Nothing is sent unless every check passed.
                if (valid) {
                    HashMap<String, String> request = new HashMap<>();
                    String url;
                    if (editMode) {
                        // Only updates carry address_id, taken from the address passed in,
                        // trimmed, then passed through encryptAes.
                        request.put("address_id", AppUtils.encryptAes(selectedAddress.getAddressId().trim()));
                        url = ApiUrls.UPDATE_ADDRESS;
                    } else {
                        url = ApiUrls.ADD_ADDRESS;
                    }
                    // The last argument is the request key, so the taluka field travels as city,
                    // matching the getCity prefill above.
                    ValidationUtils.putText(nameInput, request, "name");
                    ValidationUtils.putText(mobileNumberInput, request, "mobile_number");
                    ValidationUtils.putText(addressInput, request, "address");
                    ValidationUtils.putText(pincodeInput, request, "pincode");
                    ValidationUtils.putText(talukaInput, request, "city");
                    ValidationUtils.putText(districtInput, request, "district");
                    // State is trimmed and passed through encryptAes inline rather than through
                    // putText.
                    request.put("state", AppUtils.encryptAes(stateInput.getText().toString().trim()));
                    // The activity serves as both context and response listener, so the server's
                    // reply comes back to onResponse above.
                    new ApiRequest(getApplicationContext(), AddNewAddress.this, url, request, AddNewAddress.this, false).execute();
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like Back and closes the screen without setting a result, so the caller
        // receives a cancel.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
