/*
 * Lets the user pick an operator from a grid and then either returns the choice or moves on to the
 * next screen. onCreate picks the source of the list. An "OperatorList" extra is shown at once. A
 * "ServiceID" plus "ServiceName" pair shows an empty grid and posts a request, and onResponse
 * parses the reply into operators. Before each display maxNameLength must be computed, because
 * showOperators reads that field to choose the layout. Search filters operators by name and
 * redraws through showOperators, and the row click handler either starts the next activity or
 * returns a result.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.ResponseListener2;
import app.network.ViewUtils;

import com.fennotro.data.Operator;
import com.fennotro.edigital_pe.R;
import com.fennotro.recharge.SelectCircle;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectOperatorNew extends AppCompatActivity implements ResponseListener2 {

    public GridView gridView;
    public RelativeLayout emptyView;
    public SearchView searchView;
    /**
     * Null until onCreate fills it from the extra, or sets an empty list before the request.
     * onResponse replaces it with the parsed list.
     */
    public ArrayList<Operator> operators;
    /**
     * serviceId stays null when the list came from the extra, so the click handler returns a
     * result instead of starting the next screen.
     */
    public String serviceId = null, stateId = null;
    public Boolean changeOperator = false, isStateView = false;
    /**
     * maxNameLength is computed from the full list, never from a filtered one, so the layout does
     * not change while the user types a search.
     */
    public int serviceName = -1, maxNameLength = 0;

    /**
     * Each element needs "operator_id", "operator_name" and "icon". The fourth Operator argument
     * is passed as null here.
     */
    @Override
    public void onResponse(String result, boolean isError) {
        // Operators are parsed only when isError is false. An error leaves the grid as it is.
        if (!isError) {
            // "1" means no package is assigned to this user
            if (result.equals("1")) {
                AppUtils.showToast(SelectOperatorNew.this, MessageType.ERROR, getResources().getString(R.string.package_not_assigned_please_contact_admin));
            } else {
                try {
                    // operators is replaced before parsing. On a JSONException it keeps the
                    // entries read so far, while the display steps below are skipped, so the grid
                    // stays as onCreate showed it.
                    operators = new ArrayList<>();
                    JSONArray jsonArray = new JSONArray(result);
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        String operatorId = jsonObject.getString("operator_id");
                        String operatorName = jsonObject.getString("operator_name");
                        String image = jsonObject.getString("icon");
                        Operator operator = new Operator(operatorId, operatorName, image,null);
                        operators.add(operator);
                    }
                    // Must run before showOperators, which reads maxNameLength to pick the layout.
                    maxNameLength = maxOperatorNameLength(operators);
                    showOperators(operators);
                    // With ten or fewer operators the search box is hidden; with 11 or more it
                    // stays.
                    if (operators.size() <= 10) {
                        searchView.setVisibility(View.GONE);
                    }

                    // With a single operator, select it right away
                    if (gridView.getAdapter().getCount() == 1) {
                        // A row is built outside the grid and its click listener is run directly,
                        // so a real tap's logic applies. With serviceId set and changeOperator
                        // false it starts the next activity, otherwise it sets the result. finish
                        // then closes this screen.
                        gridView.getAdapter().getView(0, null, null).performClick();
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the length of the longest operator name, or 0 for an empty list. For names of 3 and
     * 24 characters it returns 24.
     */
    public final int maxOperatorNameLength(ArrayList<Operator> operators) {
        int maxLength = 0;
        for(int i =0; i < operators.size(); i++) {
            Operator operator = operators.get(i);
            if(operator.getOperator_name().length() > maxLength) {
                maxLength = operator.getOperator_name().length();
            }
        }
        return maxLength;
    }

    public final void showOperators(ArrayList<Operator> operators) {
        int layout;
        // Long names are shown in a single-column list layout
        if (maxNameLength <= 20) {
            layout = R.layout.operator_view;
        } else {
            layout = R.layout.provider_view;
            gridView.setNumColumns(1);
        }

        OperatorAdapter operatorAdapter = new OperatorAdapter(SelectOperatorNew.this, layout, operators);
        gridView.setAdapter(operatorAdapter);
        // The empty view shows whenever the adapter has no rows, as while waiting for the reply.
        gridView.setEmptyView(emptyView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_operator_new);

        getSupportActionBar().setTitle(R.string.select_operator);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        gridView = findViewById(R.id.lvOperators);
        emptyView = findViewById(R.id.empty_view);
        searchView = findViewById(R.id.txtSearch);

        Intent intent = getIntent();
        if (intent.hasExtra("OperatorList")) {
            // Unchecked cast of a serialized ArrayList of Operator. No request is sent on this
            // path.
            operators = (ArrayList<Operator>) intent.getSerializableExtra("OperatorList");
            maxNameLength = maxOperatorNameLength(operators);
            showOperators(operators);
            if (operators.size() <= 10) {
                searchView.setVisibility(View.GONE);
            }

            if (intent.hasExtra("changeOperator")) {
                changeOperator = intent.getBooleanExtra("changeOperator", changeOperator);
            }
        } else if (intent.hasExtra("ServiceID") && intent.hasExtra("ServiceName")) {
            serviceId = intent.getStringExtra("ServiceID");
            // ServiceName is read as an int, -1 when missing, and is passed on unchanged to the
            // next screen.
            serviceName = intent.getIntExtra("ServiceName", -1);

            operators = new ArrayList<>();
            // An empty grid is set at once so the empty view shows until the reply arrives.
            showOperators(operators);
            if (intent.hasExtra("isStateView")) {
                isStateView = intent.getBooleanExtra("isStateView", isStateView);
            }

            if (intent.hasExtra("StateID")) {
                stateId = intent.getStringExtra("StateID");
            }

            if (intent.hasExtra("changeOperator")) {
                changeOperator = intent.getBooleanExtra("changeOperator", changeOperator);
            }

            HashMap<String, String> postData = new HashMap<String, String>();
            // Values pass through AppUtils.encryptAes before being posted.
            postData.put("service_id", AppUtils.encryptAes(serviceId));

            // state_id is sent only when isStateView is true and a StateID extra was supplied.
            if (isStateView) {
                if (stateId != null) {
                    postData.put("state_id", AppUtils.encryptAes(stateId));
                }
            }
            ApiRequest apiRequest = new ApiRequest(SelectOperatorNew.this, SelectOperatorNew.this, ApiUrls.OPERATORS_BY_SERVICE, postData, SelectOperatorNew.this, true);
            apiRequest.execute();
        }

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // An empty query falls through to the full list, and a non-empty one keeps names
                // containing it, ignoring case.
                ArrayList<Operator> searchOperator = operators;

                if (s.length() > 0) {
                    searchOperator = new ArrayList<Operator>();
                    for (int i = 0; i < operators.size(); i++) {
                        Operator operator = operators.get(i);

                        if (operator.getOperator_name().toLowerCase().contains(s.toLowerCase())) {
                            searchOperator.add(operator);
                        }
                    }
                }
                showOperators(searchOperator);
                return false;
            }
        });
    }

    /**
     * Inner class: startActivity, setResult and finish act on this activity, and the handler reads
     * serviceId, serviceName, isStateView and changeOperator from it.
     */
    public class OperatorAdapter extends ArrayAdapter<Operator> {

        public Context context;
        public int layoutResource;
        public ArrayList<Operator> operators;

        public OperatorAdapter(Context context, int resource, ArrayList<Operator> objects) {
            super(context, resource, objects);

            this.context = context;
            layoutResource = resource;
            operators = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(layoutResource, null);

            // Both ids must exist in operator_view and provider_view, since either layout may be
            // inflated here.
            ImageView imgOperator = view.findViewById(R.id.operator_image);
            TextView tvOperator = view.findViewById(R.id.tvOperator);

            final Operator operator = operators.get(position);

            tvOperator.setText(operator.getOperator_name());
            AppUtils.loadBannerImage(context, imgOperator, operator.getImage_name());

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    // SelectCircle is chosen only when isStateView and changeOperator are both
                    // true. Because changeOperator true always leads to setResult below, that
                    // intent is returned rather than started.
                    if (isStateView && changeOperator) {
                        intent = new Intent(SelectOperatorNew.this, SelectCircle.class);
                    } else {
                        intent = new Intent(SelectOperatorNew.this, Service.class);
                    }
                    intent.putExtra("OperatorID", operator.getOperator_id());
                    intent.putExtra("OperatorName", operator.getOperator_name());
                    // Moving forward needs a serviceId, which only the ServiceID path sets. On a
                    // user tap this screen then stays on the back stack.
                    if (!changeOperator && serviceId != null) {
                        intent.putExtra("ServiceID", serviceId);
                        intent.putExtra("ServiceName", serviceName);
                        startActivity(intent);
                    } else {
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }
            });

            ViewUtils.styleView(view);
            return view;
        }
    }

    /**
     * Up finishes through onBackPressed without a result, so the caller receives RESULT_CANCELED.
     */
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
