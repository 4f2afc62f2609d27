/*
 * Lets the user pick a set-top box for the operator named in the intent and returns its id and
 * name to the caller. onCreate posts the "OperatorID" to the server, and onResponse parses the
 * reply into boxes and shows it. On each change the search listener filters boxes by name into a
 * new adapter. A row click sets the result and finishes.
 */
package com.fennotro.services;

import android.app.Activity;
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

import androidx.appcompat.app.AppCompatActivity;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.ResponseListener2;
import app.network.ViewUtils;

import com.fennotro.edigital_pe.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectSetTopBox extends AppCompatActivity implements ResponseListener2 {

    public SearchView searchView;
    public ListView listView;
    public RelativeLayout emptyView;
    /**
     * onResponse replaces it and the search listener reads it, so a search typed before the reply
     * arrives filters an empty list.
     */
    public ArrayList<SetTopBox> boxes = new ArrayList<>();

    /**
     * Each element needs string fields "id", "name" and "description". A missing field throws and
     * ends the loop.
     */
    @Override
    public void onResponse(String result, boolean isError) {
        // Results are parsed only when isError is false. Otherwise the list and adapter are left as
        // they are.
        if (!isError) {
            // A new list rather than a cleared one, so an adapter built earlier keeps its own rows
            // until it is replaced below.
            boxes = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    String boxId   = jsonObject.getString("id");
                    String boxName = jsonObject.getString("name");
                    String boxDescription = jsonObject.getString("description");
                    SetTopBox setTopBox = new SetTopBox(boxId, boxName, boxDescription);
                    boxes.add(setTopBox);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            SetTopBoxAdapter setTopBoxAdapter = new SetTopBoxAdapter(SelectSetTopBox.this, R.layout.set_top_box_view, boxes);
            listView.setAdapter(setTopBoxAdapter);
            // The empty view shows when no boxes were read.
            listView.setEmptyView(emptyView);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_set_top_box);

        getSupportActionBar().setTitle(R.string.select_settop_box);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchView = findViewById(R.id.txtSearch);
        listView = findViewById(R.id.lvSetTopBox);
        emptyView = findViewById(R.id.empty_view);

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });

        Intent intent = getIntent();
        // Without an "OperatorID" extra no request is sent. The list gets no adapter until a
        // search, and every search finds nothing.
        if (intent.hasExtra("OperatorID")) {

            HashMap<String, String> postData = new HashMap<String, String>();
            // The id passes through AppUtils.encryptAes before being posted.
            postData.put("operator_id", AppUtils.encryptAes(intent.getStringExtra("OperatorID")));

            // This activity is passed in as the ResponseListener2 that receives the reply.
            ApiRequest apiRequest = new ApiRequest(SelectSetTopBox.this, SelectSetTopBox.this, ApiUrls.SET_TOP_BOXES, postData, SelectSetTopBox.this, true);
            apiRequest.execute();
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                SetTopBoxAdapter setTopBoxAdapter;

                if (query.length() > 0) {
                    ArrayList<SetTopBox> searchBoxes = new ArrayList<SetTopBox>();
                    for (int i = 0; i < boxes.size(); i++) {
                        SetTopBox setTopBox = boxes.get(i);
                        // Only the name is matched, case-insensitively. "hd" keeps "HD Box" but
                        // not a box whose description alone mentions HD.
                        if (setTopBox.boxName.toLowerCase().contains(query.toLowerCase())) {
                            searchBoxes.add(setTopBox);
                        }
                    }
                    setTopBoxAdapter = new SetTopBoxAdapter(SelectSetTopBox.this, R.layout.set_top_box_view, searchBoxes);
                } else {
                    // An empty query restores the full list.
                    setTopBoxAdapter = new SetTopBoxAdapter(SelectSetTopBox.this, R.layout.set_top_box_view, boxes);
                }
                listView.setAdapter(setTopBoxAdapter);
                listView.setEmptyView(emptyView);
                return false;
            }
        });
    }

    public class SetTopBox {
        public String boxId, boxName, boxDescription;

        public SetTopBox(String boxId, String boxName, String boxDescription) {
            this.boxId = boxId;
            this.boxName = boxName;
            this.boxDescription = boxDescription;
        }
    }

    /**
     * Inner class, so setResult and finish act on this activity.
     */
    public class SetTopBoxAdapter extends ArrayAdapter<SetTopBox> {

        public Context context;
        public int layoutResource;
        /**
         * This field shadows the activity's boxes field. Here it is the list passed in, possibly a
         * filtered copy, and position indexes that list.
         */
        public ArrayList<SetTopBox> boxes;

        public SetTopBoxAdapter(Context context, int resource, ArrayList<SetTopBox> objects) {
            super(context, resource, objects);

            this.context = context;
            layoutResource = resource;
            boxes = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(layoutResource, null);

            TextView tvBoxName = view.findViewById(R.id.tvName);
            TextView tvBoxDescription = view.findViewById(R.id.tvDescription);

            final SetTopBox box = boxes.get(position);

            tvBoxName.setText(box.boxName);
            tvBoxDescription.setText(box.boxDescription);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The intent is returned through setResult and never started. The caller gets
                    // "Name" and "BoxID", and the description is not sent back.
                    Intent intent = new Intent(context, Service.class);
                    intent.putExtra("Name", box.boxName);
                    intent.putExtra("BoxID", box.boxId);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });

            ViewUtils.styleView(view);
            return view;
        }
    }

    /**
     * Up finishes through onBackPressed with no result set, so the caller receives
     * RESULT_CANCELED.
     */
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
