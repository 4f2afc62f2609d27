package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import app.network.ApiUrls;
import app.network.RequestTypes;

/**
 * Mobile and DTH recharge: the operator, circle, plan and promocode catalogues
 * (data/operators.json, data/recharge/*), the operator of a number, commissions, postpaid bills,
 * DTH subscriber accounts, and the wallet-paid recharges. A recharge is debited from the wallet
 * through State.post, recorded in the account's history (State.User.recharges, which
 * TRANSACTION_HISTORY and RECENT_RECHARGES read) and refused when the balance can't cover it.
 */
final class RechargeRoutes {

    /** Recharge rows: the services and their service_type numbers in the app's requests. */
    static final String PREPAID = "Prepaid-Mobile", POSTPAID = "Postpaid-Mobile", DTH = "DTH";

    private static JSONObject operators, plans, series;
    private static JSONArray circles, promocodes;

    private RechargeRoutes() {
    }

    /** Fresh copies of the mutable catalogues (DTH accounts, postpaid bills) for a new State. */
    static void seed(State state, Path data) {
        try {
            load(data);
            JSONArray accounts = read(data.resolve("recharge/dth_accounts.json")).getJSONArray("accounts");
            for (int i = 0; i < accounts.length(); i++) {
                state.dthAccounts.add(new JSONObject(accounts.getJSONObject(i).toString()));
            }
            JSONArray bills = read(data.resolve("recharge/postpaid_bills.json")).getJSONArray("bills");
            for (int i = 0; i < bills.length(); i++) {
                state.postpaidBills.add(new JSONObject(bills.getJSONObject(i).toString()));
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the recharge data", e);
        }
    }

    private static synchronized void load(Path data) throws Exception {
        if (operators == null) {
            operators = read(data.resolve("operators.json"));
            plans = read(data.resolve("recharge/plans.json"));
            series = read(data.resolve("recharge/mobile_series.json"));
            circles = new JSONArray(new String(Files.readAllBytes(data.resolve("recharge/circles.json")), StandardCharsets.UTF_8));
            promocodes = read(data.resolve("recharge/promocodes.json")).getJSONArray("promocodes");
        }
    }

    private static JSONObject read(Path file) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    }

    static void register(StandInServer server) {
        try {
            load(StandInServer.DATA);
            // One operator list per ApiUrls name of operators.json.
            for (Iterator<String> keys = operators.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!key.startsWith("_")) {
                    server.session((String) ApiUrls.class.getField(key).get(null), r -> operatorList(key, false).toString());
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        server.session(ApiUrls.HEAVY_REFRESH_OPERATORS, r -> operatorList("DTH_OPERATORS", true).toString());
        server.session(ApiUrls.STATES, r -> circles.toString());
        server.session(ApiUrls.OPERATOR_DETAILS, RechargeRoutes::operatorOfNumber);
        server.session(ApiUrls.OPERATOR_LOOKUP, RechargeRoutes::offers);
        server.session(ApiUrls.PLANS, RechargeRoutes::offers);
        server.session(ApiUrls.PLAN_LIST, RechargeRoutes::mobilePlans);
        server.session(ApiUrls.MOBILE_PLANS, RechargeRoutes::mobilePlans);
        server.session(ApiUrls.CASHBACK_CHECK, r -> commission(server.state, r));
        server.session(ApiUrls.CHECK_COMMISSION, r -> commission(server.state, r));
        server.session(ApiUrls.PROMOCODE_LIST, r -> promocodeList().toString());
        server.session(ApiUrls.APPLY_PROMOCODE, r -> {
            JSONObject code = promocode(r.get("promocode_id"));
            return (code != null && applicable(r.user, code, r.get("operator_id"), amount(r.get("amount")))
                    ? RequestTypes.PROMOCODE_APPLIED : RequestTypes.PROMOCODE_NOT_APPLICABLE).toString();
        });
        server.session(ApiUrls.MOBILE_RECHARGE, r -> recharge(server.state, r.user, "2".equals(r.get("mobile_service_type")) ? POSTPAID : PREPAID,
                r.get("mobile"), r.get("mobile_operator"), r.get("circle"), r.get("amount"), r.get("promocode_id")).toString());
        server.session(ApiUrls.DTH_RECHARGE, r -> recharge(server.state, r.user, DTH,
                r.get("dth_number"), r.get("dth_operator"), r.get("dth_circle"), r.get("dth_amount"), r.get("promocode_id")).toString());
        server.session(ApiUrls.FETCH_BILL, r -> fetchBill(server.state, r));
        server.session(ApiUrls.RECENT_RECHARGES, RechargeRoutes::recentRecharges);
        server.session(ApiUrls.TRANSACTION_HISTORY, RechargeRoutes::history);
        // ApiUrls.balanceUrl is the path of ApiUrls.BALANCE, answered by HomeDataRoutes.
        server.session(ApiUrls.DTH_CUSTOMER_INFO, r -> dthCustomerInfo(server.state, r));
        server.session(ApiUrls.DTH_PLANS, RechargeRoutes::dthPlans);
        server.session(ApiUrls.DTH_PLAN_IMAGE, r -> operator(r.get("operator_id")) == null ? "" : "plans/" + r.get("operator_id") + ".png");
        server.session(ApiUrls.MOBILE_TO_DTH_ID, r -> mobileToDthId(server.state, r));
        server.session(ApiUrls.HEAVY_REFRESH, r -> heavyRefresh(server.state, r));
        server.session(ApiUrls.DTH_WRONG_RECHARGE_SUBMIT, r -> reportWrongRecharge(server.state, r));
        server.session(ApiUrls.DTH_WRONG_RECHARGE_COUNT, r -> new JSONObject().put("count", String.valueOf(wrongRecharges(server.state, r.user).size())).toString());
        server.session(ApiUrls.DTH_WRONG_RECHARGE_LIST, r -> {
            List<JSONObject> rows = wrongRecharges(server.state, r.user);
            JSONArray page = new JSONArray();
            int offset = (int) amount(r.get("offset")).max(BigDecimal.ZERO).longValue();
            for (int i = offset; i < rows.size() && i < offset + 10; i++) {
                page.put(rows.get(i));
            }
            return page.toString();
        });
    }

    // ---- catalogues -----------------------------------------------------------------------------

    private static JSONArray operatorList(String key, boolean heavyRefreshOnly) throws Exception {
        JSONArray list = operators.getJSONArray(key), reply = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            if (!heavyRefreshOnly || "1".equals(o.optString("heavy_refresh"))) {
                reply.put(new JSONObject().put("operator_id", o.getString("operator_id")).put("operator_name", o.getString("operator_name")).put("icon", o.getString("icon")));
            }
        }
        return reply;
    }

    /** The operator of any service by its id, or null. */
    static JSONObject operator(String id) throws Exception {
        for (Iterator<String> keys = operators.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (key.startsWith("_")) {
                continue;
            }
            JSONArray list = operators.getJSONArray(key);
            for (int i = 0; i < list.length(); i++) {
                if (list.getJSONObject(i).getString("operator_id").equals(id)) {
                    return list.getJSONObject(i);
                }
            }
        }
        return null;
    }

    private static boolean inList(String key, String id) throws Exception {
        JSONArray list = operators.getJSONArray(key);
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("operator_id").equals(id)) {
                return true;
            }
        }
        return false;
    }

    private static String circleName(String id) throws Exception {
        for (int i = 0; i < circles.length(); i++) {
            if (circles.getJSONObject(i).getString("id").equals(id)) {
                return circles.getJSONObject(i).getString("name");
            }
        }
        return null;
    }

    /** [prepaid operator id, circle id] of a mobile number's series, or null. */
    private static JSONArray seriesOf(String number) throws Exception {
        return number.length() < 4 ? null : series.optJSONArray(number.substring(0, 4));
    }

    static boolean validMobile(String number) {
        return number.matches("[6-9][0-9]{9}");
    }

    /** OPERATOR_DETAILS: NOT_FOUND for a number that is no mobile number, "1" when its series is unknown. */
    private static String operatorOfNumber(Request r) throws Exception {
        String number = r.get("number").trim();
        if (!validMobile(number)) {
            return RequestTypes.NOT_FOUND.toString();
        }
        JSONArray found = seriesOf(number);
        if (found == null) {
            return "1";
        }
        String operatorId = "2".equals(r.get("service_type")) ? String.valueOf(Integer.parseInt(found.getString(0)) + 10) : found.getString(0);
        return new JSONObject().put("operator_id", operatorId).put("operator_name", operator(operatorId).getString("operator_name"))
                .put("circle_id", found.getString(1)).put("circle_name", circleName(found.getString(1))).toString();
    }

    /** OPERATOR_LOOKUP and PLANS: the special offers of a number, which only its own operator makes. */
    private static String offers(Request r) throws Exception {
        JSONObject operatorPlans = plans.getJSONObject("mobile").optJSONObject(r.get("operator"));
        JSONArray found = seriesOf(r.get("number").trim());
        boolean ownOperator = found != null && found.getString(0).equals(r.get("operator"));
        return new JSONObject().put("status", operatorPlans == null ? "2" : "1")
                .put("records", operatorPlans != null && ownOperator ? operatorPlans.getJSONArray("offers") : new JSONArray()).toString();
    }

    /** PLAN_LIST and MOBILE_PLANS: the operator's plans by category. */
    private static String mobilePlans(Request r) throws Exception {
        JSONObject operatorPlans = plans.getJSONObject("mobile").optJSONObject(r.get("operator"));
        if (operatorPlans == null || circleName(r.get("circle")) == null) {
            return new JSONObject().put("status", "2").put("message", "No plans for this operator and circle").toString();
        }
        return new JSONObject().put("status", "1").put("records", operatorPlans.getJSONObject("categories")).toString();
    }

    /** CASHBACK_CHECK and CHECK_COMMISSION: the retailer's commission on the amount, in rupees (what earn books). */
    private static String commission(State state, Request r) throws Exception {
        JSONObject o = operator(r.get("operator_id"));
        BigDecimal amount = amount(r.get("amount"));
        if (o == null || amount.signum() <= 0) {
            return new JSONObject().put("status", "2").put("message", o == null ? "Operator not found" : "Enter a valid amount").toString();
        }
        BigDecimal value = MemberRoutes.commission(state, r.user, o, amount)[0];
        return new JSONObject().put("status", "1").put("message", value.toPlainString()).toString();
    }

    /** The DTH packs by operator_id (plans.json's "dth"). */
    static JSONObject dthPacks() throws Exception {
        return plans.getJSONObject("dth");
    }

    private static String dthPlans(Request r) throws Exception {
        JSONArray packs = plans.getJSONObject("dth").optJSONArray(r.get("operator_id"));
        if (packs == null) {
            return new JSONObject().put("status", "2").put("message", "No plans for this operator").toString();
        }
        return new JSONObject().put("status", "1").put("data", new JSONObject().put("Plan", packs)).toString();
    }

    // ---- promocodes -----------------------------------------------------------------------------

    private static JSONArray promocodeList() throws Exception {
        JSONArray reply = new JSONArray();
        for (int i = 0; i < promocodes.length(); i++) {
            JSONObject code = new JSONObject(promocodes.getJSONObject(i).toString());
            JSONArray ids = code.getJSONArray("operators"), expanded = new JSONArray();
            for (int j = 0; j < ids.length(); j++) {
                JSONObject o = operator(ids.getString(j));
                expanded.put(new JSONObject().put("operator_id", o.getString("operator_id")).put("operator_name", o.getString("operator_name")).put("icon", o.getString("icon")));
            }
            reply.put(code.put("operators", expanded));
        }
        return reply;
    }

    private static JSONObject promocode(String id) throws Exception {
        for (int i = 0; i < promocodes.length(); i++) {
            if (promocodes.getJSONObject(i).getString("promocode_id").equals(id)) {
                return promocodes.getJSONObject(i);
            }
        }
        return null;
    }

    /** The code's operators, minimum amount, first-recharge rule and uses per account. */
    private static boolean applicable(State.User user, JSONObject code, String operatorId, BigDecimal amount) throws Exception {
        boolean forOperator = false;
        JSONArray ids = code.getJSONArray("operators");
        for (int i = 0; i < ids.length(); i++) {
            forOperator |= ids.getString(i).equals(operatorId);
        }
        int successful = 0, uses = 0;
        for (JSONObject row : user.recharges) {
            if ("1".equals(row.getString("status"))) {
                successful++;
                if (code.getString("promocode_id").equals(row.optString("promocode_id"))) {
                    uses++;
                }
            }
        }
        return forOperator && amount.compareTo(new BigDecimal(code.getString("min_amount"))) >= 0
                && !("1".equals(code.getString("is_for_first_recharge")) && successful > 0)
                && uses < Integer.parseInt(code.getString("number_of_times"));
    }

    // ---- recharge -------------------------------------------------------------------------------

    /**
     * A wallet-paid recharge: the number, operator, circle and amount are checked, the amount is
     * debited and the recharge recorded as successful; a balance that can't cover it records a
     * failed recharge and debits nothing. An applicable promocode credits its cashback.
     */
    static JSONObject recharge(State state, State.User user, String service, String number, String operatorId, String circleId, String amountText, String promocodeId) throws Exception {
        number = number.trim();
        BigDecimal amount = amount(amountText);
        String list = service.equals(PREPAID) ? "PREPAID_OPERATORS" : service.equals(POSTPAID) ? "POSTPAID_OPERATORS" : "DTH_OPERATORS";
        Integer refused = null;
        if (!inList(list, operatorId)) {
            refused = RequestTypes.OPERATOR_NOT_ACTIVE;
        } else if (service.equals(DTH) ? !number.matches("[0-9]{6,14}") : !validMobile(number)) {
            refused = service.equals(DTH) ? RequestTypes.INCORRECT_DETAILS : RequestTypes.INVALID_MOBILE_NUMBER;
        } else if (!service.equals(DTH) && circleName(circleId) == null) {
            refused = RequestTypes.CIRCLE_NOT_ACTIVE;
        } else if (amount.signum() <= 0 || amount.scale() > 2) {
            refused = RequestTypes.INVALID_AMOUNT;
        }
        if (refused != null) {
            return new JSONObject().put("status", refused.toString()).put("message", "Recharge refused");
        }
        JSONObject o = operator(operatorId);
        int id = 1000 + 1;
        for (State.User u : state.users.values()) {
            id += u.recharges.size();
        }
        JSONObject row = new JSONObject()
                .put("recharge_id", String.valueOf(id)).put("txn_id", "TXN" + id)
                .put("operator_id", operatorId).put("operator_name", o.getString("operator_name")).put("icon", o.getString("icon"))
                .put("number", number).put("recharge_amount", money(amount)).put("promocode_id", "")
                .put("recharge_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()))
                .put("circle_id", service.equals(DTH) ? "" : circleId).put("circle_name", service.equals(DTH) ? "" : circleName(circleId))
                .put("service", service).put("operator_reference", "");
        JSONObject account = service.equals(DTH) ? dthAccount(state, number, operatorId) : null;
        if (account != null) {
            row.put("customer_name", account.getString("customer_name"));
        }
        JSONObject code = promocode(promocodeId);
        boolean withCode = code != null && applicable(user, code, operatorId, amount);
        if (!state.post(user, BigDecimal.ZERO, amount, "Recharge", service + " recharge of " + number + " (" + o.getString("operator_name") + ")")) {
            user.recharges.add(row.put("status", "2").put("api_message", "Insufficient wallet balance"));
            return new JSONObject().put("status", RequestTypes.LOW_BALANCE.toString()).put("message", "Insufficient wallet balance").put("recharge_id", row.getString("recharge_id"));
        }
        row.put("status", "1").put("operator_reference", "OP" + State.hex(5).toUpperCase(Locale.US)).put("api_message", "Recharge successful");
        if (withCode) {
            BigDecimal cashback = new BigDecimal(code.getString("cashback"));
            if ("1".equals(code.getString("cashback_type"))) {
                cashback = amount.multiply(cashback).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
            }
            row.put("promocode_id", code.getString("promocode_id"));
            state.post(user, cashback, BigDecimal.ZERO, "Cashback", "Promocode " + code.getString("promocode") + " on recharge " + row.getString("recharge_id"));
        }
        if (account != null) {
            account.put("account_balance", money(amount(account.getString("account_balance")).add(amount)))
                    .put("last_recharge", money(amount)).put("last_recharge_date", row.getString("recharge_date").substring(0, 10));
        }
        if (service.equals(POSTPAID)) {
            for (JSONObject bill : state.postpaidBills) {
                if (bill.getString("mobile").equals(number) && bill.getString("operator_id").equals(operatorId)) {
                    bill.put("amount", money(amount(bill.getString("amount")).subtract(amount).max(BigDecimal.ZERO)));
                }
            }
        }
        earn(state, user, row, o);
        user.recharges.add(row);
        return new JSONObject().put("status", "1").put("message", "Recharge successful").put("recharge_id", row.getString("recharge_id"));
    }

    /** FETCH_BILL of a postpaid number: the open bill of the number on the operator. */
    private static String fetchBill(State state, Request r) throws Exception {
        String number = r.get("mobile_number").trim(), operatorId = r.get("operator_id");
        JSONObject o = operator(operatorId);
        if (o == null || !"1".equals(o.optString("bill_fetch"))) {
            return new JSONObject().put("status", "2").put("message", "Bill fetch is not available for this operator").toString();
        }
        for (JSONObject bill : state.postpaidBills) {
            if (bill.getString("mobile").equals(number) && bill.getString("operator_id").equals(operatorId) && amount(bill.getString("amount")).signum() > 0) {
                return new JSONObject().put("status", "1").put("message", "Bill fetched")
                        .put("bill", new JSONObject().put("consumer_number", number).put("due_date", bill.getString("due_date"))
                                .put("amount", bill.getString("amount")).put("name", bill.getString("name"))).toString();
            }
        }
        return new JSONObject().put("status", "2").put("message", "No bill is due for " + number + " on " + o.getString("operator_name")).toString();
    }

    /** RECENT_RECHARGES of one service (service_type 1 prepaid, 2 postpaid, 4 DTH): the last five. */
    private static String recentRecharges(Request r) throws Exception {
        String type = r.get("service_type");
        String service = "1".equals(type) ? PREPAID : "2".equals(type) ? POSTPAID : "4".equals(type) ? DTH : "";
        JSONArray reply = new JSONArray();
        for (int i = r.user.recharges.size() - 1; i >= 0 && reply.length() < 5; i--) {
            JSONObject row = r.user.recharges.get(i);
            if (row.getString("service").equals(service)) {
                reply.put(new JSONObject().put("recharge_id", row.getString("recharge_id")).put("number", row.getString("number"))
                        .put("operator_id", row.getString("operator_id")).put("icon", row.getString("icon"))
                        .put("recharge_amount", row.getString("recharge_amount")).put("recharge_date", row.getString("recharge_date"))
                        .put("status", row.getString("status")));
            }
        }
        return reply.toString();
    }

    /** TRANSACTION_HISTORY: the account's recharges, newest first, of one number or one recharge when asked. */
    private static String history(Request r) throws Exception {
        JSONArray reply = new JSONArray();
        for (int i = r.user.recharges.size() - 1; i >= 0; i--) {
            JSONObject row = r.user.recharges.get(i);
            if ((!r.has("number") || row.getString("number").equals(r.get("number").trim()))
                    && (!r.has("recharge_id") || row.getString("recharge_id").equals(r.get("recharge_id")))) {
                reply.put(row);
            }
        }
        return reply.toString();
    }

    // ---- DTH ------------------------------------------------------------------------------------

    private static JSONObject dthAccount(State state, String customerId, String operatorId) throws Exception {
        for (JSONObject account : state.dthAccounts) {
            if (account.getString("customer_id").equals(customerId.trim()) && account.getString("operator_id").equals(operatorId)) {
                return account;
            }
        }
        return null;
    }

    private static String dthCustomerInfo(State state, Request r) throws Exception {
        if (r.get("number").trim().isEmpty() || !inList("DTH_OPERATORS", r.get("operator"))) {
            return RequestTypes.INCORRECT_DETAILS.toString();
        }
        JSONObject account = dthAccount(state, r.get("number"), r.get("operator"));
        if (account == null) {
            return RequestTypes.RECORD_NOT_FOUND.toString();
        }
        JSONObject reply = new JSONObject().put("status", "true");
        for (String key : new String[]{"monthly_plan", "account_balance", "customer_name", "next_due_date", "last_recharge_date", "last_recharge", "plan_details"}) {
            reply.put(key, account.getString(key));
        }
        return reply.toString();
    }

    /** MOBILE_TO_DTH_ID: the customer ids registered with the mobile number on the operator. */
    private static String mobileToDthId(State state, Request r) throws Exception {
        String mobile = r.get("number").trim(), operatorId = r.get("operator_id");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject account : state.dthAccounts) {
            if (account.getString("mobile").equals(mobile) && account.getString("operator_id").equals(operatorId)) {
                found.add(account);
            }
        }
        JSONObject result = new JSONObject();
        if (found.size() == 1) {
            result.put("status", "1").put("Custmerid", found.get(0).getString("customer_id")).put("customerName", found.get(0).getString("customer_name"));
        } else if (found.size() > 1) {
            JSONArray ids = new JSONArray();
            for (JSONObject account : found) {
                ids.put(account.getString("customer_id"));
            }
            result.put("status", "0").put("Custmerid", ids);
        } else {
            JSONObject o = operator(operatorId);
            result.put("status", "0").put("desc", "No customer id is registered with " + mobile + (o == null ? "" : " on " + o.getString("operator_name")));
        }
        return new JSONObject().put("status", "1").put("message", new JSONArray().put(result)).toString();
    }

    /** HEAVY_REFRESH: resends the subscription to the box of an account that has a balance. */
    private static String heavyRefresh(State state, Request r) throws Exception {
        JSONObject o = operator(r.get("operator_id"));
        JSONObject account = dthAccount(state, r.get("number"), r.get("operator_id"));
        String failure = o == null || !"1".equals(o.optString("heavy_refresh")) ? "Heavy refresh is not available for this operator"
                : account == null ? "No subscriber with customer id " + r.get("number").trim() + " on " + o.getString("operator_name")
                : amount(account.getString("account_balance")).signum() <= 0 ? "The account has no balance: recharge it before a heavy refresh" : null;
        if (failure != null) {
            return new JSONObject().put("status", "2").put("message", failure).toString();
        }
        account.put("last_refresh", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        return new JSONObject().put("status", "1").put("data", new JSONObject()
                .put("Message", "Heavy refresh sent: keep the set-top box on for 15 minutes")
                .put("CustomerName", account.getString("customer_name"))).toString();
    }

    /**
     * DTH_WRONG_RECHARGE_SUBMIT: "1" stored, "3" no DTH recharge of the account to the incorrect
     * number on the operator, "2" already reported or the same number twice.
     */
    private static String reportWrongRecharge(State state, Request r) throws Exception {
        String operatorId = r.get("operator_id"), incorrect = r.get("incorrect_number").trim(), correct = r.get("correct_number").trim();
        boolean recharged = false;
        for (JSONObject row : r.user.recharges) {
            recharged |= row.getString("service").equals(DTH) && "1".equals(row.getString("status"))
                    && row.getString("number").equals(incorrect) && row.getString("operator_id").equals(operatorId);
        }
        if (!recharged) {
            return "3";
        }
        for (JSONObject report : wrongRecharges(state, r.user)) {
            if (report.getString("incorrect_number").equals(incorrect) && report.getString("operator_id").equals(operatorId)) {
                return "2";
            }
        }
        if (correct.isEmpty() || correct.equals(incorrect)) {
            return "2";
        }
        int id = state.wrongRecharges.size() + 1;
        state.wrongRecharges.add(new JSONObject().put("id", String.valueOf(id)).put("customer_id", r.user.customerId)
                .put("operator_id", operatorId).put("icon", operator(operatorId).getString("icon"))
                .put("incorrect_number", incorrect).put("correct_number", correct).put("description", r.get("description").trim())
                .put("status", "3").put("ref_no", "WR" + (100000 + id)).put("admin_remark", "")
                .put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())));
        return "1";
    }

    /** The account's wrong-recharge reports, newest first. */
    private static List<JSONObject> wrongRecharges(State state, State.User user) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (int i = state.wrongRecharges.size() - 1; i >= 0; i--) {
            if (state.wrongRecharges.get(i).getString("customer_id").equals(user.customerId)) {
                rows.add(state.wrongRecharges.get(i));
            }
        }
        return rows;
    }

    /**
     * Books the commission of a successful recharge or bill payment (row, paid to operator o): the
     * account's package rate (MemberRoutes.commission) as a "Commission" credit on the recharge; the
     * row keeps it and the upline's profit (its own rate less the given one, MEMBER_PROFIT_REPORT).
     */
    static void earn(State state, State.User user, JSONObject row, JSONObject o) throws Exception {
        BigDecimal[] c = MemberRoutes.commission(state, user, o, amount(row.getString("recharge_amount")));
        row.put("commission", money(c[0])).put("profit", money(c[1].subtract(c[0]).max(BigDecimal.ZERO)));
        if (c[0].signum() > 0) {
            state.post(user, c[0], BigDecimal.ZERO, "Commission", "Commission on recharge " + row.getString("recharge_id"));
        }
    }

    // ---- numbers --------------------------------------------------------------------------------

    static BigDecimal amount(String text) {
        try {
            return new BigDecimal(text.trim());
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
