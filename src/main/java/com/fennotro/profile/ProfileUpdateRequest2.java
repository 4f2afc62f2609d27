/*
 * Builds the profile-update request for the Profile1 screen from the activity's inputs and image
 * views. getParams gathers every field, the session values and the stored password into one JSON
 * object. It then sends that object's text twice: encrypted under "data" and passed through
 * HashUtils.hash under "hash". getByteData attaches up to five JPEG images, each only when its
 * lock flag is off and its view has a drawable. Each result reflects the activity's state at the
 * moment the method runs.
 */
package com.fennotro.profile;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.android.volley.Response;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.network.Attachment;
import app.network.AppUtils;
import app.network.BaseRequest;

import com.fennotro.AppConfig;
import app.security.HashUtils;
import app.util.ValidationUtils;

public class ProfileUpdateRequest2 extends BaseRequest {

    /**
     * Holder whose profileActivity provides every input, image view, lock flag and preference read
     * below.
     */
    public final Profile1.ProgressDialogHolder dialog;

    public ProfileUpdateRequest2(Profile1.ProgressDialogHolder dialog, int method, String url, Response.Listener listener,
                                Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.dialog = dialog;
    }

    /**
     * Unlike the ProfileNew request, which encrypts each field separately, keys here are plain
     * JSON names and only the whole payload is encrypted.
     */
    @Override
    public Map<String, String> getParams() {
        HashMap<String, String> params = new HashMap<>();
        String data;
        JSONObject object = new JSONObject();

        try {
            // Every text value is trimmed before it is stored, and empty inputs are still sent as
            // empty strings.
            object.put("first_name", dialog.profileActivity.firstNameInput.getText().toString().trim());
            object.put("last_name", dialog.profileActivity.lastNameInput.getText().toString().trim());
            // Left empty when the birth date does not parse as dd/MM/yyyy. Otherwise it is
            // reformatted, e.g. "21/11/1985" becomes "1985-11-21".
            String dob = "";
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(dialog.profileActivity.birthDateInput.getText().toString().trim());
                dob = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            object.put("date_of_birth", dob);
            object.put("address", dialog.profileActivity.addressInput.getText().toString().trim());
            // The city input is sent under the "village" key.
            object.put("village", dialog.profileActivity.cityInput.getText().toString().trim());
            object.put("pincode", dialog.profileActivity.pincodeInput.getText().toString().trim());
            object.put("taluka", dialog.profileActivity.talukaInput.getText().toString().trim());
            object.put("district", dialog.profileActivity.districtInput.getText().toString().trim());
            object.put("state", dialog.profileActivity.stateInput.getText().toString().trim());
            object.put("aadhaar_number", dialog.profileActivity.aadharNumberInput.getText().toString().trim());
            object.put("pan_number", dialog.profileActivity.panNumberInput.getText().toString().trim());
            object.put("business_name", dialog.profileActivity.businessNameInput.getText().toString().trim());
            object.put("gst_number", dialog.profileActivity.gstNumberInput.getText().toString().trim());

            // KYC location and time are only sent along with a new photo
            if (!dialog.profileActivity.photoLocked && dialog.profileActivity.photoImageView.getDrawable() != null) {
                // Each KYC value is added only when its trimmed text is non-blank, so the key is
                // left out rather than sent empty.
                if (!dialog.profileActivity.locationText.getText().toString().trim().equals("")) {
                    object.put("kyc_location", dialog.profileActivity.locationText.getText().toString().trim());
                }

                if (!dialog.profileActivity.timeText.getText().toString().trim().equals("")) {
                    object.put("kyc_time", dialog.profileActivity.timeText.getText().toString().trim());
                }
            }

            // The security token, session token and customer id are read from static fields at the
            // moment the parameters are built.
            object.put("securityToken", AppConfig.SECURITY_TOKEN);
            object.put("comman_token", AppUtils.sessionToken);
            object.put("customer_id", AppUtils.sessionCustomerId);

            // The password lookup order is "pass" in google_login_pref first, otherwise "password"
            // in login_pref, decrypted to plain text, and empty if neither key exists. It goes
            // into the JSON as plain text and is encrypted only as part of the whole payload
            // below.
            String password = "";
            SharedPreferences loginPref = dialog.profileActivity.getSharedPreferences("google_login_pref", 0);
            if (loginPref.contains("pass")) {
                String pass = loginPref.getString("pass", "");
                password = AppUtils.decryptAes(pass);
            } else {
                loginPref = dialog.profileActivity.getSharedPreferences("login_pref", 0);
                if (loginPref.contains("password")) {
                    String pass = loginPref.getString("password", "");
                    password = AppUtils.decryptAes(pass);
                }
            }
            object.put("password", password);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Both values come from the same object, so the hash is computed over the exact plaintext
        // that gets encrypted.
        data = AppUtils.encryptAes(object.toString());
        String hash = HashUtils.hash(object.toString());
        params.put("data", data);
        params.put("hash", hash);

        return params;
    }

    @Override
    public Map<String, Attachment> getByteData() {
        Map<String, Attachment> params = new HashMap<>();
        String fileName;
        byte[] attachmentData;
        long timestamp = System.currentTimeMillis();
        if (!dialog.profileActivity.aadharFrontLocked && dialog.profileActivity.aadharImageView.getDrawable() != null) {
            // Requires each image view's drawable to be a BitmapDrawable; any other type makes the
            // cast throw ClassCastException.
            Bitmap aadharFront = ((BitmapDrawable) dialog.profileActivity.aadharImageView.getDrawable()).getBitmap();
            fileName = ValidationUtils.concat("aadhar_", timestamp, ".jpg");
            attachmentData = dialog.profileActivity.compressBitmap(aadharFront);
            params.put("aadhar_file", new Attachment(fileName, attachmentData, "image/jpeg"));

        }
        if (!dialog.profileActivity.aadharBackLocked && dialog.profileActivity.aadharBackImageView.getDrawable() != null) {
            Bitmap aadharBackImage = ((BitmapDrawable) dialog.profileActivity.aadharBackImageView.getDrawable()).getBitmap();
            fileName = ValidationUtils.concat("aadhar_back", timestamp, ".jpg");
            attachmentData = dialog.profileActivity.compressBitmap(aadharBackImage);
            params.put("aadhaar_back_file", new Attachment(fileName, attachmentData, "image/jpeg"));
        }

        if (!dialog.profileActivity.panLocked && dialog.profileActivity.panImageView.getDrawable() != null) {
            Bitmap panImage = ((BitmapDrawable) dialog.profileActivity.panImageView.getDrawable()).getBitmap();
            fileName = ValidationUtils.concat("pan_", timestamp, ".jpg");
            attachmentData = dialog.profileActivity.compressBitmap(panImage);
            params.put("pan_file", new Attachment(fileName, attachmentData, "image/jpeg"));
        }

        if (!dialog.profileActivity.photoLocked && dialog.profileActivity.photoImageView.getDrawable() != null) {
            Bitmap photoImage = ((BitmapDrawable) dialog.profileActivity.photoImageView.getDrawable()).getBitmap();
            fileName = ValidationUtils.concat("photo_", timestamp, ".jpg");
            attachmentData = dialog.profileActivity.compressBitmap(photoImage);
            params.put("photo_file", new Attachment(fileName, attachmentData, "image/jpeg"));
        }

        // The bank document is the one attachment added here that the ProfileNew request does not
        // send. It goes under "bank_document" with the "bank_" file prefix.
        if (!dialog.profileActivity.bankDocumentLocked && dialog.profileActivity.bankDocumentImageView.getDrawable() != null) {
            Bitmap bankDocImage = ((BitmapDrawable) dialog.profileActivity.bankDocumentImageView.getDrawable()).getBitmap();
            fileName = ValidationUtils.concat("bank_", timestamp, ".jpg");
            attachmentData = dialog.profileActivity.compressBitmap(bankDocImage);
            params.put("bank_document", new Attachment(fileName, attachmentData, "image/jpeg"));

        }

        // Returns an empty map when every image is locked or missing.
        return params;
    }
}
