/*
 * Builds the profile-update request for the ProfileNew screen, reading each value from the
 * activity's form fields, image views, lock flags and preferences whenever its methods run.
 * getParams produces text entries whose names and values both go through AppUtils.encryptAes,
 * including session values and the stored password. getByteData adds JPEG attachments under plain
 * keys, one for each document image that is not locked and has a drawable. The helper is used only
 * to reach the activity, and the response and error listeners go unchanged to BaseRequest.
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

import app.network.Attachment;
import app.network.AppUtils;
import app.network.BaseRequest;

import com.fennotro.AppConfig;
import com.fennotro.FormInputHelper;
import app.util.ValidationUtils;

public class ProfileNewUpdateRequest extends BaseRequest {
    /**
     * Holder whose profileNewActivity supplies every form field, image view, lock flag and
     * SharedPreferences instance read below.
     */
    public final ProfileNew.ProgressDialogHelper profile;

    public ProfileNewUpdateRequest(ProfileNew.ProgressDialogHelper profile, int method, String url, Response.Listener listener,
                                      Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.profile = profile;
    }

    /**
     * Builds a new map on every call, so later edits to the form are picked up if the parameters
     * are requested again.
     */
    @Override
    public Map<String, String> getParams(){
        HashMap<String, String> params = new HashMap<>();

        // Keys and values are both sent encrypted
        String encFirstName = AppUtils.encryptAes("first_name");
        // The calls form a chain: each putTextAndReturnEncoded receives the key returned by the
        // previous call and the plain name of the next field, and its return value becomes the key
        // for the following call.
        encFirstName = FormInputHelper.putTextAndReturnEncoded(profile.profileNewActivity.firstName, params, encFirstName, "last_name");
        // The last-name field is stored under the key returned by the first-name call, which was
        // given the name "last_name".
        FormInputHelper.putEncodedText(profile.profileNewActivity.lastName, params, encFirstName);

        // Stays empty if the birth date text cannot be parsed, so the request still goes out with
        // an encrypted empty date instead of failing.
        String dob = "";
        try {
            // Rewrites day/month/year text in ISO order, e.g. "05/03/1990" becomes "1990-03-05".
            Date date = new SimpleDateFormat("dd/MM/yyyy").parse(profile.profileNewActivity.birthDate.getText().toString().trim());
            dob = new SimpleDateFormat("yyyy-MM-dd").format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        params.put(AppUtils.encryptAes("date_of_birth"), AppUtils.encryptAes(dob));

        String encLocation = AppUtils.encryptAes("address");
        // Uses the same chaining as the name fields. The address call starts from the encrypted
        // "address" key, each later view is stored under the key produced by the call before it,
        // and the chain ends with the call given "gst_number".
        encLocation = FormInputHelper.putTextAndReturnEncoded(profile.profileNewActivity.address, params, encLocation, "village");
        encLocation = FormInputHelper.putTextAndReturnEncoded(profile.profileNewActivity.city, params, encLocation, "pincode");
        encLocation = FormInputHelper.putTextAndReturnEncoded(profile.profileNewActivity.pincode, params, encLocation, "taluka");
        encLocation = FormInputHelper.putTextAndReturnEncoded(profile.profileNewActivity.taluka, params, encLocation, "district");
        encLocation = FormInputHelper.putTextAndReturnEncoded(profile.profileNewActivity.district, params, encLocation, "state");
        encLocation = FormInputHelper.putTextAndReturnEncoded(profile.profileNewActivity.state, params, encLocation, "aadhaar_number");
        encLocation = FormInputHelper.putTextAndReturnEncoded(profile.profileNewActivity.aadhaarNumber, params, encLocation, "pan_number");
        encLocation = FormInputHelper.putTextAndReturnEncoded(profile.profileNewActivity.panNumber, params, encLocation, "business_name");
        encLocation = FormInputHelper.putTextAndReturnEncoded(profile.profileNewActivity.businessName, params, encLocation, "gst_number");

        // The gstNumber call is given the name "securityToken", and its return value is used
        // directly as the key for the encrypted security token, which closes the chain.
        params.put(FormInputHelper.putTextAndReturnEncoded(profile.profileNewActivity.gstNumber, params, encLocation, "securityToken"), AppUtils.encryptAes(AppConfig.SECURITY_TOKEN));
        // The session token and customer id are read from static AppUtils fields at the moment the
        // parameters are built.
        params.put(AppUtils.encryptAes("comman_token"), AppUtils.encryptAes(AppUtils.sessionToken));
        params.put(AppUtils.encryptAes("customer_id"), AppUtils.encryptAes(AppUtils.sessionCustomerId));

        String password = "";
        // The password is looked up in a fixed order. "pass" in google_login_pref is used first,
        // and only if it is absent is "password" in login_pref checked. The stored value is
        // decrypted and then encrypted again for sending, and an empty password is sent if neither
        // key exists.
        SharedPreferences loginPref = profile.profileNewActivity.getSharedPreferences("google_login_pref", 0);

        if (loginPref.contains("pass")) {
            String pass = loginPref.getString("pass", "");
            password = AppUtils.decryptAes(pass);
        } else {
            loginPref = profile.profileNewActivity.getSharedPreferences("login_pref", 0);
            if (loginPref.contains("password")) {
                String pass = loginPref.getString("password", "");
                password = AppUtils.decryptAes(pass);
            }
        }
        params.put(AppUtils.encryptAes("password"), AppUtils.encryptAes(password));

        return params;
    }

    @Override
    public Map<String, Attachment> getByteData() {
        Map<String, Attachment> params = new HashMap<>();

        // One timestamp is taken for the whole call, so all file names built in this request share
        // the same value.
        long timestamp = System.currentTimeMillis();
        if (!profile.profileNewActivity.aadhaarLocked && profile.profileNewActivity.aadhaarFrontImage.getDrawable() != null) {
            // Requires the view's drawable to be a BitmapDrawable; any other Drawable type makes
            // this cast throw ClassCastException.
            Bitmap aadhaarFrontImage = ((BitmapDrawable)profile.profileNewActivity.aadhaarFrontImage.getDrawable()).getBitmap();
            String fileName = ValidationUtils.concat("aadhar_", timestamp, ".jpg");
            // The uploaded bytes come from the activity's compressBitmap and are labelled
            // image/jpeg.
            byte[] attachmentData = profile.profileNewActivity.compressBitmap(aadhaarFrontImage);
            params.put("aadhar_file", new Attachment(fileName, attachmentData, "image/jpeg"));
        }

        if (!profile.profileNewActivity.aadhaarBackLocked && profile.profileNewActivity.aadhaarBackImage.getDrawable() != null) {
            Bitmap aadhaarBackImage = ((BitmapDrawable)profile.profileNewActivity.aadhaarBackImage.getDrawable()).getBitmap();
            String fileName = ValidationUtils.concat("aadhar_back", timestamp, ".jpg");
            byte[] attachmentData = profile.profileNewActivity.compressBitmap(aadhaarBackImage);
            params.put("aadhaar_back_file", new Attachment(fileName, attachmentData, "image/jpeg"));
        }

        if (!profile.profileNewActivity.panLocked && profile.profileNewActivity.panImage.getDrawable() != null) {
            Bitmap panImage = ((BitmapDrawable)profile.profileNewActivity.panImage.getDrawable()).getBitmap();
            String fileName = ValidationUtils.concat("pan_", timestamp, ".jpg");
            byte[] attachmentData = profile.profileNewActivity.compressBitmap(panImage);
            params.put("pan_file", new Attachment(fileName, attachmentData, "image/jpeg"));
        }

        if (!profile.profileNewActivity.photoLocked && profile.profileNewActivity.photoImage.getDrawable() != null) {
            Bitmap photoImage = ((BitmapDrawable)profile.profileNewActivity.photoImage.getDrawable()).getBitmap();
            String fileName = ValidationUtils.concat("photo_", timestamp, ".jpg");
            byte[] attachmentData = profile.profileNewActivity.compressBitmap(photoImage);
            params.put("photo_file", new Attachment(fileName, attachmentData, "image/jpeg"));
        }

        // Returns an empty map when every image is locked or has no drawable.
        return params;
    }
}
