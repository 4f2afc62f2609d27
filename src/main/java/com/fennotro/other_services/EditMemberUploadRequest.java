/*
 * Volley request that sends the edit-member form together with document images. getByteData
 * collects the Aadhaar, PAN and photo images that are not locked on the EditMember screen, and
 * getParams builds the text fields with every key encrypted through AppUtils.encryptAes. Both read
 * the live views of the activity held by owner, so they reflect the form at the moment they are
 * called. Responses and errors go to the listeners given to the constructor.
 */
package com.fennotro.other_services;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import app.util.ValidationUtils;
import app.network.Attachment;
import app.network.AppUtils;
import app.network.BaseRequest;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.fennotro.AppConfig;
import com.fennotro.FormInputHelper;

import android.content.Context;
import android.content.SharedPreferences;

public class EditMemberUploadRequest extends BaseRequest {
    /**
     * The EditMember activity reached through this holder supplies every view and lock flag both
     * builder methods read; it must not be null.
     */
    public final EditMember.ProgressDialogHolder owner;

    @Override
    public Map<String, Attachment> getByteData() {
        Map<String, Attachment> files = new HashMap<>();
        // One timestamp is taken per call, so all file names built in the same call carry the same
        // number.
        long tsLong = System.currentTimeMillis();

        // A locked document is left out entirely; an unlocked one is sent only when its view holds
        // a drawable, so a missing image leaves its part name absent rather than empty.
        if(!owner.editMember.aadhaarLocked) {
            if (owner.editMember.aadhaarImage.getDrawable() != null) {
                // The cast expects the view to hold a BitmapDrawable; the bytes come from the
                // activity's bitmapToBytes and are labelled image/jpeg.
                Bitmap bitmap = ((BitmapDrawable) owner.editMember.aadhaarImage.getDrawable()).getBitmap();
                Attachment attachment = new Attachment(ValidationUtils.concatWithInt("aadhar_", tsLong, ".jpg"), owner.editMember.bitmapToBytes(bitmap), "image/jpeg");
                files.put("aadhar_file", attachment);
            }
        }

        // The back image is governed by the same Aadhaar lock as the front one.
        if(!owner.editMember.aadhaarLocked) {
            if (owner.editMember.aadhaarBackImage.getDrawable() != null) {
                Bitmap back = ((BitmapDrawable) owner.editMember.aadhaarBackImage.getDrawable()).getBitmap();
                Attachment backAttachment = new Attachment(ValidationUtils.concatWithInt("aadhar_back", tsLong, ".jpg"), owner.editMember.bitmapToBytes(back), "image/jpeg");
                files.put("aadhaar_back_file", backAttachment);
            }
        }

        if(!owner.editMember.panLocked) {
            if (owner.editMember.panImage.getDrawable() != null) {
                Bitmap bitmap = ((BitmapDrawable) owner.editMember.panImage.getDrawable()).getBitmap();
                Attachment attachment = new Attachment(ValidationUtils.concatWithInt("pan_", tsLong, ".jpg"), owner.editMember.bitmapToBytes(bitmap), "image/jpeg");
                files.put("pan_file", attachment);
            }
        }

        if(!owner.editMember.photoLocked) {
            if (owner.editMember.photoImage.getDrawable() != null) {
                Bitmap bitmap = ((BitmapDrawable) owner.editMember.photoImage.getDrawable()).getBitmap();
                Attachment attachment = new Attachment(ValidationUtils.concatWithInt("photo_", tsLong, ".jpg"), owner.editMember.bitmapToBytes(bitmap), "image/jpeg");
                files.put("photo_file", attachment);
            }
        }

        // An empty map is returned when every image is locked or blank.
        return files;
    }

    @Override
    public Map<String, String> getParams() {
        HashMap<String, String> params = new HashMap<>();

        // The member being edited is identified by memberId; keys are encrypted as well as values,
        // and the helper calls below keep that pattern.
        params.put(AppUtils.encryptAes("downline_customer"), AppUtils.encryptAes(owner.editMember.memberId));
        String keyName;

        // Each helper call stores a field's text under the current key and returns the next encrypted key
        keyName = AppUtils.encryptAes("business_name"); keyName = FormInputHelper.putTextAndReturnEncoded(owner.editMember.businessName, params, keyName, "gst_number");
        keyName = FormInputHelper.putTextAndReturnEncoded(owner.editMember.gstNumber, params, keyName, "first_name");
        keyName = FormInputHelper.putTextAndReturnEncoded(owner.editMember.firstName, params, keyName, "last_name");
        FormInputHelper.putEncodedText(owner.editMember.lastName, params, keyName);

        String formattedDate = "";
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
            // The field holds dd/MM/yyyy while the server receives yyyy-MM-dd: "05/03/1990"
            // becomes "1990-03-05". If parsing fails, the empty string set above is sent as the
            // date.
            Date strDate = dateFormat.parse(owner.editMember.birthDate.getText().toString().trim());
            formattedDate = new SimpleDateFormat("yyyy-MM-dd").format(strDate);
        } catch(ParseException e) {
            e.printStackTrace();
        }

        params.put(AppUtils.encryptAes("date_of_birth"), AppUtils.encryptAes(formattedDate));

        keyName = AppUtils.encryptAes("address"); keyName = FormInputHelper.putTextAndReturnEncoded(owner.editMember.address, params, keyName, "village");
        keyName = FormInputHelper.putTextAndReturnEncoded(owner.editMember.city, params, keyName, "pincode");
        keyName = FormInputHelper.putTextAndReturnEncoded(owner.editMember.pincode, params, keyName, "taluka");
        keyName = FormInputHelper.putTextAndReturnEncoded(owner.editMember.taluka, params, keyName, "district");
        keyName = FormInputHelper.putTextAndReturnEncoded(owner.editMember.district, params, keyName, "state");
        keyName = FormInputHelper.putTextAndReturnEncoded(owner.editMember.state, params, keyName, "package_id");
        // The last helper call returns the encrypted package_id key, which is filled here directly
        // from the trimmed packageId text.
        params.put(keyName, AppUtils.encryptAes(owner.editMember.packageId.getText().toString().trim()));

        keyName = AppUtils.encryptAes("aadhaar_number"); keyName = FormInputHelper.putTextAndReturnEncoded(owner.editMember.aadhaarNumber, params, keyName, "pan_number");
        keyName = FormInputHelper.putTextAndReturnEncoded(owner.editMember.panNumber, params, keyName, "securityToken");
        // The chain ends with the securityToken key, whose value is the app-wide
        // AppConfig.securityToken.
        params.put(keyName, AppUtils.encryptAes(AppConfig.securityToken));

        // comman_token carries sessionToken and customer_id carries sessionCustomerId. Changing that
        // pairing changes what the server receives.
        params.put(AppUtils.encryptAes("comman_token"), AppUtils.encryptAes(AppUtils.sessionToken));
        params.put(AppUtils.encryptAes("customer_id"), AppUtils.encryptAes(AppUtils.sessionCustomerId));

        String password = "";
        // The password comes from the pass entry of google_login_pref first, else from the
        // password entry of login_pref; either stored value is decrypted here and encrypted again
        // for sending. With neither entry present an empty password is sent.
        SharedPreferences sharedPreferences = owner.editMember.getSharedPreferences("google_login_pref", Context.MODE_PRIVATE);
        if (sharedPreferences.contains("pass")) {
            String pass = sharedPreferences.getString("pass", "");
            password = AppUtils.decryptAes(pass);
        } else {
            SharedPreferences Preferences = owner.editMember.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
            if (Preferences.contains("password")) {
                String pass = Preferences.getString("password", "");
                password = AppUtils.decryptAes(pass);
            }
        }
        params.put(AppUtils.encryptAes("password"), AppUtils.encryptAes(password));

        return params;
    }

    /**
     * The owner is stored right after super, and both builder methods dereference it.
     */
    public EditMemberUploadRequest(EditMember.ProgressDialogHolder progressDialogHolder, int method, String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.owner = progressDialogHolder;
    }
}
