/*
 * Answers money-transfer requests in three reply shapes, one for each provider, using
 * data/dmt.json, which is read once and then cached, and remitter maps that seed fills with copies
 * of that file's entries. register adds the routes of the generic, second and third providers,
 * then the history, count, paged-list and wallet-summary routes. For each of the three shared
 * URLs, it first looks up the route already registered there and passes on any request that lacks
 * this provider's marker field. All three transfer routes call transfer, which returns either a
 * refusal message as a String or the booked history row as a JSONObject; each caller turns that
 * result into its own status codes.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.network.ApiUrls;
import app.network.RequestTypes;

/**
 * Money transfer through the generic provider, Eko and Netlink (jobs A14a, A14b, A14e). Each
 * provider keeps its own remitters (senders) by mobile number (State.dmtRemitters, ekoRemitters,
 * netlinkRemitters), seeded from data/dmt.json: name, verified flag, pending one-time code and
 * its reference, and the beneficiaries (code, name, account, IFSC, bank, mobile, verified flag).
 * A sender may send data/dmt.json's monthly_limit a calendar month. A new sender's code goes to
 * the outbox. Account verification reads the banks' records (bank_accounts of data/dmt.json).
 * A transfer (its PIN checked before by EnterPIN's VERIFY_PIN) is debited, amount plus charges,
 * from the account's DMT wallet (State.postWallet "dmt") and recorded in State.dmtTransfers,
 * which the DMT history lists; it earns the retailer commission_share percent of its charges in the
 * recharge wallet (DMT_MY_EARNING lists the transfers with their earnings); a short balance, a short limit or an amount under min_amount is
 * refused. Charges per mode (data/dmt.json "modes"): type "1" a percentage with a minimum, "2" a
 * flat charge. Each provider answers in its own reply shape and status codes, as its screens read
 * them. CHARGES_URL, TRANSFER_URL and ADD_BENEFICIARY are shared with other providers' screens:
 * this class answers Netlink's (marked by "dmt2" / "sender_id") and the generic provider's
 * (marked by "bene_mobile") requests and hands the others to the route registered before it.
 */
final class DmtRoutes {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static JSONObject data;

    private DmtRoutes() {
    }

    static synchronized JSONObject data() throws Exception {
        if (data == null) {
            try {
                data = new JSONObject(new String(Files.readAllBytes(StandInServer.DATA.resolve("dmt.json")), StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new IllegalStateException("cannot read dmt.json", e);
            }
        }
        return data;
    }

    static void seed(State state, Path dataDir) {
        try {
            seedRemitters(state);
        } catch (Exception e) {
            throw new IllegalStateException("cannot seed the remitters of dmt.json", e);
        }
    }

    private static void seedRemitters(State state) throws Exception {
        JSONObject seeds = data().getJSONObject("remitters");
        for (String provider : new String[]{"dmt", "eko", "netlink"}) {
            JSONArray list = seeds.getJSONArray(provider);
            for (int i = 0; i < list.length(); i++) {
                JSONObject remitter = new JSONObject(list.getJSONObject(i).toString());
                remitters(state, provider).put(remitter.getString("mobile"), remitter);
            }
        }
    }

    static Map<String, JSONObject> remitters(State state, String provider) {
        return provider.equals("dmt") ? state.dmtRemitters : provider.equals("eko") ? state.ekoRemitters : state.netlinkRemitters;
    }

    static void register(StandInServer server) {
        registerGeneric(server);
        registerEko(server);
        registerNetlink(server);
        // The DMT history of the account, all three providers, newest first.
        server.session(ApiUrls.DMT_TRANSACTION_HISTORY, r -> new JSONArray(history(server.state, r)).toString());
        server.session(ApiUrls.DMT_TRANSACTION_COUNT, r -> new JSONObject().put("count", String.valueOf(history(server.state, r).size())).toString());
        server.session(ApiUrls.DMT_TRANSACTION_LIST, r -> {
            List<JSONObject> rows = history(server.state, r);
            int offset = Math.max(0, parseInt(r.get("offset")));
            return new JSONArray(rows.subList(Math.min(offset, rows.size()), Math.min(offset + 20, rows.size()))).toString();
        });
        // The DMT wallet's ledger between the dates (either may be empty), newest first.
        server.session(ApiUrls.DMT_WALLET_SUMMARY, r -> {
            JSONArray rows = new JSONArray();
            for (int i = r.user.dmtLedger.size() - 1; i >= 0; i--) {
                JSONObject row = r.user.dmtLedger.get(i);
                if (inRange(row.getString("created_at"), r.get("from_date"), r.get("to_date"))) {
                    rows.put(new JSONObject(row.toString()).put("txn_id", row.optString("txn_id", "")));
                }
            }
            return rows.toString();
        });
    }

    // ---- the generic provider ----

    private static void registerGeneric(StandInServer server) {
        server.session(ApiUrls.DMT_MOBILE_VERIFICATION, r -> {
            JSONObject remitter = server.state.dmtRemitters.get(r.get("mobile_number"));
            if (remitter == null || !remitter.getString("verified").equals("1")) {
                return status(RequestTypes.TYPE_ALIAS_C0, "Sender " + r.get("mobile_number") + " is not registered. Register the sender to continue.").toString();
            }
            return status(RequestTypes.TYPE_ALIAS_B0, "Sender verified").put("name", remitter.getString("name")).toString();
        });
        server.session(ApiUrls.DMT_SENDER_REGISTRATION, r -> {
            String mobile = r.get("mobile_number"), name = r.get("name").trim();
            JSONObject remitter = server.state.dmtRemitters.get(mobile);
            if (!mobile.matches("[6-9][0-9]{9}") || name.isEmpty()) {
                return status(RequestTypes.REGISTRATION_FAILED, "Enter a valid mobile number and the sender's name.").toString();
            }
            if (remitter != null && remitter.getString("verified").equals("1")) {
                return status(RequestTypes.REGISTRATION_FAILED, "Sender " + mobile + " is already registered.").toString();
            }
            remitter = newRemitter(server.state, "dmt", mobile, name);
            String ref = sendCode(server.state, remitter, "money transfer");
            return status(RequestTypes.REGISTRATION_SUCCESS, "A verification code was sent to " + mobile + ".").put("reference_number", ref).toString();
        });
        server.session(ApiUrls.DMT_VERIFY_OTP, r -> {
            JSONObject remitter = byReference(server.state.dmtRemitters, r.get("reference_number"));
            if (remitter == null) {
                return status(RequestTypes.OTP_FAILED, "The verification request has expired. Register the sender again.").toString();
            }
            if (!remitter.optString("otp").equals(r.get("otp"))) {
                return status(RequestTypes.OTP_INVALID, "Invalid verification code.").toString();
            }
            remitter.put("verified", "1").remove("otp");
            return status(RequestTypes.OTP_VERIFIED, "Sender " + remitter.getString("name") + " is verified.").toString();
        });
        server.session(ApiUrls.DMT_RESEND_OTP, r -> {
            JSONObject remitter = byReference(server.state.dmtRemitters, r.get("ref_id"));
            if (remitter == null) {
                return status(RequestTypes.OTP_RESEND_FAILED, "The verification request has expired.").toString();
            }
            resendCode(server.state, remitter, "money transfer");
            return status(RequestTypes.OTP_RESENT, "A new verification code was sent to " + remitter.getString("mobile") + ".").toString();
        });
        server.session(ApiUrls.GET_BENEFICIARIES, r -> {
            JSONObject remitter = verified(server.state.dmtRemitters, r.get("mobile_number"));
            if (remitter == null) {
                return status(RequestTypes.NOT_FOUND, "Sender not registered").toString();
            }
            BigDecimal limit = limit();
            JSONArray list = new JSONArray();
            for (JSONObject b : beneficiaries(remitter)) {
                list.put(new JSONObject().put("BeneficiaryCode", b.getString("code")).put("BeneficiaryName", b.getString("name"))
                        .put("AccountNumber", b.getString("account_number")).put("AccountType", "Savings").put("IFSC", b.getString("ifsc"))
                        .put("Bankname", b.getString("bank_name")));
            }
            return status(RequestTypes.SUCCESS, "")
                    .put("sender", new JSONObject().put("balance", limit.subtract(used(server.state, "dmt", remitter)).toPlainString()).put("max_limit", limit.toPlainString()))
                    .put("beneficiary", new JSONObject().put("Beneficiary", list)).toString();
        });
        server.session(ApiUrls.DELETE_BENEFICIARY, r -> {
            JSONObject remitter = verified(server.state.dmtRemitters, r.get("mobile_number"));
            if (remitter == null || !delete(remitter, r.get("code"))) {
                return status(RequestTypes.BENEFICIARY_NOT_DELETED, "No beneficiary " + r.get("code") + " for this sender.").toString();
            }
            return status(RequestTypes.BENEFICIARY_DELETED, "Beneficiary deleted").toString();
        });
        StandInServer.Route otherAdd = server.route(ApiUrls.ADD_BENEFICIARY);
        server.session(ApiUrls.ADD_BENEFICIARY, r -> {
            if (!r.has("bene_mobile")) {
                return handOn(otherAdd, r);
            }
            JSONObject remitter = verified(server.state.dmtRemitters, r.get("mobile_number"));
            JSONObject bank = bank("bank_id", r.get("bank_id"));
            String error = remitter == null ? "Sender not registered." : bank == null ? "Unknown bank." : checkAccount(remitter, r.get("account_number"), r.get("ifsc"));
            if (error != null) {
                return status(RequestTypes.BENEFICIARY_NOT_ADDED, error).toString();
            }
            addBeneficiary(remitter, "B", r.get("bene_name"), r.get("account_number"), r.get("ifsc"), bank, r.get("bene_mobile"));
            return status(RequestTypes.BENEFICIARY_ADDED, "Beneficiary " + r.get("bene_name") + " added").toString();
        });
        server.session(ApiUrls.DMT_BANK_LIST, r -> {
            JSONArray banks = new JSONArray();
            for (JSONObject bank : list(data().getJSONArray("banks"))) {
                banks.put(new JSONObject(bank.toString()));
            }
            return banks.toString();
        });
        // DMT_VERIFY_ACCOUNT: the bank's record of the account (the IFSC sent as bank_code).
        server.session(ApiUrls.DMT_VERIFY_ACCOUNT, r -> {
            String holder = holder(r.get("account_number"), r.get("bank_code"));
            return holder == null ? status(RequestTypes.FAILED, "Account " + r.get("account_number") + " not found at " + r.get("bank_code") + ".").toString()
                    : status(RequestTypes.SUCCESS, "Account verified: " + holder).put("name", holder).toString();
        });
        server.session(ApiUrls.DMT_MY_EARNING, r -> myEarning(server.state, r));
        server.session(ApiUrls.GET_DMT_MODES, r -> {
            JSONArray modes = new JSONArray();
            for (JSONObject mode : list(data().getJSONArray("modes"))) {
                JSONObject m = mode;
                modes.put(new JSONObject().put("operator_id", m.getString("operator_id")).put("operator_name", m.getString("operator_name")));
            }
            return modes.toString();
        });
        // DMT_CHARGES: with a mode (operator_id), the charges of one transfer; without, the
        // charges table (DMTCharges).
        server.session(ApiUrls.DMT_CHARGES, r -> {
            if (!r.has("operator_id")) {
                JSONArray table = new JSONArray();
                for (JSONObject mode : list(data().getJSONArray("modes"))) {
                    JSONObject m = mode;
                    table.put(new JSONObject().put("operator_name", m.getString("operator_name")).put("commission_surcharge", m.getString("charge"))
                            .put("type", m.getString("type")).put("status", "1"));
                }
                return table.toString();
            }
            BigDecimal amount = amount(r.get("amount"));
            BigDecimal charge = charge(r.get("operator_id"), amount);
            if (charge == null || amount.signum() <= 0) {
                return status(RequestTypes.CHARGES_FAILED, "Select a transfer mode and enter an amount.").toString();
            }
            BigDecimal gst = charge.multiply(new BigDecimal("18")).divide(new BigDecimal("118"), 2, RoundingMode.HALF_UP);
            return status(RequestTypes.CHARGES_SUCCESS, "").put("message", new JSONObject().put("amount", money(amount)).put("ccf", money(charge))
                    .put("ezypay_charges", money(charge.subtract(gst))).put("gst", money(gst)).put("commission_without_gst", money(commission(charge))).put("commission_with_gst", money(commission(charge)))
                    .put("tds", "0.00").put("charges_gst", money(gst)).put("commission_gst", "0.00")).toString();
        });
        server.session(ApiUrls.DMT_TRANSFER, r -> {
            JSONObject remitter = verified(server.state.dmtRemitters, r.get("mobile_number"));
            JSONObject beneficiary = remitter == null ? null : beneficiary(remitter, r.get("bene_code"));
            Object result = transfer(server.state, r.user, "dmt", remitter, beneficiary, r.get("operator_id"), amount(r.get("amount")));
            if (result instanceof String) {
                return status(RequestTypes.TRANSFER_FAILED, (String) result).toString();
            }
            JSONObject row = (JSONObject) result;
            return status(RequestTypes.TRANSFER_SUCCESS, row.getString("description"))
                    .put("details", new JSONObject().put("ref_no", row.getString("ref_no")).put("txn_id", row.getString("txn_id")))
                    .put("success", row.getString("amount")).put("failed", "0").put("errors", new JSONArray()).toString();
        });
    }

    // ---- Eko ----

    private static void registerEko(StandInServer server) {
        // EKO_CUSTOMER_INFO: "1" not registered, "3" registered but not verified (a new code is
        // sent), "2" verified, with the month's limits.
        server.session(ApiUrls.EKO_CUSTOMER_INFO, r -> {
            JSONObject remitter = server.state.ekoRemitters.get(r.get("mobile_number"));
            if (remitter == null) {
                return status("1", "Customer " + r.get("mobile_number") + " is not registered with Eko. Register the customer.").toString();
            }
            if (!remitter.getString("verified").equals("1")) {
                String ref = sendCode(server.state, remitter, "Eko money transfer");
                return status("3", "Verify the customer's mobile number: a code was sent to " + remitter.getString("mobile") + ".")
                        .put("data", new JSONObject().put("otp_ref_id", ref)).toString();
            }
            BigDecimal limit = limit(), used = used(server.state, "eko", remitter);
            return status("2", "Customer found").put("data", new JSONObject().put("mobile", remitter.getString("mobile")).put("name", remitter.getString("name"))
                    .put("used_limit", used.toPlainString()).put("total_limit", limit.toPlainString()).put("available_limit", limit.subtract(used).toPlainString())).toString();
        });
        server.session(ApiUrls.EKO_CUSTOMER_REGISTRATION, r -> {
            String mobile = r.get("mobile_number"), name = r.get("name").trim();
            JSONObject remitter = server.state.ekoRemitters.get(mobile);
            if (remitter != null && remitter.getString("verified").equals("1")) {
                return status("2", "Customer " + mobile + " is already registered.").toString();
            }
            if (!mobile.matches("[6-9][0-9]{9}") || name.isEmpty() || !r.get("dob").matches("[0-9]{4}-[0-9]{2}-[0-9]{2}") || r.get("address").trim().isEmpty()) {
                return status("2", "Enter the customer's mobile number, name, birth date and address.").toString();
            }
            remitter = newRemitter(server.state, "eko", mobile, name).put("dob", r.get("dob")).put("address", r.get("address").trim());
            String ref = sendCode(server.state, remitter, "Eko money transfer");
            return status("1", "Customer registered: a verification code was sent to " + mobile + ".").put("data", new JSONObject().put("otp_ref_id", ref)).toString();
        });
        server.session(ApiUrls.EKO_VERIFY_OTP, r -> {
            JSONObject remitter = server.state.ekoRemitters.get(r.get("mobile_number"));
            if (remitter == null || !remitter.optString("otp_ref").equals(r.get("ref_no")) || !remitter.optString("otp").equals(r.get("otp"))) {
                return status("1", "Invalid verification code.").toString();
            }
            remitter.put("verified", "1").remove("otp");
            return status("2", "Customer " + remitter.getString("name") + " is verified.").toString();
        });
        server.session(ApiUrls.EKO_RESEND_OTP, r -> {
            JSONObject remitter = server.state.ekoRemitters.get(r.get("mobile_number"));
            if (remitter == null) {
                return status("3", "Customer " + r.get("mobile_number") + " is not registered.").toString();
            }
            if (remitter.getString("verified").equals("1")) {
                return status("1", "Customer " + remitter.getString("mobile") + " is already verified.").toString();
            }
            String ref = sendCode(server.state, remitter, "Eko money transfer");
            return status("2", "A new verification code was sent to " + remitter.getString("mobile") + ".").put("data", new JSONObject().put("otp_ref_id", ref)).toString();
        });
        server.session(ApiUrls.EKO_GET_RECIPIENTS, r -> {
            JSONObject remitter = verified(server.state.ekoRemitters, r.get("mobile_number"));
            if (remitter == null) {
                return status("3", "Customer " + r.get("mobile_number") + " is not verified.").toString();
            }
            JSONArray list = new JSONArray();
            for (JSONObject b : beneficiaries(remitter)) {
                list.put(new JSONObject().put("recipient_id", b.getString("code")).put("bank", b.getString("bank_name")).put("recipient_mobile", b.getString("mobile"))
                        .put("recipient_name", b.getString("name")).put("ifsc", b.getString("ifsc")).put("account", b.getString("account_number")));
            }
            return status("2", list.length() + " recipients").put("data", new JSONObject().put("recipient_list", list)).toString();
        });
        server.session(ApiUrls.EKO_BANK_LIST, r -> {
            JSONArray banks = new JSONArray();
            for (JSONObject bank : list(data().getJSONArray("banks"))) {
                JSONObject b = bank;
                banks.put(new JSONObject().put("bank_id", b.getString("bank_id")).put("bank_name", b.getString("bank_name")).put("ifsc", b.getString("ifsc")));
            }
            return banks.toString();
        });
        server.session(ApiUrls.EKO_VERIFY_ACCOUNT, r -> {
            String holder = holder(r.get("account_number"), r.get("ifsc_code"));
            return holder == null ? status("2", "Account " + r.get("account_number") + " not found at " + r.get("ifsc_code") + ".").toString()
                    : status("1", "Account verified").put("name", holder).toString();
        });
        server.session(ApiUrls.EKO_ADD_RECIPIENT, r -> {
            JSONObject remitter = verified(server.state.ekoRemitters, r.get("mobile_number"));
            JSONObject bank = bank("bank_id", r.get("bank"));
            String error = remitter == null ? "Customer not verified." : bank == null ? "Unknown bank." : checkAccount(remitter, r.get("account_number"), r.get("ifsc"));
            if (error != null) {
                return status("1", error).toString();
            }
            addBeneficiary(remitter, "R", r.get("bene_name"), r.get("account_number"), r.get("ifsc"), bank, r.get("bene_mobile"));
            return status("2", "Recipient " + r.get("bene_name") + " added").toString();
        });
        server.session(ApiUrls.VIEW_CHARGES, r -> {
            BigDecimal amount = amount(r.get("amount")), charge = charge(r.get("mode"), amount);
            if (charge == null || amount.signum() <= 0) {
                return status(RequestTypes.TYPE_ALIAS_R0, "Select a transfer mode and enter an amount.").toString();
            }
            return status(RequestTypes.TYPE_ALIAS_Q0, "").put("message", new JSONObject().put("amount", money(amount)).put("charges", money(charge))).toString();
        });
        server.session(ApiUrls.EKO_MONEY_TRANSFER, r -> {
            JSONObject remitter = verified(server.state.ekoRemitters, r.get("mobile_number"));
            JSONObject beneficiary = remitter == null ? null : beneficiary(remitter, r.get("recipient_id"));
            return transferReply(transfer(server.state, r.user, "eko", remitter, beneficiary, r.get("mode"), amount(r.get("amount"))));
        });
    }

    // ---- Netlink ----

    private static void registerNetlink(StandInServer server) {
        server.session(ApiUrls.NETLINK_SENDER_VERIFICATION, r -> {
            JSONObject remitter = verified(server.state.netlinkRemitters, r.get("mobile_number"));
            if (remitter == null) {
                return status("2", "Sender " + r.get("mobile_number") + " is not registered. Register the sender.").toString();
            }
            BigDecimal used = used(server.state, "netlink", remitter);
            return status("1", "Sender found").put("name", remitter.getString("name")).put("mobile", remitter.getString("mobile"))
                    .put("senderID", remitter.getString("sender_id")).put("remainingLimit", limit().subtract(used).toPlainString()).put("consumed", used.toPlainString()).toString();
        });
        // SENDER_REGISTRATION_URL: Netlink registers a sender at once; the sender is told by SMS.
        server.session(ApiUrls.SENDER_REGISTRATION_URL, r -> {
            String mobile = r.get("mobile_number"), name = r.get("name").trim();
            if (verified(server.state.netlinkRemitters, mobile) != null) {
                return status("2", "Sender " + mobile + " is already registered.").toString();
            }
            if (!mobile.matches("[6-9][0-9]{9}") || name.isEmpty()) {
                return status("2", "Enter a valid mobile number and the sender's name.").toString();
            }
            JSONObject remitter = newRemitter(server.state, "netlink", mobile, name).put("verified", "1");
            server.state.outbox.add(mobile + ": you are registered for money transfer with Netlink, sender id " + remitter.getString("sender_id"));
            return status("1", "Sender " + name + " registered").toString();
        });
        server.session(ApiUrls.NETLINK_BENEFICIARIES, r -> {
            JSONObject remitter = verified(server.state.netlinkRemitters, r.get("mobile_number"));
            if (remitter == null) {
                return status("2", "Sender not registered").toString();
            }
            JSONArray list = new JSONArray();
            for (JSONObject b : beneficiaries(remitter)) {
                list.put(new JSONObject().put("name", b.getString("name")).put("mobile", b.getString("mobile")).put("bankName", b.getString("bank_name"))
                        .put("accountNo", b.getString("account_number")).put("ifsc", b.getString("ifsc")).put("beneficiaryID", b.getString("code"))
                        .put("senderID", remitter.getString("sender_id")));
            }
            return status("1", "").put("list", list).toString();
        });
        server.session(ApiUrls.NETLINK_DELETE_BENEFICIARY, r -> {
            JSONObject remitter = verified(server.state.netlinkRemitters, r.get("mobile_number"));
            if (remitter == null || !delete(remitter, r.get("bene_id"))) {
                return status("2", "No beneficiary " + r.get("bene_id") + " for this sender.").toString();
            }
            return status("1", "Beneficiary deleted").toString();
        });
        server.session(ApiUrls.NETLINK_BANK_LIST, r -> {
            JSONArray list = new JSONArray();
            for (JSONObject bank : list(data().getJSONArray("banks"))) {
                JSONObject b = bank;
                list.put(new JSONObject().put("name", b.getString("bank_name")).put("bankID", b.getString("bank_id")).put("defaultIFSC", b.getString("ifsc")));
            }
            return status("1", "").put("list", list).toString();
        });
        server.session(ApiUrls.NETLINK_VERIFY_ACCOUNT, r -> {
            String holder = holder(r.get("account_number"), r.get("ifsc"));
            return holder == null ? status("2", "Account " + r.get("account_number") + " not found at " + r.get("ifsc") + ".").toString()
                    : status("1", "Account verified").put("name", holder).toString();
        });
        server.session(ApiUrls.NETLINK_ADD_BENEFICIARY, r -> {
            JSONObject remitter = verified(server.state.netlinkRemitters, r.get("mobile_number"));
            JSONObject bank = bank("bank_id", r.get("bank"));
            String error = remitter == null || !remitter.getString("sender_id").equals(r.get("sender_id")) ? "Sender not registered."
                    : bank == null ? "Unknown bank." : checkAccount(remitter, r.get("account_number"), r.get("ifsc"));
            if (error != null) {
                return status("2", error).toString();
            }
            addBeneficiary(remitter, "N", r.get("bene_name"), r.get("account_number"), r.get("ifsc"), bank, "");
            return status("1", "Beneficiary " + r.get("bene_name") + " added").toString();
        });
        StandInServer.Route otherCharges = server.route(ApiUrls.CHARGES_URL);
        server.session(ApiUrls.CHARGES_URL, r -> {
            if (!r.has("dmt2")) {
                return handOn(otherCharges, r);
            }
            BigDecimal amount = amount(r.get("amount")), charge = charge(r.get("mode"), amount);
            if (charge == null || amount.signum() <= 0) {
                return status(RequestTypes.CHARGES_NOT_FOUND, "Enter an amount.").toString();
            }
            return status(RequestTypes.CHARGES_FOUND, "").put("message", new JSONObject().put("amount", money(amount)).put("charges", money(charge))).toString();
        });
        StandInServer.Route otherTransfer = server.route(ApiUrls.TRANSFER_URL);
        server.session(ApiUrls.TRANSFER_URL, r -> {
            if (!r.has("sender_id")) {
                return handOn(otherTransfer, r);
            }
            JSONObject remitter = verified(server.state.netlinkRemitters, r.get("mobile_number"));
            JSONObject beneficiary = remitter == null || !remitter.getString("sender_id").equals(r.get("sender_id")) ? null : beneficiary(remitter, r.get("beneficiary_id"));
            // Netlink sends by IMPS (mode 1).
            return transferReply(transfer(server.state, r.user, "netlink", remitter, beneficiary, "1", amount(r.get("amount"))));
        });
    }

    // ---- the rules the providers share ----

    /**
     * Checks and books one transfer: the sender and beneficiary, the mode, the smallest amount,
     * the sender's monthly limit and the DMT wallet (amount plus charges). Returns the history row,
     * or the reason it was refused.
     */
    static Object transfer(State state, State.User user, String provider, JSONObject remitter, JSONObject beneficiary, String modeId, BigDecimal amount) throws Exception {
        if (remitter == null) {
            return "Sender not registered.";
        }
        if (beneficiary == null) {
            return "Beneficiary not found for this sender.";
        }
        JSONObject mode = mode(modeId);
        if (mode == null) {
            return "Select a transfer mode.";
        }
        BigDecimal min = new BigDecimal(data().getString("min_amount"));
        if (amount.compareTo(min) < 0) {
            return "The smallest transfer is ₹ " + min.toPlainString() + ".";
        }
        BigDecimal left = limit().subtract(used(state, provider, remitter));
        if (amount.compareTo(left) > 0) {
            return "The sender's monthly limit allows ₹ " + left.toPlainString() + " more.";
        }
        BigDecimal charge = charge(modeId, amount);
        String txnId = "DMT" + (100001 + state.dmtTransfers.size());
        String remark = "Money transfer " + txnId + " to " + beneficiary.getString("name") + " A/c " + beneficiary.getString("account_number");
        if (!state.postWallet(user, "dmt", BigDecimal.ZERO, amount.add(charge), "dmt_transfer", remark)) {
            return "Insufficient DMT wallet balance: the transfer needs ₹ " + money(amount.add(charge)) + ".";
        }
        user.dmtLedger.get(user.dmtLedger.size() - 1).put("txn_id", txnId);
        BigDecimal commission = commission(charge);
        if (commission.signum() > 0) {
            state.post(user, commission, BigDecimal.ZERO, "DMT commission", "Commission on money transfer " + txnId);
        }
        JSONObject row = new JSONObject().put("customer_id", user.customerId).put("provider", provider).put("sender_mobile", remitter.getString("mobile"))
                .put("sender", remitter.getString("name") + " (" + remitter.getString("mobile") + ")").put("account_number", beneficiary.getString("account_number"))
                .put("amount", money(amount)).put("charges", money(charge)).put("commission", money(commission)).put("gst", "0.00").put("tds", "0.00").put("status", "1")
                .put("ref_no", String.format("%012d", Math.floorMod(RANDOM.nextLong(), 1000000000000L))).put("txn_id", txnId)
                .put("description", "₹ " + money(amount) + " sent to " + beneficiary.getString("name") + " by " + mode.getString("operator_name"))
                .put("banking_name", beneficiary.getString("name")).put("name", beneficiary.getString("bank_name"))
                .put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())).put("operator_name", mode.getString("operator_name"));
        state.dmtTransfers.add(row);
        return row;
    }

    /** Eko's and Netlink's transfer reply: "1" with res {ref_no, txn_id}, else "2". */
    private static String transferReply(Object result) throws Exception {
        if (result instanceof String) {
            return status("2", (String) result).toString();
        }
        JSONObject row = (JSONObject) result;
        return status("1", row.getString("description")).put("res", new JSONObject().put("ref_no", row.getString("ref_no")).put("txn_id", row.getString("txn_id"))).toString();
    }

    private static List<JSONObject> history(State state, Request r) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        String id = r.get("transaction_id").trim();
        for (int i = state.dmtTransfers.size() - 1; i >= 0; i--) {
            JSONObject row = state.dmtTransfers.get(i);
            if (row.getString("customer_id").equals(r.user.customerId) && inRange(row.getString("created_at"), r.get("from_date"), r.get("to_date"))
                    && (id.isEmpty() || id.equals(row.getString("txn_id")) || id.equals(row.getString("ref_no")))) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static boolean inRange(String createdAt, String from, String to) throws Exception {
        String day = createdAt.length() >= 10 ? createdAt.substring(0, 10) : createdAt;
        return (from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0);
    }

    /** What the sender has sent through the provider this calendar month. */
    static BigDecimal used(State state, String provider, JSONObject remitter) throws Exception {
        String month = new SimpleDateFormat("yyyy-MM", Locale.US).format(new Date());
        BigDecimal used = BigDecimal.ZERO;
        for (JSONObject row : state.dmtTransfers) {
            if (row.getString("provider").equals(provider) && row.getString("sender_mobile").equals(remitter.getString("mobile"))
                    && row.getString("created_at").startsWith(month) && row.getString("status").equals("1")) {
                used = used.add(new BigDecimal(row.getString("amount")));
            }
        }
        return used.stripTrailingZeros().scale() <= 0 ? used.setScale(0, RoundingMode.UNNECESSARY) : used;
    }

    static BigDecimal limit() throws Exception {
        return new BigDecimal(data().getString("monthly_limit"));
    }

    private static JSONObject newRemitter(State state, String provider, String mobile, String name) throws Exception {
        JSONObject remitter = remitters(state, provider).get(mobile);
        if (remitter == null) {
            remitter = new JSONObject().put("mobile", mobile).put("beneficiaries", new JSONArray());
            remitters(state, provider).put(mobile, remitter);
        }
        return remitter.put("name", name).put("verified", "0").put("sender_id", "S" + mobile.substring(4) + remitters(state, provider).size());
    }

    /** A new code and reference for the sender; the code goes by SMS (the outbox). */
    private static String sendCode(State state, JSONObject remitter, String service) throws Exception {
        remitter.put("otp_ref", State.hex(6));
        resendCode(state, remitter, service);
        return remitter.getString("otp_ref");
    }

    private static void resendCode(State state, JSONObject remitter, String service) throws Exception {
        String code = state.newCode("dmt:" + remitter.getString("mobile"), 6);
        remitter.put("otp", code);
        state.outbox.add(remitter.getString("mobile") + ": your " + service + " sender verification code is " + code);
    }

    private static JSONObject byReference(Map<String, JSONObject> remitters, String ref) throws Exception {
        for (JSONObject remitter : remitters.values()) {
            if (!ref.isEmpty() && ref.equals(remitter.optString("otp_ref"))) {
                return remitter;
            }
        }
        return null;
    }

    private static JSONObject verified(Map<String, JSONObject> remitters, String mobile) throws Exception {
        JSONObject remitter = remitters.get(mobile);
        return remitter != null && remitter.getString("verified").equals("1") ? remitter : null;
    }

    private static List<JSONObject> beneficiaries(JSONObject remitter) throws Exception {
        return list(remitter.getJSONArray("beneficiaries"));
    }

    private static List<JSONObject> list(JSONArray array) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private static JSONObject beneficiary(JSONObject remitter, String code) throws Exception {
        for (JSONObject b : beneficiaries(remitter)) {
            if (b.getString("code").equals(code)) {
                return b;
            }
        }
        return null;
    }

    private static boolean delete(JSONObject remitter, String code) throws Exception {
        JSONArray array = remitter.getJSONArray("beneficiaries");
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).getString("code").equals(code)) {
                array.remove(i);
                return true;
            }
        }
        return false;
    }

    /** Why the account can't be added for the sender, or null. */
    private static String checkAccount(JSONObject remitter, String account, String ifsc) throws Exception {
        if (!account.matches("[0-9]{9,18}")) {
            return "Enter a valid account number.";
        }
        if (!ifsc.matches("[A-Z]{4}0[A-Z0-9]{6}")) {
            return "Enter a valid IFSC code.";
        }
        for (JSONObject b : beneficiaries(remitter)) {
            if (b.getString("account_number").equals(account)) {
                return "Account " + account + " is already a beneficiary of this sender.";
            }
        }
        return null;
    }

    /** Adds the beneficiary; it is verified when the bank's record of the account names the same holder. */
    private static void addBeneficiary(JSONObject remitter, String prefix, String name, String account, String ifsc, JSONObject bank, String mobile) throws Exception {
        int next = 1;
        for (JSONObject b : beneficiaries(remitter)) {
            next = Math.max(next, parseInt(b.getString("code").substring(1)) + 1);
        }
        String holder = holder(account, ifsc);
        remitter.getJSONArray("beneficiaries").put(new JSONObject().put("code", prefix + Math.max(next, 4001)).put("name", name.trim()).put("account_number", account)
                .put("ifsc", ifsc).put("bank_id", bank.getString("bank_id")).put("bank_name", bank.getString("bank_name")).put("mobile", mobile)
                .put("verified", holder != null && holder.equalsIgnoreCase(name.trim()) ? "1" : "0"));
    }

    /** The account holder's name in the banks' records (the account at the IFSC's bank), or null. */
    static String holder(String account, String ifsc) throws Exception {
        for (JSONObject a : list(data().getJSONArray("bank_accounts"))) {
            JSONObject record = a;
            if (record.getString("account_number").equals(account) && ifsc.length() >= 4 && record.getString("ifsc").startsWith(ifsc.substring(0, 4))) {
                return record.getString("name");
            }
        }
        return null;
    }

    private static JSONObject bank(String key, String value) throws Exception {
        for (JSONObject b : list(data().getJSONArray("banks"))) {
            if (b.getString(key).equals(value)) {
                return b;
            }
        }
        return null;
    }

    private static JSONObject mode(String id) throws Exception {
        for (JSONObject m : list(data().getJSONArray("modes"))) {
            if (m.getString("operator_id").equals(id)) {
                return m;
            }
        }
        return null;
    }

    /** The charges of a transfer by the mode, or null for an unknown mode. */
    static BigDecimal charge(String modeId, BigDecimal amount) throws Exception {
        JSONObject mode = mode(modeId);
        if (mode == null) {
            return null;
        }
        BigDecimal charge = new BigDecimal(mode.getString("charge"));
        if (mode.getString("type").equals("1")) {
            charge = amount.multiply(charge).divide(new BigDecimal("100"), 2, RoundingMode.HALF_UP).max(new BigDecimal(mode.getString("min_charge")));
        }
        return charge.setScale(2, RoundingMode.HALF_UP);
    }

    /** What the retailer earns on a transfer: data/dmt.json's commission_share percent of its charges, paid into the recharge wallet. */
    static BigDecimal commission(BigDecimal charge) throws Exception {
        return charge.multiply(new BigDecimal(data().getString("commission_share"))).divide(new BigDecimal("100"), 2, RoundingMode.HALF_UP);
    }

    /**
     * DMT_MY_EARNING: the account's successful transfers, newest first, each with what it earned, in
     * MY_EARNING's row shape (number: the sender's mobile, which the search matches; recharge_amount:
     * the amount; credit_amount: the commission), within the dates.
     */
    private static String myEarning(State state, Request r) throws Exception {
        JSONArray rows = new JSONArray();
        String sender = r.get("number").trim();
        for (int i = state.dmtTransfers.size() - 1; i >= 0; i--) {
            JSONObject t = state.dmtTransfers.get(i);
            if (t.getString("customer_id").equals(r.user.customerId) && t.getString("status").equals("1") && inRange(t.getString("created_at"), r.get("from_date"), r.get("to_date"))
                    && (sender.isEmpty() || sender.equals(t.getString("sender_mobile")))) {
                rows.put(new JSONObject().put("number", t.getString("sender_mobile")).put("recharge_amount", t.getString("amount"))
                        .put("operator_id", t.getString("provider")).put("operator_name", t.getString("operator_name") + " to " + t.getString("banking_name"))
                        .put("service", "Money Transfer").put("credit_amount", t.optString("commission", "0.00")).put("debit_amount", "0.00")
                        .put("txn_id", t.getString("txn_id")).put("recharge_date", t.getString("created_at")).put("name", t.getString("sender").replaceAll(" \\(.*", "")).put("icon", ""));
            }
        }
        return rows.toString();
    }

    private static String handOn(StandInServer.Route other, Request r) throws Exception {
        return other == null ? RequestTypes.INVALID_REQUEST.toString() : other.handle(r);
    }

    private static JSONObject status(Object status, String message) throws Exception {
        return new JSONObject().put("status", status.toString()).put("message", message);
    }

    private static BigDecimal amount(String text) throws Exception {
        try {
            return new BigDecimal(text.trim());
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    private static String money(BigDecimal amount) throws Exception {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static int parseInt(String text) throws Exception {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
