package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.network.ApiUrls;
import com.fennotro.AppConfig;

/**
 * The "Adis" recharge screens: they use RechargeRoutes' catalogues and recharges, but ask some
 * shared addresses differently. OPERATOR_SETTINGS turns on their circle field and the operator
 * look-up as a number is typed; OPERATOR_LOOKUP with a service type is that look-up (OPERATOR_DETAILS'
 * answer); MOBILE_PLANS with an operator_id (no "operator") is the plan list by category (with a
 * circle) or, without a circle, the number's special offers as {status, data: [{benefit, amount}]}.
 * The DTH screen's FIND_DTH_OPERATOR, DTH_OPERATOR_CHECKING and DTH_HEAVY_REFRESH are RechargeRoutes'
 * subscriber accounts and heavy refresh. Its OPERATOR_LIST (no params) is the address Electricity asks
 * its boards from with the same empty request: that screen, which the app reaches, keeps it (BillRoutes).
 * Its plan screen asks DTH_PLANS with a zone and reads the packs as one array (DTHPlansActivity sends
 * no zone and reads {"Plan": [...]}); a pack's channels are DTH_CHANNEL_LIST. POSTPAID_BILL is the
 * postpaid number's open bill of RechargeRoutes (FETCH_BILL) in the mobile screen's data shape.
 */
final class AdisRoutes {

    private AdisRoutes() {
    }

    static void register(StandInServer server) {
        StandInServer.Route offers = server.route(ApiUrls.OPERATOR_LOOKUP), plans = server.route(ApiUrls.MOBILE_PLANS);
        server.session(ApiUrls.OPERATOR_SETTINGS, r -> new JSONObject().put("circle_show", "1").put("operator_check", "1").toString());
        server.session(ApiUrls.OPERATOR_LOOKUP, r -> r.has("service_type") && !r.has("operator") ? server.route(ApiUrls.OPERATOR_DETAILS).handle(r) : offers.handle(r));
        server.session(ApiUrls.MOBILE_PLANS, r -> {
            if (!r.has("operator_id") || r.has("operator")) {
                return plans.handle(r);
            }
            r.params.put("operator", new ArrayList<>(List.of(r.get("operator_id"))));
            if (r.has("circle")) {
                return plans.handle(r);
            }
            JSONObject found = new JSONObject(offers.handle(r));
            JSONArray records = found.optJSONArray("records"), data = new JSONArray();
            for (int i = 0; records != null && i < records.length(); i++) {
                data.put(new JSONObject().put("benefit", records.getJSONObject(i).getString("desc")).put("amount", records.getJSONObject(i).getString("rs")));
            }
            return new JSONObject().put("status", found.getString("status")).put("data", data).toString();
        });
        // DTH: the operator list, operator detection by subscriber id (the DTH accounts of data/recharge),
        // the customer info and heavy refresh asked with operator_id where the main screens send "operator".
        StandInServer.Route info = server.route(ApiUrls.DTH_CUSTOMER_INFO);
        server.session(ApiUrls.DTH_OPERATOR_CHECKING, r -> new JSONObject().put("dth_operator_checking", "1").toString());
        server.session(ApiUrls.FIND_DTH_OPERATOR, r -> {
            for (JSONObject account : server.state.dthAccounts) {
                if (account.getString("customer_id").equals(r.get("number").trim())) {
                    return new JSONObject().put("status", "1").put("operator_id", account.getString("operator_id")).toString();
                }
            }
            return new JSONObject().put("status", "2").put("message", "No operator found for this customer id").toString();
        });
        server.session(ApiUrls.DTH_CUSTOMER_INFO, r -> {
            if (!r.has("operator") && r.has("operator_id")) {
                r.params.put("operator", new ArrayList<>(List.of(r.get("operator_id"))));
            }
            return info.handle(r);
        });
        server.session(ApiUrls.DTH_HEAVY_REFRESH, server.route(ApiUrls.HEAVY_REFRESH));
        StandInServer.Route dthPlans = server.route(ApiUrls.DTH_PLANS), fetchBill = server.route(ApiUrls.FETCH_BILL);
        server.session(ApiUrls.DTH_PLANS, r -> r.has("zone") ? plans(r.get("operator_id"), r.get("zone")) : dthPlans.handle(r));
        server.session(ApiUrls.DTH_CHANNEL_LIST, r -> channels(r.get("package_id")));
        server.session(ApiUrls.POSTPAID_BILL, r -> {
            r.params.put("mobile_number", new ArrayList<>(List.of(r.get("number"))));
            JSONObject found = new JSONObject(fetchBill.handle(r));
            if (!"1".equals(found.getString("status"))) {
                return found.toString();
            }
            JSONObject bill = found.getJSONObject("bill");
            return new JSONObject().put("status", "1").put("data", new JSONObject().put("", bill.getString("due_date"))
                    .put("BillDueAmount", bill.getString("amount")).put("CustomerName", bill.getString("name"))).toString();
        });
    }

    /** The operator's packs sold in the zone (a pack without one is sold in both), one item each. */
    private static String plans(String operatorId, String zone) throws Exception {
        JSONArray packs = RechargeRoutes.dthPacks().optJSONArray(operatorId), data = new JSONArray();
        for (int i = 0; packs != null && i < packs.length(); i++) {
            JSONObject pack = packs.getJSONObject(i), rs = pack.getJSONObject("rs");
            if (pack.optString("zone", zone).equals(zone)) {
                data.put(new JSONObject().put("packagename", pack.getString("plan_name")).put("amount", rs.optString("1 Month", "0"))
                        .put("amount_3", rs.optString("3 Months", "0")).put("amount_6", rs.optString("6 Months", "0"))
                        .put("amount_12", rs.optString("12 Months", "0")).put("description", pack.getString("desc"))
                        .put("package_type", pack.getString("package_type")).put("package_language", pack.getString("language"))
                        .put("packageid", pack.getString("package_id")));
            }
        }
        return data.length() == 0 ? new JSONObject().put("status", "2").put("message", "No plans for this operator in the zone").toString()
                : new JSONObject().put("status", "1").put("data", data).toString();
    }

    /** DTH_CHANNEL_LIST: the pack's channels with their category and logo. */
    private static String channels(String packageId) throws Exception {
        JSONObject all = RechargeRoutes.dthPacks();
        for (java.util.Iterator<String> operators = all.keys(); operators.hasNext(); ) {
            JSONArray packs = all.getJSONArray(operators.next());
            for (int i = 0; i < packs.length(); i++) {
                if (packs.getJSONObject(i).getString("package_id").equals(packageId.trim())) {
                    JSONArray channels = packs.getJSONObject(i).getJSONArray("channels"), data = new JSONArray();
                    for (int j = 0; j < channels.length(); j++) {
                        String name = channels.getJSONArray(j).getString(0);
                        data.put(new JSONObject().put("channelname", name).put("category", channels.getJSONArray(j).getString(1))
                                .put("logo", AppConfig.SERVER_URL + "media/channels/" + name.toLowerCase(Locale.US).replace(' ', '_') + ".png"));
                    }
                    return new JSONObject().put("status", "1").put("data", data).toString();
                }
            }
        }
        return new JSONObject().put("status", "2").put("message", "No such package").toString();
    }
}
