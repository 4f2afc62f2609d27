/*
 * Starts a transfer to another retailer, chosen either by a typed mobile number or by scanning
 * their QR code. A typed number is checked, then looked up with ApiTask, and the details come back
 * through onRetailerDetailsReceived. A scan first makes sure camera permission is granted, then
 * reads the details from RetailerQRScanner's result. Both paths end in launchPayment. When the
 * payment screen returns RESULT_OK, this screen finishes too.
 */
package com.fennotro.other_services;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;
import com.fennotro.wallet.RetailerQRView;

import java.util.HashMap;

import app.network.ApiTask;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.RetailerDetailsListener;
import app.network.ViewUtils;

public class RTToRTTransfer extends AppCompatActivity implements RetailerDetailsListener {

    public TextInputEditText mobileInput;
    public Button proceedButton;
    public ImageView qrScanImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rtto_rttransfer);

        mobileInput = findViewById(R.id.txtMobileNumber);
        proceedButton = findViewById(R.id.btnProceed);
        qrScanImage = findViewById(R.id.ivScanQR);
        LinearLayout myQRLayout = findViewById(R.id.myQRLayout);

        ViewUtils.styleViews(proceedButton, qrScanImage, myQRLayout);
    }

    /**
     * cancel ends true only when every check passes, and only then is the lookup sent. Each
     * failure puts an error on the mobile field and focuses it.
     */
    public void onProceedClick(View view) {
        Boolean cancel = false;
        if (FormInputHelper.textEquals(mobileInput, "")) {
            cancel = false;
            mobileInput.setError(getResources().getString(R.string.please_enter_mobile_number));
            mobileInput.requestFocus();
        } else {
            int MaxLength = 10;
            // The number must be exactly 10 characters, so "98765", at 5 characters, is rejected.
            if (FormInputHelper.getTextLength(mobileInput) != MaxLength || !FormInputHelper.hasText(mobileInput)) {
                cancel = false;
                mobileInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                mobileInput.requestFocus();
            } else {
                // The trimmed input is compared with the signed-in user's mobile number, which
                // rules out a transfer to oneself.
                if (AppUtils.currentUser.getMobile().equals(mobileInput.getText().toString().trim())) {
                    cancel = false;
                    mobileInput.setError(getResources().getString(R.string.please_enter_another_mobile_number));
                    mobileInput.requestFocus();
                } else {
                    cancel = true;
                }
            }
        }

        if (cancel) {
            HashMap<String, String> params = new HashMap<>();
            params.put("retailer_mobile_number", AppUtils.encryptAes(mobileInput.getText().toString().trim()));

            // Request code 1 tags this lookup for ApiTask. A match is delivered to
            // onRetailerDetailsReceived.
            int CHECK_RETAILER_BY_MOBILE = 1;
            ApiTask task = new ApiTask(RTToRTTransfer.this, this, ApiUrls.RETAILER_BY_MOBILE, params, RTToRTTransfer.this, true, CHECK_RETAILER_BY_MOBILE);
            task.execute();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Must equal the code requested in onScanQRClick, or a grant here would never be
        // recognised.
        int CAMERA = 6874;
        if (requestCode == CAMERA) {
            // An empty grantResults, as when the request is interrupted, is handled like a denial.
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                Intent intent = new Intent(RTToRTTransfer.this, RetailerQRScanner.class);
                int RETAILER_QR_SCANNER = 6666;
                startActivityForResult(intent, RETAILER_QR_SCANNER);
            } else {
                AppUtils.showToast(RTToRTTransfer.this, MessageType.ERROR, getResources().getString(R.string.permission_denied));
            }
        }
    }

    public void onScanQRClick(View view) {
        // When permission is already granted, the scanner opens directly without a prompt.
        if (ContextCompat.checkSelfPermission(RTToRTTransfer.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
            int CAMERA = 6874;
            ActivityCompat.requestPermissions(RTToRTTransfer.this, new String[]{Manifest.permission.CAMERA}, CAMERA);
        } else {
            Intent intent = new Intent(RTToRTTransfer.this, RetailerQRScanner.class);
            int RETAILER_QR_SCANNER = 6666;
            startActivityForResult(intent, RETAILER_QR_SCANNER);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Must equal RTTOTR_PAYMENT in launchPayment. A successful payment closes this screen as
        // well, so the user returns past it.
        int RTTOTR_TRANSFERR_PAYMENT = 9874;
        if (requestCode == RTTOTR_TRANSFERR_PAYMENT && resultCode == RESULT_OK) {
            finish();
        } else {
            int RETAILER_QR_SCANNER = 6666;
            // Needs both RESULT_OK and data. Any extra the scanner omitted arrives as null and is
            // passed on as is.
            if (requestCode == RETAILER_QR_SCANNER && resultCode == RESULT_OK && data != null) {
                String retailerID = data.getStringExtra("RetailerID");
                String retailerName = data.getStringExtra("RetailerName");
                String DisplayID = data.getStringExtra("DisplayID");
                String BusinessName = data.getStringExtra("BusinessName");
                String mobileNumber = data.getStringExtra("MobileNumber");
                String profileImage = data.getStringExtra("ProfileImage");
                launchPayment(retailerID, retailerName, DisplayID, BusinessName, profileImage, mobileNumber);
            }
        }
    }

    @Override
    public void onRetailerDetailsReceived(String retailerID, String retailerName, String DisplayID, String BusinessName, String profileImage) {
        // The lookup callback carries no mobile number, so the trimmed text from the input field
        // is used.
        String mobileNumber = FormInputHelper.getTrimmedText(mobileInput);
        launchPayment(retailerID, retailerName, DisplayID, BusinessName, profileImage, mobileNumber);
    }

    /**
     * Both the lookup and the scan paths converge here. The six extra keys must match the ones
     * RTToRTTransferPayment checks, because it fills its views only when all six are present.
     */
    public final void launchPayment(String retailerID, String retailerName, String DisplayID, String BusinessName, String profileImage, String mobileNumber) {

        Intent intent = new Intent(RTToRTTransfer.this, RTToRTTransferPayment.class);
        intent.putExtra("RetailerID", retailerID);
        intent.putExtra("RetailerName", retailerName);
        intent.putExtra("DisplayID", DisplayID);
        intent.putExtra("BusinessName", BusinessName);
        intent.putExtra("ProfileImage", profileImage);
        intent.putExtra("MobileNumber", mobileNumber);

        int RTTOTR_PAYMENT = 9874;
        startActivityForResult(intent, RTTOTR_PAYMENT);
    }

    public void onMyQRClick(View view) {
        startActivity(new Intent(RTToRTTransfer.this, RetailerQRView.class));
    }
}
