/*
 * Builds every report per request from the session account's state, keeping nothing between calls.
 * Most reports first call recharges, which pairs each ledger row with the recharge it paid or
 * credited. A row is matched by a recharge id in its remark, or else by a successful recharge
 * whose number appears in the remark, whose amount equals the row's debit, and which no earlier
 * row has claimed. The returned list lines up index for index with user.ledger, so the reports
 * walk both with the same index, mostly from the end to give newest first. Date filters compare
 * the first ten characters of a timestamp as strings, so they depend on the yyyy-MM-dd order.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.network.ApiUrls;

/**
 * Reports, all read from the account's state: the wallet ledger (State.post), the recharges
 * and bill payments (State.User.recharges) and the deposits and fund requests (State.User.deposits). A ledger
 * row's transaction_type goes out as the app's ImageIds name ("Recharge" -> "RECHARGE"); a row is
 * joined to the recharge it paid (same number and amount) or credited ("... recharge <id>" in its
 * remark). Dates are the app's yyyy-MM-dd from_date/to_date; an empty one leaves that end open.
 */
final class ReportRoutes {

    private static final Pattern RECHARGE_ID = Pattern.compile("recharge (\\d+)");

    private ReportRoutes() {
    }

    static void register(StandInServer server) {
        server.session(ApiUrls.WALLET_SUMMARY_URL, ReportRoutes::walletSummary);
        server.session(ApiUrls.TRANSACTION_REPORT, ReportRoutes::transactionReport);
        server.session(ApiUrls.RECHARGE_REPORT, r -> rechargeReport(r.user).toString());
        server.session(ApiUrls.TODAYS_SALES_REPORT, ReportRoutes::salesReport);
        server.session(ApiUrls.MY_EARNING, ReportRoutes::myEarning);
        server.session(ApiUrls.COMMISSION_REPORT, ReportRoutes::commissionReport);
        server.session(ApiUrls.FUND_REQUEST_SUMMARY, ReportRoutes::fundRequests);
        server.session(ApiUrls.QR_COLLECTION_GRAPH, r -> qrGraph(r.user).toString());
    }

    // ---- the ledger -----------------------------------------------------------------------------

    /** The app's name of a ledger type: "Recharge" -> "RECHARGE", "Fund request" -> "FUND_REQUEST". */
    static String type(JSONObject row) {
        return row.optString("transaction_type").trim().toUpperCase(Locale.US).replace(' ', '_');
    }

    private static boolean earning(JSONObject row) {
        return type(row).contains("COMMISSION") && !type(row).startsWith("REFUND") || type(row).contains("CASHBACK");
    }

    /** The recharge each ledger row paid or credited (null for none), in ledger order. */
    static List<JSONObject> recharges(State.User user) throws Exception {
        List<JSONObject> joined = new ArrayList<>();
        Set<JSONObject> paid = new HashSet<>();
        for (JSONObject row : user.ledger) {
            JSONObject found = null;
            Matcher m = RECHARGE_ID.matcher(row.optString("remark"));
            BigDecimal debit = RechargeRoutes.amount(row.optString("debit_amount"));
            for (JSONObject recharge : user.recharges) {
                if (m.find(0) ? recharge.optString("recharge_id").equals(m.group(1))
                        : debit.signum() > 0 && !paid.contains(recharge) && "1".equals(recharge.optString("status"))
                        && row.optString("remark").contains(recharge.optString("number"))
                        && debit.compareTo(RechargeRoutes.amount(recharge.optString("recharge_amount"))) == 0) {
                    found = recharge;
                    break;
                }
            }
            if (found != null && debit.signum() > 0) {
                paid.add(found);
            }
            joined.add(found);
        }
        return joined;
    }

    /** Whether the date (yyyy-MM-dd...) lies in the request's from_date..to_date. */
    private static boolean inRange(Request r, String date) {
        String day = date.length() >= 10 ? date.substring(0, 10) : date;
        return (r.get("from_date").isEmpty() || day.compareTo(r.get("from_date")) >= 0)
                && (r.get("to_date").isEmpty() || day.compareTo(r.get("to_date")) <= 0);
    }

    private static String walletSummary(Request r) throws Exception {
        List<JSONObject> joined = recharges(r.user);
        JSONArray reply = new JSONArray();
        for (int i = r.user.ledger.size() - 1; i >= 0; i--) {
            JSONObject row = r.user.ledger.get(i);
            if (inRange(r, row.getString("created_at"))) {
                reply.put(new JSONObject(row.toString()).put("transaction_type", type(row))
                        .put("number", joined.get(i) == null ? "null" : joined.get(i).getString("number")));
            }
        }
        return reply.toString();
    }

    private static String transactionReport(Request r) throws Exception {
        List<JSONObject> joined = recharges(r.user);
        JSONArray reply = new JSONArray();
        for (int i = r.user.ledger.size() - 1; i >= 0; i--) {
            JSONObject row = r.user.ledger.get(i), recharge = joined.get(i);
            if (r.has("recharge_id") ? recharge == null || !recharge.getString("recharge_id").equals(r.get("recharge_id"))
                    : !inRange(r, row.getString("created_at")) || !r.get("number").trim().isEmpty()
                    && (recharge == null || !recharge.getString("number").equals(r.get("number").trim()))) {
                continue;
            }
            JSONObject out = new JSONObject().put("wallet_id", String.valueOf(i + 1)).put("created_at", row.getString("created_at"))
                    .put("credit_amount", row.getString("credit_amount")).put("debit_amount", row.getString("debit_amount"))
                    .put("wallet_balance", row.getString("wallet_balance")).put("transaction_type", type(row));
            for (String key : new String[]{"fund_request_id", "fund_transfer_id", "recharge_id", "operator_id", "number", "recharge_amount",
                    "recharge_date", "operator_name", "recharge_status", "api_message", "operator_reference", "request_date", "request_amount",
                    "utr_number", "request_status", "transfer_date", "transfer_amount", "transfer_status", "downline_id", "member_name", "icon"}) {
                out.put(key, "");
            }
            out.put("commission", earning(row) ? row.getString("credit_amount") : "0.00")
                    .put("surcharge", type(row).contains("SURCHARGE") ? row.getString("debit_amount") : "0.00");
            if (recharge != null) {
                for (String key : new String[]{"recharge_id", "operator_id", "number", "recharge_amount", "recharge_date", "operator_name",
                        "api_message", "operator_reference", "icon"}) {
                    out.put(key, recharge.optString(key));
                }
                out.put("recharge_status", recharge.optString("status"));
                if (type(row).equals("RECHARGE")) { // the screen reads the recharge's commission on its row and adds it to the closing balance
                    out.put("commission", RechargeRoutes.money(RechargeRoutes.amount(recharge.optString("commission"))));
                }
            }
            reply.put(out);
        }
        return reply.toString();
    }

    // ---- summaries ------------------------------------------------------------------------------

    private static String day(Calendar c) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    /** Successful recharges of today, yesterday, this and last month; this month's earning. */
    private static JSONObject rechargeReport(State.User user) throws Exception {
        Calendar c = Calendar.getInstance();
        String today = day(c), month = today.substring(0, 7);
        c.add(Calendar.DAY_OF_MONTH, -1);
        String yesterday = day(c);
        c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, -1);
        String lastMonth = day(c).substring(0, 7);
        String[] periods = {today, yesterday, month, lastMonth};
        int[] count = new int[4];
        BigDecimal[] total = {BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO};
        for (JSONObject row : user.recharges) {
            for (int i = 0; i < 4; i++) {
                if ("1".equals(row.optString("status")) && row.optString("recharge_date").startsWith(periods[i])) {
                    count[i]++;
                    total[i] = total[i].add(RechargeRoutes.amount(row.optString("recharge_amount")));
                }
            }
        }
        BigDecimal commission = BigDecimal.ZERO;
        for (JSONObject row : user.ledger) {
            if (earning(row) && row.getString("created_at").startsWith(month)) {
                commission = commission.add(RechargeRoutes.amount(row.getString("credit_amount")));
            }
        }
        String[] keys = {"todays_recharge", "yesterdays_recharge", "current_month_recharge", "last_month_recharge"};
        JSONObject reply = new JSONObject().put("commission", RechargeRoutes.money(commission));
        for (int i = 0; i < 4; i++) {
            reply.put(keys[i], new JSONObject().put("amount", RechargeRoutes.money(total[i])).put("r_count", String.valueOf(count[i])));
        }
        return reply;
    }

    /** The wallet's movements in the range (today when none is given), with the balances around it. */
    private static String salesReport(Request r) throws Exception {
        String from = r.get("from_date").isEmpty() ? day(Calendar.getInstance()) : r.get("from_date");
        String to = r.get("to_date").isEmpty() ? day(Calendar.getInstance()) : r.get("to_date");
        if (from.compareTo(to) > 0) {
            return "1";
        }
        BigDecimal opening = r.user.balance, closing = r.user.balance;
        BigDecimal[] sums = new BigDecimal[6];
        java.util.Arrays.fill(sums, BigDecimal.ZERO);
        for (JSONObject row : r.user.ledger) {
            String day = row.getString("created_at").substring(0, 10);
            BigDecimal credit = RechargeRoutes.amount(row.getString("credit_amount")), debit = RechargeRoutes.amount(row.getString("debit_amount"));
            if (day.compareTo(from) >= 0) {
                opening = opening.subtract(credit).add(debit);
            }
            if (day.compareTo(to) > 0) {
                closing = closing.subtract(credit).add(debit);
            }
            if (day.compareTo(from) < 0 || day.compareTo(to) > 0) {
                continue;
            }
            String type = type(row);
            int i = type.equals("RECHARGE") ? 0 : type.startsWith("REFUND") ? 2 : earning(row) ? 3 : type.contains("SURCHARGE") || type.contains("CHARGES") ? 4
                    : type.contains("TRANSFER") && debit.signum() > 0 ? 5 : credit.signum() > 0 ? 1 : 0;
            sums[i] = sums[i].add(i == 0 || i == 4 || i == 5 ? debit : credit);
        }
        return new JSONObject().put("opening_balance", RechargeRoutes.money(opening)).put("closing_balance", RechargeRoutes.money(closing))
                .put("total_recharge", RechargeRoutes.money(sums[0])).put("add_balance", RechargeRoutes.money(sums[1]))
                .put("refund_amt", RechargeRoutes.money(sums[2])).put("commission", RechargeRoutes.money(sums[3]))
                .put("surcharge", RechargeRoutes.money(sums[4])).put("transfer_amt", RechargeRoutes.money(sums[5])).toString();
    }

    /** The commission and cashback credits, each with the recharge it was earned on, newest first. */
    private static String myEarning(Request r) throws Exception {
        List<JSONObject> joined = recharges(r.user);
        String number = r.get("number").trim();
        JSONArray reply = new JSONArray();
        for (int i = r.user.ledger.size() - 1; i >= 0; i--) {
            JSONObject row = r.user.ledger.get(i), recharge = joined.get(i) == null ? new JSONObject() : joined.get(i);
            if (!earning(row) || !inRange(r, row.getString("created_at")) || !number.isEmpty() && !number.equals(recharge.optString("number"))) {
                continue;
            }
            reply.put(new JSONObject().put("number", recharge.optString("number")).put("recharge_amount", recharge.optString("recharge_amount", "0"))
                    .put("operator_id", recharge.optString("operator_id")).put("operator_name", recharge.optString("operator_name"))
                    .put("service", recharge.optString("service")).put("credit_amount", row.getString("credit_amount"))
                    .put("debit_amount", row.getString("debit_amount")).put("wallet_balance", row.getString("wallet_balance"))
                    .put("transaction_type", type(row)).put("txn_id", recharge.optString("txn_id")).put("remark", row.getString("remark"))
                    .put("recharge_date", recharge.optString("recharge_date", row.getString("created_at")))
                    .put("name", recharge.optString("customer_name")).put("icon", recharge.optString("icon")));
        }
        return reply.toString();
    }

    /** Per service: its successful recharges in the range, their debits and the credits earned on them. */
    private static String commissionReport(Request r) throws Exception {
        List<JSONObject> joined = recharges(r.user);
        java.util.Map<String, JSONObject> services = new java.util.LinkedHashMap<>();
        for (int i = 0; i < r.user.ledger.size(); i++) {
            JSONObject row = r.user.ledger.get(i), recharge = joined.get(i);
            if (recharge == null || !inRange(r, row.getString("created_at"))) {
                continue;
            }
            JSONObject s = services.computeIfAbsent(recharge.optString("service"), k -> new JSONObject());
            BigDecimal debit = RechargeRoutes.amount(row.getString("debit_amount")), credit = RechargeRoutes.amount(row.getString("credit_amount"));
            s.put("name", recharge.optString("service"))
                    .put("recharge_count", String.valueOf(s.optInt("recharge_count") + (debit.signum() > 0 ? 1 : 0)))
                    .put("total_debit", RechargeRoutes.money(RechargeRoutes.amount(s.optString("total_debit")).add(debit)))
                    .put("total_credit", RechargeRoutes.money(RechargeRoutes.amount(s.optString("total_credit")).add(credit)))
                    .put("commission", RechargeRoutes.money(RechargeRoutes.amount(s.optString("commission")).add(earning(row) ? credit : BigDecimal.ZERO)));
        }
        return new JSONArray(services.values()).toString();
    }

    /** The account's deposits and fund requests (State.User.deposits, WalletRoutes), newest first, of one transaction number or the date range. */
    private static String fundRequests(Request r) throws Exception {
        JSONArray reply = new JSONArray();
        for (int i = r.user.deposits.size() - 1; i >= 0; i--) {
            JSONObject row = r.user.deposits.get(i);
            if (inRange(r, row.optString("request_date")) && (r.get("txn_id").trim().isEmpty() || row.optString("utr_number").equals(r.get("txn_id").trim()))) {
                JSONObject out = new JSONObject(row.toString());
                for (String key : new String[]{"from_bank", "to_bank", "process_date", "remark", "payment_date", "payment_mode"}) {
                    out.put(key, row.optString(key).isEmpty() ? "null" : row.optString(key));
                }
                // The banks go out by name (data/wallet.json: the account's banks and the company's).
                JSONObject wallet = new JSONObject(new String(java.nio.file.Files.readAllBytes(StandInServer.DATA.resolve("wallet.json")), java.nio.charset.StandardCharsets.UTF_8));
                out.put("from_bank", bankName(wallet.getJSONObject("user_banks").optJSONArray(r.user.customerId), out.getString("from_bank")))
                        .put("to_bank", bankName(wallet.getJSONArray("to_banks"), out.getString("to_bank")));
                reply.put(out);
            }
        }
        return reply.toString();
    }

    private static String bankName(JSONArray banks, String id) throws Exception {
        for (int i = 0; banks != null && i < banks.length(); i++) {
            if (banks.getJSONObject(i).getString("bank_id").equals(id)) {
                return banks.getJSONObject(i).getString("name");
            }
        }
        return id;
    }

    /** The last seven days' QR collections (ledger credits of type ONLINE_PAYMENT) by day. */
    private static JSONObject qrGraph(State.User user) throws Exception {
        JSONObject reply = new JSONObject();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -6);
        for (int d = 0; d < 7; d++, c.add(Calendar.DAY_OF_MONTH, 1)) {
            BigDecimal sum = BigDecimal.ZERO;
            for (JSONObject row : user.ledger) {
                if (type(row).equals("ONLINE_PAYMENT") && row.getString("created_at").startsWith(day(c))) {
                    sum = sum.add(RechargeRoutes.amount(row.getString("credit_amount")));
                }
            }
            reply.put(day(c), RechargeRoutes.money(sum));
        }
        return reply;
    }
}
