/*
 * Shows a searchable list of circles, or of states, and hands the chosen one back to whoever
 * started this screen. The list comes either from a serialized CircleList extra or, in state mode,
 * from an API request whose JSON reply onResponse parses. Both paths end in displayCircles, which
 * wraps the list in a new CircleAdapter. The search listener filters the full list by name and
 * redisplays the matches. Tapping a row either returns CircleID and CircleName through setResult,
 * or in state mode opens SelectOperatorNew, whose result onActivityResult forwards as this
 * screen's own result when changeOperator is set.
 */
package com.fennotro.recharge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.Circle;
import com.fennotro.edigital_pe.R;
import com.fennotro.services.SelectOperatorNew;
import com.fennotro.services.Service;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.ResponseListener2;
import app.network.ViewUtils;
import app.util.OperatorUtils;

public class SelectCircle extends AppCompatActivity implements ResponseListener2 {

    /**
     * Holds the full, unfiltered list, replaced in onCreate or onResponse. The search filter
     * always starts from this list, so each new query filters the whole list and not the previous
     * matches.
     */
    ArrayList<Circle> circles = new ArrayList<>();
    ListView listView;
    RelativeLayout emptyView;
    SearchView searchView;
    /**
     * Set from intent extras in onCreate and read only when a row is tapped, so they must be set
     * before any tap but may be set after the list is drawn. stateView also chooses the row
     * layout.
     */
    Boolean stateView = false, changeOperator = false, dynamicService = false;

    /**
     * An inner, non-static class, so that row clicks can read the activity's flags and call
     * setResult, finish and startActivityForResult on the activity.
     */
    public class CircleAdapter extends ArrayAdapter<Circle> {

        Context context;
        int layoutId;
        ArrayList<Circle> circles = new ArrayList<>();

        public CircleAdapter(Context context, int layoutId, ArrayList<Circle> circles) {
            super(context, layoutId, circles);

            this.context = context;
            this.layoutId = layoutId;
            this.circles = circles;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is ignored; each row's click
            // listener captures its own Circle.
            View rowView = LayoutInflater.from(context).inflate(layoutId, null);

            TextView tvCircle = rowView.findViewById(R.id.tvCircle);

            final Circle circle = circles.get(position);
            tvCircle.setText(circle.getCircle_name());

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // State mode passes the chosen state's id on to operator selection. With
                    // changeOperator the screen is started for result code 8888, which
                    // onActivityResult picks up.
                    if (stateView) {
                        Intent i = new Intent(context, SelectOperatorNew.class);
                        OperatorUtils.putServiceExtras(6, i, "ServiceID", "ServiceName", R.string.electricity);
                        i.putExtra("StateID", circle.getCircle_id());
                        i.putExtra("changeOperator", changeOperator);
                        i.putExtra("isStateView", stateView);
                        if (changeOperator) {
                            startActivityForResult(i, 8888);
                        } else {
                            startActivity(i);
                        }
                    } else {
                        // The Intent built here is never started. It only carries the circle id
                        // and name back to the caller as the result, and the chosen class merely
                        // names its component.
                        Intent intent;
                        if (dynamicService) {
                            intent = new Intent(context, Service.class);
                        } else {
                            intent = new Intent(context, MobileActivity.class);
                        }

                        intent.putExtra("CircleID", circle.getCircle_id());
                        intent.putExtra("CircleName", circle.getCircle_name());

                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });

            ViewUtils.applyClickEffect(rowView);
            return rowView;
        }

    }

    /**
     * Builds a new adapter on each call instead of updating the old one, so the list passed in
     * (full or filtered) is exactly what is shown. An empty list makes the ListView show
     * emptyView.
     */
    private void displayCircles(ArrayList<Circle> filteredCircles) {
        int layoutId = R.layout.circle_view;
        if (stateView) {
            layoutId = R.layout.state_view;
        }
        CircleAdapter adapter = new CircleAdapter(this, layoutId, filteredCircles);

        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Error replies are ignored and the current list stays on screen.
        if (!isError) {
            // Entries are added to a fresh list. If parsing fails part way, the entries added
            // before the failure are still shown, because displayCircles runs after the catch.
            circles = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String circle_id = jsonObject.getString("id");
                    String circle_name = jsonObject.getString("name");

                    Circle circle = new Circle(circle_id, circle_name);
                    // In the state list, the state with id 17 is shown first
                    if (stateView && circle_id.equals("17")) {
                        circles.add(0, circle);
                    } else {
                        circles.add(circle);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            displayCircles(circles);
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request made in state mode with changeOperator is handled here. A cancelled
        // result or any other request code leaves this screen open.
        if (requestCode == 8888 && resultCode == RESULT_OK && data != null) {
            String operatorID = data.getStringExtra("OperatorID");
            String operatorName = data.getStringExtra("OperatorName");

            // Copies the operator id and name into a new Intent and returns it as this screen's
            // result. This passes the operator choice through to whoever started SelectCircle.
            Intent intent = new Intent(this, Service.class);
            intent.putExtra("OperatorID", operatorID);
            intent.putExtra("OperatorName", operatorName);

            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_circle);

        getSupportActionBar().setTitle(R.string.select_circle);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchView = findViewById(R.id.txtSearch);
        listView = findViewById(R.id.lvCircle);
        emptyView = findViewById(R.id.empty_view);

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });

        Intent intent = getIntent();
        // CircleList takes precedence, and isStateView is read only when no list is given. In list
        // mode stateView stays false, so a tap returns a circle. With neither extra, the list
        // stays empty.
        if (intent.hasExtra("CircleList")) {
            circles = (ArrayList<Circle>) intent.getSerializableExtra("CircleList");
            displayCircles(circles);

            if (intent.hasExtra("IsDynamicService")) {
                dynamicService = intent.getBooleanExtra("IsDynamicService", false);
            }
        } else if (intent.hasExtra("isStateView")) {
            stateView = intent.getBooleanExtra("isStateView", false);

            if (stateView) {
                getSupportActionBar().setTitle(R.string.select_state);
                // Registers this activity as the listener, so the reply arrives in onResponse.
                new ApiRequest(SelectCircle.this, this, ApiUrls.STATES, new HashMap<>(), this, true).execute();
            }

            if (intent.hasExtra("changeOperator")) {
                changeOperator = intent.getBooleanExtra("changeOperator", false);
            }
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                ArrayList<Circle> filteredOperators;
                // Matching is case-insensitive. For example, with "Delhi" and "Kerala", the query
                // "DEL" becomes "del", which "delhi" contains, so only Delhi is shown. An empty
                // query shows the full list again.
                if (s.length() > 0) {
                    filteredOperators = new ArrayList<>();
                    for (int i = 0; i < circles.size(); i++) {
                        Circle circle = circles.get(i);
                        if (circle.getCircle_name().toLowerCase().contains(s.toLowerCase())) {
                            filteredOperators.add(circle);
                        }
                    }
                } else {
                    filteredOperators = circles;
                }
                displayCircles(filteredOperators);
                // Returning false leaves any default handling of the query to the SearchView.
                return false;
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the action bar's Up button act like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
