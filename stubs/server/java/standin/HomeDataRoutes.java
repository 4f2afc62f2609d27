package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import app.network.ApiUrls;
import app.network.RequestTypes;

/**
 * The home dashboards: the wallet balances with today's sale and commission, the dashboard (the
 * customer's details and banking flags, news, service tiles, banners), the add-money options, the
 * recharge summary, the profile fetch, AEPS settlement registration and the banking activation
 * requests. The catalogue parts (services, banners, news, payment options) and each account's
 * banking seed are data/home.json; balances come from the account's ledger in State.
 */
final class HomeDataRoutes {

    private HomeDataRoutes() {
    }

    static void register(StandInServer server) {
        server.session(ApiUrls.BALANCE, r -> balance(r.user).toString());
        server.session(ApiUrls.WALLET_BALANCE, r -> balance(r.user).toString());
        server.session(ApiUrls.HOME_DETAILS, r -> home(r.user).toString());
        server.session(ApiUrls.HOME, r -> home(r.user).toString());
        server.session(ApiUrls.HOME_DATA_URL, r -> home(r.user).toString());
        server.session(ApiUrls.DASHBOARD_URL, r -> home(r.user).toString());
        server.session(ApiUrls.ADD_MONEY_OPTIONS, r -> paymentOptions(new JSONObject()).toString());
        server.session(ApiUrls.RECHARGE_SUMMARY, r -> rechargeSummary(r.user).toString());
        server.session(ApiUrls.PROFILE_DETAILS, r -> new JSONObject().put("status", "1").put("data", profile(r.user)).toString());
        server.session(ApiUrls.WHATSAPP_URL, r -> new JSONObject().put("whatsapp_support",
                json(StandInServer.DATA.resolve("support.json")).getString("whatsapp_support")).toString());
        // A bare "1" when the account is registered for AEPS settlement, "0" when not.
        server.session(ApiUrls.AEPS_SETTLEMENT_STATUS, r -> r.user.settlementRegistered ? "1" : "0");
        server.session(ApiUrls.AEPS_SETTLEMENT_REGISTER, HomeDataRoutes::registerSettlement);
        server.session(ApiUrls.MONEY_TRANSFER_REQUESTS, r -> new JSONObject()
                .put("dmt_request", r.user.activationRequests.contains("1") ? "1" : "0")
                .put("aeps_request", r.user.activationRequests.contains("2") ? "1" : "0")
                .put("matm_request", r.user.activationRequests.contains("6") ? "1" : "0").toString());
        server.session(ApiUrls.SERVICE_ACTIVATION_REQUEST, HomeDataRoutes::requestActivation);
    }

    /** Called by State's constructor: each account's banking part from data/home.json "accounts". */
    static void seed(State state, Path dataDir) {
        JSONObject accounts = json(dataDir.resolve("home.json")).optJSONObject("accounts");
        for (State.User user : state.users.values()) {
            JSONObject account = accounts.optJSONObject(user.customerId);
            if (account == null) {
                continue;
            }
            try {
                JSONObject services = account.getJSONObject("services");
                for (Iterator<String> keys = services.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    user.services.put(key, services.getString(key));
                }
                user.profile = account.getJSONObject("profile");
                user.aepsBalance = new BigDecimal(account.getString("aeps_balance"));
                user.dmtBalance = new BigDecimal(account.getString("dmt_balance"));
                user.settlementRegistered = account.getString("settlement_registered").equals("1");
            } catch (Exception e) {
                throw new IllegalStateException("data/home.json: account " + user.customerId, e);
            }
        }
    }

    /** The main wallet's balance, today's sale (its successful recharges and bill payments) and earning, the AEPS and DMT wallets. */
    static JSONObject balance(State.User user) throws Exception {
        BigDecimal sale = BigDecimal.ZERO;
        for (JSONObject row : user.recharges) {
            if (row.getString("recharge_date").startsWith(today()) && "1".equals(row.getString("status"))) {
                sale = sale.add(new BigDecimal(row.getString("recharge_amount")));
            }
        }
        BigDecimal commission = earning(user);
        JSONObject reply = paymentOptions(new JSONObject());
        reply.put("status", "1");
        reply.put("balance", user.balance.toPlainString());
        reply.put("main_balance", user.balance.toPlainString());
        reply.put("sale", sale.toPlainString());
        reply.put("commission", commission.toPlainString());
        reply.put("aeps_wallet_balance", user.aepsBalance.toPlainString());
        reply.put("aeps_balance", user.aepsBalance.toPlainString());
        reply.put("dmt_balance", user.dmtBalance.toPlainString());
        reply.put("slider", sliders());
        return reply;
    }

    /** The dashboard: customer details with the account's banking flags, news, services, refer and earn, banners (plus the add-money options, which HOME_DATA_URL's reader takes from it). */
    static JSONObject home(State.User user) throws Exception {
        JSONObject data = json(StandInServer.DATA.resolve("home.json"));
        JSONObject customer = new JSONObject()
                .put("first_name", user.firstName)
                .put("last_name", user.lastName)
                .put("customer_display_id", user.displayId)
                .put("mobile", user.mobile)
                .put("customer_type", user.customerType)
                .put("email", user.email);
        for (String key : user.services.keySet()) {
            customer.put(key, user.services.get(key));
        }
        JSONObject reply = paymentOptions(new JSONObject());
        reply.put("customer_details", customer);
        reply.put("notifications", data.getJSONArray("notifications"));
        reply.put("services", data.getJSONArray("services"));
        reply.put("refer_earn", new JSONObject().put("status", data.getString("refer_earn")));
        reply.put("sliders", sliders());
        return reply;
    }

    static JSONObject paymentOptions(JSONObject into) throws Exception {
        JSONObject options = json(StandInServer.DATA.resolve("home.json")).getJSONObject("payment_options");
        for (Iterator<String> keys = options.keys(); keys.hasNext(); ) {
            String key = keys.next();
            into.put(key, options.get(key));
        }
        return into;
    }

    static JSONArray sliders() throws Exception {
        JSONArray names = json(StandInServer.DATA.resolve("home.json")).getJSONArray("sliders");
        JSONArray sliders = new JSONArray();
        for (int i = 0; i < names.length(); i++) {
            sliders.put(new JSONObject().put("slider_image", names.getString(i)));
        }
        return sliders;
    }

    /**
     * Today's recharges and bill payments (State.User.recharges, status "1" successful, "2"
     * failed, any other still pending) and today's earning (commission and cashback credits).
     */
    static JSONObject rechargeSummary(State.User user) throws Exception {
        int[] count = new int[3];
        BigDecimal[] total = {BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO};
        String today = today();
        for (JSONObject row : user.recharges) {
            if (row.getString("recharge_date").startsWith(today)) {
                int i = "1".equals(row.getString("status")) ? 0 : "2".equals(row.getString("status")) ? 1 : 2;
                count[i]++;
                total[i] = total[i].add(new BigDecimal(row.getString("recharge_amount")));
            }
        }
        return new JSONObject()
                .put("success_recharge", total(count[0], total[0]))
                .put("failed_recharge", total(count[1], total[1]))
                .put("pending_recharge", total(count[2], total[2]))
                .put("commission", new JSONObject().put("total", earning(user).toPlainString()));
    }

    /** Today's commission and cashback credits. */
    static BigDecimal earning(State.User user) throws Exception {
        BigDecimal earning = BigDecimal.ZERO;
        for (JSONObject row : user.ledger) {
            String type = row.getString("transaction_type").toLowerCase(Locale.US);
            if (row.getString("created_at").startsWith(today()) && (type.contains("commission") || type.contains("cashback"))) {
                earning = earning.add(new BigDecimal(row.getString("credit_amount")));
            }
        }
        return earning;
    }

    private static JSONObject total(int count, BigDecimal total) throws Exception {
        return new JSONObject().put("count", String.valueOf(count)).put("total", total.toPlainString());
    }

    /**
     * The profile fetch (g8_2 type 5): the account's fields and its profile part; the birth date,
     * kept as the forms send it (yyyy-MM-dd), goes out as they show it (dd/MM/yyyy).
     */
    static JSONObject profile(State.User user) throws Exception {
        String dob = user.profile.optString("date_of_birth");
        JSONObject data = new JSONObject(user.profile.toString())
                .put("date_of_birth", dob.matches("\\d{4}-\\d{2}-\\d{2}") ? dob.substring(8) + "/" + dob.substring(5, 7) + "/" + dob.substring(0, 4) : dob)
                .put("customer_display_id", user.displayId)
                .put("first_name", user.firstName)
                .put("last_name", user.lastName)
                .put("mobile", user.mobile)
                .put("email", user.email)
                .put("customer_type", user.customerType);
        return data;
    }

    /**
     * AEPS_SETTLEMENT_REGISTER (mobile_number, name): registers the account for settling its AEPS
     * balance; AEPS must be active, the number must be the account's and a name must be given.
     */
    private static String registerSettlement(Request r) throws Exception {
        JSONObject reply = new JSONObject();
        if (!"1".equals(r.user.services.get("aeps_status"))) {
            return reply.put("status", "2").put("message", "AEPS is not active on this account.").toString();
        }
        if (!r.user.mobile.equals(r.get("mobile_number").trim()) || r.get("name").trim().isEmpty()) {
            return reply.put("status", "2").put("message", "Enter the account's mobile number and name.").toString();
        }
        String message = r.user.settlementRegistered ? "This account is already registered for AEPS settlement."
                : "Registered for AEPS settlement. Add the bank account to settle to.";
        r.user.settlementRegistered = true;
        return reply.put("status", "1").put("message", message).toString();
    }

    /**
     * SERVICE_ACTIVATION_REQUEST (request_type 1 DMT, 2 AEPS, 6 micro-ATM): records the request;
     * one already sent answers ALREADY_REQUESTED, a service already active is refused.
     */
    private static String requestActivation(Request r) throws Exception {
        String type = r.get("request_type").trim();
        String flag = type.equals("1") ? "money_transfer_status" : type.equals("2") ? "aeps_status" : type.equals("6") ? "teldevik_matm" : null;
        JSONObject reply = new JSONObject();
        if (flag == null) {
            return reply.put("status", "2").put("message", "Choose the service to activate.").toString();
        }
        if ("1".equals(r.user.services.get(flag))) {
            return reply.put("status", "2").put("message", "This service is already active on your account.").toString();
        }
        if (r.user.activationRequests.contains(type)) {
            return reply.put("status", RequestTypes.ALREADY_REQUESTED.toString()).put("message", "You have already requested this service.").toString();
        }
        r.user.activationRequests.add(type);
        return reply.put("status", RequestTypes.SUCCESS.toString()).put("message", "Activation request submitted.").toString();
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    private static JSONObject json(Path file) {
        try {
            return new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
    }
}
