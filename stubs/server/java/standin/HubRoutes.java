package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import app.network.ApiUrls;
import app.network.RequestTypes;

/**
 * The banking hub: the money-transfer dashboard and balances, the activation charges
 * and the charged activation request, the AEPS activation status, moving money between the
 * account's own wallets (recharge, DMT, AEPS: State.postWallet) and the vendor credentials the
 * hub hands to the Eko AEPS SDK and the Teldevik onboarding host. Charges, access codes and
 * vendor keys are data/hub.json; the banking flags and wallets are State's (HomeDataRoutes seeds
 * them from data/home.json).
 */
public final class HubRoutes {

    /** Activation request types (MoneyTransferInstructions' ViewType) to the flag in the home reply's customer_details and the charge's key. */
    static final String[][] SERVICES = {{"1", "money_transfer_status", "dmt_activation", "Money transfer"},
            {"2", "aeps_status", "aeps_activation", "AEPS"}, {"6", "teldevik_matm", "teldevik_matm", "Micro ATM"}};
    /** InternalPaymentTransfer's wallet codes (Level LOW, MEDIUM, HIGH) to State.postWallet's names. */
    static final String[] WALLETS = {null, "recharge", "dmt", "aeps"}, NAMES = {null, "recharge wallet", "DMT wallet", "AEPS wallet"};

    private HubRoutes() {
    }

    static void register(StandInServer server) {
        server.session(ApiUrls.MONEY_TRANSFER_DASHBOARD, r -> balances(r.user).put("status", "1").put("access_code", accessCodes(r.user)).toString());
        server.session(ApiUrls.MONEY_TRANSFER_BALANCE, r -> balances(r.user).put("status", "1").toString());
        server.session(ApiUrls.ACTIVATION_CHARGES, r -> data().getJSONObject("activation_charges").toString());
        StandInServer.Route request = server.route(ApiUrls.SERVICE_ACTIVATION_REQUEST);
        server.session(ApiUrls.SERVICE_ACTIVATION_REQUEST, r -> chargedActivation(server.state, r, request));
        server.session(ApiUrls.AEPS_ACTIVATION_STATUS, HubRoutes::aepsStatus);
        StandInServer.Route transferCharges = server.route(ApiUrls.CHARGES); // the same address serves the DMT providers' charges (amount sent): DmtRoutes, DmtProviderRoutes
        server.session(ApiUrls.CHARGES, r -> r.has("amount") && transferCharges != null ? transferCharges.handle(r) : new JSONObject().put("status", "1").put("internal_transfer", data().getString("internal_transfer_charge")).toString());
        server.session(ApiUrls.INTERNAL_TRANSFER, r -> internalTransfer(server.state, r));
        server.session(ApiUrls.EKO_AEPS_CREDENTIALS, r -> ekoCredentials(server, r.user));
        server.session(ApiUrls.BALANCE_CHECK_URL, r -> teldevikCredentials(r.user));
    }

    /** The DMT and AEPS wallets with the banners. */
    static JSONObject balances(State.User user) throws Exception {
        return new JSONObject().put("slider", HomeDataRoutes.sliders())
                .put("dmt_balance", user.dmtBalance.toPlainString()).put("aeps_balance", user.aepsBalance.toPlainString());
    }

    static JSONArray accessCodes(State.User user) throws Exception {
        JSONArray codes = new JSONArray();
        JSONObject account = account(user);
        JSONArray granted = account == null ? new JSONArray() : account.getJSONArray("access_codes");
        for (int i = 0; i < granted.length(); i++) {
            codes.put(new JSONObject().put("access_code", granted.getString(i)));
        }
        return codes;
    }

    /**
     * SERVICE_ACTIVATION_REQUEST (request_type): the service's activation charge is debited from
     * the wallet when the request is accepted; a wallet short of it is refused with LOW_BALANCE
     * and nothing is recorded. Whether the request is accepted (not active, not sent before) is
     * HomeDataRoutes' rule, which this wraps.
     */
    static String chargedActivation(State state, Request r, StandInServer.Route recorder) throws Exception {
        String[] service = service(r.get("request_type").trim());
        if (service == null || "1".equals(r.user.services.get(service[1])) || r.user.activationRequests.contains(service[0])) {
            return recorder.handle(r);
        }
        BigDecimal charge = new BigDecimal(data().getJSONObject("activation_charges").getString(service[2]));
        if (r.user.balance.compareTo(charge) < 0) {
            return new JSONObject().put("status", RequestTypes.LOW_BALANCE.toString()).put("message",
                    "Insufficient wallet balance: activating " + service[3] + " costs ₹ " + charge.toPlainString() + ".").toString();
        }
        String reply = recorder.handle(r);
        if (new JSONObject(reply).getString("status").equals(RequestTypes.SUCCESS.toString())) {
            state.post(r.user, BigDecimal.ZERO, charge, "activation_charge", service[3] + " activation charge");
            return new JSONObject(reply).put("message", "Activation request submitted. ₹ " + charge.toPlainString() + " was debited from your wallet.").toString();
        }
        return reply;
    }

    /** The admin's act: approves a requested activation (request type "1", "2" or "6"), which switches the service on; false when none was requested. */
    public static boolean approveActivation(State state, State.User user, String type) {
        synchronized (state) {
            String[] service = service(type);
            if (service == null || !user.activationRequests.remove(type)) {
                return false;
            }
            user.services.put(service[1], "1");
            return true;
        }
    }

    /** AEPS_ACTIVATION_STATUS: active, requested (awaiting approval) or not requested. */
    static String aepsStatus(Request r) throws Exception {
        JSONObject reply = new JSONObject();
        if ("1".equals(r.user.services.get("aeps_status"))) {
            return reply.put("status", "1").put("message", "AEPS is active on your account.").toString();
        }
        if (r.user.activationRequests.contains("2")) {
            return reply.put("status", "2").put("message", "Your AEPS activation request is awaiting approval.").toString();
        }
        return reply.put("status", "2").put("message", "AEPS has not been requested for your account yet.").toString();
    }

    /**
     * INTERNAL_TRANSFER (amount, from_wallet, to_wallet: 1 recharge, 2 DMT, 3 AEPS): moves the
     * amount between two of the account's wallets; the source pays the amount plus the charge.
     * The DMT and AEPS wallets need their service active; into the DMT wallet from the recharge
     * wallet needs the access code 277.
     */
    static String internalTransfer(State state, Request r) throws Exception {
        int from = code(r.get("from_wallet")), to = code(r.get("to_wallet"));
        BigDecimal amount;
        try {
            amount = new BigDecimal(r.get("amount").trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }
        if (from == 0 || to == 0 || from == to) {
            return reply("2", "Choose two different wallets.");
        }
        if (amount.signum() <= 0) {
            return reply("2", "Enter the amount to transfer.");
        }
        for (int wallet : new int[]{from, to}) {
            if ((wallet == 2 && !"1".equals(r.user.services.get("money_transfer_status"))) || (wallet == 3 && !"1".equals(r.user.services.get("aeps_status")))) {
                return reply("2", (wallet == 2 ? "Money transfer" : "AEPS") + " is not active on your account.");
            }
        }
        if (from == 1 && to == 2 && !accessCodes(r.user).toString().contains("\"277\"")) {
            return reply("2", "Transfers into the DMT wallet are not enabled for your account.");
        }
        BigDecimal charge = new BigDecimal(data().getString("internal_transfer_charge"));
        String remark = "Internal transfer from " + NAMES[from] + " to " + NAMES[to];
        if (!state.postWallet(r.user, WALLETS[from], BigDecimal.ZERO, amount.add(charge), "internal_transfer", remark)) {
            return reply("2", "Insufficient balance in the " + NAMES[from] + " for ₹ " + amount.toPlainString() + " and ₹ " + charge.toPlainString() + " charges.");
        }
        state.postWallet(r.user, WALLETS[to], amount, BigDecimal.ZERO, "internal_transfer", remark);
        MemberReportRoutes.record(state, "internal", r.user, r.user, amount, true, remark, WALLETS[to]);
        return reply("1", "₹ " + amount.toPlainString() + " transferred from your " + NAMES[from] + " to your " + NAMES[to] + ".");
    }

    /**
     * EKO_AEPS_CREDENTIALS: what the Eko SDK is started with, for an account with AEPS active:
     * the account's user code, a secret key (Eko's scheme: HMAC-SHA256 of the timestamp in ms,
     * keyed with the Base64 of the access key) and the partner's configuration.
     */
    static String ekoCredentials(StandInServer server, State.User user) throws Exception {
        if (!"1".equals(user.services.get("aeps_status")) || account(user) == null) {
            return reply("2", "AEPS is not active on your account.");
        }
        JSONObject eko = data().getJSONObject("eko");
        String timestamp = String.valueOf(System.currentTimeMillis());
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(Base64.getEncoder().encode(eko.getString("access_key").getBytes(StandardCharsets.UTF_8)), "HmacSHA256"));
        String secret = Base64.getEncoder().encodeToString(mac.doFinal(timestamp.getBytes(StandardCharsets.UTF_8)));
        String base = "http://127.0.0.1:" + server.port() + "/";
        return new JSONObject().put("status", "1")
                .put("merchant", new JSONObject().put("usercode", account(user).getString("eko_user_code")))
                .put("secret_keys", new JSONObject().put("secret_key", secret).put("timestamp", timestamp))
                .put("config", new JSONObject().put("developer_key", eko.getString("developer_key")).put("initiator_id", eko.getString("initiator_id"))
                        .put("callback", eko.getString("callback").replace("{server}", base)).put("Logo", eko.getString("logo").replace("{server}", base))).toString();
    }

    /** BALANCE_CHECK_URL: the Teldevik partner id, API key and the account's merchant code for the onboarding host. */
    static String teldevikCredentials(State.User user) throws Exception {
        JSONObject account = account(user);
        if (account == null) {
            return reply("2", "Onboarding is not available for your account.");
        }
        JSONObject teldevik = data().getJSONObject("teldevik");
        return new JSONObject().put("status", "1").put("message", "").put("partner_id", teldevik.getString("partner_id"))
                .put("api_key", teldevik.getString("api_key")).put("merchant_code", account.getString("teldevik_merchant_code")).toString();
    }

    private static String[] service(String type) {
        for (String[] service : SERVICES) {
            if (service[0].equals(type)) {
                return service;
            }
        }
        return null;
    }

    private static int code(String wallet) {
        try {
            int code = Integer.parseInt(wallet.trim());
            return code >= 1 && code <= 3 ? code : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    private static JSONObject account(State.User user) throws Exception {
        return data().getJSONObject("accounts").optJSONObject(user.customerId);
    }

    private static String reply(String status, String message) throws Exception {
        return new JSONObject().put("status", status).put("message", message).toString();
    }

    private static JSONObject data() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(StandInServer.DATA.resolve("hub.json")), StandardCharsets.UTF_8));
    }
}
