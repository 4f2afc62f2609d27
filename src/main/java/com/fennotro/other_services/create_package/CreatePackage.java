/*
 * Shows a form with a package name and a customer type, used to create a package or, when launched
 * with a Package and an isEdit flag, to rename one. onCreate builds the customer-type choices and
 * pre-fills the fields from the intent. onAddClick validates the form and, for a new package, asks
 * for confirmation first. savePackage then builds an encoded request map and sends it, and the
 * outcome comes back through onResponse, which shows a toast and finishes with RESULT_OK on
 * success. The isEdit flag set in onCreate steers the title, button label, request fields and
 * messages.
 */
package com.fennotro.other_services.create_package;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Filter;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;
import com.fennotro.data.Package;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.network.AppUtils;
import app.network.ApiUrls;
import app.network.MessageType;
import app.network.RequestTypes;
import app.network.ApiRequest;
import app.network.ResponseListener2;
import app.network.ViewUtils;
import app.dialog.ConfirmDialog;
import dev.shreyaspatil.MaterialDialog.model.DialogButton;
import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

public class CreatePackage extends AppCompatActivity implements ResponseListener2 {

    public TextInputEditText txtPackageName;
    public AutoCompleteTextView txtCustomerType;
    public Button btnAdd;

    public Package selectedPackage;
    /**
     * Stays false unless the intent sets it. When true, the screen renames instead of creating: it
     * skips the confirmation dialog and adds package_id to the request.
     */
    public Boolean isEdit = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_package);
        getSupportActionBar().setTitle(R.string.create_package);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        txtPackageName = findViewById(R.id.txtPackageName);
        txtCustomerType = findViewById(R.id.txtCustomerType);
        btnAdd = findViewById(R.id.btnAdd);

        // Typed letters are upper-cased and the name is cut off at 25 characters.
        txtPackageName.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(25)});

        List<String> customer_types = new ArrayList<>();
        customer_types.add(getResources().getString(R.string.customer));
        customer_types.add(getResources().getString(R.string.retailer));
        // The distributor option is only offered when the current user's id starts with "MD".
        // Otherwise the list holds just customer and retailer.
        if (AppUtils.currentUser.getId().startsWith("MD"))
            customer_types.add(getResources().getString(R.string.distributor));

        // The filter is replaced so that performFiltering yields no results and publishResults
        // does nothing. The adapter therefore keeps its full option list whatever text is in the
        // field, so the dropdown acts as a fixed pick list.
        ArrayAdapter<String> customerTypeAdapter = new ArrayAdapter<String>(CreatePackage.this, R.layout.list_item, R.id.txt, customer_types) {
            @Override
            public Filter getFilter() {
                return new Filter() {
                    @Override
                    public FilterResults performFiltering(CharSequence constraint) {
                        return null;
                    }

                    @Override
                    public void publishResults(CharSequence constraint, FilterResults results) {

                    }
                };
            }
        };
        txtCustomerType.setAdapter(customerTypeAdapter);

        Intent intent = getIntent();
        // Both extras must be present for pre-filling. With isEdit false, the fields are still
        // filled, but the create title and button label remain.
        if (intent.hasExtra("Package") && intent.hasExtra("isEdit")) {
            selectedPackage = (Package) intent.getSerializableExtra("Package");
            isEdit = intent.getBooleanExtra("isEdit", false);

            // A stored customer type code other than the three mapped below leaves the dropdown
            // blank, so onAddClick will ask for a type.
            txtPackageName.setText(selectedPackage.getPackage_name());

            // Customer type codes: 6 = customer, 5 = retailer, 4 = distributor
            if(selectedPackage.getCustomer_type().equals(String.valueOf(6)))
                txtCustomerType.setText(R.string.customer);
            else if(selectedPackage.getCustomer_type().equals(String.valueOf(5)))
                txtCustomerType.setText(R.string.retailer);
            else if(selectedPackage.getCustomer_type().equals(String.valueOf(4)))
                txtCustomerType.setText(R.string.distributor);

            if (isEdit) {
                getSupportActionBar().setTitle(R.string.rename_package);
                btnAdd.setText(R.string.rename);
            }
        }

        ViewUtils.styleButton(btnAdd);
    }

    /**
     * Stops at the first problem. An empty name sets an error on the name field and focuses it;
     * otherwise an empty type shows an error toast. Renames save at once, while creations go
     * through a yes/no dialog whose yes action dismisses it and then calls savePackage.
     */
    public void onAddClick(View view) {
        Boolean status = true;

        if (FormInputHelper.textEquals(txtPackageName, "")) {
            status = false;
            txtPackageName.setError(getResources().getString(R.string.please_enter_package_name));
            txtPackageName.requestFocus();
        } else if (FormInputHelper.dropdownTextEquals(txtCustomerType, "")) {
            status = false;
            AppUtils.showToast(CreatePackage.this, MessageType.ERROR, getResources().getString(R.string.please_select_customer_type));
        }

        if (status) {
            if (isEdit) {
                savePackage();
            } else {
                String title = getResources().getString(R.string.create_package);
                String message = getResources().getString(R.string.are_you_sure_you_want_to_create);
                String positiveBtnText = getResources().getString(R.string.yes);
                AbstractDialog.OnClickListener positiveAction = new AbstractDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        ((AbstractDialog) dialog).dismiss();
                        savePackage();
                    }
                };
                DialogButton positiveBtn = new DialogButton(positiveBtnText, R.drawable.ic_baseline_check_30, positiveAction);

                String negativeBtnText = getResources().getString(R.string.no);
                AbstractDialog.OnClickListener negativeAction = new AbstractDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        ((AbstractDialog) dialog).dismiss();
                    }
                };
                DialogButton negativeBtn = new DialogButton(negativeBtnText, R.drawable.ic_baseline_close_24, negativeAction);

                new ConfirmDialog(CreatePackage.this, title, message, false, positiveBtn, negativeBtn, -111, null).show();
            }
        }
    }

    /**
     * The customer type is matched against localized labels, so the match follows the app's
     * current strings. For example, picking the retailer label puts the encryptAes result of "5"
     * under customer_type.
     */
    public final void savePackage() {
        HashMap<String, String> user_details = new HashMap<>();
        FormInputHelper.putEncodedText(txtPackageName, user_details, "package_name");

        // Customer type codes: 6 = customer, 5 = retailer, 4 = distributor, 0 = none
        String customer_type = FormInputHelper.getTrimmedText(txtCustomerType);
        if(customer_type.equals(getResources().getString(R.string.customer))) {
            user_details.put("customer_type", AppUtils.encryptAes(String.valueOf(6)));
        }
        else if(customer_type.equals(getResources().getString(R.string.retailer))) {
            user_details.put("customer_type", AppUtils.encryptAes(String.valueOf(5)));
        }
        else if(customer_type.equals(getResources().getString(R.string.distributor))) {
            user_details.put("customer_type", AppUtils.encryptAes(String.valueOf(4)));
        }else{
            user_details.put("customer_type", AppUtils.encryptAes(String.valueOf(0)));
        }

        // package_id is the only key that differs between a rename request and a create request,
        // which share one endpoint.
        if (isEdit)
            user_details.put("package_id", AppUtils.encryptAes(selectedPackage.getPackage_id()));

        // The activity is passed in its ResponseListener2 role, so the result arrives in
        // onResponse.
        ApiRequest apiRequest = new ApiRequest(CreatePackage.this, CreatePackage.this, ApiUrls.CREATE_PACKAGE, user_details, CreatePackage.this, true);
        apiRequest.execute();
    }

    @Override
    public void onResponse(String type, boolean isError) {
        // Success is signalled by a type equal to RequestTypes.CANCEL_ORDER, failure by
        // CANCEL_FAILED, and the package cap by LIMIT_REACHED. Any other type is ignored and the
        // screen stays open. Only success ends the activity, and each toast's text depends on
        // isEdit.
        if (type.equals(RequestTypes.CANCEL_ORDER.toString())) {
            if (isEdit) {
                AppUtils.showToast(CreatePackage.this, MessageType.SUCCESS, getResources().getString(R.string.package_renamed_successfully));
            } else {
                AppUtils.showToast(CreatePackage.this, MessageType.SUCCESS, getResources().getString(R.string.package_created_successfully));
            }
            setResult(RESULT_OK, new Intent(CreatePackage.this, Packages.class));
            finish();
        } else if (type.equals(RequestTypes.CANCEL_FAILED.toString())) {
            if (isEdit) {
                AppUtils.showToast(CreatePackage.this, MessageType.ERROR, getResources().getString(R.string.failed_to_rename_package));
            } else {
                AppUtils.showToast(CreatePackage.this, MessageType.ERROR, getResources().getString(R.string.failed_to_create_package));
            }
        } else if (type.equals(RequestTypes.LIMIT_REACHED.toString())) {
            AppUtils.showToast(CreatePackage.this, MessageType.WARNING, getResources().getString(R.string.package_limit_error));
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation goes through onBackPressed, so it closes this screen the same way the back
        // key does.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
