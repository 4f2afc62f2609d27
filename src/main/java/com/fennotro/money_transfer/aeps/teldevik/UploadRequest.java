/*
 * Volley request for the document upload, built from the activity's live state through the shared
 * ProgressHelper. getByteData turns the URI strings in the activity's TextViews into named
 * attachments: pan_file when PAN is checked, otherwise front_image and back_image, and
 * passbook_file in every case. getParams packs the beneficiary id, tokens, customer id and stored
 * password into one JSON object. It sends that object AES-encrypted under data, with a hash of the
 * plain JSON under hash. Both methods read the views at call time rather than capturing values
 * when the request is constructed.
 */
package com.fennotro.money_transfer.aeps.teldevik;

import android.content.SharedPreferences;
import android.net.Uri;

import com.android.volley.Response;
import com.fennotro.AppConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.network.AppUtils;
import app.network.Attachment;
import app.network.BaseRequest;
import app.security.HashUtils;

public class UploadRequest extends BaseRequest {

    public final TeldevikAEPSUploadDocuments.ProgressHelper progress;

    public UploadRequest(TeldevikAEPSUploadDocuments.ProgressHelper progress, int method, String url, Response.Listener responseListener, Response.ErrorListener errorListener) {
        super(method, url, responseListener, errorListener);
        this.progress = progress;
    }

    @Override
    public Map<String, Attachment> getByteData() {
        // A file whose bytes, MIME type or extension comes back null is left out of the map
        // instead of failing the request.
        Map<String, Attachment> uploadFiles = new HashMap<>();

        if (progress.activity.rbPan.isChecked()) {
            Uri panFileUri = Uri.parse(progress.activity.uriPanFileName.getText().toString().trim());
            if (panFileUri != null) {
                byte[] inputData = AppUtils.readUriBytes(progress.activity, panFileUri);
                String type = AppUtils.getMimeType(progress.activity, panFileUri);
                String extension = AppUtils.getFileExtension(progress.activity, panFileUri);
                if (inputData != null && type != null && extension != null) {
                    // The name is a prefix, the current millis and the extension; for example, if
                    // currentTimeMillis returns 123 for a jpg, the name is panimage_123.jpg.
                    Attachment attachment = new Attachment("panimage_" + System.currentTimeMillis() + "." + extension, inputData, type);
                    uploadFiles.put("pan_file", attachment);
                }
            }
        } else {
            Uri aadhaarFrontUri = Uri.parse(progress.activity.uriAadhaarFrontFileName.getText().toString().trim());
            if (aadhaarFrontUri != null) {
                byte[] inputData = AppUtils.readUriBytes(progress.activity, aadhaarFrontUri);
                String type = AppUtils.getMimeType(progress.activity, aadhaarFrontUri);
                String extension = AppUtils.getFileExtension(progress.activity, aadhaarFrontUri);
                if (inputData != null && type != null && extension != null) {
                    Attachment attachment = new Attachment("front_image_" + System.currentTimeMillis() + "." + extension, inputData, type);
                    uploadFiles.put("front_image", attachment);
                }
            }

            Uri aadhaarBackUri = Uri.parse(progress.activity.uriAadhaarBackFileName.getText().toString().trim());
            if (aadhaarBackUri != null) {
                byte[] inputData = AppUtils.readUriBytes(progress.activity, aadhaarBackUri);
                String type = AppUtils.getMimeType(progress.activity, aadhaarBackUri);
                String extension = AppUtils.getFileExtension(progress.activity, aadhaarBackUri);
                if (inputData != null && type != null && extension != null) {
                    Attachment attachment = new Attachment("back_image_" + System.currentTimeMillis() + "." + extension, inputData, type);
                    uploadFiles.put("back_image", attachment);
                }
            }
        }

        // The passbook is attached whichever identity document was chosen.
        Uri passbookFileUri = Uri.parse(progress.activity.uriPassbookFileName.getText().toString().trim());
        if (passbookFileUri != null) {
            byte[] inputData = AppUtils.readUriBytes(progress.activity, passbookFileUri);
            String type = AppUtils.getMimeType(progress.activity, passbookFileUri);
            String extension = AppUtils.getFileExtension(progress.activity, passbookFileUri);
            if (inputData != null && type != null && extension != null) {
                Attachment attachment = new Attachment("passbook_" + System.currentTimeMillis() + "." + extension, inputData, type);
                uploadFiles.put("passbook_file", attachment);
            }
        }

        return uploadFiles;
    }

    @Override
    public Map<String, String> getParams() {
        // The server receives only two form fields, data and hash; every value travels inside the
        // encrypted JSON.
        Map<String, String> params = new HashMap<>();
        JSONObject jsonParams = new JSONObject();

        try {
            if (progress.activity.rbPan.isChecked()) {
                jsonParams.put("bene_id", progress.activity.beneficiaryId);
            } else {
                jsonParams.put("bene_id", progress.activity.beneficiaryId);
            }
            jsonParams.put("securityToken", AppConfig.securityToken);
            jsonParams.put("comman_token", AppUtils.sessionToken);
            jsonParams.put("customer_id", AppUtils.sessionCustomerId);
            // Stays empty when neither preference file holds a password. Stored values are
            // AES-encrypted and are decrypted here before being added.
            String pass = "";
            // The Google login password takes precedence over the regular login password
            SharedPreferences pref = progress.activity.getSharedPreferences("google_login_pref", 0);
            if (pref.contains("pass")) {
                pass = pref.getString("pass", "");
                pass = AppUtils.decryptAes(pass);
            } else {
                SharedPreferences loginPref = progress.activity.getSharedPreferences("login_pref", 0);
                if (loginPref.contains("password")) {
                    pass = loginPref.getString("password", "");
                    pass = AppUtils.decryptAes(pass);
                }
            }
            jsonParams.put("password", pass);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Both calls take the same plain JSON text. If a JSONException stops the filling early,
        // the partly built object is still encrypted and sent.
        String encryptedText = AppUtils.encryptAes(jsonParams.toString());
        String hash = HashUtils.hash(jsonParams.toString());

        params.put("data", encryptedText);
        params.put("hash", hash);

        return params;
    }
}
