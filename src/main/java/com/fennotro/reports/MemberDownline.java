/*
 * Shows a member's downline list and lets the user look up members through a floating search bar.
 * onCreate hides the list behind a shimmer placeholder and attaches the search listeners.
 * searchMembers sends the encrypted query, and onResponse turns the JSON reply into MemberFilter
 * suggestions for the search bar. Downline rows arrive separately through onDataLoaded, which
 * swaps the shimmer for the list and binds the rows with DownlineAdapter.
 */
package com.fennotro.reports;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.ecommerce.data.SearchFilter;
import com.fennotro.edigital_pe.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.network.ApiRequest;
import app.network.AppUtils;
import app.network.ApiUrls;
import app.network.OnDataLoadedListener;
import app.network.ResponseListener2;

import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;

public class MemberDownline extends AppCompatActivity implements ResponseListener2, OnDataLoadedListener {

    public ListView listView;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;

    public FloatingSearchView searchView;

    public MemberFilter filter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_downline);

        listView = findViewById(R.id.lvMembers);
        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);
        searchView = findViewById(R.id.floating_search_view);

        // The list stays hidden and the shimmer shows until onDataLoaded delivers rows.
        listView.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        searchView.setSearchFocused(true);
        searchView.setOnQueryChangeListener(new DownlineSearchListener(MemberDownline.this));

        searchView.setOnSearchListener(new DownlineSearchViewListener(this));
        searchView.setOnHomeActionClickListener(new DownlineNavigationListener(this));

    }

    // Queries the server for matching members once at least three characters are entered
    public static void searchMembers(MemberDownline downline, String query) {
        // A query of one or two characters sends nothing and leaves the current suggestions in
        // place. The query must not be null, because its length is read.
        if (query.length() >= 3) {
            downline.searchView.showProgress();
            HashMap<String, String> data = new HashMap<>();
            // The server gets the query AES-encrypted through AppUtils under the key "string".
            data.put("string", AppUtils.encryptAes(query));
            // The activity is passed as the listener, so the reply arrives in onResponse below.
            new ApiRequest(downline, downline, ApiUrls.MEMBER_SEARCH, data, downline, false).execute();
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // The progress indicator is hidden on every reply, whether or not it is an error. After an
        // error the old suggestions stay.
        searchView.hideProgress();
        if (!isError) {
            // The list is declared outside the try block. If a row fails to parse, the rows
            // already read are still shown. For example, first name A, last name B and display id
            // X1 give the suggestion "A B (X1)".
            ArrayList<MemberFilter> filters = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String customerId = jsonObject.getString("customer_id");
                    String first_name = jsonObject.getString("first_name");
                    String last_name = jsonObject.getString("last_name");
                    String displayId = jsonObject.getString("customer_display_id");
                    MemberFilter pair = new MemberFilter(customerId, first_name + " " + last_name, displayId);
                    filters.add(pair);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            searchView.swapSuggestions(filters);
        }
    }

    @Override
    public void onDataLoaded(ArrayList<HashMap<String, String>> responseList) {
        listView.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);
        DownlineAdapter adapter = new DownlineAdapter(MemberDownline.this, R.layout.downline_view, responseList);
        listView.setAdapter(adapter);
        // Because the empty view is set after the adapter, it appears when the list contains no
        // rows.
        listView.setEmptyView(emptyView);
    }

    /**
     * Holds one search hit. getBody and toString both give the text "name (display id)" that the
     * search bar shows.
     */
    public static class MemberFilter implements Serializable, SearchSuggestion {

        private String id;
        private String name;
        private String display_id;

        public MemberFilter(String id, String name, String display_id) {
            this.id = id;
            this.name = name;
            this.display_id = display_id;
        }

        /**
         * Only the combined text is written to a parcel. A MemberFilter rebuilt from one therefore
         * holds that text as its name, with an empty id and an empty display id.
         */
        public MemberFilter(Parcel in) {
            this("", in.readString(), "");
        }

        @Override
        public String getBody() {
            return name + " (" + display_id + ")";
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name + " (" + display_id + ")");
        }

        public static final Parcelable.Creator<MemberFilter> CREATOR = new Parcelable.Creator<MemberFilter>() {
            @Override
            public MemberFilter createFromParcel(Parcel source) {
                return new MemberFilter(source);
            }

            @Override
            public MemberFilter[] newArray(int size) {
                return new MemberFilter[size];
            }
        };

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDisplay_id() {
            return display_id;
        }

        public void setDisplay_id(String display_id) {
            this.display_id = display_id;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        @Override
        public String toString() {
            return name + " (" + display_id + ")";
        }
    }

    /**
     * Binds each downline row map to the downline_view layout, showing the first and last name and
     * the customer display id.
     */
    public class DownlineAdapter extends ArrayAdapter<HashMap<String, String>> {
        public Context context;
        public int layoutResourceId;
        public ArrayList<HashMap<String, String>> data;

        public DownlineAdapter(Context context, int resource, ArrayList<HashMap<String, String>> objects) {
            super(context, resource, objects);

            this.context = context;
            this.data = objects;
            this.layoutResourceId = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new view is inflated on every call and the recycled convertView is ignored.
            convertView = LayoutInflater.from(context).inflate(layoutResourceId, null);

            TextView tvMemberName = convertView.findViewById(R.id.tvMemberName);
            TextView tvDisplayID = convertView.findViewById(R.id.tvDisplayID);
            LinearLayout detailsLayout = convertView.findViewById(R.id.detailsLayout);

            HashMap<String, String> item = data.get(position);
            tvMemberName.setText(item.get("first_name") + " " + item.get("last_name"));
            tvDisplayID.setText(item.get("customer_display_id"));

            // The details section is always hidden in this list.
            detailsLayout.setVisibility(View.GONE);

            return convertView;
        }
    }

}
