package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.network.ApiUrls;
import app.network.RequestTypes;

/**
 * Money transfer through Go Processing, InstantPay and Teldevik (jobs A14c, A14d, A14f). Each
 * provider keeps its remitters (senders) by mobile number (State.gpRemitters, instpayRemitters,
 * teldevikRemitters), seeded from data/dmt_providers.json: name, verified flag and the
 * beneficiaries (code, name, account number or UPI id, IFSC, bank, mobile, verified flag, and for
 * GP an active flag). One-time codes go by SMS (State.outbox, the code last) and wait in
 * State.gpCodes (by trans_id: what the code confirms), instpayCodes (a transfer's code, by the
 * account) and teldevikCodes (a registration's code, by stateresp). Banks, bank records of the
 * accounts, transfer modes, charges, the monthly limit and the booking of a transfer (DMT wallet
 * debited amount plus charges, row in the DMT history) are DmtRoutes' (data/dmt.json); UPI ids
 * and their holders are in data/dmt_providers.json. ADD_BENEFICIARY, RESEND_OTP, CHARGES_URL,
 * TRANSFER_URL and SEND_OTP_URL are shared addresses: this class answers its screens' requests
 * (told apart by their fields) and hands the others to the route registered before it.
 */
final class DmtProviderRoutes {

    private static JSONObject data;

    private DmtProviderRoutes() {
    }

    static synchronized JSONObject data() {
        if (data == null) {
            try {
                data = new JSONObject(new String(Files.readAllBytes(StandInServer.DATA.resolve("dmt_providers.json")), StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new IllegalStateException("cannot read dmt_providers.json", e);
            }
        }
        return data;
    }

    /** A fresh copy of the provider's seeded remitters, by mobile number. */
    static Map<String, JSONObject> seed(String provider) {
        Map<String, JSONObject> remitters = new LinkedHashMap<>();
        try {
        JSONArray list = data().getJSONObject("remitters").getJSONArray(provider);
        for (int i = 0; i < list.length(); i++) {
            JSONObject remitter = new JSONObject(list.getJSONObject(i).toString());
            remitters.put(remitter.getString("mobile"), remitter);
        }
        } catch (Exception e) {
            throw new IllegalStateException("cannot seed the " + provider + " remitters of dmt_providers.json", e);
        }
        return remitters;
    }

    static void register(StandInServer server) {
        registerGp(server);
        registerInstPay(server);
        registerTeldevik(server);
    }

    // ---- Go Processing ----

    private static void registerGp(StandInServer server) {
        server.session(ApiUrls.GP_MOBILE_VERIFICATION, r -> {
            String mobile = r.get("mobile_number");
            JSONObject remitter = server.state.gpRemitters.get(mobile);
            if (!mobile.matches("[6-9][0-9]{9}")) {
                return status(RequestTypes.SENDER_NOTICE, "Enter a valid 10-digit mobile number.").toString();
            }
            if (remitter == null) {
                return status(RequestTypes.SENDER_NOT_REGISTERED, "Sender " + mobile + " is not registered. Continue to register the sender.").toString();
            }
            if (remitter.getString("verified").equals("1")) {
                return status(RequestTypes.SENDER_VERIFIED, "Sender " + remitter.getString("name") + " verified").put("otp", "0").toString();
            }
            String transId = gpCode(server.state, r.user, "sender", mobile, new JSONObject());
            return status(RequestTypes.SENDER_VERIFIED, "Enter the code sent to " + mobile + " to verify the sender").put("otp", "1").put("trans_id", transId).toString();
        });
        server.session(ApiUrls.GP_VERIFY_OTP, r -> {
            JSONObject pending = gpPending(server.state, r, "sender");
            if (pending == null || !pending.getString("code").equals(r.get("otp"))) {
                return status(RequestTypes.FAILED, "Invalid verification code.").toString();
            }
            JSONObject remitter = server.state.gpRemitters.get(pending.getString("mobile")).put("verified", "1");
            server.state.gpCodes.remove(r.get("trans_id"));
            return gpList(server.state, remitter, status(RequestTypes.SUCCESS, "Sender verified")).toString();
        });
        server.session(ApiUrls.GP_RESEND_OTP, r -> gpResend(server.state, r, RequestTypes.OTP_RESENT, RequestTypes.OTP_RESEND_FAILED));
        server.session(ApiUrls.GP_RESEND_BENEFICIARY_OTP, r -> gpResend(server.state, r, RequestTypes.OTP_RESENT, RequestTypes.OTP_RESEND_FAILED));
        StandInServer.Route otherResend = server.route(ApiUrls.RESEND_OTP);
        server.session(ApiUrls.RESEND_OTP, r -> server.state.gpCodes.containsKey(r.get("trans_id"))
                ? gpResend(server.state, r, RequestTypes.RESEND_OTP_SUCCESS, RequestTypes.RESEND_OTP_FAILED) : handOn(otherResend, r));
        server.session(ApiUrls.STATE_LIST, r -> data().getJSONArray("states").toString());
        server.session(ApiUrls.GP_SENDER_REGISTRATION, r -> {
            String mobile = r.get("mobile_number"), name = r.get("name").trim();
            String error = !mobile.matches("[6-9][0-9]{9}") ? "Enter a valid mobile number."
                    : name.isEmpty() || r.get("address").trim().isEmpty() || r.get("city").trim().isEmpty() ? "Enter the sender's name, address and city."
                    : !r.get("pincode").matches("[1-9][0-9]{5}") ? "Enter a valid pincode."
                    : stateName(r.get("state")) == null ? "Select the sender's state."
                    : server.state.gpRemitters.containsKey(mobile) ? "Sender " + mobile + " is already registered." : null;
            if (error != null) {
                return status(RequestTypes.REGISTRATION_FAILED, error).toString();
            }
            server.state.gpRemitters.put(mobile, new JSONObject().put("mobile", mobile).put("name", name).put("address", r.get("address").trim())
                    .put("city", r.get("city").trim()).put("state", r.get("state")).put("pincode", r.get("pincode")).put("verified", "0").put("beneficiaries", new JSONArray()));
            return status(RequestTypes.REGISTRATION_SUCCESS, "Sender " + name + " registered. Verify the sender's mobile number to continue.").toString();
        });
        server.session(ApiUrls.GP_BENEFICIARIES, r -> {
            JSONObject remitter = server.state.gpRemitters.get(r.get("mobile_number"));
            if (remitter == null) {
                return status("2", "Sender " + r.get("mobile_number") + " is not registered.").toString();
            }
            if (!remitter.getString("verified").equals("1")) {
                String transId = gpCode(server.state, r.user, "sender_list", remitter.getString("mobile"), new JSONObject());
                return status("1", "").put("otp_status", "1").put("remarks", "Enter the code sent to " + remitter.getString("mobile")).put("trans_id", transId).toString();
            }
            return gpList(server.state, remitter, status("1", "Beneficiaries of " + remitter.getString("name"))).put("otp_status", "0").toString();
        });
        server.session(ApiUrls.GP_VERIFY_BENEFICIARY_OTP, r -> {
            JSONObject pending = server.state.gpCodes.get(r.get("trans_id"));
            boolean sender = pending != null && pending.getString("purpose").equals("sender_list");
            if (pending == null || !pending.getString("mobile").equals(r.get("mobile_number")) || !pending.getString("code").equals(r.get("otp"))
                    || !pending.getString("customer_id").equals(r.user.customerId)) {
                return status(sender ? RequestTypes.OTP_INVALID : RequestTypes.FAILED, "Invalid verification code.").toString();
            }
            JSONObject remitter = server.state.gpRemitters.get(pending.getString("mobile"));
            server.state.gpCodes.remove(r.get("trans_id"));
            if (sender) {
                remitter.put("verified", "1");
                return gpList(server.state, remitter, status(RequestTypes.OTP_VERIFIED, "Sender verified")).toString();
            }
            JSONObject b = find(remitter, pending.getString("beneficiary_id"));
            if (b == null) {
                return status(RequestTypes.FAILED, "The beneficiary was deleted.").toString();
            }
            String holder = DmtRoutes.holder(b.getString("account_number"), b.getString("ifsc"));
            b.put("verified", "1").put("verified_on", now());
            return status(RequestTypes.SUCCESS, "Account verified").put("response", new JSONObject().put("beneficiary_name", holder)
                    .put("beneficiary_account_no", b.getString("account_number")).put("beneficiary_bank_name", b.getString("bank_name"))
                    .put("beneficiary_ifsc_code", b.getString("ifsc")).put("beneficiary_bank_code", bankCode(b.getString("ifsc")))).toString();
        });
        server.session(ApiUrls.GP_BENEFICIARY_STATUS, r -> {
            JSONObject remitter = verified(server.state.gpRemitters, r.get("mobile_number"));
            JSONObject b = remitter == null ? null : find(remitter, r.get("beneficiary_id"));
            String type = r.get("type");
            if (b == null) {
                return status(RequestTypes.STATUS_FAILED, "No beneficiary " + r.get("beneficiary_id") + " for this sender.").toString();
            }
            if (type.equals("delete")) {
                String transId = gpCode(server.state, r.user, "delete", remitter.getString("mobile"), new JSONObject().put("beneficiary_id", b.getString("code")));
                return status(RequestTypes.STATUS_SUCCESS, "").put("otp_status", "1").put("trans_id", transId)
                        .put("remarks", "Enter the code sent to " + remitter.getString("mobile") + " to delete " + b.getString("name")).toString();
            }
            if (!type.equals("enable") && !type.equals("disable")) {
                return status(RequestTypes.STATUS_FAILED, "Unknown action.").toString();
            }
            b.put("active", type.equals("enable") ? "1" : "0");
            return status(RequestTypes.STATUS_SUCCESS, "").put("otp_status", "0").put("remarks", b.getString("name") + (type.equals("enable") ? " enabled" : " disabled")).toString();
        });
        server.session(ApiUrls.GP_VERIFY_BENEFICIARY, r -> {
            JSONObject remitter = verified(server.state.gpRemitters, r.get("mobile_number"));
            JSONObject b = remitter == null ? null : find(remitter, r.get("beneficiary_id"));
            if (b == null) {
                return status("2", "No beneficiary " + r.get("beneficiary_id") + " for this sender.").toString();
            }
            if (b.getString("verified").equals("1")) {
                return status("2", b.getString("name") + " is already verified.").toString();
            }
            if (DmtRoutes.holder(b.getString("account_number"), b.getString("ifsc")) == null) {
                return status("2", "Account " + b.getString("account_number") + " not found at " + b.getString("ifsc") + ".").toString();
            }
            String transId = gpCode(server.state, r.user, "verify", remitter.getString("mobile"), new JSONObject().put("beneficiary_id", b.getString("code")));
            return status("1", "").put("response", new JSONObject().put("otp_status", "1").put("trans_id", transId)
                    .put("remarks", "Enter the code sent to " + remitter.getString("mobile") + " to verify the account")).toString();
        });
        StandInServer.Route otherAdd = server.route(ApiUrls.ADD_BENEFICIARY);
        server.session(ApiUrls.ADD_BENEFICIARY, r -> {
            if (r.has("sender_mobile")) {
                return instPayAdd(server.state, r);
            }
            if (r.has("bene_mobile") || !r.has("bank") || !r.has("mobile_number")) {
                return handOn(otherAdd, r);
            }
            JSONObject remitter = verified(server.state.gpRemitters, r.get("mobile_number"));
            JSONObject bank = bankByCode(r.get("bank"));
            String error = remitter == null ? "Sender not registered." : bank == null ? "Unknown bank." : r.get("bene_name").trim().isEmpty() ? "Enter the beneficiary's name."
                    : checkAccount(remitter, r.get("account_number"), r.get("ifsc"));
            if (error != null) {
                return status(RequestTypes.ADD_BENEFICIARY_FAILED, error).toString();
            }
            JSONObject b = new JSONObject().put("code", nextCode(remitter, "G")).put("name", r.get("bene_name").trim()).put("account_number", r.get("account_number"))
                    .put("ifsc", r.get("ifsc")).put("bank_id", bank.getString("bank_id")).put("bank_name", bank.getString("bank_name")).put("mobile", "")
                    .put("verified", "0").put("verified_on", "").put("active", "1");
            String transId = gpCode(server.state, r.user, "add", remitter.getString("mobile"), new JSONObject().put("beneficiary", b));
            return status(RequestTypes.ADD_BENEFICIARY_SUCCESS, "").put("otp_status", "1").put("trans_id", transId)
                    .put("remarks", "Enter the code sent to " + remitter.getString("mobile") + " to add " + b.getString("name")).toString();
        });
        server.session(ApiUrls.VERIFY_ADD_BENEFICIARY_OTP, r -> {
            JSONObject pending = server.state.gpCodes.get(r.get("trans_id"));
            if (pending == null || !pending.getString("code").equals(r.get("otp")) || !pending.getString("mobile").equals(r.get("mobile_number"))
                    || !(pending.getString("purpose").equals("add") || pending.getString("purpose").equals("delete"))) {
                return status(RequestTypes.VERIFY_OTP_FAILED, "Invalid verification code.").toString();
            }
            server.state.gpCodes.remove(r.get("trans_id"));
            JSONObject remitter = server.state.gpRemitters.get(pending.getString("mobile"));
            if (pending.getString("purpose").equals("add")) {
                JSONObject b = pending.getJSONObject("beneficiary");
                remitter.getJSONArray("beneficiaries").put(b);
                return status(RequestTypes.VERIFY_OTP_SUCCESS, "").put("remarks", "Beneficiary " + b.getString("name") + " added").toString();
            }
            JSONObject b = find(remitter, pending.getString("beneficiary_id"));
            remove(remitter, pending.getString("beneficiary_id"));
            return status(RequestTypes.VERIFY_OTP_SUCCESS, "").put("remarks", "Beneficiary " + (b == null ? "" : b.getString("name")) + " deleted").toString();
        });
        server.session(ApiUrls.GP_BANK_LIST, r -> {
            JSONArray banks = new JSONArray();
            for (JSONObject o : items(DmtRoutes.data().getJSONArray("banks"))) {
                JSONObject b = o;
                banks.put(new JSONObject().put("bank_id", b.getString("bank_id")).put("bank_name", b.getString("bank_name"))
                        .put("bank_code", bankCode(b.getString("ifsc"))).put("ifsc", b.getString("ifsc")));
            }
            return banks.toString();
        });
        server.session(ApiUrls.GP_TRANSFER_MODES, r -> {
            JSONObject modes = new JSONObject();
            for (JSONObject o : items(DmtRoutes.data().getJSONArray("modes"))) {
                modes.put(o.getString("operator_id"), o.getString("operator_name"));
            }
            return modes.toString();
        });
        server.session(ApiUrls.GP_TRANSFER_CHARGES, r -> {
            BigDecimal amount = amount(r.get("amount")), charge = DmtRoutes.charge(r.get("operator_id"), amount);
            if (charge == null || amount.signum() <= 0) {
                return status(RequestTypes.CHARGES_FAILED, "Select a mode and enter an amount.").toString();
            }
            return new JSONObject().put("status", RequestTypes.CHARGES_SUCCESS.toString()).put("message", new JSONObject().put("amount", money(amount))
                    .put("customer_fee", money(charge)).put("charges", money(charge)).put("gst", "0.00").put("service_charge", money(charge))
                    .put("commission", money(DmtRoutes.commission(charge)))).toString();
        });
        server.session(ApiUrls.GP_MONEY_TRANSFER, r -> {
            JSONObject remitter = verified(server.state.gpRemitters, r.get("mobile_number"));
            JSONObject b = remitter == null ? null : find(remitter, r.get("beneficiary_id"));
            BigDecimal amount = amount(r.get("amount")), charge = DmtRoutes.charge(r.get("operator_id"), amount);
            String error = remitter == null ? "Sender not registered." : b == null ? "Beneficiary not found for this sender."
                    : !b.getString("active").equals("1") ? b.getString("name") + " is disabled." : charge == null ? "Select a transfer mode."
                    : r.user.dmtBalance.compareTo(amount.add(charge)) < 0 ? "Insufficient DMT wallet balance: the transfer needs ₹ " + money(amount.add(charge)) + "." : null;
            if (error != null) {
                return status(RequestTypes.TRANSFER_FAILED, error).toString();
            }
            JSONObject request = new JSONObject().put("beneficiary_id", b.getString("code")).put("amount", money(amount)).put("operator_id", r.get("operator_id"));
            String transId = gpCode(server.state, r.user, "transfer", remitter.getString("mobile"), new JSONObject().put("request", request));
            return status(RequestTypes.TRANSFER_SUCCESS, "").put("response", new JSONObject().put("otp_status", "1").put("trans_id", transId).put("request", request)
                    .put("remarks", "Enter the code sent to " + remitter.getString("mobile") + " to send ₹ " + money(amount))).toString();
        });
        server.session(ApiUrls.GP_TRANSFER_VERIFY_OTP, r -> {
            JSONObject pending = gpPending(server.state, r, "transfer");
            if (pending == null || !pending.getString("code").equals(r.get("otp"))) {
                return status(RequestTypes.FAILED, "Invalid verification code.").toString();
            }
            server.state.gpCodes.remove(r.get("trans_id"));
            JSONObject request = pending.getJSONObject("request");
            JSONObject remitter = server.state.gpRemitters.get(pending.getString("mobile"));
            JSONObject b = find(remitter, request.getString("beneficiary_id"));
            Object result = DmtRoutes.transfer(server.state, r.user, "gp", remitter, b, request.getString("operator_id"), new BigDecimal(request.getString("amount")));
            if (result instanceof String) {
                return status(RequestTypes.FAILED, (String) result).toString();
            }
            JSONObject row = (JSONObject) result;
            return status(RequestTypes.SUCCESS, row.getString("description")).put("beneficiary_id", b.getString("code")).put("beneficiary_name", b.getString("name"))
                    .put("beneficiary_account_no", b.getString("account_number")).put("beneficiary_bank_name", b.getString("bank_name"))
                    .put("beneficiary_ifsc_code", b.getString("ifsc")).put("transfer_type", row.getString("operator_name")).put("amount", row.getString("amount"))
                    .put("bank_trans_id", row.getString("ref_no")).put("client_trans_id", row.getString("txn_id")).put("datetime", row.getString("created_at"))
                    .put("customer_fee", row.getString("charges")).toString();
        });
    }

    /** A new code for what the trans_id confirms, sent to the sender's mobile. */
    private static String gpCode(State state, State.User user, String purpose, String mobile, JSONObject pending) throws Exception {
        String transId = "GPT" + State.hex(5);
        pending.put("purpose", purpose).put("mobile", mobile).put("customer_id", user.customerId);
        state.gpCodes.put(transId, pending);
        gpSend(state, pending);
        return transId;
    }

    private static void gpSend(State state, JSONObject pending) throws Exception {
        String code = state.newCode("gp:" + pending.getString("mobile"), 6);
        pending.put("code", code);
        state.outbox.add(pending.getString("mobile") + ": your Go Processing verification code is " + code);
    }

    /** The code waiting under the request's trans_id for this purpose, sender and account, or null. */
    private static JSONObject gpPending(State state, Request r, String purpose) throws Exception {
        JSONObject pending = state.gpCodes.get(r.get("trans_id"));
        return pending != null && pending.getString("purpose").equals(purpose) && pending.getString("mobile").equals(r.get("mobile_number"))
                && pending.getString("customer_id").equals(r.user.customerId) ? pending : null;
    }

    private static String gpResend(State state, Request r, Integer sent, Integer failed) throws Exception {
        JSONObject pending = state.gpCodes.get(r.get("trans_id"));
        if (pending == null || !pending.getString("mobile").equals(r.get("mobile_number"))) {
            return status(failed, "No code is waiting for this number.").toString();
        }
        gpSend(state, pending);
        return status(sent, "").put("trans_id", r.get("trans_id")).put("remarks", "Code sent again to " + pending.getString("mobile")).toString();
    }

    /** The sender's name, limits and beneficiaries, as GP's list screens read them. */
    private static JSONObject gpList(State state, JSONObject remitter, JSONObject reply) throws Exception {
        BigDecimal used = DmtRoutes.used(state, "gp", remitter), limit = DmtRoutes.limit();
        JSONArray list = new JSONArray();
        for (JSONObject o : items(remitter.getJSONArray("beneficiaries"))) {
            JSONObject b = o;
            boolean active = b.getString("active").equals("1"), verified = b.getString("verified").equals("1");
            list.put(new JSONObject().put("beneficiary_id", b.getString("code")).put("beneficiary_name", b.getString("name"))
                    .put("beneficiary_account_no", b.getString("account_number")).put("beneficiary_type", "Bank")
                    .put("beneficiary_ifsc_code", b.getString("ifsc")).put("beneficiary_bank_name", b.getString("bank_name"))
                    .put("beneficiary_bank_code", bankCode(b.getString("ifsc"))).put("is_active", b.getString("active")).put("is_verified", b.getString("verified"))
                    .put("verified_on", b.optString("verified_on")).put("verification_available", verified ? "0" : "1").put("delete_available", "1")
                    .put("disabled_available", active ? "1" : "0").put("enable_available", active ? "0" : "1"));
        }
        return reply.put("user_name", remitter.getString("name")).put("remaining_limit", limit.subtract(used).toPlainString())
                .put("total_limit", limit.toPlainString()).put("consume_limit", used.toPlainString()).put("beneficiary", list);
    }

    // ---- InstantPay ----

    private static void registerInstPay(StandInServer server) {
        server.session(ApiUrls.INSTPAY_MOBILE_VERIFICATION, r -> {
            String mobile = r.get("mobile_number");
            JSONObject remitter = server.state.instpayRemitters.get(mobile);
            if (!mobile.matches("[6-9][0-9]{9}")) {
                return status(RequestTypes.NO_ACTION, "Enter a valid 10-digit mobile number.").toString();
            }
            if (remitter == null) {
                return status(RequestTypes.REMITTER_NOT_REGISTERED, "Remitter " + mobile + " is not registered. Register the remitter to continue.").toString();
            }
            if (!remitter.getString("verified").equals("1")) {
                instPayCode(server.state, remitter);
                return status(RequestTypes.REMITTER_ID_ONLY, "Enter the code sent to " + mobile + " to verify the remitter")
                        .put("data", new JSONObject().put("remitter", new JSONObject().put("id", remitter.getString("id")))).toString();
            }
            BigDecimal used = DmtRoutes.used(server.state, "instpay", remitter), limit = DmtRoutes.limit();
            return status(RequestTypes.REMITTER_FOUND, "Remitter " + remitter.getString("name") + " found").put("data", new JSONObject()
                    .put("remitter", new JSONObject().put("id", remitter.getString("id")).put("is_verified", "1").put("name", remitter.getString("name")).put("mobile", mobile))
                    .put("remitter_limit", new JSONArray().put(new JSONObject().put("mode", new JSONObject().put("imps", "1").put("neft", "1"))
                            .put("limit", new JSONObject().put("total", limit.toPlainString()).put("consumed", used.toPlainString()).put("remaining", limit.subtract(used).toPlainString()))))).toString();
        });
        server.session(ApiUrls.INSTPAY_REMITTER_REGISTRATION, r -> {
            String mobile = r.get("mobile_number"), name = r.get("name").trim(), surname = r.get("surname").trim();
            JSONObject remitter = server.state.instpayRemitters.get(mobile);
            String error = !mobile.matches("[6-9][0-9]{9}") ? "Enter a valid mobile number." : name.isEmpty() || surname.isEmpty() ? "Enter the remitter's name and surname."
                    : !r.get("pincode").matches("[1-9][0-9]{5}") ? "Enter a valid pincode."
                    : remitter != null && remitter.getString("verified").equals("1") ? "Remitter " + mobile + " is already registered." : null;
            if (error != null) {
                return status("2", error).toString();
            }
            if (remitter == null) {
                remitter = new JSONObject().put("mobile", mobile).put("id", "IP" + (7001 + server.state.instpayRemitters.size())).put("beneficiaries", new JSONArray());
                server.state.instpayRemitters.put(mobile, remitter);
            }
            remitter.put("name", name + " " + surname).put("pincode", r.get("pincode")).put("verified", "0");
            instPayCode(server.state, remitter);
            return status("1", "Remitter registered. Enter the code sent to " + mobile)
                    .put("data", new JSONObject().put("remitter", new JSONObject().put("id", remitter.getString("id")).put("is_verified", "0"))).toString();
        });
        server.session(ApiUrls.INSTPAY_REMITTER_VERIFICATION, r -> {
            JSONObject remitter = server.state.instpayRemitters.get(r.get("mobile_number"));
            if (remitter == null || !remitter.getString("id").equals(r.get("remitterid")) || !r.get("otp").equals(remitter.optString("otp", "-"))) {
                return status("2", "Invalid verification code.").toString();
            }
            remitter.put("verified", "1").remove("otp");
            return status("1", "Remitter verified").put("data", new JSONObject().put("remitter", new JSONObject().put("id", remitter.getString("id")).put("is_verified", "1"))).toString();
        });
        server.session(ApiUrls.INSTPAY_BENEFICIARIES, r -> {
            JSONArray list = new JSONArray();
            JSONObject remitter = verified(server.state.instpayRemitters, r.get("mobile_number"));
            for (JSONObject o : items(remitter == null ? new JSONArray() : remitter.getJSONArray("beneficiaries"))) {
                JSONObject b = o;
                list.put(new JSONObject().put("id", b.getString("code")).put("customer_id", remitter.getString("id")).put("bene_name", b.getString("name"))
                        .put("account_number", b.getString("account_number")).put("ifsc", b.getString("ifsc")).put("bank", b.getString("bank_name"))
                        .put("customer_mobile", b.getString("mobile")).put("sender_mobile", remitter.getString("mobile")).put("status", b.getString("verified")));
            }
            return list.toString();
        });
        server.session(ApiUrls.INSTPAY_DELETE_BENEFICIARY, r -> {
            String code = r.has("beneficiaryid") ? r.get("beneficiaryid") : r.get("id");
            for (JSONObject remitter : server.state.instpayRemitters.values()) {
                if (find(remitter, code) != null && (!r.has("beneficiaryid") || r.get("otp").equals(remitter.optString("otp", "-")))) {
                    remove(remitter, code);
                    return r.has("beneficiaryid") ? status("1", "Beneficiary deleted").toString() : "1";
                }
            }
            return r.has("beneficiaryid") ? status("2", "Invalid verification code.").toString() : "2";
        });
        server.session(ApiUrls.VERIFY_BENEFICIARY_ACCOUNT, r -> {
            boolean upi = r.get("upi_mode").equals("VPA");
            String holder = upi ? vpaHolder(r.get("vpa")) : DmtRoutes.holder(r.get("account_number"), r.get("ifsc_code"));
            if (holder == null) {
                return status("2", upi ? "UPI id " + r.get("vpa") + " not found." : "Account " + r.get("account_number") + " not found at " + r.get("ifsc_code") + ".").toString();
            }
            return status("1", upi ? "UPI id verified" : "Account verified").put("name", holder).toString();
        });
        // A transfer is confirmed by a code sent to the account's own mobile number.
        server.session(ApiUrls.AEPS_OTP_AUTH_URL, r -> status("1", "").put("aeps_otp_auth", "1").toString());
        StandInServer.Route otherSendOtp = server.route(ApiUrls.SEND_OTP_URL);
        server.session(ApiUrls.SEND_OTP_URL, r -> {
            if (!r.has("txn_mode")) {
                return handOn(otherSendOtp, r);
            }
            BigDecimal amount = amount(r.get("credit_amount"));
            if (DmtRoutes.charge(instPayMode(r.get("txn_mode")), amount) == null || amount.signum() <= 0) {
                return status("2", "Select a mode and enter an amount.").toString();
            }
            String code = server.state.newCode("instpay:" + r.user.mobile, 6);
            server.state.instpayCodes.put(r.user.customerId, new JSONObject().put("code", code).put("amount", money(amount)));
            server.state.outbox.add(r.user.mobile + ": your OTP to transfer ₹ " + money(amount) + " is " + code);
            return status("1", "OTP sent to your registered mobile number " + r.user.mobile).toString();
        });
        StandInServer.Route otherCharges = server.route(ApiUrls.CHARGES_URL);
        server.session(ApiUrls.CHARGES_URL, r -> {
            if (r.has("dmt2") || !r.has("mode")) {
                return handOn(otherCharges, r);
            }
            BigDecimal amount = amount(r.get("amount")), charge = DmtRoutes.charge(instPayMode(r.get("mode")), amount);
            if (charge == null || amount.signum() <= 0) {
                return status("2", "Select a mode and enter an amount.").toString();
            }
            return new JSONObject().put("status", "1").put("message", new JSONObject().put("amount", money(amount)).put("charges", money(charge))).toString();
        });
        StandInServer.Route otherTransfer = server.route(ApiUrls.TRANSFER_URL);
        server.session(ApiUrls.TRANSFER_URL, r -> {
            if (!r.has("credit_account")) {
                return handOn(otherTransfer, r);
            }
            JSONObject otp = server.state.instpayCodes.get(r.user.customerId);
            BigDecimal amount = amount(r.get("amount"));
            if (otp == null || !otp.getString("code").equals(r.get("otp")) || !otp.getString("amount").equals(money(amount))) {
                return status("2", "Invalid OTP: send the OTP for this amount again.").toString();
            }
            JSONObject remitter = verified(server.state.instpayRemitters, r.get("mobile_number"));
            boolean upi = r.get("mode").equals("3");
            JSONObject b = null;
            for (JSONObject o : items(remitter == null ? new JSONArray() : remitter.getJSONArray("beneficiaries"))) {
                String account = o.getString("account_number");
                if (account.equals(r.get("credit_account")) && (!upi || account.equals(r.get("vpa")))) {
                    b = o;
                }
            }
            Object result = DmtRoutes.transfer(server.state, r.user, "instpay", remitter, b, instPayMode(r.get("mode")), amount);
            if (result instanceof String) {
                return status("2", (String) result).toString();
            }
            server.state.instpayCodes.remove(r.user.customerId);
            JSONObject row = (JSONObject) result;
            if (upi) {
                row.put("operator_name", "UPI").put("description", "₹ " + row.getString("amount") + " sent to " + b.getString("name") + " by UPI");
            }
            return status(RequestTypes.SUCCESS, row.getString("description")).put("rrn", row.getString("ref_no")).put("txn_id", row.getString("txn_id")).toString();
        });
    }

    /** InstantPay's add beneficiary: a bank account (with "bank") or a UPI id; bare "1" or a JSON refusal. */
    private static String instPayAdd(State state, Request r) throws Exception {
        JSONObject remitter = verified(state.instpayRemitters, r.get("sender_mobile"));
        boolean bankAccount = r.has("bank");
        JSONObject bank = bankAccount ? bankByName(r.get("bank")) : null;
        String account = r.get("account_number").trim(), name = r.get("bene_name").trim();
        String error = remitter == null ? "Remitter not registered." : name.isEmpty() ? "Enter the beneficiary's name."
                : !r.get("customer_mobile").matches("[6-9][0-9]{9}") ? "Enter a valid beneficiary mobile number."
                : bankAccount && bank == null ? "Unknown bank." : bankAccount ? checkAccount(remitter, account, r.get("ifsc"))
                : !account.matches("[A-Za-z0-9._-]{2,}@[A-Za-z]{2,}") ? "Enter a valid UPI id." : find(remitter, account) != null || hasAccount(remitter, account) ? "UPI id " + account + " is already a beneficiary." : null;
        if (error != null) {
            return status("2", error).put("data", new JSONObject().put("remitter", new JSONObject().put("id", remitter == null ? "" : remitter.getString("id")))
                    .put("beneficiary", new JSONObject().put("status", "0"))).toString();
        }
        String holder = bankAccount ? DmtRoutes.holder(account, r.get("ifsc")) : vpaHolder(account);
        remitter.getJSONArray("beneficiaries").put(new JSONObject().put("code", nextCode(remitter, "IB")).put("name", name).put("account_number", account)
                .put("ifsc", bankAccount ? r.get("ifsc") : "").put("bank_id", bankAccount ? bank.getString("bank_id") : "").put("bank_name", bankAccount ? bank.getString("bank_name") : "")
                .put("mobile", r.get("customer_mobile")).put("verified", holder != null && holder.equalsIgnoreCase(name) ? "1" : "0"));
        return "1";
    }

    private static void instPayCode(State state, JSONObject remitter) throws Exception {
        String code = state.newCode("instpay:" + remitter.getString("mobile"), 6);
        remitter.put("otp", code);
        state.outbox.add(remitter.getString("mobile") + ": your InstantPay remitter verification code is " + code);
    }

    /** UPI (3) is charged as IMPS. */
    private static String instPayMode(String mode) {
        return mode.equals("3") ? "1" : mode;
    }

    // ---- Teldevik ----

    private static void registerTeldevik(StandInServer server) {
        server.session(ApiUrls.TELDEVIK_VERIFY_MOBILE, r -> {
            String mobile = r.get("mobile_number");
            JSONObject remitter = server.state.teldevikRemitters.get(mobile);
            if (!mobile.matches("[6-9][0-9]{9}")) {
                return status("2", "Enter a valid 10-digit mobile number.").toString();
            }
            if (remitter == null) {
                String stateresp = "TD" + State.hex(6), code = server.state.newCode("teldevik:" + mobile, 6);
                server.state.teldevikCodes.put(stateresp, new JSONObject().put("mobile", mobile).put("code", code));
                server.state.outbox.add(mobile + ": your Teldevik remitter registration OTP is " + code);
                return status("3", "Remitter not registered. Enter the remitter's details and the OTP sent to " + mobile).put("data", new JSONObject().put("stateresp", stateresp)).toString();
            }
            BigDecimal left = DmtRoutes.limit().subtract(DmtRoutes.used(server.state, "teldevik", remitter));
            return status("1", "Remitter " + remitter.getString("name") + " found").put("data", new JSONObject().put("data", new JSONObject()
                    .put("fname", remitter.getString("fname")).put("lname", remitter.getString("lname")).put("mobile", mobile).put("bank1_limit", left.toPlainString()))).toString();
        });
        server.session(ApiUrls.TELDEVIK_REMITTER_REGISTRATION, r -> {
            String mobile = r.get("mobile_number"), first = r.get("first_name").trim(), last = r.get("last_name").trim();
            JSONObject pending = server.state.teldevikCodes.get(r.get("stateresp"));
            String error = pending == null || !pending.getString("mobile").equals(mobile) ? "Verify the remitter's mobile number again."
                    : !pending.getString("code").equals(r.get("otp")) ? "Invalid OTP." : first.isEmpty() || last.isEmpty() || r.get("address").trim().isEmpty() ? "Enter the remitter's name and address."
                    : !r.get("pincode").matches("[1-9][0-9]{5}") ? "Enter a valid pincode." : !r.get("dob").matches("[0-9]{4}-[0-9]{2}-[0-9]{2}") ? "Enter the birth date." : null;
            if (error != null) {
                return status("2", error).toString();
            }
            server.state.teldevikCodes.remove(r.get("stateresp"));
            server.state.teldevikRemitters.put(mobile, new JSONObject().put("mobile", mobile).put("fname", first).put("lname", last).put("name", first + " " + last)
                    .put("address", r.get("address").trim()).put("pincode", r.get("pincode")).put("dob", r.get("dob")).put("verified", "1").put("beneficiaries", new JSONArray()));
            return status("1", "Remitter " + first + " " + last + " registered").toString();
        });
        server.session(ApiUrls.TELDEVIK_BENEFICIARIES, r -> {
            JSONObject remitter = server.state.teldevikRemitters.get(r.get("mobile_number"));
            if (remitter == null) {
                return status("2", "Remitter " + r.get("mobile_number") + " is not registered.").toString();
            }
            JSONArray list = new JSONArray();
            for (JSONObject o : items(remitter.getJSONArray("beneficiaries"))) {
                JSONObject b = o;
                list.put(new JSONObject().put("bene_id", b.getString("code")).put("bankid", b.getString("bank_id")).put("bankname", b.getString("bank_name"))
                        .put("name", b.getString("name")).put("accno", b.getString("account_number")).put("ifsc", b.getString("ifsc")).put("verified", b.getString("verified")));
            }
            return status("1", list.length() + " beneficiaries").put("data", list).toString();
        });
        server.session(ApiUrls.TELDEVIK_DELETE_BENEFICIARY, r -> {
            JSONObject remitter = server.state.teldevikRemitters.get(r.get("mobile_number"));
            JSONObject b = remitter == null ? null : find(remitter, r.get("bene_id"));
            if (b == null) {
                return status("2", "No beneficiary " + r.get("bene_id") + " for this remitter.").toString();
            }
            remove(remitter, b.getString("code"));
            return status("1", "Beneficiary " + b.getString("name") + " deleted").toString();
        });
        server.session(ApiUrls.TELDEVIK_BANK_LIST, r -> {
            JSONArray banks = new JSONArray();
            for (JSONObject o : items(DmtRoutes.data().getJSONArray("banks"))) {
                banks.put(new JSONObject().put("BANKID", o.getString("bank_id")).put("BANKNAME", o.getString("bank_name")));
            }
            return banks.toString();
        });
        server.session(ApiUrls.TELDEVIK_ADD_BENEFICIARY, r -> {
            JSONObject remitter = server.state.teldevikRemitters.get(r.get("mobile_number"));
            JSONObject bank = bankById(r.get("bank_id"));
            String error = remitter == null ? "Remitter not registered." : bank == null ? "Select the bank." : r.get("bene_name").trim().isEmpty() ? "Enter the beneficiary's name."
                    : checkAccount(remitter, r.get("account_number"), r.get("ifsc"));
            if (error != null) {
                return status("2", error).toString();
            }
            remitter.getJSONArray("beneficiaries").put(new JSONObject().put("code", nextCode(remitter, "T")).put("name", r.get("bene_name").trim())
                    .put("account_number", r.get("account_number")).put("ifsc", r.get("ifsc")).put("bank_id", bank.getString("bank_id"))
                    .put("bank_name", bank.getString("bank_name")).put("mobile", "").put("verified", "0"));
            return status("1", "Beneficiary " + r.get("bene_name").trim() + " added").toString();
        });
        server.session(ApiUrls.TELDEVIK_VERIFY_BENEFICIARY, r -> {
            JSONObject remitter = server.state.teldevikRemitters.get(r.get("mobile_number"));
            JSONObject b = remitter == null ? null : find(remitter, r.get("bene_id"));
            String holder = b == null ? null : DmtRoutes.holder(b.getString("account_number"), b.getString("ifsc"));
            if (b == null || holder == null) {
                return status("2", b == null ? "No beneficiary " + r.get("bene_id") + " for this remitter." : "Account " + b.getString("account_number") + " not found at " + b.getString("ifsc") + ".").toString();
            }
            b.put("verified", "1");
            return status("1", "Account verified").put("name", holder).toString();
        });
        server.session(ApiUrls.TELDEVIK_CHARGES, r -> {
            BigDecimal amount = amount(r.get("amount")), charge = DmtRoutes.charge(r.get("mode"), amount);
            if (charge == null || amount.signum() <= 0) {
                return status("2", "Select a mode and enter an amount.").toString();
            }
            return new JSONObject().put("status", "1").put("message", new JSONObject().put("amount", money(amount)).put("charges", money(charge))).toString();
        });
        server.session(ApiUrls.TELDEVIK_TRANSFER, r -> {
            JSONObject remitter = server.state.teldevikRemitters.get(r.get("mobile_number"));
            JSONObject b = remitter == null ? null : find(remitter, r.get("bene_id"));
            Object result = DmtRoutes.transfer(server.state, r.user, "teldevik", remitter, b, r.get("mode"), amount(r.get("amount")));
            if (result instanceof String) {
                return status("2", (String) result).toString();
            }
            JSONObject row = (JSONObject) result;
            return status("1", row.getString("description")).put("rrn", row.getString("ref_no")).put("txn_id", row.getString("txn_id")).toString();
        });
    }

    // ---- shared helpers ----

    private static JSONObject verified(Map<String, JSONObject> remitters, String mobile) throws Exception {
        JSONObject remitter = remitters.get(mobile);
        return remitter != null && remitter.getString("verified").equals("1") ? remitter : null;
    }

    private static JSONObject find(JSONObject remitter, String code) throws Exception {
        for (JSONObject o : items(remitter.getJSONArray("beneficiaries"))) {
            if (o.getString("code").equals(code)) {
                return o;
            }
        }
        return null;
    }

    private static boolean hasAccount(JSONObject remitter, String account) throws Exception {
        for (JSONObject o : items(remitter.getJSONArray("beneficiaries"))) {
            if (o.getString("account_number").equalsIgnoreCase(account)) {
                return true;
            }
        }
        return false;
    }

    private static void remove(JSONObject remitter, String code) throws Exception {
        JSONArray list = remitter.getJSONArray("beneficiaries");
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("code").equals(code)) {
                list.remove(i);
                return;
            }
        }
    }

    private static String nextCode(JSONObject remitter, String prefix) throws Exception {
        int next = 1;
        for (JSONObject o : items(remitter.getJSONArray("beneficiaries"))) {
            String code = o.getString("code");
            try {
                next = Math.max(next, Integer.parseInt(code.substring(prefix.length())) + 1);
            } catch (Exception e) {
                // another provider's numbering
            }
        }
        return prefix + next;
    }

    /** Why the bank account can't be added for the sender, or null. */
    private static String checkAccount(JSONObject remitter, String account, String ifsc) throws Exception {
        if (!account.matches("[0-9]{9,18}")) {
            return "Enter a valid account number.";
        }
        if (!ifsc.matches("[A-Z]{4}0[A-Z0-9]{6}")) {
            return "Enter a valid IFSC code.";
        }
        return hasAccount(remitter, account) ? "Account " + account + " is already a beneficiary." : null;
    }

    private static String vpaHolder(String vpa) throws Exception {
        for (JSONObject o : items(data().getJSONArray("vpas"))) {
            if (o.getString("vpa").equalsIgnoreCase(vpa.trim())) {
                return o.getString("name");
            }
        }
        return null;
    }

    private static String stateName(String code) throws Exception {
        for (JSONObject o : items(data().getJSONArray("states"))) {
            if (o.getString("state_code").equals(code)) {
                return o.getString("state_name");
            }
        }
        return null;
    }

    private static JSONObject bankWhere(String key, String value) throws Exception {
        for (JSONObject o : items(DmtRoutes.data().getJSONArray("banks"))) {
            JSONObject b = o;
            if ((key.equals("bank_code") ? bankCode(b.getString("ifsc")) : b.getString(key)).equalsIgnoreCase(value.trim())) {
                return b;
            }
        }
        return null;
    }

    private static JSONObject bankByCode(String code) throws Exception {
        return bankWhere("bank_code", code);
    }

    private static JSONObject bankByName(String name) throws Exception {
        return bankWhere("bank_name", name);
    }

    private static JSONObject bankById(String id) throws Exception {
        return bankWhere("bank_id", id);
    }

    /** A bank's code: the first four letters of its IFSC. */
    private static String bankCode(String ifsc) {
        return ifsc.length() >= 4 ? ifsc.substring(0, 4) : ifsc;
    }

    private static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(new java.util.Date());
    }

    private static List<JSONObject> items(JSONArray array) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private static String handOn(StandInServer.Route other, Request r) throws Exception {
        return other == null ? RequestTypes.INVALID_REQUEST.toString() : other.handle(r);
    }

    private static JSONObject status(Object status, String message) throws Exception {
        return new JSONObject().put("status", status.toString()).put("message", message);
    }

    private static BigDecimal amount(String text) {
        try {
            return new BigDecimal(text.trim());
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    private static String money(BigDecimal amount) {
        return amount.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
    }
}
