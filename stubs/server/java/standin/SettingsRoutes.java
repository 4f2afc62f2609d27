/*
 * Replies to member permissions with six flags read by customer id from a data file, each "0" when
 * absent.
 */
package standin;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.network.ApiUrls;

/**
 * Settings tab: MEMBER_PERMISSIONS, what a distributor may do with the wallets and packages of
 * the members under it (data/member_permissions.json by customer id; an account not listed there,
 * such as a retailer, may do none of it). The support details are AuthRoutes' SUPPORT_URL.
 */
final class SettingsRoutes {

    private static final String[] FLAGS = {"is_credit", "is_debit", "is_create_package", "is_edit_package", "is_dmt_credit", "is_dmt_debit"};

    private SettingsRoutes() {
    }

    static void register(StandInServer server) {
        server.session(ApiUrls.MEMBER_PERMISSIONS, r -> {
            JSONObject granted = new JSONObject(new String(Files.readAllBytes(StandInServer.DATA.resolve("member_permissions.json")),
                    StandardCharsets.UTF_8)).optJSONObject(r.user.customerId);
            JSONObject reply = AuthRoutes.status("1");
            for (String flag : FLAGS) {
                reply.put(flag, granted == null ? "0" : granted.optString(flag, "0"));
            }
            return reply.toString();
        });
    }
}
