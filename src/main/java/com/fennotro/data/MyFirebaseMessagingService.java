/*
 * Turns incoming push messages into in-app popups, system notifications and a stored notification
 * history. onMessageReceived sends messages with data entries to handleMessageData and handles
 * notification-only messages itself. When an image URL is present, the message's values are parked
 * in static NetworkUtils fields and Picasso loads the image into imageTarget, whose callback
 * finishes the work. If the app is in the foreground and the title is a recharge status or
 * "PAYMENT ADDED", a local "RechargePopup" broadcast replaces the system notification; otherwise a
 * notification is posted on a channel picked by channelIdFor. The popup or notification step is
 * followed by saveNotification, which appends the message to a capped JSON list in
 * SharedPreferences.
 */
package com.fennotro.data;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.fennotro.MainActivity;
import com.fennotro.edigital_pe.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.network.NetworkUtils;

import app.network.AppUtils;

/**
 * Firebase calls onMessageReceived on a background thread, which is why every image load here is
 * posted to the main looper first.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Zero, so OR-ing it into the intent flags leaves only the flag it is combined with.
     */
    public static final int NO_FLAGS = 0;
    /**
     * Kept in a field because Picasso holds only a weak reference to a Target, so a local target
     * could be collected before the image arrives. The callbacks receive only the bitmap, so the
     * title, body, time, image URL and payee details come from the NetworkUtils statics set just
     * before the load was posted. A second image message that arrives before the first load
     * finishes overwrites them.
     */
    public Target imageTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap b, Picasso.LoadedFrom from) {
            // A recharge-status title while the app is in the foreground becomes an in-app popup,
            // and the downloaded bitmap goes unused on this path.
            if (AppUtils.isAppInForeground(MyFirebaseMessagingService.this) && isRechargeStatus(NetworkUtils.notificationTitle)) {
                broadcastRechargePopup(NetworkUtils.notificationTitle, NetworkUtils.notificationBody, 0);
            } else if (AppUtils.isAppInForeground(MyFirebaseMessagingService.this) && NetworkUtils.notificationTitle.equals("PAYMENT ADDED")) {
                broadcastPaymentPopup(NetworkUtils.notificationTitle, NetworkUtils.notificationBody, 0, NetworkUtils.payeeName, NetworkUtils.payeeUpiId, NetworkUtils.payeeAmount);
            } else {

                // R.drawable.logo must be a BitmapDrawable for this cast to succeed. The logo is
                // the large icon of the expanded view, while the downloaded image b is both the
                // big picture and the collapsed large icon.
                Bitmap bm = ((BitmapDrawable) getResources().getDrawable(R.drawable.logo)).getBitmap();
                NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
                style.bigPicture(b);
                style.bigLargeIcon(bm);
                // The sound is chosen per title by AppUtils and is applied both to the channel
                // and, for versions below Android 8.0, to the builder.
                Uri soundUri = AppUtils.getNotificationSoundUri(MyFirebaseMessagingService.this, NetworkUtils.notificationTitle);

                Intent intent = new Intent(MyFirebaseMessagingService.this, MainActivity.class);
                intent.addFlags(NO_FLAGS | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("IsNotification", true);
                // Request code 0 and an identical intent each time mean the system returns one
                // shared PendingIntent. FLAG_IMMUTABLE supplies the mutability that Android 12 and
                // later require every PendingIntent to declare.
                final PendingIntent contentIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

                // Create a notification manager
                @SuppressLint("WrongConstant") NotificationManagerCompat notificationManager = NotificationManagerCompat.from(MyFirebaseMessagingService.this);
                // The channel id depends on the title; for example, "RECHARGE PENDING" gives the
                // app name followed by " 2".
                String channelId = channelIdFor(NetworkUtils.notificationTitle);

                // Channels exist only from Android 8.0. Creating a channel whose id already exists
                // does not change its sound, vibration or lights, so these settings apply only
                // when an id is first created on a device.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    @SuppressLint("WrongConstant") NotificationChannel channel = new NotificationChannel(channelId, getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
                    AudioAttributes attributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
                    channel.setDescription(getResources().getString(R.string.app_name) + " Notifications");
                    channel.enableLights(true);
                    // The pattern reads as: wait 0 ms, vibrate 1000 ms, pause 500 ms, vibrate 1000
                    // ms.
                    channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                    channel.enableVibration(true);
                    channel.setShowBadge(true);
                    channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    channel.setSound(soundUri, attributes);
                    channel.setLightColor(Color.RED);
                    notificationManager.createNotificationChannel(channel);
                }

                NotificationCompat.Builder builder = new NotificationCompat.Builder(MyFirebaseMessagingService.this, channelId);
                builder.setSmallIcon(R.drawable.iconfinal);
                builder.setContentTitle(NetworkUtils.notificationTitle);
                builder.setAutoCancel(true);
                builder.setSound(soundUri);
                builder.setContentText(AppUtils.fromHtmlCompat(NetworkUtils.notificationBody));
                builder.setContentIntent(contentIntent);
                builder.setLargeIcon(b);
                builder.setStyle(style);
                long when = System.currentTimeMillis();
                builder.setWhen(when);
                // Priority and defaults govern behaviour below Android 8.0; from 8.0 on, the
                // channel's IMPORTANCE_HIGH and settings take over.
                builder.setPriority(Notification.PRIORITY_MAX);
                builder.setColor(getResources().getColor(R.color.colorPrimary));
                builder.setDefaults(Notification.DEFAULT_ALL);
                builder.setCategory(NotificationCompat.CATEGORY_MESSAGE);

                // The id is the current time in milliseconds, truncated to int, so notifications
                // posted at different moments get different ids and stack instead of replacing
                // each other.
                notificationManager.notify((int) System.currentTimeMillis(), builder.build());
            }
            // Runs after both the popup and the notification, and it is the only save that records
            // the image URL.
            saveNotification(NetworkUtils.notificationTitle, NetworkUtils.notificationBody, NetworkUtils.notificationTime, NetworkUtils.notificationImage);
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable d) {
            // A failed download falls back to the logo bitmap, so the message is still shown and
            // saved. The LoadedFrom value only fills the parameter; onBitmapLoaded never reads it.
            onBitmapLoaded(((BitmapDrawable) getResources().getDrawable(R.drawable.logo)).getBitmap(), Picasso.LoadedFrom.NETWORK);

        }

        // Nothing is shown while the image loads; the notification is built only once a bitmap or
        // a failure arrives.
        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };

    /**
     * A data payload takes precedence even when a notification block is also present. A
     * notification-only message is built from its own title and body.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // handleMessageData reads the title, body and img from the data map alone.
        if (remoteMessage.getData().size() > 0) {
            handleMessageData(remoteMessage);
        } else if (remoteMessage.getNotification() != null) {
            // An image URL sends the message through Picasso and imageTarget; without one, the
            // notification is built here directly.
            Uri image = remoteMessage.getNotification().getImageUrl();
            // A missing title becomes empty, so the equals checks below never see null.
            String title = remoteMessage.getNotification().getTitle() == null ? "" : remoteMessage.getNotification().getTitle();

            if (image == null) {
                String messageBody = remoteMessage.getNotification().getBody();
                String payeeName = "";
                String payeeUPI = "";
                String payeeAmount = "";
                Map data = remoteMessage.getData();
                if (data.containsKey("operator") && data.containsKey("number") && data.containsKey("amount")) {
                    String operator = getResources().getString(R.string.operator) + ": " + data.get("operator");
                    String number = getResources().getString(R.string.number) + ": " + data.get("number");
                    String amount = getResources().getString(R.string.amount) + ": " + getResources().getString(R.string.rupee) + " " + data.get("amount");
                    messageBody = operator + "\n" + number + "\n" + amount;
                } else if (data.containsKey("PayeeName") && data.containsKey("UPIID") && data.containsKey("Amount")) {
                    payeeName = (String) data.get("PayeeName");
                    payeeUPI = (String) data.get("UPIID");
                    payeeAmount = (String) data.get("Amount");
                    messageBody = remoteMessage.getNotification().getBody();
                }

                // Same routing as in imageTarget: foreground recharge statuses and "PAYMENT ADDED"
                // become popups, and everything else becomes a system notification.
                if (AppUtils.isAppInForeground(MyFirebaseMessagingService.this) && isRechargeStatus(title)) {
                    broadcastRechargePopup(title, messageBody, 0);
                } else if (AppUtils.isAppInForeground(MyFirebaseMessagingService.this) && title.equals("PAYMENT ADDED")) {
                    broadcastPaymentPopup(title, messageBody, 0, payeeName, payeeUPI, payeeAmount);
                } else {
                    NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
                    bigText.bigText(AppUtils.fromHtmlCompat(messageBody));

                    Intent intent = new Intent(MyFirebaseMessagingService.this, MainActivity.class);
                    intent.addFlags(NO_FLAGS | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("IsNotification", true);
                    final PendingIntent contentIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                    String channelId = channelIdFor(title);
                    Uri soundUri = AppUtils.getNotificationSoundUri(MyFirebaseMessagingService.this, title);
                    // R.drawable.logo must be a BitmapDrawable; with no downloaded image, the logo
                    // serves as the large icon and the long body is shown through BigTextStyle.
                    Bitmap bm = ((BitmapDrawable) getResources().getDrawable(R.drawable.logo)).getBitmap();
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(MyFirebaseMessagingService.this, channelId);
                    builder.setSmallIcon(R.drawable.iconfinal);
                    builder.setContentTitle(title);
                    builder.setContentText(AppUtils.fromHtmlCompat(messageBody));
                    builder.setAutoCancel(true);
                    builder.setSound(soundUri);
                    builder.setContentIntent(contentIntent);
                    builder.setStyle(bigText);
                    builder.setLargeIcon(bm);
                    long when = System.currentTimeMillis();
                    builder.setWhen(when);
                    builder.setPriority(Notification.PRIORITY_MAX);
                    builder.setColor(getResources().getColor(R.color.colorPrimary));
                    builder.setDefaults(Notification.DEFAULT_ALL);
                    builder.setCategory(NotificationCompat.CATEGORY_MESSAGE);

                    // Create a notification manager
                    @SuppressLint("WrongConstant") NotificationManagerCompat notificationManager = NotificationManagerCompat.from(MyFirebaseMessagingService.this);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        @SuppressLint("WrongConstant") NotificationChannel channel = new NotificationChannel(channelId, getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
                        AudioAttributes attributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
                        channel.setDescription(getResources().getString(R.string.app_name) + " Notifications");
                        channel.enableLights(true);
                        channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                        channel.enableVibration(true);
                        channel.setShowBadge(true);
                        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                        channel.setSound(soundUri, attributes);
                        channel.setLightColor(Color.RED);
                        notificationManager.createNotificationChannel(channel);
                    }

                    notificationManager.notify((int) System.currentTimeMillis(), builder.build());
                }
                // Saved with the server's send time rather than the display time, and with an
                // empty image URL.
                saveNotification(title, messageBody, remoteMessage.getSentTime(), "");
            } else {
                // Handed over through NetworkUtils because imageTarget's callbacks receive only
                // the bitmap. The payee fields are cleared so values from an earlier payment
                // message cannot reach this message's popup.
                NetworkUtils.notificationTitle = title;
                NetworkUtils.notificationBody = remoteMessage.getNotification().getBody() == null ? "" : remoteMessage.getNotification().getBody();
                NetworkUtils.notificationImage = image.toString();
                NetworkUtils.notificationTime = remoteMessage.getSentTime();
                NetworkUtils.payeeName = "";
                NetworkUtils.payeeUpiId = "";
                NetworkUtils.payeeAmount = "";
                // Picasso's into() must be called on the main thread, while this method runs on a
                // background thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Picasso.get().load(NetworkUtils.notificationImage).into(imageTarget);
                    }
                });
            }
        }
    }

    /**
     * Fills the NetworkUtils fields from the data map, then either starts an image load whose
     * callback shows and saves the message, or shows and saves it at once. The body comes from one
     * of three shapes: recharge details (operator, number, amount), payment details (PayeeName,
     * UPIID, Amount plus body), or a plain body.
     */
    public final void handleMessageData(RemoteMessage remoteMessage) {
        Map message = remoteMessage.getData();
        if (message != null) {
            // A null or empty title is stored as "", so later equals calls on the title cannot
            // throw.
            if (message.get("title") == null || message.get("title").equals("")) {
                NetworkUtils.notificationTitle = "";
            } else {
                NetworkUtils.notificationTitle = (String) message.get("title");
            }

            // Cleared first, so payee details from an earlier message cannot carry over into this
            // message's payment popup.
            NetworkUtils.payeeName = "";
            NetworkUtils.payeeUpiId = "";
            NetworkUtils.payeeAmount = "";
            // Recharge details replace any body text with three lines, each a localized label, ":
            // " and the value. For example, amount "50" gives the amount label, ": ", the rupee
            // string, a space and 50 on the third line.
            if (message.containsKey("operator") && message.containsKey("number") && message.containsKey("amount")) {
                String operator = getResources().getString(R.string.operator) + ": " + message.get("operator");
                String number = getResources().getString(R.string.number) + ": " + message.get("number");
                String amount = getResources().getString(R.string.amount) + ": " + getResources().getString(R.string.rupee) + " " + message.get("amount");
                NetworkUtils.notificationBody = operator + "\n" + number + "\n" + amount;
            } else if (message.containsKey("PayeeName") && message.containsKey("UPIID") && message.containsKey("Amount")) {
                // These keys are matched case-sensitively and differ from the lowercase recharge
                // keys, so "Amount" and "amount" select different branches.
                NetworkUtils.payeeName = (String) message.get("PayeeName");
                NetworkUtils.payeeUpiId = (String) message.get("UPIID");
                NetworkUtils.payeeAmount = (String) message.get("Amount");
                if (message.get("body") == null || message.get("body").equals("")) {
                    NetworkUtils.notificationBody = "";
                } else {
                    NetworkUtils.notificationBody = (String) message.get("body");
                }
            } else {
                if (message.get("body") == null || message.get("body").equals("")) {
                    NetworkUtils.notificationBody = "";
                } else {
                    NetworkUtils.notificationBody = (String) message.get("body");
                }
            }

            // A missing img becomes empty, and an empty img selects the no-image branch below.
            if (message.get("img") == null) {
                NetworkUtils.notificationImage = "";
            } else {
                NetworkUtils.notificationImage = (String) message.get("img");
            }
            NetworkUtils.notificationTime = remoteMessage.getSentTime();

            // The try covers only posting the load; download failures arrive later through
            // onBitmapFailed.
            if (!NetworkUtils.notificationImage.equals("")) {
                try {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Picasso.get().load(NetworkUtils.notificationImage).into(imageTarget);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // On this path the message is shown or popped up and saved immediately, with an
                // empty image URL.
                String title = NetworkUtils.notificationTitle;
                String body = NetworkUtils.notificationBody;
                Long notificationTime = NetworkUtils.notificationTime;

                // Same foreground routing as in imageTarget and onMessageReceived.
                if (AppUtils.isAppInForeground(MyFirebaseMessagingService.this) && isRechargeStatus(title)) {
                    broadcastRechargePopup(title, body, 0);
                } else if (AppUtils.isAppInForeground(MyFirebaseMessagingService.this) && title.equals("PAYMENT ADDED")) {
                    broadcastPaymentPopup(title, body, 0, NetworkUtils.payeeName, NetworkUtils.payeeUpiId, NetworkUtils.payeeAmount);
                } else {
                    NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
                    bigText.bigText(AppUtils.fromHtmlCompat(body));

                    Intent intent = new Intent(MyFirebaseMessagingService.this, MainActivity.class);
                    intent.addFlags(NO_FLAGS | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("IsNotification", true);
                    final PendingIntent contentIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                    String channelId = channelIdFor(title);

                    Uri soundUri = AppUtils.getNotificationSoundUri(MyFirebaseMessagingService.this, title);
                    Bitmap bm = ((BitmapDrawable) getResources().getDrawable(R.drawable.logo)).getBitmap();
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(MyFirebaseMessagingService.this, channelId);
                    builder.setSmallIcon(R.drawable.iconfinal);
                    builder.setContentTitle(title);
                    builder.setContentText(AppUtils.fromHtmlCompat(body));
                    builder.setAutoCancel(true);
                    builder.setSound(soundUri);
                    builder.setContentIntent(contentIntent);
                    builder.setStyle(bigText);
                    builder.setLargeIcon(bm);
                    long when = System.currentTimeMillis();
                    builder.setWhen(when);
                    builder.setPriority(Notification.PRIORITY_MAX);
                    builder.setColor(getResources().getColor(R.color.colorPrimary));
                    builder.setDefaults(Notification.DEFAULT_ALL);
                    builder.setCategory(NotificationCompat.CATEGORY_MESSAGE);

                    // Create a notification manager
                    @SuppressLint("WrongConstant") NotificationManagerCompat notificationManager = NotificationManagerCompat.from(MyFirebaseMessagingService.this);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        @SuppressLint("WrongConstant") NotificationChannel channel = new NotificationChannel(channelId, getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
                        AudioAttributes attributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
                        channel.setDescription(getResources().getString(R.string.app_name) + " Notifications");
                        channel.enableLights(true);
                        channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                        channel.enableVibration(true);
                        channel.setShowBadge(true);
                        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                        channel.setSound(soundUri, attributes);
                        channel.setLightColor(Color.RED);
                        notificationManager.createNotificationChannel(channel);
                    }

                    // The id is the millisecond clock truncated to int, so separate messages
                    // produce separate notifications.
                    notificationManager.notify((int) System.currentTimeMillis(), builder.build());
                }
                saveNotification(title, body, notificationTime, "");
            }
        }
    }

    /**
     * Appends the message to a JSON array stored as a string under "notif" in the "notif_pref"
     * preferences, keeping at most 10 entries. Each entry carries an id, the title, the body, the
     * formatted send time, is_read and is_cashback_shown (both false), and the image URL.
     */
    public final void saveNotification(String title, String body, long notificationTime, String imageUrl) {
        title.equals("PAYMENT ADDED");

        try {
            // The first entry ever saved gets id 1.
            int id = 1;
            SharedPreferences prefs = getSharedPreferences("notif_pref", Context.MODE_PRIVATE);
            JSONArray arr = new JSONArray();
            JSONObject obj = new JSONObject();
            if (prefs.contains("notif")) {
                String notif = prefs.getString("notif", "");
                arr = new JSONArray(notif);

                // Keep only the most recent notifications
                if (arr.length() >= 10) {
                    // Dropping the oldest entry before appending keeps the list at 10: with 10
                    // stored, one is removed and the new entry brings the count back to 10.
                    arr.remove(0);
                }

                JSONObject last = arr.getJSONObject(arr.length() - 1);

                // Ids continue from the newest entry, so they keep growing after old entries are
                // trimmed; a last id of 37 gives 38.
                id = last.getInt("id") + 1;
            }

            obj.put("id", id);
            obj.put("notif_title", title);
            obj.put("notif_body", body);

            Date date = new Date(notificationTime);

            // hh is the 12-hour clock with its AM/PM marker from aa, formatted in the device's
            // default locale and time zone.
            DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
            obj.put("notif_date", formatter.format(date));

            obj.put("is_read", false);
            obj.put("image_url", imageUrl);
            obj.put("is_cashback_shown", false);
            arr.put(obj);

            String strJson = arr.toString();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("notif", strJson);
            // commit() writes synchronously, so the entry is stored before the cashback broadcast
            // below.
            editor.commit();

            // A CASHBACK message triggers a popup whether or not the app is in the foreground. It
            // is the only popup sent with a nonzero id, the id of the entry just stored.
            if (title.equals("CASHBACK")) {
                broadcastRechargePopup(title, body, id);
            }
        } catch (Exception e) {
            // Any JSON or storage error is logged and the message is left unsaved.
            e.printStackTrace();
        }
    }

    /**
     * Returns the app name plus " 1", " 2" or " 3". Pending and failed recharges get their own
     * channels, while every other title, success included, shares channel 1 and so shares one
     * sound setting fixed when that channel was first created.
     */
    public final String channelIdFor(String title) {
        String id = getResources().getString(R.string.app_name) + " 1";
        if (title.equals("RECHARGE SUCCESS")) {
            id = getResources().getString(R.string.app_name) + " 1";
        } else if (title.equals("RECHARGE PENDING")) {
            id = getResources().getString(R.string.app_name) + " 2";
        } else if (title.equals("RECHARGE FAILED")) {
            id = getResources().getString(R.string.app_name) + " 3";
        }
        return id;
    }

    /**
     * An exact, case-sensitive match against 12 status titles; "RECHARGE PENDING" and "PAYMENT
     * ADDED" are not among them. A null title would throw, which is why callers substitute empty
     * strings.
     */
    public final Boolean isRechargeStatus(String title) {
        if (title.equals("RECHARGE SUCCESS") || title.equals("RECHARGE FAILED") || title.equals("SOMETHING WENT WRONG") || title.equals("SERVICE NOT AVAILABLE") || title.equals("SYSTEM DOWN") || title.equals("SERVICE DOWN") || title.equals("OPERATOR DEACTIVE") || title.equals("CIRCLE DEACTIVE") || title.equals("TRY LATER") || title.equals("INVALID AMOUNT") || title.equals("LOW BALANCE") || title.equals("CONTACT ADMIN")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A local broadcast reaches only receivers registered inside this app's process for the action
     * "RechargePopup".
     */
    public final void broadcastRechargePopup(String title, String body, int id) {
        Intent in = new Intent("RechargePopup");
        in.putExtra("title", title);
        in.putExtra("message", body);
        in.putExtra("id", id);
        LocalBroadcastManager.getInstance(this).sendBroadcast(in);
    }

    /**
     * Uses the same action as broadcastRechargePopup, so one receiver handles both; it can tell
     * them apart by the title or by whether the payee extras are present.
     */
    public final void broadcastPaymentPopup(String title, String body, int id, String payeeName, String payeeUPI, String payeeAmount) {
        Intent in = new Intent("RechargePopup");
        in.putExtra("title", title);
        in.putExtra("message", body);
        in.putExtra("id", id);

        // The payee extras are added only when all three are non-empty; otherwise the popup gets
        // only the title, message and id.
        if (!payeeName.equals("") && !payeeUPI.equals("") && !payeeAmount.equals("")) {
            in.putExtra("payee_name", payeeName);
            in.putExtra("upi_id", payeeUPI);
            in.putExtra("amount", payeeAmount);
        }

        LocalBroadcastManager.getInstance(this).sendBroadcast(in);
    }

    @Override
    public void onNewToken(String s) {

    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
