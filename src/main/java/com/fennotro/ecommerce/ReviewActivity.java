/*
 * Shows every review of one product in a vertical list that loads more pages as the user scrolls.
 * With a ProductID extra, onCreate shows the shimmer and starts ProfileFetcher for that product,
 * and each page of results arrives in onReviewsLoaded. The first call builds the adapter, layout
 * manager and EndlessScrollListener; later calls append to the same reviews list. loadedCount is
 * both the number of reviews held and the offset of the next request, while totalCount decides
 * whether another page is asked for.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.internal.firebase_auth_api.u9_2;
import com.fennotro.ecommerce.data.EmptyRecyclerView;
import com.fennotro.edigital_pe.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import app.network.AppUtils;
import app.network.ApiUrls;

import app.cart.ReviewItem;
import app.cart.ReviewAdapter;
import shop.ProfileFetchListener;
import app.cart.ReviewsListener;

import app.paging.EndlessScrollListener;
import app.recycler.MergeAdapter;
import app.recycler.ItemList;

import app.profile.ProfileFetcher;

public class ReviewActivity extends AppCompatActivity implements ProfileFetchListener, ReviewsListener {

    public EmptyRecyclerView reviewsList;
    public ShimmerFrameLayout shimmerView;

    public EndlessScrollListener loadMoreHandler;
    public MergeAdapter adapter;
    public ItemList<ReviewItem> reviews = new ItemList<>();
    public String productId = "";
    /**
     * loadedCount is set after each page; totalCount is compared with it to decide whether to load
     * more and when everything is loaded.
     */
    public int loadedCount = 0, totalCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review);

        getSupportActionBar().setTitle(R.string.ratings_and_reviews);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        reviewsList = findViewById(R.id.rvReview);
        shimmerView = findViewById(R.id.shimmer_review_view);

        Intent intent = getIntent();
        // Without the extra no request is sent and productId stays empty.
        if (intent.hasExtra("ProductID")) {
            productId = intent.getStringExtra("ProductID");

            shimmerView.setVisibility(View.VISIBLE);
            reviewsList.setVisibility(View.GONE);

            new ProfileFetcher(ReviewActivity.this, ReviewActivity.this, productId, ReviewActivity.this, false, 2).fetch();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onReviewsLoaded(ArrayList<ReviewItem> reviewArrayList) {
        // A loadedCount of 0 means no page has been shown yet, so the list is set up; if the first
        // page is empty, loadedCount stays 0 and the next call sets everything up again.
        if (loadedCount == 0) {
            adapter = new MergeAdapter();
            reviewsList.setAdapter(adapter);
            // Orientation 1 is vertical, and the list is not reversed.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, 1, false);
            reviewsList.setHasFixedSize(true);
            reviewsList.setLayoutManager(linearLayoutManager);
            reviews = new ItemList<>();
            reviews.addAll(reviewArrayList);
            ReviewAdapter reviewAdapter = new ReviewAdapter(ReviewActivity.this, ReviewActivity.this, R.layout.review_1);
            Collections.addAll(adapter.itemAdapters, reviewAdapter);
            adapter.addSection(reviews);
            loadMoreHandler = new EndlessScrollListener(reviewsList, R.layout.item_loading) {
                @Override
                public void onLoadMore(int currentPage) {
                    // Another page is requested only while fewer reviews are held than totalCount.
                    if (reviews.size() < totalCount) {
                        loadMoreReviews();
                    }
                }
            };
            adapter.setLoadingHelper(loadMoreHandler);
            // Each kind of change, insert, remove or range change, leads to a call of
            // reviewsList.R().
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    reviewsList.R();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    reviewsList.R();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    onItemRangeChanged(positionStart, itemCount);
                    reviewsList.R();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    reviewsList.R();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    reviewsList.R();
                }
            });
        } else {
            // Later pages are appended to the existing list; the scroll listener is told the page
            // arrived and the whole adapter is refreshed.
            reviews.addAll(reviewArrayList);
            loadMoreHandler.markPageLoaded();
            adapter.notifyDataSetChanged();
        }
        // For example, 10 reviews held plus a page of 10 gives 20, which becomes the next
        // request's offset.
        loadedCount = reviews.size();

        reviewsList.setVisibility(View.VISIBLE);
        shimmerView.setVisibility(View.GONE);

        // When the count reaches totalCount the scroll listener is told that all pages are loaded.
        if (loadedCount == totalCount) {
            loadMoreHandler.markAllLoaded();
        }
    }

    /**
     * Requests the next page using loadedCount as the offset, with the product id and offset each
     * passed through AppUtils.encryptAes; the result comes back through onReviewsLoaded.
     */
    public final void loadMoreReviews() {
        HashMap<String, String> reviewParams = new HashMap<>();
        reviewParams.put("product_id", AppUtils.encryptAes(productId));
        reviewParams.put("offset", AppUtils.encryptAes(String.valueOf(loadedCount)));
        u9_2 reviewsTask = new u9_2(ReviewActivity.this, ReviewActivity.this, ApiUrls.GET_REVIEWS, reviewParams, ReviewActivity.this, false, 5);
        reviewsTask.f();
    }
}
