/*
 * Builds the multipart body of the profile update call from the activity reached through the
 * progress helper. getParams gathers the form fields with AES-encrypted keys and values, and
 * getByteData adds a JPEG for each image view that is not locked and holds a drawable. The text
 * fields are chained: each FormInputHelper call receives the key for its own input, and the key it
 * returns is the one the next input is stored under, so the inputs must be visited in this order.
 * Session values and the stored password are added last.
 */
package com.fennotro.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.fennotro.AppConfig;
import com.fennotro.FormInputHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import app.network.AppUtils;
import app.network.Attachment;
import app.network.BaseRequest;
import app.util.ValidationUtils;

public class ProfileUpdateRequest extends BaseRequest {

    /**
     * Shared with the response and error listeners; its activity supplies every input view, image
     * view and preference store read here.
     */
    public final Profile.ProgressDialogHelper profile;

    public ProfileUpdateRequest(Profile.ProgressDialogHelper profile, final int method, String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.profile = profile;
    }

    @Override
    public Map<String, String> getParams() {
        HashMap<String, String> map = new HashMap<>();
        // The first name goes under the encrypted key first_name; the returned key, built with the
        // name last_name, is then used for lastNameInput on the next line.
        final String lastNameKey = FormInputHelper.putTextAndReturnEncoded(profile.activity.firstNameInput, map, AppUtils.encryptAes("first_name"), "last_name");
        FormInputHelper.putEncodedText(profile.activity.lastNameInput, map, lastNameKey);
        String birthDate = "";
        try {
            // Input is read as day/month/year and sent as year-month-day, so 05/03/1990 becomes
            // 1990-03-05; on a ParseException only the stack trace is printed and the empty
            // birthDate is encrypted and sent.
            Date date = new SimpleDateFormat("dd/MM/yyyy").parse(profile.activity.birthDateInput.getText().toString().trim());
            birthDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        map.put(AppUtils.encryptAes("date_of_birth"), AppUtils.encryptAes(birthDate));
        // From here each returned key becomes the key of the following input, so reordering these
        // lines or inserting a field between them shifts which value is stored under which name.
        final String villageKey = FormInputHelper.putTextAndReturnEncoded(profile.activity.addressInput, map, AppUtils.encryptAes("address"), "village");
        final String pincodeKey = FormInputHelper.putTextAndReturnEncoded(profile.activity.cityInput, map, villageKey, "pincode");
        final String talukaKey = FormInputHelper.putTextAndReturnEncoded(profile.activity.pinCodeInput, map, pincodeKey, "taluka");
        final String districtKey = FormInputHelper.putTextAndReturnEncoded(profile.activity.talukaInput, map, talukaKey, "district");
        final String stateKey = FormInputHelper.putTextAndReturnEncoded(profile.activity.districtInput, map, districtKey, "state");
        final String aadhaarKey = FormInputHelper.putTextAndReturnEncoded(profile.activity.stateInput, map, stateKey, "aadhaar_number");
        final String panKey = FormInputHelper.putTextAndReturnEncoded(profile.activity.aadharNumberInput, map, aadhaarKey, "pan_number");
        final String businessKey = FormInputHelper.putTextAndReturnEncoded(profile.activity.panNumberInput, map, panKey, "business_name");
        final String gstKey = FormInputHelper.putTextAndReturnEncoded(profile.activity.businessNameInput, map, businessKey, "gst_number");
        final String tokenKey = FormInputHelper.putTextAndReturnEncoded(profile.activity.gstNumberInput, map, gstKey, "securityToken");
        // The final chained key carries the configured security token instead of form text.
        map.put(tokenKey, AppUtils.encryptAes(AppConfig.SECURITY_TOKEN));
        // Both session values are static fields of AppUtils read at the moment Volley builds the
        // body, so they must already be set when the request is sent.
        map.put(AppUtils.encryptAes("comman_token"), AppUtils.encryptAes(AppUtils.sessionToken));
        map.put(AppUtils.encryptAes("customer_id"), AppUtils.encryptAes(AppUtils.sessionCustomerId));

        String password = "";
        // The password is taken from pass in google_login_pref if that key exists, otherwise from
        // password in login_pref; it is stored encrypted, decrypted here and encrypted again
        // below, and stays empty when neither key is present.
        SharedPreferences pref = profile.activity.getSharedPreferences("google_login_pref", Context.MODE_PRIVATE);
        if (pref.contains("pass")) {
            String encryptedPassword = pref.getString("pass", "");
            password = AppUtils.decryptAes(encryptedPassword);
        } else {
            pref = profile.activity.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
            if (pref.contains("password")) {
                String encryptedPassword = pref.getString("password", "");
                password = AppUtils.decryptAes(encryptedPassword);
            }
        }
        map.put(AppUtils.encryptAes("password"), AppUtils.encryptAes(password));

        return map;
    }

    @Override
    public Map<String, Attachment> getByteData() {
        Map<String, Attachment> attachments = new HashMap<>();
        // One timestamp names all images of the same upload, e.g. aadhar_<millis>.jpg and
        // pan_<millis>.jpg share the same millis value.
        long imageName = System.currentTimeMillis();
        // Each image is skipped when its locked flag is set or its view is empty; the drawable
        // must be a BitmapDrawable for the cast to succeed.
        if (!profile.activity.aadhaarImageLocked && profile.activity.aadhaarImage.getDrawable() != null) {
            Bitmap bitmap = ((BitmapDrawable) profile.activity.aadhaarImage.getDrawable()).getBitmap();
            attachments.put("aadhar_file", new Attachment(ValidationUtils.concat("aadhar_", imageName, ".jpg"), profile.activity.compressImage(bitmap, "AADHAAR"), "image/jpeg"));
        }

        if (!profile.activity.aadhaarBackImageLocked && profile.activity.aadhaarBackImage.getDrawable() != null) {
            Bitmap bitmap = ((BitmapDrawable) profile.activity.aadhaarBackImage.getDrawable()).getBitmap();
            // The back side is compressed with the same AADHAAR setting as the front.
            attachments.put("aadhaar_back_file", new Attachment(ValidationUtils.concat("aadhar_back", imageName, ".jpg"), profile.activity.compressImage(bitmap, "AADHAAR"), "image/jpeg"));
        }

        if (!profile.activity.panImageLocked && profile.activity.panImage.getDrawable() != null) {
            Bitmap bitmap = ((BitmapDrawable) profile.activity.panImage.getDrawable()).getBitmap();
            attachments.put("pan_file", new Attachment(ValidationUtils.concat("pan_", imageName, ".jpg"), profile.activity.compressImage(bitmap, "PAN"), "image/jpeg"));
        }

        if (!profile.activity.photoImageLocked && profile.activity.photoImage.getDrawable() != null) {
            Bitmap bitmap = ((BitmapDrawable) profile.activity.photoImage.getDrawable()).getBitmap();
            attachments.put("photo_file", new Attachment(ValidationUtils.concat("photo_", imageName, ".jpg"), profile.activity.compressImage(bitmap, "PHOTO"), "image/jpeg"));
        }
        // Empty when every image is locked or blank, in which case only the text fields are sent.
        return attachments;
    }
}
