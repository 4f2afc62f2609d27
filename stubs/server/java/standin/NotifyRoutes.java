package standin;

import org.json.JSONObject;

import java.util.Map;

import app.network.ApiUrls;
import app.network.RequestTypes;

/**
 * The app going to the foreground and background (Application's APP_STARTED_URL /
 * APP_STOPPED_URL), and the push messages the server sends through FCM: State.push queues one for
 * a device token or a topic; the phone (com.fennotro.launch.SystemUi under Robolectric) hands the
 * undelivered ones addressed to it to the app's messaging service.
 */
final class NotifyRoutes {

    private NotifyRoutes() {
    }

    static void register(StandInServer server) {
        // The reply the app's Application compares against (it does nothing else with it).
        server.session(ApiUrls.APP_STARTED_URL, r -> {
            r.user.appState = "started";
            return RequestTypes.EXPECTED_RESPONSE.toString();
        });
        server.session(ApiUrls.APP_STOPPED_URL, r -> {
            r.user.appState = "stopped";
            return RequestTypes.EXPECTED_RESPONSE.toString();
        });
    }

    /** A push message as FCM's server keeps it until the device has it. */
    static JSONObject message(String to, Map<String, String> data) {
        try {
            return new JSONObject().put("to", to).put("data", new JSONObject(data))
                    .put("sent_time", System.currentTimeMillis()).put("delivered", false);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
