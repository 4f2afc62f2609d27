/*
 * Runs a tabbed sign-up screen. onCreate builds three tabs (personal, address, credentials), hides
 * the credentials tab indicator and several optional fields, wires a pincode lookup, a birth-date
 * picker and upper-case filters, and pre-fills mobile, email and refer code from the launching
 * intent. onRegisterClick checks the fields in tab order and stops at the first failure by
 * switching to its tab and flagging it; if all pass, it builds a key/value map and posts it to the
 * registration URL. The pincode lookup and registration both go through ApiRequest with this
 * activity as listener, and the shared pendingRequest field records which was sent last so
 * onResponse can read the reply. A successful registration closes the screen, and a pincode reply
 * fills taluka, district, state and country.
 */
package com.fennotro;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Pair;
import android.util.Patterns;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.edigital_pe.R;
import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.RequestTypes;
import app.network.ResponseListener2;
import app.network.ViewUtils;
import app.util.ValidationUtils;

/**
 * Acts as the ResponseListener2 for its own ApiRequest calls, so every server reply, whether from
 * the pincode lookup or from registration, arrives in the single onResponse method.
 */
public class Registration extends AppCompatActivity implements ResponseListener2 {

    /**
     * Tab indices 0, 1 and 2 follow the order the tabs are added in onCreate. The visibility of
     * the third tab's indicator decides whether password and PIN are checked and sent.
     */
    public TabHost tabHost;
    public TextInputEditText middleNameInput, occupationInput, nomineeNameInput, landmarkInput;
    public TextInputLayout middleNameLayout, genderLayout, maritalStatusLayout,
            occupationLayout, nomineeNameLayout, nomineeRelationLayout, landmarkLayout;
    public AutoCompleteTextView accountTypeInput;
    public TextInputEditText pinInput, confirmPinInput, referCodeInput;
    public TextInputLayout referCodeLayout, accountLayout;
    public EditText firstNameInput, lastNameInput, mobileInput, emailInput, pincodeInput;
    public TextInputEditText passwordInput, confirmPasswordInput;
    public EditText businessNameInput, gstNumberInput, birthDateInput, cityInput, districtInput, stateInput, talukaInput, addressInput;
    public CheckBox termsCheckBox;
    public Button registerButton;
    public TextView countryText;
    public static final int DEFAULT_INDEX = 0;
    /**
     * Holds the kind of the most recently started request; 0 means neither has been started. Each
     * new request overwrites it, so onResponse reads a reply as belonging to whichever request was
     * started last.
     */
    public Integer pendingRequest = 0;
    /**
     * Compared with pendingRequest in onResponse to choose how a reply string is read.
     */
    public final Integer REQUEST_REGISTER = 1, REQUEST_PINCODE = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        getSupportActionBar().setTitle(R.string.registration);
        getSupportActionBar().setHomeButtonEnabled(true);
        // The up arrow enabled here is handled by onSupportNavigateUp.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tabHost = findViewById(R.id.tabHost);
        tabHost.setup();

        // Each tab uses a localized string as both tag and label. The add order fixes the indices
        // that onRegisterClick passes to setCurrentTab, so reordering these blocks changes which
        // tab each failed check opens.
        TabHost.TabSpec pricingDetails = tabHost.newTabSpec(getResources().getString(R.string.personal));
        pricingDetails.setContent(R.id.tab1);
        pricingDetails.setIndicator(getResources().getString(R.string.personal));
        tabHost.addTab(pricingDetails);

        TabHost.TabSpec merchants = tabHost.newTabSpec(getResources().getString(R.string.address));
        merchants.setContent(R.id.tab2);
        merchants.setIndicator(getResources().getString(R.string.address));
        tabHost.addTab(merchants);

        TabHost.TabSpec requestCallback = tabHost.newTabSpec(getResources().getString(R.string.credentials));
        requestCallback.setContent(R.id.tab3);
        requestCallback.setIndicator(getResources().getString(R.string.credentials));
        tabHost.addTab(requestCallback);

        // Hides only the third tab's indicator. onRegisterClick reads this visibility and skips
        // the password and PIN checks and fields while it is GONE.
        tabHost.getTabWidget().getChildAt(2).setVisibility(View.GONE);

        accountTypeInput = findViewById(R.id.txtAccount);
        firstNameInput = findViewById(R.id.txtFirstName);
        lastNameInput = findViewById(R.id.txtLastName);
        mobileInput = findViewById(R.id.txtMobileNumber);
        emailInput = findViewById(R.id.txtEmailID);
        pincodeInput = findViewById(R.id.txtPincode);
        registerButton  = findViewById(R.id.btnRegister);
        termsCheckBox = findViewById(R.id.cbTerms);
        businessNameInput = findViewById(R.id.txtBusinessName);
        gstNumberInput = findViewById(R.id.txtGSTNumber);
        birthDateInput = findViewById(R.id.txtBirthDate);
        TextInputLayout ipGSTNumber = findViewById(R.id.txtIpGSTNumber);
        TextInputLayout ipBirthDate = findViewById(R.id.txtIpBirthDate);
        TextInputLayout ipEmailID = findViewById(R.id.txtIpEmail);
        passwordInput = findViewById(R.id.txtPassword);
        confirmPasswordInput = findViewById(R.id.txtConfirmPassword);
        pinInput = findViewById(R.id.txtPIN);
        confirmPinInput = findViewById(R.id.txtConfirmPIN);
        referCodeInput = findViewById(R.id.txtReferCode);
        referCodeLayout = findViewById(R.id.txtILReferCode);
        accountLayout = findViewById(R.id.txtILAccount);
        genderLayout = findViewById(R.id.txtIpGender);
        AutoCompleteTextView gender = findViewById(R.id.txtGender);
        maritalStatusLayout = findViewById(R.id.txtIpMaritalStatus);
        AutoCompleteTextView maritalStatus = findViewById(R.id.txtMaritalStatus);
        occupationLayout = findViewById(R.id.txtIpOccupation);
        occupationInput = findViewById(R.id.txtOccupation);
        nomineeNameLayout = findViewById(R.id.txtIpNomineeName);
        nomineeNameInput = findViewById(R.id.txtNomineeName);
        nomineeRelationLayout = findViewById(R.id.txtIpNomineeRelation);
        AutoCompleteTextView nomineeRelation = findViewById(R.id.txtNomineeRelation);
        landmarkLayout = findViewById(R.id.txtIpLandmark);
        landmarkInput = findViewById(R.id.txtLandmark);
        middleNameLayout = findViewById(R.id.txtIpMiddleName);
        middleNameInput = findViewById(R.id.txtMiddleName);

        // The refer-code layout is hidden but its input is still filled from the intent and sent
        // as refer_code. The middle name, gender, marital status, occupation, nominee and landmark
        // fields are neither validated nor sent by onRegisterClick.
        referCodeLayout.setVisibility(View.GONE);
        accountLayout.setVisibility(View.VISIBLE);
        middleNameLayout.setVisibility(View.GONE);
        genderLayout.setVisibility(View.GONE);
        maritalStatusLayout.setVisibility(View.GONE);
        occupationLayout.setVisibility(View.GONE);
        nomineeNameLayout.setVisibility(View.GONE);
        nomineeRelationLayout.setVisibility(View.GONE);
        landmarkLayout.setVisibility(View.GONE);

        String tncText;
        // Picks the link phrase by saved language code ("hi", "mr", otherwise English) and hands
        // it to setClickableLinks together with the click handler.
        if (AppUtils.getSavedLanguage(this).equals("hi")) {
            tncText = "नियम और शर्तों";
        } else if (AppUtils.getSavedLanguage(this).equals("mr")) {
            tncText = "अटी व शर्तींशी";
        } else {
            tncText = "Terms and Conditions";
        }

        AppUtils.setClickableLinks(termsCheckBox, new Pair[]{new Pair<>(tncText, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the terms page in WebViewActivity, passing the "Title" and "Url" extras
                // that activity is given here.
                Intent intent = new Intent(Registration.this, WebViewActivity.class);
                intent.putExtra("Title", getResources().getString(R.string.terms_and_conditions));
                intent.putExtra("Url", AppConfig.TERMS_URL);
                startActivity(intent);
            }
        })});

        Intent intent = getIntent();
        // Pre-fill runs only when both MobileNumber and ReferCode extras are present. The mobile
        // field is then locked, email is filled and locked only if EmailID is also present, and
        // the refer code stays editable even though its layout is hidden.
        if(intent.hasExtra("MobileNumber") && intent.hasExtra("ReferCode")) {
            mobileInput.setText(intent.getStringExtra("MobileNumber"));
            mobileInput.setEnabled(false);

            if (intent.hasExtra("EmailID")) {
                emailInput.setText(intent.getStringExtra("EmailID"));
                emailInput.setEnabled(false);
            }

            String referCode = intent.getStringExtra("ReferCode");
            referCodeInput.setText(referCode);
        }

        // onRegisterClick compares the chosen text with these same two resource strings to derive
        // customer_type, so changing them here changes that mapping.
        List<String> AccountType = new ArrayList<>();
        AccountType.add(getResources().getString(R.string.customer));
        AccountType.add(getResources().getString(R.string.retailer));

        ArrayAdapter RegisterByAdapter=new ArrayAdapter(this, R.layout.list_item, R.id.txt, AccountType);
        accountTypeInput.setAdapter(RegisterByAdapter);

        accountTypeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping opens the suggestion list at once, so an account type can be picked
                // without typing.
                accountTypeInput.showDropDown();
            }
        });

        cityInput = findViewById(R.id.txtCity);
        districtInput = findViewById(R.id.txtDistrict);
        stateInput = findViewById(R.id.txtState);
        talukaInput = findViewById(R.id.txtTaluka);
        addressInput = findViewById(R.id.txtAddress);
        countryText = findViewById(R.id.tvCountry);

        pincodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit and sends a lookup each time the length reaches exactly
                // six. Typing the sixth digit sends one, and deleting a digit then typing it again
                // sends a second request.
                if (ValidationUtils.textLength(pincodeInput) == 6) {
                    HashMap<String, String> data = new HashMap<String, String>();
                    ValidationUtils.putText(pincodeInput, data, "pincode");
                    // Set before execute so that the reply is routed to the pincode branch of
                    // onResponse.
                    pendingRequest = REQUEST_PINCODE;
                    new ApiRequest(Registration.this, Registration.this, ApiUrls.PINCODE_DETAILS, data, Registration.this, true).execute();
                }
            }
        });

        birthDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Calendar c = Calendar.getInstance();

                // When a date is already entered, the dialog opens on that date instead of today.
                if (!ValidationUtils.textEquals(birthDateInput, "")) {
                    Date dateObject;
                    SimpleDateFormat inputDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                    try {
                        dateObject = inputDateFormat.parse(birthDateInput.getText().toString().trim());
                    } catch (ParseException e) {
                        dateObject = FormInputHelper.dateFromParseError(e);
                    }
                    // The date is read back through Calendar, whose months count from zero. For
                    // example, "15/08/1990" yields year 1990, month 7 and day 15, which is the
                    // form DatePickerDialog expects.
                    c.setTime(dateObject);
                }

                // on below line we are getting our day, month and year.
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);

                // on below line we are initializing our Date Picker Dialog
                DatePickerDialog datePickerDialog = new DatePickerDialog(Registration.this,
                        new RegistrationDatePickerListener(Registration.this), year, month, day);

                FormInputHelper.showMaxDatePicker(datePickerDialog.getDatePicker(), datePickerDialog);
            }
        });

        ViewUtils.setupViews(registerButton, birthDateInput);

        // setFilters replaces the whole filter array, so any filter the layout set on these
        // fields, such as one from a maxLength attribute, no longer applies. Text typed into these
        // fields is upper-cased as it is entered.
        businessNameInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        firstNameInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        lastNameInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        addressInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        cityInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        talukaInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        districtInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        stateInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        middleNameInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        occupationInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        nomineeNameInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        landmarkInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
    }

    /**
     * Validation is a single if/else chain, so only the first failing check is reported per tap.
     * Its order is GST, account type, personal tab, address tab, credentials tab, then terms.
     */
    public void onRegisterClick(View view) {
        Boolean valid = false;

        String gstNumberText = FormInputHelper.getTrimmedText(gstNumberInput);
        // Read once here and reused by every credential check below.
        int visibility = tabHost.getTabWidget().getChildAt(2).getVisibility();

        // GST is optional. A non-empty value must be 15 characters long and also pass
        // AppUtils.isValidGstNumber. On failure no other field is checked on this tap.
        if (!gstNumberText.equals("") && (gstNumberText.length() != 15 || !AppUtils.isValidGstNumber(gstNumberText))) {
            gstNumberInput.setError(getResources().getString(R.string.please_enter_valid_gst_number));
            gstNumberInput.requestFocus();
            tabHost.setCurrentTab(0);
        }
        else {
            // An empty account type skips every other check and shows the toast in the final else
            // branch.
            if (!FormInputHelper.textEquals(accountTypeInput, "")) {
                if (ValidationUtils.textEquals(firstNameInput, "")) {
                    valid = false;
                    firstNameInput.setError(getResources().getString(R.string.please_enter_first_name));
                    tabHost.setCurrentTab(0);
                    firstNameInput.requestFocus();
                }
                else if (ValidationUtils.textEquals(lastNameInput, "")) {
                    valid = false;
                    lastNameInput.setError(getResources().getString(R.string.please_enter_last_name));
                    tabHost.setCurrentTab(0);
                    lastNameInput.requestFocus();
                }
                else if (ValidationUtils.textEquals(mobileInput, "")) {
                    valid = false;
                    mobileInput.setError(getResources().getString(R.string.please_enter_mobile_number));
                    tabHost.setCurrentTab(0);
                    mobileInput.requestFocus();
                }
                else if (!ValidationUtils.textEquals(mobileInput, "") && ValidationUtils.textLength(mobileInput) != 10) {
                    valid = false;
                    mobileInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    tabHost.setCurrentTab(0);
                    mobileInput.requestFocus();
                }
                else if (ValidationUtils.textEquals(emailInput, "")) {
                    valid = false;
                    emailInput.setError(getResources().getString(R.string.please_enter_email_id));
                    tabHost.setCurrentTab(0);
                    emailInput.requestFocus();
                }
                else if (!ValidationUtils.textEquals(emailInput, "") && !android.util.Patterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString().trim()).matches()) {
                    valid = false;
                    emailInput.setError(getResources().getString(R.string.please_enter_valid_email_id));
                    tabHost.setCurrentTab(0);
                    emailInput.requestFocus();
                }
                else if (ValidationUtils.textEquals(birthDateInput, "")) {
                    // Reported by toast rather than as a field error, and no focus is requested
                    // for this field.
                    valid = false;
                    AppUtils.showToast(Registration.this, MessageType.ERROR, getResources().getString(R.string.please_enter_birth_date));
                    tabHost.setCurrentTab(0);
                }
                else if (ValidationUtils.textEquals(addressInput, "")) {
                    valid = false;
                    addressInput.setError(getResources().getString(R.string.please_enter_address));
                    tabHost.setCurrentTab(1);
                    addressInput.requestFocus();
                }
                else if (ValidationUtils.textEquals(pincodeInput, "")) {
                    valid = false;
                    pincodeInput.setError(getResources().getString(R.string.please_enter_pincode));
                    tabHost.setCurrentTab(1);
                    pincodeInput.requestFocus();
                }
                else if (!ValidationUtils.textEquals(pincodeInput, "") && ValidationUtils.textLength(pincodeInput) != 6) {
                    valid = false;
                    pincodeInput.setError(getResources().getString(R.string.please_enter_valid_pincode));
                    tabHost.setCurrentTab(1);
                    pincodeInput.requestFocus();
                }
                else if (ValidationUtils.textEquals(cityInput, "")) {
                    valid = false;
                    cityInput.setError(getResources().getString(R.string.please_enter_village));
                    tabHost.setCurrentTab(1);
                    cityInput.requestFocus();
                }
                else if (ValidationUtils.textEquals(talukaInput, "")) {
                    valid = false;
                    talukaInput.setError(getResources().getString(R.string.please_enter_taluka));
                    tabHost.setCurrentTab(1);
                    talukaInput.requestFocus();
                }
                else if (ValidationUtils.textEquals(districtInput, "")) {
                    valid = false;
                    districtInput.setError(getResources().getString(R.string.please_enter_district));
                    tabHost.setCurrentTab(1);
                    districtInput.requestFocus();
                }
                else if (ValidationUtils.textEquals(stateInput, "")) {
                    valid = false;
                    stateInput.setError(getResources().getString(R.string.please_enter_state));
                    tabHost.setCurrentTab(1);
                    stateInput.requestFocus();
                }
                // password needs at least 8 characters with upper case, lower case, digit and special character
                else if (visibility == View.VISIBLE && !Pattern.compile("^(?=.*?[A-Z])(?=.*?[a-z])(?=.*?[0-9])(?=.*?[#?!@$%^&*-]).{8,}$")
                        .matcher(FormInputHelper.getTrimmedText(passwordInput)).find()) {
                    // For example, "abcdef1!" fails for lack of a capital and "Ab1!" fails for
                    // being shorter than 8 characters, while "Abcdef1!" passes.
                    valid = false;
                    tabHost.setCurrentTab(2);
                    passwordInput.setError(getResources().getString(R.string.please_enter_valid_password));
                    passwordInput.requestFocus();
                }
                else if (visibility == View.VISIBLE && !FormInputHelper.getTrimmedText(passwordInput).equals(confirmPasswordInput.getText().toString().trim())) {
                    valid = false;
                    tabHost.setCurrentTab(2);
                    AppUtils.showToast(Registration.this, MessageType.ERROR, getResources().getString(R.string.password_and_confirm_password_do_not_match));
                }
                else if (visibility == View.VISIBLE && FormInputHelper.getTextLength(pinInput) != 4) {
                    valid = false;
                    tabHost.setCurrentTab(2);
                    pinInput.setError(getResources().getString(R.string.please_enter_valid_pin));
                    pinInput.requestFocus();
                }
                else if (visibility == View.VISIBLE && !FormInputHelper.getTrimmedText(pinInput).equals(confirmPinInput.getText().toString().trim())) {
                    valid = false;
                    tabHost.setCurrentTab(2);
                    AppUtils.showToast(Registration.this, MessageType.ERROR, getResources().getString(R.string.pin_and_confirm_pin_do_not_match));
                }
                else if (!termsCheckBox.isChecked()) {
                    valid = false;
                    AppUtils.showToast(Registration.this, MessageType.ERROR, getResources().getString(R.string.please_check_terms_and_conditions));
                }
                else {
                    valid = true;
                }
            } else {
                valid = false;
                AppUtils.showToast(Registration.this, MessageType.ERROR, getResources().getString(R.string.please_select_account_type));
                tabHost.setCurrentTab(0);
            }
        }

        // Only an all-passing chain reaches this point, so every required field is non-empty here.
        if (valid) {

            HashMap<String, String> data = new HashMap<String, String>();
            String customerType = "";
            // Customer maps to "6" and retailer to "5". Any other text leaves customerType empty,
            // and that empty value is still encrypted and sent.
            if (FormInputHelper.getTrimmedText(accountTypeInput).equals(getResources().getString(R.string.customer))){
                customerType = String.valueOf(6);
            } else if (FormInputHelper.getTrimmedText(accountTypeInput).equals(getResources().getString(R.string.retailer))){
                customerType = String.valueOf(5);
            }

            // customer_type and date_of_birth are encrypted here with AppUtils.encryptAes. The
            // remaining fields go through the ValidationUtils and FormInputHelper put methods.
            data.put("customer_type", AppUtils.encryptAes(customerType));
            ValidationUtils.putText(businessNameInput, data, "business_name");
            ValidationUtils.putText(firstNameInput, data, "first_name");
            ValidationUtils.putText(lastNameInput, data, "last_name");
            ValidationUtils.putText(gstNumberInput, data, "gst_number");

            // Converts the picker's day/month/year text to year-month-day. For example,
            // "15/08/1990" becomes "1990-08-15".
            SimpleDateFormat inputDateFormat = new SimpleDateFormat("dd/MM/yyyy");
            SimpleDateFormat outputDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date dateObject;
            String formattedDate = "";
            try {
                dateObject = inputDateFormat.parse(birthDateInput.getText().toString().trim());
                formattedDate = outputDateFormat.format(dateObject);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            data.put("date_of_birth", AppUtils.encryptAes(formattedDate));
            ValidationUtils.putText(emailInput, data, "email");
            ValidationUtils.putText(addressInput, data, "address");
            ValidationUtils.putText(cityInput, data, "village");
            ValidationUtils.putText(pincodeInput, data, "pincode");
            ValidationUtils.putText(talukaInput, data, "taluka");
            ValidationUtils.putText(districtInput, data, "district");
            ValidationUtils.putText(stateInput, data, "state");
            ValidationUtils.putText(mobileInput, data, "mobile");
            FormInputHelper.putEncodedText(referCodeInput, data, "refer_code");

            // Uses the same visibility test as the validation chain, so credentials are sent only
            // when they were also checked.
            if (tabHost.getTabWidget().getChildAt(2).getVisibility() == View.VISIBLE) {
                FormInputHelper.putEncodedText(passwordInput, data, "user_password");
                FormInputHelper.putEncodedText(pinInput, data, "pin");
            }

            // Set before execute so that the reply is routed to the registration branch of
            // onResponse.
            pendingRequest = REQUEST_REGISTER;
            new ApiRequest(Registration.this, Registration.this, ApiUrls.REGISTRATION, data, Registration.this, true).execute();
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // When isError is true this method does nothing.
        if (!isError) {
            if (pendingRequest.compareTo(REQUEST_REGISTER) == 0) {
                // Replies are matched against the string forms of RequestTypes values. A
                // registration reply matching none of the three is ignored, and only SUCCESS
                // closes the screen.
                if (response.equals(RequestTypes.SUCCESS.toString())) {
                    AppUtils.showToast(Registration.this, MessageType.SUCCESS, getResources().getString(R.string.registration_successful));
                    finish();
                } else if (response.equals(RequestTypes.FAILED.toString())) {
                    AppUtils.showToast(Registration.this, MessageType.ERROR, getResources().getString(R.string.registration_failed));
                } else if (response.equals(RequestTypes.ALREADY_EXISTS.toString())) {
                    AppUtils.showToast(Registration.this, MessageType.ERROR, getResources().getString(R.string.email_id_already_exists));
                }
            } else if (pendingRequest.compareTo(REQUEST_PINCODE) == 0) {
                // Any reply other than INVALID_PINCODE is parsed as JSON with taluka, district and state
                // keys. If a key is missing, the fields set before it keep their new values, the
                // rest keep their old ones, and the country is not filled.
                if (response.equals(RequestTypes.INVALID_PINCODE.toString())) {
                    // An invalid pincode only shows a warning; the taluka, district and state
                    // fields keep their current text.
                    AppUtils.showToast(Registration.this, MessageType.WARNING, getResources().getString(R.string.invalid_pincode));
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        talukaInput.setText(jsonObject.getString("taluka"));
                        districtInput.setText(jsonObject.getString("district"));
                        stateInput.setText(jsonObject.getString("state"));
                        // The country is set only after all three keys have been read without
                        // error.
                        countryText.setText("India");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Runs the back-press handling first, then returns the result of the superclass's up
        // handling.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
