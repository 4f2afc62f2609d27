package app.network;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Listener of the service screens. It is a ResponseListener2, so a screen passes itself to
 * ApiRequest / ApiCall for its own requests, and it also receives the recent-recharge list that
 * ServiceTypeTask (type 5) parses.
 *
 * Screens that never ask for recent recharges (the DMT and shop dialogs that only use it as their
 * reply listener) need not implement showRecentRecharges; the default ignores the list.
 */
public interface ApiResponseListener extends ResponseListener2 {

    /**
     * The recent recharges of the screen's service, one map of reply fields per recharge.
     */
    default void showRecentRecharges(ArrayList<HashMap<String, String>> recentRecharges) {
    }
}
