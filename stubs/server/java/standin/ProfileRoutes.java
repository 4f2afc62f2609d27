package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;

import app.network.ApiUrls;
import app.network.RequestTypes;

/**
 * Profile and KYC: changing the PIN and the password, logging out, the profile update with its
 * KYC documents (a multipart upload; each document is kept in State.uploads and named on the
 * profile, which serves it under /media/), Aadhaar e-KYC by a one-time code sent by SMS, and the
 * refer-and-earn details (the account's code, the accounts it brought in, the terms of
 * data/refer.json and data/refer_and_earn.json).
 */
final class ProfileRoutes {

    private static final String[] TEXT_FIELDS = {"date_of_birth", "address", "village", "pincode", "taluka", "district", "state", "business_name", "gst_number"};
    private static final String[] DOCUMENTS = {"aadhar_file", "aadhaar_back_file", "pan_file", "photo_file"};

    private ProfileRoutes() {
    }

    static void register(StandInServer server) {
        server.session(ApiUrls.CHANGE_PIN, r -> {
            if (!r.user.pin.equals(r.get("old_pin").trim())) {
                return RequestTypes.INVALID_OLD_PIN.toString();
            }
            String pin = r.get("new_pin").trim();
            if (!pin.matches("\\d{4}")) {
                return RequestTypes.PIN_CHANGE_FAILED.toString();
            }
            r.user.pin = pin;
            return RequestTypes.PIN_CHANGED.toString();
        });
        server.session(ApiUrls.CHANGE_PASSWORD, r -> {
            if (!r.user.password.equals(r.get("old_password").trim())) {
                return RequestTypes.INVALID_OLD_PASSWORD.toString();
            }
            String password = r.get("new_password").trim();
            if (password.length() < 8) {
                return RequestTypes.PASSWORD_CHANGE_FAILED.toString();
            }
            r.user.password = password;
            r.user.token = "";
            return RequestTypes.PASSWORD_CHANGED.toString();
        });
        // Ends the session: the token of this login stops working.
        server.session(ApiUrls.logoutUrl, r -> {
            r.user.token = "";
            return RequestTypes.SUCCESS.toString();
        });
        server.session(ApiUrls.PROFILE_UPDATE, r -> update(server.state, r));
        server.session(ApiUrls.UPDATE_PROFILE, r -> update(server.state, r));
        server.session(ApiUrls.EKYC_SEND_OTP, r -> sendEkycCode(server.state, r));
        // Profile1's e-KYC step asks the same two requests under other addresses.
        server.session(ApiUrls.sendOtpUrl, r -> sendEkycCode(server.state, r));
        server.session(ApiUrls.EKYC_VERIFY_OTP, r -> verifyEkycCode(server.state, r));
        server.session(ApiUrls.verifyOtpUrl, r -> verifyEkycCode(server.state, r));
        server.session(ApiUrls.REFER_AND_EARN, r -> {
            JSONObject conditions = json("refer.json");
            JSONObject terms = json("refer_and_earn.json");
            for (Iterator<String> keys = terms.keys(); keys.hasNext(); ) {
                String key = keys.next();
                conditions.put(key, terms.get(key));
            }
            // The screens load the image from the server's address, not from /media/.
            conditions.put("refer_image", "media/" + conditions.getString("refer_image"));
            JSONArray referred = new JSONArray();
            for (State.User other : server.state.users.values()) {
                if (r.user.displayId.equals(other.profile.optString("referred_by"))) {
                    referred.put(new JSONObject().put("name", other.firstName + " " + other.lastName).put("mobile", other.mobile));
                }
            }
            return new JSONObject().put("status", "1").put("refer_code", r.user.displayId)
                    .put("refer_count", String.valueOf(referred.length())).put("referrals", referred)
                    .put("conditions", conditions).toString();
        });
    }

    /**
     * PROFILE_UPDATE (multipart): the names, address and business fields, the Aadhaar and PAN
     * numbers (kept as they are once the KYC is verified, kyc_status "2") and the documents sent.
     * Each wrong field is an entry of "error"; with all four documents on file an unverified KYC
     * becomes "1", waiting for review.
     */
    private static String update(State state, Request r) throws Exception {
        JSONArray errors = new JSONArray();
        boolean verified = "2".equals(r.user.profile.optString("kyc_status"));
        if (r.get("first_name").trim().isEmpty() || r.get("last_name").trim().isEmpty()) {
            errors.put(new JSONObject().put("name", "Enter the first and last name."));
        }
        if (!r.get("pincode").trim().matches("\\d{6}")) {
            errors.put(new JSONObject().put("pincode", "The pincode must have 6 digits."));
        }
        if (!verified && !r.get("aadhaar_number").trim().matches("\\d{12}")) {
            errors.put(new JSONObject().put("aadhaar_number", "The Aadhaar number must have 12 digits."));
        }
        if (!verified && !r.get("pan_number").trim().matches("[A-Z]{5}\\d{4}[A-Z]")) {
            errors.put(new JSONObject().put("pan_number", "The PAN must look like ABCDE1234F."));
        }
        if (errors.length() > 0) {
            return new JSONObject().put("status", "2").put("error", errors).toString();
        }
        r.user.firstName = r.get("first_name").trim();
        r.user.lastName = r.get("last_name").trim();
        for (String field : TEXT_FIELDS) {
            // A birth date the app could not read arrives empty and keeps the one on file.
            if (!field.equals("date_of_birth") || !r.get(field).trim().isEmpty()) {
                r.user.profile.put(field, r.get(field).trim());
            }
        }
        if (!verified) {
            r.user.profile.put("aadhaar_number", r.get("aadhaar_number").trim());
            r.user.profile.put("pan_number", r.get("pan_number").trim());
        }
        // Profile1 also sends the bank passbook or cheque, which the KYC's completeness does not count.
        for (String document : new String[]{DOCUMENTS[0], DOCUMENTS[1], DOCUMENTS[2], DOCUMENTS[3], "bank_document"}) {
            byte[] file = r.files.get(document);
            if (file != null && file.length > 0) {
                String name = document.replace("_file", "") + "_" + r.user.customerId + "_" + State.hex(4) + ".jpg";
                state.uploads.put(name, file);
                r.user.profile.put(document, name);
            }
        }
        boolean complete = true;
        for (String document : DOCUMENTS) {
            complete &= !r.user.profile.optString(document).isEmpty();
        }
        if (complete && !verified) {
            r.user.profile.put("kyc_status", "1");
        }
        return new JSONObject().put("status", RequestTypes.SUCCESS.toString()).put("error", new JSONArray()).toString();
    }

    /**
     * EKYC_SEND_OTP: the Aadhaar and PAN numbers must be the profile's and the mobile number the
     * account's; an account already verified is refused. The code goes by SMS (the outbox) and the
     * reply names the request (otpReferenceID, hash) that the code verifies.
     */
    private static String sendEkycCode(State state, Request r) throws Exception {
        if ("2".equals(r.user.profile.optString("ekyc_status"))) {
            return reply("2", "Your e-KYC is already verified.").toString();
        }
        if (!r.get("aadhaar").trim().equals(r.user.profile.optString("aadhaar_number"))
                || !r.get("pan").trim().equalsIgnoreCase(r.user.profile.optString("pan_number"))
                || !r.get("mobile").trim().equals(r.user.mobile)) {
            return reply("2", "The Aadhaar, PAN and mobile numbers must be those of your profile.").toString();
        }
        String reference = State.hex(6);
        String hash = State.hex(8);
        String code = state.newCode("ekyc", 6);
        state.codes.remove("ekyc");
        state.codes.put("ekyc:" + reference, code + ":" + hash);
        state.outbox.add(r.user.mobile + ": your Aadhaar e-KYC code is " + code);
        String mobile = r.user.mobile;
        return reply("1", "A code was sent to your mobile number ending " + mobile.substring(mobile.length() - 4) + ".")
                .put("data", new JSONObject().put("otpReferenceID", reference).put("hash", hash)).toString();
    }

    /** EKYC_VERIFY_OTP: the code sent for the request named by otpReferenceID and hash verifies the account's e-KYC. */
    private static String verifyEkycCode(State state, Request r) throws Exception {
        String reference = r.get("otpReferenceID");
        String expected = state.codes.get("ekyc:" + reference);
        if (expected == null || !expected.equals(r.get("otp").trim() + ":" + r.get("hash"))) {
            return reply("2", "The code is wrong or has expired.").toString();
        }
        state.codes.remove("ekyc:" + reference);
        r.user.profile.put("ekyc_status", "2");
        return reply("1", "Your Aadhaar e-KYC is verified.").toString();
    }

    private static JSONObject reply(String status, String message) throws Exception {
        return new JSONObject().put("status", status).put("message", message);
    }

    private static JSONObject json(String file) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(StandInServer.DATA.resolve(file)), StandardCharsets.UTF_8));
    }
}
