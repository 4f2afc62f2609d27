/*
 * Checks how MyFirebaseMessagingService handles data messages pushed by StandInServer. In the
 * background it shows a notification, and with NotificationsActivity in front it shows a popup.
 * Either way it also keeps a list in the notif_pref preferences. push queues a message for this
 * phone's messaging token, and SystemUi.deliverPushes hands the queued messages to the service and
 * returns how many it delivered. Its argument is true in the tests where an activity is in front.
 * shade and stored then read back the notification manager's list and the stored JSON array.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.fennotro.edigital_pe.R;
import com.fennotro.launch.Device;
import com.fennotro.launch.SystemUi;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import app.network.NetworkUtils;
import standin.StandInServer;

/** Push messages from the stand-in server reaching MyFirebaseMessagingService (registered in the manifest). */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    private StandInServer server;
    /**
     * The Robolectric application, used for system services and preferences.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void start() {
        server = Device.start();
        // A fresh process: the payee details the service keeps from message to message start empty.
        NetworkUtils.payeeName = NetworkUtils.payeeUpiId = NetworkUtils.payeeAmount = "";
    }

    /** The server sends this phone a message of the pairs "key", "value", ... */
    private void push(String... pairs) {
        Map<String, String> data = new HashMap<>();
        // Reads the pairs two at a time: ("title", "A", "body", "B") gives {title=A, body=B}. A
        // repeated key keeps its last value, and an odd count throws on the last key.
        for (int i = 0; i < pairs.length; i += 2) {
            data.put(pairs[i], pairs[i + 1]);
        }
        // getResult reads the token synchronously, so the token task must already be complete.
        server.state.push(FirebaseMessaging.getInstance().getToken().getResult(), data);
    }

    private Notification[] shade() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().toArray(new Notification[0]);
    }

    private JSONArray stored() throws Exception {
        // An empty store parses as an empty array through the "[]" default.
        return new JSONArray(app.getSharedPreferences("notif_pref", Context.MODE_PRIVATE).getString("notif", "[]"));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void aRechargeResultInTheBackgroundIsNotifiedStoredAndItsTapOpensTheApp() throws Exception {
        push("title", "RECHARGE SUCCESS", "operator", "Airtel", "number", "9876543210", "amount", "199");
        // One message was queued, so exactly one is delivered.
        assertEquals(1, SystemUi.deliverPushes(false));

        Notification notification = shade()[0];
        assertEquals("RECHARGE SUCCESS", notification.extras.getString(Notification.EXTRA_TITLE));
        // Line breaks are turned into spaces, so the check does not depend on how the text is
        // split across lines.
        assertEquals("Operator: Airtel Number: 9876543210 Amount: ₹ 199", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().replace('\n', ' '));
        // The channel id is the app name followed by " 1".
        assertEquals(app.getString(R.string.app_name) + " 1", notification.getChannelId());
        JSONObject saved = stored().getJSONObject(0);
        assertEquals("RECHARGE SUCCESS", saved.getString("notif_title"));
        // A stored message starts unread.
        assertFalse(saved.getBoolean("is_read"));

        SystemUi.tapNewestNotification();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Tapping opens MainActivity, flagged as coming from a notification.
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("IsNotification", false));
    }

    @Test
    public void anImageNotificationShowsThePictureTheServerServes() throws Exception {
        // The image is served by the same server, so the download works inside the test.
        String image = com.fennotro.AppConfig.SERVER_URL + "media/offer.png";
        push("title", "Festival offer", "body", "Cashback on every recharge", "img", image);
        SystemUi.deliverPushes(false);
        // Picasso hands the picture over after a 200 ms batching delay on its own thread.
        assertTrue(Device.waitFor(() -> {
            // Each poll moves the system clock 50 ms, so a few polls pass Picasso's 200 ms delay.
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
            return shade().length == 1;
        }));
        assertNotNull(shade()[0].extras.get(Notification.EXTRA_PICTURE));
        assertEquals(image, stored().getJSONObject(0).getString("image_url"));
    }

    @Test
    public void aPaymentAddedWithTheAppInFrontPopsTheMoneyAddedDialog() throws Exception {
        // setup brings NotificationsActivity to the front before the message arrives.
        Robolectric.buildActivity(NotificationsActivity.class).setup();
        push("title", "PAYMENT ADDED", "body", "Wallet credited", "PayeeName", "Asha Traders", "UPIID", "asha@upi", "Amount", "500");
        SystemUi.deliverPushes(true);
        assertTrue(Device.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.money_added_to_wallet_successfully), text(dialog, R.id.tvMessage));
        assertEquals("Asha Traders", text(dialog, R.id.tvPayeeName));
        assertEquals("asha@upi", text(dialog, R.id.tvUPIID));
        assertEquals("500", text(dialog, R.id.tvAmount));
        // With the app in front, nothing goes to the notification shade, yet the message is still
        // stored.
        assertEquals(0, shade().length);
        assertEquals("PAYMENT ADDED", stored().getJSONObject(0).getString("notif_title"));
        dialog.findViewById(R.id.btnOk).performClick();
        assertFalse(dialog.isShowing());
        // A later payment message without payee details is a plain popup, not the earlier payee's.
        push("title", "PAYMENT ADDED", "body", "Wallet credited again");
        SystemUi.deliverPushes(true);
        // Waits for a dialog other than the one just closed.
        assertTrue(Device.waitFor(() -> ShadowDialog.getLatestDialog() != dialog));
        assertEquals("Wallet credited again", text(ShadowDialog.getLatestDialog(), R.id.tvMessage));
    }

    @Test
    public void inFrontAFailureIsAPlainPopupAndAPaymentWithoutPayeeDetailsToo() throws Exception {
        Robolectric.buildActivity(NotificationsActivity.class).setup();
        push("title", "RECHARGE FAILED", "operator", "Jio", "number", "9000000001", "amount", "10");
        SystemUi.deliverPushes(true);
        assertTrue(Device.waitFor(() -> ShadowDialog.getLatestDialog() != null));
        Dialog failed = ShadowDialog.getLatestDialog();
        assertEquals("RECHARGE FAILED", text(failed, R.id.tvTitle));
        // The failure's text names the operator that was pushed.
        assertTrue(text(failed, R.id.tvMessage).contains("Jio"));
        failed.findViewById(R.id.btnOk).performClick();

        push("title", "PAYMENT ADDED", "body", "Wallet credited");
        SystemUi.deliverPushes(true);
        assertTrue(Device.waitFor(() -> ShadowDialog.getLatestDialog() != failed));
        assertEquals("Wallet credited", text(ShadowDialog.getLatestDialog(), R.id.tvMessage));
        // Neither popup put anything in the shade.
        assertEquals(0, shade().length);
    }

    @Test
    public void theStoreKeepsTheTenNewestAndAMessageWithoutTitleIsKeptWithAnEmptyOne() throws Exception {
        for (int i = 1; i <= 11; i++) {
            push("title", "Offer " + i, "body", "Offer number " + i);
        }
        push("body", "No title");
        // Eleven titled messages plus one without a title make 12 deliveries.
        assertEquals(12, SystemUi.deliverPushes(false));
        JSONArray saved = stored();
        assertEquals(10, saved.length());
        // Only the ten newest are kept, so the first two are dropped and the oldest left is Offer
        // 3.
        assertEquals("Offer 3", saved.getJSONObject(0).getString("notif_title"));
        assertEquals(12, saved.getJSONObject(9).getInt("id"));
        // The untitled message is the newest, numbered 12, and stored with an empty title.
        assertEquals("", saved.getJSONObject(9).getString("notif_title"));
    }
}
