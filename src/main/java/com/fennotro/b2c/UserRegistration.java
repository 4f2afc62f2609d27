/*
 * Collects a new user's mobile number, address and customer type, checks the number with the
 * server, and hands the filled form back to its caller once the number is confirmed. onCreate
 * binds the views, fills name, email, phone and photo from the starting intent, and looks up
 * taluka, district and state when the pincode reaches six characters. onVerifyMobileClick
 * validates the form and sends the mobile check, and onResponse routes each server reply by the
 * shared requestCode field. A NOT_REGISTERED reply opens UserRegVerifyOTP, and its RESULT_OK makes
 * onActivityResult pack every field into the result intent and finish.
 */
package com.fennotro.b2c;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.FormInputHelper;
import com.fennotro.LoginActivity;
import com.fennotro.edigital_pe.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.RequestQueue;

import app.network.ApiCall;
import app.network.ApiUrls;
import app.network.AppUtils;
import network.BitmapCache;
import app.network.MessageType;
import app.network.RequestTypes;
import app.network.ResponseListener2;
import app.network.VolleyHelper;
import app.network.ViewUtils;

public class UserRegistration extends AppCompatActivity implements ResponseListener2 {
    public NetworkImageView photoView;
    public TextView nameView, emailView, countryView;
    public Button verifyMobileButton;
    /**
     * requestCode records which request was sent last so onResponse can tell the replies apart. It
     * holds a single value, so if a pincode lookup and a mobile check overlap, both replies are
     * handled as whichever was sent later. NONE means nothing has been sent, and it matches
     * neither branch.
     */
    public Integer requestCode = NONE, mobileRequestCode = 1, pincodeRequestCode = 2;
    public TextInputEditText mobileInput, addressInput, villageInput, pincodeInput, talukaInput, districtInput, stateInput, businessNameInput, birthDateInput;
    public RadioButton customerRadio, retailerRadio;
    public LinearLayout addressLayout;
    public TextInputLayout birthDateLayout;

    public static final int NONE = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_registration);

        // The up arrow enabled here is handled by onSupportNavigateUp.
        getSupportActionBar().setTitle(R.string.registration);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        photoView = findViewById(R.id.ivPhoto);
        nameView = findViewById(R.id.tvName);
        emailView = findViewById(R.id.tvEmail);
        verifyMobileButton = findViewById(R.id.btnVerifyMobile);
        mobileInput = findViewById(R.id.txtMobileNumber);
        customerRadio = findViewById(R.id.rbCustomer);
        retailerRadio = findViewById(R.id.rbRetailer);
        addressLayout = findViewById(R.id.addressLayout);
        villageInput = findViewById(R.id.txtCity);
        districtInput = findViewById(R.id.txtDistrict);
        stateInput = findViewById(R.id.txtState);
        talukaInput = findViewById(R.id.txtTaluka);
        addressInput = findViewById(R.id.txtAddress);
        countryView = findViewById(R.id.tvCountry);
        pincodeInput = findViewById(R.id.txtPincode);
        businessNameInput = findViewById(R.id.txtBusinessName);
        birthDateLayout = findViewById(R.id.txtIpBirthDate);
        birthDateInput = findViewById(R.id.txtBirthDate);

        pincodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {
                // The lookup fires only when the field holds exactly six characters. Typing a
                // seventh skips it, and deleting back to six sends another request.
                if (FormInputHelper.getTextLength(pincodeInput) == 6) {
                    HashMap<String, String> data = new HashMap<>();
                    FormInputHelper.putEncodedText(pincodeInput, data, "pincode");

                    // Set before execute so that the reply is routed to the pincode branch of
                    // onResponse.
                    requestCode = pincodeRequestCode;

                    ApiCall apiCall = new ApiCall(UserRegistration.this, UserRegistration.this, ApiUrls.PINCODE_DETAILS, data, UserRegistration.this, true);
                    apiCall.execute();
                }
            }
        });

        photoView.setDefaultImageResId(R.drawable.gray_background);
        photoView.setErrorImageResId(R.drawable.gray_background);

        // The address section is shown and the birth date field hidden, although the click handler
        // below is still attached to the birth date input.
        addressLayout.setVisibility(View.VISIBLE);

        birthDateLayout.setVisibility(View.GONE);

        // Customer is preselected, so onActivityResult reports type 6 unless the user switches to
        // retailer.
        customerRadio.setVisibility(View.VISIBLE);
        customerRadio.setChecked(true);

        Intent intent = getIntent();
        // The view fields are filled only when all four extras are present; otherwise they keep
        // their layout defaults. The phone extra can still be null, so it is checked before use.
        if(intent.hasExtra("DisplayName") && intent.hasExtra("Email") && intent.hasExtra("PhoneNumber") && intent.hasExtra("PhotoUrl")) {
            String displayName = intent.getStringExtra("DisplayName");
            String email = intent.getStringExtra("Email");
            String phone = intent.getStringExtra("PhoneNumber");
            String photoUrl = intent.getStringExtra("PhotoUrl");

            nameView.setText(displayName.toUpperCase());
            emailView.setText(email);
            if(phone != null)
                mobileInput.setText(phone);

            RequestQueue requestQueue = VolleyHelper.getInstance(getApplicationContext()).getRequestQueue();
            ImageLoader imageLoader = new ImageLoader(requestQueue, new BitmapCache(64000));

            // Bind the photo URL and loader to the view on the main thread, then load it
            photoView.setImageUrl(photoUrl, imageLoader);
        }

        // Each address field and the business name are forced to upper case as the user types.
        // setFilters replaces any filters set in the layout.
        addressInput.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        villageInput.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        talukaInput.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        districtInput.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        stateInput.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        businessNameInput.setFilters(new InputFilter[] {new InputFilter.AllCaps()});

        birthDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Get Current Date
                Calendar c = Calendar.getInstance();
                // An existing value opens the picker on that day, and an empty field opens it on
                // today. Text that fails the dd/MM/yyyy parse takes its date from
                // FormInputHelper.dateFromParseError.
                if(!FormInputHelper.textEquals(birthDateInput, "")) {
                    Date date;
                    try {
                        date = new SimpleDateFormat("dd/MM/yyyy").parse(birthDateInput.getText().toString().trim());
                    } catch (ParseException ex) {
                        date = FormInputHelper.dateFromParseError(ex);
                    }
                    c.setTime(date);
                }
                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);

                // The chosen date comes back through BirthDateSetListener, which writes it into
                // birthDateInput.
                DatePickerDialog datePickerDialog = new DatePickerDialog(UserRegistration.this, new BirthDateSetListener(UserRegistration.this), mYear, mMonth, mDay);
                FormInputHelper.showMaxDatePicker(datePickerDialog.getDatePicker(), datePickerDialog);
            }
        });

        ViewUtils.applyStyle(verifyMobileButton, birthDateInput);
    }

    /**
     * Checks the fields in a fixed order and flags only the first problem: mobile empty, mobile
     * not 10 characters, address, pincode empty or not 6 characters, then village, taluka,
     * district and state. For example, a valid mobile with an empty address sets the address
     * error, focuses that field and sends nothing. The business name is never checked.
     */
    public void onVerifyMobileClick(View view) {
        Boolean hasAllInput = false;
        EditText editText = null;
        if(FormInputHelper.textEquals(mobileInput, "")) {
            editText = mobileInput;
            editText.setError(getResources().getString(R.string.please_enter_mobile_number));
        }
        else if(FormInputHelper.getTextLength(mobileInput) != 10 || !FormInputHelper.hasText(mobileInput)) {
            editText = mobileInput;
            editText.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
        }
        else if(FormInputHelper.textEquals(addressInput, "")) {
            editText = addressInput;
            editText.setError(getResources().getString(R.string.please_enter_address));
        }
        else if(FormInputHelper.textEquals(pincodeInput, "")) {
            editText = pincodeInput;
            editText.setError(getResources().getString(R.string.please_enter_pincode));
        }
        else if(!FormInputHelper.textEquals(pincodeInput, "") && FormInputHelper.getTextLength(pincodeInput) != 6) {
            editText = pincodeInput;
            editText.setError(getResources().getString(R.string.please_enter_valid_pincode));
        }
        else if(FormInputHelper.textEquals(villageInput, "")) {
            editText = villageInput;
            editText.setError(getResources().getString(R.string.please_enter_village));
        }
        else if(FormInputHelper.textEquals(talukaInput, "")) {
            editText = talukaInput;
            editText.setError(getResources().getString(R.string.please_enter_taluka));
        }
        else if(FormInputHelper.textEquals(districtInput, "")) {
            editText = districtInput;
            editText.setError(getResources().getString(R.string.please_enter_district));
        }
        else if(FormInputHelper.textEquals(stateInput, "")) {
            editText = stateInput;
            editText.setError(getResources().getString(R.string.please_enter_state));
        }
        else {
            hasAllInput = true;
        }
        // Focus moves to the field whose error was just set, so its message shows.
        if(editText != null)
            editText.requestFocus();

        if(hasAllInput) {
            HashMap<String, String> data = new HashMap<>();
            FormInputHelper.putEncodedText(mobileInput, data, "mobile");

            // Set before the call so that onResponse treats the reply as the mobile check.
            requestCode = mobileRequestCode;

            ApiCall apiCall = new ApiCall(this, this, ApiUrls.CHECK_MOBILE, data, UserRegistration.this, true);
            apiCall.execute();
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Error replies are dropped without a message. Success replies are compared with the
        // string form of RequestTypes values.
        if(!isError) {
            if(requestCode.compareTo(mobileRequestCode) == 0) {
                // A number that is not yet registered moves on to OTP verification with name,
                // email and mobile attached. Request code 1234 ties the result back to
                // onActivityResult. A reply other than NOT_REGISTERED or REGISTERED does nothing.
                if(response.equals(RequestTypes.NOT_REGISTERED.toString())) {
                    Intent intent = new Intent(this, UserRegVerifyOTP.class);
                    FormInputHelper.putTextExtra(nameView, intent, "Name");
                    FormInputHelper.putTextExtra(emailView, intent, "Email");
                    FormInputHelper.putInputExtra(mobileInput, intent, "Mobile");

                    startActivityForResult(intent, 1234);
                } else if (response.equals(RequestTypes.REGISTERED.toString())) {
                    AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.mobile_number_already_exists));
                }
            } else if(requestCode.compareTo(pincodeRequestCode) == 0) {
                // Any pincode reply other than INVALID_PINCODE is read as a JSON object with
                // taluka, district and state strings. A missing key throws JSONException, which is
                // only printed, and any fields set before it keep their new values.
                if(response.equals(RequestTypes.INVALID_PINCODE.toString()))
                    AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.invalid_pincode));
                else {
                    try {
                        JSONObject object = new JSONObject(response);
                        talukaInput.setText(object.getString("taluka"));
                        districtInput.setText(object.getString("district"));
                        stateInput.setText(object.getString("state"));
                        // The country label is set to India for every successful lookup.
                        countryView.setText("India");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the OTP screen goes on; any other result leaves this form
        // open for another try.
        if(requestCode == 1234 && resultCode == RESULT_OK) {
            Intent intent = new Intent(this, LoginActivity.class);
            FormInputHelper.putTextExtra(nameView, intent, "Name");
            FormInputHelper.putTextExtra(emailView, intent, "Email");
            FormInputHelper.putInputExtra(mobileInput, intent, "Mobile");
            // CustomerType is 5 when retailer is checked and 6 otherwise, and it is sent as a
            // string.
            intent.putExtra("CustomerType", String.valueOf(retailerRadio.isChecked() ? 5 : 6));
            FormInputHelper.putInputExtra(addressInput, intent, "address");
            FormInputHelper.putInputExtra(villageInput, intent, "village");
            FormInputHelper.putInputExtra(pincodeInput, intent, "pincode");
            FormInputHelper.putInputExtra(talukaInput, intent, "taluka");
            FormInputHelper.putInputExtra(districtInput, intent, "district");
            FormInputHelper.putInputExtra(stateInput, intent, "state");
            FormInputHelper.putInputExtra(businessNameInput, intent, "business_name");

            // The packed form goes back to whatever started this screen, and then the form closes.
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves the same as the back button instead of navigating to a parent
        // screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
