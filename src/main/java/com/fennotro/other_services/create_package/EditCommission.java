/*
 * Shows the own (self) commission or surcharge on one operator and lets the user set the amount
 * passed on, with its kind, percent-or-flat mode and active status. onCreate reads a
 * PackageDetails from the intent and fills the form from it. onOkClick checks the given amount
 * against the own rate and, when it is allowed, writes the choices back into that same object. It
 * then returns the object to the caller with RESULT_OK. Nothing is sent over the network here.
 */
package com.fennotro.other_services.create_package;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.data.PackageDetails;
import com.fennotro.edigital_pe.R;

import java.math.BigDecimal;

import app.network.ButtonState;
import app.network.Codes;
import common.PaymentMenuTask;
import app.network.ViewUtils;

public class EditCommission extends AppCompatActivity {

    /**
     * Set from the "PackageDetails" extra in onCreate. onOkClick reads and changes it, so it must
     * be loaded before OK is tapped.
     */
    public PackageDetails packageDetails;

    public TextInputLayout txtIpCommission, txtIpGivenCommission;
    public TextInputEditText txtCommission, txtGivenCommission;
    public RadioButton rbCommission, rbSurcharge, rbPercent, rbFlat, rbActive, rbDeactive;
    public Button btnOk;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_commission);
        getSupportActionBar().setTitle(R.string.edit_package);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        txtIpCommission = findViewById(R.id.txtIpCommission);
        txtCommission = findViewById(R.id.txtCommission);
        txtGivenCommission = findViewById(R.id.txtGivenCommission);
        rbCommission = findViewById(R.id.rbCommission);
        rbSurcharge = findViewById(R.id.rbSurcharge);
        rbPercent = findViewById(R.id.rbPercent);
        rbFlat = findViewById(R.id.rbFlat);
        rbActive = findViewById(R.id.rbActive);
        rbDeactive = findViewById(R.id.rbDeactive);
        btnOk = findViewById(R.id.btnOk);
        txtIpGivenCommission = findViewById(R.id.txtIpGivenCommission);

        Intent intent = getIntent();
        if (intent.hasExtra("PackageDetails")) {
            packageDetails = (PackageDetails) intent.getSerializableExtra("PackageDetails");

            getSupportActionBar().setTitle(packageDetails.getOperator_name());
            // The own-rate hint follows self_type: TYPE_ONE labels it commission and TYPE_TWO
            // labels it surcharge. Any other value keeps the layout's hint.
            if (packageDetails.getSelf_type().equals(Codes.TYPE_ONE.toString())) {
                txtIpCommission.setHint(getResources().getString(R.string.commission));
            } else if (packageDetails.getSelf_type().equals(Codes.TYPE_TWO.toString())) {
                txtIpCommission.setHint(getResources().getString(R.string.surcharge));
            }

            // The own rate is shown with its unit. Percent mode gives for example "2.5 %", and
            // flat mode puts the rupee string and a space before the amount. An unknown mode
            // leaves the field empty.
            String selfCommission = "";
            if (packageDetails.getSelf_flat_percent().equals(ButtonState.STATE_ONE.toString())) {
                selfCommission = packageDetails.getSelf_commission() + " %";
            } else if (packageDetails.getSelf_flat_percent().equals(ButtonState.STATE_TWO.toString())) {
                selfCommission = getResources().getString(R.string.rupee) + " " + packageDetails.getSelf_commission();
            }
            txtCommission.setText(selfCommission);

            // The radio groups are checked to match type, is_flat_percent and status. A stored
            // value matching neither option leaves that group unchecked.
            txtGivenCommission.setText(packageDetails.getCommission_surcharge());
            if (packageDetails.getType().equals(Codes.TYPE_ONE.toString())) {
                rbCommission.setChecked(true);
                txtIpGivenCommission.setHint(getResources().getString(R.string.given_commission));
            } else if (packageDetails.getType().equals(Codes.TYPE_TWO.toString())) {
                rbSurcharge.setChecked(true);
                txtIpGivenCommission.setHint(getResources().getString(R.string.given_surcharge));
            }

            if (packageDetails.getIs_flat_percent().equals(ButtonState.STATE_ONE.toString())) {
                rbPercent.setChecked(true);
            } else if (packageDetails.getIs_flat_percent().equals(ButtonState.STATE_TWO.toString())) {
                rbFlat.setChecked(true);
            }

            if (packageDetails.getStatus().equals(PaymentMenuTask.ACTIVE.toString())) {
                rbActive.setChecked(true);
            } else if (packageDetails.getStatus().equals(PaymentMenuTask.INACTIVE.toString())) {
                rbDeactive.setChecked(true);
            }
        }

        ViewUtils.styleButton(btnOk);
    }

    public void onOkClick(View view) {
        Boolean status = false;
        BigDecimal selfCommission = BigDecimal.ZERO;
        BigDecimal toSetCommission = BigDecimal.ZERO;
        String type = "0";
        String flat_percent = "0";

        // Both amounts are parsed leniently: an empty field or non-numeric text counts as zero.
        try {
            selfCommission = new BigDecimal(packageDetails.getSelf_commission());
        } catch (Exception e) {
            selfCommission = BigDecimal.ZERO;
        }

        try {
            toSetCommission = new BigDecimal(txtGivenCommission.getText().toString().trim());
        } catch (Exception e) {
            toSetCommission = BigDecimal.ZERO;
        }

        if (rbCommission.isChecked()) {
            type = Codes.TYPE_ONE.toString();
        } else if (rbSurcharge.isChecked()) {
            type = Codes.TYPE_TWO.toString();
        }

        if (rbPercent.isChecked()) {
            flat_percent = ButtonState.STATE_ONE.toString();
        } else if (rbFlat.isChecked()) {
            flat_percent = ButtonState.STATE_TWO.toString();
        }

        // The limit applies only when the chosen kind and mode equal the own ones; otherwise any
        // amount passes. A commission may not exceed the own rate, and a surcharge may not fall
        // below it; equal values pass. For example, with an own commission of 2.5 percent, giving
        // 3 is rejected while 2 is accepted. With an own flat surcharge of 5, giving 4 is
        // rejected.
        if (packageDetails.getSelf_type().equals(type) && packageDetails.getSelf_flat_percent().equals(flat_percent)) {
            if (type.equals(Codes.TYPE_ONE.toString()) && toSetCommission.compareTo(selfCommission) == 1) {
                txtGivenCommission.setError(getResources().getString(R.string.commission_message));
                txtGivenCommission.requestFocus();
            } else if (type.equals(Codes.TYPE_TWO.toString()) && toSetCommission.compareTo(selfCommission) == -1) {
                txtGivenCommission.setError(getResources().getString(R.string.surcharge_message));
                txtGivenCommission.requestFocus();
            } else {
                status = true;
            }
        } else {
            status = true;
        }

        if (status) {
            try {
                toSetCommission = new BigDecimal(txtGivenCommission.getText().toString().trim());
            } catch (Exception e) {
                toSetCommission = BigDecimal.ZERO;
            }

            // Stored in plain trimmed form: "2.50" becomes "2.5", and "100" stays "100" instead of
            // an exponent form.
            packageDetails.setCommission_surcharge(toSetCommission.stripTrailingZeros().toPlainString());

            // With nothing checked in a group, type, is_flat_percent and status each fall back to
            // "0".
            if (rbCommission.isChecked()) {
                packageDetails.setType(Codes.TYPE_ONE.toString());
            } else if (rbSurcharge.isChecked()) {
                packageDetails.setType(Codes.TYPE_TWO.toString());
            } else {
                packageDetails.setType("0");
            }

            if (rbPercent.isChecked()) {
                packageDetails.setIs_flat_percent(ButtonState.STATE_ONE.toString());
            } else if (rbFlat.isChecked()) {
                packageDetails.setIs_flat_percent(ButtonState.STATE_TWO.toString());
            } else {
                packageDetails.setIs_flat_percent("0");
            }

            String status_number = "0";
            if (rbActive.isChecked()) {
                status_number = PaymentMenuTask.ACTIVE.toString();
            } else if (rbDeactive.isChecked()) {
                status_number = PaymentMenuTask.INACTIVE.toString();
            }
            packageDetails.setStatus(status_number);

            // The edited object goes back under the same "PackageDetails" key it arrived with. A
            // failed check never reaches here, so the screen stays open with the field error
            // showing.
            Intent intent = new Intent(EditCommission.this, EditPackageDetails.class);
            intent.putExtra("PackageDetails", packageDetails);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
