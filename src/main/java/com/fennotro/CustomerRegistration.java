/*
 * Collects a new customer's registration details, checks them on the device and hands them to
 * CustomerVerifyOTP as one parameter map. Three actions send a request through ApiRequest: typing
 * a six-digit pincode, tapping mobile verify and tapping email verify. All three answers come back
 * to onResponse, which uses the shared currentAction field to tell them apart. Mobile verification
 * must succeed before the email field and its button are shown, and email verification must
 * succeed before the email OTP area appears. A refer code read from a dynamic link is kept in
 * referCode and sent with the form, and a RESULT_OK from the OTP screen also closes this screen.
 */
package com.fennotro;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.edigital_pe.R;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.ValidationUtils;
import app.network.ApiRequest;
import app.network.AppUtils;
import app.network.ApiUrls;
import app.network.MessageType;
import app.network.RequestTypes;
import app.network.ResponseListener2;
import app.network.ViewUtils;

public class CustomerRegistration extends AppCompatActivity implements ResponseListener2 {

    public AutoCompleteTextView accountType;
    public EditText firstName, lastName, mobileNumber, email, pincode, businessName, gstNumber, birthDate;
    public EditText address, city, district, taluka, state;
    public Button registerButton, mobileVerifyButton, emailVerifyButton;
    public TextView countryView;
    public CheckBox termsCheckBox;
    public TextInputLayout mobileLayout, emailLayout;
    public LinearLayout emailOtpLayout;
    public static final int DEFAULT_VALUE = 0;
    /**
     * Records which of the three request kinds was sent last. Each sender sets it just before
     * execute, because ApiRequest hands back only a result string. It starts at DEFAULT_VALUE,
     * which matches none of the three actions, so onResponse ignores any answer received before a
     * request has been sent from here.
     */
    public Integer currentAction = DEFAULT_VALUE;
    public final Integer pincodeAction = 1, mobileAction = 2, emailAction = 3;
    /**
     * Stays empty until the dynamic link listener fills it. onRegisterClick sends whatever it
     * holds at the moment of the tap, so a link that resolves after the tap is not included.
     */
    public String referCode = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_registration);

        getSupportActionBar().setTitle(R.string.registration);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mobileLayout = (TextInputLayout) findViewById(R.id.txtIpMobileNumber);
        emailLayout = (TextInputLayout) findViewById(R.id.txtIpEmail);
        emailOtpLayout = (LinearLayout) findViewById(R.id.linearLayout);

        accountType = (AutoCompleteTextView) findViewById(R.id.txtAccount);
        firstName = (EditText) findViewById(R.id.txtFirstName);
        lastName = (EditText) findViewById(R.id.txtLastName);
        mobileNumber = (EditText) findViewById(R.id.txtMobileNumber);
        email = (EditText) findViewById(R.id.txtEmailID);
        pincode = (EditText) findViewById(R.id.txtPincode);
        registerButton = (Button) findViewById(R.id.btnRegister);
        termsCheckBox = (CheckBox) findViewById(R.id.cbTerms);

        businessName = (EditText) findViewById(R.id.txtBusinessName);
        gstNumber = (EditText) findViewById(R.id.txtGSTNumber);
        birthDate = (EditText) findViewById(R.id.txtBirthDate);

        mobileVerifyButton = (Button) findViewById(R.id.btnMobileVerify);
        emailVerifyButton = (Button) findViewById(R.id.btnEmailVerify);

        // The email field, its verify button and the email OTP area start hidden. onResponse
        // reveals them step by step as the mobile and then the email check succeed.
        emailLayout.setVisibility(View.GONE);
        emailOtpLayout.setVisibility(View.GONE);
        emailVerifyButton.setVisibility(View.GONE);

        String terms;
        // Picks the phrase that setClickableLinks turns into a link from the saved language code:
        // "hi" and "mr" have their own phrases, and any other code falls back to the English one.
        if (AppUtils.getSavedLanguage(CustomerRegistration.this).equals("hi")) {
            terms = "नियम और शर्तों";
        } else if (AppUtils.getSavedLanguage(CustomerRegistration.this).equals("mr")) {
            terms = "अटी व शर्तींशी";
        } else {
            terms = "Terms and Conditions";
        }

        AppUtils.setClickableLinks(termsCheckBox, new Pair[]{new Pair<>(terms, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CustomerRegistration.this, WebViewActivity.class);
                intent.putExtra("Title", getResources().getString(R.string.terms_and_conditions));
                intent.putExtra("Url", AppConfig.TERMS_AND_CONDITIONS_URL);
                startActivity(intent);
            }
        })});

        // The order of these labels only affects the list shown. onRegisterClick maps the chosen
        // text back to a type code by comparing it with the same string resources, not by its
        // position.
        List<String> AccountType = new ArrayList<>();
        AccountType.add(getResources().getString(R.string.customer));
        AccountType.add(getResources().getString(R.string.retailer));

        ArrayAdapter<String> adapter = new ArrayAdapter<>(CustomerRegistration.this, R.layout.list_item, R.id.txt, AccountType);
        accountType.setAdapter(adapter);
        // Tapping the field opens the list at once, so the user does not have to type before any
        // choices appear.
        accountType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountType.showDropDown();
            }
        });

        city = (EditText) findViewById(R.id.txtCity);
        district = (EditText) findViewById(R.id.txtDistrict);
        state = (EditText) findViewById(R.id.txtState);
        taluka = (EditText) findViewById(R.id.txtTaluka);
        address = (EditText) findViewById(R.id.txtAddress);
        countryView = (TextView) findViewById(R.id.tvCountry);

        pincode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A complete pincode fills in taluka, district and state
                if(ValidationUtils.getLength(pincode) == 6){
                    HashMap<String, String> params = new HashMap<>();
                    ValidationUtils.putText(pincode, params, "pincode");
                    // Must be set before execute so that onResponse reads the answer as a pincode
                    // lookup.
                    currentAction = pincodeAction;
                    new ApiRequest(CustomerRegistration.this, CustomerRegistration.this, ApiUrls.PINCODE, params, CustomerRegistration.this, true).execute();
                }
            }
        });

        birthDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Calendar c = Calendar.getInstance();
                // The picker opens on today's date unless the field already holds a date. That
                // date is read back in the dd/MM/yyyy form, so the dialog reopens on the date
                // chosen before.
                if (!ValidationUtils.isEmpty(birthDate, "")) {
                    Date date = null;
                    try {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                        date = simpleDateFormat.parse(birthDate.getText().toString().trim());
                    } catch (ParseException e) {
                        date = FormInputHelper.dateFromParseError(e);
                    }
                    c.setTime(date);
                }

                // on below line we are getting
                // our day, month and year.
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);

                // on below line we are creating a variable for date picker dialog.
                DatePickerDialog datePickerDialog = new DatePickerDialog(
                        // on below line we are passing context.
                        CustomerRegistration.this, new CustomerRegistrationDateListener(CustomerRegistration.this), year, month, day);

                FormInputHelper.showMaxDatePicker(datePickerDialog.getDatePicker(), datePickerDialog);
            }
        });

        ViewUtils.setupViews(registerButton, birthDate, emailVerifyButton, mobileVerifyButton);

        // setFilters replaces any filters already on a field. After this, each of these fields has
        // only the upper-case filter, and typed letters are stored in capitals.
        businessName.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        firstName.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        lastName.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        address.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        city.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        taluka.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        district.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        state.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        SharedPreferences loginPref = getSharedPreferences("login_pref", Context.MODE_PRIVATE);
        // If saved login credentials are present, this screen closes straight away. The views
        // above are still set up, but no dynamic link lookup is made.
        if(loginPref.contains("username") && loginPref.contains("password")){
            finish();
        } else {
            try {
                // Takes the refer code from the "referrer" parameter of a pending dynamic link
                FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent())
                        .addOnSuccessListener(this, new OnSuccessListener<Object>() {
                            @Override
                            public void onSuccess(Object o) {
                                Uri referrer = null;
                                PendingDynamicLinkData pendingDynamicLinkData = (PendingDynamicLinkData) o;

                                if (pendingDynamicLinkData != null)
                                    referrer = pendingDynamicLinkData.getLink();

                                // getBooleanQueryParameter is true only when the parameter is
                                // present and its value is not "false" or "0" (compared
                                // case-insensitively). Only in that case is the raw value read and
                                // kept as the refer code.
                                if (referrer != null && referrer.getBooleanQueryParameter("referrer", false)) {
                                    String ref = referrer.getQueryParameter("referrer");
                                    if (ref != null) {
                                        referCode = ref;
                                    }
                                }
                            }
                        })
                        .addOnFailureListener(this, new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                e.printStackTrace();
                            }
                        });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The Up arrow behaves like the system Back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onVerifyEmailClick(View v) {
        // The address is sent only when it matches the platform email pattern. Otherwise the field
        // shows an error and takes focus, and currentAction is left unchanged.
        if (Patterns.EMAIL_ADDRESS.matcher(email.getText().toString().trim()).matches()) {
            HashMap<String, String> params = new HashMap<>();
            ValidationUtils.putText(email, params, "email");
            currentAction = emailAction;
            new ApiRequest(this, this, ApiUrls.EMAIL_VERIFY, params, this, true).execute();
        } else {
            email.setError(getResources().getString(R.string.please_enter_valid_email_id));
            email.requestFocus();
        }
    }

    public void onVerifyMobileClick(View v) {
        // Only requires some text before sending. The 10-digit length rule is checked later, in
        // onRegisterClick.
        if (FormInputHelper.hasText(mobileNumber)) {
            HashMap<String, String> params = new HashMap<>();
            ValidationUtils.putText(mobileNumber, params, "mobile");
            currentAction = mobileAction;
            new ApiRequest(this, this, ApiUrls.MOBILE_VERIFY, params, this, true).execute();
        } else {
            mobileNumber.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            mobileNumber.requestFocus();
        }
    }

    public void onRegisterClick(View v) {
        Boolean isValid;

        String gst = FormInputHelper.getTrimmedText(gstNumber);
        // An empty GST number is allowed. A non-empty one must be exactly 15 characters and pass
        // AppUtils.isValidGstNumber. For example, a 14-character entry fails on length alone, and
        // the validator is never called.
        if(gst.equals("") || (gst.length() == 15 && AppUtils.isValidGstNumber(gst))){
            // The checks below run in a fixed order and stop at the first failure. Only that one
            // field gets an error or a toast, so the user fixes problems one at a time from the
            // top of the form.
            if (!FormInputHelper.textEquals(accountType, "")) {
                if(ValidationUtils.isEmpty(firstName, "")){
                    isValid = false;
                    firstName.setError(getResources().getString(R.string.please_enter_first_name));
                    firstName.requestFocus();
                } else if (ValidationUtils.isEmpty(lastName, "")) {
                    isValid = false;
                    lastName.setError(getResources().getString(R.string.please_enter_last_name));
                    lastName.requestFocus();
                } else if (ValidationUtils.isEmpty(mobileNumber, "")) {
                    isValid = false;
                    mobileNumber.setError(getResources().getString(R.string.please_enter_mobile_number));
                    mobileNumber.requestFocus();
                } else if (!ValidationUtils.isEmpty(mobileNumber, "") && ValidationUtils.getLength(mobileNumber) != 10) {
                    isValid = false;
                    mobileNumber.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileNumber.requestFocus();
                } else if (ValidationUtils.isEmpty(email, "")) {
                    isValid = false;
                    email.setError(getResources().getString(R.string.please_enter_email_id));
                    email.requestFocus();
                } else if (!ValidationUtils.isEmpty(email, "") && !Patterns.EMAIL_ADDRESS.matcher(email.getText().toString().trim()).matches()) {
                    isValid = false;
                    email.setError(getResources().getString(R.string.please_enter_valid_email_id));
                    email.requestFocus();
                } else if (ValidationUtils.isEmpty(birthDate, "")) {
                    isValid = false;
                    AppUtils.showToast(CustomerRegistration.this, MessageType.WARNING, getResources().getString(R.string.please_enter_birth_date));
                } else if (ValidationUtils.isEmpty(address, "")) {
                    isValid = false;
                    address.setError(getResources().getString(R.string.please_enter_address));
                    address.requestFocus();
                } else if (ValidationUtils.isEmpty(pincode, "")) {
                    isValid = false;
                    pincode.setError(getResources().getString(R.string.please_enter_pincode));
                    pincode.requestFocus();
                } else if (!ValidationUtils.isEmpty(pincode, "") && ValidationUtils.getLength(pincode) != 6) {
                    isValid = false;
                    pincode.setError(getResources().getString(R.string.please_enter_valid_pincode));
                    pincode.requestFocus();
                } else if (ValidationUtils.isEmpty(city, "")) {
                    isValid = false;
                    city.setError(getResources().getString(R.string.please_enter_village));
                    city.requestFocus();
                } else if (ValidationUtils.isEmpty(taluka, "")) {
                    isValid = false;
                    taluka.setError(getResources().getString(R.string.please_enter_taluka));
                    taluka.requestFocus();
                } else if (ValidationUtils.isEmpty(district, "")) {
                    isValid = false;
                    district.setError(getResources().getString(R.string.please_enter_district));
                    district.requestFocus();
                } else if (ValidationUtils.isEmpty(state, "")) {
                    isValid = false;
                    state.setError(getResources().getString(R.string.please_enter_state));
                    state.requestFocus();
                } else if (!termsCheckBox.isChecked()) {
                    isValid = false;
                    AppUtils.showToast(CustomerRegistration.this, MessageType.WARNING, getResources().getString(R.string.please_check_terms_and_conditions));
                } else {
                    isValid = true;
                }
            } else {
                isValid = false;
                AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_select_account_type));
            }
        } else {
            isValid = false;
            gstNumber.setError(getResources().getString(R.string.please_enter_valid_gst_number));
            gstNumber.requestFocus();
        }

        if (isValid) {
            HashMap<String, String> params = new HashMap<>();

            // The chosen text is compared with the localized labels. The customer label sends 6,
            // the retailer label sends 5, and any other text sends an empty value.
            params.put("customer_type", FormInputHelper.getTrimmedText(accountType).equals(getResources().getString(R.string.customer)) ? String.valueOf(6) : FormInputHelper.getTrimmedText(accountType).equals(getResources().getString(R.string.retailer)) ? String.valueOf(5) : "");
            params.put("business_name", businessName.getText().toString().trim());
            params.put("gst_number", gstNumber.getText().toString().trim());
            params.put("first_name", firstName.getText().toString().trim());
            params.put("last_name", lastName.getText().toString().trim());

            Date dob;
            String dateOfBirth = "";
            // Converts the picker's dd/MM/yyyy text to yyyy-MM-dd. For example, "05/03/1990"
            // becomes "1990-03-05". If parsing fails, dateOfBirth stays empty and an empty
            // date_of_birth is sent.
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                dob = sdf.parse(birthDate.getText().toString().trim());
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                dateOfBirth = simpleDateFormat.format(dob);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            params.put("date_of_birth", dateOfBirth);
            params.put("address", address.getText().toString().trim());
            params.put("village", city.getText().toString().trim());
            params.put("pincode", pincode.getText().toString().trim());
            params.put("taluka", taluka.getText().toString().trim());
            params.put("district", district.getText().toString().trim());
            params.put("state", state.getText().toString().trim());
            params.put("email", email.getText().toString().trim());
            params.put("mobile", mobileNumber.getText().toString().trim());
            params.put("refer_code", referCode);

            Intent intent = new Intent(CustomerRegistration.this, CustomerVerifyOTP.class);
            // The whole map travels as a single Serializable extra. Request code 9999 is the one
            // onActivityResult checks before closing this screen.
            intent.putExtra("CustomerDetails", params);
            startActivityForResult(intent, 9999);
        }
    }

    @Override
    public void onResponse(String result, boolean isError) {
        if (!isError) {
            // The response is handled according to the request that was last sent
            if (currentAction.compareTo(pincodeAction) == 0) {
                // Any answer other than INVALID is parsed as JSON. getString throws if a key is
                // missing, and fields already set stay filled. For example, if "state" is absent,
                // taluka and district keep their new values and the country label is not set.
                if (!result.equals(RequestTypes.INVALID.toString())) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        taluka.setText(jsonObject.getString("taluka"));
                        district.setText(jsonObject.getString("district"));
                        state.setText(jsonObject.getString("state"));
                        countryView.setText("India");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.invalid_pincode));
                }
            } else if (currentAction.compareTo(mobileAction) == 0) {
                // On success, the mobile field is greyed and disabled and its button is hidden,
                // which opens the email step. Answers other than SUCCESS and ALREADY_EXISTS
                // produce no message.
                if (result.equals(RequestTypes.SUCCESS.toString())) {
                    mobileLayout.setBoxBackgroundColorResource(R.color.light_gray);
                    mobileLayout.setEnabled(false);
                    mobileVerifyButton.setVisibility(View.GONE);
                    emailLayout.setVisibility(View.VISIBLE);
                    emailVerifyButton.setVisibility(View.VISIBLE);
                } else if (result.equals(RequestTypes.ALREADY_EXISTS.toString())) {
                    AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.mobile_number_already_exists));
                }
            } else if (currentAction.compareTo(emailAction) == 0) {
                // On success, the email field is locked the same way as the mobile field, and the
                // email OTP area is shown in place of the verify button.
                if (result.equals(RequestTypes.SUCCESS.toString())) {
                    emailLayout.setBoxBackgroundColorResource(R.color.light_gray);
                    emailLayout.setEnabled(false);
                    emailOtpLayout.setVisibility(View.VISIBLE);
                    emailVerifyButton.setVisibility(View.GONE);
                } else if (result.equals(RequestTypes.ALREADY_EXISTS.toString())) {
                    AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.email_id_already_exists));
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes the registration screen only when the OTP screen for request 9999 reports
        // RESULT_OK. A cancel or any other result leaves the form filled in so it can be
        // corrected.
        if (requestCode == 9999){
            if(resultCode == RESULT_OK){
                finish();
            }
        }
    }
}
