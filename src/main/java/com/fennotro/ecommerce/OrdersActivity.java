/*
 * Shows the user's orders in a paged list, filtered by a shipping status chosen with three chips.
 * Checking a chip resets the paging counters, sets status and shows the shimmer. loadOrders posts
 * the encrypted offset and status. onResponse either builds the merge adapter, pagination listener
 * and observer for a first page (offset 0) or appends a later page. After each successful
 * response, offset equals the number of orders held in pagedList and is what the next loadOrders
 * call sends.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.play.core.assetpacks.m1_2;
import com.fennotro.ecommerce.data.EmptyRecyclerView;
import com.fennotro.edigital_pe.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.cart.OrderItem;
import app.cart.OrdersAdapter;
import app.cart.OrdersCallback;
import app.cart.ShippingStatusCodes;
import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.ResponseListener2;
import app.paging.EndlessScrollListener;
import app.recycler.ItemAdapter;
import app.recycler.ItemList;
import app.recycler.MergeAdapter;
import app.ui.OrdersAdapterObserver;
import app.ui.OrdersPaginationListener;

/**
 * Mes commandes
 */
public class OrdersActivity extends AppCompatActivity implements OrdersCallback, ResponseListener2 {

    public ChipGroup statusChipGroup;
    public Chip pendingChip, deliveredChip, cancelledChip;
    public EmptyRecyclerView ordersList;
    public ShimmerFrameLayout shimmerView;

    /**
     * Shipping status code sent with each request; set by the chip listener.
     */
    public Integer status = 0;
    /**
     * offset counts the orders already loaded; total is compared with it to switch paging off.
     */
    public int offset = 0, total = 0;

    /**
     * Accumulates every page for the current status filter; replaced when a response arrives with
     * offset 0.
     */
    public ItemList<OrderItem> pagedList = new ItemList<>();
    public MergeAdapter mergeAdapter;
    public EndlessScrollListener loadingAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders);

        getSupportActionBar().setTitle(R.string.orders);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        statusChipGroup = findViewById(R.id.chipGroup);
        pendingChip = findViewById(R.id.chipPending);
        deliveredChip = findViewById(R.id.chipDelivered);
        cancelledChip = findViewById(R.id.chipCancelled);
        ordersList = findViewById(R.id.rvOrders);
        shimmerView = findViewById(R.id.shimmer_orders_view);

        RelativeLayout emptyView = findViewById(R.id.empty_view);
        ordersList.setEmptyView(emptyView);

        statusChipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup group, int checkedId) {
                // Resetting offset makes the next response rebuild the adapters from scratch
                // instead of appending to the previous status's list.
                offset = 0;
                total = 0;

                Chip chip = group.findViewById(checkedId);
                // If the checked id matches none of the three chips, status keeps its previous
                // value.
                if (chip == pendingChip) {
                    status = ShippingStatusCodes.PENDING;
                } else if (chip == deliveredChip) {
                    status = ShippingStatusCodes.DELIVERED;
                } else if (chip == cancelledChip) {
                    status = ShippingStatusCodes.CANCELLED;
                }

                shimmerView.setVisibility(View.VISIBLE);
                ordersList.setVisibility(View.GONE);

                new m1_2(OrdersActivity.this, OrdersActivity.this, OrdersActivity.this, false, status, 2).b();
            }
        });

        // Checking the first chip fires the listener above, which resets paging, sets status to
        // PENDING and shows the shimmer.
        pendingChip.setChecked(true);
    }

    /**
     * Chargement des commandes
     */
    public final void loadOrders() {
        HashMap<String, String> postData = new HashMap<String, String>();
        // Both values are sent as decimal strings encrypted with AppUtils.encryptAes; for example,
        // after a first page of 10 orders the next request sends offset "10".
        postData.put("offset", AppUtils.encryptAes(String.valueOf(offset)));
        postData.put("status", AppUtils.encryptAes(status.toString()));

        ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.ORDER_LIST, postData, this, false);
        apiRequest.execute();
    }

    @Override
    public void onResponse(String result, boolean isError) {
        if (!isError) {
            ArrayList<OrderItem> myOrders = new ArrayList<OrderItem>();

            try {
                // The response is a bare JSON array; a parse failure leaves myOrders holding the
                // orders read so far, or none.
                JSONArray jsonArray = new JSONArray(result);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    String orderId = jsonObject.getString("order_id");
                    String orderNumber = jsonObject.getString("order_number");
                    String orderDate = jsonObject.getString("order_date");
                    String orderStatus = jsonObject.getString("order_status");
                    String totalAmount = jsonObject.getString("total_amount");

                    OrderItem order = new OrderItem(orderId, orderNumber, orderDate, orderStatus, totalAmount);
                    myOrders.add(order);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // offset 0 means a first load or a new filter, so the whole adapter chain is rebuilt.
            if (offset == 0) {
                mergeAdapter = new MergeAdapter();
                ordersList.setAdapter(mergeAdapter);

                LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                ordersList.setHasFixedSize(true);
                ordersList.setLayoutManager(layoutManager);

                pagedList = new ItemList<OrderItem>();
                pagedList.addItems(myOrders);

                OrdersAdapter ordersAdapter1 = new OrdersAdapter(this, this, R.layout.order_view);
                ItemAdapter[] adapters = {ordersAdapter1};
                // mergeAdapter holds a single OrdersAdapter, and its adapters list is filled
                // before setItems is called.
                Collections.addAll(mergeAdapter.adapters, adapters);

                mergeAdapter.setItems(pagedList);
                // loadingAdapter is created only here, so it exists only after a first page has
                // succeeded.
                loadingAdapter = new OrdersPaginationListener(this, ordersList, R.layout.item_loading);

                mergeAdapter.setLoadMoreListener(loadingAdapter);

                MergeAdapter mergeAdapter1 = mergeAdapter;
                OrdersAdapterObserver adapterObserver = new OrdersAdapterObserver(this);
                mergeAdapter1.registerAdapterDataObserver(adapterObserver);
            } else {
                pagedList.addItems(myOrders);

                // Clears the pagination listener's loading state before the list is refreshed.
                loadingAdapter.finishLoading();
                mergeAdapter.notifyDataSetChanged();
            }

            // Example: a first page of 10 orders gives offset 10, and a second page of 10 gives
            // 20.
            offset = pagedList.size();
            ordersList.setVisibility(View.VISIBLE);
            shimmerView.setVisibility(View.GONE);

            // total is only ever set to 0 in this class, so paging is switched off here only when
            // no orders have been loaded.
            if (offset == total) {
                loadingAdapter.disableLoadMore();
            }
        } else {
            // On a first-page error loadingAdapter may still be null, so finishLoading is called
            // only for later pages.
            if (offset != 0) {
                loadingAdapter.finishLoading();
            }
            ordersList.setVisibility(View.VISIBLE);
            shimmerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A RESULT_OK with code 9876 checks the cancelled chip, which runs the chip listener with
        // paging reset and status CANCELLED; nothing fires if that chip is already checked.
        if ((requestCode == 9876) && (resultCode == RESULT_OK)) {
            cancelledChip.setChecked(true);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like Back.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
