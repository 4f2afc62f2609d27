package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.network.ApiUrls;
import app.network.RequestTypes;

/**
 * The wallet's top-ups: the company's payee account and UPI apps, the minimum amount,
 * UPI add-money claims, ICICI UPI links and QR text, collect-pay requests, manual fund requests
 * (bank deposit proof) and the deposit history. Catalogues are data/wallet.json. Money reaches the
 * wallet only when it is confirmed: a UPI claim whose UTR the payee bank reported
 * (State.upiReceived), or a pending request an admin approves (State.approveDeposit). Every
 * request is a row of User.deposits, which the deposit history lists.
 */
public final class WalletRoutes {

    private WalletRoutes() {
    }

    static void register(StandInServer server) {
        server.session(ApiUrls.FETCH_PAYEE_DETAILS, r -> data().getJSONObject("payee").toString());
        // FUND_REQUEST_LOCK (the same minimum) is answered by GatewayRoutes.
        server.session(ApiUrls.FETCH_FUND_REQUEST_LOCK, r -> lock().toString());
        // AddMoneyMenu's options: the payment options of the home reply (HomeDataRoutes).
        server.session(ApiUrls.ADD_MONEY_STATUS, r -> HomeDataRoutes.paymentOptions(new JSONObject()).toString());
        server.session(ApiUrls.PAYMENT_MODE_LIMITS, r -> data().getJSONArray("limits").toString());
        // A fresh reference for the UPI payment's note; the app sends it back as the claim's remark.
        server.session(ApiUrls.FETCH_REMARK, r -> new SimpleDateFormat("yyMMddHHmmssSSS", Locale.US).format(new Date()));
        server.session(ApiUrls.ADD_MONEY_REQUEST, r -> addMoneyClaim(server.state, r, RequestTypes.FAILURE));
        // AddMoneyNew's open-UPI option: the same payee, reference and claim (its "not confirmed" code is FAILED).
        server.session(ApiUrls.UPI_ACCOUNT_DETAILS, r -> data().getJSONObject("payee").toString());
        server.session(ApiUrls.ADD_MONEY_REMARK, r -> new SimpleDateFormat("yyMMddHHmmssSSS", Locale.US).format(new Date()));
        server.session(ApiUrls.ADD_MONEY_UPI, r -> addMoneyClaim(server.state, r, RequestTypes.FAILED));
        server.session(ApiUrls.UPI_PAYMENT_REQUEST, r -> upiPayment(r));
        server.session(ApiUrls.COLLECT_PAY_REQUEST_URL, r -> collectPay(r));
        server.session(ApiUrls.UPI_APPS, r -> data().getJSONArray("upi_apps").toString());
        server.session(ApiUrls.TO_BANKS, r -> data().getJSONArray("to_banks").toString());
        server.session(ApiUrls.USER_BANKS, r -> new JSONArray(banks(r.user)).toString());
        server.session(ApiUrls.SEND_FUND_REQUEST, r -> fundRequest(r));
        server.session(ApiUrls.API_DEPOSIT_HISTORY_COUNT, r -> new JSONObject().put("count", String.valueOf(r.user.deposits.size())).toString());
        server.session(ApiUrls.API_DEPOSIT_HISTORY, r -> history(r));
        // My QR: the business details printed under the QR (the support number from data/support.json).
        server.session(ApiUrls.businessProfileUrl, r -> new JSONObject(read("support.json"))
                .put("business_name", r.user.profile.optString("business_name", r.user.firstName + " " + r.user.lastName))
                .put("mobile", r.user.mobile).toString());
    }

    /**
     * ADD_MONEY_REQUEST: the UPI app's answer (txn_status 1 success, 2 submitted, 3 failed). A
     * success whose UTR and amount the payee bank reported credits the wallet (SUCCESS); one the
     * bank has not reported stays pending (FAILURE, ADD_MONEY_UPI's FAILED: not confirmed). A submitted payment is stored
     * pending (SUCCESS), a failed one as failed. A UTR already claimed is refused (FAILURE).
     */
    private static String addMoneyClaim(State state, Request r, Integer notConfirmed) throws Exception {
        BigDecimal amount = amount(r.get("amount"));
        String utr = r.get("utr_number").trim();
        if (amount.signum() <= 0 || (!utr.isEmpty() && find(r.user, utr) != null)) {
            return notConfirmed.toString();
        }
        String status = r.get("txn_status").trim();
        JSONObject row = store(r.user, utr, amount, "10", status.equals("3") ? "4" : "3", r);
        row.put("upi_app_name", r.get("upi_app_name")).put("upi_txn_id", r.get("upi_txn_id"));
        if (status.equals("1")) {
            BigDecimal received = state.upiReceived.get(utr);
            if (received == null || received.compareTo(amount) != 0) {
                return notConfirmed.toString();
            }
            state.upiReceived.remove(utr);
            settle(state, r.user, utr, "1");
        }
        return RequestTypes.SUCCESS.toString();
    }

    /**
     * UPI_PAYMENT_REQUEST (ICICI): type 1 a pay link for the amount, stored as a pending top-up
     * under its reference until the bank confirms it; type 2 the text of the account's own QR
     * (amount "0": any amount).
     */
    private static String upiPayment(Request r) throws Exception {
        JSONObject reply = new JSONObject();
        String vpa = "fennotro." + r.user.displayId.toLowerCase(Locale.US) + "@icici";
        String name = "Fennotro Payments " + r.user.displayId;
        BigDecimal amount = amount(r.get("amount"));
        if (r.get("type").equals("2")) {
            String qr = "upi://pay?pa=" + vpa + "&pn=" + name.replace(" ", "%20") + "&cu=INR"
                    + (amount.signum() > 0 ? "&am=" + amount.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString() : "");
            return reply.put("status", "1").put("upi_string", qr).toString();
        }
        if (amount.compareTo(new BigDecimal(lock().getString("fund_request_lock"))) < 0) {
            return reply.put("status", "2").put("message", "Enter an amount of at least ₹ " + lock().getString("fund_request_lock") + ".").toString();
        }
        String ref = "IC" + new SimpleDateFormat("yyMMddHHmmssSSS", Locale.US).format(new Date());
        store(r.user, ref, amount, "10", "3", r);
        String link = "upi://pay?pa=" + vpa + "&pn=" + name.replace(" ", "%20") + "&tr=" + ref + "&am="
                + amount.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString() + "&cu=INR&tn=Wallet%20top-up";
        return reply.put("status", "1").put("message", "").put("upi_string", link).toString();
    }

    /**
     * COLLECT_PAY_REQUEST_URL (upi, amount): sends a collect request to the UPI id and stores it
     * pending until the payer approves it in the UPI app (State.approveDeposit); the reply names
     * that app by the id's handle. An unknown handle or too small an amount is refused (status 2).
     */
    private static String collectPay(Request r) throws Exception {
        String upi = r.get("upi").trim();
        BigDecimal amount = amount(r.get("amount"));
        JSONObject handles = data().getJSONObject("upi_handles");
        String handle = upi.matches("[A-Za-z0-9.\\-_]+@[A-Za-z]+") ? upi.substring(upi.indexOf('@') + 1).toLowerCase(Locale.US) : "";
        if (!handles.has(handle) || amount.compareTo(new BigDecimal(lock().getString("fund_request_lock"))) < 0) {
            return new JSONObject().put("status", "2").put("message", "Unable to send the request to " + upi + ".").toString();
        }
        String ref = "CP" + new SimpleDateFormat("yyMMddHHmmssSSS", Locale.US).format(new Date());
        store(r.user, ref, amount, "9", "3", r).put("upi", upi);
        return new JSONObject().put("status", "1").put("reference", ref)
                .put("app", new JSONObject().put("app", handles.getString(handle)).put("img", handle + ".png")).toString();
    }

    /**
     * SEND_FUND_REQUEST: the from bank must be one of the account's, the to bank one of the
     * company's and the amount at least the lock; else FAILED. A UTR already used answers
     * ALREADY_EXISTS. The request waits for an admin (State.approveDeposit).
     */
    private static String fundRequest(Request r) throws Exception {
        BigDecimal amount = amount(r.get("amount"));
        String utr = r.get("utr_number").trim();
        if (!hasId(new JSONArray(banks(r.user)), r.get("from_bank")) || !hasId(data().getJSONArray("to_banks"), r.get("to_bank"))
                || amount.compareTo(new BigDecimal(lock().getString("fund_request_lock"))) < 0 || utr.isEmpty()
                || r.get("payment_mode").trim().isEmpty()) {
            return RequestTypes.FAILED.toString();
        }
        if (find(r.user, utr) != null) {
            return RequestTypes.ALREADY_EXISTS.toString();
        }
        store(r.user, utr, amount, r.get("payment_mode").trim(), "3", r)
                .put("from_bank", r.get("from_bank")).put("to_bank", r.get("to_bank")).put("payment_date", r.get("payment_date"));
        return RequestTypes.SUCCESS.toString();
    }

    /** API_DEPOSIT_HISTORY (offset): pages of 10, newest first. */
    private static String history(Request r) throws Exception {
        int offset;
        try {
            offset = Integer.parseInt(r.get("offset").trim());
        } catch (NumberFormatException e) {
            offset = 0;
        }
        JSONArray page = new JSONArray();
        for (int i = r.user.deposits.size() - 1 - offset; i >= 0 && page.length() < 10; i--) {
            page.put(r.user.deposits.get(i));
        }
        return page.toString();
    }

    /** Approves ("1") or rejects ("2") a pending row; an approval credits the main or (fund_request_type 2) the DMT wallet. */
    static boolean settle(State state, State.User user, String utr, String status) {
        JSONObject row = find(user, utr);
        if (row == null || !row.optString("status").equals("3")) {
            return false;
        }
        try {
            row.put("status", status).put("process_date", now());
            BigDecimal amount = new BigDecimal(row.getString("amount"));
            if (status.equals("1")) {
                if (row.optString("fund_request_type").equals("2")) {
                    user.dmtBalance = user.dmtBalance.add(amount);
                } else {
                    state.post(user, amount, BigDecimal.ZERO, "fund_request", "Money added: ref " + utr);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    private static JSONObject store(State.User user, String utr, BigDecimal amount, String mode, String status, Request r) throws Exception {
        JSONObject row = new JSONObject().put("utr_number", utr).put("amount", amount.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString())
                .put("payment_mode", mode).put("status", status).put("request_date", now()).put("process_date", "")
                .put("remark", r.get("remark")).put("fund_request_type", r.get("fund_request_type"));
        user.deposits.add(row);
        return row;
    }

    /**
     * The UPI network's act when a UPI app pays: the amount reaches the payee id under a new UTR,
     * which is returned, and the payee's bank reports it. An account's Razorpay or Cashfree id
     * credits its owner (GatewayRoutes.receiveVpaPayment); an account's ICICI id settles the pending
     * top-up of the payment's reference (tr) for that amount; the company's payee or UPI-app ids
     * record the UTR (State.upiReceived) for the app's claim.
     */
    public static String upiPayment(State state, String vpa, BigDecimal amount, String reference) throws Exception {
        String utr = String.valueOf(400000000000L + (long) (Math.random() * 99999999999L));
        synchronized (state) {
            if (GatewayRoutes.receiveVpaPayment(state, vpa, amount, utr)) {
                return utr;
            }
            for (State.User user : state.users.values()) {
                JSONObject row = reference == null ? null : find(user, reference);
                if (vpa.equals("fennotro." + user.displayId.toLowerCase(Locale.US) + "@icici") && row != null && amount.compareTo(new BigDecimal(row.getString("amount"))) == 0) {
                    settle(state, user, reference, "1");
                    return utr;
                }
            }
            boolean company = vpa.equals(data().getJSONObject("payee").getString("upi_id"));
            for (int i = 0; i < data().getJSONArray("upi_apps").length(); i++) {
                company |= vpa.equals(data().getJSONArray("upi_apps").getJSONObject(i).getString("upi_id"));
            }
            if (company) {
                state.upiReceived.put(utr, amount);
            }
        }
        return utr;
    }

    private static JSONObject find(State.User user, String utr) {
        for (JSONObject row : user.deposits) {
            if (row.optString("utr_number").equalsIgnoreCase(utr)) {
                return row;
            }
        }
        return null;
    }

    private static java.util.List<JSONObject> banks(State.User user) throws Exception {
        if (user.banks == null) {
            user.banks = new java.util.ArrayList<>();
            JSONArray seed = data().getJSONObject("user_banks").optJSONArray(user.customerId);
            for (int i = 0; seed != null && i < seed.length(); i++) {
                user.banks.add(seed.getJSONObject(i));
            }
        }
        return user.banks;
    }

    private static boolean hasId(JSONArray list, String id) {
        for (int i = 0; i < list.length(); i++) {
            if (list.optJSONObject(i).optString("bank_id").equals(id.trim())) {
                return true;
            }
        }
        return false;
    }

    private static BigDecimal amount(String text) {
        try {
            return new BigDecimal(text.trim());
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    private static JSONObject lock() throws Exception {
        return new JSONObject().put("fund_request_lock", data().getString("fund_request_lock"));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static JSONObject data() throws Exception {
        return new JSONObject(read("wallet.json"));
    }

    private static String read(String file) throws Exception {
        return new String(Files.readAllBytes(StandInServer.DATA.resolve(file)), StandardCharsets.UTF_8);
    }
}
