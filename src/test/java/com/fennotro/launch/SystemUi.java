package com.fennotro.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.service.notification.StatusBarNotification;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.StandInServer;

/**
 * What the phone does beside the app: Google Play services handing push messages to the app's
 * messaging service (the stand-in server's undelivered pushes for this device's token or its
 * topics), the recent-task list the app reads to know it is in front, the notification shade, the
 * Home button, and the clock. Start command steps: "push key=value, key=value ..." (the server
 * sends this device a message; {server} in a value is the server's address), "tap notification"
 * (the newest one), "home" (the app goes to the background; "restart" brings it back), "rd device" /
 * "fingerprint" (RdService), "gallery" / "camera" (Gallery), "upi app", "upi pay" / "upi cancel" (UpiApp).
 */
public final class SystemUi {

    /**
     * Activities Home has paused and stopped. Membership is by identity, so each Activity object
     * counts once whatever its equals does. settle treats an activity here as not in front.
     */
    private static final Set<Activity> STOPPED = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * How many notifications settle has printed so far. New notifications are taken to be added at
     * the end of the active list.
     */
    private static int shownNotifications;
    /**
     * Customer id to the last app state printed for that user, so each change is printed once.
     */
    private static final Map<String, String> APP_STATES = new HashMap<>();

    private SystemUi() {
    }

    /** Performs a step of the start command that is the phone's, not the app's; false for others. */
    public static boolean perform(String step, List<Activity> activities) {
        try {
            return performStep(step, activities);
        } catch (Exception e) {
            // The step text becomes the message, so a failure names the step that caused it.
            throw new IllegalStateException(step, e);
        }
    }

    private static boolean performStep(String step, List<Activity> activities) throws Exception {
        if (step.startsWith("push ")) {
            Map<String, String> data = new HashMap<>();
            // Pairs are split on commas and at their first '='. "push type=offer, link={server}/x"
            // gives type=offer and link=SERVER_URL/x. A value cannot hold a comma, and a pair
            // without '=' throws.
            for (String pair : step.substring(5).split(",")) {
                int eq = pair.indexOf('=');
                data.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim().replace("{server}", com.fennotro.AppConfig.SERVER_URL));
            }
            // Addresses the push to this device's current token, so deliverPushes will treat it as
            // this device's own.
            StandInServer.shared().state.push(FirebaseMessaging.getInstance().getToken().getResult(), data);
            return true;
        } else if (step.equals("tap notification")) {
            tapNewestNotification();
            return true;
        } else if (step.equals("home")) {
            home(activities);
            return true;
        } else if (step.startsWith("qr ")) { // a QR code of the text before the camera that is previewing (PhoneCamera)
            PhoneCamera.see(step.substring(3).trim());
            return true;
        } else if (step.equals("rd device") || step.equals("fingerprint")) { // a fingerprint scanner's RD service app installed; a finger on it (RdService)
            if (step.equals("rd device")) {
                RdService.install();
            } else {
                // The same pick as front(): the last activity in the list that is not finishing,
                // or the list's last one when all are. [Main, Pay (finishing)] gives Main.
                Activity front = activities.get(activities.size() - 1);
                for (Activity activity : activities) {
                    front = activity.isFinishing() ? front : activity;
                }
                RdService.answer(front);
            }
            return true;
        } else if (step.equals("gallery") || step.equals("camera")) { // the gallery or camera app answers the screen's pick or capture (Gallery)
            Gallery.answer(front(activities), step.equals("camera"));
            return true;
        } else if (step.equals("upi app")) { // a UPI app installed (UpiApp)
            UpiApp.install();
            return true;
        } else if (step.equals("upi pay") || step.equals("upi cancel")) { // the user pays, or backs out, in the UPI app the screen opened
            UpiApp.answer(front(activities), step.equals("upi pay"));
            return true;
        }
        // Any other step is the app's to perform.
        return false;
    }

    private static Activity front(List<Activity> activities) {
        // The list must be non-empty, or get throws.
        Activity front = activities.get(activities.size() - 1);
        for (Activity activity : activities) {
            front = activity.isFinishing() ? front : activity;
        }
        return front;
    }

    /** While the launcher waits: time passes, pushes reach the app (in front unless Home was pressed), new notifications are printed. */
    public static void settle(List<Activity> activities) {
        // The phone's clock runs while the launcher waits (50 ms a call), so delayed work runs:
        // Picasso, for one, hands a picture over after a 200 ms batching delay on its own thread.
        ShadowSystemClock.advanceBy(Duration.ofMillis(50));
        // The app counts as in front while any activity is neither finishing nor stopped by Home.
        boolean inFront = false;
        for (Activity activity : activities) {
            inFront |= !activity.isFinishing() && !STOPPED.contains(activity);
        }
        deliverPushes(inFront);
        StatusBarNotification[] shown = notifications().getActiveNotifications();
        // Prints only entries past those already printed: with 2 printed and 3 active, only index
        // 2 is shown. If fewer are active than before, nothing prints and the count drops.
        for (int i = shownNotifications; i < shown.length; i++) {
            android.app.Notification n = shown[i].getNotification();
            System.out.println("== notification: " + n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)
                    + " | " + String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)).replace('\n', ' '));
        }
        shownNotifications = shown.length;
        try {
            for (standin.State.User user : StandInServer.shared().state.users.values()) {
                // A user not seen before is compared with the empty state, so its first non-empty
                // state is printed.
                if (!user.appState.equals(APP_STATES.getOrDefault(user.customerId, ""))) {
                    System.out.println("== server: the app of " + user.mobile + " " + user.appState);
                    APP_STATES.put(user.customerId, user.appState);
                }
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Hands the server's undelivered pushes for this device (its token or a topic it subscribed
     * to) to the app's messaging service as Google Play services does: a RECEIVE intent to the
     * service the manifest registers for MESSAGING_EVENT. The running-task list first says
     * whether the app is in front. Returns how many were delivered.
     */
    public static int deliverPushes(boolean appInFront) {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = appInFront ? new ComponentName(app, "com.fennotro.MainActivity")
                : new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher");
        // The top task is set to the app's main screen or to the home launcher before any push
        // arrives, so the app's in-front check sees the right answer.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        String token = messaging.getToken().getResult();
        int delivered = 0;
        try {
            List<JSONObject> pushes = StandInServer.shared().state.pushes;
            JSONObject[] all;
            // The list is copied under the state's lock, so it can change elsewhere while the
            // pushes are walked.
            synchronized (StandInServer.shared().state) {
                all = pushes.toArray(new JSONObject[0]);
            }
            for (JSONObject push : all) {
                String to = push.getString("to");
                // A topic push counts when its name after the 8-character "/topics/" prefix is
                // among the topics messaging reports.
                boolean mine = to.equals(token) || to.startsWith("/topics/") && messaging.getTopics().contains(to.substring(8));
                if (push.getBoolean("delivered") || !mine) {
                    continue;
                }
                // Marked delivered before the service runs, so a later call never hands the same
                // push over again, even if handling throws.
                push.put("delivered", true);
                Intent intent = new Intent(FirebaseMessagingService.ACTION_RECEIVE).setPackage(app.getPackageName());
                JSONObject data = push.getJSONObject("data");
                for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    intent.putExtra(key, data.getString(key));
                }
                intent.putExtra("google.sent_time", push.getLong("sent_time"));
                intent.putExtra("from", to);
                // Runs a whole service lifecycle for each push: create, one startCommand with
                // start id 1, then destroy. The instance is kept in HANDLED, which nothing here
                // clears, so it grows by one per delivered push.
                HANDLED.add(Robolectric.buildService(messagingService(app), intent).create().startCommand(0, 1).destroy().get());
                delivered++;
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return delivered;
    }

    /** The handled services stay reachable, as in a live process, while their image loads finish (Picasso holds a Target weakly). */
    private static final List<Object> HANDLED = new java.util.ArrayList<>();

    /** The service the manifest registers for FCM's MESSAGING_EVENT. */
    private static Class<? extends android.app.Service> messagingService(Application app) throws ClassNotFoundException {
        Intent event = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).setPackage(app.getPackageName());
        // Only the first matching service is used.
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(event, 0);
        if (services.isEmpty()) {
            throw new IllegalStateException("no service for " + FirebaseMessagingService.ACTION_MESSAGING_EVENT + " in the manifest");
        }
        return Class.forName(services.get(0).serviceInfo.name).asSubclass(android.app.Service.class);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Taps the newest notification: its content intent runs and, as it auto-cancels, it goes. */
    public static void tapNewestNotification() throws PendingIntent.CanceledException {
        StatusBarNotification[] shown = notifications().getActiveNotifications();
        if (shown.length == 0) {
            throw new IllegalStateException("no notification to tap");
        }
        // The newest notification is taken to be the last active entry.
        StatusBarNotification newest = shown[shown.length - 1];
        // The tap sends the content intent. The notification is then cancelled by its tag and id,
        // as an auto-cancelling one would be.
        newest.getNotification().contentIntent.send();
        notifications().cancel(newest.getTag(), newest.getId());
        // Lowers the printed count so settle's index keeps pointing past the entries already
        // printed; it never goes below zero.
        shownNotifications = Math.max(0, shownNotifications - 1);
    }

    /** The Home button: every activity of the app is paused and stopped, the one in front last. */
    public static void home(List<Activity> activities) {
        Activity front = null;
        // Walks back from the newest activity to the first one that is neither finishing nor
        // already stopped. If none qualifies, front stays null and every activity is stopped.
        for (int i = activities.size() - 1; i >= 0 && front == null; i--) {
            if (!activities.get(i).isFinishing() && !STOPPED.contains(activities.get(i))) {
                front = activities.get(i);
            }
        }
        for (Activity activity : activities) {
            if (activity != front) {
                stop(activity);
            }
        }
        if (front != null) {
            stop(front);
        }
    }

    private static void stop(Activity activity) {
        // add is false for an activity already stopped, so pause and stop run at most once per
        // activity, even over several Home presses.
        if (STOPPED.add(activity)) {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
            InstrumentationRegistry.getInstrumentation().callActivityOnStop(activity);
        }
    }
}
