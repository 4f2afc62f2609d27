package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import app.network.ApiUrls;

/**
 * The distributor's reports on its downline and the transfer and QR collection
 * reports, read from State: the members' links (State.members "members": upline, package, the day
 * they joined), their wallets and recharges (with the commission and the upline's profit that
 * RechargeRoutes.earn kept on each), the transfers between accounts and wallets (State.transfers,
 * recorded here by MemberRoutes and HubRoutes) and the wallet's QR collections (GatewayRoutes'
 * receiveVpaPayment). Dates are the app's yyyy-MM-dd from_date/to_date; an empty one leaves that
 * end open.
 */
final class MemberReportRoutes {

    private static final int PAGE = 10;

    private MemberReportRoutes() {
    }

    static void register(StandInServer server) {
        server.session(ApiUrls.MEMBER_REPORT, r -> memberReport(server.state, r.user));
        server.session(ApiUrls.MEMBER_CREDIT_DEBIT_REPORT, r -> creditDebit(server.state, r, false));
        server.session(ApiUrls.SELF_CREDIT_DEBIT_REPORT, r -> creditDebit(server.state, r, true));
        server.session(ApiUrls.MEMBER_TRANSACTION_HISTORY, r -> memberRecharges(server.state, r, false));
        server.session(ApiUrls.MEMBER_PROFIT_REPORT, r -> memberRecharges(server.state, r, true));
        server.session(ApiUrls.MEMBER_WALLET_TOPUP, r -> walletTopups(server.state, r));
        server.session(ApiUrls.DOWNLINE_REPORT, r -> downlineReport(server.state, r, true));
        server.session(ApiUrls.MEMBER_SEARCH, r -> downlineReport(server.state, r, false));
        server.session(ApiUrls.uplineCustomersUrl, r -> uplineCustomers(server.state, r));
        server.session(ApiUrls.TOTAL_TEAM_MEMBERS, r -> teamSize(server.state, r.user));
        server.session(ApiUrls.INTERNAL_TRANSFER_REPORT, r -> internalTransfers(server.state, r));
        server.session(ApiUrls.QR_COLLECTION_LIST, r -> qrCollections(r));
    }

    /** Books one transfer: kind "fund", "internal" or "rt"; credit false for money taken back; the wallet it moved ("recharge", "dmt", "aeps"). */
    static void record(State state, String kind, State.User from, State.User to, BigDecimal amount, boolean credit, String narration, String wallet) {
        try {
            state.transfers.add(new JSONObject().put("kind", kind).put("wallet", wallet)
                    .put("txn_id", (kind.equals("fund") ? "FT" : kind.equals("rt") ? "RT" : "IT") + (100001 + state.transfers.size()))
                    .put("transfer_date", now()).put("transferer_id", from.customerId).put("downline_id", to.customerId)
                    .put("amount", RechargeRoutes.money(amount)).put("status", credit ? "1" : "0").put("narration", narration));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static boolean inRange(Request r, String date) {
        String day = date.length() >= 10 ? date.substring(0, 10) : date;
        return (r.get("from_date").isEmpty() || day.compareTo(r.get("from_date")) >= 0)
                && (r.get("to_date").isEmpty() || day.compareTo(r.get("to_date")) <= 0);
    }

    private static String name(State.User u) {
        return u.firstName + " " + u.lastName;
    }

    /** The accounts under the upline, level by level (its members, then theirs ...). */
    static List<State.User> downline(State state, State.User upline) throws Exception {
        List<State.User> out = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        ids.add(upline.customerId);
        for (int i = 0; i < ids.size(); i++) {
            for (State.User u : state.users.values()) {
                if (MemberRoutes.link(state, u).optString("upline_id").equals(ids.get(i)) && !ids.contains(u.customerId)) {
                    ids.add(u.customerId);
                    out.add(u);
                }
            }
        }
        return out;
    }

    /** A member of the account's downline by customer id, or null. */
    private static State.User member(State state, State.User upline, String id) throws Exception {
        for (State.User u : downline(state, upline)) {
            if (u.customerId.equals(id)) {
                return u;
            }
        }
        return null;
    }

    /** MEMBER_REPORT: the account's own members with their wallets and packages. */
    private static String memberReport(State state, State.User user) throws Exception {
        JSONArray out = new JSONArray();
        for (State.User u : downline(state, user)) {
            JSONObject link = MemberRoutes.link(state, u);
            if (!link.optString("upline_id").equals(user.customerId)) {
                continue;
            }
            String packageName = "";
            JSONArray packages = state.members.getJSONArray("packages");
            for (int i = 0; i < packages.length(); i++) {
                if (packages.getJSONObject(i).getString("package_id").equals(link.optString("package_id"))) {
                    packageName = packages.getJSONObject(i).getString("package_name");
                }
            }
            out.put(new JSONObject().put("customer_id", u.customerId).put("first_name", u.firstName).put("last_name", u.lastName)
                    .put("mobile", u.mobile).put("wallet_balance", u.balance.setScale(2).toPlainString()).put("customer_display_id", u.displayId)
                    .put("business_name", u.profile.optString("business_name")).put("package_name", packageName));
        }
        return out.toString();
    }

    /** MEMBER_CREDIT_DEBIT_REPORT (the account's fund transfers to its members) and SELF_CREDIT_DEBIT_REPORT (those it received), newest first. */
    private static String creditDebit(State state, Request r, boolean self) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = state.transfers.size() - 1; i >= 0; i--) {
            JSONObject t = state.transfers.get(i);
            if (!t.getString("kind").equals("fund") || !inRange(r, t.getString("transfer_date"))
                    || !t.getString(self ? "downline_id" : "transferer_id").equals(r.user.customerId)) {
                continue;
            }
            State.User other = state.users.get(t.getString(self ? "transferer_id" : "downline_id"));
            JSONObject row = new JSONObject().put("transfer_date", t.getString("transfer_date")).put("amount", t.getString("amount"))
                    .put("status", t.getString("status")).put("narration", t.getString("narration")).put("customer_display_id", other.displayId);
            out.put(row.put(self ? "transferer_name" : "downline_customer", name(other)));
        }
        return out.toString();
    }

    /** MEMBER_TRANSACTION_HISTORY (a member's recharges and bill payments) and MEMBER_PROFIT_REPORT (what the upline earned on them), newest first. */
    private static String memberRecharges(State state, Request r, boolean profit) throws Exception {
        State.User m = member(state, r.user, r.get("id"));
        JSONArray out = new JSONArray();
        for (int i = m == null ? -1 : m.recharges.size() - 1; i >= 0; i--) {
            JSONObject row = m.recharges.get(i);
            if (!inRange(r, row.getString("recharge_date")) || profit && RechargeRoutes.amount(row.optString("profit")).signum() <= 0) {
                continue;
            }
            JSONObject o = new JSONObject();
            for (String key : new String[]{"operator_id", "operator_name", "number", "status", "recharge_amount", "txn_id", "recharge_date",
                    "operator_reference", "circle_id", "circle_name", "service", "api_message", "icon"}) {
                o.put(key, row.optString(key));
            }
            if (profit) {
                o.put("credit_amount", row.getString("profit")).put("debit_amount", "0.00").put("wallet_balance", r.user.balance.setScale(2).toPlainString())
                        .put("transaction_type", "COMMISSION").put("remark", "Profit on " + m.displayId + "'s recharge " + row.getString("recharge_id"))
                        .put("name", row.optString("customer_name"));
            }
            out.put(o);
        }
        return out.toString();
    }

    /** MEMBER_WALLET_TOPUP (downline_id): the fund transfers into and out of a member's wallet, newest first. */
    private static String walletTopups(State state, Request r) throws Exception {
        State.User m = member(state, r.user, r.get("downline_id"));
        JSONArray out = new JSONArray();
        for (int i = m == null ? -1 : state.transfers.size() - 1; i >= 0; i--) {
            JSONObject t = state.transfers.get(i);
            if (!t.getString("kind").equals("fund") || !t.getString("wallet").equals("recharge") || !t.getString("downline_id").equals(m.customerId)
                    || !inRange(r, t.getString("transfer_date"))) {
                continue;
            }
            boolean credit = t.getString("status").equals("1");
            State.User from = state.users.get(t.getString("transferer_id"));
            JSONObject row = new JSONObject().put("credit_amount", credit ? t.getString("amount") : "0.00").put("debit_amount", credit ? "0.00" : t.getString("amount"))
                    .put("transaction_type", "FUND_TRANSFER").put("remark", t.getString("narration")).put("created_at", t.getString("transfer_date"))
                    .put("fund_transfer_id", t.getString("txn_id")).put("downline_id", m.customerId).put("downline_customer", name(m))
                    .put("transferer_id", from.customerId).put("transferer", name(from));
            for (String key : new String[]{"fund_request_id", "payment_mode", "utr_number", "upi_txn_id", "upi_app_name", "from_bank_id", "from_bank", "to_bank"}) {
                row.put(key, "");
            }
            out.put(row);
        }
        return out.toString();
    }

    /** DOWNLINE_REPORT and MEMBER_SEARCH (string): the whole downline, or its members whose name, mobile or display id holds the text. */
    private static String downlineReport(State state, Request r, boolean report) throws Exception {
        String q = r.get("string").trim().toLowerCase(Locale.ROOT);
        JSONArray out = new JSONArray();
        for (State.User u : downline(state, r.user)) {
            if (!(name(u) + " " + u.mobile + " " + u.displayId).toLowerCase(Locale.ROOT).contains(q)) {
                continue;
            }
            JSONObject row = new JSONObject().put("customer_id", u.customerId).put("first_name", u.firstName).put("last_name", u.lastName)
                    .put("customer_display_id", u.displayId);
            if (report) {
                row.put("mobile", u.mobile).put("business_name", u.profile.optString("business_name")).put("upline_id", MemberRoutes.link(state, u).optString("upline_id"));
            }
            out.put(row);
        }
        return out.toString();
    }

    /** uplineCustomersUrl (upline_id): the direct members of the account or of one in its downline. */
    private static String uplineCustomers(State state, Request r) throws Exception {
        String upline = r.get("upline_id");
        JSONArray out = new JSONArray();
        if (upline.equals(r.user.customerId) || member(state, r.user, upline) != null) {
            for (State.User u : state.users.values()) {
                if (MemberRoutes.link(state, u).optString("upline_id").equals(upline)) {
                    out.put(new JSONObject().put("customer_id", u.customerId).put("customer_display_id", u.displayId)
                            .put("first_name", u.firstName).put("last_name", u.lastName).put("balance", u.balance.setScale(2).toPlainString()));
                }
            }
        }
        return out.toString();
    }

    /** TOTAL_TEAM_MEMBERS: the downline counted by the month each joined, oldest first. */
    private static String teamSize(State state, State.User user) throws Exception {
        Map<String, Integer> months = new TreeMap<>();
        for (State.User u : downline(state, user)) {
            months.merge(MemberRoutes.link(state, u).optString("joined", "").replaceAll("^(\\d{4}-\\d{2}).*", "$1"), 1, Integer::sum);
        }
        JSONArray out = new JSONArray();
        for (Map.Entry<String, Integer> e : months.entrySet()) {
            String month = e.getKey().matches("\\d{4}-\\d{2}")
                    ? new SimpleDateFormat("MMM yyyy", Locale.US).format(new SimpleDateFormat("yyyy-MM", Locale.US).parse(e.getKey())) : e.getKey();
            out.put(new JSONObject().put("month_year", month).put("customer_count", String.valueOf(e.getValue())));
        }
        return out.toString();
    }

    /** INTERNAL_TRANSFER_REPORT: the account's wallet-to-wallet transfers and the retailer payments it sent or received, newest first. */
    private static String internalTransfers(State state, Request r) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = state.transfers.size() - 1; i >= 0; i--) {
            JSONObject t = state.transfers.get(i);
            if (t.getString("kind").equals("fund") || !inRange(r, t.getString("transfer_date"))
                    || !t.getString("transferer_id").equals(r.user.customerId) && !t.getString("downline_id").equals(r.user.customerId)) {
                continue;
            }
            out.put(new JSONObject().put("transfer_date", t.getString("transfer_date")).put("transferer_id", t.getString("transferer_id"))
                    .put("txn_id", t.getString("txn_id")).put("amount", t.getString("amount")).put("status", t.getString("status"))
                    .put("transferer", name(state.users.get(t.getString("transferer_id")))).put("downline_id", t.getString("downline_id"))
                    .put("receiver", name(state.users.get(t.getString("downline_id")))));
        }
        return out.toString();
    }

    /** The account's QR collections (ledger credits of type "Online Payment", the UPI payments to its VPAs), newest first. */
    private static List<JSONObject> qr(State.User user) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = user.ledger.size() - 1; i >= 0; i--) {
            if (ReportRoutes.type(user.ledger.get(i)).equals("ONLINE_PAYMENT")) {
                out.add(user.ledger.get(i));
            }
        }
        return out;
    }

    /** COUNT_URL of type QR_COLLECTION: how many the list has. */
    static String qrCount(State.User user) throws Exception {
        return new JSONObject().put("count", String.valueOf(qr(user).size())).toString();
    }

    /** QR_COLLECTION_LIST (offset): a page of ten; the payment's UTR is in its remark ("UPI payment <utr> to <vpa>"). */
    private static String qrCollections(Request r) throws Exception {
        List<JSONObject> rows = qr(r.user);
        int offset = (int) RechargeRoutes.amount(r.get("offset")).max(BigDecimal.ZERO).longValue();
        JSONArray page = new JSONArray();
        for (int i = offset; i < rows.size() && i < offset + PAGE; i++) {
            JSONObject row = rows.get(i);
            String utr = row.getString("remark").replaceAll("^UPI payment (\\S+) to .*$", "$1");
            page.put(new JSONObject().put("customerName", name(r.user)).put("created_at", row.getString("created_at"))
                    .put("upi_txn_id", "UPI" + utr).put("utr_number", utr).put("business_name", r.user.profile.optString("business_name"))
                    .put("customer_display_id", r.user.displayId).put("amount", row.getString("credit_amount")));
        }
        return page.toString();
    }
}
