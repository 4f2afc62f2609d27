/*
 * Shows and edits the current user's profile in an activity with three tabs (personal, address,
 * KYC) and a five-step KYC stepper covering the Aadhaar number, both Aadhaar images, the PAN
 * number, the PAN image and a photo. onProfileLoaded copies AppUtils.currentUser into every field,
 * locks KYC inputs at tier two, and starts background tasks that download stored document images.
 * Image capture runs through a chain of activity results keyed by uploadTarget: the picker or
 * camera, then a cropper, then the cropped bitmap lands in the matching ImageView. Entering a full
 * pincode sends an encrypted lookup whose reply fills taluka, district and state in onResponse.
 * onUpdateClick validates the whole form before posting it through a Volley queue.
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
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.google.android.gms.internal.firebase_auth_api.g8_2;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.AppConfig;
import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.VolleyHelper;
import app.network.MessageType;
import app.network.MoneyTransferListener;
import app.network.Relation;
import app.network.RequestTypes;
import app.network.ResponseListener2;
import app.network.TierLevel;
import app.network.ViewUtils;
import app.profile.ProfileNewDateSetListener;
import app.util.ValidationUtils;
import app.util.OperatorUtils;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import app.activity.PermissionUtils;
import app.compat.AppGlobals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that hosts the profile form. It passes itself as context and listener to ApiRequest for
 * the pincode lookup, so replies arrive in onResponse. onProfileLoaded fills the form from
 * AppUtils.currentUser. Most state lives in public view fields and Boolean flags that the inner
 * classes and callbacks read and write directly.
 */
public class ProfileNew extends AppCompatActivity implements MoneyTransferListener, ResponseListener2 {

    /**
     * Form inputs bound in onCreate and filled from AppUtils.currentUser in onProfileLoaded;
     * onUpdateClick checks them in a fixed order.
     */
    public TextInputEditText userType, firstName, lastName, address, birthDate, pincode, city, district, state, country, email, mobile, aadhaarNumber, panNumber, taluka, businessName, gstNumber;
    public ImageView aadhaarFrontImage, aadhaarBackImage, panImage, photoImage;
    public Button updateButton;
    /**
     * pageNumber's text is the stepper's only record of the current step. showStep writes the
     * number into it and onPreviousClick and onNextClick parse it back, so changing this text
     * elsewhere moves the stepper.
     */
    public TextView pageNumber, stepLabel1, stepLabel2, stepLabel3, stepLabel4, stepLabel5;
    public ImageView stepIcon1, stepIcon2, stepIcon3, stepIcon4, stepIcon5;
    public View divider1, divider2, divider3, divider4;
    /**
     * The four upload layouts (aadhaarLayout, aadhaarBackLayout, panLayout, photoLayout) are shown
     * while their image is missing. They are hidden once an image is set or a download starts, and
     * the remove option in each image menu shows its layout again.
     */
    public LinearLayout stepLayout1, stepLayout2, stepLayout3, stepLayout4, stepLayout5, aadhaarLayout, aadhaarBackLayout, panLayout, photoLayout;
    public Button previousButton, nextButton;
    public TextInputEditText middleName;
    public TextInputLayout middleNameLayout, emailLayout, genderLayout, maritalStatusLayout, occupationLayout, nomineeNameLayout, nomineeRelationLayout, landmarkLayout, userTypeLayout;
    public AutoCompleteTextView genderField, maritalStatusField, nomineeRelationField;
    public TextInputEditText occupation, nomineeName, landmark;

    /**
     * Three tabs are added in onCreate in the order personal, address, KYC, so the indices 0, 1
     * and 2 passed to setCurrentTab refer to those tabs.
     */
    public TabHost tabHost;
    /**
     * Names the document the current capture is for and is compared against the localized upload_*
     * strings. The upload click handlers set it; openCaptureScreen and each stage of
     * onActivityResult read it to pick the screen, the aspect ratio and the target ImageView. It
     * is reset to empty after a crop result, and an empty value matches no branch.
     */
    public String uploadTarget = "";

    /**
     * The four lock flags start false and are set true together in onProfileLoaded when the KYC
     * status equals TierLevel.TIER_TWO.
     */
    public Boolean aadhaarLocked = false;
    public Boolean panLocked = false;
    public Boolean photoLocked = false;
    public Boolean aadhaarBackLocked = false;
    /**
     * Stays false until onProfileLoaded has written the saved pincode, so that setText does not
     * start a lookup from the pincode watcher. After that, every edit that brings the pincode to
     * six characters sends one.
     */
    public Boolean pincodeLookupEnabled = false;
    /**
     * isKycView and isUtiView are set from the is_kyc_view and is_uti_view intent extras in
     * onProfileLoaded.
     */
    public Boolean isKycView = false;
    public Boolean isUtiView = false;

    /**
     * Inner class so it can build its Dialog on the enclosing activity. Creating an instance shows
     * a blocking progress dialog at once. The same instance is handed to the update request and
     * its listeners so they can pass it to dismissProgress.
     */
    public class ProgressDialogHelper {
        /**
         * Set in the constructor and read by dismissProgress.
         */
        public Dialog progressDialog;
        /** The screen whose form the update request reads and whose dialog this holds. */
        public final ProfileNew profileNewActivity = ProfileNew.this;

        public ProgressDialogHelper() {
            if (progressDialog == null) {
                // Built from the progress_dialog layout. With setCancelable(false), neither back
                // presses nor taps outside close it, so only dismissProgress removes it.
                progressDialog = new Dialog(ProfileNew.this);
                progressDialog.setContentView(R.layout.progress_dialog);
                progressDialog.setCancelable(false);
                // A transparent window background drops the default dialog frame, so only the
                // layout's own content is drawn.
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            // Shown immediately. Because the dialog cannot be cancelled by the user, each instance
            // needs a later dismissProgress call or it stays on screen.
            progressDialog.show();
        }

        /**
         * Closes the helper's dialog only if it exists and is still showing, so calling it twice,
         * or after the dialog is gone, does nothing. Any exception thrown by dismiss is printed
         * and swallowed rather than passed to the caller.
         */
        public static void dismissProgress(ProgressDialogHelper helper) {
            if (helper.progressDialog != null && helper.progressDialog.isShowing()) {
                try {
                    helper.progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Redraws the five-step indicator for the given step. First every icon, divider, label and
     * step layout is reset to gray or hidden and both navigation buttons are disabled. Then the
     * switch highlights the current step, marks all earlier steps with a check icon and colors the
     * dividers up to it. Divider k joins step k and step k+1, so step 3 colors dividers 1 and 2
     * and checks icons 1 and 2. A value outside 1 to 5 hits no case: every step stays hidden and
     * both buttons stay disabled, while pageNumber still shows the value.
     */
    public final void showStep(int step) {
        stepIcon1.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon2.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon3.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon4.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon5.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);

        OperatorUtils.setBackgroundFromResource(this, R.drawable.horizontal_line_gray, null, divider1);
        OperatorUtils.setBackgroundFromResource(this, R.drawable.horizontal_line_gray, null, divider2);
        OperatorUtils.setBackgroundFromResource(this, R.drawable.horizontal_line_gray, null, divider3);
        OperatorUtils.setBackgroundFromResource(this, R.drawable.horizontal_line_gray, null, divider4);

        stepLabel1.setTextColor(AppGlobals.ColorResolver.resolveColor(this, R.color.gray));
        stepLabel2.setTextColor(AppGlobals.ColorResolver.resolveColor(this, R.color.gray));
        stepLabel3.setTextColor(AppGlobals.ColorResolver.resolveColor(this, R.color.gray));
        stepLabel4.setTextColor(AppGlobals.ColorResolver.resolveColor(this, R.color.gray));
        stepLabel5.setTextColor(AppGlobals.ColorResolver.resolveColor(this, R.color.gray));

        // Hiding all five layouts first means exactly one step layout is visible after a matching
        // case runs.
        stepLayout1.setVisibility(View.GONE);
        stepLayout2.setVisibility(View.GONE);
        stepLayout3.setVisibility(View.GONE);
        stepLayout4.setVisibility(View.GONE);
        stepLayout5.setVisibility(View.GONE);

        // Each case re-enables the buttons its step allows; step 1 keeps previous disabled because
        // there is no earlier step.
        previousButton.setEnabled(false);
        nextButton.setEnabled(false);
        nextButton.setText(R.string.next);
        pageNumber.setText(String.valueOf(step));

        switch (step) {
            case 1:
                stepIcon1.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
                stepLabel1.setTextColor(AppGlobals.ColorResolver.resolveColor(this, R.color.colorPrimaryDark));
                stepLayout1.setVisibility(View.VISIBLE);
                previousButton.setEnabled(false);
                nextButton.setEnabled(true);
                nextButton.setText(R.string.next);
                break;
            case 2:
                stepIcon2.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
                stepLabel2.setTextColor(AppGlobals.ColorResolver.resolveColor(this, R.color.colorPrimaryDark));
                stepLayout2.setVisibility(View.VISIBLE);
                previousButton.setEnabled(true);
                nextButton.setEnabled(true);
                nextButton.setText(R.string.next);
                // From step 2 on, earlier steps are drawn as completed. Each case repeats the
                // coloring for every divider and icon before it because the reset above cleared
                // them.
                OperatorUtils.setBackgroundFromResource(this, R.drawable.horizontal_line_color_primary, null, divider1);
                stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
                break;
            case 3:
                stepIcon3.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
                stepLabel3.setTextColor(AppGlobals.ColorResolver.resolveColor(this, R.color.colorPrimaryDark));
                stepLayout3.setVisibility(View.VISIBLE);
                previousButton.setEnabled(true);
                nextButton.setEnabled(true);
                nextButton.setText(R.string.next);
                OperatorUtils.setBackgroundFromResource(this, R.drawable.horizontal_line_color_primary, null, divider1);
                OperatorUtils.setBackgroundFromResource(this, R.drawable.horizontal_line_color_primary, null, divider2);
                stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
                stepIcon2.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
                break;
            case 4:
                stepIcon4.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
                stepLabel4.setTextColor(AppGlobals.ColorResolver.resolveColor(this, R.color.colorPrimaryDark));
                stepLayout4.setVisibility(View.VISIBLE);
                previousButton.setEnabled(true);
                nextButton.setEnabled(true);
                nextButton.setText(R.string.next);
                OperatorUtils.setBackgroundFromResource(this, R.drawable.horizontal_line_color_primary, null, divider1);
                OperatorUtils.setBackgroundFromResource(this, R.drawable.horizontal_line_color_primary, null, divider2);
                OperatorUtils.setBackgroundFromResource(this, R.drawable.horizontal_line_color_primary, null, divider3);
                stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
                stepIcon2.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
                stepIcon3.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
                break;
            case 5:
                stepIcon5.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
                stepLabel5.setTextColor(AppGlobals.ColorResolver.resolveColor(this, R.color.colorPrimaryDark));
                stepLayout5.setVisibility(View.VISIBLE);
                previousButton.setEnabled(true);
                nextButton.setEnabled(true);
                // Only the last step relabels next as update, matching onNextClick, which at step
                // 5 submits instead of advancing.
                nextButton.setText(R.string.update);
                OperatorUtils.setBackgroundFromResource(this, R.drawable.horizontal_line_color_primary, null, divider1);
                OperatorUtils.setBackgroundFromResource(this, R.drawable.horizontal_line_color_primary, null, divider2);
                OperatorUtils.setBackgroundFromResource(this, R.drawable.horizontal_line_color_primary, null, divider3);
                OperatorUtils.setBackgroundFromResource(this, R.drawable.horizontal_line_color_primary, null, divider4);
                stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
                stepIcon2.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
                stepIcon3.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
                stepIcon4.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
                break;
        }
    }

    /**
     * Inflates the layout, builds the three tabs, binds every view field, installs input filters
     * and listeners, then opens the stepper on step 1. No form values are written here;
     * onProfileLoaded supplies them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        getSupportActionBar().setTitle(R.string.profile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        tabHost = findViewById(R.id.tabHost);
        // setup() is required before addTab when the TabHost is looked up by id rather than hosted
        // by a TabActivity.
        tabHost.setup();

        TabHost.TabSpec personalTab = tabHost.newTabSpec(getResources().getString(R.string.personal));
        personalTab.setContent(R.id.tab1);
        personalTab.setIndicator(getResources().getString(R.string.personal));
        tabHost.addTab(personalTab);

        TabHost.TabSpec addressDetailTab = tabHost.newTabSpec(getResources().getString(R.string.address));
        addressDetailTab.setContent(R.id.tab2);
        addressDetailTab.setIndicator(getResources().getString(R.string.address));
        tabHost.addTab(addressDetailTab);

        TabHost.TabSpec kycTab = tabHost.newTabSpec(getResources().getString(R.string.kyc));
        kycTab.setContent(R.id.tab3);
        kycTab.setIndicator(getResources().getString(R.string.kyc));
        tabHost.addTab(kycTab);

        userType = findViewById(R.id.txtUserType);
        firstName = findViewById(R.id.txtFirstName);
        lastName = findViewById(R.id.txtLastName);
        address = findViewById(R.id.txtAddress);
        birthDate = findViewById(R.id.txtBirthDate);
        pincode = findViewById(R.id.txtPinCode);
        city = findViewById(R.id.txtCity);
        district = findViewById(R.id.txtDistrict);
        state = findViewById(R.id.txtState);
        country = findViewById(R.id.txtCountry);
        email = findViewById(R.id.txtEmailID);
        mobile = findViewById(R.id.txtMobileNumber);
        updateButton = findViewById(R.id.btnUpdate);
        aadhaarNumber = findViewById(R.id.txtAadharNumber);
        panNumber = findViewById(R.id.txtPANNumber);
        aadhaarFrontImage = findViewById(R.id.ivUploadAadhar);
        panImage = findViewById(R.id.ivUploadPAN);
        photoImage = findViewById(R.id.ivUploadPhoto);
        aadhaarBackImage = findViewById(R.id.ivUploadAadharBack);
        emailLayout = findViewById(R.id.txtIpEmail);
        taluka = findViewById(R.id.txtTaluka);
        businessName = findViewById(R.id.txtBusinessName);
        gstNumber = findViewById(R.id.txtGSTNumber);
        genderLayout = findViewById(R.id.txtIpGender);
        genderField = findViewById(R.id.txtGender);
        maritalStatusLayout = findViewById(R.id.txtIpMaritalStatus);
        maritalStatusField = findViewById(R.id.txtMaritalStatus);
        occupationLayout = findViewById(R.id.txtIpOccupation);
        occupation = findViewById(R.id.txtOccupation);
        nomineeNameLayout = findViewById(R.id.txtIpNomineeName);
        nomineeName = findViewById(R.id.txtNomineeName);
        nomineeRelationLayout = findViewById(R.id.txtIpNomineeRelation);
        nomineeRelationField = findViewById(R.id.txtNomineeRelation);
        landmarkLayout = findViewById(R.id.txtIpLandmark);
        landmark = findViewById(R.id.txtLandmark);
        userTypeLayout = findViewById(R.id.txtILUserType);
        pageNumber = findViewById(R.id.tvPageNumber);
        stepIcon1 = findViewById(R.id.imageView1);
        stepIcon2 = findViewById(R.id.imageView2);
        stepIcon3 = findViewById(R.id.imageView3);
        stepIcon4 = findViewById(R.id.imageView4);
        stepIcon5 = findViewById(R.id.imageView5);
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
        middleNameLayout = findViewById(R.id.txtIpMiddleName);
        middleName = findViewById(R.id.txtMiddleName);

        // setFilters replaces the view's whole filter array, so any length limit from the layout
        // no longer applies to these two fields. PAN is capped at 10 characters and GST at 15,
        // matching the 15-length check in onUpdateClick.
        panNumber.setFilters(new InputFilter[] { new InputFilter.AllCaps(), new InputFilter.LengthFilter(10) });
        gstNumber.setFilters(new InputFilter[] { new InputFilter.AllCaps(), new InputFilter.LengthFilter(15) });
        businessName.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        // AllCaps converts typed and pasted letters to upper case as they are entered, so names
        // and address parts are held upper-cased without a later conversion.
        firstName.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        lastName.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        address.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        city.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        taluka.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        district.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        state.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        middleName.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        nomineeName.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        landmark.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        occupation.setFilters(new InputFilter[] { new InputFilter.AllCaps() });

        new g8_2(this, this, this, Boolean.TRUE, 5).e();

        // Opens a date picker seeded with the current birth date, or with today when the field is
        // empty.
        birthDate.setOnClickListener(view -> {
            Calendar currentDate = Calendar.getInstance();
            if (!FormInputHelper.textEquals(birthDate, "")) {
                Date date;
                try {
                    // The field is read with the pattern dd/MM/yyyy. Calendar.MONTH is zero-based,
                    // so a November date gives month 10, which is the form DatePickerDialog
                    // expects.
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(birthDate.getText().toString().trim());
                } catch (ParseException e) {
                    // On a parse failure the date comes from FormInputHelper.dateOnParseError
                    // instead of being left unset.
                    date = FormInputHelper.dateOnParseError(e);
                }
                currentDate.setTime(date);
            }
            int year = currentDate.get(Calendar.YEAR);
            int month = currentDate.get(Calendar.MONTH);
            int day = currentDate.get(Calendar.DAY_OF_MONTH);

            // ProfileNewDateSetListener receives the chosen date. The dialog is displayed through
            // FormInputHelper.showMaxDatePicker rather than by calling show() here.
            DatePickerDialog datePickerDialog = new DatePickerDialog(ProfileNew.this, new ProfileNewDateSetListener(this), year, month, day);
            FormInputHelper.showMaxDatePicker(datePickerDialog.getDatePicker(), datePickerDialog);
        });

        // Looks up taluka, district and state once a full pincode is entered
        pincode.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // pincodeLookupEnabled blocks lookups until onProfileLoaded has filled the form,
                // so restoring the saved pincode sends no request.
                if (pincodeLookupEnabled) {
                    // Only an exact length of 6 sends a request, and shorter input is ignored.
                    // Each edit that lands on six characters sends another lookup, for example
                    // deleting and retyping the last digit.
                    if (FormInputHelper.getTextLength(pincode) == 6) {
                        HashMap<String, String> params = new HashMap<>();
                        // The pincode is sent encrypted with AppUtils.encryptAes under the key
                        // pincode.
                        params.put("pincode", AppUtils.encryptAes(pincode.getText().toString().trim()));
                        // The activity is passed as both context and response listener, so the
                        // reply comes back through onResponse, which fills taluka, district and
                        // state.
                        new ApiRequest(ProfileNew.this, ProfileNew.this, ApiUrls.PINCODE_DETAILS, params, ProfileNew.this, true).execute();
                    }
                }
            }
        });

        ViewUtils.bindViews(birthDate, updateButton, aadhaarFrontImage, panImage, photoImage, aadhaarBackImage);
        // Starts the stepper on step 1, the Aadhaar number, with previous disabled.
        showStep(1);
        // These personal-detail inputs stay hidden even though onProfileLoaded still writes values
        // into them; userTypeLayout is the one layout in this group made visible.
        middleNameLayout.setVisibility(View.GONE);
        genderLayout.setVisibility(View.GONE);
        maritalStatusLayout.setVisibility(View.GONE);
        occupationLayout.setVisibility(View.GONE);
        nomineeNameLayout.setVisibility(View.GONE);
        nomineeRelationLayout.setVisibility(View.GONE);
        landmarkLayout.setVisibility(View.GONE);
        userTypeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Treats the action bar up arrow as a back press, then returns the superclass's own result.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Moves the stepper back one step without any validation, and step 1 stays at 1. If pageNumber
     * cannot be parsed, step stays 0 and becomes -1, which showStep renders with every step
     * hidden.
     */
    public void onPreviousClick(View view) {
        int step = 0;
        try {
            step = Integer.parseInt(pageNumber.getText().toString().trim());
        } catch (Exception ignored) {
        }
        if (step == 1) {
            // Already at the first step.
        } else {
            step = step - 1;
        }
        showStep(step);
    }

    /**
     * Checks only the current step, then advances. Step 1 checks the Aadhaar number, 2 both
     * Aadhaar images, 3 the PAN number, 4 the PAN image and 5 the photo. A failure shows an error
     * toast and keeps the step. The image checks only test whether the ImageView holds a drawable,
     * so a downloaded bitmap and a cropped one both pass, and the remove menus set it back to
     * null.
     */
    public void onNextClick(View view) {
        int step = 0;
        try {
            step = Integer.parseInt(pageNumber.getText().toString().trim());
        } catch (Exception ignored) {
        }
        Boolean isValid = false;
        if (step == 1) {
            if (FormInputHelper.textEquals(aadhaarNumber, "")) {
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_enter_aadhar_number));
            } else if (FormInputHelper.getTextLength(aadhaarNumber) != 12) {
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_aadhar_number));
            } else isValid = true;
        } else if (step == 2) {
            if (aadhaarFrontImage.getDrawable() == null) {
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_upload_front_side_of_aadhaar_card));
            } else if (aadhaarBackImage.getDrawable() == null) {
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_upload_back_side_of_aadhaar_card));
            } else isValid = true;
        } else if (step == 3) {
            if (FormInputHelper.textEquals(panNumber, "")) {
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_enter_pan_number));
            } else if (!AppUtils.isValidPanNumber(panNumber.getText().toString().trim())) {
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_pan_number));
            } else isValid = true;
        } else if (step == 4) {
            if (panImage.getDrawable() == null) {
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_upload_pan_card));
            } else isValid = true;
        } else if (step == 5) {
            if (photoImage.getDrawable() == null) {
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_upload_photo));
            } else isValid = true;
            // Step 5 never calls showStep. A valid photo hands off to updateButton's click
            // handler, and the return stops it falling through to showStep(6).
            if (isValid) updateButton.performClick();
            return;
        }
        // Steps 1 to 4 advance only when their check passed. Step 0 from a failed parse matches no
        // branch, so isValid stays false and nothing happens.
        if (isValid) showStep(step + 1);
    }

    /**
     * Launches the in-app capture screen for uploadTarget: the photo uses PhotoCameraActivity and
     * every other document uses CameraActivity. Title, Message and the drawable id in Photo come
     * from the matching upload string. If uploadTarget matches none, both strings stay empty and
     * Photo is 0. The result returns under request code 101, where onActivityResult reads the file
     * path from the file_path extra.
     */
    public final void openCaptureScreen() {
        Intent cameraIntent;
        if (uploadTarget.equals(getResources().getString(R.string.upload_photo))) {
            cameraIntent = new Intent(ProfileNew.this, PhotoCameraActivity.class);
        } else {
            cameraIntent = new Intent(ProfileNew.this, CameraActivity.class);
        }
        String title = "";
        String message = "";
        int backgroundImage = 0;
        if (uploadTarget.equals(getResources().getString(R.string.upload_aadhar))) {
            title = getResources().getString(R.string.aadhaar_card);
            message = getResources().getString(R.string.aadhaar_msg_front);
            backgroundImage = R.drawable.aadhaar_front;
        } else if (uploadTarget.equals(getResources().getString(R.string.upload_aadhaar_back))) {
            title = getResources().getString(R.string.aadhaar_card);
            message = getResources().getString(R.string.aadhaar_msg_back);
            backgroundImage = R.drawable.aadhaar_back;
        } else if (uploadTarget.equals(getResources().getString(R.string.upload_pan))) {
            title = getResources().getString(R.string.pan_card);
            message = getResources().getString(R.string.pan_msg);
            backgroundImage = R.drawable.sample_pan_card;
        } else if (uploadTarget.equals(getResources().getString(R.string.upload_photo))) {
            title = getResources().getString(R.string.photo);
            message = getResources().getString(R.string.photo_msg);
            backgroundImage = R.drawable.sample_photo;
        }
        cameraIntent.putExtra("Title", title);
        cameraIntent.putExtra("Message", message);
        cameraIntent.putExtra("Photo", backgroundImage);
        startActivityForResult(cameraIntent, 101);
    }

    /**
     * Shows a two-option menu, take a photo or select from the gallery, for the document already
     * stored in uploadTarget. Each option closes the menu first. It then opens its screen directly
     * or requests the missing permission, and the permission result continues the same flow in
     * onRequestPermissionsResult.
     */
    public final void showImagePickerDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.photo_menu, null);
        TextView takePhoto = dialogView.findViewById(R.id.tvTakePhoto);
        TextView selectImage = dialogView.findViewById(R.id.tvSelectImage);
        alertDialogBuilder.setView(dialogView);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        takePhoto.setOnClickListener(view -> {
            alertDialog.dismiss();
            // Both branches request CAMERA under code 6874; onRequestPermissionsResult opens the
            // capture screen once it is granted.
            if (AppGlobals.checkPermission(ProfileNew.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    PermissionUtils.requestPermissions(ProfileNew.this, new String[]{Manifest.permission.CAMERA}, 6874);
                } else {
                    PermissionUtils.requestPermissions(ProfileNew.this, new String[]{Manifest.permission.CAMERA}, 6874);
                }
            } else {
                openCaptureScreen();
            }
        });

        selectImage.setOnClickListener(view -> {
            alertDialog.dismiss();
            // READ_EXTERNAL_STORAGE is requested under code 7844, and a grant opens the same
            // gallery picker as below.
            if (AppGlobals.checkPermission(ProfileNew.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    PermissionUtils.requestPermissions(ProfileNew.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 7844);
                } else {
                    PermissionUtils.requestPermissions(ProfileNew.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 7844);
                }
            } else {
                // Gallery picks come back under request code 100 with the image URI in the result
                // data.
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 100);
            }
        });

        ViewUtils.bindViews(takePhoto, selectImage);
    }

    /**
     * Each upload handler records its target in uploadTarget before opening the menu, since
     * capture, crop and display all choose by that value.
     */
    public void onAadhaarUploadClick(View v) {
        uploadTarget = getResources().getString(R.string.upload_aadhar);
        showImagePickerDialog();
    }

    public void onAadhaarBackUploadClick(View v) {
        uploadTarget = getResources().getString(R.string.upload_aadhaar_back);
        showImagePickerDialog();
    }

    /**
     * Menu for an Aadhaar front image that is already present. Remove clears the image and brings
     * back the upload layout; change taps that upload layout so the upload starts again.
     * onAadhaarBackImageClick, onPANImageClick and onPhotoImageClick follow the same pattern for
     * their own image and layout.
     */
    public void onAadhaarImageClick(View view) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.remove_photo_menu, null);
        TextView removeImage = dialogView.findViewById(R.id.tvRemoveImage);
        TextView changeImage = dialogView.findViewById(R.id.tvChangeImage);
        alertDialogBuilder.setView(dialogView);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        removeImage.setOnClickListener(v -> {
            alertDialog.dismiss();
            // Clearing the drawable makes onNextClick's null check on this image fail until a new
            // image is set.
            aadhaarFrontImage.setImageDrawable(null);
            aadhaarLayout.setVisibility(View.VISIBLE);
        });

        changeImage.setOnClickListener(v -> {
            alertDialog.dismiss();
            // Goes through the upload layout's own click handling rather than setting uploadTarget
            // here.
            aadhaarLayout.performClick();
        });

        ViewUtils.bindViews(removeImage, changeImage);
    }

    public void onAadhaarBackImageClick(View view) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.remove_photo_menu, null);
        TextView removeImage = dialogView.findViewById(R.id.tvRemoveImage);
        TextView changeImage = dialogView.findViewById(R.id.tvChangeImage);
        alertDialogBuilder.setView(dialogView);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        removeImage.setOnClickListener(v -> {
            alertDialog.dismiss();
            aadhaarBackImage.setImageDrawable(null);
            aadhaarBackLayout.setVisibility(View.VISIBLE);
        });

        changeImage.setOnClickListener(v -> {
            alertDialog.dismiss();
            aadhaarBackLayout.performClick();
        });

        ViewUtils.bindViews(removeImage, changeImage);
    }

    public void onPANUploadClick(View v) {
        uploadTarget = getResources().getString(R.string.upload_pan);
        showImagePickerDialog();
    }

    public void onPANImageClick(View view) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.remove_photo_menu, null);
        TextView removeImage = dialogView.findViewById(R.id.tvRemoveImage);
        TextView changeImage = dialogView.findViewById(R.id.tvChangeImage);
        alertDialogBuilder.setView(dialogView);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        removeImage.setOnClickListener(v -> {
            alertDialog.dismiss();
            panImage.setImageDrawable(null);
            panLayout.setVisibility(View.VISIBLE);
        });
        changeImage.setOnClickListener(v -> {
            alertDialog.dismiss();
            panLayout.performClick();
        });

        ViewUtils.bindViews(removeImage, changeImage);
    }

    /**
     * The photo skips the picker menu and goes straight to the camera, so it has no gallery
     * option. With CAMERA already granted, the capture screen opens at once; otherwise the grant
     * result under 6874 opens it.
     */
    public void onPhotoUploadClick(View v) {
        uploadTarget = getResources().getString(R.string.upload_photo);
        if (AppGlobals.checkPermission(ProfileNew.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                PermissionUtils.requestPermissions(ProfileNew.this, new String[]{Manifest.permission.CAMERA}, 6874);
            } else {
                PermissionUtils.requestPermissions(ProfileNew.this, new String[]{Manifest.permission.CAMERA}, 6874);
            }
        } else {
            openCaptureScreen();
        }
    }

    public void onPhotoImageClick(View view) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.remove_photo_menu, null);
        TextView removeImage = dialogView.findViewById(R.id.tvRemoveImage);
        TextView changeImage = dialogView.findViewById(R.id.tvChangeImage);
        alertDialogBuilder.setView(dialogView);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        removeImage.setOnClickListener(v -> {
            alertDialog.dismiss();
            photoImage.setImageDrawable(null);
            photoLayout.setVisibility(View.VISIBLE);
        });

        changeImage.setOnClickListener(v -> {
            alertDialog.dismiss();
            photoLayout.performClick();
        });

        ViewUtils.bindViews(removeImage, changeImage);
    }

    /**
     * Downloads the stored Aadhaar front image off the main thread. AadhaarBackLoadTask,
     * PanLoadTask and PhotoLoadTask repeat the same logic for their own ImageView and upload
     * layout.
     */
    public class AadhaarLoadTask extends AsyncTask {
        /**
         * Runs on a background thread. The cast to String[] works because execute is called with a
         * String array, which becomes the varargs array itself. Any failure opening the URL or
         * decoding it is printed and yields null; decodeStream also returns null for data it
         * cannot decode.
         */
        @Override
        public Object doInBackground(Object[] objects) {
            String url = ((String[]) objects)[0];
            Bitmap loadedImage = null;
            try {
                InputStream in = (new URL(url)).openStream();
                loadedImage = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return loadedImage;
        }

        /**
         * Runs on the main thread with the background result. A bitmap fills the ImageView. Null
         * re-shows the upload layout that onProfileLoaded hid before starting the download, so the
         * image can be uploaded instead.
         */
        @Override
        public void onPostExecute(Object obj) {
            Bitmap loadedImage = (Bitmap) obj;
            super.onPostExecute(loadedImage);
            if (loadedImage != null) {
                aadhaarFrontImage.setImageBitmap(loadedImage);
            } else {
                aadhaarLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same download as AadhaarLoadTask, targeting aadhaarBackImage and aadhaarBackLayout.
     */
    public class AadhaarBackLoadTask extends AsyncTask {
        @Override
        public Object doInBackground(Object[] objects) {
            String url = ((String[]) objects)[0];
            Bitmap loadedImage = null;
            try {
                InputStream in = (new URL(url)).openStream();
                loadedImage = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return loadedImage;
        }

        @Override
        public void onPostExecute(Object obj) {
            Bitmap loadedImage = (Bitmap) obj;
            super.onPostExecute(loadedImage);
            if (loadedImage != null) {
                aadhaarBackImage.setImageBitmap(loadedImage);
            } else {
                aadhaarBackLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same download as AadhaarLoadTask, targeting panImage and panLayout.
     */
    public class PanLoadTask extends AsyncTask {
        @Override
        public Object doInBackground(Object[] objects) {
            String url = ((String[]) objects)[0];
            Bitmap loadedImage = null;
            try {
                InputStream in = (new URL(url)).openStream();
                loadedImage = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return loadedImage;
        }

        @Override
        public void onPostExecute(Object obj) {
            Bitmap loadedImage = (Bitmap) obj;
            super.onPostExecute(loadedImage);
            if (loadedImage != null) {
                panImage.setImageBitmap(loadedImage);
            } else {
                panLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same download as AadhaarLoadTask, targeting photoImage and photoLayout.
     */
    public class PhotoLoadTask extends AsyncTask {
        @Override
        public Object doInBackground(Object[] objects) {
            String url = ((String[]) objects)[0];
            Bitmap loadedImage = null;
            try {
                InputStream in = (new URL(url)).openStream();
                loadedImage = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return loadedImage;
        }

        @Override
        public void onPostExecute(Object obj) {
            Bitmap loadedImage = (Bitmap) obj;
            super.onPostExecute(loadedImage);
            if (loadedImage != null) {
                photoImage.setImageBitmap(loadedImage);
            } else {
                photoLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Re-encodes the bitmap as JPEG, starting at quality 100 and lowering it by 10 each pass until
     * length/1024 is 300 or less, that is, below 308,224 bytes. For example, 400,000 bytes gives
     * 390, so it retries at 90, while 307,000 bytes gives 299 and stops.
     */
    public byte[] compressBitmap(Bitmap image) {
        int quality = 100;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);

        while (outputStream.toByteArray().length / 1024 > 300) {
            // The stream is reset before each pass so the returned bytes hold only the latest
            // encoding.
            outputStream.reset();
            quality -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
        }

        return outputStream.toByteArray();
    }

    /**
     * Runs a three-stage image flow keyed by request code. Code 100 is a gallery pick and 101 a
     * capture from the camera screen, and both are forwarded to the cropper. Code 203 is the crop
     * result, which is turned into a bitmap and shown in the ImageView chosen by uploadTarget.
     * Other codes, cancelled picks and null data for 100 and 101 are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            Uri imagePath = data.getData();

            // Aspect ratio of the crop box: the photo gets 700 by 1000 (portrait) and every
            // document gets 1000 by 500 (a 2:1 landscape card).
            int targetWidth = 700;
            int targetHeight = 500;
            if (uploadTarget.equals(getResources().getString(R.string.upload_photo))) {
                targetHeight = 1000;
            } else {
                targetWidth = 1000;
            }

            CropImage.ActivityBuilder builder = CropImage.activity(imagePath);
            // Auto zoom is disabled and the ratio above is applied to the crop box. The cropper's
            // result returns under 203.
            builder.setAutoZoomEnabled(false);
            builder.setAspectRatio(targetWidth, targetHeight);
            builder.start(this);

        } else if (requestCode == 101 && resultCode == RESULT_OK && data != null) {
            // The camera screen returns a file path in the file_path extra rather than a URI, so
            // it is wrapped with Uri.fromFile before cropping.
            String imagePath = data.getStringExtra("file_path");
            Uri uri = Uri.fromFile(new File(imagePath));

            // Same ratio choice as the gallery branch, so both sources reach the crop step with
            // identical proportions.
            int targetWidth = 700;
            int targetHeight = 500;
            if (uploadTarget.equals(getResources().getString(R.string.upload_photo))) {
                targetHeight = 1000;
            } else {
                targetWidth = 1000;
            }

            CropImage.ActivityBuilder builder = CropImage.activity(uri);
            builder.setAutoZoomEnabled(false);
            builder.setAspectRatio(targetWidth, targetHeight);
            builder.start(ProfileNew.this);
        } else if (requestCode == 203) {
            // The crop result is read before resultCode is checked because the error branch also
            // needs it.
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                try {
                    Uri resultUri = result.getUri();
                    // Loads the cropped file as a bitmap through the content resolver. A failure
                    // here is printed and leaves every image unchanged.
                    Bitmap resultBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);

                    if (resultBitmap != null) {
                        LinearLayout uploadLayout;
                        if (uploadTarget.equals(getResources().getString(R.string.upload_aadhar))) {
                            aadhaarFrontImage.setImageBitmap(resultBitmap);
                            uploadLayout = aadhaarLayout;
                        } else if (uploadTarget.equals(getResources().getString(R.string.upload_aadhaar_back))) {
                            aadhaarBackImage.setImageBitmap(resultBitmap);
                            uploadLayout = aadhaarBackLayout;
                        } else if (uploadTarget.equals(getResources().getString(R.string.upload_pan))) {
                            panImage.setImageBitmap(resultBitmap);
                            uploadLayout = panLayout;
                        } else if (uploadTarget.equals(getResources().getString(R.string.upload_photo))) {
                            // Show photo bitmap on photo upload image view
                            photoImage.setImageBitmap(resultBitmap);
                            uploadLayout = photoLayout;
                        } else {
                            // An uploadTarget that matches no document leaves uploadLayout null,
                            // so no image or layout changes.
                            uploadLayout = null;
                        }

                        // Hiding the upload layout leaves only the new image showing in that slot.
                        if (uploadLayout != null) {
                            uploadLayout.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (resultCode == 204) {
                // For resultCode 204 the crop error is only printed, and no message is shown.
                Exception error = result.getError();
                error.printStackTrace();
            }
            // Reset after every crop result, successful or not, so a later result cannot be
            // applied to the previous document.
            uploadTarget = "";
        }
    }

    /**
     * Continues the flows that requested a permission. Code 6874 (camera) opens the capture screen
     * for the current uploadTarget, and 7844 (storage) opens the gallery picker with request code
     * 100. An empty grantResults, as when the request is interrupted, counts as denied and shows a
     * warning toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 6874: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCaptureScreen();
                } else {
                    AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.permission_denied));
                }
                break;
            }
            case 7844: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 100);
                } else {
                    AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.permission_denied));
                }
                break;
            }

        }
    }

    /**
     * Checks the whole form in a fixed order and stops at the first problem, switching to the tab
     * that holds the field and showing its error as a field error or a toast. Only when every
     * check passes does it show the progress dialog and queue the POST to PROFILE_UPDATE.
     */
    public void onUpdateClick(View view) {
        Boolean isValid = false;
        EditText childView;
        // GST is trimmed once up front because it is optional: an empty value skips its check
        // entirely.
        String gst = FormInputHelper.getTrimmedText(gstNumber);
        if (FormInputHelper.textEquals(firstName, "")) {
            firstName.setError(getResources().getString(R.string.please_enter_first_name));
            tabHost.setCurrentTab(0);
            childView = firstName;
        } else if (FormInputHelper.textEquals(lastName, "")) {
            lastName.setError(getResources().getString(R.string.please_enter_last_name));
            tabHost.setCurrentTab(0);
            childView = lastName;
        } else if (FormInputHelper.textEquals(birthDate, "")) {
            // Birth date reports by toast instead of setError but still takes focus through
            // childView.
            AppUtils.showToast(ProfileNew.this, MessageType.ERROR, getResources().getString(R.string.please_enter_birth_date));
            tabHost.setCurrentTab(0);
            childView = birthDate;
        } else if (FormInputHelper.textEquals(pincode, "")) {
            pincode.setError(getResources().getString(R.string.please_enter_pincode));
            tabHost.setCurrentTab(1);
            childView = pincode;
        } else if (FormInputHelper.textEquals(address, "")) {
            address.setError(getResources().getString(R.string.please_enter_address));
            tabHost.setCurrentTab(1);
            childView = address;
        } else  if (!FormInputHelper.textEquals(pincode, "") && FormInputHelper.getTextLength(pincode) != 6) {
            pincode.setError(getResources().getString(R.string.please_enter_valid_pincode));
            tabHost.setCurrentTab(1);
            childView = pincode;
        } else if (FormInputHelper.textEquals(city, "")) {
            city.setError(getResources().getString(R.string.please_enter_village));
            tabHost.setCurrentTab(1);
            childView = city;
        } else if (FormInputHelper.textEquals(taluka, "")) {
            taluka.setError(getResources().getString(R.string.please_enter_taluka));
            tabHost.setCurrentTab(1);
            childView = taluka;
        } else if (FormInputHelper.textEquals(district, "")) {
            district.setError(getResources().getString(R.string.please_enter_district));
            tabHost.setCurrentTab(1);
            childView = district;
        } else if (FormInputHelper.textEquals(state, "")) {
            state.setError(getResources().getString(R.string.please_enter_state));
            tabHost.setCurrentTab(1);
            childView = state;
        } else if (FormInputHelper.textEquals(aadhaarNumber, "")) {
            AppUtils.showToast(ProfileNew.this, MessageType.ERROR, getResources().getString(R.string.please_enter_aadhar_number));
            tabHost.setCurrentTab(2);
            childView = null;
        } else if (FormInputHelper.getTextLength(aadhaarNumber) != 12) {
            AppUtils.showToast(ProfileNew.this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_aadhar_number));
            tabHost.setCurrentTab(2);
            childView = null;
        } else if (FormInputHelper.textEquals(panNumber, "")) {
            AppUtils.showToast(ProfileNew.this, MessageType.ERROR, getResources().getString(R.string.please_enter_pan_number));
            tabHost.setCurrentTab(2);
            childView = null;
        } else if (!AppUtils.isValidPanNumber(panNumber.getText().toString().trim())) {
            AppUtils.showToast(ProfileNew.this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_pan_number));
            tabHost.setCurrentTab(2);
            childView = null;
        } else if (!gst.equals("") && (gst.length() != 15 || !AppUtils.isValidGstNumber(gst))) {
            gstNumber.setError(getResources().getString(R.string.please_enter_valid_gst_number));
            childView = gstNumber;
        } else {
            isValid = true;
            childView = null;
        }
        if (!isValid) {
            // KYC number errors are shown as toasts without moving focus
            if (childView != null) {
                childView.requestFocus();
            }
        } else {
            // Constructing the helper shows the non-cancelable progress dialog right away. The
            // helper is shared with the request and both listeners, so they all work with the same
            // dialog.
            ProgressDialogHelper helper = new ProgressDialogHelper();
            Request request = new ProfileNewUpdateRequest(helper, Request.Method.POST, ApiUrls.PROFILE_UPDATE,
                    new ProfileNewUpdateResponseListener(helper), new ProfileNewUpdateErrorListener(helper));
            // The queue comes from the VolleyHelper instance, built with the application context
            // rather than the activity.
            RequestQueue queue = VolleyHelper.getInstance(getApplicationContext()).getRequestQueue();
            // One attempt with a 60-second timeout: zero retries, so the backoff multiplier of 1.0
            // has no effect.
            request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
            queue.add(request);
        }
    }

    /**
     * When isSuccess is true, copies AppUtils.currentUser into every form field and locks KYC
     * inputs at tier two. It then starts downloads for any stored document images, sets whether
     * email can be edited and applies the launching intent's view mode. When isSuccess is false
     * nothing changes, and pincode lookups stay disabled.
     */
    @Override
    public void onProfileLoaded(Boolean isSuccess) {
        if (isSuccess) {
            int currentUserType;
            try {
                // The user type arrives as a numeric string. An unparsable value is treated as 0,
                // which matches no case below and leaves the user type text empty.
                currentUserType = Integer.parseInt(AppUtils.currentUser.getType());
            } catch (Exception e) {
                e.printStackTrace();
                currentUserType = 0;
            }
            String typeText = "";
            // Codes map to labels: 1 master admin, 2 white label, 3 master distributor, 4
            // distributor, 5 retailer, 6 customer, 7 API user; any other number gives an empty
            // label.
            switch (currentUserType) {
                case 5:
                    typeText = getResources().getString(R.string.retailer);
                    break;
                case 6:
                    typeText = getResources().getString(R.string.customer);
                    break;
                case 4:
                    typeText = getResources().getString(R.string.distributor);
                    break;
                case 3:
                    typeText = getResources().getString(R.string.master_distributor);
                    break;
                case 7:
                    typeText = getResources().getString(R.string.api_user);
                    break;
                case 1:
                    typeText = getResources().getString(R.string.master_admin);
                    break;
                case 2:
                    typeText = getResources().getString(R.string.white_label);
                    break;
            }
            userType.setText(typeText);
            firstName.setText(AppUtils.currentUser.getFname());
            lastName.setText(AppUtils.currentUser.getLname());
            address.setText(AppUtils.currentUser.getAddress());
            birthDate.setText(AppUtils.currentUser.getDob());
            pincode.setText(AppUtils.currentUser.getPincode());
            city.setText(AppUtils.currentUser.getCity());
            district.setText(AppUtils.currentUser.getDist());
            state.setText(AppUtils.currentUser.getState());
            // Country is always written as India, whatever the stored profile holds.
            country.setText("India");
            email.setText(AppUtils.currentUser.getEmail());
            mobile.setText(AppUtils.currentUser.getMobile());
            aadhaarNumber.setText(AppUtils.currentUser.getAdhar_no());
            panNumber.setText(AppUtils.currentUser.getPan_no());
            taluka.setText(AppUtils.currentUser.getTaluka());
            businessName.setText(AppUtils.currentUser.getBusiness_name());
            gstNumber.setText(AppUtils.currentUser.getGst_number());
            middleName.setText(AppUtils.currentUser.getMiddle_name());

            // Gender is stored as a code: 1 gives MALE, 2 FEMALE and 3 OTHER. Any other value
            // leaves whatever text the field already had.
            if (AppUtils.currentUser.getGender().equals("1")) {
                genderField.setText("MALE");
            } else if (AppUtils.currentUser.getGender().equals("2")) {
                genderField.setText("FEMALE");
            } else if (AppUtils.currentUser.getGender().equals("3")) {
                genderField.setText("OTHER");
            }

            // Marital status code 1 gives MARRIED and 2 UNMARRIED; other values leave the field
            // unchanged.
            if (AppUtils.currentUser.getMarital_status().equals("1")) {
                maritalStatusField.setText("MARRIED");
            } else if (AppUtils.currentUser.getMarital_status().equals("2")) {
                maritalStatusField.setText("UNMARRIED");
            }

            occupation.setText(AppUtils.currentUser.getOccupation());
            nomineeName.setText(AppUtils.currentUser.getNominee_name());
            // The stored nominee relation id is turned into its display name through
            // Relation.getNameById.
            nomineeRelationField.setText(new Relation().getNameById(AppUtils.currentUser.getNominee_relation()));
            landmark.setText(AppUtils.currentUser.getLandmark());

            // Enabled only after pincode.setText above, so filling the saved pincode sends no
            // lookup; from here on, user edits do.
            pincodeLookupEnabled = true;

            // At tier two the Aadhaar number and PAN number inputs are disabled, all four upload
            // layouts are hidden and the four image views are disabled, so taps on them are
            // ignored. The lock flags record the same state.
            if (AppUtils.currentUser.getKyc_status().equals(TierLevel.TIER_TWO.toString())) {
                aadhaarLocked = true;
                aadhaarNumber.setEnabled(false);
                aadhaarLayout.setVisibility(View.GONE);
                aadhaarFrontImage.setEnabled(false);

                aadhaarBackLocked = true;
                aadhaarNumber.setEnabled(false);
                aadhaarBackLayout.setVisibility(View.GONE);
                aadhaarBackImage.setEnabled(false);

                panLocked = true;
                panNumber.setEnabled(false);
                panLayout.setVisibility(View.GONE);
                panImage.setEnabled(false);

                photoLocked = true;
                photoLayout.setVisibility(View.GONE);
                photoImage.setEnabled(false);
            }
            // A non-empty stored file name hides the upload layout at once and downloads
            // FILE_BASE_URL plus the name in the background, and a failed download shows the
            // layout again. The same pattern follows for the back side, the PAN and the photo.
            if (!AppUtils.currentUser.getAdhar_file().trim().equals("")) {
                String url = AppConfig.FILE_BASE_URL + AppUtils.currentUser.getAdhar_file();
                aadhaarLayout.setVisibility(View.GONE);
                AadhaarLoadTask task = new AadhaarLoadTask();
                task.execute(new String[]{url});
            }

            if (!AppUtils.currentUser.getAdhar_file_back().trim().equals("")) {
                String url = AppConfig.FILE_BASE_URL + AppUtils.currentUser.getAdhar_file_back();
                aadhaarBackLayout.setVisibility(View.GONE);
                AadhaarBackLoadTask task = new AadhaarBackLoadTask();
                task.execute(new String[]{url});
            }

            if (!AppUtils.currentUser.getPan_file().trim().equals("")) {
                String url = AppConfig.FILE_BASE_URL + AppUtils.currentUser.getPan_file();
                panLayout.setVisibility(View.GONE);
                PanLoadTask task = new PanLoadTask();
                task.execute(new String[]{url});
            }

            if (!AppUtils.currentUser.getPhoto_file().trim().equals("")) {
                String url = AppConfig.FILE_BASE_URL + AppUtils.currentUser.getPhoto_file();
                photoLayout.setVisibility(View.GONE);
                PhotoLoadTask task = new PhotoLoadTask();
                task.execute(new String[]{url});
            }

            // Email can only be entered when the profile has none. An existing email is shown
            // disabled on a light gray box, and an empty one is editable on white.
            if (FormInputHelper.textEquals(email, "")) {
                email.setEnabled(true);
                emailLayout.setBoxBackgroundColor(Color.WHITE);
            } else {
                email.setEnabled(false);
                emailLayout.setBoxBackgroundColor(AppGlobals.ColorResolver.resolveColor(this, R.color.light_gray));
            }

            // Because these are else-if branches, only the first match among is_kyc_view with
            // request_type, is_qr_view, UpdateKYC and is_uti_view is applied. The first three can
            // open the KYC tab at index 2.
            if (getIntent().hasExtra("is_kyc_view") && getIntent().hasExtra("request_type")) {
                isKycView = getIntent().getBooleanExtra("is_kyc_view", false);
                getIntent().getIntExtra("request_type", 0);
                if (isKycView) {
                    tabHost.setCurrentTab(2);
                }
            } else if (getIntent().hasExtra("is_qr_view")) {
                Boolean isQrView = ValidationUtils.getBooleanExtra(getIntent(), "is_qr_view", false);

                if (isQrView) {
                    tabHost.setCurrentTab(2);
                }
            } else if (getIntent().hasExtra("UpdateKYC")) {
                Boolean isKycView = ValidationUtils.getBooleanExtra(getIntent(), "UpdateKYC", false);
                if (isKycView) {
                    getSupportActionBar().setTitle(R.string.update_kyc);
                    // For UpdateKYC all three tab indicators are hidden and the KYC tab is
                    // selected, so the screen shows only the KYC content under the update KYC
                    // title.
                    tabHost.getTabWidget().getChildTabViewAt(0).setVisibility(View.GONE);
                    tabHost.getTabWidget().getChildTabViewAt(1).setVisibility(View.GONE);
                    tabHost.getTabWidget().getChildTabViewAt(2).setVisibility(View.GONE);
                    tabHost.setCurrentTab(2);
                }
            } else if (getIntent().hasExtra("is_uti_view")) {
                // is_uti_view only sets the isUtiView field; no view changes here.
                isUtiView = getIntent().getBooleanExtra("is_uti_view", false);
            }
        }
    }

    /**
     * Handles the pincode lookup reply from the ApiRequest started by the pincode watcher.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            // A response equal to INVALID_PINCODE means the pincode was not found.
            // Anything else is parsed as JSON.
            if (response.equals(RequestTypes.INVALID_PINCODE.toString())) {
                // An unknown pincode only shows a warning; taluka, district and state keep their
                // current text, including values from an earlier lookup.
                AppUtils.showToast(ProfileNew.this, MessageType.WARNING, getResources().getString(R.string.invalid_pincode));
            } else {
                try {
                    JSONObject obj = new JSONObject(response);
                    // Fields are set one at a time. If a later key is missing, the JSONException
                    // leaves the earlier fields already updated. When isError is true, nothing is
                    // changed.
                    taluka.setText(obj.getString("taluka"));
                    district.setText(obj.getString("district"));
                    state.setText(obj.getString("state"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
