package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.network.ApiUrls;
import app.network.RequestTypes;

/**
 * Bill payment: electricity, gas, landline and insurance. The electricity boards, billing
 * units, open electricity and gas bills and insurance policies are in data/bills/bills.json
 * (State.bills, a fresh copy per State); the landline, gas and insurance operators are those of
 * operators.json (served by RechargeRoutes). A payment is debited from the wallet through
 * State.post and recorded in the account's history (State.User.recharges, which
 * TRANSACTION_HISTORY and RECENT_RECHARGES read); a paid bill's amount goes down. Addresses other
 * areas share (GET_OPERATORS, VIEW_BILL_URL, FETCH_BILL, RECENT_RECHARGES) answer this area's
 * requests and hand anything else to the route registered before. The alternate electricity screens
 * (ElectricityAllERecharge, ElectricityEuronet) ask the same boards and bills by their fields
 * (OPERATOR_PARAMETERS) and pay through ELECTRICITY_BILL_PAY; Euronet's board list (GET_OPERATORS
 * with no field) is the address Landline's operator list keeps.
 */
final class BillRoutes {

    /** The history's service names (the app's ServiceType) and their RECENT_RECHARGES service_type. */
    static final String ELECTRICITY = "Electricity", GAS = "GAS", LANDLINE = "Landline", INSURANCE = "Insurance";
    private static final String[][] TYPES = {{"5", LANDLINE}, {"6", ELECTRICITY}, {"7", GAS}, {"8", INSURANCE}};

    private static JSONObject operators;

    private BillRoutes() {
    }

    /** operators.json's list of the name: [{operator_id, operator_name, icon}]. */
    private static JSONArray operatorList(String key, boolean unused) throws Exception {
        JSONArray list = operators.getJSONArray(key), reply = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            reply.put(new JSONObject().put("operator_id", o.getString("operator_id")).put("operator_name", o.getString("operator_name")).put("icon", o.getString("icon")));
        }
        return reply;
    }

    /** A fresh copy of the bills for a new State. */
    static void seed(State state, Path data) {
        try {
            operators = new JSONObject(new String(Files.readAllBytes(data.resolve("operators.json")), StandardCharsets.UTF_8));
            state.bills = new JSONObject(new String(Files.readAllBytes(data.resolve("bills/bills.json")), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the bills data", e);
        }
    }

    static void register(StandInServer server) {
        StandInServer.Route recent = server.route(ApiUrls.RECENT_RECHARGES), viewBill = server.route(ApiUrls.VIEW_BILL_URL),
                getOperators = server.route(ApiUrls.GET_OPERATORS), fetchBill = server.route(ApiUrls.FETCH_BILL),
                billFetch = server.route(ApiUrls.BILL_FETCH_URL);
        server.session(ApiUrls.OPERATOR_LIST_URL, r -> providers(server.state).toString());
        server.session(ApiUrls.ELECTRICITY_OPERATORS, r -> providers(server.state).toString());
        server.session(ApiUrls.BILLING_UNIT_URL, r -> server.state.bills.getJSONArray("billing_units").toString());
        server.session(ApiUrls.BILL_FETCH_URL, r -> provider(server.state, r.get("operator_id")) == null ? handOn(billFetch, r)
                : electricityBill(server.state, r.get("operator_id"), r.get("consumer_number"), r.get("validator")));
        server.session(ApiUrls.ELECTRICITY_BILL_PAY, r -> pay(server, r, ELECTRICITY, r.get("electricity_operator"), r.get("electricity_number"),
                r.get("electricity_amount"), r.get("customer_mobile_number")));
        server.session(ApiUrls.GET_OPERATORS, r -> r.get("service_type").isEmpty() ? operatorList("LANDLINE_OPERATORS", false).toString()
                : "6".equals(r.get("service_type")) ? providers(server.state).toString() : handOn(getOperators, r));
        server.session(ApiUrls.LANDLINE_BILL_PAYMENT, r -> pay(server, r, LANDLINE, r.get("landline_operator"),
                r.get("landline_std_code").trim() + "-" + r.get("landline_number").trim(), r.get("landline_amount"), ""));
        server.session(ApiUrls.VIEW_BILL_URL, r -> inList("GAS_OPERATORS", r.get("operator_id")) ? gasBill(server.state, r) : handOn(viewBill, r));
        server.session(ApiUrls.GAS_BILL_PAYMENT, r -> pay(server, r, GAS, r.get("gas_operator"), r.get("gas_number"), r.get("gas_amount"), ""));
        server.session(ApiUrls.INSURANCE_INFO_URL, r -> {
            JSONObject policy = policy(server.state, r.get("operator_id"), r.get("number"), field(r, "birth_date"));
            return policy == null ? new JSONObject().put("status", "2").put("message", "No policy " + r.get("number").trim() + " with this birth date").toString()
                    : new JSONObject().put("status", "1").put("name", policy.getString("name")).put("premium", policy.getString("premium")).put("due_date", policy.getString("due_date")).toString();
        });
        server.session(ApiUrls.Insurance_Payment, r -> pay(server, r, INSURANCE, r.get("insurance_operator"), r.get("insurance_number"),
                r.get("insurance_amount"), r.get("mobile_number")));
        server.session(ApiUrls.RECENT_RECHARGES, r -> service(r.get("service_type")) == null ? handOn(recent, r) : recentPayments(r));
        server.session(ApiUrls.FETCH_BILL, r -> provider(server.state, r.get("operator_id")) == null ? handOn(fetchBill, r)
                : fetchedBill(server.state, r));
        server.session(ApiUrls.OPERATOR_PARAMETERS, r -> parameters(server.state, r.get("operator_id")));
        server.session(ApiUrls.GET_OPERATOR_PARAMETERS, r -> parameters(server.state, r.get("operator_id")));
    }

    private static String handOn(StandInServer.Route previous, Request r) throws Exception {
        return previous == null ? new JSONObject().put("status", "2").put("message", "Not available").toString() : previous.handle(r);
    }

    /** A field whose name the app encrypted itself before the sender encrypted it again (birth_date). */
    static String field(Request r, String name) {
        for (Map.Entry<String, List<String>> e : r.params.entrySet()) {
            if (name.equals(e.getKey()) || name.equals(Crypto.decrypt(e.getKey()))) {
                return e.getValue().isEmpty() ? "" : e.getValue().get(0);
            }
        }
        return "";
    }

    private static String service(String type) {
        for (String[] t : TYPES) {
            if (t[0].equals(type)) {
                return t[1];
            }
        }
        return null;
    }

    private static boolean inList(String list, String operatorId) throws Exception {
        return operatorList(list, false).toString().contains("\"operator_id\":\"" + operatorId + "\"");
    }

    // ---- electricity ------------------------------------------------------------------------------

    private static JSONArray providers(State state) throws Exception {
        JSONArray list = state.bills.getJSONArray("electricity_providers"), reply = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            JSONObject p = list.getJSONObject(i);
            reply.put(new JSONObject().put("operator_id", p.getString("operator_id")).put("operator_name", p.getString("operator_name"))
                    .put("icon", p.getString("icon")).put("validator2", p.getString("validator2")).put("data", p.getString("data")));
        }
        return reply;
    }

    private static JSONObject provider(State state, String id) throws Exception {
        return find(state.bills.getJSONArray("electricity_providers"), "operator_id", id, null, null);
    }

    private static JSONObject find(JSONArray list, String key, String value, String key2, String value2) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            if (o.getString(key).equals(value.trim()) && (key2 == null || o.getString(key2).equals(value2.trim()))) {
                return o;
            }
        }
        return null;
    }

    /**
     * BILL_FETCH_URL: the open bill of the consumer on the board; a board that asks for a billing
     * unit or city needs the right one. SERVICE_PROVIDER_DOWN for a board it doesn't know.
     */
    private static String electricityBill(State state, String operatorId, String consumer, String unit) throws Exception {
        JSONObject board = provider(state, operatorId);
        if (board == null) {
            return RequestTypes.SERVICE_PROVIDER_DOWN.toString();
        }
        JSONObject bill = find(state.bills.getJSONArray("electricity_bills"), "operator_id", operatorId, "consumer_number", consumer);
        boolean unitNeeded = !board.getString("validator2").isEmpty();
        if (bill == null || unitNeeded && !bill.getString("billing_unit").equalsIgnoreCase(unit.trim())) {
            return new JSONObject().put("status", "2").put("message", "No consumer " + consumer.trim() + " on " + board.getString("operator_name")).toString();
        }
        if (RechargeRoutes.amount(bill.getString("amount")).signum() <= 0) {
            return new JSONObject().put("status", "2").put("message", "No bill is due for " + consumer.trim()).toString();
        }
        return new JSONObject().put("status", "1").put("message", "Bill fetched").put("bill", new JSONObject()
                .put("consumer_number", bill.getString("consumer_number")).put("billing_unit", bill.getString("billing_unit"))
                .put("due_date", bill.getString("due_date")).put("amount", bill.getString("amount"))
                .put("name", bill.getString("name")).put("validator3", bill.getString("validator3"))).toString();
    }

    /**
     * FETCH_BILL of an electricity board (ElectricityAllERecharge, ElectricityEuronet): parameteres is
     * [consumer number, billing unit, ...]. One data shape answers both screens: the due date under
     * the key they read as "", Euronet's BillDetail with its Amount in paise.
     */
    private static String fetchedBill(State state, Request r) throws Exception {
        JSONArray values = new JSONArray(r.get("parameteres").isEmpty() ? "[]" : r.get("parameteres"));
        JSONObject reply = new JSONObject(electricityBill(state, r.get("operator_id"), values.optString(0), values.optString(1)));
        if (!"1".equals(reply.getString("status"))) {
            return reply.toString();
        }
        JSONObject bill = reply.getJSONObject("bill");
        String paise = RechargeRoutes.amount(bill.getString("amount")).movePointRight(2).setScale(0, java.math.RoundingMode.HALF_UP).toPlainString();
        JSONObject detail = new JSONObject().put("CustomerName", bill.getString("name")).put("Amount", paise).put("", bill.getString("due_date"))
                .put("CustConvFee", "0").put("CustConvDesc", "").put("BillDate", day()).put("BillNumber", bill.getString("validator3"))
                .put("BillPeriod", "Monthly").put("AdditionalAmount", new JSONArray());
        return reply.put("data", new JSONObject().put("CustomerName", bill.getString("name")).put("BillAmount", bill.getString("amount"))
                .put("", bill.getString("due_date")).put("BillDate", day()).put("BillNumber", bill.getString("validator3"))
                .put("BillPeriod", "Monthly").put("TransactionId", "TX" + State.hex(4)).put("parameteres", values.toString())
                .put("PaymentRefNo", "PR" + State.hex(4)).put("BillDetail", detail).put("BillPaymentToken", State.hex(8))
                .put("SubscriptionDetails", new JSONArray())).toString();
    }

    /** OPERATOR_PARAMETERS: the board's fields, the consumer number and the extra one it asks for (validator2). */
    private static String parameters(State state, String operatorId) throws Exception {
        JSONObject board = provider(state, operatorId);
        if (board == null) {
            return new JSONObject().put("status", "2").put("message", "No such electricity board").toString();
        }
        JSONArray fields = new JSONArray().put(new JSONObject().put("paramName", "Consumer number"));
        String extra = board.getString("validator2").replace('_', ' ').toLowerCase(Locale.US);
        if (!extra.isEmpty()) {
            fields.put(new JSONObject().put("paramName", Character.toUpperCase(extra.charAt(0)) + extra.substring(1)));
        }
        return new JSONObject().put("status", "1").put("message", "").put("param_details", fields).toString();
    }

    // ---- gas ----------------------------------------------------------------------------------------

    /** VIEW_BILL_URL of a gas customer: the open bill. */
    private static String gasBill(State state, Request r) throws Exception {
        String customer = r.get("mobile_number").trim();
        JSONObject bill = find(state.bills.getJSONArray("gas_bills"), "operator_id", r.get("operator_id"), "consumer_number", customer);
        if (bill == null || RechargeRoutes.amount(bill.getString("amount")).signum() <= 0) {
            String operator = RechargeRoutes.operator(r.get("operator_id")).getString("operator_name");
            return new JSONObject().put("status", "2").put("message", (bill == null ? "No customer " : "No bill is due for ") + customer + " on " + operator).toString();
        }
        JSONObject out = new JSONObject();
        for (String key : new String[]{"consumer_number", "due_date", "amount", "name", "DistributorName", "lpg_id"}) {
            out.put(key, bill.getString(key));
        }
        return new JSONObject().put("status", "1").put("message", "Bill fetched").put("bill", out).toString();
    }

    // ---- insurance ----------------------------------------------------------------------------------

    private static JSONObject policy(State state, String operatorId, String number, String birthDate) throws Exception {
        JSONObject p = find(state.bills.getJSONArray("insurance_policies"), "operator_id", operatorId, "policy_number", number);
        return p != null && p.getString("birth_date").equals(birthDate.trim()) ? p : null;
    }

    // ---- payment ------------------------------------------------------------------------------------

    /**
     * A wallet-paid bill: the operator, number, contact mobile (when sent) and amount are checked
     * (an insurance policy also by the holder's birth date), the amount is debited and the payment
     * recorded as successful; a balance that can't cover it records a failed payment and debits
     * nothing. A paid electricity or gas bill's amount goes down.
     */
    static String pay(StandInServer server, Request r, String service, String operatorId, String number, String amountText, String mobile) throws Exception {
        State state = server.state;
        State.User user = r.user;
        number = number.trim();
        BigDecimal amount = RechargeRoutes.amount(amountText);
        JSONObject board = ELECTRICITY.equals(service) ? provider(state, operatorId) : null;
        JSONObject o = board != null ? board : RechargeRoutes.operator(operatorId);
        String list = GAS.equals(service) ? "GAS_OPERATORS" : LANDLINE.equals(service) ? "LANDLINE_OPERATORS" : "INSURANCE_OPERATORS";
        Integer refused = null;
        if (ELECTRICITY.equals(service) ? board == null : !inList(list, operatorId)) {
            refused = RequestTypes.OPERATOR_NOT_ACTIVE;
        } else if (number.isEmpty() || LANDLINE.equals(service) && !number.matches("0?[1-9][0-9]{1,4}-[0-9]{6,8}")
                || !mobile.trim().isEmpty() && !RechargeRoutes.validMobile(mobile.trim())
                || INSURANCE.equals(service) && policy(state, operatorId, number, field(r, "birth_date")) == null) {
            refused = RequestTypes.INCORRECT_DETAILS;
        } else if (amount.signum() <= 0 || amount.scale() > 2) {
            refused = RequestTypes.INVALID_AMOUNT;
        }
        if (refused != null) {
            return new JSONObject().put("status", refused.toString()).put("message", "Payment refused").toString();
        }
        int id = 1000 + 1;
        for (State.User u : state.users.values()) {
            id += u.recharges.size();
        }
        JSONObject bill = ELECTRICITY.equals(service) ? find(state.bills.getJSONArray("electricity_bills"), "operator_id", operatorId, "consumer_number", number)
                : GAS.equals(service) ? find(state.bills.getJSONArray("gas_bills"), "operator_id", operatorId, "consumer_number", number) : null;
        JSONObject row = new JSONObject()
                .put("recharge_id", String.valueOf(id)).put("txn_id", "TXN" + id)
                .put("operator_id", operatorId).put("operator_name", o.getString("operator_name")).put("icon", o.getString("icon"))
                .put("number", number).put("recharge_amount", RechargeRoutes.money(amount)).put("promocode_id", "")
                .put("recharge_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()))
                .put("circle_id", "").put("circle_name", "").put("service", service).put("operator_reference", "");
        if (bill != null) {
            row.put("customer_name", bill.getString("name"));
        }
        if (!state.post(user, BigDecimal.ZERO, amount, "Recharge", service + " bill payment of " + number + " (" + o.getString("operator_name") + ")")) {
            user.recharges.add(row.put("status", "2").put("api_message", "Insufficient wallet balance"));
            return new JSONObject().put("status", RequestTypes.LOW_BALANCE.toString()).put("message", "Insufficient wallet balance").put("recharge_id", row.getString("recharge_id")).toString();
        }
        row.put("status", "1").put("operator_reference", "OP" + State.hex(5).toUpperCase(Locale.US)).put("api_message", "Bill paid");
        if (bill != null) {
            bill.put("amount", RechargeRoutes.money(RechargeRoutes.amount(bill.getString("amount")).subtract(amount).max(BigDecimal.ZERO)));
        }
        RechargeRoutes.earn(state, user, row, o);
        user.recharges.add(row);
        return new JSONObject().put("status", "1").put("message", "Bill paid").put("recharge_id", row.getString("recharge_id")).toString();
    }

    /** RECENT_RECHARGES of one of these services: its last five payments. */
    private static String recentPayments(Request r) throws Exception {
        String service = service(r.get("service_type"));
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

    private static String day() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}
