package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Iterator;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import com.fennotro.AppConfig;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import app.network.ApiUrls;

/**
 * Payment gateways: the server side of Razorpay, Cashfree, Paytm and PayU top-ups
 * (data/gateways.json). The server issues every gateway order (State.gatewayOrders, by order id)
 * and credits the wallet (State.post) only when a payment comes back for an order it issued, of
 * this account, for the order's amount, not yet paid, with the gateway's signature (Razorpay:
 * hex HMAC-SHA256 of "order_id|payment_id"; Cashfree: Base64 HMAC-SHA256 of orderId, orderAmount,
 * referenceId, txStatus, paymentMode, txMsg and txTime). Payments themselves are the gateways'
 * (their checkout screens can't pay here): a test plays a gateway with razorpaySignature /
 * cashfreeSignature. The VPAs are each account's own collection addresses.
 */
final class GatewayRoutes {

    private static JSONObject config;

    private GatewayRoutes() {
    }

    static synchronized JSONObject config() throws Exception {
        if (config == null) {
            config = new JSONObject(new String(Files.readAllBytes(StandInServer.DATA.resolve("gateways.json")), StandardCharsets.UTF_8));
        }
        return config;
    }

    static void register(StandInServer server) {
        server.session(ApiUrls.FETCH_FUND_LIMIT, r -> fundLock());
        server.session(ApiUrls.FUND_REQUEST_LOCK, r -> fundLock());
        // Razorpay: order (PAYMENT_REQUEST, CREATE_ORDER), its methods, the verification.
        server.session(ApiUrls.PAYMENT_REQUEST, r -> newOrder(server.state, r, "razorpay"));
        server.session(ApiUrls.CREATE_ORDER, r -> newOrder(server.state, r, "razorpay"));
        server.session(ApiUrls.PAYMENT_ID_REQUEST, r -> methods(server.state, r, "razorpay"));
        server.session(ApiUrls.PAYMENT_GATEWAY_METHODS, r -> methods(server.state, r, "razorpay"));
        server.session(ApiUrls.PAYMENT_GATEWAY_MODES, r -> merge(ok(), config().getJSONObject("razorpay").getJSONObject("modes")).toString());
        server.session(ApiUrls.PAYMENT_VERIFY, r -> verifyRazorpay(server.state, r));
        server.session(ApiUrls.VERIFY_RAZORPAY_PAYMENT, r -> verifyRazorpay(server.state, r));
        server.session(ApiUrls.RAZORPAY_VPA, r -> ok().put("vpa", vpa("razorpay", r.user)).toString());
        // The account's Razorpay QR: its VPA's UPI link, served under /media/ as an upload is.
        server.session(ApiUrls.RAZORPAY_QR, r -> {
            String name = "razorpay_qr_" + r.user.customerId + ".png";
            server.state.uploads.put(name, Base64.getDecoder().decode(qr("upi://pay?pa=" + vpa("razorpay", r.user) + "&pn=" + r.user.firstName + "%20" + r.user.lastName)));
            return ok().put("img_url", AppConfig.SERVER_URL + "media/" + name).toString();
        });
        // Cashfree: the enabled methods, the order, the SDK's result; the VPA and its QR.
        server.session(ApiUrls.PAYMENT_GATEWAY_SETTINGS, r -> methods(server.state, r, "cashfree"));
        server.session(ApiUrls.CASHFREE_ORDER, r -> newOrder(server.state, r, "cashfree"));
        server.session(ApiUrls.CASHFREE_ADD_MONEY, r -> addCashfree(server.state, r));
        server.session(ApiUrls.CASHFREE_VPA, r -> ok().put("token", token(r.user)).toString());
        server.session(ApiUrls.CASHFREE_TOKEN, r -> ok().put("token", token(r.user)).toString());
        server.session(ApiUrls.CASHFREE_VPA_TOKEN, r -> byToken(r, ok().put("vpa", vpa("cashfree", r.user))));
        server.session(ApiUrls.CASHFREE_CREATE_VPA, r -> byToken(r, ok().put("vpa", vpa("cashfree", r.user))));
        server.session(ApiUrls.CASHFREE_QR, r -> byToken(r, ok().put("qr", "data:image/png;base64," + qr("upi://pay?pa=" + vpa("cashfree", r.user)
                + "&pn=" + r.user.firstName + "%20" + r.user.lastName))));
        server.session(ApiUrls.CUSTOMER_SUPPORT, r -> new JSONObject().put("customer_support",
                new JSONObject(new String(Files.readAllBytes(StandInServer.DATA.resolve("support.json")), StandardCharsets.UTF_8)).getString("customer_support")).toString());
        // Paytm: the merchant's modes, the order (with its transaction token), the pay options.
        server.session(ApiUrls.PAYTM_SETTINGS, r -> new JSONObject(config().getJSONObject("paytm").getJSONObject("settings").toString()).toString());
        server.session(ApiUrls.PAYTM_CREATE_ORDER, r -> newOrder(server.state, r, "paytm"));
        server.session(ApiUrls.PAYTM_PAYMENT_MODES, r -> paytmModes(server.state, r));
        // PayU: the checkout parameters of a new transaction, with its hash.
        server.session(ApiUrls.PAYUMONEY_PARAMS, r -> newOrder(server.state, r, "payu"));
    }

    static JSONObject ok() throws Exception {
        return new JSONObject().put("status", "1");
    }

    static String fail(String message) throws Exception {
        return new JSONObject().put("status", "0").put("message", message).toString();
    }

    static String fundLock() throws Exception {
        return ok().put("fund_request_lock", config().getString("fund_request_lock")).toString();
    }

    static String vpa(String gateway, State.User user) throws Exception {
        return config().getJSONObject(gateway).getString("vpa").replace("{customer_id}", user.customerId).replace("{mobile}", user.mobile);
    }

    /** The account's gateway token (Cashfree's VPA and QR requests carry it back). */
    static String token(State.User user) {
        return "cft_" + Integer.toHexString((user.customerId + user.token).hashCode());
    }

    static String byToken(Request r, JSONObject reply) throws Exception {
        return token(r.user).equals(r.get("token")) ? reply.toString() : fail("Invalid token");
    }

    /** A new order of the gateway for the amount sent, refused below the smallest top-up. */
    static String newOrder(State state, Request r, String gateway) throws Exception {
        BigDecimal amount;
        try {
            amount = new BigDecimal(r.get("amount").trim());
        } catch (Exception e) {
            return fail("Please enter a valid amount");
        }
        BigDecimal min = new BigDecimal(config().getString("fund_request_lock"));
        if (amount.compareTo(min) < 0) {
            return fail("The smallest amount you can add is Rs. " + min.toPlainString());
        }
        String prefix = gateway.equals("razorpay") ? "order_" : gateway.equals("cashfree") ? "CF" : gateway.equals("paytm") ? "PTM" : "PAYU";
        String orderId = prefix + State.hex(7);
        // The token kept on the order is a random value made here. It goes back as Cashfree's
        // token and as Paytm's txn_token, and paytmModes later accepts only this value for the
        // order. With the real gateways, these tokens come from the gateways' own APIs: Cashfree's
        // token request and Paytm's Initiate Transaction.
        JSONObject order = new JSONObject().put("order_id", orderId).put("gateway", gateway).put("customer_id", r.user.customerId)
                .put("amount", amount.toPlainString()).put("txn_type", r.get("txn_type")).put("payment_mode", r.get("payment_mode"))
                .put("token", State.hex(12)).put("paid", false);
        state.gatewayOrders.put(orderId, order);
        JSONObject reply = ok();
        JSONObject gw = config().getJSONObject(gateway);
        switch (gateway) {
            case "razorpay":
                // The Razorpay order id is made here from "order_" and random hex, whereas
                // Razorpay issues order ids itself through its Orders API. The payment_id is just
                // "PR" plus the number of orders held after this one is stored, so the third order
                // issued gives "PR3".
                return reply.put("r_order_id", orderId).put("payment_id", "PR" + state.gatewayOrders.size()).toString();
            case "cashfree":
                return reply.put("app_id", gw.getString("app_id")).put("order_id", orderId).put("token", order.getString("token"))
                        .put("stage", gw.getString("stage")).put("notify_url", AppConfig.SERVER_URL + "api/cashfree_notify").toString();
            case "paytm":
                return reply.put("order_id", orderId).put("mid", gw.getString("mid")).put("txn_token", order.getString("token"))
                        .put("callback_url", AppConfig.SERVER_URL + "api/paytm_callback?ORDER_ID=" + orderId).put("amount", amount.toPlainString()).toString();
            default:
                String hash = hex(java.security.MessageDigest.getInstance("SHA-512").digest((gw.getString("key") + "|" + orderId + "|" + amount.toPlainString()
                        + "|" + gw.getString("product_info") + "|" + r.user.firstName + "|" + r.user.email + "|||||||||||" + gw.getString("salt")).getBytes(StandardCharsets.UTF_8)));
                return reply.put("key", gw.getString("key")).put("env", gw.getString("env")).put("txn_id", orderId)
                        .put("success", AppConfig.SERVER_URL + "api/payu_response").put("hash", hash).put("product_info", gw.getString("product_info"))
                        .put("salt", gw.getString("salt")).put("customer", new JSONObject().put("mobile", r.user.mobile)
                                .put("first_name", r.user.firstName).put("email", r.user.email)).toString();
        }
    }

    /** The account's own unpaid order of the gateway named by order_id, or null. */
    static JSONObject openOrder(State state, Request r, String orderId, String gateway) throws Exception {
        JSONObject order = state.gatewayOrders.get(orderId);
        return order != null && order.getString("gateway").equals(gateway) && order.getString("customer_id").equals(r.user.customerId)
                && !order.getBoolean("paid") ? order : null;
    }

    /** The gateway's methods, for an order of this account when one is named. */
    static String methods(State state, Request r, String gateway) throws Exception {
        if (r.has("order_id") && openOrder(state, r, r.get("order_id"), gateway) == null) {
            return fail("Unknown order");
        }
        return merge(ok(), config().getJSONObject(gateway).getJSONObject("methods")).toString();
    }

    static JSONObject merge(JSONObject into, JSONObject pairs) throws Exception {
        for (Iterator<String> keys = pairs.keys(); keys.hasNext(); ) {
            String key = keys.next();
            into.put(key, pairs.get(key));
        }
        return into;
    }

    static String verifyRazorpay(State state, Request r) throws Exception {
        String orderId = r.get("razorpay_order_id"), paymentId = r.get("razorpay_payment_id");
        JSONObject order = openOrder(state, r, orderId, "razorpay");
        if (order == null) {
            return fail("No open payment order " + orderId);
        }
        if (!paymentId.startsWith("pay_") || !razorpaySignature(orderId, paymentId).equals(r.get("razorpay_signature"))) {
            return fail("Payment verification failed");
        }
        for (JSONObject other : state.gatewayOrders.values()) {
            if (paymentId.equals(other.optString("payment_id"))) {
                return fail("Payment " + paymentId + " was already used");
            }
        }
        return credit(state, r.user, order, paymentId, "2".equals(r.get("fund_request_type")), "Razorpay");
    }

    static String addCashfree(State state, Request r) throws Exception {
        JSONObject order = openOrder(state, r, r.get("orderId"), "cashfree");
        if (order == null) {
            return fail("No open payment order " + r.get("orderId"));
        }
        String signed = cashfreeSignature(r.get("orderId"), r.get("orderAmount"), r.get("referenceId"), r.get("txStatus"),
                r.get("paymentMode"), r.get("txMsg"), r.get("txTime"));
        if (!"SUCCESS".equals(r.get("txStatus")) || !signed.equals(r.get("signature"))
                || new BigDecimal(r.get("orderAmount")).compareTo(new BigDecimal(order.getString("amount"))) != 0) {
            return fail("Payment verification failed");
        }
        return credit(state, r.user, order, r.get("referenceId"), false, "Cashfree");
    }

    static String credit(State state, State.User user, JSONObject order, String paymentId, boolean dmt, String gateway) throws Exception {
        BigDecimal amount = new BigDecimal(order.getString("amount"));
        order.put("paid", true).put("payment_id", paymentId);
        String remark = gateway + " payment " + paymentId + " for order " + order.getString("order_id");
        if (dmt) {
            user.dmtBalance = user.dmtBalance.add(amount);
        } else {
            state.post(user, amount, BigDecimal.ZERO, "Add Money", remark);
        }
        return ok().put("message", "Rs. " + amount.toPlainString() + " added to your wallet").toString();
    }

    /**
     * A UPI payment that reached an account's Razorpay or Cashfree VPA (the bank's act, which the
     * gateway reports to the server): credits the VPA's owner; false for an unknown VPA.
     */
    static boolean receiveVpaPayment(State state, String vpa, BigDecimal amount, String utr) throws Exception {
        for (State.User user : state.users.values()) {
            for (String gateway : new String[]{"razorpay", "cashfree"}) {
                if (vpa(gateway, user).equals(vpa)) {
                    return state.post(user, amount, BigDecimal.ZERO, "Online Payment", "UPI payment " + utr + " to " + vpa);
                }
            }
        }
        return false;
    }

    static String paytmModes(State state, Request r) throws Exception {
        JSONObject order = openOrder(state, r, r.get("order_id"), "paytm");
        if (order == null || !order.getString("token").equals(r.get("token"))) {
            return fail("Invalid transaction token");
        }
        // The pay options hold only the Paytm Balance channel, with a fixed balance taken from the
        // "wallet_balance" of paytm in gateways.json. Paytm's own payment-options answer lists the
        // pay modes enabled for the merchant.
        JSONObject balance = new JSONObject().put("iconUrl", "paytm_wallet.png").put("balanceInfo",
                new JSONObject().put("accountBalance", new JSONObject().put("value", config().getJSONObject("paytm").getString("wallet_balance"))));
        JSONObject wallet = new JSONObject().put("displayName", "Paytm Balance")
                .put("isDisabled", new JSONObject().put("status", "false").put("msg", "")).put("payChannelOptions", new JSONArray().put(balance));
        return ok().put("data", new JSONObject().put("iconBaseUrl", AppConfig.SERVER_URL + "media/")
                .put("merchantPayOption", new JSONObject().put("paymentModes", new JSONArray().put(wallet)))).toString();
    }

    /** What Razorpay signs a captured payment with (hex HMAC-SHA256 of "order_id|payment_id"). */
    static String razorpaySignature(String orderId, String paymentId) throws Exception {
        return hex(hmac(config().getJSONObject("razorpay").getString("key_secret"), orderId + "|" + paymentId));
    }

    /** What Cashfree signs a payment result with (Base64 HMAC-SHA256 of the fields in this order). */
    static String cashfreeSignature(String... fields) throws Exception {
        return Base64.getEncoder().encodeToString(hmac(config().getJSONObject("cashfree").getString("secret"), String.join("", fields)));
    }

    static byte[] hmac(String secret, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
    }

    static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) {
            s.append(String.format("%02x", b));
        }
        return s.toString();
    }

    /** A PNG of the text's QR code, Base64. */
    static String qr(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 256, 256);
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }
}
