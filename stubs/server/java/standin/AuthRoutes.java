package standin;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.network.ApiUrls;
import app.network.RequestTypes;

/** Logging in, the session and device binding, the PIN, password reset, and the support details. */
final class AuthRoutes {

    private AuthRoutes() {
    }

    static void register(StandInServer server) {
        server.open(ApiUrls.LOGIN, r -> login(server, r));
        server.session(ApiUrls.firebaseToken, r -> {
            r.user.deviceToken = r.get("firebase_token");
            return status("1").toString();
        });
        server.session(ApiUrls.VERIFY_PIN, r -> {
            if (!r.user.pin.equals(r.get("pin"))) {
                return "2";
            }
            return status("1").put("token", server.state.newToken(r.user)).toString();
        });
        server.session(ApiUrls.REGENERATE_TOKEN, r -> status("1").put("token", server.state.newToken(r.user)).toString());
        // A forgotten PIN is replaced by a new one, sent to the account's mobile number.
        server.session(ApiUrls.FORGOT_PIN, r -> {
            r.user.pin = server.state.newCode(r.user.mobile, 4);
            server.state.outbox.add(r.user.mobile + ": your new PIN is " + r.user.pin);
            return RequestTypes.TYPE_ALIAS_H.toString();
        });
        server.open(ApiUrls.CHECK_MOBILE, r -> server.state.byMobile(r.get("mobile")) == null
                ? RequestTypes.NOT_REGISTERED.toString() : RequestTypes.REGISTERED.toString());
        server.open(ApiUrls.SET_PASSWORD, r -> {
            State.User user = server.state.byMobile(r.get("mobile_number"));
            String password = r.get("new_password");
            if (user == null || password.length() < 8) {
                return "2";
            }
            user.password = password;
            return "1";
        });
        // An e-mail code (the login's extra step, an address to verify): the reply is the code
        // itself, which the app compares; the e-mail goes to the outbox.
        server.open(ApiUrls.SEND_EMAIL_OTP, r -> {
            String email = r.get("email").trim();
            if (email.isEmpty()) {
                return "2";
            }
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return "1";
            }
            String code = server.state.newCode(email.toLowerCase(java.util.Locale.ROOT), 6);
            server.state.outbox.add(email + ": your verification code is " + code);
            return code;
        });
        server.open(ApiUrls.SUPPORT_URL, r -> new String(Files.readAllBytes(StandInServer.DATA.resolve("support.json")), StandardCharsets.UTF_8));
    }

    /**
     * LOGIN: the mobile number and one of the sent passwords must match an active account. A
     * login opens a new session; "auth" asks for the extra code step the account has, and
     * "firebase_token" is the device the account is bound to.
     */
    private static String login(StandInServer server, Request r) throws Exception {
        State.User user = server.state.byMobile(r.get("mobile_number"));
        if (user == null) {
            return RequestTypes.NOT_FOUND.toString();
        }
        if (!r.all("password").contains(user.password)) {
            return RequestTypes.INVALID_PASSWORD.toString();
        }
        if (!"1".equals(user.status)) {
            return RequestTypes.ACCOUNT_DEACTIVATED.toString();
        }
        JSONObject reply = status(RequestTypes.SUCCESS.toString());
        reply.put("customer_id", user.customerId);
        reply.put("token", server.state.newToken(user));
        reply.put("auth", "0".equals(user.loginOtp) ? "0" : "1");
        reply.put("otp_type", "2".equals(user.loginOtp) ? "2" : "1");
        reply.put("email", user.email);
        reply.put("firebase_token", user.deviceToken);
        return reply.toString();
    }

    static JSONObject status(String status) {
        try {
            return new JSONObject().put("status", status);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
