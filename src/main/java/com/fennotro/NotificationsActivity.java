/*
 * Lists the notifications stored as a JSON array string in notif_pref, with the last stored entry
 * shown first. It then rewrites the stored array with every entry's is_read set to true. Leaving
 * by back or up finishes the screen with RESULT_OK so the caller can react.
 */
package com.fennotro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.edigital_pe.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.NotificationAdapter;
import app.network.NotificationItem;

public class NotificationsActivity extends AppCompatActivity {

    public ListView notificationsList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        getSupportActionBar().setTitle(R.string.notifications);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        notificationsList = findViewById(R.id.lvNotifications);
        RelativeLayout empty_view = findViewById(R.id.empty_view);
        // The layout's RelativeLayout is shown whenever the list has no adapter or no rows.
        notificationsList.setEmptyView(empty_view);
        ArrayList<NotificationItem> notificationItemList = new ArrayList<>();

        SharedPreferences settings = getSharedPreferences("notif_pref", Context.MODE_PRIVATE);
        if (settings.contains("notif")) {
            String list = settings.getString("notif", "");
            try {
                JSONArray jsonArray = new JSONArray(list);
                // Iterating from the end reverses the stored order: with three entries, items are
                // added from indices 2, 1 and 0.
                for(int i = jsonArray.length() - 1; i >= 0 ; i--) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    // Every entry must carry all six keys; a missing one throws JSONException,
                    // which skips both the adapter and the read-flag rewrite.
                    String title = jsonObject.getString("notif_title");
                    String description = jsonObject.getString("notif_body");
                    String sentDatetime = jsonObject.getString("notif_date");
                    Boolean isRead = jsonObject.getBoolean("is_read");
                    String imageURL = jsonObject.getString("image_url");
                    Boolean isCashbackShown = jsonObject.getBoolean("is_cashback_shown");

                    String formattedDate = "";
                    try {
                        // Turns the stored day/month/year 12-hour timestamp with seconds into day,
                        // short month name, year and 12-hour time without seconds; if parsing
                        // fails, the date shown is left blank.
                        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                        Date date = formatter.parse(sentDatetime);
                        formattedDate = new SimpleDateFormat("dd MMM yyyy hh:mm aa").format(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    NotificationItem notificationItem = new NotificationItem(formattedDate, title, description, imageURL);

                    notificationItemList.add(notificationItem);
                }

                NotificationAdapter adapter = new NotificationAdapter(NotificationsActivity.this, R.layout.notification_view, notificationItemList);
                notificationsList.setAdapter(adapter);

                // Mark every stored notification as read
                JSONArray updatedJSONArray = new JSONArray();
                // This pass runs in stored order and updates the same objects, so the saved array
                // keeps its order and only is_read changes.
                for(int i = 0; i < jsonArray.length(); i++) {

                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    jsonObject.put("is_read", true);

                    updatedJSONArray.put(jsonObject);
                }
                list = updatedJSONArray.toString();

                SharedPreferences.Editor editor = settings.edit();
                editor.putString("notif", list);
                // commit writes synchronously, so a later read of notif_pref sees every entry as
                // read.
                editor.commit();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        // Back returns RESULT_OK with an intent naming HomeActivity and finishes instead of using
        // default back handling; onSupportNavigateUp ends up here too.
        Intent i = new Intent(this, HomeActivity.class);
        setResult(RESULT_OK, i);
        finish();
    }
}
