/*
 * Shows a paged list of wallet deposit requests loaded from the server. On creation it shows a
 * shimmer placeholder and requests the total count. The count response stores totalCount and calls
 * loadPage, which requests rows starting at the current offset. Each list response is turned into
 * DepositItem rows: the date is reformatted, the amount normalized and the numeric payment mode
 * mapped to a label. The first page builds the MergeAdapter, layout manager and loading listener,
 * while later pages append. The single requestType field decides how onResponse reads a body, so
 * each response is interpreted by whichever request was sent last.
 */
package com.fennotro.wallet;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.ecommerce.data.EmptyRecyclerView;
import com.fennotro.edigital_pe.R;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiRequest;
import app.network.ResponseListener2;
import app.network.AppUtils;
import app.network.ApiUrls;
import app.network.RequestStatus;
import app.wallet.ui.DepositHistoryAdapterObserver;
import app.wallet.ui.DepositHistoryScrollListener;
import app.paging.EndlessScrollListener;
import app.recycler.ItemAdapter;
import app.recycler.ItemList;
import app.recycler.ItemViewHolder;
import app.recycler.MergeAdapter;

public class DepositHistory extends AppCompatActivity implements ResponseListener2 {

    /**
     * offset is the number of rows loaded so far and is sent as the start of the next page.
     * totalCount is the server total; it stays 0 until the count response arrives, and also when
     * that response cannot be parsed.
     */
    public int offset = 0, totalCount = 0;
    /**
     * Shared with the adapter through setItems. It is replaced on the first page and appended to
     * on later pages.
     */
    public ItemList<DepositItem> items = new ItemList<>();
    public EmptyRecyclerView recyclerView;
    public MergeAdapter adapter;
    public ShimmerFrameLayout shimmerLayout;

    // Tells which request the next response belongs to
    public Integer requestType = 0;
    /**
     * Fixed tags compared against requestType in onResponse. Because both are boxed Integers, the
     * check uses compareTo rather than ==.
     */
    public final Integer countRequest = 1, listRequest = 2;
    /**
     * Assigned only when the first page arrives. The later-page branch and the end-of-list check
     * both call it, so they depend on the first page having been handled.
     */
    public EndlessScrollListener loadingAdapter;

    @Override
    public void onCreate(Bundle savedInstanceList2) {
        super.onCreate(savedInstanceList2);
        setContentView(R.layout.activity_deposit_history);

        // Assumes the theme supplies an action bar, because getSupportActionBar returns null when
        // there is none.
        getSupportActionBar().setTitle(R.string.deposit_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        recyclerView = findViewById(R.id.rvReport);
        shimmerLayout = findViewById(R.id.shimmerReportView);
        RelativeLayout emptyView = findViewById(R.id.empty_view);
        recyclerView.setEmptyView(emptyView);

        // The shimmer stays visible until the first list response replaces it with the list.
        shimmerLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        // Set before the request runs so that onResponse reads the reply as the count.
        requestType = countRequest;
        HashMap<String, String> params = new HashMap<>();
        ApiRequest apiRequest = new ApiRequest(DepositHistory.this, DepositHistory.this, ApiUrls.API_DEPOSIT_HISTORY_COUNT, params, this, false);
        apiRequest.execute();
    }

    @Override
    public void onResponse(String responseCode, boolean isError) {
        // An error response changes nothing, so the screen keeps its current state.
        if (!isError) {
            if (requestType.compareTo(countRequest) == 0) {
                // A missing "count" key throws JSONException and a non-numeric value throws inside
                // parseInt; both leave count at 0. For example, "25" gives 25 and "abc" gives 0.
                Integer count = 0;
                try {
                    JSONObject jsonObject = new JSONObject(responseCode);
                    String total = jsonObject.getString("count");
                    try {
                        count = Integer.parseInt(total);
                    } catch (Exception e) {
                        count = 0;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                totalCount = count;
                // Runs even when the count is 0, so the first list request is always sent after a
                // successful count reply.
                loadPage();
            } else if (requestType.compareTo(listRequest) == 0) {
                // Holds only this page's rows and is later appended to items.
                ArrayList<DepositItem> list = new ArrayList<>();
                try {
                    // A body that is not a JSON array, or an entry missing one of the keys, stops
                    // the loop at that point. Rows parsed before the failure are still shown.
                    JSONArray array = new JSONArray(responseCode);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        String transactionId = object.getString("utr_number");
                        String amount = object.getString("amount");
                        String status = object.getString("status");
                        String requestDate = object.getString("request_date");
                        // Changes the server's 24-hour text into day/month/year with a 12-hour
                        // clock and an AM/PM marker, so 14:05:09 becomes 02:05:09 PM. Both
                        // formatters use the default locale and are built again for each row.
                        SimpleDateFormat oldDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        SimpleDateFormat newDateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                        try {
                            Date oldDate = oldDateFormat.parse(requestDate);
                            requestDate = newDateFormat.format(oldDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                            // A date that cannot be parsed shows as blank rather than in raw form.
                            requestDate = "";
                        }

                        BigDecimal amt;
                        try {
                            amt = new BigDecimal(amount);
                        } catch (Exception e) {
                            amt = BigDecimal.ZERO;
                        }
                        // stripTrailingZeros turns 1500.00 into 1.5E+3, and toPlainString prints
                        // it as 1500; "1.50" becomes "1.5". An amount that cannot be parsed shows
                        // as "0".
                        amount = amt.stripTrailingZeros().toPlainString();
                        String paymentModeValue = object.getString("payment_mode");
                        int paymentModeId;
                        try {
                            paymentModeId = Integer.parseInt(paymentModeValue);
                        } catch (Exception e) {
                            paymentModeId = 0;
                        }
                        // A non-numeric mode becomes 0, which matches no case, so the label stays
                        // empty.
                        String paymentMode = "";
                        // Server mode codes 1 to 12 map to localized labels. Any other value
                        // leaves the label blank.
                        switch (paymentModeId) {
                            case 1:
                                paymentMode = getResources().getString(R.string.cash);
                                break;
                            case 2:
                                paymentMode = getResources().getString(R.string.cheque);
                                break;
                            case 3:
                                paymentMode = getResources().getString(R.string.neft);
                                break;
                            case 4:
                                paymentMode = getResources().getString(R.string.rtgs);
                                break;
                            case 5:
                                paymentMode = getResources().getString(R.string.imps);
                                break;
                            case 6:
                                paymentMode = getResources().getString(R.string.upi);
                                break;
                            case 7:
                                paymentMode = getResources().getString(R.string.third_party_app);
                                break;
                            case 8:
                                paymentMode = getResources().getString(R.string.upi_app_payment);
                                break;
                            case 9:
                                paymentMode = getResources().getString(R.string.collect_pay_request);
                                break;
                            case 10:
                                paymentMode = getResources().getString(R.string.upi_payment);
                                break;
                            case 11:
                                paymentMode = getResources().getString(R.string.qr);
                                break;
                            case 12:
                                paymentMode = getResources().getString(R.string.payment_gateway);
                                break;
                        }

                        list.add(new DepositItem(transactionId, amount, status, requestDate, paymentMode));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // An offset of 0 means this is the first page, so the whole adapter stack is built
                // here. Rows are set before the loading item and the observer are attached.
                if (offset == 0) {
                    adapter = new MergeAdapter();
                    // The merge adapter has one item adapter, chosen per row through isForItem.
                    ItemAdapter[] itemAdapter = {new DepositAdapter(DepositHistory.this, R.layout.deposit_history_view)};
                    Collections.addAll(adapter.itemAdapters, itemAdapter);

                    recyclerView.setAdapter(adapter);

                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(DepositHistory.this, RecyclerView.VERTICAL, false);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(linearLayoutManager);

                    // A new list is used, so any rows held earlier are dropped.
                    items = new ItemList<>();
                    items.addItems(list);
                    adapter.setItems(items);
                    DepositHistoryScrollListener loadingItem = new DepositHistoryScrollListener(this, recyclerView, R.layout.item_loading);
                    loadingAdapter = loadingItem;
                    adapter.setLoadingItem(loadingItem);
                    adapter.registerAdapterDataObserver(new DepositHistoryAdapterObserver(DepositHistory.this));
                } else {
                    items.addItems((ArrayList) list);
                    // Ends the loading state of the scroll listener before the full redraw below.
                    loadingAdapter.onLoadFinished();
                    adapter.notifyDataSetChanged();
                }
                // Taken from the list size, so the next request starts after the last row shown.
                // For example, two pages of 10 rows give an offset of 20.
                offset = items.getItemCount();
                recyclerView.setVisibility(View.VISIBLE);
                shimmerLayout.setVisibility(View.GONE);

                // Paging stops when the loaded count equals the server count or a page comes back
                // empty; a count of 0 from a failed count request never matches a non-empty list.
                if (offset == totalCount || list.isEmpty()) {
                    loadingAdapter.onAllItemsLoaded();
                }

            }
        }
    }

    /**
     * Sets requestType before the request runs so that the reply goes to the list branch. The
     * offset is sent as a string passed through AppUtils.encryptAes.
     */
    public final void loadPage() {
        requestType = listRequest;
        HashMap<String, String> params = new HashMap<>();
        params.put("offset", AppUtils.encryptAes(String.valueOf(offset)));

        ApiRequest apiRequest = new ApiRequest(DepositHistory.this, DepositHistory.this, ApiUrls.API_DEPOSIT_HISTORY, params, this, false);
        apiRequest.execute();
    }

    /**
     * Holds display-ready strings that are already formatted in onResponse. As a non-static inner
     * class, each instance keeps a reference to the activity.
     */
    public class DepositItem {
        public String transactionId, amount, status, requestDate, paymentMode;

        public DepositItem(String transactionId, String amount, String status, String requestDate, String paymentMode) {
            this.transactionId = transactionId;
            this.amount = amount;
            this.status = status;
            this.requestDate = requestDate;
            this.paymentMode = paymentMode;
        }
    }

    /**
     * Binds DepositItem rows for the MergeAdapter. It stores only the layout id given to it.
     */
    public class DepositAdapter extends ItemAdapter {

        public int layoutResId;

        public DepositAdapter(final Context context, int layoutResId) {
            this.layoutResId = layoutResId;
        }

        @Override
        public boolean isForItem(Object item) {
            // Lets the merge adapter send DepositItem rows, and only those, to this adapter.
            return item instanceof DepositItem;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent) {
            // Inflates the stored layout through the inflate helper from ItemAdapter.
            return new DepositViewHolder(inflate(parent, layoutResId));
        }

        @Override
        public void bindViewHolder(ItemViewHolder holder, Object data) {
            DepositViewHolder viewHolder = (DepositViewHolder) holder;
            DepositItem item = (DepositItem) data;

            viewHolder.amountText.setText(item.amount);
            // The transaction number is shown with a fixed "Tx. No. " prefix, which is not a
            // localized string.
            viewHolder.transactionNumberText.setText("Tx. No. " + item.transactionId);
            viewHolder.dateText.setText(item.requestDate);
            viewHolder.paymentModeText.setText(item.paymentMode);

            // Status is compared with the string form of RequestStatus values. Rejected and failed
            // share the same red. A status matching none of the four leaves the background and
            // status text unchanged, so a reused holder keeps what it showed before.
            if (item.status.equals(RequestStatus.APPROVED.toString())) {
                viewHolder.backgroundLayout.setBackgroundColor(getResources().getColor(R.color.green));
                viewHolder.statusText.setText(R.string.approved);
            } else if (item.status.equals(RequestStatus.REJECTED.toString())) {
                viewHolder.backgroundLayout.setBackgroundColor(getResources().getColor(android.R.color.holo_red_dark));
                viewHolder.statusText.setText(R.string.rejected);
            } else if (item.status.equals(RequestStatus.PROCESSING.toString())) {
                viewHolder.backgroundLayout.setBackgroundColor(getResources().getColor(R.color.yellow));
                viewHolder.statusText.setText(R.string.processing);
            } else if (item.status.equals(RequestStatus.FAILED.toString())) {
                viewHolder.backgroundLayout.setBackgroundColor(getResources().getColor(android.R.color.holo_red_dark));
                viewHolder.statusText.setText(R.string.failed);
            }
        }

        public class DepositViewHolder extends ItemViewHolder<DepositItem> {

            public TextView amountText, transactionNumberText, paymentModeText, statusText, dateText;
            public LinearLayout backgroundLayout;

            /**
             * Looks up the child views once per holder so that binding does no lookups.
             */
            public DepositViewHolder(View view) {
                super(view);
                amountText = view.findViewById(R.id.tvAmount);
                transactionNumberText = view.findViewById(R.id.tvTransactionNumber);
                paymentModeText = view.findViewById(R.id.tvPaymentMode);
                backgroundLayout = view.findViewById(R.id.backgroundLayout);
                statusText = view.findViewById(R.id.tvStatus);
                dateText = view.findViewById(R.id.tvDate);
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the Up button act like Back; the result of the superclass call is returned.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
