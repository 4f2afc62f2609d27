/*
 * Binds the open sign-up routes to handlers over the shared server state: the availability checks
 * look the e-mail or mobile number up in that state, and every pincode call reads
 * data/pincodes.json afresh and answers either the matching entry with status "1" or that route's
 * own not-found value. The three account routes all go through create, which accepts an e-mail
 * only after emailCode has issued it a code, except on the Google route, and which drops that code
 * once the account is stored.
 */
package standin;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import app.network.ApiUrls;
import app.network.RequestTypes;

/**
 * Self sign-up (registration area): free mobile number and e-mail checks, e-mail codes, the
 * pincode lookup (data/pincodes.json) and the new account itself. A new account logs in with the
 * password it chose or, when the form sends none, with the password and PIN the server sends to
 * its mobile number (State.outbox); a refer code that names an account is kept as "referred_by".
 */
final class RegistrationRoutes {

    private RegistrationRoutes() {
    }

    static void register(StandInServer server) {
        server.open(ApiUrls.CHECK_EMAIL, r -> server.state.byEmail(r.get("email").trim()) == null
                ? RequestTypes.AVAILABLE.toString() : RequestTypes.ALREADY_EXISTS.toString());
        server.open(ApiUrls.RESEND_EMAIL_OTP, r -> emailCode(server.state, r.get("email")));
        server.open(ApiUrls.PINCODE_DETAILS, r -> pincode(r.get("pincode"), RequestTypes.INVALID_PINCODE));
        server.open(ApiUrls.PINCODE, r -> pincode(r.get("pincode"), RequestTypes.INVALID));
        server.open(ApiUrls.GET_PINCODE_DETAILS, r -> pincode(r.get("pincode"), RequestTypes.INVALID_PINCODE));
        server.open(ApiUrls.PINCODE_LOOKUP, r -> pincode(r.get("pincode"), RequestTypes.TYPE_ALIAS_O));
        // The one-page form (CustomerRegistration) checks its number and address before the codes.
        server.open(ApiUrls.MOBILE_VERIFY, r -> server.state.byMobile(r.get("mobile").trim()) == null
                ? RequestTypes.SUCCESS.toString() : RequestTypes.ALREADY_EXISTS.toString());
        server.open(ApiUrls.EMAIL_VERIFY, r -> server.state.byEmail(r.get("email").trim()) == null
                ? RequestTypes.SUCCESS.toString() : RequestTypes.ALREADY_EXISTS.toString());
        server.open(ApiUrls.REGISTRATION, r -> {
            if (server.state.byEmail(r.get("email").trim()) != null) {
                return RequestTypes.ALREADY_EXISTS.toString();
            }
            return create(server.state, r) == null ? RequestTypes.FAILED.toString() : RequestTypes.SUCCESS.toString();
        });
        server.open(ApiUrls.CUSTOMER_REGISTRATION, r -> create(server.state, r) == null
                ? RequestTypes.FAILURE.toString() : RequestTypes.SUCCESS.toString());
        // Sign-up after a Google account lookup (LoginActivity): the new account is logged in at once.
        server.open(ApiUrls.CUSTOMER_REGISTER, r -> {
            State.User user = create(server.state, r);
            if (user == null) {
                return AuthRoutes.status(RequestTypes.FAILED.toString()).toString();
            }
            return AuthRoutes.status("1").put("customer_id", user.customerId).put("token", server.state.newToken(user))
                    .put("password", user.password).toString();
        });
    }

    /** SEND_EMAIL_OTP's replies: "2" empty, "1" not an address, else the new code (kept and e-mailed). */
    static String emailCode(State state, String address) {
        String email = address.trim();
        if (email.isEmpty()) {
            return "2";
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return "1";
        }
        String code = state.newCode(email.toLowerCase(Locale.ROOT), 6);
        state.outbox.add(email + ": your verification code is " + code);
        return code;
    }

    private static String pincode(String pincode, Integer unknown) throws Exception {
        JSONObject all = new JSONObject(new String(Files.readAllBytes(StandInServer.DATA.resolve("pincodes.json")), StandardCharsets.UTF_8));
        JSONObject place = all.optJSONObject(pincode.trim());
        return place == null ? unknown.toString() : new JSONObject(place.toString()).put("status", "1").toString();
    }

    /**
     * A new account from the form's fields, or null when a field is missing, the number or the
     * e-mail is taken, or no code was sent to the e-mail (the mobile number is proven on the phone,
     * the e-mail by a code of this server; the Google sign-up's address is proven by Google).
     */
    private static State.User create(State state, Request r) throws Exception {
        String mobile = r.get("mobile").trim(), email = r.get("email").trim(), type = r.get("customer_type");
        boolean google = r.route.equals(StandInServer.path(ApiUrls.CUSTOMER_REGISTER));
        if (!mobile.matches("[6-9][0-9]{9}") || r.get("first_name").trim().isEmpty() || !email.contains("@")
                || !(type.equals("5") || type.equals("6")) || state.byMobile(mobile) != null || state.byEmail(email) != null
                || (!google && !state.codes.containsKey(email.toLowerCase(Locale.ROOT)))) {
            return null;
        }
        State.User user = new State.User();
        user.customerId = state.nextCustomerId();
        user.displayId = String.format(Locale.ROOT, "%s%04d", type.equals("5") ? "RT" : "CT", Integer.parseInt(user.customerId));
        user.firstName = r.get("first_name").trim();
        user.lastName = r.get("last_name").trim();
        user.mobile = mobile;
        user.email = email;
        user.customerType = type;
        user.status = "1";
        user.loginOtp = "0";
        user.balance = BigDecimal.ZERO.setScale(2);
        boolean chosen = r.get("user_password").length() >= 8 && r.get("pin").matches("[0-9]{4}");
        user.password = chosen ? r.get("user_password") : state.newCode(mobile, 8);
        user.pin = chosen ? r.get("pin") : state.newCode(mobile, 4);
        state.codes.remove(mobile);
        for (String key : new String[]{"business_name", "gst_number", "date_of_birth", "address", "village", "taluka", "district", "state", "pincode"}) {
            user.profile.put(key, r.get(key).trim());
        }
        String referrer = r.get("refer_code").trim();
        for (State.User other : state.users.values()) {
            if (!referrer.isEmpty() && other.displayId.equalsIgnoreCase(referrer)) {
                user.profile.put("referred_by", other.displayId);
            }
        }
        state.users.put(user.customerId, user);
        state.codes.remove(email.toLowerCase(Locale.ROOT));
        state.outbox.add(mobile + ": Welcome " + user.firstName + ", your account " + user.displayId + " is ready."
                + (chosen ? "" : " Your PIN is " + user.pin + " and your login password is " + user.password));
        return user;
    }
}
