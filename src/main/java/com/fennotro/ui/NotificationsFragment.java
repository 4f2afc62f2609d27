/*
 * Lists stored notifications, newest first, and marks them all as read. onCreateView reads a JSON
 * array stored under "notif" in the notif_pref preferences and builds one NotificationItem per
 * entry in reverse order for the ListView. It then writes the array back with is_read set to true
 * on every entry and asks HomeActivity to refresh its notification badge. The host must be
 * HomeActivity, since it is cast both there and in onActivityCreated, where the drawer is locked.
 */
package com.fennotro.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fennotro.HomeActivity;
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

@SuppressWarnings("ALL")
public class NotificationsFragment extends Fragment {

    public ListView listView;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_notifications, container, false);
        listView = view.findViewById(R.id.lvNotifications);
        RelativeLayout emptyView = view.findViewById(R.id.empty_view);
        // Shown while the list has no adapter or an empty one, which covers a missing key and a
        // failed parse.
        listView.setEmptyView(emptyView);
        ArrayList<NotificationItem> notifications = new ArrayList<>();
        SharedPreferences pref = requireContext().getSharedPreferences("notif_pref", Context.MODE_PRIVATE);
        if (pref.contains("notif")) {
            String data = pref.getString("notif", "");
            try {
                JSONArray dataArray = new JSONArray(data);
                // Walks backwards so the last stored entry is listed first; [A, B, C] shows as C,
                // B, A.
                for (int i = dataArray.length() - 1; i >= 0; i--) {
                    JSONObject row = dataArray.getJSONObject(i);
                    String title = row.getString("notif_title");
                    String body = row.getString("notif_body");
                    String date = row.getString("notif_date");
                    // Every key is required, so an entry missing any of them throws JSONException;
                    // that skips both the adapter and the read-flag write below.
                    boolean isRead = row.getBoolean("is_read");
                    String imageUrl = row.getString("image_url");
                    boolean isCashbackShown = row.getBoolean("is_cashback_shown");

                    String formattedDate = "";
                    try {
                        // Uses the default locale and 12-hour times with an AM/PM marker; a date
                        // that does not parse leaves an empty string and the entry is still
                        // listed.
                        Date result = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").parse(date);
                        formattedDate = new SimpleDateFormat("dd MMM yyyy hh:mm aa").format(result);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    notifications.add(new NotificationItem(formattedDate, title, body, imageUrl));
                }
                NotificationAdapter notificationAdapter = new NotificationAdapter(requireContext(), R.layout.notification_view, notifications);
                listView.setAdapter(notificationAdapter);
                // Rewrites every entry, including ones already read; commit saves synchronously,
                // so the stored flags are updated before updateNotificationBadge runs.
                JSONArray array = new JSONArray();
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject object = dataArray.getJSONObject(i);
                    object.put("is_read", true);
                    array.put(object);
                }
                String modifiedData = array.toString();
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("notif", modifiedData);
                editor.commit();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Runs even when nothing was stored or parsing failed.
        HomeActivity homeActivity = (HomeActivity) requireActivity();
        homeActivity.updateNotificationBadge();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        HomeActivity homeActivity = (HomeActivity) getActivity();
        homeActivity.lockDrawer();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
