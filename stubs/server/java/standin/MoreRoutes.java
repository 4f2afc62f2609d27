package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.network.ApiUrls;
import app.network.RequestTypes;

/**
 * More bill services: broadband, FASTag, gift vouchers, Google Play codes, loan EMIs, metro
 * cards, utilities and water. One family of routes serves the eight services: their operator lists
 * are the lists of data/operators.json (served by RechargeRoutes), the broadband bills and FASTag
 * tags are in data/more/accounts.json (State.moreAccounts), and a payment is debited from the
 * wallet through State.post and recorded in the account's history (State.User.recharges, which
 * TRANSACTION_HISTORY and RECENT_RECHARGES read). Addresses other areas share (FETCH_BILL,
 * VIEW_BILL_URL, RECHARGE_URL, RECENT_RECHARGES) answer this area's operators and service types and
 * hand anything else to the route registered before.
 */
final class MoreRoutes {

    /** Per service: its name in the history (the app's ServiceType), its operator list, its RECENT_RECHARGES service_type. */
    static final String[][] SERVICES = {
            {"BroadBand", "BROADBAND_OPERATORS", "10"}, {"FasTag", "FASTAG_OPERATORS", "19"},
            {"Gift Vouchers", "GIFT_VOUCHER_OPERATORS", "21"}, {"Google Play", "GOOGLE_PLAY_OPERATORS", "18"},
            {"Loan Emi", "LOAN_OPERATORS", "12"}, {"Metro", "METRO_OPERATORS", "22"},
            {"Utilities Payments", "UTILITIES_OPERATORS", "20"}, {"Water", "WATER_OPERATORS", "14"}};

    private static JSONObject operators;

    private MoreRoutes() {
    }

    /** Fresh copies of the broadband bills and FASTag tags for a new State. */
    static void seed(State state, Path data) {
        try {
            operators = read(data.resolve("operators.json"));
            state.moreAccounts = read(data.resolve("more/accounts.json"));
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the more-services data", e);
        }
    }

    private static JSONObject read(Path file) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    }

    static void register(StandInServer server) {
        StandInServer.Route recent = server.route(ApiUrls.RECENT_RECHARGES), fetchBill = server.route(ApiUrls.FETCH_BILL),
                viewBill = server.route(ApiUrls.VIEW_BILL_URL), recharge = server.route(ApiUrls.RECHARGE_URL);
        server.session(ApiUrls.RECENT_RECHARGES, r -> serviceOfType(r.get("service_type")) == null ? handOn(recent, r) : recentPayments(r));
        server.session(ApiUrls.VIEW_BILL_URL, r -> "BroadBand".equals(serviceOf(r.get("operator_id"))) ? broadbandBill(server.state, r) : handOn(viewBill, r));
        server.session(ApiUrls.FETCH_BILL, r -> "FasTag".equals(serviceOf(r.get("operator_id"))) ? fastagDetails(server.state, r) : handOn(fetchBill, r));
        server.session(ApiUrls.RECHARGE_URL, r -> "FasTag".equals(serviceOf(r.get("operator_id"))) && !r.has("service_type")
                ? pay(server, r, r.get("number"), "", "FasTag") : handOn(recharge, r));
        server.session(ApiUrls.BROADBAND_RECHARGE, r -> pay(server, r, r.get("number"), r.get("mobile_number"), "BroadBand"));
        server.session(ApiUrls.SUBMIT_RECHARGE, r -> pay(server, r, r.get("number"), "", "Gift Vouchers", "Google Play", "Metro"));
        server.session(ApiUrls.LOAN_PAYMENT, r -> pay(server, r, r.get("loan_number"), r.get("customer_mobile_number"), "Loan Emi"));
        server.session(ApiUrls.UTILITIES_PAYMENT, r -> pay(server, r, r.get("number"), "", "Utilities Payments"));
        server.session(ApiUrls.WATER_PAYMENT, r -> pay(server, r, r.get("number"), "", "Water"));
    }

    private static String handOn(StandInServer.Route previous, Request r) throws Exception {
        return previous == null ? new JSONObject().put("status", "2").put("message", "Not available for this operator").toString() : previous.handle(r);
    }

    /** The service whose operator list holds the operator, or null. */
    static String serviceOf(String operatorId) throws Exception {
        for (String[] service : SERVICES) {
            JSONArray list = operators.getJSONArray(service[1]);
            for (int i = 0; i < list.length(); i++) {
                if (list.getJSONObject(i).getString("operator_id").equals(operatorId)) {
                    return service[0];
                }
            }
        }
        return null;
    }

    private static String serviceOfType(String type) {
        for (String[] service : SERVICES) {
            if (service[2].equals(type)) {
                return service[0];
            }
        }
        return null;
    }

    /** RECENT_RECHARGES of one of these services: its last five payments. */
    private static String recentPayments(Request r) throws Exception {
        String service = serviceOfType(r.get("service_type"));
        JSONArray reply = new JSONArray();
        for (int i = r.user.recharges.size() - 1; i >= 0 && reply.length() < 5; i--) {
            JSONObject row = r.user.recharges.get(i);
            if (row.getString("service").equals(service)) {
                JSONObject item = new JSONObject();
                for (String key : new String[]{"recharge_id", "number", "operator_id", "icon", "recharge_amount", "recharge_date", "status"}) {
                    item.put(key, row.getString(key));
                }
                reply.put(item);
            }
        }
        return reply.toString();
    }

    private static JSONObject account(State state, String kind, String key, String number, String operatorId) throws Exception {
        JSONArray list = state.moreAccounts.getJSONArray(kind);
        for (int i = 0; i < list.length(); i++) {
            JSONObject a = list.getJSONObject(i);
            if (a.getString("operator_id").equals(operatorId) && a.getString(key).equalsIgnoreCase(number.replace(" ", ""))) {
                return a;
            }
        }
        return null;
    }

    /** VIEW_BILL_URL of a broadband account: its open bill. */
    private static String broadbandBill(State state, Request r) throws Exception {
        String number = r.get("number").trim(), operator = RechargeRoutes.operator(r.get("operator_id")).getString("operator_name");
        JSONObject a = account(state, "broadband", "number", number, r.get("operator_id"));
        if (a == null || RechargeRoutes.amount(a.getString("amount")).signum() <= 0) {
            return new JSONObject().put("status", "2").put("message", (a == null ? "No account " : "No bill is due for ") + number + " on " + operator).toString();
        }
        return new JSONObject().put("status", "1").put("message", "Bill fetched").put("data", new JSONObject()
                .put("CustomerName", a.getString("name")).put("BillNumber", a.getString("bill_number")).put("BillPeriod", a.getString("bill_period"))
                .put("BillDate", a.getString("bill_date")).put("BillDueDate", a.getString("due_date")).put("BillAmount", a.getString("amount"))).toString();
    }

    /** FETCH_BILL of a FASTag: the tag's owner, vehicle and limits (a prepaid tag has no bill to pay). */
    private static String fastagDetails(State state, Request r) throws Exception {
        String vehicle = r.get("number").trim(), operator = RechargeRoutes.operator(r.get("operator_id")).getString("operator_name");
        JSONObject tag = account(state, "fastag", "vehicle", vehicle, r.get("operator_id"));
        if (tag == null) {
            return new JSONObject().put("status", "2").put("message", "No " + operator + " is issued to vehicle " + vehicle).toString();
        }
        return new JSONObject().put("status", "1").put("message", "Tag found").put("data", new JSONObject()
                .put("CustomerName", tag.getString("name")).put("BillNumber", tag.getString("vehicle")).put("BillPeriod", "Tag balance Rs " + tag.getString("balance"))
                .put("BillDate", day()).put("BillDueDate", "-").put("BillAmount", "0.00").put("max_recharge_amount", tag.getString("max_recharge_amount"))
                .put("tag_status", tag.getString("tag_status")).put("vehical_model", tag.getString("vehical_model"))).toString();
    }

    private static String day() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /**
     * A wallet-paid bill or voucher of one of the services: the operator, number, contact mobile
     * (when the screen sends one) and amount are checked, the amount is debited and the payment
     * recorded as successful; a balance that can't cover it records a failed payment and debits
     * nothing. An applicable promocode (RechargeRoutes' rules) credits its cashback.
     */
    static String pay(StandInServer server, Request r, String number, String mobile, String... services) throws Exception {
        State state = server.state;
        State.User user = r.user;
        String operatorId = r.get("operator_id"), service = serviceOf(operatorId);
        number = number.trim();
        BigDecimal amount = RechargeRoutes.amount(r.get("amount"));
        boolean forRoute = false;
        for (String s : services) {
            forRoute |= s.equals(service);
        }
        JSONObject tag = "FasTag".equals(service) ? account(state, "fastag", "vehicle", number, operatorId) : null;
        Integer refused = null;
        if (!forRoute) {
            refused = RequestTypes.OPERATOR_NOT_ACTIVE;
        } else if (number.isEmpty() || ("Gift Vouchers".equals(service) || "Google Play".equals(service)) && !RechargeRoutes.validMobile(number)
                || r.has("mobile_number") && "BroadBand".equals(service) && !RechargeRoutes.validMobile(mobile.trim())
                || "Loan Emi".equals(service) && !RechargeRoutes.validMobile(mobile.trim())) {
            refused = RequestTypes.INCORRECT_DETAILS;
        } else if ("FasTag".equals(service) && tag == null) {
            refused = RequestTypes.RECORD_NOT_FOUND;
        } else if (amount.signum() <= 0 || amount.scale() > 2 || tag != null && amount.compareTo(new BigDecimal(tag.getString("max_recharge_amount"))) > 0) {
            refused = RequestTypes.INVALID_AMOUNT;
        }
        if (refused != null) {
            return new JSONObject().put("status", refused.toString()).put("message", "Payment refused").toString();
        }
        JSONObject o = RechargeRoutes.operator(operatorId);
        int id = 1000 + 1;
        for (State.User u : state.users.values()) {
            id += u.recharges.size();
        }
        JSONObject bill = "BroadBand".equals(service) ? account(state, "broadband", "number", number, operatorId) : null;
        JSONObject row = new JSONObject()
                .put("recharge_id", String.valueOf(id)).put("txn_id", "TXN" + id)
                .put("operator_id", operatorId).put("operator_name", o.getString("operator_name")).put("icon", o.getString("icon"))
                .put("number", number).put("recharge_amount", RechargeRoutes.money(amount)).put("promocode_id", "")
                .put("recharge_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()))
                .put("circle_id", "").put("circle_name", "").put("service", service).put("operator_reference", "");
        if (bill != null || tag != null) {
            row.put("customer_name", (bill != null ? bill : tag).getString("name"));
        }
        String code = promocodeApplied(server, r, operatorId, amount);
        if (!state.post(user, BigDecimal.ZERO, amount, "Recharge", service + " payment of " + number + " (" + o.getString("operator_name") + ")")) {
            user.recharges.add(row.put("status", "2").put("api_message", "Insufficient wallet balance"));
            return new JSONObject().put("status", RequestTypes.LOW_BALANCE.toString()).put("message", "Insufficient wallet balance").put("recharge_id", row.getString("recharge_id")).toString();
        }
        row.put("status", "1").put("operator_reference", "OP" + State.hex(5).toUpperCase(Locale.US)).put("api_message", "Payment successful");
        if (code != null) {
            JSONObject promo = promocode(server, r, code);
            BigDecimal cashback = new BigDecimal(promo.getString("cashback"));
            if ("1".equals(promo.getString("cashback_type"))) {
                cashback = amount.multiply(cashback).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
            }
            row.put("promocode_id", code);
            state.post(user, cashback, BigDecimal.ZERO, "Cashback", "Promocode " + promo.getString("promocode") + " on payment " + row.getString("recharge_id"));
        }
        if (bill != null) {
            bill.put("amount", RechargeRoutes.money(RechargeRoutes.amount(bill.getString("amount")).subtract(amount).max(BigDecimal.ZERO)));
        }
        if (tag != null) {
            tag.put("balance", RechargeRoutes.money(RechargeRoutes.amount(tag.getString("balance")).add(amount)));
        }
        if ("Gift Vouchers".equals(service) || "Google Play".equals(service)) {
            String voucher = State.hex(8).toUpperCase(Locale.US).replaceAll("(.{4})(?!$)", "$1-");
            state.outbox.add(number + ": your " + o.getString("operator_name") + " code worth Rs " + RechargeRoutes.money(amount) + " is " + voucher);
        }
        RechargeRoutes.earn(state, user, row, o);
        user.recharges.add(row);
        return new JSONObject().put("status", "1").put("message", "Payment successful").put("recharge_id", row.getString("recharge_id")).toString();
    }

    /** The promocode id sent when APPLY_PROMOCODE accepts it for the operator and amount, else null. */
    private static String promocodeApplied(StandInServer server, Request r, String operatorId, BigDecimal amount) throws Exception {
        String code = r.get("promocode_id").trim();
        if (code.isEmpty()) {
            return null;
        }
        Request check = new Request(ApiUrls.APPLY_PROMOCODE);
        check.user = r.user;
        check.add("promocode_id", code);
        check.add("operator_id", operatorId);
        check.add("amount", amount.toPlainString());
        return RequestTypes.PROMOCODE_APPLIED.toString().equals(server.route(ApiUrls.APPLY_PROMOCODE).handle(check)) ? code : null;
    }

    private static JSONObject promocode(StandInServer server, Request r, String id) throws Exception {
        JSONArray list = new JSONArray(server.route(ApiUrls.PROMOCODE_LIST).handle(r));
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("promocode_id").equals(id)) {
                return list.getJSONObject(i);
            }
        }
        throw new IllegalStateException("no promocode " + id);
    }
}
