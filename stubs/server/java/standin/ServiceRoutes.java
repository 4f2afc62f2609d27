package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import app.network.ApiUrls;
import app.network.RequestTypes;

/**
 * The generic service engine: any service configured here by ServiceID (data/services.json):
 * its operators, the form each operator shows, the bills that can be fetched, the billing units,
 * set-top boxes with their packages and VIP numbers to choose from, and the payment. Postpaid (2)
 * and DTH (4) are paid through RechargeRoutes' recharge; every other service is debited from the
 * wallet here and recorded in the account's history (State.User.recharges, with its service_id),
 * which pays its bill or sells its VIP number. OPERATOR_DETAILS, RECENT_RECHARGES and MOBILE_PLANS
 * are shared with the mobile recharge: their earlier routes still answer the requests they served.
 */
final class ServiceRoutes {

    private static JSONObject catalogue;

    private ServiceRoutes() {
    }

    private static synchronized JSONObject catalogue() {
        if (catalogue == null) {
            try {
                catalogue = new JSONObject(new String(Files.readAllBytes(StandInServer.DATA.resolve("services.json")), StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new IllegalStateException("cannot read services.json", e);
            }
        }
        return catalogue;
    }

    /** A fresh copy of a mutable list of the catalogue (open bills, unsold VIP numbers) for a new State. */
    static List<JSONObject> copy(String key) {
        List<JSONObject> rows = new ArrayList<>();
        try {
            JSONArray list = catalogue().getJSONArray(key);
            for (int i = 0; i < list.length(); i++) {
                rows.add(new JSONObject(list.getJSONObject(i).toString()));
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + key + " of services.json", e);
        }
        return rows;
    }

    static void register(StandInServer server) {
        StandInServer.Route byNumber = server.route(ApiUrls.OPERATOR_DETAILS);
        StandInServer.Route recent = server.route(ApiUrls.RECENT_RECHARGES);
        StandInServer.Route mobilePlans = server.route(ApiUrls.MOBILE_PLANS);
        server.session(ApiUrls.OPERATORS_BY_SERVICE, ServiceRoutes::operators);
        server.session(ApiUrls.SERVICE_DETAILS, ServiceRoutes::operators);
        // The mobile screen asks OPERATOR_DETAILS for the operator of a number; Service asks it for an operator's form.
        server.session(ApiUrls.OPERATOR_DETAILS, r -> byNumber != null && r.has("number") ? byNumber.handle(r) : details(r.get("operator_id")));
        server.session(ApiUrls.OPERATOR_BY_NUMBER, byNumber);
        server.session(ApiUrls.BILL_FETCH, r -> fetchBill(server.state, r));
        server.session(ApiUrls.BILLING_UNITS, r -> catalogue().getJSONArray("billing_units").toString());
        server.session(ApiUrls.SET_TOP_BOXES, r -> {
            JSONArray reply = new JSONArray();
            for (JSONObject box : copy("set_top_boxes")) {
                if (box.getString("operator_id").equals(r.get("operator_id"))) {
                    box.remove("packages");
                    reply.put(box);
                }
            }
            return reply.toString();
        });
        server.session(ApiUrls.SET_TOP_BOX_DETAILS, r -> {
            JSONObject box = box(r.get("box_id"), null, null);
            return box == null ? "[]" : box.getJSONArray("packages").toString();
        });
        server.session(ApiUrls.VIP_NUMBERS, r -> {
            JSONArray reply = new JSONArray();
            for (JSONObject number : server.state.vipNumbers) {
                reply.put(number);
            }
            return reply.toString();
        });
        server.session(ApiUrls.SUBMIT_SERVICE, r -> submit(server.state, r).toString());
        server.session(ApiUrls.RECENT_RECHARGES, r -> recentRecharges(recent, r));
        server.session(ApiUrls.MOBILE_PLANS, r -> {
            JSONObject operator = operator(r.get("operator"));
            if (operator == null || !operator.has("plans")) {
                return mobilePlans.handle(r);
            }
            return new JSONObject().put("status", "1").put("records", operator.getJSONObject("plans")).toString();
        });
    }

    // ---- catalogue ------------------------------------------------------------------------------

    private static JSONObject service(String id) throws Exception {
        JSONArray services = catalogue().getJSONArray("services");
        for (int i = 0; i < services.length(); i++) {
            if (services.getJSONObject(i).getString("service_id").equals(id)) {
                return services.getJSONObject(i);
            }
        }
        return null;
    }

    /** The operator of any service by its id, with its service_id and the service's form merged in, or null. */
    private static JSONObject operator(String id) throws Exception {
        JSONArray services = catalogue().getJSONArray("services");
        for (int i = 0; i < services.length(); i++) {
            JSONObject service = services.getJSONObject(i);
            JSONArray operators = service.getJSONArray("operators");
            for (int j = 0; j < operators.length(); j++) {
                if (operators.getJSONObject(j).getString("operator_id").equals(id)) {
                    JSONObject merged = new JSONObject(service.getJSONObject("form").toString()).put("service_id", service.getString("service_id"));
                    JSONObject own = operators.getJSONObject(j);
                    for (Iterator<String> keys = own.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        merged.put(key, own.get(key));
                    }
                    return merged;
                }
            }
        }
        return null;
    }

    /** OPERATORS_BY_SERVICE and SERVICE_DETAILS: the service's operators; "1" (no package) for a service not configured. */
    private static String operators(Request r) throws Exception {
        JSONObject service = service(r.get("service_id"));
        if (service == null) {
            return "1";
        }
        JSONArray reply = new JSONArray(), operators = service.getJSONArray("operators");
        for (int i = 0; i < operators.length(); i++) {
            JSONObject o = operators.getJSONObject(i);
            reply.put(new JSONObject().put("operator_id", o.getString("operator_id")).put("operator_name", o.getString("operator_name")).put("icon", o.getString("icon")));
        }
        return reply.toString();
    }

    /** OPERATOR_DETAILS of Service: the operator's flags and form; the parameters and services go as JSON text, as the screen parses them. */
    private static String details(String operatorId) throws Exception {
        JSONObject o = operator(operatorId);
        if (o == null) {
            return RequestTypes.NOT_FOUND.toString();
        }
        JSONObject reply = new JSONObject().put("operator_id", o.getString("operator_id")).put("operator_name", o.getString("operator_name"))
                .put("operator_code", "OP" + o.getString("operator_id")).put("service_id", o.getString("service_id")).put("icon", o.getString("icon"))
                .put("status", "1").put("parameters", o.getJSONArray("parameters").toString())
                .put("services", o.has("services") ? o.getJSONObject("services").toString() : "")
                .put("amount_editable", o.optString("amount_editable", "1"));
        for (String key : new String[]{"has_plan", "has_roffer", "has_promo", "has_bill"}) {
            reply.put(key, o.optString(key, "0"));
        }
        for (String key : new String[]{"plan_sheet", "operator_remark", "amount_remark"}) {
            reply.put(key, o.optString(key, ""));
        }
        return reply.toString();
    }

    private static JSONObject box(String id, String name, String operatorId) throws Exception {
        for (JSONObject box : copy("set_top_boxes")) {
            if (id != null ? box.getString("id").equals(id) : box.getString("name").equals(name) && box.getString("operator_id").equals(operatorId)) {
                return box;
            }
        }
        return null;
    }

    // ---- bills ----------------------------------------------------------------------------------

    /** The form's values that identify a bill: every parameter but the amount and hidden ones. */
    private static boolean matches(JSONObject bill, JSONObject operator, Request r) throws Exception {
        JSONArray parameters = operator.getJSONArray("parameters");
        for (int i = 0; i < parameters.length(); i++) {
            JSONObject p = parameters.getJSONObject(i);
            String name = p.getString("backendName");
            if (!name.equals("amount") && !p.getString("field").equals("hidden") && !bill.optString(name).equalsIgnoreCase(r.get(name).trim())) {
                return false;
            }
        }
        return true;
    }

    private static JSONObject openBill(State state, JSONObject operator, Request r) throws Exception {
        for (JSONObject bill : state.serviceBills) {
            if (bill.getString("operator_id").equals(operator.getString("operator_id")) && RechargeRoutes.amount(bill.getString("amount")).signum() > 0 && matches(bill, operator, r)) {
                return bill;
            }
        }
        return null;
    }

    /** BILL_FETCH: {status "1", bill} with the bill's fields (ServiceConfirm shows every key; "amount" fills the amount), or {status "2", message}. */
    private static String fetchBill(State state, Request r) throws Exception {
        JSONObject o = operator(r.get("operator_id"));
        String number = r.get("number").trim();
        if (o == null || !"1".equals(o.optString("has_bill")) || !o.getString("service_id").equals(r.get("service_type"))) {
            return failure("Bill fetch is not available for this operator");
        }
        JSONObject bill = new JSONObject();
        if (o.getString("service_id").equals("2")) {
            for (JSONObject open : state.postpaidBills) {
                if (open.getString("mobile").equals(number) && open.getString("operator_id").equals(o.getString("operator_id")) && RechargeRoutes.amount(open.getString("amount")).signum() > 0) {
                    bill.put("customer_name", open.getString("name")).put("due_date", open.getString("due_date")).put("amount", open.getString("amount"));
                }
            }
        } else if (o.getString("service_id").equals("4")) {
            for (JSONObject account : state.dthAccounts) {
                if (account.getString("customer_id").equals(number) && account.getString("operator_id").equals(o.getString("operator_id"))) {
                    for (String key : new String[]{"customer_name", "plan_details", "monthly_plan", "account_balance", "next_due_date"}) {
                        bill.put(key, account.getString(key));
                    }
                }
            }
            if (bill.length() == 0) {
                return failure("No subscriber with customer id " + number + " on " + o.getString("operator_name"));
            }
        } else {
            JSONObject open = openBill(state, o, r);
            if (open != null) {
                for (String key : new String[]{"customer_name", "bill_number", "bill_date", "due_date", "amount"}) {
                    bill.put(key, open.getString(key));
                }
            }
        }
        if (bill.length() == 0) {
            return failure("No bill is due for " + number + " on " + o.getString("operator_name"));
        }
        return new JSONObject().put("status", "1").put("message", "Bill fetched").put("bill", bill).toString();
    }

    private static String failure(String message) throws Exception {
        return new JSONObject().put("status", "2").put("message", message).toString();
    }

    // ---- payment --------------------------------------------------------------------------------

    /**
     * SUBMIT_SERVICE: the operator must belong to the service and every required parameter be
     * filled in; a service with a bill to fetch and a fixed amount pays exactly the open bill, a
     * VIP number or a new connection exactly its price. The wallet is debited (a balance that
     * can't cover it records a failed payment) and the payment recorded; the bill is then paid,
     * the VIP number sold.
     */
    static JSONObject submit(State state, Request r) throws Exception {
        State.User user = r.user;
        String serviceId = r.get("service_type");
        JSONObject o = operator(r.get("operator_id"));
        if (o == null || !o.getString("service_id").equals(serviceId)) {
            return refused(RequestTypes.OPERATOR_NOT_ACTIVE, "Operator not active for this service");
        }
        if (serviceId.equals("2") || serviceId.equals("4")) {
            return RechargeRoutes.recharge(state, user, serviceId.equals("2") ? RechargeRoutes.POSTPAID : RechargeRoutes.DTH,
                    r.get("number"), o.getString("operator_id"), r.get("circle"), r.get("amount"), r.get("promocode_id"));
        }
        JSONArray parameters = o.getJSONArray("parameters");
        for (int i = 0; i < parameters.length(); i++) {
            JSONObject p = parameters.getJSONObject(i);
            if ("1".equals(p.optString("required")) && r.get(p.getString("backendName")).trim().isEmpty()) {
                return refused(RequestTypes.INVALID_INPUT, p.getString("paramName") + " is required");
            }
        }
        BigDecimal amount = RechargeRoutes.amount(r.get("amount"));
        if (amount.signum() <= 0 || amount.scale() > 2
                || (o.has("min_amount") && (amount.compareTo(new BigDecimal(o.getString("min_amount"))) < 0 || amount.compareTo(new BigDecimal(o.getString("max_amount"))) > 0))) {
            return refused(RequestTypes.INVALID_AMOUNT, "Invalid amount");
        }
        JSONObject bill = null, vip = null, box = null;
        BigDecimal price = null;
        if ("1".equals(o.optString("has_bill"))) {
            bill = openBill(state, o, r);
            if (bill == null && "0".equals(o.optString("amount_editable"))) {
                return refused(RequestTypes.RECORD_NOT_FOUND, "No bill is due for " + r.get("number").trim());
            }
            price = bill != null && "0".equals(o.optString("amount_editable")) ? new BigDecimal(bill.getString("amount")) : null;
        } else if (serviceId.equals("23")) {
            for (JSONObject number : state.vipNumbers) {
                if (number.getString("number").equals(r.get("number").trim())) {
                    vip = number;
                }
            }
            if (vip == null) {
                return refused(RequestTypes.NOT_FOUND, "The number is no longer available");
            }
            price = new BigDecimal(vip.getString("amount"));
        } else if (serviceId.equals("26")) {
            box = box(null, r.get("box"), o.getString("operator_id"));
            JSONArray packages = box == null ? new JSONArray() : box.getJSONArray("packages");
            for (int i = 0; i < packages.length(); i++) {
                if (packages.getJSONObject(i).getString("package_name").equals(r.get("package"))) {
                    price = new BigDecimal(packages.getJSONObject(i).getString("amount"));
                }
            }
            if (price == null) {
                return refused(RequestTypes.INCORRECT_DETAILS, "Choose a set-top box and one of its packages");
            }
        }
        if (price != null && price.compareTo(amount) != 0) {
            return refused(RequestTypes.INVALID_AMOUNT, "The amount must be " + RechargeRoutes.money(price));
        }
        int id = 1000 + 1;
        for (State.User u : state.users.values()) {
            id += u.recharges.size();
        }
        String service = service(serviceId).getString("name"), number = r.get("number").trim();
        JSONObject row = new JSONObject().put("recharge_id", String.valueOf(id)).put("txn_id", "TXN" + id).put("service_id", serviceId)
                .put("operator_id", o.getString("operator_id")).put("operator_name", o.getString("operator_name")).put("icon", o.getString("icon"))
                .put("number", number).put("recharge_amount", RechargeRoutes.money(amount)).put("promocode_id", "")
                .put("recharge_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()))
                .put("circle_id", "").put("circle_name", "").put("service", service).put("operator_reference", "")
                .put("customer_name", bill != null ? bill.getString("customer_name") : r.get("customer_name").trim());
        if (!state.post(user, BigDecimal.ZERO, amount, service, service + " payment for " + number + " (" + o.getString("operator_name") + ")")) {
            user.recharges.add(row.put("status", "2").put("api_message", "Insufficient wallet balance"));
            return new JSONObject().put("status", RequestTypes.LOW_BALANCE.toString()).put("message", "Insufficient wallet balance").put("recharge_id", row.getString("recharge_id"));
        }
        row.put("status", "1").put("operator_reference", "OP" + State.hex(5).toUpperCase(Locale.US)).put("api_message", service + " payment successful");
        if (bill != null) {
            bill.put("amount", RechargeRoutes.money(RechargeRoutes.amount(bill.getString("amount")).subtract(amount).max(BigDecimal.ZERO)));
        }
        if (vip != null) {
            state.vipNumbers.remove(vip);
        }
        user.recharges.add(row);
        return new JSONObject().put("status", "1").put("message", service + " payment successful").put("recharge_id", row.getString("recharge_id"));
    }

    private static JSONObject refused(Integer code, String message) throws Exception {
        return new JSONObject().put("status", code.toString()).put("message", message);
    }

    /** RECENT_RECHARGES: the earlier route's rows (mobile, DTH) with the engine's payments of the service, the last five. */
    private static String recentRecharges(StandInServer.Route earlier, Request r) throws Exception {
        JSONArray reply = earlier == null ? new JSONArray() : new JSONArray(earlier.handle(r));
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < reply.length(); i++) {
            ids.add(reply.getJSONObject(i).getString("recharge_id"));
        }
        for (int i = r.user.recharges.size() - 1; i >= 0 && reply.length() < 5; i--) {
            JSONObject row = r.user.recharges.get(i);
            if (row.optString("service_id").equals(r.get("service_type")) && !ids.contains(row.getString("recharge_id"))) {
                reply.put(new JSONObject().put("recharge_id", row.getString("recharge_id")).put("number", row.getString("number"))
                        .put("operator_id", row.getString("operator_id")).put("icon", row.getString("icon"))
                        .put("recharge_amount", row.getString("recharge_amount")).put("recharge_date", row.getString("recharge_date"))
                        .put("status", row.getString("status")));
            }
        }
        return reply.toString();
    }
}
