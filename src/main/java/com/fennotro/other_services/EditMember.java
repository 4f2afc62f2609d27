/*
 * Runs a five-step screen for editing a downline member's profile and KYC documents. On create it
 * asks for the package list. That response stores the packages and chains a member-details
 * request. The details response fills the form, starts loading any stored document images and sets
 * detailsLoaded, which turns on pincode lookups. One onResponse serves all three API calls and
 * tells them apart by the shared requestType field, so requestType must be set before each call
 * starts. Document images flow through pendingUpload: an upload click sets it, the camera or
 * gallery pick passes through the cropper, and the cropped bitmap lands in the matching ImageView;
 * the last step submits the form as a Volley POST.
 */
package com.fennotro.other_services;

import android.Manifest;
import android.app.Activity;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.AppConfig;
import com.fennotro.FormInputHelper;
import com.fennotro.data.Member;
import com.fennotro.edigital_pe.R;
import com.fennotro.profile.CameraActivity;
import com.fennotro.profile.PhotoCameraActivity;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiCall;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.VolleyHelper;
import app.network.MessageType;
import app.network.RequestTypes;
import app.network.ResponseListener2;
import app.network.TierLevel;
import app.network.ViewUtils;
import app.util.ValidationUtils;

/**
 * Implements ResponseListener2 so every ApiCall started here reports back to onResponse. The
 * public view fields are bound once in onCreate and then read by the step, validation, upload and
 * response handlers, so none of them may be used before onCreate has run.
 */
public class EditMember extends AppCompatActivity implements ResponseListener2 {
    /**
     * Taken from the Member in the "Details" intent extra and stays "" when that extra is absent.
     * It is AES-encrypted before being sent as downline_customer in the details request.
     */
    public String memberId = "";
    /**
     * Tag of the API call in flight, read by onResponse to pick a branch. Only one tag is held, so
     * onResponse treats each reply as belonging to the call that set the tag last. Comparison uses
     * compareTo, so boxed Integers match by value rather than by identity.
     */
    public Integer requestType = 0;
    public static final int DEFAULT_VALUE = 0;
    /**
     * Values for requestType; they only need to differ from one another for onResponse to dispatch
     * correctly.
     */
    public final Integer pincodeRequest = 3, packageListRequest = 2, memberDetailsRequest = 4;
    /**
     * Stays false until the details response has filled the form. The pincode watcher checks it,
     * so writing the stored pincode into the field during that fill does not start a lookup.
     */
    public Boolean detailsLoaded = false;
    public TabHost tabHost;
    public TextInputEditText businessName, gstNumber, firstName, lastName, mobileNumber, email,
            pincode, packageInput, accountType, birthDate, city, district, state, taluka, address, rechargeWalletLock,
            fundRequestLock, moneyTransferWalletLock, aadhaarNumber, panNumber;
    public Button updateButton, previousButton, nextButton;
    public LinearLayout aadhaarSection, panSection, photoSection, aadhaarBackSection;
    public TextInputLayout ipMoneyTransferLayout;
    public ImageView aadhaarImage, panImage, photoImage, aadhaarBackImage;
    /**
     * pageNumber's text is the current step number. setStep is the only writer, and onNextClick
     * and onPreviousClick parse it back to know where they are.
     */
    public TextView pageNumber, packageId;
    public ImageView stepIcon1, stepIcon2, stepIcon3, stepIcon4, stepIcon5;
    public View stepLine1, stepLine2, stepLine3, stepLine4;
    public TextView stepLabel1, stepLabel2, stepLabel3, stepLabel4, stepLabel5;
    public LinearLayout stepLayout1, stepLayout2, stepLayout3, stepLayout4, stepLayout5;
    /**
     * Backs the package picker's adapter. It is replaced wholesale when the package list arrives,
     * and the member's own package is then appended if the list lacks it.
     */
    public ArrayList<PackageItem> packages = new ArrayList<>();
    /**
     * Holds one of the upload_* string resources naming the document the current camera, gallery
     * and crop flow is for, or "" when no flow is running. openCamera and onActivityResult compare
     * against it to choose the camera screen, crop aspect and target ImageView.
     */
    public String pendingUpload = "";
    /**
     * Set to true only in the TIER_TWO branch of the details response, together with disabling the
     * matching inputs.
     */
    public Boolean kycLocked = false, panLocked = false, photoLocked = false, aadhaarLocked = false;

    /**
     * Pairs a package id with its display name for the picker; the id is what the package-exists
     * check and packageId field use.
     */
    public class PackageItem {
        public String packageName, packageId;
        public PackageItem(String packageId, String packageName) {
            this.packageId = packageId;
            this.packageName = packageName;
        }

        @Override
        public String toString() {
            // The picker's ArrayAdapter with simple_list_item_1 shows each item's toString, so
            // this decides the label seen in the list.
            return this.packageName;
        }
    }

    /**
     * Shows a take-photo or choose-image menu for the document named in pendingUpload, which the
     * caller must set first. Each choice closes the menu, then either goes straight on or asks for
     * the missing permission; a granted permission resumes the same action in
     * onRequestPermissionsResult under the matching request code.
     */
    public final void showUploadMenu() {
        AlertDialog.Builder builder = new AlertDialog.Builder(EditMember.this);
        View dialogView = LayoutInflater.from(EditMember.this).inflate(R.layout.photo_menu, null);
        TextView tvTakePhoto = dialogView.findViewById(R.id.tvTakePhoto);
        TextView tvSelectImage = dialogView.findViewById(R.id.tvSelectImage);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        // Clears the window's default background so only the inflated layout's own drawing shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.show();

        tvTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Without camera permission, both branches ask for it with code 6874; with it,
                // openCamera runs at once.
                if (ContextCompat.checkSelfPermission(EditMember.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    if (EditMember.this.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                        ActivityCompat.requestPermissions(EditMember.this, new String[]{Manifest.permission.CAMERA}, 6874);
                    } else {
                        ActivityCompat.requestPermissions(EditMember.this, new String[]{Manifest.permission.CAMERA}, 6874);
                    }
                } else {
                    openCamera();
                }
            }
        });

        tvSelectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Same pattern for storage read permission, using code 7844, which
                // onRequestPermissionsResult maps back to the gallery pick.
                if (ContextCompat.checkSelfPermission(EditMember.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    if (EditMember.this.shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        ActivityCompat.requestPermissions(EditMember.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 7844);
                    } else {
                        ActivityCompat.requestPermissions(EditMember.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 7844);
                    }
                } else {
                    // Opens the gallery picker; its result returns to onActivityResult with
                    // request code 100 and goes on to cropping.
                    Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(i, 100);
                }
            }
        });

        // Gives both menu rows the shared touch feedback.
        ViewUtils.applyClickEffect(tvTakePhoto, tvSelectImage);
    }

    public final void setStep(int step) {
        stepIcon1.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon2.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon3.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon4.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon5.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);

        // Reset pass: every later branch only paints what is active or done, so skipping this
        // would leave marks from the previously shown step.
        FormInputHelper.setBackgroundDrawable(this, R.drawable.horizontal_line_gray, null, stepLine1);
        FormInputHelper.setBackgroundDrawable(this, R.drawable.horizontal_line_gray, null, stepLine2);
        FormInputHelper.setBackgroundDrawable(this, R.drawable.horizontal_line_gray, null, stepLine3);
        FormInputHelper.setBackgroundDrawable(this, R.drawable.horizontal_line_gray, null, stepLine4);

        stepLabel1.setTextColor(ContextCompat.getColor(this, R.color.gray));
        stepLabel2.setTextColor(ContextCompat.getColor(this, R.color.gray));
        stepLabel3.setTextColor(ContextCompat.getColor(this, R.color.gray));
        stepLabel4.setTextColor(ContextCompat.getColor(this, R.color.gray));
        stepLabel5.setTextColor(ContextCompat.getColor(this, R.color.gray));

        stepLayout1.setVisibility(View.GONE);
        stepLayout2.setVisibility(View.GONE);
        stepLayout3.setVisibility(View.GONE);
        stepLayout4.setVisibility(View.GONE);
        stepLayout5.setVisibility(View.GONE);

        // Both buttons start disabled, so a step number with no branch below leaves the user
        // unable to move.
        previousButton.setEnabled(false);
        nextButton.setEnabled(false);
        nextButton.setText(R.string.next);

        // Recorded here so the next and previous handlers can parse the current step back.
        pageNumber.setText(String.valueOf(step));

        if (step == 1) {
            stepIcon1.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel1.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            stepLayout1.setVisibility(View.VISIBLE);
            previousButton.setEnabled(false);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);
        } else if (step == 2) {
            stepIcon2.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel2.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            stepLayout2.setVisibility(View.VISIBLE);
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);
            FormInputHelper.setBackgroundDrawable(this, R.drawable.horizontal_line_color_primary, null, stepLine1);
            stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        } else if (step == 3) {
            stepIcon3.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel3.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            stepLayout3.setVisibility(View.VISIBLE);
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);
            FormInputHelper.setBackgroundDrawable(this, R.drawable.horizontal_line_color_primary, null, stepLine1);
            FormInputHelper.setBackgroundDrawable(this, R.drawable.horizontal_line_color_primary, null, stepLine2);
            stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon2.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        } else if (step == 4) {
            stepIcon4.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel4.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            stepLayout4.setVisibility(View.VISIBLE);
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);
            FormInputHelper.setBackgroundDrawable(this, R.drawable.horizontal_line_color_primary, null, stepLine1);
            FormInputHelper.setBackgroundDrawable(this, R.drawable.horizontal_line_color_primary, null, stepLine2);
            FormInputHelper.setBackgroundDrawable(this, R.drawable.horizontal_line_color_primary, null, stepLine3);
            stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon2.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon3.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        } else if (step == 5) {
            stepIcon5.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel5.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            stepLayout5.setVisibility(View.VISIBLE);
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            // On the last step the Next button is relabeled, and onNextClick then submits instead
            // of advancing.
            nextButton.setText(R.string.update);
            FormInputHelper.setBackgroundDrawable(this, R.drawable.horizontal_line_color_primary, null, stepLine1);
            FormInputHelper.setBackgroundDrawable(this, R.drawable.horizontal_line_color_primary, null, stepLine2);
            FormInputHelper.setBackgroundDrawable(this, R.drawable.horizontal_line_color_primary, null, stepLine3);
            FormInputHelper.setBackgroundDrawable(this, R.drawable.horizontal_line_color_primary, null, stepLine4);
            stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon2.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon3.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon4.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        }
    }

    @Override
    public void onResponse(String Response, boolean isError) {
        if (!isError) {
            if (requestType.compareTo(pincodeRequest) == 0) {
                // The pincode service answers with the INVALID request-type text when it has no
                // match, rather than with JSON.
                if (Response.equals(RequestTypes.INVALID.toString())) {
                    AppUtils.showToast(EditMember.this, MessageType.ERROR, getResources().getString(R.string.invalid_pincode));
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(Response);

                        // getString throws JSONException on a missing key, so fields written
                        // before the missing one keep their new values and later ones keep their
                        // old values.
                        taluka.setText(jsonObject.getString("taluka"));
                        district.setText(jsonObject.getString("district"));
                        state.setText(jsonObject.getString("state"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestType.compareTo(packageListRequest) == 0) {
                // A fresh list replaces the old one; an adapter built earlier from the old list
                // does not see later changes.
                packages = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(Response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String packageId = jsonObject.getString("package_id"), packageName = jsonObject.getString("package_name");
                        packages.add(new PackageItem(packageId, packageName));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Retags before the next call so its reply reaches the details branch; the package
                // list must already be stored because that branch checks against it.
                requestType = memberDetailsRequest;
                HashMap<String, String> params = new HashMap<String,String>();
                params.put("downline_customer", AppUtils.encryptAes(memberId));
                new ApiCall((Activity) this, EditMember.this, ApiUrls.MEMBER_DETAILS, params, EditMember.this, true).execute();
            } else if (requestType.compareTo(memberDetailsRequest) == 0) {
                try {
                    // Every key is read up front with getString, so any one missing key jumps to
                    // the outer catch before any field is filled.
                    JSONObject jsonObject = new JSONObject(Response);

                    String accountTypeId = jsonObject.getString("customer_type");
                    String packageId = jsonObject.getString("package_id"), packageName = jsonObject.getString("package_name"),
                            strBusinessName = jsonObject.getString("business_name"),
                            strGSTNumber = jsonObject.getString("gst_number"),
                            strFirstName = jsonObject.getString("first_name"),
                            strLastName = jsonObject.getString("last_name"), strDOB = jsonObject.getString("date_of_birth"),
                            strMobile = jsonObject.getString("mobile"), strEmail = jsonObject.getString("email"),
                            rechargeWallet = jsonObject.getString("recharge_wallet_lock"),
                            fundRequest = jsonObject.getString("fund_request_lock"),
                            moneyTransferWallet = jsonObject.getString("money_transfer_wallet_lock"),
                            strAddress = jsonObject.getString("address"),
                            strPincode = jsonObject.getString("pincode"),
                            strCity = jsonObject.getString("village"),
                            strDistrict = jsonObject.getString("district"),
                            strTaluka = jsonObject.getString("taluka"), strState = jsonObject.getString("state"),
                            kycStatus = jsonObject.getString("kyc_status"), aadhaarFile = jsonObject.getString("aadhar_file"),
                            panFile = jsonObject.getString("pan_file"),
                            photoFile = jsonObject.getString("photo_file"), aadhaarBackFile = jsonObject.getString("aadhaar_back_file"),
                            dmtActive = jsonObject.getString("dmt_activated"), aadharNumber = jsonObject.getString("aadhaar_number"),
                            panNumber = jsonObject.getString("pan_number");

                    // The money-transfer input is shown only when dmt_activated is exactly "1".
                    ipMoneyTransferLayout.setVisibility(
                            dmtActive.equals("1") ? View.VISIBLE : View.GONE
                    );

                    // Linear search by package id; if the member's package is not in the fetched
                    // list it is appended, so the picker can still show and reselect it.
                    Boolean packageExists = false;
                    for (int i = 0; i < packages.size(); i++) {
                        if (packages.get(i).packageId.equals(packageId)) {
                            packageExists = true;
                            break;
                        }
                    }

                    if (!packageExists) {
                        PackageItem p = new PackageItem(packageId, packageName);
                        packages.add(p);
                    }

                    // The hidden package id field is what onUpdateClick checks to decide whether a
                    // package is chosen.
                    this.packageId.setText(packageId);
                    packageInput.setText(packageName);
                    businessName.setText(strBusinessName);
                    gstNumber.setText(strGSTNumber);
                    firstName.setText(strFirstName);
                    lastName.setText(strLastName);
                    mobileNumber.setText(strMobile);
                    email.setText(strEmail);
                    rechargeWalletLock.setText(rechargeWallet);
                    fundRequestLock.setText(fundRequest);
                    moneyTransferWalletLock.setText(moneyTransferWallet);
                    address.setText(strAddress);
                    // detailsLoaded is still false here, so the pincode watcher ignores this write
                    // and no lookup is sent.
                    pincode.setText(strPincode);
                    city.setText(strCity);
                    district.setText(strDistrict);
                    taluka.setText(strTaluka);
                    state.setText(strState);

                    aadhaarNumber.setText(aadharNumber);
                    this.panNumber.setText(panNumber);

                    // A non-numeric customer_type leaves account_type at 0, which matches no case
                    // and gives an empty account type.
                    int account_type = 0;
                    try {
                        account_type = Integer.parseInt(accountTypeId);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    String accountTypeName = "";
                    // Maps the numeric customer type 1 to 7 to a role name; for example "5"
                    // becomes the retailer string.
                    switch (account_type) {
                        case 1:
                            accountTypeName = getResources().getString(R.string.master_admin);
                            break;
                        case 2:
                            accountTypeName = getResources().getString(R.string.white_label);
                            break;
                        case 3:
                            accountTypeName = getResources().getString(R.string.master_distributor);
                            break;
                        case 4:
                            accountTypeName = getResources().getString(R.string.distributor);
                            break;
                        case 5:
                            accountTypeName = getResources().getString(R.string.retailer);
                            break;
                        case 6:
                            accountTypeName = getResources().getString(R.string.customer);
                            break;
                        case 7:
                            accountTypeName = getResources().getString(R.string.api_user);
                            break;
                    }

                    accountType.setText(accountTypeName);

                    try {
                        // Converts the server's yyyy-MM-dd form to the dd/MM/yyyy form that the
                        // date picker handler parses. If parsing fails the birth date field keeps
                        // its earlier text.
                        Date parsedDate = new SimpleDateFormat("yyyy-MM-dd").parse(strDOB);
                        String birthDate = new SimpleDateFormat("dd/MM/yyyy").format(parsedDate);
                        this.birthDate.setText(birthDate);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // From here on, pincode edits trigger lookups. If an exception skips this
                    // line, lookups stay off.
                    detailsLoaded = true;

                    // At the TIER_TWO KYC level, the number inputs are disabled and all four
                    // upload sections are hidden and their images disabled, so stored documents
                    // can only be viewed.
                    if (kycStatus.equals(TierLevel.TIER_TWO.toString())) {
                        kycLocked = true;

                        aadhaarNumber.setEnabled(false);
                        aadhaarSection.setVisibility(View.GONE);
                        aadhaarImage.setEnabled(false);
                        aadhaarLocked = true;

                        aadhaarNumber.setEnabled(false);
                        aadhaarBackSection.setVisibility(View.GONE);
                        aadhaarBackImage.setEnabled(false);
                        panLocked = true;

                        this.panNumber.setEnabled(false);
                        panSection.setVisibility(View.GONE);
                        panImage.setEnabled(false);
                        photoLocked = true;

                        photoSection.setVisibility(View.GONE);
                        photoImage.setEnabled(false);
                    }

                    // A stored file name hides the upload prompt and downloads the image from the
                    // image base URL. The front and photo names are compared without trimming, so
                    // a whitespace-only name still starts a download; the back and PAN names are
                    // trimmed first.
                    if (!aadhaarFile.equals("")) {
                        aadhaarSection.setVisibility(View.GONE);
                        new AadhaarImageLoader().execute(AppConfig.IMAGE_BASE_URL + aadhaarFile);
                    }

                    if (!aadhaarBackFile.trim().equals("")) {
                        aadhaarBackSection.setVisibility(View.GONE);
                        new AadhaarBackImageLoader().execute(AppConfig.IMAGE_BASE_URL + aadhaarBackFile);
                    }

                    if (!panFile.trim().equals("")) {
                        panSection.setVisibility(View.GONE);
                        new PanImageLoader().execute(AppConfig.IMAGE_BASE_URL + panFile);
                    }

                    if (!photoFile.equals("")) {
                        photoSection.setVisibility(View.GONE);
                        new PhotoImageLoader().execute(AppConfig.IMAGE_BASE_URL + photoFile);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Offers remove or change for the Aadhaar back image. Remove only clears the ImageView and
     * shows the upload section again. Change clicks that section for the user, running whatever
     * click handler it has.
     */
    public void onAadhaarBackImageClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(EditMember.this);
        View dialogView = LayoutInflater.from(EditMember.this).inflate(R.layout.remove_photo_menu, null);
        TextView tvRemoveImage = dialogView.findViewById(R.id.tvRemoveImage);
        TextView tvChangeImage = dialogView.findViewById(R.id.tvChangeImage);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.show();

        tvRemoveImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
                aadhaarBackImage.setImageDrawable(null);
                aadhaarBackSection.setVisibility(View.VISIBLE);
            }
        });

        tvChangeImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
                aadhaarBackSection.performClick();
            }
        });

        ViewUtils.applyClickEffect(tvRemoveImage, tvChangeImage);
    }

    /**
     * Same remove-or-change menu for the Aadhaar front image and its upload section.
     */
    public void onAadhaarImageClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(EditMember.this);
        View dialogView = LayoutInflater.from(EditMember.this).inflate(R.layout.remove_photo_menu, null);
        TextView tvRemoveImage = dialogView.findViewById(R.id.tvRemoveImage);
        TextView tvChangeImage = dialogView.findViewById(R.id.tvChangeImage);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.show();

        tvRemoveImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
                aadhaarImage.setImageDrawable(null);
                aadhaarSection.setVisibility(View.VISIBLE);
            }
        });

        tvChangeImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
                aadhaarSection.performClick();
            }
        });

        ViewUtils.applyClickEffect(tvRemoveImage, tvChangeImage);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            Uri imageUri = data.getData();

            // The crop box is 700 by 1000 for the portrait photo and 1000 by 500 for the cards,
            // giving ratios of 7:10 and 2:1.
            int ivWidth = 700, ivHeight = 500;
            if (pendingUpload.equals(getResources().getString(R.string.upload_photo))) {
                ivHeight = 1000;
            } else {
                ivWidth = 1000;
            }

            CropImage.ActivityBuilder builder = CropImage.activity(imageUri);
            // Auto-zoom is turned off, so the cropper keeps the whole image in view while the crop
            // box is moved.
            builder.setAutoZoomEnabled(false);

            builder.setAspectRatio(ivWidth, ivHeight);
            builder.start(EditMember.this);
        } else if (requestCode == 203) {
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                try {
                    Uri resultUri = result.getUri();
                    // The cropped file is loaded back as a Bitmap; if loading throws, the
                    // exception is only logged and no ImageView changes.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);

                    if (bitmap != null) {
                        // pendingUpload picks the target; hiding the section swaps the upload
                        // prompt for the picked image.
                        if (pendingUpload.equals(getResources().getString(R.string.upload_aadhar))) {
                            aadhaarImage.setImageBitmap(bitmap);
                            aadhaarSection.setVisibility(View.GONE);
                        } else if (pendingUpload.equals(getResources().getString(R.string.upload_aadhaar_back))) {
                            aadhaarBackImage.setImageBitmap(bitmap);
                            aadhaarBackSection.setVisibility(View.GONE);
                        } else if (pendingUpload.equals(getResources().getString(R.string.upload_pan))) {
                            panImage.setImageBitmap(bitmap);
                            panSection.setVisibility(View.GONE);
                        } else if (pendingUpload.equals(getResources().getString(R.string.upload_photo))) {
                            photoImage.setImageBitmap(bitmap);
                            photoSection.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (resultCode == 204) {
                Exception error = result.getError();
                error.printStackTrace();
            }

            // Clears the target, so a later result with no new upload click matches no document.
            pendingUpload = "";

        } else if (requestCode == 101 && resultCode == RESULT_OK && data != null) {
            // The camera screen returns the captured file's path in the "file_path" extra, turned
            // into a file Uri for the cropper.
            String filePath = data.getStringExtra("file_path");
            File file = new File(filePath);
            Uri imageUri = Uri.fromFile(file);

            int ivWidth = 700, ivHeight = 500;
            if (pendingUpload.equals(getResources().getString(R.string.upload_photo))) {
                ivHeight = 1000;
            } else {
                ivWidth = 1000;
            }

            CropImage.ActivityBuilder builder = CropImage.activity(imageUri);
            builder.setAutoZoomEnabled(false);

            builder.setAspectRatio(ivWidth, ivHeight);
            builder.start(EditMember.this);
        }
    }

    /**
     * Moves one step forward. Steps 1 and 3 advance only after their check passes, steps 2 and 4
     * advance freely, and step 5 submits the form instead of advancing.
     */
    public void onNextClick(View view) {
        int currentStep = 0;
        try {
            // If the text does not parse, currentStep stays 0 and the branch chain below returns
            // without moving.
            currentStep = Integer.parseInt(pageNumber.getText().toString().trim());
        } catch (Exception e) {
        }

        // Steps 1 and 3 validate the Aadhaar and PAN numbers before moving on
        if (currentStep == 1) {
            Boolean valid = false;

            // The Aadhaar number must be non-empty and exactly 12 characters long; any other
            // length shows a warning and keeps the user on step 1.
            if (FormInputHelper.textEquals(aadhaarNumber, "")) {
                AppUtils.showToast(EditMember.this, MessageType.WARNING, getResources().getString(R.string.please_enter_aadhar_number));
            } else if (FormInputHelper.textLength(aadhaarNumber) != 12) {
                AppUtils.showToast(EditMember.this, MessageType.WARNING, getResources().getString(R.string.please_enter_valid_aadhar_number));
            } else {
                valid = true;
            }

            if (!valid) {
                return;
            }

        } else if (currentStep == 3) {
            Boolean valid = false;

            // The PAN must be non-empty and pass isValidPanNumber after trimming; the input filter
            // already limits it to 10 uppercase characters.
            if (FormInputHelper.textEquals(panNumber, "")) {
                AppUtils.showToast(EditMember.this, MessageType.WARNING, getResources().getString(R.string.please_enter_pan_number));
            } else if (!AppUtils.isValidPanNumber(panNumber.getText().toString().trim())) {
                AppUtils.showToast(EditMember.this, MessageType.WARNING, getResources().getString(R.string.please_enter_valid_pan_number));
            } else {
                valid = true;
            }

            if (!valid) {
                return;
            }

        } else if (currentStep == 5) {
            // Submits by clicking the update button, which runs whatever click handler the layout
            // gives it.
            updateButton.performClick();
            return;
        } else if (currentStep != 2 && currentStep != 4) {
            return;
        }

        // For example, from step 2 this calls setStep(3).
        currentStep += 1;
        setStep(currentStep);
    }

    /**
     * Same remove-or-change menu for the PAN image and its upload section.
     */
    public void onPANImageClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(EditMember.this);
        View dialogView = LayoutInflater.from(EditMember.this).inflate(R.layout.remove_photo_menu, null);
        TextView tvRemoveImage = dialogView.findViewById(R.id.tvRemoveImage);
        TextView tvChangeImage = dialogView.findViewById(R.id.tvChangeImage);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.show();

        tvRemoveImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
                panImage.setImageDrawable(null);
                panSection.setVisibility(View.VISIBLE);
            }
        });

        tvChangeImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
                panSection.performClick();
            }
        });

        ViewUtils.applyClickEffect(tvRemoveImage, tvChangeImage);
    }

    /**
     * Same remove-or-change menu for the photo image and its upload section.
     */
    public void onPhotoImageClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(EditMember.this);
        View dialogView = LayoutInflater.from(EditMember.this).inflate(R.layout.remove_photo_menu, null);
        TextView tvRemoveImage = dialogView.findViewById(R.id.tvRemoveImage);
        TextView tvChangeImage = dialogView.findViewById(R.id.tvChangeImage);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.show();

        tvRemoveImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
                photoImage.setImageDrawable(null);
                photoSection.setVisibility(View.VISIBLE);
            }
        });

        tvChangeImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
                photoSection.performClick();
            }
        });

        ViewUtils.applyClickEffect(tvRemoveImage, tvChangeImage);
    }

    /**
     * Moves one step back without validation. Step 1 stays at 1; unparsable text gives 0, and
     * setStep(0) hides every layout and disables both buttons.
     */
    public void onPreviousClick(View view) {
        int currentStep = 0;
        try {
            currentStep = Integer.parseInt(pageNumber.getText().toString().trim());
        } catch (Exception e) {
        }

        if (currentStep != 1) {
            currentStep -= 1;
        }

        setStep(currentStep);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 6874) {
            if (requestCode == 7844) {
                // A first grant result of 0 is PERMISSION_GRANTED; an empty array, as after an
                // interrupted request, counts as denied.
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(i, 100);
                } else {
                    AppUtils.showToast(EditMember.this, MessageType.ERROR, getResources().getString(R.string.permission_denied));
                }
            }

        } else {
            if (grantResults.length > 0 && grantResults[0] == 0) {
                openCamera();
            } else {
                AppUtils.showToast(EditMember.this, MessageType.ERROR, getResources().getString(R.string.permission_denied));
            }

        }
    }

    /**
     * Checks the form in a fixed order and stops at the first failure, showing its error and
     * switching to the tab that holds the field. Only when every check passes does it send the
     * update.
     */
    public void onUpdateClick(View view) {
        Boolean valid = false;

        String strGSTNumber = FormInputHelper.trimmedText(gstNumber);

        // GST is optional: an empty value passes, otherwise it must be 15 characters and pass
        // isValidGstNumber. A failure here skips all the other checks.
        if (strGSTNumber.equals("") || (strGSTNumber.length() == 15 && AppUtils.isValidGstNumber(strGSTNumber))) {
            // Personal-tab fields, tab 0, are checked before address-tab fields, tab 1, so the
            // user is sent to the earliest problem.
            if (FormInputHelper.textEquals(firstName, "")) {
                firstName.setError(getResources().getString(R.string.please_enter_first_name));
                tabHost.setCurrentTab(0);
                firstName.requestFocus();
            } else if (FormInputHelper.textEquals(lastName, "")) {
                lastName.setError(getResources().getString(R.string.please_enter_last_name));
                tabHost.setCurrentTab(0);
                lastName.requestFocus();
            } else if (ValidationUtils.isTextEqualTo(packageId, "")) {
                AppUtils.showToast(EditMember.this, MessageType.WARNING, getResources().getString(R.string.please_select_package));
                tabHost.setCurrentTab(0);
            } else if (FormInputHelper.textEquals(birthDate, "")) {
                AppUtils.showToast(EditMember.this, MessageType.WARNING, getResources().getString(R.string.please_enter_birth_date));
                tabHost.setCurrentTab(0);
            } else if (FormInputHelper.textEquals(address, "")) {
                address.setError(getResources().getString(R.string.please_enter_address));
                tabHost.setCurrentTab(1);
                address.requestFocus();
            } else if (FormInputHelper.textEquals(pincode, "")) {
                pincode.setError(getResources().getString(R.string.please_enter_pincode));
                tabHost.setCurrentTab(1);
                pincode.requestFocus();
            } else if (!FormInputHelper.textEquals(pincode, "") && FormInputHelper.textLength(pincode) != 6) {
                pincode.setError(getResources().getString(R.string.please_enter_valid_pincode));
                tabHost.setCurrentTab(1);
                pincode.requestFocus();
            } else if (FormInputHelper.textEquals(city, "")) {
                city.setError(getResources().getString(R.string.please_enter_village));
                tabHost.setCurrentTab(1);
                city.requestFocus();
            } else if (FormInputHelper.textEquals(taluka, "")) {
                taluka.setError(getResources().getString(R.string.please_enter_taluka));
                tabHost.setCurrentTab(1);
                taluka.requestFocus();
            } else if (FormInputHelper.textEquals(district, "")) {
                district.setError(getResources().getString(R.string.please_enter_district));
                tabHost.setCurrentTab(1);
                district.requestFocus();
            } else if (FormInputHelper.textEquals(state, "")) {
                state.setError(getResources().getString(R.string.please_enter_state));
                tabHost.setCurrentTab(1);
                state.requestFocus();
            } else {
                valid = true;
            }
        } else {
            gstNumber.setError(getResources().getString(R.string.please_enter_valid_gst_number));
            gstNumber.requestFocus();
            tabHost.setCurrentTab(0);
        }

        if (valid) {

            // The holder shows a modal progress dialog as soon as it is built and is handed to the
            // request and both listeners, which can close it with ProgressDialogHolder.dismiss.
            EditMember.ProgressDialogHolder progressDialog = new EditMember.ProgressDialogHolder();
            Request approveRequest = new EditMemberUploadRequest(progressDialog, Request.Method.POST, ApiUrls.UPDATE_MEMBER, new EditMemberResponseListener(progressDialog), new EditMemberErrorListener(progressDialog));
            RequestQueue requestQueue = VolleyHelper.getInstance(getApplicationContext()).getRequestQueue();
            // One 60-second timeout, no retries and a backoff multiplier of 1.0, so a slow server
            // gives a single failure instead of a repeated POST.
            approveRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0F));
            requestQueue.add(approveRequest);
        }
    }

    /**
     * Compresses to JPEG at quality 100 into memory and returns the bytes; a null bitmap throws.
     */
    public byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Owns the progress dialog of a single update request and ties it to this screen.
     */
    public class ProgressDialogHolder {
        public Dialog progressDialog;
        /** The screen whose form the update request reads and whose dialog this holds. */
        public final EditMember editMember = EditMember.this;

        public ProgressDialogHolder() {
            // The field is always null when the constructor starts, so this always builds a new
            // non-cancelable dialog.
            if (this.progressDialog == null) {
                this.progressDialog = new Dialog(EditMember.this);
                this.progressDialog.setContentView(R.layout.progress_dialog);
                this.progressDialog.setCancelable(false);
                this.progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            // Showing at construction means the dialog is up before the request is queued.
            this.progressDialog.show();
        }

        /**
         * Closes the dialog only if it is still showing; an exception from dismiss is logged, not
         * thrown, so a response arriving late cannot crash the listener.
         */
        public static void dismiss(ProgressDialogHolder holder) {
            if (holder.progressDialog != null && holder.progressDialog.isShowing()) {
                try {
                    holder.progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Starts the capture screen for the document in pendingUpload: the portrait photo screen for
     * the photo, the general screen for the cards. The capture returns with code 101 and a file
     * path, which onActivityResult sends to the cropper.
     */
    public final void openCamera() {
        Intent i;
        if (pendingUpload.equals(getResources().getString(R.string.upload_photo))) {
            i = new Intent(EditMember.this, PhotoCameraActivity.class);
        } else {
            i = new Intent(EditMember.this, CameraActivity.class);
        }

        // If pendingUpload matches no document, the title and message go out empty and the photo
        // extra is 0.
        String title = "", message = "";
        int photo = 0;

        if (pendingUpload.equals(getResources().getString(R.string.upload_aadhar))) {
            title = getResources().getString(R.string.aadhaar_card);
            message = getResources().getString(R.string.aadhaar_msg_front);
            photo = R.drawable.aadhaar_front;
        } else if (pendingUpload.equals(getResources().getString(R.string.upload_aadhaar_back))) {
            title = getResources().getString(R.string.aadhaar_card);
            message = getResources().getString(R.string.aadhaar_msg_back);
            photo = R.drawable.aadhaar_back;
        } else if (pendingUpload.equals(getResources().getString(R.string.upload_pan))) {
            title = getResources().getString(R.string.pan_card);
            message = getResources().getString(R.string.pan_msg);
            photo = R.drawable.sample_pan_card;
        } else if (pendingUpload.equals(getResources().getString(R.string.upload_photo))) {
            title = getResources().getString(R.string.photo);
            message = getResources().getString(R.string.photo_msg);
            photo = R.drawable.sample_photo;
        }


        // The capture screen reads these extras; Photo carries a drawable resource id for a sample
        // image, not image data.
        i.putExtra("Title", title);
        i.putExtra("Message", message);
        i.putExtra("Photo", photo);
        i.putExtra("isEditMember", true);

        startActivityForResult(i, 101);
    }

    /**
     * Marks the Aadhaar back as the target, then shows the menu; the order matters because the
     * menu's actions read pendingUpload.
     */
    public void onAadhaarBackUploadClick(View view) {
        pendingUpload = getResources().getString(R.string.upload_aadhaar_back);
        showUploadMenu();
    }

    /**
     * Marks the Aadhaar front as the target before showing the upload menu.
     */
    public void onAadhaarUploadClick(View view) {
        pendingUpload = getResources().getString(R.string.upload_aadhar);
        showUploadMenu();
    }

    /**
     * Downloads a stored photo off the main thread and decodes it. On any failure it returns null
     * and the ImageView is left unchanged.
     */
    public class PhotoImageLoader extends AsyncTask<String, Void, Bitmap> {
        @Override
        public Bitmap doInBackground(String... strings) {
            String url = strings[0];
            Bitmap bitmap = null;
            try {
                InputStream in = (new URL(url)).openStream();
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread, so the ImageView can be set here directly.
            if (result != null) {
                photoImage.setImageBitmap(result);
            }
        }
    }

    /**
     * Same download and decode for the PAN image.
     */
    public class PanImageLoader extends AsyncTask<String, Void, Bitmap> {
        @Override
        public Bitmap doInBackground(String... strings) {
            String url = strings[0];
            Bitmap bitmap = null;
            try {
                InputStream in = (new URL(url)).openStream();
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result != null) {
                panImage.setImageBitmap(result);
            }
        }
    }

    /**
     * Same download and decode for the Aadhaar back image.
     */
    public class AadhaarBackImageLoader extends AsyncTask<String, Void, Bitmap> {
        @Override
        public Bitmap doInBackground(String... strings) {
            String url = strings[0];
            Bitmap bitmap = null;
            try {
                InputStream in = (new URL(url)).openStream();
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result != null) {
                aadhaarBackImage.setImageBitmap(result);
            }
        }
    }

    /**
     * Same download and decode for the Aadhaar front image.
     */
    public class AadhaarImageLoader extends AsyncTask<String, Void, Bitmap> {
        @Override
        public Bitmap doInBackground(String... strings) {
            String url = strings[0];
            Bitmap bitmap = null;
            try {
                InputStream in = (new URL(url)).openStream();
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result != null) {
                aadhaarImage.setImageBitmap(result);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_member);
        getSupportActionBar().setTitle(R.string.edit_member);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tabHost = findViewById(R.id.tabHost);
        // setup must run before tabs are added when the TabHost is found with findViewById.
        tabHost.setup();

        TabHost.TabSpec personalTabSpec = tabHost.newTabSpec(getResources().getString(R.string.personal));
        personalTabSpec.setContent(R.id.tab1);
        personalTabSpec.setIndicator(getResources().getString(R.string.personal));
        tabHost.addTab(personalTabSpec);

        TabHost.TabSpec addressTabSpec = tabHost.newTabSpec(getResources().getString(R.string.address));
        addressTabSpec.setContent(R.id.tab2);
        addressTabSpec.setIndicator(getResources().getString(R.string.address));
        tabHost.addTab(addressTabSpec);

        TabHost.TabSpec kycTabSpec = tabHost.newTabSpec(getResources().getString(R.string.kyc));
        kycTabSpec.setContent(R.id.tab3);
        kycTabSpec.setIndicator(getResources().getString(R.string.kyc));
        tabHost.addTab(kycTabSpec);

        firstName = findViewById(R.id.txtFirstName);
        lastName = findViewById(R.id.txtLastName);
        mobileNumber = findViewById(R.id.txtMobileNumber);
        email = findViewById(R.id.txtEmailID);
        pincode = findViewById(R.id.txtPincode);
        updateButton = findViewById(R.id.btnUpdate);
        packageInput = findViewById(R.id.txtSelectPackage);
        accountType = findViewById(R.id.txtAccountType);
        packageId = findViewById(R.id.tvPackageID);
        businessName = findViewById(R.id.txtBusinessName);
        gstNumber = findViewById(R.id.txtGSTNumber);
        birthDate = findViewById(R.id.txtBirthDate);
        city = findViewById(R.id.txtCity);
        district = findViewById(R.id.txtDistrict);
        state = findViewById(R.id.txtState);
        taluka = findViewById(R.id.txtTaluka);
        address = findViewById(R.id.txtAddress);
        rechargeWalletLock = findViewById(R.id.txtRechargeWalletLock);
        fundRequestLock = findViewById(R.id.txtFundRequestLock);
        moneyTransferWalletLock = findViewById(R.id.txtMoneyTransferWalletLock);
        ipMoneyTransferLayout = findViewById(R.id.txtIpMoneyTransfer);
        aadhaarImage = findViewById(R.id.ivUploadAadhar);
        panImage = findViewById(R.id.ivUploadPAN);
        photoImage = findViewById(R.id.ivUploadPhoto);
        aadhaarBackImage = findViewById(R.id.ivUploadAadharBack);
        pageNumber = findViewById(R.id.tvPageNumber);
        stepIcon1 = findViewById(R.id.imageView1);
        stepIcon2 = findViewById(R.id.imageView2);
        stepIcon3 = findViewById(R.id.imageView3);
        stepIcon4 = findViewById(R.id.imageView4);
        stepIcon5 = findViewById(R.id.imageView5);
        stepLine1 = findViewById(R.id.view1);
        stepLine2 = findViewById(R.id.view2);
        stepLine3 = findViewById(R.id.view3);
        stepLine4 = findViewById(R.id.view4);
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
        aadhaarSection = findViewById(R.id.aadhaar_layout);
        panSection = findViewById(R.id.pan_layout);
        photoSection = findViewById(R.id.photo_layout);
        aadhaarBackSection = findViewById(R.id.aadhaar_layout_back);
        aadhaarNumber = findViewById(R.id.txtAadharNumber);
        panNumber = findViewById(R.id.txtPANNumber);

        // PAN input is forced to uppercase and cut to 10 characters as typed.
        panNumber.setFilters(new InputFilter[] {
                new InputFilter.AllCaps(),
                new InputFilter.LengthFilter(10)
        });

        Intent intent = getIntent();
        // Without the extra, memberId stays "" and the details request sends the encrypted empty
        // string.
        if (intent.hasExtra("Details")) {
            Member member = (Member) intent.getSerializableExtra("Details");
            memberId = member.getID();
        }

        // Looks up taluka, district and state once the pincode reaches exactly 6 characters, but
        // only after the details have loaded.
        pincode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (detailsLoaded) {
                    if (FormInputHelper.textLength(pincode) == 6) {
                        HashMap<String, String> params = new HashMap<>();
                        FormInputHelper.putText(pincode, params, "pincode");
                        // Retags before the call so the reply lands in the pincode branch of
                        // onResponse.
                        requestType = pincodeRequest;
                        new ApiCall(EditMember.this, EditMember.this, ApiUrls.PINCODE_DETAILS, params, EditMember.this, true).execute();
                    }
                }
            }
        });

        // Starts the chain: package list, then member details. The tag must be set before execute
        // so the reply is handled as a package list.
        requestType = packageListRequest;
        HashMap<String, String> params = new HashMap<String, String>();
        new ApiCall((Activity) this, EditMember.this, ApiUrls.PACKAGE_LIST, params, EditMember.this, true).execute();

        // Opens a list of the current packages each time; the adapter wraps the packages list in
        // use when the field is tapped.
        packageInput.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(EditMember.this);
                builder.setTitle(R.string.select_package);
                final ListView lv = new ListView(EditMember.this);
                ArrayAdapter<PackageItem> adapter = new ArrayAdapter<PackageItem>(EditMember.this,
                        android.R.layout.simple_list_item_1, packages);

                lv.setAdapter(adapter);

                builder.setView(lv);
                final AlertDialog dialog = builder.create();
                try {
                    dialog.show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // The listener is attached after show, using the same ListView and dialog, so a
                // selection can close the picker.
                lv.setOnItemClickListener(new EditMemberItemClickListener(EditMember.this, lv, dialog));
            }
        });

        // Opens a date picker preset to the current birth date, or to today when the field is
        // empty. Text that fails to parse is handed to handleParseError, whose result becomes the
        // preset.
        birthDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar c = Calendar.getInstance();

                if (!FormInputHelper.textEquals(birthDate, "")) {
                    Date parsedDate;
                    try {
                        parsedDate = new SimpleDateFormat("dd/MM/yyyy").parse(birthDate.getText().toString().trim());
                    } catch (ParseException e) {
                        parsedDate = FormInputHelper.handleParseError(e);
                    }

                    c.setTime(parsedDate);
                }

                // Calendar months start at 0, the same base DatePickerDialog expects, so the
                // values pass through unchanged.
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(EditMember.this, new EditMemberDateListener(EditMember.this), year, month, day);
                FormInputHelper.showDatePicker(datePickerDialog.getDatePicker(), datePickerDialog);
            }
        });

        ViewUtils.applyClickEffect(updateButton, packageInput, birthDate, aadhaarImage, panImage, photoImage, aadhaarBackImage);

        // Step 1 is shown at once, while the package and details requests are still pending.
        setStep(1);

        // setFilters replaces any earlier filters; these fields get uppercase only, with no length
        // limit.
        businessName.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        firstName.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        lastName.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        address.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        city.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        taluka.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        district.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        state.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
    }

    public void onPANUploadClick(View view) {
        pendingUpload = getResources().getString(R.string.upload_pan);
        showUploadMenu();
    }

    public void onPhotoUploadClick(View view) {
        pendingUpload = getResources().getString(R.string.upload_photo);
        showUploadMenu();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Finishes through the back handling, so the up arrow acts like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
