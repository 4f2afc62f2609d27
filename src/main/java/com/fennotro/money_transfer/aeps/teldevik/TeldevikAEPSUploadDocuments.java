/*
 * Screen for attaching identity documents and sending them for the beneficiary id passed in the
 * bene_id extra: either a PAN image, or front and back Aadhaar images, plus a passbook image. Each
 * choose button first records its slot in selectedFileType. pickFile then asks for storage
 * permission if needed and opens the image picker, and onActivityResult writes the picked file's
 * display name and URI string into that slot's two TextViews. Those URI TextViews hold the
 * screen's state: onUploadClick validates them, and UploadRequest later reads them back from the
 * activity through ProgressHelper. The radio group switches which document layout is visible.
 */
package com.fennotro.money_transfer.aeps.teldevik;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.fennotro.edigital_pe.R;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;

import app.network.ViewUtils;
import app.network.MessageType;
import app.network.AppUtils;
import app.network.ApiUrls;
import app.network.VolleyHelper;
import app.util.ValidationUtils;
import androidx.core.content.ContextCompat;
import androidx.core.app.ActivityCompat;

public class TeldevikAEPSUploadDocuments extends AppCompatActivity {

    public RadioButton rbPan, rbAadhaar;
    public RelativeLayout panLayout;
    /**
     * Each slot pairs a TextView showing the display name with one holding the content URI string;
     * validation and upload read only the URI one.
     */
    public TextView panFileName, uriPanFileName;
    public Button btnPanChoose;
    public LinearLayout aadhaarLayout;
    public TextView aadhaarFrontFileName, uriAadhaarFrontFileName;
    public Button btnAadhaarFrontChoose;
    public TextView aadhaarBackFileName, uriAadhaarBackFileName;
    public Button btnAadhaarBackChoose;
    public TextView passbookFileName, uriPassbookFileName;
    public Button btnPassbookChoose, btnUpload;
    public RadioGroup radioGroup;
    /**
     * Stays empty unless the launching intent carries bene_id; UploadRequest sends it as bene_id
     * inside the encrypted parameters.
     */
    public String beneficiaryId = "";
    /**
     * Slot the next picked image fills: 0 PAN, 1 Aadhaar front, 2 Aadhaar back, 3 passbook. It is
     * -1 until a choose button is tapped, and onActivityResult ignores a result while it is -1.
     */
    public int selectedFileType = -1;

    /**
     * Without READ_EXTERNAL_STORAGE it requests the permission under code 7844 and leaves opening
     * the picker to onRequestPermissionsResult. Otherwise it opens the gallery picker under code
     * 100, the code onActivityResult matches.
     */
    public final void pickFile() {
        if (ContextCompat.checkSelfPermission(TeldevikAEPSUploadDocuments.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE);
            ActivityCompat.requestPermissions(TeldevikAEPSUploadDocuments.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 7844);
        } else {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 100);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the storage request from pickFile is handled here. A grant opens the same picker
        // directly, which continues the pick started by the choose button; an empty grantResults
        // array counts as a denial.
        if (requestCode == 7844) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 100);
            } else {
                AppUtils.showToast(TeldevikAEPSUploadDocuments.this, MessageType.ERROR, getResources().getString(R.string.permission_denied));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, missing data or another request code leaves every slot unchanged.
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            try {
                // Reads the picked URI's DISPLAY_NAME column from its first row. Any exception
                // here, including one from a null cursor, is caught and logged, and the slot keeps
                // its previous text.
                Cursor returnCursor = getContentResolver().query(uri, null, null, null, null);
                int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                returnCursor.moveToFirst();
                // For example, after onAadhaarBackFileClick sets 2, the pick fills
                // aadhaarBackFileName with the file's display name and uriAadhaarBackFileName with
                // the URI text.
                if (selectedFileType == 0) {
                    panFileName.setText(returnCursor.getString(nameIndex));
                    uriPanFileName.setText(uri.toString());
                } else if (selectedFileType == 1) {
                    aadhaarFrontFileName.setText(returnCursor.getString(nameIndex));
                    uriAadhaarFrontFileName.setText(uri.toString());
                } else if (selectedFileType == 2) {
                    aadhaarBackFileName.setText(returnCursor.getString(nameIndex));
                    uriAadhaarBackFileName.setText(uri.toString());
                } else if (selectedFileType == 3) {
                    passbookFileName.setText(returnCursor.getString(nameIndex));
                    uriPassbookFileName.setText(uri.toString());
                } else {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teldevik_aepsupload_documents);

        getSupportActionBar().setTitle(R.string.upload_documents);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rbPan = findViewById(R.id.rbPAN);
        rbAadhaar = findViewById(R.id.rbAadhaar);

        panLayout = findViewById(R.id.pan_layout);
        panFileName = findViewById(R.id.tvPanFileName);
        uriPanFileName = findViewById(R.id.tvUriPanFileName);
        btnPanChoose = findViewById(R.id.btnPanChooseFile);

        aadhaarLayout = findViewById(R.id.aadhaar_layout);

        aadhaarFrontFileName = findViewById(R.id.tvAadhaarFrontFileName);
        uriAadhaarFrontFileName = findViewById(R.id.tvUriAadhaarFrontFileName);
        btnAadhaarFrontChoose = findViewById(R.id.btnAadhaarFrontChooseFile);

        aadhaarBackFileName = findViewById(R.id.tvAadhaarBackFileName);
        uriAadhaarBackFileName = findViewById(R.id.tvUriAadhaarBackFileName);
        btnAadhaarBackChoose = findViewById(R.id.btnAadhaarBackChooseFile);

        passbookFileName = findViewById(R.id.tvPassbookFileName);
        uriPassbookFileName = findViewById(R.id.tvUriPassbookFileName);
        btnPassbookChoose = findViewById(R.id.btnPassbookChooseFile);

        btnUpload = findViewById(R.id.btnUpload);
        radioGroup = findViewById(R.id.radioGroup);

        // At start only the PAN layout is visible; after that the radio listener swaps the two
        // layouts.
        aadhaarLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        if (intent.hasExtra("bene_id")) {
            beneficiaryId = intent.getStringExtra("bene_id");
        }

        // Any checked id other than rbPAN shows the Aadhaar layout, so the group is handled as a
        // two-way choice.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId == R.id.rbPAN) {
                    panLayout.setVisibility(View.VISIBLE);
                    aadhaarLayout.setVisibility(View.GONE);
                } else {
                    panLayout.setVisibility(View.GONE);
                    aadhaarLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        ViewUtils.prepareViews(btnPanChoose, btnAadhaarFrontChoose, btnAadhaarBackChoose, btnPassbookChoose, btnUpload);
    }

    /**
     * The Up arrow goes through onBackPressed, so it leaves this screen the same way the Back key
     * does.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Each choose handler sets the slot before calling pickFile, so the asynchronous picker result
     * lands in the right pair of TextViews.
     */
    public void onPANFileClick(View view) {
        selectedFileType = 0;
        pickFile();
    }

    public void onAadhaarFrontFileClick(View view) {
        selectedFileType = 1;
        pickFile();
    }

    public void onAadhaarBackFileClick(View view) {
        selectedFileType = 2;
        pickFile();
    }

    public void onPassbookFileClick(View view) {
        selectedFileType = 3;
        pickFile();
    }

    /**
     * Checks the URI TextViews in order and warns only about the first gap found. With PAN
     * checked, the PAN image is checked first; with Aadhaar checked, the front and then the back
     * image are checked; the passbook is checked in every case. Example: Aadhaar checked with only
     * the front image picked shows the back-side warning and sends nothing.
     */
    public void onUploadClick(View view) {
        Boolean valid = true;
        if (rbPan.isChecked() && ValidationUtils.textEquals(uriPanFileName, "")) {
            valid = false;
            AppUtils.showToast(TeldevikAEPSUploadDocuments.this, MessageType.WARNING, getResources().getString(R.string.please_upload_pan_card));
        } else if (rbAadhaar.isChecked() && ValidationUtils.textEquals(uriAadhaarFrontFileName, "")) {
            valid = false;
            AppUtils.showToast(TeldevikAEPSUploadDocuments.this, MessageType.WARNING, getResources().getString(R.string.please_upload_front_side_of_aadhaar_card));
        } else if (rbAadhaar.isChecked() && ValidationUtils.textEquals(uriAadhaarBackFileName, "")) {
            valid = false;
            AppUtils.showToast(TeldevikAEPSUploadDocuments.this, MessageType.WARNING, getResources().getString(R.string.please_upload_back_side_of_aadhaar_card));
        } else if (ValidationUtils.textEquals(uriPassbookFileName, "")) {
            valid = false;
            AppUtils.showToast(TeldevikAEPSUploadDocuments.this, MessageType.WARNING, getResources().getString(R.string.please_upload_passbook));
        }

        if (valid) {
            // Constructing ProgressHelper shows the blocking progress dialog at once. The same
            // helper is handed to the request and to both listeners, which reach the activity
            // through it and dismiss the dialog when the call ends.
            ProgressHelper helper = new ProgressHelper();
            UploadRequest uploadRequest = new UploadRequest(helper, Request.Method.POST, ApiUrls.TELDEVIK_AEPS_UPLOAD_DOCUMENTS, new UploadResponseListener(helper), new UploadErrorListener(helper));
            RequestQueue requestQueue = VolleyHelper.getInstance(getApplicationContext()).getRequestQueue();
            // 60000 ms timeout, 0 retries and a backoff multiplier of 1, so a slow upload is
            // attempted only once.
            uploadRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1f));
            requestQueue.add(uploadRequest);
        }
    }

    /**
     * Binds a non-cancelable progress dialog to this activity instance; UploadRequest and both
     * listeners read the activity's views and fields through the activity field.
     */
    public class ProgressHelper {
        public final TeldevikAEPSUploadDocuments activity = TeldevikAEPSUploadDocuments.this;
        public Dialog progressDialog;

        public ProgressHelper() {
            // Each new helper builds its own dialog, and the transparent window background leaves
            // only the progress_dialog layout visible.
            if (progressDialog == null) {
                progressDialog = new Dialog(TeldevikAEPSUploadDocuments.this);
                progressDialog.setContentView(R.layout.progress_dialog);
                progressDialog.setCancelable(false);
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            }
            progressDialog.show();
        }

        /**
         * Dismisses the dialog only while it is showing; an exception thrown by dismiss is logged,
         * not rethrown, so the response handling that follows still runs.
         */
        public static void dismiss(ProgressHelper helper) {
            if (helper.progressDialog != null && helper.progressDialog.isShowing()) {
                try {
                    helper.progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
