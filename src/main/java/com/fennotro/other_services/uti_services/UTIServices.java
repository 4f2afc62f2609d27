/*
 * Shows the user's UTI status and a paged list of coupon records. onCreate binds the views, reads
 * the registration and coupon flags from the launching intent, starts a profile fetch that reports
 * back through updateStatus, and calls loadCoupons. Coupons load in two steps: a count request
 * fills totalCount, and its reply immediately requests the first page, whose reply builds the list
 * or adds to it. Both requests report to the same onResponse, so the shared requestType field, set
 * just before each call, decides how a reply is parsed. An OK result from ApplyCoupon starts the
 * whole load again from zero.
 */
package com.fennotro.other_services.uti_services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.ecommerce.data.EmptyRecyclerView;
import com.fennotro.edigital_pe.R;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.listeners.ProfileListener;
import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.ResponseListener2;
import app.network.ViewUtils;
import app.paging.EndlessScrollListener;
import app.paging.LoadMoreObserver;
import app.paging.LoadingAdapter;
import app.profile.ProfileFetcher;
import app.recycler.ItemAdapter;
import app.recycler.ItemList;
import app.recycler.ItemViewHolder;
import app.recycler.MergeAdapter;
import app.util.OperatorUtils;

public class UTIServices extends AppCompatActivity implements ProfileListener, ResponseListener2 {

    public Button registerUTIButton;
    public FloatingActionButton applyCouponButton;
    public RelativeLayout emptyView;
    public LinearLayout detailsLayout;
    public TextView psaIdView, hardCopyPendingView, hardCopySubmittedView;
    /**
     * Both flags stay false unless the launching intent carries both extras. couponAllowed is
     * checked again in updateStatus before the coupon button is shown.
     */
    public Boolean registrationAllowed = false, couponAllowed = false;

    /**
     * Stays empty until updateStatus sees status "2". Whatever it holds when the coupon button is
     * clicked is passed to ApplyCoupon as "psa_id".
     */
    public String psaId = "";

    /**
     * Holds a single value for both request kinds. It must be set before a request executes, and
     * onResponse parses a reply according to whichever request was started last.
     */
    public Integer requestType = 0;
    public Integer countRequestType = 1, listRequestType = 2;
    public ShimmerFrameLayout shimmerCouponView;
    public EmptyRecyclerView couponRecyclerView;
    public MergeAdapter couponAdapter;

    public ItemList<CouponItem> couponItems = new ItemList<>();
    public EndlessScrollListener loadingAdapter;

    /**
     * loadedCount is the number of items held after the latest page and is sent as the next page's
     * offset. A value of 0 tells the next list reply to build the adapter from scratch. totalCount
     * comes from the count reply, and reaching it ends paging.
     */
    public int loadedCount = 0, totalCount = 0;


    @Override
    public void onResponse(String response, boolean isError) {
        // Error replies are ignored entirely, so after a failed count or page the shimmer stays
        // visible and no further request follows.
        if (!isError) {
            if (requestType.compareTo(countRequestType) == 0) {
                JSONObject jObj;
                String count = "";
                Integer c = 0;
                try {
                    jObj = new JSONObject(response);
                    count = jObj.getString("count");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // If the JSON is bad or the "count" key is missing, count stays "" and parseInt
                // throws, so totalCount falls back to 0. For example, "25" gives 25.
                try {
                    c = Integer.parseInt(count);
                } catch (Exception e) {
                    c = 0;
                }

                totalCount = c;

                // The first page is requested only after the count has arrived, so totalCount is
                // already set when the page reply is checked against it.
                loadCouponsPage();
            } else if (requestType.compareTo(listRequestType) == 0) {

                ArrayList<CouponItem> data = new ArrayList<CouponItem>();
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    JSONObject jObj;

                    // Every element must carry all four keys. A missing key throws, which ends the
                    // loop: items parsed before it are kept and the rest of the page is dropped.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jObj = jsonArray.getJSONObject(i);

                        String quantity = jObj.getString("quantity");
                        String charges = jObj.getString("charges");
                        String remark = jObj.getString("remark");
                        String createdAt = jObj.getString("created_at");

                        CouponItem item = new CouponItem(quantity, charges, createdAt, remark);
                        data.add(item);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // On the first page the adapter, layout manager, delegate, loading adapter and
                // observer are all created. couponItems is replaced, which discards items from an
                // earlier load when loadCoupons runs again. If the first page is empty,
                // loadedCount stays 0, so the next list reply rebuilds everything again.
                if (loadedCount == 0) {
                    couponAdapter = new MergeAdapter();
                    couponRecyclerView.setAdapter(couponAdapter);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(UTIServices.this, RecyclerView.VERTICAL, false);
                    couponRecyclerView.setHasFixedSize(true);
                    couponRecyclerView.setLayoutManager(linearLayoutManager);

                    couponItems = new ItemList<>();
                    couponItems.addItems(data);
                    CouponItemDelegate couponItemDelegate = new CouponItemDelegate(UTIServices.this, R.layout.uti_coupon_view);

                    Collections.addAll(couponAdapter.delegates, couponItemDelegate);
                    couponAdapter.setItems(couponItems);

                    loadingAdapter = new LoadingAdapter(this, couponRecyclerView, R.layout.item_loading);
                    couponAdapter.setLoadingAdapter((LoadingAdapter) loadingAdapter);

                    RecyclerView.Adapter adapter = couponAdapter;
                    adapter.registerAdapterDataObserver(new LoadMoreObserver(this));

                } else {
                    // Later pages are appended to the existing list. The loading adapter is told
                    // the page is done before the whole adapter is refreshed.
                    couponItems.addItems(data);
                    loadingAdapter.onPageLoaded();
                    couponAdapter.notifyDataSetChanged();
                }

                // Suppose totalCount is 25 and the server returns pages of 10, 10 and 5. Then
                // loadedCount goes 10, 20, 25, and only the third reply reaches onAllLoaded. If
                // the server never delivers exactly totalCount items, the equality is never met.
                loadedCount = couponItems.getCount();

                couponRecyclerView.setVisibility(View.VISIBLE);
                shimmerCouponView.setVisibility(View.GONE);

                if(loadedCount == totalCount) {
                    loadingAdapter.onAllLoaded();
                }
            }
        }
    }

    @Override
    public void updateStatus(String psa_id_status, String psa_id, String hard_copy_pending, String hard_copy_submitted) {
        // Only status "2" shows the details and hides the register button. Any other value hides
        // the coupon button and leaves the details layout hidden, as onCreate set it.
        if (psa_id_status.equals("2")) {
            psaId = psa_id;

            registerUTIButton.setVisibility(View.GONE);
            // The coupon button needs both the profile status and the couponAllowed flag from the
            // intent.
            if (couponAllowed) {
                applyCouponButton.setVisibility(View.VISIBLE);
            }

            psaIdView.setText(psaId);
            hardCopyPendingView.setText(hard_copy_pending);
            hardCopySubmittedView.setText(hard_copy_submitted);

            detailsLayout.setVisibility(View.VISIBLE);
        } else {
            applyCouponButton.setVisibility(View.GONE);
        }
    }

    /**
     * Resetting both counters sends the coming list reply into the first-page branch. The shimmer
     * replaces the list until that reply arrives.
     */
    public final void loadCoupons() {
        loadedCount = 0;
        totalCount = 0;

        shimmerCouponView.setVisibility(View.VISIBLE);
        couponRecyclerView.setVisibility(View.GONE);

        requestType = countRequestType;
        HashMap<String, String> nameValuePairs = new HashMap<String, String>();
        new ApiRequest(this, this, ApiUrls.UTI_COUPON_COUNT, nameValuePairs, this, false).execute();
    }

    public final void loadCouponsPage() {
        requestType = listRequestType;
        HashMap<String, String> nameValuePairs = new HashMap<String, String>();
        // The offset is loadedCount, encrypted with AppUtils.encryptAes like other request values.
        // It is "0" for the first page.
        nameValuePairs.put("offset", AppUtils.encryptAes(String.valueOf(loadedCount)));
        new ApiRequest(this, this, ApiUrls.UTI_COUPON_LIST, nameValuePairs, this, false).execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1234 is the same request code used when ApplyCoupon is launched. Only an OK result
        // reloads both the count and the list.
        if (requestCode == 1234 && resultCode == Activity.RESULT_OK) {
            loadCoupons();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_utiservices);

        getSupportActionBar().setTitle(R.string.uti_services);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        registerUTIButton = (Button) findViewById(R.id.btnRegisterUTI);
        applyCouponButton = (FloatingActionButton) findViewById(R.id.fabApplyCoupon);
        emptyView = (RelativeLayout) findViewById(R.id.empty_view);

        shimmerCouponView = (ShimmerFrameLayout) findViewById(R.id.shimmerCouponView);
        couponRecyclerView = (EmptyRecyclerView) findViewById(R.id.rvCoupons);

        detailsLayout = (LinearLayout) findViewById(R.id.detailsLayout);
        psaIdView = (TextView) findViewById(R.id.tvPSAID);
        hardCopyPendingView = (TextView) findViewById(R.id.tvHardCopyPending);
        hardCopySubmittedView = (TextView) findViewById(R.id.tvHardCopySubmitted);

        detailsLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // Both extras must be present; otherwise the flags stay false and the register button
        // keeps its visibility from the layout.
        if (intent.hasExtra("uti_registration") && intent.hasExtra("uti_coupon")) {
            registrationAllowed = intent.getBooleanExtra("uti_registration", false);
            couponAllowed = intent.getBooleanExtra("uti_coupon", false);

            if (registrationAllowed) {
                registerUTIButton.setVisibility(View.VISIBLE);
            } else {
                registerUTIButton.setVisibility(View.GONE);
            }
        }

        applyCouponButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UTIServices.this, ApplyCoupon.class);
                intent.putExtra("psa_id", psaId);
                startActivityForResult(intent, 1234);
            }
        });

        HashMap<String, String> nameValuePairs = new HashMap<String, String>();
        // This activity is passed as the listener, and updateStatus fills in the PSA details once
        // profile data is available. The coupon load below runs without waiting for it.
        new ProfileFetcher(this, this, nameValuePairs, this, true, 3).fetch();

        ViewUtils.setupButtons(registerUTIButton, applyCouponButton);

        couponRecyclerView.setEmptyView(emptyView);

        loadCoupons();
    }

    /**
     * Takes a View so it can serve as a click handler. UTIRegistration is started without asking
     * for a result, so coming back does not reload anything here.
     */
    public void onRegisterUTIClick(View view) {
        Intent intent = new Intent(UTIServices.this, UTIRegistration.class);
        startActivity(intent);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Holds the server's values as raw strings; charges and createdAt are parsed only when a row
     * is bound.
     */
    public class CouponItem {
        public String quantity, charges, createdAt, remark;

        public CouponItem(String quantity, String charges, String createdAt, String remark) {
            this.quantity = quantity;
            this.charges = charges;
            this.createdAt = createdAt;
            this.remark = remark;
        }
    }

    /**
     * Handles CouponItem rows within the MergeAdapter. It inflates layoutId for each new holder
     * and converts values to display text at bind time.
     */
    public class CouponItemDelegate extends ItemAdapter {
        public int layoutId;

        public CouponItemDelegate(Context activity, int layoutId) {
            this.layoutId = layoutId;
        }

        @Override
        public boolean isForItem(Object item) {
            return item instanceof CouponItem;
        }

        @Override
        public void bindViewHolder(ItemViewHolder viewHolder, Object object) {
            CouponViewHolder holder = (CouponViewHolder) viewHolder;
            CouponItem item = (CouponItem) object;
            holder.quantityView.setText(item.quantity);
            // A charges value that is not numeric is shown as zero instead of failing the bind.
            BigDecimal charges;
            try {
                charges = new BigDecimal(item.charges);
            } catch(Exception e) {
                charges = BigDecimal.ZERO;
            }
            OperatorUtils.setAmountText(charges, holder.chargesView);

            String created_at = "";
            try {
                // Turns a 24-hour, year-first timestamp into a day-first, 12-hour form with an
                // AM/PM marker. If parsing fails, the date text is set to empty.
                Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(item.createdAt);
                created_at = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss aa").format(date);
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.dateView.setText(created_at);
            holder.remarkView.setText(item.remark);
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent) {
            return new CouponViewHolder(inflate(parent, this.layoutId));
        }

        /**
         * Looks up the four row text views once per inflated view, so binding only sets their
         * text.
         */
        public class CouponViewHolder extends ItemViewHolder<CouponItem> {
            public TextView quantityView, chargesView, dateView, remarkView;

            public CouponViewHolder(View view) {
                super(view);
                quantityView = (TextView) view.findViewById(R.id.tvQuantity);
                chargesView = (TextView) view.findViewById(R.id.tvCharges);
                dateView = (TextView) view.findViewById(R.id.tvDate);
                remarkView = (TextView) view.findViewById(R.id.tvRemark);
            }
        }
    }
}
