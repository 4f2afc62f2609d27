/*
 * Shows the user's DTH wrong-recharge requests as a paged list. onCreate hides the list behind a
 * shimmer placeholder and asks for the total count; the count reply sets totalCount and calls
 * requestRecords, which asks for records starting at loadedCount. The first page builds the
 * MergeAdapter with a WrongRechargeAdapter, a load-more scroll listener and a data observer, and
 * later pages are appended to the same items list. Every request reports to onResponse, so
 * requestState is set before each call to mark the reply as a count or a page, and load-more is
 * switched off once loadedCount equals totalCount.
 */
package com.fennotro.recharge;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.ecommerce.data.EmptyRecyclerView;
import com.fennotro.edigital_pe.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.dth.listeners.DthWrongRechargeObserver;
import app.dth.listeners.DthWrongRechargeScrollListener;
import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.RequestStatus;
import app.network.ResponseListener2;
import app.paging.EndlessScrollListener;
import app.recycler.ItemAdapter;
import app.recycler.ItemList;
import app.recycler.ItemViewHolder;
import app.recycler.MergeAdapter;

public class DTHWrongRechargeList extends AppCompatActivity implements ResponseListener2 {

    /**
     * One request as shown in a row; every field keeps the string from the list reply, and
     * createdAt and status are interpreted only at bind time.
     */
    public class WrongRechargeItem {

        public String icon;
        public String correctNumber;
        public String status;
        public String referenceNumber;
        public String description;
        public String adminRemark;
        public String createdAt;
        public String incorrectNumber;

        public WrongRechargeItem(String id, String operatorID, String icon, String correctNumber, String status, String referenceNumber, String description, String adminRemark, String createdAt, String incorrectNumber) {
            this.icon = icon;
            this.correctNumber = correctNumber;
            this.status = status;
            this.referenceNumber = referenceNumber;
            this.description = description;
            this.adminRemark = adminRemark;
            this.createdAt = createdAt;
            this.incorrectNumber = incorrectNumber;
        }
    }

    /**
     * Row renderer for WrongRechargeItem objects held by the MergeAdapter.
     */
    public class WrongRechargeAdapter extends ItemAdapter {

        /**
         * Finds every row view once when the holder is created, so bindViewHolder only sets
         * values.
         */
        public class WrongRechargeViewHolder extends ItemViewHolder<WrongRechargeItem> {

            public ImageView operatorImage;
            public TextView referenceNumber;
            public TextView statusText;
            public TextView wrongNumberText;
            public TextView rightNumberText;
            public TextView descriptionText;
            public TextView remarkText;
            public TextView dateText;

            public WrongRechargeViewHolder(View itemView) {
                super(itemView);

                operatorImage = (ImageView) itemView.findViewById(R.id.ivOperator);
                referenceNumber = (TextView) itemView.findViewById(R.id.tvReferenceNumber);
                statusText = (TextView) itemView.findViewById(R.id.tvStatus);
                wrongNumberText = (TextView) itemView.findViewById(R.id.tvWrongNumber);
                rightNumberText = (TextView) itemView.findViewById(R.id.tvRightNumber);
                descriptionText = (TextView) itemView.findViewById(R.id.tvDescription);
                remarkText = (TextView) itemView.findViewById(R.id.tvRemark);
                dateText = (TextView) itemView.findViewById(R.id.tvDate);

            }
        }

        /**
         * context is used to load operator icons; layoutRes is the row layout inflated for each
         * holder.
         */
        public Context context;
        public int layoutRes;

        public WrongRechargeAdapter(Context context, int layoutRes) {
            this.context = context;
            this.layoutRes = layoutRes;
        }

        // Whether this adapter handles the given item
        @Override
        public boolean isForItem(Object o) {
            return o instanceof WrongRechargeItem;
        }

        // Creates the view holder for an item
        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent) {
            View view = inflate(parent, layoutRes);
            return new WrongRechargeViewHolder(view);
        }

        // Binds an item to its view holder
        @Override
        public void bindViewHolder(ItemViewHolder vh, Object item) {

            WrongRechargeViewHolder viewHolder = (WrongRechargeViewHolder) vh;
            WrongRechargeItem wrongRechargeItem = (WrongRechargeItem) item;

            AppUtils.loadBannerImage(context, viewHolder.operatorImage, wrongRechargeItem.icon);
            viewHolder.referenceNumber.setText(wrongRechargeItem.referenceNumber);
            viewHolder.wrongNumberText.setText(wrongRechargeItem.incorrectNumber);
            viewHolder.rightNumberText.setText(wrongRechargeItem.correctNumber);
            viewHolder.descriptionText.setText(wrongRechargeItem.description);
            viewHolder.remarkText.setText(wrongRechargeItem.adminRemark);

            // Converts the 24-hour yyyy-MM-dd HH:mm:ss server time to a day-first 12-hour form
            // with an AM/PM marker; a value that does not parse blanks the date instead of failing
            // the bind.
            try {

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = sdf.parse(wrongRechargeItem.createdAt);
                sdf = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss aa");
                viewHolder.dateText.setText(sdf.format(date));

            } catch (Exception e) {
                e.printStackTrace();
                viewHolder.dateText.setText("");
            }

            // Status is matched against four RequestStatus strings, each with its own label and
            // color; a status matching none leaves the status text and color as the holder last
            // had them.
            if (wrongRechargeItem.status.equals(RequestStatus.APPROVED.toString())) {
                viewHolder.statusText.setTextColor(DTHWrongRechargeList.this.getResources().getColor(R.color.green));
                viewHolder.statusText.setText(R.string.approved);
            } else if (wrongRechargeItem.status.equals(RequestStatus.REJECTED.toString())) {
                viewHolder.statusText.setTextColor(DTHWrongRechargeList.this.getResources().getColor(android.R.color.holo_red_dark));
                viewHolder.statusText.setText(R.string.rejected);
            } else if (wrongRechargeItem.status.equals(RequestStatus.PROCESSING.toString())) {
                viewHolder.statusText.setTextColor(DTHWrongRechargeList.this.getResources().getColor(R.color.yellow));
                viewHolder.statusText.setText(R.string.processing);
            } else if (wrongRechargeItem.status.equals(RequestStatus.FAILED.toString())) {
                viewHolder.statusText.setTextColor(DTHWrongRechargeList.this.getResources().getColor(android.R.color.holo_red_dark));
                viewHolder.statusText.setText(R.string.failed);
            }

        }
    }

    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerView;
    public EmptyRecyclerView recyclerView;
    public MergeAdapter recyclerAdapter;
    /**
     * Null until the first page arrives, which is why the error branch of onResponse checks it.
     */
    public EndlessScrollListener loadingState;

    /**
     * Holds countState or listState for the call in flight; while it is 0 a reply matches neither
     * branch.
     */
    public Integer requestState = 0;
    public Integer countState = 1;
    public Integer listState = 2;

    /**
     * Number of records held so far; it is sent as the next offset and, while 0, marks the next
     * list reply as the first page.
     */
    public int loadedCount = 0;
    /**
     * Total from the count reply, or 0 when that reply cannot be read.
     */
    public int totalCount = 0;

    public ItemList<WrongRechargeItem> items = new ItemList<>();

    @Override
    public void onResponse(String response, boolean isError) {

        if (!isError) {

            if (requestState.compareTo(countState) == 0) {

                try {

                    JSONObject responseObject = new JSONObject(response);
                    // A missing "count" key and a non-numeric value both leave totalCount at 0.
                    String CountResp = responseObject.getString("count");

                    try {
                        totalCount = Integer.parseInt(CountResp);
                    } catch (Exception e) {
                        totalCount = 0;
                    }

                } catch (JSONException e) {
                    totalCount = 0;
                    e.printStackTrace();
                }

                // The first page is requested whether or not the count was read.
                requestRecords();

            } else if (requestState.compareTo(listState) == 0) {

                ArrayList<WrongRechargeItem> wrongRechargeItems = new ArrayList<>();

                try {

                    // Each element must hold all ten keys read below; a parse error is logged and
                    // only the records read before it are kept.
                    JSONArray wrongRechargeArray = new JSONArray(response);

                    for (int i = 0; i < wrongRechargeArray.length(); i++) {

                        JSONObject wrongRechargeObject = wrongRechargeArray.getJSONObject(i);

                        String id = wrongRechargeObject.getString("id");
                        String operatorID = wrongRechargeObject.getString("operator_id");
                        String icon = wrongRechargeObject.getString("icon");
                        String correctNumber = wrongRechargeObject.getString("correct_number");
                        String status = wrongRechargeObject.getString("status");
                        String referenceNumber = wrongRechargeObject.getString("ref_no");
                        String description = wrongRechargeObject.getString("description");
                        String adminRemark = wrongRechargeObject.getString("admin_remark");
                        String createdAt = wrongRechargeObject.getString("created_at");
                        String incorrectNumber = wrongRechargeObject.getString("incorrect_number");

                        wrongRechargeItems.add(new WrongRechargeItem(id, operatorID, icon, correctNumber, status,
                                referenceNumber, description, adminRemark, createdAt, incorrectNumber));

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // First page: builds the adapter chain from scratch; later pages reuse it and only
                // append.
                if(loadedCount == 0) {

                    recyclerAdapter = new MergeAdapter();
                    recyclerView.setAdapter(recyclerAdapter);

                    LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(layoutManager);

                    // A new ItemList replaces the field, so the adapter is handed a list holding
                    // only this page, and later pages append to this same list.
                    items = new ItemList<>();
                    items.addAll(wrongRechargeItems);

                    WrongRechargeAdapter wrongRechargeAdapter = new WrongRechargeAdapter(this, R.layout.incorrect_recharge_view);
                    // Registers the row adapter in the merge adapter's itemAdapters list before
                    // the items are set.
                    Collections.addAll(recyclerAdapter.itemAdapters, wrongRechargeAdapter);
                    recyclerAdapter.setItems(items);

                    // The scroll listener gets the recycler and the item_loading layout and
                    // becomes the merge adapter's load-more listener; it is kept in loadingState
                    // so later replies can finish or disable loading.
                    loadingState = new DthWrongRechargeScrollListener(this, recyclerView, R.layout.item_loading);
                    recyclerAdapter.setLoadMoreListener(loadingState);

                    RecyclerView.Adapter<?> observedAdapter = recyclerAdapter;
                    // The observer is registered through the RecyclerView.Adapter type, so it
                    // receives this adapter's data-change notifications, including the
                    // notifyDataSetChanged after each appended page.
                    observedAdapter.registerAdapterDataObserver(new DthWrongRechargeObserver(this));

                } else {             // Append to existing records

                    // Appends to the list the adapter already holds, ends the loading state and
                    // redraws the rows.
                    items.addAll(wrongRechargeItems);
                    loadingState.finishLoading();
                    recyclerAdapter.notifyDataSetChanged();

                }

                // With totalCount 25, pages of 10, 10 and 5 take loadedCount to 10, 20 and 25;
                // after the third page the two are equal and load-more is disabled.
                loadedCount = items.size();

                recyclerView.setVisibility(View.VISIBLE);
                shimmerView.setVisibility(View.GONE);
                if (loadedCount == totalCount) {
                    loadingState.disableLoadMore();
                }

            }

        } else {

            // A failed reply still removes the shimmer so the screen does not stay in its loading
            // state, and ends any pending load-more.
            recyclerView.setVisibility(View.VISIBLE);
            shimmerView.setVisibility(View.GONE);
            if (loadingState != null) {
                loadingState.finishLoading();
            }

        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dthwrong_recharge_list);

        getSupportActionBar().setTitle(R.string.dth_wrong_recharge);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        emptyView = (RelativeLayout) findViewById(R.id.empty_view);
        shimmerView = (ShimmerFrameLayout) findViewById(R.id.shimmerView);
        recyclerView = (EmptyRecyclerView) findViewById(R.id.rvHistory);
        recyclerView.setEmptyView(emptyView);

        // Reset so the first list reply takes the first-page branch.
        loadedCount = 0;
        totalCount = 0;

        shimmerView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        requestState = countState;
        // The count request takes no parameters; its reply leads on to requestRecords.
        new ApiRequest(this, this, ApiUrls.DTH_WRONG_RECHARGE_COUNT, new HashMap<>(), this, false).execute();

    }

    /**
     * Requests the next page using loadedCount as it stands at call time, setting requestState to
     * listState first so the reply is parsed as records.
     */
    public final void requestRecords() {

        requestState = listState;
        HashMap<String, String> params = new HashMap<>();
        // The offset is sent as a string passed through AppUtils.encryptAes; after 20 loaded
        // records it is built from "20".
        params.put("offset", AppUtils.encryptAes(String.valueOf(loadedCount)));

        new ApiRequest(this, this, ApiUrls.DTH_WRONG_RECHARGE_LIST, params, this, false).execute();

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
