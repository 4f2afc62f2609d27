package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.network.ApiUrls;

/**
 * The home shell's routes: the referral details behind Share, the premium upgrade (its price from
 * data/premium.json, charged to the wallet) and the partner banks that open accounts
 * (data/account_opening_banks.json). The support details are AuthRoutes' SUPPORT_URL.
 */
final class HomeRoutes {

    private HomeRoutes() {
    }

    static void register(StandInServer server) {
        // REFER_URL: the account's code (its display id), how many accounts it has brought in, and
        // the campaign's terms.
        server.session(ApiUrls.REFER_URL, r -> {
            String code = r.user.displayId;
            int count = 0;
            for (State.User other : server.state.users.values()) {
                if (code.equals(other.profile.optString("referred_by"))) {
                    count++;
                }
            }
            return new JSONObject().put("status", "1").put("refer_code", code).put("refer_count", String.valueOf(count))
                    .put("conditions", data("refer.json")).toString();
        });
        server.session(ApiUrls.PREMIUM_DETAILS, r -> data("premium.json").put("status", "1").toString());
        // UPGRADE_PREMIUM: the charge is posted to the wallet; a short balance or an account that
        // is already premium is refused.
        server.session(ApiUrls.UPGRADE_PREMIUM, r -> {
            if (r.user.premium) {
                return reply("2", "Your account is already a premium account.");
            }
            BigDecimal charge = new BigDecimal(data("premium.json").getJSONObject("charges").getString("premium_account"));
            if (!server.state.post(r.user, BigDecimal.ZERO, charge, "premium_account", "Upgrade to premium account")) {
                return reply("2", "Insufficient wallet balance: the upgrade costs ₹ " + charge.toPlainString() + ".");
            }
            r.user.premium = true;
            return reply("1", "Your account is now a premium account. ₹ " + charge.toPlainString() + " was debited from your wallet.");
        });
        server.session(ApiUrls.BANK_LIST, r -> new JSONArray(read("account_opening_banks.json")).toString());
    }

    private static String reply(String status, String message) throws Exception {
        return new JSONObject().put("status", status).put("message", message).toString();
    }

    private static JSONObject data(String file) throws Exception {
        return new JSONObject(read(file));
    }

    private static String read(String file) throws Exception {
        return new String(Files.readAllBytes(StandInServer.DATA.resolve(file)), StandardCharsets.UTF_8);
    }
}
