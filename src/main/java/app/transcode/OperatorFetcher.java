/*
 * Sends one request to STATES and turns the JSON array reply into Circle objects for the
 * CircleCallback. fetch starts it; ApiRequest calls onResponse on this object, which delivers
 * either the full list or nothing.
 */
package app.transcode;

import android.app.Activity;
import android.content.Context;

import com.fennotro.data.Circle;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.CircleCallback;
import app.network.ResponseListener2;

/**
 * Loads the circle (state) list from the states endpoint in the background and hands it to the
 * screen's CircleCallback, so the circle picker can be opened with the list already loaded.
 * The reply is a bare array of {"id", "name"}; an error reply or a bad reply delivers no list.
 */
public class OperatorFetcher implements ResponseListener2 {

    public final Context context;
    public final Activity activity;
    public final CircleCallback callback;

    public OperatorFetcher(Context context, Activity activity, CircleCallback callback) {
        this.context = context;
        this.activity = activity;
        this.callback = callback;
    }

    /** Sends the request without a progress dialog; the result arrives in onCircles. */
    public void fetch() {
        // The request carries no parameters, and no dialog is shown because the fetch runs behind
        // the screen.
        new ApiRequest(context, activity, ApiUrls.STATES, new HashMap<>(), this, false).execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (isError) {
            return;
        }
        ArrayList<Circle> circles = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // getString throws on a missing id or name, and that abandons the whole list.
                circles.add(new Circle(jsonObject.getString("id"), jsonObject.getString("name")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Nothing is delivered after a parse failure, so the callback never sees a partial
            // list; an empty array still yields an empty list.
            return;
        }
        callback.onCircles(circles);
    }
}
