/*
 * Lets a logged-in user register a new member through a two-tab form, one tab for personal details
 * and one for address, and send it to the server. Choosing an account type fetches that type's
 * packages for a picker dialog, and a six-digit pincode fetches taluka, district and state to fill
 * the address tab. Pressing register checks the fields in a fixed order, then sends them as
 * encrypted parameters. Every request is sent through ApiRequest with this activity as listener,
 * and the shared pendingRequest field tells onResponse which reply it is handling.
 */
package com.fennotro.other_services;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.appcompat.app.AppCompatActivity;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.RequestTypes;
import app.network.ResponseListener2;
import app.network.ViewUtils;

import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;
import app.util.ValidationUtils;

public class MemberRegistration extends AppCompatActivity implements ResponseListener2 {

    /**
     * Form fields are bound in onCreate, and the address tab fields are bound later in that method
     * than the personal ones.
     */
    public TextInputEditText firstNameInput, lastNameInput, mobileNumberInput, emailInput, pincodeInput,
            selectPackageInput, businessNameInput, gstNumberInput, birthDateInput, villageInput, districtInput,
            stateInput, talukaInput, addressInput, commissionInput;
    public TextInputLayout selectPackageLayout, commissionInputLayout, mobileNumberLayout, emailLayout;
    public LinearLayout commissionTypeLayout, commissionLayout;
    public AutoCompleteTextView accountTypeInput;
    public TextView packageIdView, commissionView, countryView;
    public Button registerButton;
    public TabHost tabHost;
    /**
     * Packages for the chosen account type, refilled by each package response and shown by
     * selectPackageDialog through PackageItem.toString.
     */
    public ArrayList<PackageItem> packageItems = new ArrayList<>();

    // Identifies which request the next response passed to h() belongs to
    public Integer pendingRequest = 0;
    /**
     * Request codes stored in pendingRequest. Only one is held at a time, so a reply is handled
     * according to whichever request was started last.
     */
    public final Integer REQUEST_REGISTER = 1, REQUEST_PINCODE = 3, REQUEST_PACKAGES = 2;

    /**
     * Both the package fetch on account type selection and the package check in onRegisterClick
     * run only while this equals "1".
     */
    public String accountTypeCode = "1";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_registration);
        getSupportActionBar().setTitle(R.string.member_registration);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tabHost = findViewById(R.id.tabHost);
        // setup() must run before addTab on a TabHost taken from the layout. The order the tabs
        // are added gives personal index 0 and address index 1, which onRegisterClick uses to
        // switch tabs.
        tabHost.setup();

        TabHost.TabSpec tab1 = tabHost.newTabSpec(getResources().getString(R.string.personal));
        tab1.setContent(R.id.tab1);
        tab1.setIndicator(getResources().getString(R.string.personal));
        tabHost.addTab(tab1);

        TabHost.TabSpec tab2 = tabHost.newTabSpec(getResources().getString(R.string.address));
        tab2.setContent(R.id.tab2);
        tab2.setIndicator(getResources().getString(R.string.address));
        tabHost.addTab(tab2);

        firstNameInput = findViewById(R.id.txtFirstName);
        lastNameInput = findViewById(R.id.txtLastName);
        mobileNumberInput = findViewById(R.id.txtMobileNumber);
        emailInput = findViewById(R.id.txtEmailID);
        pincodeInput = findViewById(R.id.txtPincode);
        registerButton = findViewById(R.id.btnRegister);
        selectPackageInput = findViewById(R.id.txtSelectPackage);
        accountTypeInput = findViewById(R.id.txtAccountType);
        packageIdView = findViewById(R.id.tvPackageID);
        businessNameInput = findViewById(R.id.txtBusinessName);
        gstNumberInput = findViewById(R.id.txtGSTNumber);
        birthDateInput = findViewById(R.id.txtBirthDate);
        commissionTypeLayout = findViewById(R.id.commissionTypeLayout);
        commissionLayout = findViewById(R.id.commissionLayout);
        selectPackageLayout = findViewById(R.id.txtIpSelectPackage);
        commissionView = findViewById(R.id.tvCommission);
        commissionInput = findViewById(R.id.txtCommission);
        commissionInputLayout = findViewById(R.id.txtIpCommission);
        mobileNumberLayout = findViewById(R.id.txtIpMobileNumber);
        emailLayout = findViewById(R.id.txtIpEmail);

        // The display labels added here are later compared with the dropdown text to pick the
        // numeric type code, so they must match those same string resources.
        ArrayList<String> items = new ArrayList<>();
        items.add(getResources().getString(R.string.customer));
        items.add(getResources().getString(R.string.retailer));
        if (AppUtils.currentUser.getId().startsWith("")) {
            items.add(getResources().getString(R.string.distributor));
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, items);
        accountTypeInput.setAdapter(adapter);
        // Showing the dropdown on click lets the field open its list without any typing.
        accountTypeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                accountTypeInput.showDropDown();
            }
        });
        accountTypeInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                if (accountTypeCode.equals("1")) {
                    if (FormInputHelper.dropdownTextEquals(accountTypeInput, "")) {
                        AppUtils.showToast(MemberRegistration.this, MessageType.WARNING, getResources().getString(R.string.please_select_account_type));
                    } else {
                        // Clears the package chosen for the previous account type, so that a
                        // package for the wrong type cannot be submitted.
                        selectPackageInput.setText("");
                        packageIdView.setText("");
                        pendingRequest = REQUEST_PACKAGES;
                        HashMap<String, String> requestParams = new HashMap<>();

                        // Maps the selected label to the server type code: customer gives 6,
                        // retailer 5 and distributor 4. Any other text leaves customerType at its
                        // initial value.
                        String customerType = "";
                        String account_type = FormInputHelper.getDropdownText(accountTypeInput);
                        if (account_type.equals(getResources().getString(R.string.customer))) {
                            customerType = String.valueOf(6);
                        } else if (account_type.equals(getResources().getString(R.string.retailer))) {
                            customerType = String.valueOf(5);
                        } else if (account_type.equals(getResources().getString(R.string.distributor))) {
                            customerType = String.valueOf(4);
                        }
                        requestParams.put("type", AppUtils.encryptAes(customerType));
                        // The reply arrives in onResponse under REQUEST_PACKAGES and replaces
                        // packageItems.
                        new ApiRequest(MemberRegistration.this, MemberRegistration.this, ApiUrls.GET_PACKAGES, requestParams, MemberRegistration.this, Boolean.TRUE).execute();
                    }
                }
            }
        });
        // A passed-in mobile number is filled in and locked. An email is filled in and locked only
        // when a mobile number was also passed. Fields left editable get a white box background
        // and have their compound drawables removed.
        Intent intent = getIntent();
        if (intent.hasExtra("MobileNumber")) {
            mobileNumberInput.setText(intent.getStringExtra("MobileNumber"));
            mobileNumberInput.setEnabled(false);
            if (intent.hasExtra("EmailID")) {
                emailInput.setText(intent.getStringExtra("EmailID"));
                emailInput.setEnabled(false);
            } else {
                emailLayout.setBoxBackgroundColor(Color.WHITE);
                emailInput.setCompoundDrawables(null, null, null, null);
            }
        } else {
            mobileNumberLayout.setBoxBackgroundColor(Color.WHITE);
            mobileNumberInput.setCompoundDrawables(null, null, null, null);
            emailLayout.setBoxBackgroundColor(Color.WHITE);
            emailInput.setCompoundDrawables(null, null, null, null);
        }
        villageInput = findViewById(R.id.txtCity);
        districtInput = findViewById(R.id.txtDistrict);
        stateInput = findViewById(R.id.txtState);
        talukaInput = findViewById(R.id.txtTaluka);
        addressInput = findViewById(R.id.txtAddress);
        countryView = findViewById(R.id.tvCountry);

        // Only afterTextChanged does any work. The two empty callbacks are required by the
        // TextWatcher interface.
        pincodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Fires on every edit that leaves exactly six characters, for example the sixth
                // digit of 411001. Deleting one digit, which leaves five, sends nothing, and
                // retyping it sends the lookup again.
                if (FormInputHelper.getTextLength(pincodeInput) == 6) {
                    HashMap<String, String> requestParams = new HashMap<>();
                    FormInputHelper.putEncodedText(pincodeInput, requestParams, "pincode");

                    pendingRequest = REQUEST_PINCODE;
                    // The reply is handled under REQUEST_PINCODE, which overwrites pendingRequest,
                    // so it takes over from any package request still waiting.
                    new ApiRequest(MemberRegistration.this, MemberRegistration.this, ApiUrls.PINCODE_DETAILS, requestParams, MemberRegistration.this, Boolean.TRUE).execute();
                }
            }
        });

        selectPackageInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectPackageDialog();
            }
        });

        birthDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on the date already in the field when there is one, otherwise
                // on today. For example, "05/03/1990" gives year 1990, month 2 (Calendar months
                // start at 0) and day 5.
                final Calendar c = Calendar.getInstance();
                Date date = null;
                if (!FormInputHelper.textEquals(birthDateInput, "")) {
                    try {
                        date = new SimpleDateFormat("dd/MM/yyyy").parse(birthDateInput.getText().toString().trim());
                    } catch (ParseException e) {
                        // When parsing fails, the date comes from
                        // FormInputHelper.dateFromParseError, and c.setTime then uses that value.
                        date = FormInputHelper.dateFromParseError(e);
                    }
                    c.setTime(date);
                }
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);

                // The chosen date is written back by MemberRegistrationDateListener, which is
                // given this activity.
                DatePickerDialog datePickerDialog = new DatePickerDialog(MemberRegistration.this, new MemberRegistrationDateListener(MemberRegistration.this), year, month, day);
                FormInputHelper.showMaxDatePicker(datePickerDialog.getDatePicker(), datePickerDialog);
            }
        });

        ViewUtils.styleViews(registerButton, selectPackageInput, birthDateInput);

        // setFilters replaces the whole filter array of each field, so these upper-case filters
        // take the place of any filters set on those fields earlier.
        businessNameInput.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        firstNameInput.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        lastNameInput.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        addressInput.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        villageInput.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        talukaInput.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        districtInput.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        stateInput.setFilters(new InputFilter[] { new InputFilter.AllCaps() });

        // The commission sections start hidden, and nothing else in this class shows them.
        commissionTypeLayout.setVisibility(View.GONE);
        commissionLayout.setVisibility(View.GONE);
    }

    public static final int DEFAULT_INDEX = 0;

    /**
     * Builds a dialog with a plain list over packageItems. It is empty until a package response
     * has been parsed. Because onResponse assigns a new list object, each dialog shows the list
     * that was current when it was opened.
     */
    private void selectPackageDialog() {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.select_package);

        final ListView packageList = new ListView(this);
        ArrayAdapter<PackageItem> packageAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, packageItems);
        packageList.setAdapter(packageAdapter);
        dialog.setView(packageList);

        final AlertDialog alertDialog = dialog.create();
        try {
            // A failure to show the dialog is only logged, and the item listener is still attached
            // afterwards.
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Choosing a package is handled by MemberRegistrationItemClickListener, which receives the
        // list and the dialog.
        packageList.setOnItemClickListener(new MemberRegistrationItemClickListener(this, packageList, alertDialog));
    }

    /**
     * Holds one package from the server. The list shows the name, and the id is kept alongside it.
     */
    public class PackageItem {

        public String packageId, packageName;

        public PackageItem(String packageId, String packageName) {
            this.packageId = packageId;
            this.packageName = packageName;
        }

        @Override
        public String toString() {
            // Returning the name is what ArrayAdapter shows for each row, since it renders items
            // with toString.
            return packageName;
        }
    }

    /**
     * Checks the fields one at a time, and the first failure sets an error or shows a toast,
     * switches to the tab holding that field, and stops the chain. Only when every check passes is
     * isValidate set and the request built, so an incomplete form sends nothing.
     */
    public void onRegisterClick(View v) {
        String gstNumber = FormInputHelper.getTrimmedText(gstNumberInput);
        BigDecimal topUpAmount = BigDecimal.ZERO;
        Boolean isValidate = false;

        // The account type is checked first. Without one, only a toast is shown and the personal
        // tab is selected.
        if (!FormInputHelper.dropdownTextEquals(accountTypeInput, "")) {
            if (FormInputHelper.textEquals(firstNameInput, "")) {
                firstNameInput.setError(getResources().getString(R.string.please_enter_first_name));
                tabHost.setCurrentTab(0);
                firstNameInput.requestFocus();
            } else if (FormInputHelper.textEquals(lastNameInput, "")) {
                lastNameInput.setError(getResources().getString(R.string.please_enter_last_name));
                tabHost.setCurrentTab(0);
                lastNameInput.requestFocus();
            } else if (FormInputHelper.textEquals(mobileNumberInput, "")) {
                mobileNumberInput.setError(getResources().getString(R.string.please_enter_mobile_number));
                tabHost.setCurrentTab(0);
                mobileNumberInput.requestFocus();
            } else {
                // The mobile number must be exactly 10 characters. The check looks only at length,
                // not at the characters used.
                if (FormInputHelper.getTextLength(mobileNumberInput) != 10) {
                    mobileNumberInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    tabHost.setCurrentTab(0);
                    mobileNumberInput.requestFocus();
                } else if (FormInputHelper.textEquals(emailInput, "")) {
                    emailInput.setError(getResources().getString(R.string.please_enter_email_id));
                    tabHost.setCurrentTab(0);
                    emailInput.requestFocus();
                } else {
                    // The trimmed email must match the platform's EMAIL_ADDRESS pattern.
                    if (!Patterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString().trim()).matches()) {
                        emailInput.setError(getResources().getString(R.string.please_enter_valid_email_id));
                        tabHost.setCurrentTab(0);
                        emailInput.requestFocus();
                    } else if (accountTypeCode.equals("1") && ValidationUtils.textViewEquals(packageIdView, "")) {
                        AppUtils.showToast(MemberRegistration.this, MessageType.WARNING, getResources().getString(R.string.please_select_package));
                        tabHost.setCurrentTab(0);
                    } else if (!gstNumber.equals("") && (gstNumber.length() != 15 || !AppUtils.isValidGstNumber(gstNumber))) {
                        gstNumberInput.setError(getResources().getString(R.string.please_enter_valid_gst_number));
                        gstNumberInput.requestFocus();
                        tabHost.setCurrentTab(0);
                    } else if (FormInputHelper.textEquals(birthDateInput, "")) {
                        AppUtils.showToast(MemberRegistration.this, MessageType.WARNING, getResources().getString(R.string.please_enter_birth_date));
                        tabHost.setCurrentTab(0);
                    } else if (FormInputHelper.textEquals(addressInput, "")) {
                        addressInput.setError(getResources().getString(R.string.please_enter_address));
                        tabHost.setCurrentTab(1);
                        addressInput.requestFocus();
                    } else if (FormInputHelper.textEquals(pincodeInput, "")) {
                        pincodeInput.setError(getResources().getString(R.string.please_enter_pincode));
                        tabHost.setCurrentTab(1);
                        pincodeInput.requestFocus();
                    } else {
                        // The pincode is checked for exactly 6 characters, the same length that
                        // triggers the lookup in the text watcher.
                        if (FormInputHelper.getTextLength(pincodeInput) != 6) {
                            pincodeInput.setError(getResources().getString(R.string.please_enter_valid_pincode));
                            tabHost.setCurrentTab(1);
                            pincodeInput.requestFocus();
                        } else if (FormInputHelper.textEquals(villageInput, "")) {
                            villageInput.setError(getResources().getString(R.string.please_enter_village));
                            tabHost.setCurrentTab(1);
                            villageInput.requestFocus();
                        } else if (FormInputHelper.textEquals(talukaInput, "")) {
                            talukaInput.setError(getResources().getString(R.string.please_enter_taluka));
                            tabHost.setCurrentTab(1);
                            talukaInput.requestFocus();
                        } else if (FormInputHelper.textEquals(districtInput, "")) {
                            districtInput.setError(getResources().getString(R.string.please_enter_district));
                            tabHost.setCurrentTab(1);
                            districtInput.requestFocus();
                        } else if (FormInputHelper.textEquals(stateInput, "")) {
                            stateInput.setError(getResources().getString(R.string.please_enter_state));
                            tabHost.setCurrentTab(1);
                            stateInput.requestFocus();
                        } else {
                            isValidate = true;
                        }
                    }
                }
            }
        } else {
            AppUtils.showToast(MemberRegistration.this, MessageType.WARNING, getResources().getString(R.string.please_select_account_type));
            tabHost.setCurrentTab(0);
        }

        if (isValidate) {
            HashMap<String, String> requestParams = new HashMap<>();

            // Uses the same label-to-code mapping as the package fetch: 6, 5 or 4.
            String customerType = "";
            String account_type = FormInputHelper.getDropdownText(accountTypeInput);
            if (account_type.equals(getResources().getString(R.string.customer))) {
                customerType = String.valueOf(6);
            } else if (account_type.equals(getResources().getString(R.string.retailer))) {
                customerType = String.valueOf(5);
            } else if (account_type.equals(getResources().getString(R.string.distributor))) {
                customerType = String.valueOf(4);
            }
            requestParams.put("customer_type", AppUtils.encryptAes(customerType));
            FormInputHelper.putEncodedText(businessNameInput, requestParams, "business_name");
            FormInputHelper.putEncodedText(gstNumberInput, requestParams, "gst_number");
            FormInputHelper.putEncodedText(firstNameInput, requestParams, "first_name");
            FormInputHelper.putEncodedText(lastNameInput, requestParams, "last_name");
            String birthDate = "";
            try {
                // Converts the shown dd/MM/yyyy date to yyyy-MM-dd for the server, for example
                // "05/03/1990" becomes "1990-03-05". On a parse failure the exception is only
                // logged, and birthDate keeps its starting value.
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(birthDateInput.getText().toString().trim());
                birthDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            requestParams.put("date_of_birth", AppUtils.encryptAes(birthDate));
            FormInputHelper.putEncodedText(addressInput, requestParams, "address");
            FormInputHelper.putEncodedText(villageInput, requestParams, "village");
            FormInputHelper.putEncodedText(pincodeInput, requestParams, "pincode");
            FormInputHelper.putEncodedText(talukaInput, requestParams, "taluka");
            FormInputHelper.putEncodedText(districtInput, requestParams, "district");
            FormInputHelper.putEncodedText(stateInput, requestParams, "state");
            FormInputHelper.putEncodedText(emailInput, requestParams, "email");
            FormInputHelper.putEncodedText(mobileNumberInput, requestParams, "mobile");
            // Links the new member to the logged-in session customer as its upline.
            requestParams.put("upline_id", AppUtils.encryptAes(AppUtils.sessionCustomerId));
            // The package id is sent from the hidden view that the package picker fills.
            ValidationUtils.putText(packageIdView, requestParams, "package_id");

            // Set just before sending so that onResponse treats the reply as a registration
            // result.
            pendingRequest = REQUEST_REGISTER;
            new ApiRequest(this, this, ApiUrls.REGISTER_MEMBER, requestParams, this, Boolean.TRUE).execute();
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            if (pendingRequest.compareTo(REQUEST_REGISTER) == 0) {
                // Compares the reply with RequestTypes codes. Success shows a toast and closes the
                // screen. Failure and an existing email show toasts, "4" means the mobile number
                // is taken, and any other reply is ignored.
                if (response.equals(RequestTypes.SUCCESS.toString())) {
                    AppUtils.showToast(MemberRegistration.this, MessageType.SUCCESS, getResources().getString(R.string.registration_successful));
                    finish();
                } else if (response.equals(RequestTypes.FAILED.toString())) {
                    AppUtils.showToast(MemberRegistration.this, MessageType.WARNING, getResources().getString(R.string.registration_failed));
                } else if (response.equals(RequestTypes.ALREADY_EXISTS.toString())) {
                    AppUtils.showToast(MemberRegistration.this, MessageType.ERROR, getResources().getString(R.string.email_id_already_exists));
                } else if (response.equals("4")) {
                    AppUtils.showToast(MemberRegistration.this, MessageType.ERROR, getResources().getString(R.string.mobile_number_already_exists));
                }
            } else if (pendingRequest.compareTo(REQUEST_PACKAGES) == 0) {
                // A new list is made before parsing. If an entry lacks a key or the reply is not a
                // JSON array, the exception is logged and the list keeps the packages read up to
                // that point. For example, a bad third entry leaves two packages.
                packageItems = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String package_id = jsonObject.getString("package_id");
                        String package_name = jsonObject.getString("package_name");
                        packageItems.add(new PackageItem(package_id, package_name));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (pendingRequest.compareTo(REQUEST_PINCODE) == 0) {
                // An INVALID reply leaves the address fields unchanged and shows an info toast.
                if (response.equals(RequestTypes.INVALID.toString())) {
                    AppUtils.showToast(MemberRegistration.this, MessageType.INFO, getResources().getString(R.string.invalid_pincode));
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A successful lookup overwrites taluka, district and state. Country is
                        // set to India. A missing key stops the fill at that field, and the fields
                        // before it keep their new values.
                        talukaInput.setText(jsonObject.getString("taluka"));
                        districtInput.setText(jsonObject.getString("district"));
                        stateInput.setText(jsonObject.getString("state"));
                        countryView.setText("India");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation follows the same path as the system back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
