/*
 * Checks how stored push messages are listed and marked read, both from the bell on Home and from
 * Home's Notifications tab. received has the server push a message to this device's messaging
 * token and delivers it with the app in the background, so the message is stored before any screen
 * reads it. Read state is checked directly in the notif_pref shared preferences, where the
 * messages are kept as a JSON array under notif.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.navigation.Navigation;

import com.fennotro.edigital_pe.R;
import com.fennotro.launch.Device;
import com.fennotro.launch.SystemUi;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import standin.StandInServer;

/** Reading the stored push messages: NotificationsActivity (Home's bell) and Home's Notifications tab. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private StandInServer server;

    @Before
    public void start() {
        server = Device.start();
    }

    /** The server sends this phone a message with the title and body while the app is in the background. */
    private void received(String title, String body) {
        Map<String, String> data = new HashMap<>();
        data.put("title", title);
        data.put("body", body);
        // The message is addressed to the token that FirebaseMessaging reports for this device.
        server.state.push(FirebaseMessaging.getInstance().getToken().getResult(), data);
        // Delivered as a background arrival, matching the method's description.
        SystemUi.deliverPushes(false);
    }

    private static String row(ListView list, int position, int id) {
        // Builds the row from the adapter for that position, independent of what is laid out on
        // screen, then reads the text of the view with the given id.
        View view = list.getAdapter().getView(position, null, list);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static boolean allRead() throws Exception {
        // An empty array stands in when nothing has been stored yet.
        String saved = RuntimeEnvironment.getApplication().getSharedPreferences("notif_pref", Context.MODE_PRIVATE).getString("notif", "[]");
        JSONArray entries = new JSONArray(saved);
        for (int i = 0; i < entries.length(); i++) {
            if (!entries.getJSONObject(i).getBoolean("is_read")) {
                return false;
            }
        }
        // A single entry with is_read false fails the check, and an empty list also returns false,
        // so a true result proves that messages were stored and all were read.
        return entries.length() > 0;
    }

    @Test
    public void theBellListsTheMessagesNewestFirstAndMarksThemRead() throws Exception {
        // Received in this order, so the list has to show the second message first.
        received("RECHARGE PENDING", "Your recharge is being processed");
        received("Festival offer", "<b>5%</b> cashback today");
        LoginSteps.login("9876543210", "Retail@123");
        HomeActivity home = LoginSteps.open(HomeActivity.class, LoginSteps.next(HomeActivity.class));
        shadowOf(home).clickMenuItem(R.id.action_notification);
        NotificationsActivity screen = LoginSteps.open(NotificationsActivity.class, LoginSteps.next(NotificationsActivity.class));

        ListView list = screen.findViewById(R.id.lvNotifications);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Festival offer", row(list, 0, R.id.tvNotificationTitle));
        // The body holds HTML tags, and the row shows the text without them.
        assertEquals("5% cashback today", row(list, 0, R.id.tvNotificationBody));
        assertEquals("RECHARGE PENDING", row(list, 1, R.id.tvNotificationTitle));
        // Opening the list marks every stored message read.
        assertTrue(allRead());
    }

    @Test
    public void withNoMessagesTheEmptyViewShows() {
        // With nothing stored, the screen is built directly, without any login.
        NotificationsActivity screen = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.lvNotifications).getVisibility());
    }

    @Test
    public void tappingAMessageOpensHomeOnTheNotificationsTab() throws Exception {
        LoginSteps.login("9876543210", "Retail@123");
        LoginSteps.next(HomeActivity.class);
        received("RECHARGE PENDING", "Your recharge is being processed");
        // The message arrives after login; tapping its notification starts MainActivity, which in
        // turn starts Home.
        SystemUi.tapNewestNotification();

        LoginSteps.open(MainActivity.class, LoginSteps.next(MainActivity.class));
        HomeActivity home = LoginSteps.open(HomeActivity.class, LoginSteps.next(HomeActivity.class));
        assertTrue(Device.waitFor(() -> home.findViewById(R.id.lvNotifications) != null));
        // Home opens on the Notifications destination rather than its default tab.
        assertEquals(R.id.navigation_notifications, Navigation.findNavController(home, R.id.nav_host_fragment).getCurrentDestination().getId());
        ListView list = home.findViewById(R.id.lvNotifications);
        assertEquals("RECHARGE PENDING", row(list, 0, R.id.tvNotificationTitle));
        assertTrue(allRead());
    }
}
