/*
 * Answers account-service requests against server.state and reads the catalogues again from
 * data/account_services.json on every call. Bank routes run the server's USER_BANKS and BANK_LIST
 * handlers with the same request. Disputes look up the account's recharges or the shared
 * money-transfer list. UTI coupon purchases are debited through State.post.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.network.ApiUrls;
import app.network.RequestTypes;

/**
 * Account services: the account's own bank accounts (the rows of State.User.banks that
 * WalletRoutes' USER_BANKS lists, with their details), the company's bank details, disputes on the
 * account's recharges and money transfers, the DTH operators' customer care, and UTI PAN coupons
 * (PSA registration, coupon purchase paid from the wallet). Catalogues: data/account_services.json.
 */
public final class AccountRoutes {

    private AccountRoutes() {
    }

    static void register(StandInServer server) {
        server.session(ApiUrls.CUSTOMER_BANKS, r -> customerBanks(server, r).toString());
        server.session(ApiUrls.ADD_CUSTOMER_BANK, r -> addBank(server, r));
        server.session(ApiUrls.BANK_DETAILS, r -> data().getJSONArray("company_banks").toString());
        server.session(ApiUrls.DTH_CUSTOMER_CARE, r -> {
            JSONArray rows = new JSONArray(), operators = new JSONObject(read("operators.json")).getJSONArray("DTH_OPERATORS");
            JSONObject care = data().getJSONObject("dth_customer_care");
            for (int i = 0; i < operators.length(); i++) {
                JSONObject o = operators.getJSONObject(i);
                if (care.has(o.getString("operator_id"))) {
                    rows.put(new JSONObject().put("operator_id", o.getString("operator_id")).put("operator_name", o.getString("operator_name"))
                            .put("care_number", care.getString(o.getString("operator_id"))).put("icon", o.getString("icon")));
                }
            }
            return rows.toString();
        });
        server.session(ApiUrls.DISPUTE_VALIDATE, r -> (transaction(server.state, r) != null ? RequestTypes.TRANSACTION_FOUND : RequestTypes.TRANSACTION_NOT_FOUND).toString());
        server.session(ApiUrls.DISPUTE_SUBMIT, r -> raise(server.state, r).toString());
        server.session(ApiUrls.DISPUTE_LIST, r -> {
            JSONArray rows = new JSONArray();
            for (int i = r.user.disputes.size() - 1; i >= 0; i--) {
                if (r.user.disputes.get(i).getString("dispute_type").equals(disputeType(r))) {
                    rows.put(r.user.disputes.get(i));
                }
            }
            return rows.toString();
        });
        server.session(ApiUrls.UTI_STATUS, r -> uti(r.user).toString());
        server.session(ApiUrls.UTI_REGISTRATION, r -> {
            JSONObject uti = uti(r.user);
            if (!uti.getString("status").equals("0")) {
                return reply("2", uti.getString("status").equals("1") ? "Your UTI registration request is already submitted." : "You are already registered as a UTI PSA.").toString();
            }
            uti.put("status", "1").put("psa_id", "PSA" + r.user.customerId);
            return reply("1", "Your UTI PSA registration request is submitted. PSA ID: " + uti.getString("psa_id") + ".").toString();
        });
        server.session(ApiUrls.UTI_COUPON_CHARGES, r -> reply("1", "").put("charges", uti().getString("coupon_charge")).put("quantity", uti().getJSONArray("quantities")).toString());
        server.session(ApiUrls.UTI_COUPON_PURCHASE, r -> purchase(server.state, r).toString());
        server.session(ApiUrls.UTI_COUPON_COUNT, r -> new JSONObject().put("count", String.valueOf(r.user.utiCoupons.size())).toString());
        server.session(ApiUrls.UTI_COUPON_LIST, r -> {
            JSONArray page = new JSONArray();
            int offset = Math.max(0, number(r.get("offset")).intValue());
            // Coupons come newest first, ten to a page: with 25 coupons and offset 0 the page
            // holds indexes 24 down to 15. A negative or unreadable offset counts as 0.
            for (int i = r.user.utiCoupons.size() - 1 - offset; i >= 0 && page.length() < 10; i--) {
                page.put(r.user.utiCoupons.get(i));
            }
            return page.toString();
        });
    }

    // ---- bank accounts ----------------------------------------------------------------------------

    /** The account's banks in CUSTOMER_BANKS' shape; a bank seeded by data/wallet.json ("Bank - number") gets its details from its name and the account. */
    private static JSONArray customerBanks(StandInServer server, Request r) throws Exception {
        JSONArray own = new JSONArray(server.route(ApiUrls.USER_BANKS).handle(r)), rows = new JSONArray();
        for (int i = 0; i < own.length(); i++) {
            JSONObject row = own.getJSONObject(i);
            if (row.has("details")) {
                rows.put(row.getJSONObject("details"));
                continue;
            }
            // A seeded name splits at the first " - " into the bank name and the account number; a
            // name without " - " gives an empty account number.
            String[] parts = row.getString("name").split(" - ", 2);
            JSONObject bank = bank(server, r, null, parts[0]);
            rows.put(new JSONObject().put("id", row.getString("bank_id")).put("ac_holder_name", r.user.firstName + " " + r.user.lastName)
                    .put("bank_id", bank == null ? "" : bank.getString("bank_id")).put("name", parts[0]).put("ac_type", "1")
                    .put("account_number", parts.length > 1 ? parts[1] : "").put("ifsc", bank == null ? "" : bank.optString("ifsc", ""))
                    .put("branch", "").put("mobile_number", r.user.mobile));
        }
        return rows;
    }

    /** The bank of BANK_LIST (the list AddBank picks from) with the id, or else the name. */
    private static JSONObject bank(StandInServer server, Request r, String id, String name) throws Exception {
        JSONArray banks = new JSONArray(server.route(ApiUrls.BANK_LIST).handle(r));
        for (int i = 0; i < banks.length(); i++) {
            JSONObject b = banks.getJSONObject(i);
            if (b.has("bank_id") && (id != null ? b.getString("bank_id").equals(id) : b.getString("name").equals(name))) {
                return b;
            }
        }
        return null;
    }

    /** ADD_CUSTOMER_BANK: adds a bank account, or with "id" updates that one; "2" for a bank not in the list, a bad IFSC or mobile, or an account number the account already has. */
    private static String addBank(StandInServer server, Request r) throws Exception {
        JSONObject bank = bank(server, r, r.get("bank_id"), null);
        JSONArray current = customerBanks(server, r);
        List<JSONObject> own = r.user.banks;
        JSONObject edited = null;
        boolean duplicate = false;
        for (int i = 0; i < own.size(); i++) {
            // The row being edited is left out of the duplicate check, so an update may keep its
            // own account number.
            if (own.get(i).getString("bank_id").equals(r.get("id"))) {
                edited = own.get(i);
            } else if (current.getJSONObject(i).getString("account_number").equals(r.get("account_number"))) {
                duplicate = true;
            }
        }
        if (bank == null || duplicate || (r.has("id") && edited == null) || r.get("ac_holder_name").trim().isEmpty()
                || !r.get("account_number").matches("\\d{9,18}") || !r.get("ifsc").matches("[A-Z]{4}0[A-Z0-9]{6}")
                || !r.get("mobile_number").matches("[6-9]\\d{9}") || !r.get("ac_type").matches("[12]")) {
            return RequestTypes.CANCEL_FAILED.toString();
        }
        if (edited == null) {
            // New ids start at 100 and go one past the highest id across all users' banks, so rows
            // 100 and 104 give 105. An unreadable id counts as 0.
            int next = 100;
            for (State.User u : server.state.users.values()) {
                for (JSONObject row : u.banks == null ? List.<JSONObject>of() : u.banks) {
                    next = Math.max(next, number(row.getString("bank_id")).intValue() + 1);
                }
            }
            edited = new JSONObject().put("bank_id", String.valueOf(next));
            own.add(edited);
        }
        edited.put("name", bank.getString("name") + " - " + r.get("account_number"));
        edited.put("details", new JSONObject().put("id", edited.getString("bank_id")).put("ac_holder_name", r.get("ac_holder_name").trim())
                .put("bank_id", bank.getString("bank_id")).put("name", bank.getString("name")).put("ac_type", r.get("ac_type"))
                .put("account_number", r.get("account_number")).put("ifsc", r.get("ifsc")).put("branch", r.get("branch").trim())
                .put("mobile_number", r.get("mobile_number")));
        return RequestTypes.CANCEL_ORDER.toString();
    }

    // ---- disputes ---------------------------------------------------------------------------------

    /** "2" money transfer, else "1" recharge and bill payment. */
    private static String disputeType(Request r) {
        return "2".equals(r.get("dispute_type")) ? "2" : "1";
    }

    /** The account's transaction with the id (a recharge's txn_id or recharge_id; a money transfer's txn_id), or null. */
    private static JSONObject transaction(State state, Request r) throws Exception {
        String id = r.get("txn_id").trim();
        if (disputeType(r).equals("2")) {
            for (JSONObject t : state.dmtTransfers) {
                if (t.getString("customer_id").equals(r.user.customerId) && t.getString("txn_id").equals(id)) {
                    return t;
                }
            }
            return null;
        }
        for (JSONObject t : r.user.recharges) {
            if (t.getString("txn_id").equals(id) || t.getString("recharge_id").equals(id)) {
                return t;
            }
        }
        return null;
    }

    private static Integer raise(State state, Request r) throws Exception {
        JSONObject t = transaction(state, r);
        if (t == null || r.get("msg").trim().isEmpty()) {
            return RequestTypes.DISPUTE_NOT_RAISED;
        }
        for (JSONObject d : r.user.disputes) {
            if (d.getString("txn_id").equals(t.getString("txn_id")) && d.getString("dispute_type").equals(disputeType(r)) && !d.getString("status").equals("1")) {
                return RequestTypes.DISPUTE_ALREADY_RAISED;
            }
        }
        // The id counts every user's disputes plus one, so with 3 stored the new one gets "4".
        int id = 1;
        for (State.User u : state.users.values()) {
            id += u.disputes.size();
        }
        JSONObject d = new JSONObject().put("dispute_id", String.valueOf(id)).put("dispute_type", disputeType(r)).put("txn_id", t.getString("txn_id"))
                .put("dispute_message", r.get("msg").trim()).put("status", "3").put("admin_remark", "")
                .put("dispute_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        if (t.has("number")) {
            d.put("number", t.getString("number"));
        }
        r.user.disputes.add(d);
        return RequestTypes.DISPUTE_RAISED;
    }

    /** The company's act on a dispute: status "2" processing or "1" processed, with its remark; false when the account has no such dispute. */
    public static synchronized boolean resolveDispute(State state, State.User user, String disputeId, String status, String remark) throws Exception {
        for (JSONObject d : user.disputes) {
            if (d.getString("dispute_id").equals(disputeId)) {
                d.put("status", status).put("admin_remark", remark);
                return true;
            }
        }
        return false;
    }

    // ---- UTI PAN coupons --------------------------------------------------------------------------

    static synchronized JSONObject uti(State.User user) throws Exception {
        if (user.uti == null) {
            JSONObject seed = uti().getJSONObject("registered").optJSONObject(user.customerId);
            user.uti = seed == null ? new JSONObject().put("status", "0").put("psa_id", "").put("hard_copy_pending", "0").put("hard_copy_submitted", "0")
                    : new JSONObject(seed.toString()).put("status", "2");
        }
        return user.uti;
    }

    /** UTI's act on a submitted PSA registration: approved, so the account may buy coupons; false when none is submitted. */
    public static boolean approveUti(State.User user) throws Exception {
        JSONObject uti = uti(user);
        if (!uti.getString("status").equals("1")) {
            return false;
        }
        uti.put("status", "2");
        return true;
    }

    private static JSONObject purchase(State state, Request r) throws Exception {
        JSONObject uti = uti(r.user);
        BigDecimal quantity = number(r.get("quantity")), charges = number(r.get("charges"));
        boolean sold = false;
        JSONArray quantities = uti().getJSONArray("quantities");
        for (int i = 0; i < quantities.length(); i++) {
            sold |= quantities.get(i).toString().equals(r.get("quantity"));
        }
        if (!uti.getString("status").equals("2")) {
            return reply("2", "Register as a UTI PSA before buying coupons.");
        }
        // The charges must equal quantity times coupon_charge in value: with a charge of 107 and
        // quantity 2, only 214 passes. Because compareTo ignores scale, 214.00 passes too.
        if (!sold || charges.compareTo(quantity.multiply(new BigDecimal(uti().getString("coupon_charge")))) != 0) {
            return reply("2", "Invalid coupon quantity or charges.");
        }
        String remark = r.get("quantity") + " UTI PAN coupon(s) for PSA " + uti.getString("psa_id");
        // A false return from State.post is answered as an insufficient balance, and no coupon is
        // recorded.
        if (!state.post(r.user, BigDecimal.ZERO, charges, "UTI Coupon", remark)) {
            return reply("2", "Insufficient wallet balance.");
        }
        r.user.utiCoupons.add(new JSONObject().put("quantity", r.get("quantity")).put("charges", charges.setScale(2).toPlainString()).put("remark", remark)
                .put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())));
        uti.put("hard_copy_pending", String.valueOf(number(uti.getString("hard_copy_pending")).intValue() + quantity.intValue()));
        return reply("1", r.get("quantity") + " coupon(s) purchased. ₹ " + charges.setScale(2).toPlainString() + " debited from your wallet.");
    }

    // ---- helpers ----------------------------------------------------------------------------------

    private static BigDecimal number(String s) {
        try {
            return new BigDecimal(s.trim());
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    private static JSONObject reply(String status, String message) throws Exception {
        return new JSONObject().put("status", status).put("message", message);
    }

    private static JSONObject data() throws Exception {
        return new JSONObject(read("account_services.json"));
    }

    private static JSONObject uti() throws Exception {
        return data().getJSONObject("uti");
    }

    private static String read(String file) throws Exception {
        return new String(Files.readAllBytes(StandInServer.DATA.resolve(file)), StandardCharsets.UTF_8);
    }
}
