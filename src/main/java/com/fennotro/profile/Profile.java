/*
 * Shows the signed-in user's profile and KYC (identity document) data, lets the user edit it, and
 * sends it back as an update. When onProfileLoaded reports success, the form is filled from
 * AppUtils.currentUser, and each stored document image is fetched by its own background task. A
 * five-step wizard (showStep, onNextClick, onPreviousClick) checks the Aadhaar number, both
 * Aadhaar sides, the PAN number, the PAN image and the photo in turn, keeping the current step
 * only as the text of pageNumberTextView. Images come from the camera or the gallery, pass through
 * CropImage, and are routed to a slot by the shared uploadType field. onUpdateClick checks the
 * whole form in a fixed order and then queues a Volley request behind a progress dialog, while a
 * pincode watcher fills taluka, district and state through onResponse.
 */
package com.fennotro.profile;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.android.gms.internal.firebase_auth_api.g8_2;
import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.AppConfig;
import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;
import com.fennotro.money_transfer.MoneyTransferRequest;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.VolleyHelper;
import app.network.MessageType;
import app.network.MoneyTransferListener;
import app.network.RequestTypes;
import app.network.ResponseListener2;
import app.network.ResultListener;
import app.network.TierLevel;
import app.network.ViewUtils;
import app.compat.AppGlobals;
import app.util.OperatorUtils;
import app.profile.ProfileDateSetListener;
import app.activity.PermissionUtils;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that owns the profile form, the KYC wizard and the image slots, and receives its
 * callbacks through onProfileLoaded, onResponse and onResult. All state lives in public fields
 * that the listeners, the inner tasks and the inner ProgressDialogHelper read and write directly,
 * always on the main thread except for the download work in the AsyncTasks.
 */
public class Profile extends AppCompatActivity implements MoneyTransferListener, ResponseListener2, ResultListener {

    /**
     * Index of the single grant result read in onRequestPermissionsResult; each permission request
     * here asks for exactly one permission, so the first entry is the only one.
     */
    public static final int FIRST_INDEX = 0;
    /**
     * Form fields filled from AppUtils.currentUser in onProfileLoaded and read back by the step
     * and update validation; several get upper-case or length filters in onCreate.
     */
    public TextInputEditText userTypeInput,firstNameInput,lastNameInput,addressInput,birthDateInput,pinCodeInput,
            cityInput,districtInput,stateInput,countryInput,emailInput,mobileNumberInput,aadharNumberInput,
            panNumberInput,talukaInput,businessNameInput,gstNumberInput;
    /**
     * Five step markers; showStep first sets them all to the unchecked gray icon, then marks the
     * earlier steps as done and the current step as selected.
     */
    public ImageView radioIcon1, radioIcon2, radioIcon3, radioIcon4, radioIcon5;
    /**
     * Four connectors between the five markers; connector k turns primary-colored once step k+1 or
     * a later step is shown.
     */
    public View divider1, divider2, divider3, divider4;
    /**
     * Step captions; only the caption of the current step is drawn in the dark primary color.
     */
    public TextView stepLabel1, stepLabel2, stepLabel3, stepLabel4, stepLabel5;
    /**
     * Per-step content containers; exactly one is visible for a step number from 1 to 5.
     */
    public LinearLayout stepLayout1, stepLayout2, stepLayout3, stepLayout4, stepLayout5;
    public Button previousButton, nextButton;
    /**
     * Image slots for Aadhaar front, PAN, photo and Aadhaar back; onNextClick treats a non-null
     * drawable as "uploaded", and the remove actions set the drawable back to null.
     */
    public ImageView aadhaarImage, panImage, photoImage, aadhaarBackImage;
    /**
     * Absolute path of the file the camera writes to; it is set by createImageFile before the
     * camera starts and read again when the camera result arrives, because that result carries no
     * image URI.
     */
    public String currentPhotoPath;
    public Button updateButton;
    /**
     * Names the slot that the next picked or captured image belongs to; it holds one of four
     * localized strings set by the upload click handlers, is compared against the same resources
     * in onActivityResult, and is reset to empty after each crop result.
     */
    public String uploadType = "";
    /**
     * Aadhaar limits: compressImage targets at most this many kilobytes, and both it and the crop
     * handler shrink any image larger than the width or height below to exactly that size.
     */
    public int AADHAAR_IMAGE_SIZE_LIMIT_KB = 200;
    public int AADHAAR_IMAGE_WIDTH = 400;
    public int AADHAAR_IMAGE_HEIGHT = 200;

    /**
     * PAN limits, used the same way as the Aadhaar limits: 200 KB and a 400 by 200 bitmap.
     */
    public int PAN_IMAGE_SIZE_LIMIT_KB = 200;
    public int PAN_IMAGE_WIDTH = 400;
    public int PAN_IMAGE_HEIGHT = 200;

    /**
     * Photo limits: 100 KB and a 200 by 220 bitmap, a portrait shape unlike the 2:1 document
     * slots.
     */
    public int PHOTO_IMAGE_SIZE_LIMIT_KB = 100;
    public int PHOTO_IMAGE_WIDTH = 200;
    public int PHOTO_IMAGE_HEIGHT = 220;

    /**
     * Set to true together in onProfileLoaded when the KYC status matches TIER_TWO, at the same
     * time as the matching inputs and image views are disabled.
     */
    public Boolean aadhaarImageLocked = false, panImageLocked = false, photoImageLocked = false, aadhaarBackImageLocked = false;
    public TabHost tabHost;
    /**
     * Both values come from the launching intent, and only when it carries both extras;
     * RequestType is passed on to MoneyTransferRequest in onResult.
     */
    public Boolean isView = false;
    public Integer RequestType = 0;
    /**
     * Stays false until onProfileLoaded has written the stored pincode into the field, so that
     * filling the field from the profile does not fire a pincode lookup.
     */
    public Boolean isPinCodeEnabled = false;
    /**
     * Upload prompts shown in place of each image; they are hidden while an image is present and
     * shown again when a download fails or the image is removed.
     */
    public LinearLayout aadhaarLayout, panLayout,photoLayout, aadhaarBackLayout;
    /**
     * Holds the current wizard step as text; onNextClick and onPreviousClick parse it back, so it
     * is the only record of which step is active.
     */
    public TextView pageNumberTextView;

    /**
     * Fills the form once profile data is available; on failure nothing on screen changes.
     * Document images are loaded asynchronously, and any launch extras are applied last.
     */
    @Override
    public void onProfileLoaded(Boolean isSuccess) {
        if (isSuccess) {
            String UserType = "";
            int type = 0;
            // A type that is not a number is logged and leaves type at 0, which no case below
            // matches.
            try {
                type = Integer.parseInt(AppUtils.currentUser.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Maps the numeric user type to a localized label; codes 1 to 7 are covered, and any
            // other code leaves the field empty.
            switch (type) {
                case 1:
                    UserType = getResources().getString(R.string.master_admin);
                    break;
                case 3:
                    UserType = getResources().getString(R.string.master_distributor);
                    break;
                case 4:
                    UserType = getResources().getString(R.string.distributor);
                    break;
                case 5:
                    UserType = getResources().getString(R.string.retailer);
                    break;
                case 7:
                    UserType = getResources().getString(R.string.api_user);
                    break;
                case 2:
                    UserType = getResources().getString(R.string.white_label);
                    break;
                case 6:
                    UserType = getResources().getString(R.string.customer);
            }

            userTypeInput.setText(UserType);
            firstNameInput.setText(AppUtils.currentUser.getFname());
            lastNameInput.setText(AppUtils.currentUser.getLname());
            addressInput.setText(AppUtils.currentUser.getAddress());
            birthDateInput.setText(AppUtils.currentUser.getDob());
            pinCodeInput.setText(AppUtils.currentUser.getPincode());
            cityInput.setText(AppUtils.currentUser.getCity());
            districtInput.setText(AppUtils.currentUser.getDist());
            stateInput.setText(AppUtils.currentUser.getState());
            // The country is always written as a fixed value, whatever the stored profile holds.
            countryInput.setText("India");
            emailInput.setText(AppUtils.currentUser.getEmail());
            mobileNumberInput.setText(AppUtils.currentUser.getMobile());

            aadharNumberInput.setText(AppUtils.currentUser.getAdhar_no());
            panNumberInput.setText(AppUtils.currentUser.getPan_no());
            talukaInput.setText(AppUtils.currentUser.getTaluka());
            businessNameInput.setText(AppUtils.currentUser.getBusiness_name());
            gstNumberInput.setText(AppUtils.currentUser.getGst_number());

            // Enabled only after the pincode field has been filled from the profile, so later user
            // edits trigger lookups but this load does not.
            isPinCodeEnabled = true;
            // For a tier-two KYC status, the Aadhaar and PAN numbers and all four image slots are
            // made read-only and their upload prompts hidden; the stored images below still load
            // into the disabled views.
            if (AppUtils.currentUser.getKyc_status().equals(TierLevel.TIER_TWO.toString())) {
                aadhaarImageLocked = true;
                aadharNumberInput.setEnabled(false);
                aadhaarLayout.setVisibility(View.GONE);
                aadhaarImage.setEnabled(false);

                aadhaarBackImageLocked = true;
                aadharNumberInput.setEnabled(false);
                aadhaarBackLayout.setVisibility(View.GONE);
                aadhaarBackImage.setEnabled(false);

                panImageLocked = true;
                panNumberInput.setEnabled(false);
                panLayout.setVisibility(View.GONE);
                panImage.setEnabled(false);

                photoImageLocked = true;
                photoLayout.setVisibility(View.GONE);
                photoImage.setEnabled(false);
            }

            // For each stored file name that is not blank, the prompt is hidden first and the
            // image is fetched from IMAGE_BASE_URL plus that name; the four downloads run
            // independently and may finish in any order.
            if(!AppUtils.currentUser.getAdhar_file().trim().equals("")) {
                aadhaarLayout.setVisibility(View.GONE);
                AadhaarLoadTask aadhaarNetwork = new AadhaarLoadTask();
                aadhaarNetwork.execute(AppConfig.IMAGE_BASE_URL + AppUtils.currentUser.getAdhar_file());
            }

            if(!AppUtils.currentUser.getAdhar_file_back().trim().equals("")) {
                aadhaarBackLayout.setVisibility(View.GONE);
                AadhaarBackLoadTask aadhaarBackLoadTask = new AadhaarBackLoadTask();
                aadhaarBackLoadTask.execute(AppConfig.IMAGE_BASE_URL + AppUtils.currentUser.getAdhar_file_back());
            }

            if(!AppUtils.currentUser.getPan_file().trim().equals("")) {
                panLayout.setVisibility(View.GONE);
                PanLoadTask panLoadTask = new PanLoadTask();
                panLoadTask.execute(AppConfig.IMAGE_BASE_URL + AppUtils.currentUser.getPan_file());
            }

            if(!AppUtils.currentUser.getPhoto_file().trim().equals("")) {
                photoLayout.setVisibility(View.GONE);
                PhotoLoadTask photoLoadTask = new PhotoLoadTask();
                photoLoadTask.execute(AppConfig.IMAGE_BASE_URL + AppUtils.currentUser.getPhoto_file());
            }

            // Both extras must be present; when is_kyc_view is true the screen opens on the third
            // tab, which is KYC given the tab order set in onCreate.
            final Intent intent = getIntent();
            if (intent.hasExtra("is_kyc_view") && intent.hasExtra("request_type")) {
                isView = intent.getBooleanExtra("is_kyc_view", false);
                RequestType = intent.getIntExtra("request_type", 0);
                if (isView) {
                    tabHost.setCurrentTab(2);
                }
            }
        }
    }

    /**
     * Downloads and decodes the photo off the main thread and shows it in the photo slot; the
     * other three load tasks follow the same pattern for their own slot.
     */
    public class PhotoLoadTask extends AsyncTask {
        @Override
        public Object doInBackground(Object[] objects) {
            // The single parameter is the full image URL built in onProfileLoaded.
            String link = (String) objects[0];
            Bitmap bitmap = null;
            try {
                URL url = new URL(link);
                // Any failure, whether a bad URL, a network error or data that does not decode,
                // leaves bitmap null rather than throwing, so onPostExecute always runs with
                // either an image or null.
                bitmap = BitmapFactory.decodeStream(url.openStream());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Object o) {
            Bitmap bitmap = (Bitmap) o;
            super.onPostExecute(bitmap);
            // Runs on the main thread; on null the upload prompt is shown again so the user can
            // supply the image that could not be loaded.
            if(bitmap != null) {
                photoImage.setImageBitmap(bitmap);
            } else {
                photoLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same download-and-show pattern as PhotoLoadTask, targeting the PAN slot and its prompt.
     */
    public class PanLoadTask extends AsyncTask {
        @Override
        public Object doInBackground(Object[] objects) {
            String link = (String) objects[0];
            Bitmap bitmap = null;
            try {
                URL url = new URL(link);
                bitmap = BitmapFactory.decodeStream(url.openStream());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Object o) {
            Bitmap bitmap = (Bitmap) o;
            super.onPostExecute(bitmap);
            if(bitmap != null) {
                panImage.setImageBitmap(bitmap);
            } else {
                panLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same pattern, targeting the Aadhaar back slot; a failed load makes step 2 of the wizard fail
     * until the back side is uploaded again.
     */
    public class AadhaarBackLoadTask extends AsyncTask {
        @Override
        public Object doInBackground(Object[] objects) {
            String link = (String) objects[0];
            Bitmap bitmap = null;
            try {
                URL url = new URL(link);
                bitmap = BitmapFactory.decodeStream(url.openStream());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Object o) {
            Bitmap bitmap = (Bitmap) o;
            super.onPostExecute(bitmap);
            if(bitmap != null) {
                aadhaarBackImage.setImageBitmap(bitmap);
            } else {
                aadhaarBackLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same pattern, targeting the Aadhaar front slot and its prompt.
     */
    public class AadhaarLoadTask extends AsyncTask {

        @Override
        public Object doInBackground(Object[] objects) {
            String link = (String) objects[0];
            Bitmap bitmap = null;
            try {
                URL url = new URL(link);
                bitmap = BitmapFactory.decodeStream(url.openStream());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Object o) {
            Bitmap bitmap = (Bitmap) o;
            super.onPostExecute(bitmap);
            if(bitmap != null) {
                aadhaarImage.setImageBitmap(bitmap);
            } else {
                aadhaarLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds the three tabs, binds every view, installs the input filters, the birth-date picker
     * and the pincode watcher, then shows wizard step 1; the form is filled later, in
     * onProfileLoaded.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        Objects.requireNonNull(getSupportActionBar()).setTitle(R.string.profile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        tabHost = (TabHost)findViewById(R.id.tabHost);
        tabHost.setup();

        // Tabs are added in the order personal, address, KYC, so their indices are 0, 1 and 2;
        // onUpdateClick and onProfileLoaded rely on these indices in setCurrentTab.
        TabHost.TabSpec ts = tabHost.newTabSpec(getResources().getString(R.string.personal));
        ts.setContent(R.id.tab1);
        ts.setIndicator(getResources().getString(R.string.personal));
        tabHost.addTab(ts);

        ts = tabHost.newTabSpec(getResources().getString(R.string.address));
        ts.setContent(R.id.tab2);
        ts.setIndicator(getResources().getString(R.string.address));
        tabHost.addTab(ts);

        ts = tabHost.newTabSpec(getResources().getString(R.string.kyc));
        ts.setContent(R.id.tab3);
        ts.setIndicator(getResources().getString(R.string.kyc));
        tabHost.addTab(ts);

        userTypeInput = findViewById(R.id.txtUserType);
        firstNameInput = findViewById(R.id.txtFirstName);
        lastNameInput = findViewById(R.id.txtLastName);
        addressInput = findViewById(R.id.txtAddress);
        birthDateInput = findViewById(R.id.txtBirthDate);
        pinCodeInput = findViewById(R.id.txtPinCode);
        cityInput = findViewById(R.id.txtCity);
        districtInput = findViewById(R.id.txtDistrict);
        stateInput = findViewById(R.id.txtState);
        countryInput = findViewById(R.id.txtCountry);
        emailInput = findViewById(R.id.txtEmailID);
        mobileNumberInput = findViewById(R.id.txtMobileNumber);
        updateButton = findViewById(R.id.btnUpdate);
        aadharNumberInput = findViewById(R.id.txtAadharNumber);
        panNumberInput = findViewById(R.id.txtPANNumber);
        aadhaarImage = findViewById(R.id.ivUploadAadhar);
        panImage = findViewById(R.id.ivUploadPAN);
        photoImage = findViewById(R.id.ivUploadPhoto);
        aadhaarBackImage = findViewById(R.id.ivUploadAadharBack);

        talukaInput = findViewById(R.id.txtTaluka);
        businessNameInput = findViewById(R.id.txtBusinessName);
        gstNumberInput = findViewById(R.id.txtGSTNumber);

        pageNumberTextView = findViewById(R.id.tvPageNumber);
        radioIcon1 = findViewById(R.id.imageView1);
        radioIcon2 = findViewById(R.id.imageView2);
        radioIcon3 = findViewById(R.id.imageView3);
        radioIcon4 = findViewById(R.id.imageView4);
        radioIcon5 = findViewById(R.id.imageView5);

        divider1 = findViewById(R.id.view1);
        divider2 = findViewById(R.id.view2);
        divider3 = findViewById(R.id.view3);
        divider4 = findViewById(R.id.view4);

        stepLabel1 = findViewById(R.id.textView1);
        stepLabel2 = findViewById(R.id.textView2);
        stepLabel3 = findViewById(R.id.textView3);
        stepLabel4 = findViewById(R.id.textView4);
        stepLabel5 = findViewById(R.id.textView5);

        stepLayout1 = findViewById(R.id.layout1);
        stepLayout2 = findViewById(R.id.layout2);
        stepLayout3 = findViewById(R.id.layout3);
        stepLayout4 = findViewById(R.id.layout4);
        stepLayout5 = findViewById(R.id.layout5);

        previousButton = findViewById(R.id.btnPrevious);
        nextButton = findViewById(R.id.btnNext);

        aadhaarLayout = findViewById(R.id.aadhaar_layout);
        panLayout = findViewById(R.id.pan_layout);
        photoLayout = findViewById(R.id.photo_layout);
        aadhaarBackLayout = findViewById(R.id.aadhaar_layout_back);

        // AllCaps upper-cases text as it is typed; PAN input is capped at 10 characters and GST
        // input at 15, matching the lengths that the validation expects.
        panNumberInput.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(10)});
        gstNumberInput.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(15)});
        businessNameInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        firstNameInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        lastNameInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        addressInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        cityInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        talukaInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        districtInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        stateInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        g8_2 appLauncher = new g8_2(Profile.this, this, this, Boolean.TRUE, 5);
        appLauncher.e();

        // Opens a date picker seeded with the current field value, or with today when the field is
        // empty. For example, "05/03/1990" parsed as dd/MM/yyyy gives year 1990, month index 2
        // (Calendar months count from 0) and day 5.
        birthDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal = Calendar.getInstance();
                if (!FormInputHelper.textEquals(birthDateInput, "")) {
                    String date = birthDateInput.getText().toString().trim();
                    Date birthDate;
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                        birthDate = sdf.parse(date);
                    } catch (ParseException e) {
                        // A text that does not parse falls back to the date that FormInputHelper
                        // derives from the exception.
                        birthDate = FormInputHelper.dateFromParseError(e);
                    }
                    cal.setTime(birthDate);
                }

                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);

                // The chosen date is handed to ProfileDateSetListener, which is built with this
                // activity; FormInputHelper then applies a maximum date and shows the dialog.
                DatePickerDialog datePickerDialog = new DatePickerDialog(Profile.this, new ProfileDateSetListener(Profile.this), year, month, day);
                FormInputHelper.showMaxDatePicker(datePickerDialog.getDatePicker(),datePickerDialog);
            }
        });

        // Sends a lookup each time an edit leaves exactly 6 characters in the field; for example,
        // deleting and retyping the last digit sends a second request. The pincode is
        // AES-encrypted by AppUtils before it is sent, and the reply arrives in onResponse.
        pinCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
            @Override
            public void afterTextChanged(Editable editable) {
                if (isPinCodeEnabled) {
                    if (FormInputHelper.getTextLength(pinCodeInput) == 6) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("pincode", AppUtils.encryptAes(pinCodeInput.getText().toString().trim()));
                        new ApiRequest(Profile.this, Profile.this, ApiUrls.PINCODE_DETAILS, params, Profile.this, true).execute();
                    }
                }
            }
        });

        ViewUtils.applyClickEffect(birthDateInput, updateButton, aadhaarImage, panImage, photoImage, aadhaarBackImage);

        // The wizard always starts at step 1, whatever the launch extras say.
        showStep(1);
    }

    /**
     * Shows wizard step stepCount by first resetting every marker, connector, caption, container
     * and button, then highlighting only what that step needs. For example, showStep(3) gives
     * check icons on steps 1 and 2, the selected icon on step 3, colored connectors 1 and 2, and
     * container 3. Any value outside 1 to 5 leaves everything in its reset state, with both
     * buttons disabled.
     */
    public final void showStep(int stepCount) {
        radioIcon1.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        radioIcon2.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        radioIcon3.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        radioIcon4.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        radioIcon5.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        OperatorUtils.setDrawable(this, R.drawable.horizontal_line_gray, null, divider1);
        OperatorUtils.setDrawable(this, R.drawable.horizontal_line_gray, null, divider2);
        OperatorUtils.setDrawable(this, R.drawable.horizontal_line_gray, null, divider3);
        OperatorUtils.setDrawable(this, R.drawable.horizontal_line_gray, null, divider4);

        stepLabel1.setTextColor(AppGlobals.ColorCompat.getColor(this, R.color.gray));
        stepLabel2.setTextColor(AppGlobals.ColorCompat.getColor(this, R.color.gray));
        stepLabel3.setTextColor(AppGlobals.ColorCompat.getColor(this, R.color.gray));
        stepLabel4.setTextColor(AppGlobals.ColorCompat.getColor(this, R.color.gray));
        stepLabel5.setTextColor(AppGlobals.ColorCompat.getColor(this, R.color.gray));

        stepLayout1.setVisibility(View.GONE);
        stepLayout2.setVisibility(View.GONE);
        stepLayout3.setVisibility(View.GONE);
        stepLayout4.setVisibility(View.GONE);
        stepLayout5.setVisibility(View.GONE);

        previousButton.setEnabled(false);
        nextButton.setEnabled(false);
        nextButton.setText(R.string.next);

        // Writing the step number here is what lets onNextClick and onPreviousClick know the
        // current step.
        pageNumberTextView.setText(String.valueOf(stepCount));

        if (stepCount == 1) {
            radioIcon1.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel1.setTextColor(AppGlobals.ColorCompat.getColor(this, R.color.colorPrimaryDark));

            stepLayout1.setVisibility(View.VISIBLE);

            previousButton.setEnabled(false);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);
        } else if (stepCount == 2) {
            radioIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            radioIcon2.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel2.setTextColor(AppGlobals.ColorCompat.getColor(this, R.color.colorPrimaryDark));
            OperatorUtils.setDrawable(this, R.drawable.horizontal_line_color_primary, null, divider1);

            stepLayout2.setVisibility(View.VISIBLE);

            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);
        } else if (stepCount == 3) {
            radioIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            radioIcon2.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            radioIcon3.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel3.setTextColor(AppGlobals.ColorCompat.getColor(this, R.color.colorPrimaryDark));
            OperatorUtils.setDrawable(this, R.drawable.horizontal_line_color_primary, null, divider1);
            OperatorUtils.setDrawable(this, R.drawable.horizontal_line_color_primary, null, divider2);

            stepLayout3.setVisibility(View.VISIBLE);

            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);
        } else if (stepCount == 4) {
            radioIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            radioIcon2.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            radioIcon3.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            radioIcon4.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel4.setTextColor(AppGlobals.ColorCompat.getColor(this, R.color.colorPrimaryDark));
            OperatorUtils.setDrawable(this, R.drawable.horizontal_line_color_primary, null, divider1);
            OperatorUtils.setDrawable(this, R.drawable.horizontal_line_color_primary, null, divider2);
            OperatorUtils.setDrawable(this, R.drawable.horizontal_line_color_primary, null, divider3);

            stepLayout4.setVisibility(View.VISIBLE);

            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);
        } else if (stepCount == 5) {
            radioIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            radioIcon2.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            radioIcon3.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            radioIcon4.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            radioIcon5.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel5.setTextColor(AppGlobals.ColorCompat.getColor(this, R.color.colorPrimaryDark));
            OperatorUtils.setDrawable(this, R.drawable.horizontal_line_color_primary, null, divider1);
            OperatorUtils.setDrawable(this, R.drawable.horizontal_line_color_primary, null, divider2);
            OperatorUtils.setDrawable(this, R.drawable.horizontal_line_color_primary, null, divider3);
            OperatorUtils.setDrawable(this, R.drawable.horizontal_line_color_primary, null, divider4);

            stepLayout5.setVisibility(View.VISIBLE);

            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            // On the last step the next button reads "update", and onNextClick submits instead of
            // advancing.
            nextButton.setText(R.string.update);
        }
    }

    /**
     * Offers camera or gallery for the slot already named by uploadType; each option closes the
     * dialog first. If the needed permission is missing, it is requested, and
     * onRequestPermissionsResult later resumes the same action; otherwise the camera flow or the
     * gallery pick, with request code 100, starts at once.
     */
    public final void showPhotoPickerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.photo_menu, null);
        TextView tvTakePhoto = view.findViewById(R.id.tvTakePhoto);
        TextView tvSelectImage = view.findViewById(R.id.tvSelectImage);

        builder.setView(view);

        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        tvTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                // The request code 6874 ties this camera permission request to the matching case
                // in onRequestPermissionsResult.
                if (AppGlobals.checkPermission(Profile.this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    if (Profile.this.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                        String[] permissions = {Manifest.permission.CAMERA};
                        PermissionUtils.requestPermissions(Profile.this, permissions, 6874);
                    } else {
                        String[] permissions = {Manifest.permission.CAMERA};
                        PermissionUtils.requestPermissions(Profile.this, permissions, 6874);
                    }
                } else {
                    dispatchTakePictureIntent();
                }
            }
        });

        tvSelectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                // The request code 7844 ties this storage permission request to the gallery case
                // in onRequestPermissionsResult.
                if (AppGlobals.checkPermission(Profile.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    if (Profile.this.shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
                        PermissionUtils.requestPermissions(Profile.this, permissions, 7844);
                    } else {
                        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
                        PermissionUtils.requestPermissions(Profile.this, permissions, 7844);
                    }
                } else {
                    Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(i, 100);
                }
            }
        });

        ViewUtils.applyClickEffect(tvTakePhoto, tvSelectImage);
    }

    /**
     * Each of the four upload handlers records its slot in uploadType before opening the picker;
     * the same string resource is later used to route the cropped image.
     */
    public void onAadhaarBackUploadClick(View view) {
        uploadType = getResources().getString(R.string.upload_aadhaar_back);
        showPhotoPickerDialog();
    }

    public void onAadhaarUploadClick(View view) {
        uploadType = getResources().getString(R.string.upload_aadhar);
        showPhotoPickerDialog();
    }

    public void onPANUploadClick(View view) {
        uploadType = getResources().getString(R.string.upload_pan);
        showPhotoPickerDialog();
    }

    public void onPhotoUploadClick(View view) {
        uploadType = getResources().getString(R.string.upload_photo);
        showPhotoPickerDialog();
    }

    /**
     * Continues the action that was waiting on a permission: the camera for 6874 or the gallery
     * pick for 7844. An empty result array, which can occur when the request is interrupted, is
     * treated as a denial and shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 6874:
                if (grantResults.length > 0 && grantResults[FIRST_INDEX] == PackageManager.PERMISSION_GRANTED) {
                    dispatchTakePictureIntent();
                } else {
                    AppUtils.showToast(this, MessageType.ERROR,
                            getResources().getString(R.string.permission_denied));
                }
                break;
            case 7844:
                if (grantResults.length > 0 && grantResults[FIRST_INDEX] == PackageManager.PERMISSION_GRANTED) {
                    Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(i, 100);
                } else {
                    AppUtils.showToast(this, MessageType.ERROR,
                            getResources().getString(R.string.permission_denied));
                }
                break;
        }
    }

    /**
     * Runs the three stages of image input. A gallery pick or a camera capture opens the cropper
     * with a fixed aspect ratio, and the crop result is decoded, shrunk to the slot's limits and
     * shown in its slot. WIDTH and HEIGHT start at 700 and 500, so the photo slot crops at
     * 700:1000 and every document slot at 1000:500, which is 2:1.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int WIDTH = 700, HEIGHT = 500;

        if ((requestCode == 100) && (resultCode == RESULT_OK) && data != null) {
            Uri imageUri = data.getData();
            if (uploadType.equals(getResources().getString(R.string.upload_photo))) {
                HEIGHT = 1000;
            } else {
                WIDTH = 1000;
                HEIGHT = 500;
            }

            CropImage.ActivityBuilder activityBuilder = CropImage.activity(imageUri);
            activityBuilder.setAutoZoomEnabled(false);
            activityBuilder.setAspectRatio(WIDTH, HEIGHT);
            activityBuilder.start(Profile.this);
        } else if ((requestCode == 101) && (resultCode == RESULT_OK)) {
            // A camera result carries no data URI because the image was written to the
            // EXTRA_OUTPUT file, so the crop source is rebuilt from the path saved by
            // createImageFile.
            Uri photoUri = Uri.fromFile(new File(currentPhotoPath));
            if (uploadType.equals(getResources().getString(R.string.upload_photo))) {
                HEIGHT = 1000;
            } else {
                WIDTH = 1000;
                HEIGHT = 500;
            }

            CropImage.ActivityBuilder activityBuilder = CropImage.activity(photoUri);
            activityBuilder.setAutoZoomEnabled(false);
            activityBuilder.setAspectRatio(WIDTH, HEIGHT);
            activityBuilder.start(Profile.this);
        } else if (requestCode == 203) {
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                try {
                    Uri resultUri = result.getUri();
                    Bitmap bitmap = android.provider.MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultUri);
                    if (bitmap != null) {
                        if (uploadType.equals(getResources().getString(R.string.upload_aadhar))) {
                            Bitmap imgBitmap = bitmap;
                            // Scales only when a side exceeds the limit, and then always to
                            // exactly 400 by 200: a 1000 by 500 crop becomes 400 by 200, while a
                            // 300 by 150 crop is shown unchanged.
                            imgBitmap = bitmap.getWidth() > AADHAAR_IMAGE_WIDTH || bitmap.getHeight() > AADHAAR_IMAGE_HEIGHT ? scaleBitmap(bitmap, AADHAAR_IMAGE_WIDTH, AADHAAR_IMAGE_HEIGHT) : bitmap;
                            aadhaarImage.setImageBitmap(imgBitmap);
                            aadhaarLayout.setVisibility(View.GONE);
                        } else if (uploadType.equals(getResources().getString(R.string.upload_aadhaar_back))) {
                            Bitmap imgBitmap = bitmap;
                            imgBitmap = bitmap.getWidth() > AADHAAR_IMAGE_WIDTH || bitmap.getHeight() > AADHAAR_IMAGE_HEIGHT ? scaleBitmap(bitmap, AADHAAR_IMAGE_WIDTH, AADHAAR_IMAGE_HEIGHT) : bitmap;
                            aadhaarBackImage.setImageBitmap(imgBitmap);
                            aadhaarBackLayout.setVisibility(View.GONE);
                        } else if (uploadType.equals(getResources().getString(R.string.upload_pan))) {
                            Bitmap imgBitmap = bitmap;
                            imgBitmap = bitmap.getWidth() > PAN_IMAGE_WIDTH || bitmap.getHeight() > PAN_IMAGE_HEIGHT ? scaleBitmap(bitmap, PAN_IMAGE_WIDTH, PAN_IMAGE_HEIGHT) : bitmap;
                            panImage.setImageBitmap(imgBitmap);
                            panLayout.setVisibility(View.GONE);
                        } else if (uploadType.equals(getResources().getString(R.string.upload_photo))) {
                            Bitmap imgBitmap = bitmap;
                            // A 700 by 1000 photo crop exceeds both limits and becomes exactly 200
                            // by 220.
                            imgBitmap = bitmap.getWidth() > PHOTO_IMAGE_WIDTH || bitmap.getHeight() > PHOTO_IMAGE_HEIGHT ? scaleBitmap(bitmap, PHOTO_IMAGE_WIDTH, PHOTO_IMAGE_HEIGHT) : bitmap;
                            photoImage.setImageBitmap(imgBitmap);
                            photoLayout.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // Crop errors are only logged, and the slot is left unchanged.
                Exception error = result.getError();
                error.printStackTrace();
            }
            // Cleared after every crop outcome, so each new image needs a fresh upload click to
            // name its slot again.
            uploadType = "";
        }
    }

    /**
     * Returns a bitmap of exactly maxWidth by maxHeight with filtering on, whatever the source
     * proportions; 1000 by 500 to 400 by 200 keeps the 2:1 shape, while 700 by 1000 to 200 by 220
     * changes it.
     */
    public static Bitmap scaleBitmap(Bitmap bm, int maxWidth, int maxHeight) {
        return Bitmap.createScaledBitmap(bm, maxWidth, maxHeight, true);
    }

    /**
     * Moves the wizard back one step, using the number held in pageNumberTextView; on step 1 it
     * stays on step 1.
     */
    public void onPreviousClick(View view) {
        int stepNo = 0;
        try {
            stepNo = Integer.parseInt(pageNumberTextView.getText().toString().trim());
        } catch (Exception e) { }

        if (stepNo != 1) {
            stepNo -= 1;
        }
        showStep(stepNo);
    }

    /**
     * Checks the fields that belong to the current step and advances only if they pass; each
     * failure shows a warning toast and leaves the step unchanged. Step 1 needs a 12-character
     * Aadhaar number, step 2 both Aadhaar images, step 3 a PAN number that passes
     * AppUtils.isValidPanNumber, step 4 a PAN image, and step 5 a photo.
     */
    public void onNextClick(View view) {
        int stepNo = 0;
        try {
            stepNo = Integer.parseInt(pageNumberTextView.getText().toString().trim());
        } catch (Exception e) { }

        Boolean isValid = true;
        if (stepNo == 1) {
            if (FormInputHelper.textEquals(aadharNumberInput, "")) {
                isValid = false;
                AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_enter_aadhar_number));
            } else if (FormInputHelper.getTextLength(aadharNumberInput) != 12) {
                isValid = false;
                AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_enter_valid_aadhar_number));
            }

            if (!isValid) {
                return;
            }
        } else if (stepNo == 2) {
            // An empty slot has a null drawable, which is the state both a failed download (before
            // a retry) and the remove action leave behind.
            if (aadhaarImage.getDrawable() == null) {
                isValid = false;
                AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_upload_front_side_of_aadhaar_card));
            } else if(aadhaarBackImage.getDrawable() == null) {
                isValid = false;
                AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_upload_back_side_of_aadhaar_card));
            }

            if (!isValid) {
                return;
            }
        } else if (stepNo == 3) {
            if (FormInputHelper.textEquals(panNumberInput, "")) {
                isValid = false;
                AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_enter_pan_number));
            } else if (!AppUtils.isValidPanNumber(panNumberInput.getText().toString().trim())) {
                isValid = false;
                AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_enter_valid_pan_number));
            }

            if (!isValid) {
                return;
            }
        } else if (stepNo == 4) {
            if (panImage.getDrawable() == null) {
                isValid = false;
                AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_upload_pan_card));
            }

            if (!isValid) {
                return;
            }
        } else if (stepNo == 5) {
            if (photoImage.getDrawable() == null) {
                isValid = false;
                AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_upload_photo));
            }

            // The last step does not advance; when the photo is present it simulates a press of
            // the update button, so the full form check in onUpdateClick still runs.
            if (isValid) {
                updateButton.performClick();
            }
            return;
        } else {
            return;
        }
        showStep(stepNo + 1);
    }

    /**
     * Validates the whole form in a fixed order, stopping at the first failure. It shows an error
     * or a toast, switches to the tab that holds the field, and focuses the field when one is
     * recorded. Only when every check passes is the update request queued.
     */
    public void onUpdateClick(View view) {
        String gstNumber = FormInputHelper.getTrimmedText(gstNumberInput);
        boolean isValidationSuccess = true;
        View focusView = null;

        // Check for a valid First name.
        if (FormInputHelper.textEquals(firstNameInput, "")) {
            firstNameInput.setError(getResources().getString(R.string.please_enter_first_name));
            tabHost.setCurrentTab(0);
            focusView = firstNameInput;
            isValidationSuccess = false;
        } else if (FormInputHelper.textEquals(lastNameInput, "")) {
            lastNameInput.setError(getResources().getString(R.string.please_enter_last_name));
            tabHost.setCurrentTab(0);
            focusView = lastNameInput;
            isValidationSuccess = false;
        } else if (FormInputHelper.textEquals(birthDateInput, "")) {
            AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_enter_birth_date));
            tabHost.setCurrentTab(0);
            focusView = birthDateInput;
            isValidationSuccess = false;
        } else if (FormInputHelper.textEquals(pinCodeInput, "")) {
            pinCodeInput.setError(getResources().getString(R.string.please_enter_pincode));
            tabHost.setCurrentTab(1);
            focusView = pinCodeInput;
            isValidationSuccess = false;
        } else if (FormInputHelper.textEquals(addressInput, "")) {
            addressInput.setError(getResources().getString(R.string.please_enter_address));
            tabHost.setCurrentTab(1);
            focusView = addressInput;
            isValidationSuccess = false;
        } else if (!(FormInputHelper.textEquals(pinCodeInput, "")) && !(FormInputHelper.getTextLength(pinCodeInput) == 6)) {
            pinCodeInput.setError(getResources().getString(R.string.please_enter_valid_pincode));
            tabHost.setCurrentTab(1);
            focusView = pinCodeInput;
            isValidationSuccess = false;
        } else if (FormInputHelper.textEquals(cityInput, "")) {
            cityInput.setError(getResources().getString(R.string.please_enter_village));
            tabHost.setCurrentTab(1);
            focusView = cityInput;
            isValidationSuccess = false;
        } else if (FormInputHelper.textEquals(talukaInput, "")) {
            talukaInput.setError(getResources().getString(R.string.please_enter_taluka));
            tabHost.setCurrentTab(1);
            focusView = talukaInput;
            isValidationSuccess = false;
        } else if (FormInputHelper.textEquals(districtInput, "")) {
            districtInput.setError(getResources().getString(R.string.please_enter_district));
            tabHost.setCurrentTab(1);
            focusView = districtInput;
            isValidationSuccess = false;
        } else if (FormInputHelper.textEquals(stateInput, "")) {
            stateInput.setError(getResources().getString(R.string.please_enter_state));
            tabHost.setCurrentTab(1);
            focusView = stateInput;
            isValidationSuccess = false;
        } else if (FormInputHelper.textEquals(aadharNumberInput, "")) {
            AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_enter_aadhar_number));
            tabHost.setCurrentTab(2);
            isValidationSuccess = false;
        } else if (FormInputHelper.getTextLength(aadharNumberInput) != 12) {
            AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_enter_valid_aadhar_number));
            tabHost.setCurrentTab(2);
            isValidationSuccess = false;
        } else if (FormInputHelper.textEquals(panNumberInput, "")) {
            AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_enter_pan_number));
            tabHost.setCurrentTab(2);
            isValidationSuccess = false;
        } else if (!AppUtils.isValidPanNumber(panNumberInput.getText().toString().trim())) {
            AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_enter_valid_pan_number));
            tabHost.setCurrentTab(2);
            isValidationSuccess = false;
        } else if (!gstNumber.equals("") && (gstNumber.length() != 15 || !AppUtils.isValidGstNumber(gstNumber))) {
            gstNumberInput.setError(getResources().getString(R.string.please_enter_valid_gst_number));
            focusView = gstNumberInput;
            isValidationSuccess = false;
        }

        if (isValidationSuccess) {
            // Creating the helper shows the progress dialog at once; the same helper is passed to
            // the request and to both listeners.
            ProgressDialogHelper p = new ProgressDialogHelper();
            // Method code 1 is Volley's POST.
            ProfileUpdateRequest prRequest = new ProfileUpdateRequest(p, 1, ApiUrls.UPDATE_PROFILE, new ProfileUpdateResponseListener(p), new ProfileUpdateErrorListener(p));
            RequestQueue requestQueue = VolleyHelper.getInstance(getApplicationContext()).getRequestQueue();
            // A 60-second timeout with zero retries, so a slow update is not sent a second time.
            prRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
            requestQueue.add(prRequest);
        } else {
            // Toast-only failures leave focusView null, and nothing is focused.
            if (focusView != null) {
                focusView.requestFocus();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Blocking progress dialog shown for the duration of the profile update; its dialog cannot be
     * cancelled by the user and has a transparent window background.
     */
    public class ProgressDialogHelper {
        public Dialog dialog;
        /** The screen whose form the update request reads and whose dialog this holds. */
        public final Profile activity = Profile.this;

        public ProgressDialogHelper() {
            // A new instance always starts with a null dialog, so each helper creates and shows
            // its own dialog.
            if (dialog == null) {
                dialog = new Dialog(Profile.this);
                dialog.setContentView(R.layout.progress_dialog);
                dialog.setCancelable(false);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            dialog.show();
        }

        /**
         * Dismisses only a dialog that exists and is showing; an exception during dismissal, for
         * example after the window is gone, is logged instead of thrown.
         */
        public static void dismiss(ProgressDialogHelper helper) {
            if(helper.dialog != null && helper.dialog.isShowing()){
                try {
                    helper.dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Offers to remove or replace the Aadhaar front image. Removing clears the drawable and shows
     * the prompt again, so step 2 fails until a new image is added. Replacing triggers the prompt
     * layout's click handling, as if the prompt were tapped.
     */
    public void onAadhaarImageClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View v = LayoutInflater.from(this).inflate(R.layout.remove_photo_menu, null);
        TextView tvRemoveImage = v.findViewById(R.id.tvRemoveImage);
        TextView tvChangeImage = v.findViewById(R.id.tvChangeImage);

        builder.setView(v);

        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        tvRemoveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                aadhaarImage.setImageDrawable(null);
                aadhaarLayout.setVisibility(View.VISIBLE);
            }
        });

        tvChangeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                aadhaarLayout.performClick();
            }
        });

        ViewUtils.applyClickEffect(tvRemoveImage, tvChangeImage);
    }

    /**
     * Same remove-or-replace menu for the Aadhaar back slot and its prompt.
     */
    public void onAadhaarBackImageClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View v = LayoutInflater.from(this).inflate(R.layout.remove_photo_menu, null);
        TextView tvRemoveImage = v.findViewById(R.id.tvRemoveImage);
        TextView tvChangeImage = v.findViewById(R.id.tvChangeImage);

        builder.setView(v);

        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        tvRemoveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                aadhaarBackImage.setImageDrawable(null);
                aadhaarBackLayout.setVisibility(View.VISIBLE);
            }
        });

        tvChangeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                aadhaarBackLayout.performClick();
            }
        });

        ViewUtils.applyClickEffect(tvRemoveImage, tvChangeImage);
    }

    /**
     * Same remove-or-replace menu for the PAN slot; removing it makes step 4 fail until a new
     * image is added.
     */
    public void onPANImageClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View v = LayoutInflater.from(this).inflate(R.layout.remove_photo_menu, null);
        TextView tvRemoveImage = v.findViewById(R.id.tvRemoveImage);
        TextView tvChangeImage = v.findViewById(R.id.tvChangeImage);

        builder.setView(v);

        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        tvRemoveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                panImage.setImageDrawable(null);
                panLayout.setVisibility(View.VISIBLE);
            }
        });

        tvChangeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                panLayout.performClick();
            }
        });

        ViewUtils.applyClickEffect(tvRemoveImage, tvChangeImage);
    }

    /**
     * Same remove-or-replace menu for the photo slot; removing it makes step 5 fail until a new
     * image is added.
     */
    public void onPhotoImageClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View v = LayoutInflater.from(this).inflate(R.layout.remove_photo_menu, null);
        TextView tvRemoveImage = v.findViewById(R.id.tvRemoveImage);
        TextView tvChangeImage = v.findViewById(R.id.tvChangeImage);

        builder.setView(v);

        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        tvRemoveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                photoImage.setImageDrawable(null);
                photoLayout.setVisibility(View.VISIBLE);
            }
        });

        tvChangeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                photoLayout.performClick();
            }
        });

        ViewUtils.applyClickEffect(tvRemoveImage, tvChangeImage);
    }

    /**
     * Creates an empty .jpg file in the app's own external pictures directory for the camera to
     * write into. createTempFile adds its own unique part after the prefix, so two captures in the
     * same second do not collide; an IOException goes to the caller.
     */
    public final File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = OperatorUtils.buildFileName("IMG_", timeStamp);
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Remember the path so the captured photo can be cropped afterwards
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Returns JPEG bytes that fit the size limit of the given type ("AADHAAR", "PAN" or "PHOTO");
     * any other type uses 100 KB and 200 by 150. Larger bitmaps are first forced to the type's
     * exact dimensions, then encoded at quality 100, and re-encoded at 90, 80 and so on while the
     * result is still over the limit.
     */
    public byte[] compressImage(Bitmap photo, String ImgType) {
        int SIZE_LIMIT_KB = 100;
        int WIDTH = 200;
        int HEIGHT = 150;

        if (ImgType.equals("AADHAAR")) {
            SIZE_LIMIT_KB = AADHAAR_IMAGE_SIZE_LIMIT_KB;
            WIDTH = AADHAAR_IMAGE_WIDTH;
            HEIGHT = AADHAAR_IMAGE_HEIGHT;
        } else if (ImgType.equals("PAN")) {
            SIZE_LIMIT_KB = PAN_IMAGE_SIZE_LIMIT_KB;
            WIDTH = PAN_IMAGE_WIDTH;
            HEIGHT = PAN_IMAGE_HEIGHT;
        } else if (ImgType.equals("PHOTO")) {
            SIZE_LIMIT_KB = PHOTO_IMAGE_SIZE_LIMIT_KB;
            WIDTH = PHOTO_IMAGE_WIDTH;
            HEIGHT = PHOTO_IMAGE_HEIGHT;
        }

        Bitmap photo_bmp = photo;
        if (photo.getWidth() > WIDTH || photo.getHeight() > HEIGHT) {
            photo_bmp = scaleBitmap(photo, WIDTH, HEIGHT);
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        photo_bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        int quality = 90;
        // Integer division rounds down: 204,799 bytes gives 199, which is within a 200 KB limit,
        // while 205,824 bytes gives 201 and forces another pass at lower quality.
        while ((bos.toByteArray().length / 1024) > SIZE_LIMIT_KB) {
            bos.reset();
            photo_bmp.compress(Bitmap.CompressFormat.JPEG, quality, bos);
            quality -= 10;
        }

        return bos.toByteArray();
    }

    /**
     * Starts the camera only if some app can handle the capture intent and the target file could
     * be created; otherwise it silently does nothing. The FileProvider URI passed in EXTRA_OUTPUT
     * makes the camera write the full image to that file, and the result returns with request code
     * 101.
     */
    public final void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                ex.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                Uri photoURI = FileProvider.getUriForFile(this,
                        "com.fennotro.edigital_pe.fileprovider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, 101);
            }
        }
    }

    /**
     * Handles the reply to the pincode lookup sent by the watcher; error replies are ignored. A
     * reply equal to the INVALID_PINCODE marker shows a toast; any other reply is parsed as JSON
     * with "taluka", "district" and "state" keys.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            if (response.equals(RequestTypes.INVALID_PINCODE.toString())) {
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.invalid_pincode));
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws on a missing key, so the fields already set stay filled;
                    // for example, if "district" is absent, taluka is updated but district and
                    // state keep their old text.
                    talukaInput.setText(jsonObject.getString("taluka"));
                    districtInput.setText(jsonObject.getString("district"));
                    stateInput.setText(jsonObject.getString("state"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Leaves this screen for MoneyTransferRequest, passing RequestType and the token, when the
     * result is authorized or the token equals the CONTINUE_RESPONSE marker; any other result
     * keeps this screen open.
     */
    @Override
    public void onResult(boolean isAuthorized, String sessionToken) {
        if (isAuthorized) {
            finish();
            startActivity(new Intent(this, MoneyTransferRequest.class).putExtra("RequestType", RequestType).putExtra("Response", sessionToken));
        } else {
            if (sessionToken.equals(RequestTypes.CONTINUE_RESPONSE.toString())) {
                finish();
                startActivity(new Intent(this, MoneyTransferRequest.class).putExtra("RequestType", RequestType).putExtra("Response", sessionToken));
            }
        }
    }
}
