package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.network.ApiUrls;

/**
 * The "Adis" recharge screens (A09): they use RechargeRoutes' catalogues and recharges, but ask some
 * shared addresses differently. OPERATOR_SETTINGS turns on their circle field and the operator
 * look-up as a number is typed; OPERATOR_LOOKUP with a service type is that look-up (OPERATOR_DETAILS'
 * answer); MOBILE_PLANS with an operator_id (no "operator") is the plan list by category (with a
 * circle) or, without a circle, the number's special offers as {status, data: [{benefit, amount}]}.
 * The DTH screen's FIND_DTH_OPERATOR, DTH_OPERATOR_CHECKING and DTH_HEAVY_REFRESH are RechargeRoutes'
 * subscriber accounts and heavy refresh. Its OPERATOR_LIST (no params) is the address Electricity asks
 * its boards from with the same empty request: that screen, which the app reaches, keeps it (BillRoutes).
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
    }
}
