/*
 * Runs a registration form for a new member: the user picks an account type, then a package for
 * that type, and fills in name, contact and address details. Three server calls share a single
 * ApiRequest callback. These are the package list fetched after an account type is chosen, a
 * district and state lookup sent once the pincode reaches six characters, and the final
 * registration. currentRequest records which call was started last, so onResponse knows how to
 * read the reply. A package can only be picked after the package reply has filled myPackages,
 * because the package dialog shows that list. Mobile and email can arrive prefilled and locked
 * through intent extras.
 */
package com.fennotro.other_services;

import android.app.AlertDialog;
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
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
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

public class MemberRegistrationNew extends AppCompatActivity implements ResponseListener2 {

    public AutoCompleteTextView txtAccountType;
    public TextInputEditText txtSelectPackage, txtEmailID, txtBusinessName, txtFirstName, txtLastName, txtMobileNumber, txtAddress, txtPincode, txtDistrict, txtState;
    public TextView tvCountry, tvPackageID;
    public TextInputLayout txtIpEmail, txtIpMobileNumber;
    public Button btnRegister;

    /**
     * Set just before each request starts and read by onResponse to choose how to parse the reply;
     * the initial 0 matches none of the request codes, so any reply is ignored until a request has
     * been made. Only the latest request is recorded.
     */
    public Integer currentRequest = 0;
    /**
     * Codes for the three request kinds; they must stay distinct because onResponse compares
     * currentRequest against each of them.
     */
    public final Integer requestRegister = 1, requestPincode = 3, requestPackages = 2;

    public static final int ZERO_INDEX = 0;

    /**
     * Replaced with a new list on every package reply; the package dialog builds its adapter from
     * this field at click time.
     */
    public ArrayList<PackageItem> myPackages = new ArrayList<>();

    /**
     * Pairs a server package id with its display name; toString returns the name, so an
     * ArrayAdapter using simple_list_item_1 lists package names.
     */
    public class PackageItem {
        public String packageID;
        public String packageName;

        public PackageItem(String packageID, String packageName) {
            this.packageID = packageID;
            this.packageName = packageName;
        }

        @Override
        public String toString() {
            return packageName;
        }
    }

    /**
     * Wires the form: account type dropdown, prefilled contact fields, pincode lookup, package
     * picker and upper-case filters.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_registration_new);
        getSupportActionBar().setTitle(R.string.member_registration);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvPackageID = findViewById(R.id.tvPackageID);
        txtAccountType = findViewById(R.id.txtAccountType);
        TextInputLayout txtIpSelectPackages = findViewById(R.id.txtIpSelectPackage);
        txtSelectPackage = findViewById(R.id.txtSelectPackage);
        txtBusinessName = findViewById(R.id.txtBusinessName);
        txtFirstName = findViewById(R.id.txtFirstName);
        txtLastName = findViewById(R.id.txtLastName);
        txtIpMobileNumber = findViewById(R.id.txtIpMobileNumber);
        txtMobileNumber = findViewById(R.id.txtMobileNumber);
        txtIpEmail = findViewById(R.id.txtIpEmail);
        txtEmailID = findViewById(R.id.txtEmailID);
        txtAddress = findViewById(R.id.txtAddress);
        txtPincode = findViewById(R.id.txtPincode);
        txtDistrict = findViewById(R.id.txtDistrict);
        txtState = findViewById(R.id.txtState);
        tvCountry = findViewById(R.id.tvCountry);
        btnRegister = findViewById(R.id.btnRegister);

        // These resource strings are compared again in the item listener and in onRegisterClick to
        // derive the member type code, so entries here and those comparisons must match.
        ArrayList<String> accountTypes = new ArrayList<>();
        accountTypes.add(getResources().getString(R.string.customer));
        accountTypes.add(getResources().getString(R.string.retailer));

        if (AppUtils.currentUser.getId().startsWith("")) {
            accountTypes.add(getResources().getString(R.string.distributor));
        }

        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, accountTypes);
        txtAccountType.setAdapter(adapter);
        // Opens the suggestion list on a tap, so a type can be chosen without typing.
        txtAccountType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtAccountType.showDropDown();
            }
        });
        txtAccountType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (FormInputHelper.dropdownTextEquals(txtAccountType,"")) {
                    AppUtils.showToast(MemberRegistrationNew.this, MessageType.WARNING, getResources().getString(R.string.please_select_account_type));
                } else {
                    // Clears the previous package name and hidden id, so a package loaded for
                    // another account type cannot be submitted; onRegisterClick checks
                    // tvPackageID.
                    txtSelectPackage.setText("");
                    tvPackageID.setText("");
                    currentRequest = requestPackages;
                    HashMap<String, String> params = new HashMap<>();
                    // Maps the chosen text to a code: customer gives "6", retailer "5",
                    // distributor "4". Unmatched text leaves "", which is still sent. For example,
                    // choosing retailer sends encryptAes("5") under "type".
                    String memberType = "";
                    String accountTypeText = FormInputHelper.getTrimmedText(txtAccountType);
                    if (accountTypeText.equals(getResources().getString(R.string.customer))) {
                        memberType = String.valueOf(6);
                    } else if (accountTypeText.equals(getResources().getString(R.string.retailer))) {
                        memberType = String.valueOf(5);
                    } else if (accountTypeText.equals(getResources().getString(R.string.distributor))) {
                        memberType = String.valueOf(4);
                    }
                    params.put("type", AppUtils.encryptAes(memberType));
                    // This activity is the listener, so the package list arrives in onResponse
                    // under requestPackages and rebuilds myPackages.
                    ApiRequest apiRequest = new ApiRequest(MemberRegistrationNew.this, MemberRegistrationNew.this, ApiUrls.GET_PACKAGES, params, MemberRegistrationNew.this, true);
                    apiRequest.execute();
                }
            }
        });

        // With a MobileNumber extra the mobile field is filled and disabled, and email is locked
        // only if an EmailID extra is also present. Without it both fields stay editable with a
        // white box and no compound drawables.
        Intent intent = getIntent();
        if (intent.hasExtra("MobileNumber")) {
            txtMobileNumber.setText(intent.getStringExtra("MobileNumber"));
            txtMobileNumber.setEnabled(false);
            if (intent.hasExtra("EmailID")) {
                txtEmailID.setText(intent.getStringExtra("EmailID"));
                txtEmailID.setEnabled(false);
            } else {
                txtIpEmail.setBoxBackgroundColor(Color.WHITE);
                txtEmailID.setCompoundDrawables(null, null, null, null);
            }
        } else {
            txtIpMobileNumber.setBoxBackgroundColor(Color.WHITE);
            txtMobileNumber.setCompoundDrawables(null, null, null, null);
            txtIpEmail.setBoxBackgroundColor(Color.WHITE);
            txtEmailID.setCompoundDrawables(null, null, null, null);
        }

        txtPincode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit, so a lookup is sent each time the length becomes exactly
                // 6. Deleting to 5 and retyping the sixth character sends it again. District and
                // state are filled in onResponse.
                if (FormInputHelper.getTextLength(txtPincode) == 6) {
                    HashMap<String, String> params = new HashMap<>();
                    FormInputHelper.putEncodedText(txtPincode, params, "pincode");
                    currentRequest = requestPincode;
                    ApiRequest apiRequest = new ApiRequest(MemberRegistrationNew.this, MemberRegistrationNew.this, ApiUrls.GET_PINCODE_DETAILS, params, MemberRegistrationNew.this, true);
                    apiRequest.execute();
                }
            }
        });

        txtSelectPackage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh dialog and adapter are built on every tap from the current myPackages,
                // so the list is empty until the package reply has been parsed.
                AlertDialog.Builder builder = new AlertDialog.Builder(MemberRegistrationNew.this);
                builder.setTitle(R.string.select_package);

                ListView listView = new ListView(MemberRegistrationNew.this);
                ArrayAdapter<PackageItem> packageAdapter = new ArrayAdapter<>(
                        MemberRegistrationNew.this,
                        android.R.layout.simple_list_item_1,
                        myPackages
                );
                listView.setAdapter(packageAdapter);
                builder.setView(listView);

                AlertDialog alert = builder.create();
                // A failure to show the dialog is only logged; the form stays as it was.
                try {
                    alert.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Writes the visible name and the hidden id separately; registration reads
                        // only the id from tvPackageID.
                        PackageItem packageItem = packageAdapter.getItem(i);
                        txtSelectPackage.setText(packageItem.packageName);
                        tvPackageID.setText(packageItem.packageID);
                        alert.dismiss();
                    }
                });
            }
        });

        ViewUtils.bindButton(btnRegister, txtSelectPackage);

        // One shared AllCaps filter; setFilters replaces any filters already on these fields with
        // this single one.
        InputFilter allCapsFilter = new InputFilter.AllCaps();
        txtBusinessName.setFilters(new InputFilter[]{allCapsFilter});
        txtFirstName.setFilters(new InputFilter[]{allCapsFilter});
        txtLastName.setFilters(new InputFilter[]{allCapsFilter});
        txtAddress.setFilters(new InputFilter[]{allCapsFilter});
        txtDistrict.setFilters(new InputFilter[]{allCapsFilter});
        txtState.setFilters(new InputFilter[]{allCapsFilter});
    }

    /**
     * Checks fields in a fixed order and stops at the first failure, marking that field or showing
     * a toast. The order is account type, first name, last name, mobile, email, package, address,
     * pincode, district and state. Business name is never checked. The request is sent only when
     * every check passes.
     */
    public void onRegisterClick(View v) {
        Boolean isValid;
        if (FormInputHelper.dropdownTextEquals(txtAccountType,"")) {
            isValid = false;
            AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_select_account_type));
        } else if (FormInputHelper.textEquals(txtFirstName,"")) {
            isValid = false;
            txtFirstName.setError(getResources().getString(R.string.please_enter_first_name));
            txtFirstName.requestFocus();
        } else if (FormInputHelper.textEquals(txtLastName,"")) {
            isValid = false;
            txtLastName.setError(getResources().getString(R.string.please_enter_last_name));
            txtLastName.requestFocus();
        } else if (FormInputHelper.textEquals(txtMobileNumber,"")) {
            isValid = false;
            txtMobileNumber.setError(getResources().getString(R.string.please_enter_mobile_number));
            txtMobileNumber.requestFocus();
        } else if (!FormInputHelper.textEquals(txtMobileNumber,"") && FormInputHelper.getTextLength(txtMobileNumber) != 10) {
            isValid = false;
            txtMobileNumber.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            txtMobileNumber.requestFocus();
        } else if (FormInputHelper.textEquals(txtEmailID,"")) {
            isValid = false;
            txtEmailID.setError(getResources().getString(R.string.please_enter_email_id));
            txtEmailID.requestFocus();
        } else if (!FormInputHelper.textEquals(txtEmailID,"") && !Patterns.EMAIL_ADDRESS.matcher(txtEmailID.getText().toString().trim()).matches()) {
            isValid = false;
            txtEmailID.setError(getResources().getString(R.string.please_enter_valid_email_id));
            txtEmailID.requestFocus();
        } else if (ValidationUtils.textEquals(tvPackageID,"")) {
            isValid = false;
            AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_select_package));
        } else if (FormInputHelper.textEquals(txtAddress,"")) {
            isValid = false;
            txtAddress.setError(getResources().getString(R.string.please_enter_address));
            txtAddress.requestFocus();
        } else if (FormInputHelper.textEquals(txtPincode,"")) {
            isValid = false;
            txtPincode.setError(getResources().getString(R.string.please_enter_pincode));
            txtPincode.requestFocus();
        } else if (!FormInputHelper.textEquals(txtPincode,"") && FormInputHelper.getTextLength(txtPincode) != 6) {
            isValid = false;
            txtPincode.setError(getResources().getString(R.string.please_enter_valid_pincode));
            txtPincode.requestFocus();
        } else if (FormInputHelper.textEquals(txtDistrict,"")) {
            isValid = false;
            txtDistrict.setError(getResources().getString(R.string.please_enter_district));
            txtDistrict.requestFocus();
        } else if (FormInputHelper.textEquals(txtState,"")) {
            isValid = false;
            txtState.setError(getResources().getString(R.string.please_enter_state));
            txtState.requestFocus();
        } else {
            isValid = true;
        }

        if (isValid) {
            // Every value passes through AppUtils.encryptAes, either directly or through the
            // putEncodedText helpers.
            HashMap<String, String> params = new HashMap<>();
            String memberType = "";
            // Same text-to-code mapping as the package request, so the registered type matches the
            // one the packages were fetched for.
            String accountTypeText = FormInputHelper.getTrimmedText(txtAccountType);
            if (accountTypeText.equals(getResources().getString(R.string.customer))) {
                memberType = String.valueOf(6);
            } else if (accountTypeText.equals(getResources().getString(R.string.retailer))) {
                memberType = String.valueOf(5);
            } else if (accountTypeText.equals(getResources().getString(R.string.distributor))) {
                memberType = String.valueOf(4);
            }
            params.put("customer_type", AppUtils.encryptAes(memberType));
            params.put("business_name", AppUtils.encryptAes(txtBusinessName.getText().toString().trim()));
            // gst_number, village and taluka are always sent with an empty value.
            params.put("gst_number", AppUtils.encryptAes(""));
            FormInputHelper.putEncodedText(txtFirstName, params, "first_name");
            FormInputHelper.putEncodedText(txtLastName, params, "last_name");
            params.put("address", AppUtils.encryptAes(txtAddress.getText().toString().trim()));
            params.put("village", AppUtils.encryptAes(""));
            params.put("pincode", AppUtils.encryptAes(txtPincode.getText().toString().trim()));
            params.put("taluka", AppUtils.encryptAes(""));
            FormInputHelper.putEncodedText(txtDistrict, params, "district");
            FormInputHelper.putEncodedText(txtState, params, "state");
            FormInputHelper.putEncodedText(txtEmailID, params, "email");
            FormInputHelper.putEncodedText(txtMobileNumber, params, "mobile");
            // The upline is the customer id held in AppUtils.sessionCustomerId.
            params.put("upline_id", AppUtils.encryptAes(AppUtils.sessionCustomerId));
            ValidationUtils.putEncodedText(tvPackageID, params, "package_id");

            // Set before execute so the reply is read as a registration result.
            currentRequest = requestRegister;
            ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.REGISTER_MEMBER, params, this, true);
            apiRequest.execute();
        }
    }

    /**
     * Replies flagged as errors are ignored; otherwise the reply is read according to
     * currentRequest.
     */
    @Override
    public void onResponse(String responseCode, boolean isError) {
        if (!isError) {
            if (currentRequest.compareTo(requestRegister) == 0) {
                // Success closes the screen; failure, existing email and the literal "4" each show
                // a toast; any other code produces no feedback.
                if (responseCode.equals(RequestTypes.REGISTRATION_SUCCESS.toString())) {
                    AppUtils.showToast(this, MessageType.SUCCESS, getResources().getString(R.string.registration_successful));
                    finish();
                } else if (responseCode.equals(RequestTypes.REGISTRATION_FAILED.toString())) {
                    AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.registration_failed));
                } else if (responseCode.equals(RequestTypes.EMAIL_EXISTS.toString())) {
                    AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.email_id_already_exists));
                } else if (responseCode.equals("4")) {
                    AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.mobile_number_already_exists));
                }
            } else if (currentRequest.compareTo(requestPincode) == 0) {
                // The reply is either the INVALID_PINCODE code or a JSON object with district and
                // state. A missing key throws after district may already be set, and the exception
                // is only logged.
                if (responseCode.equals(RequestTypes.INVALID_PINCODE.toString())) {
                    AppUtils.showToast(this, MessageType.INFO, getResources().getString(R.string.invalid_pincode));
                } else {
                    try {
                        JSONObject obj = new JSONObject(responseCode);
                        txtDistrict.setText(obj.getString("district"));
                        txtState.setText(obj.getString("state"));
                        // The country label is always set to "India" on a successful lookup.
                        tvCountry.setText("India");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (currentRequest.compareTo(requestPackages) == 0) {
                // The new list is assigned before parsing, so a parse error leaves the items added
                // so far, or an empty list.
                myPackages = new ArrayList<>();
                try {
                    JSONArray array = new JSONArray(responseCode);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        String packageID = object.getString("package_id");
                        String packageName = object.getString("package_name");
                        myPackages.add(new PackageItem(packageID, packageName));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The action bar up arrow behaves like the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
