/*
 * Lists a brand's products in a two-column grid that loads more pages as the user scrolls.
 * onCreate reads the Brand extra and sends a ResponseHandler request for that brand.
 * onQuantityChanged takes the value it is given as totalCount and calls loadProducts, whose
 * replies land in onProductsLoaded. The first reply builds the merged adapter, the grid and the
 * endless-scroll listener; later replies append to productList. loadedCount, the size of the list
 * so far, is both the offset of the next request and the stop condition against totalCount.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.ecommerce.data.Brand;
import com.fennotro.ecommerce.data.EmptyRecyclerView;
import com.fennotro.ecommerce.data.Product;
import com.fennotro.edigital_pe.R;

import app.api.response.ResponseHandler;
import app.cart.ProductAdapter;
import app.cart.ProductType;
import app.cart.ProductsListener;
import app.cart.QuantityListener;
import app.network.ApiTask;
import app.network.ApiUrls;
import app.network.AppUtils;

import app.paging.EndlessScrollListener;

import app.recycler.ItemAdapter;
import app.recycler.ItemList;
import app.recycler.MergeAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class BrandActivity extends AppCompatActivity implements QuantityListener, ProductsListener {
    public EmptyRecyclerView productsRecyclerView;
    public ShimmerFrameLayout shimmerView;
    public MergeAdapter productAdapter;
    public EndlessScrollListener scrollListener;
    /**
     * loadedCount counts the products received and is the offset of the next request; totalCount
     * is the value given to onQuantityChanged and caps paging.
     */
    public int loadedCount = 0, totalCount = 0;
    public ItemList<Product> productList = new ItemList<>();
    /**
     * Stays "0" when no Brand extra is given, and in that case no request is made.
     */
    public String brandId = "0";

    @Override
    public void onQuantityChanged(Integer quantity) {
        // Each call replaces the cap and starts a load from the current offset, so the first call,
        // with loadedCount 0, fetches from the start.
        totalCount = quantity;
        loadProducts();
    }

    @Override
    public void onProductsLoaded(ArrayList<Product> products) {
        // A zero loadedCount marks the first page: the adapter, grid and scroll listener are
        // created only here and reused for later pages.
        if (loadedCount == 0) {
            productAdapter = new MergeAdapter();
            productsRecyclerView.setAdapter(productAdapter);

            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
            // The merge adapter's lookup decides each item's span out of the grid's 2 columns, and
            // setSpanCount below gives it that same count.
            gridLayoutManager.setSpanSizeLookup(productAdapter.spanSizeLookup);

            productsRecyclerView.setHasFixedSize(true);
            productsRecyclerView.setLayoutManager(gridLayoutManager);

            productList = new ItemList<>();
            productList.addAll(products);

            // One ProductAdapter draws items with product_view_2 from the same productList handed
            // to the merge adapter, so later addAll calls appear after notifyDataSetChanged.
            ItemAdapter[] itemAdapters = {new ProductAdapter(this, this, R.layout.product_view_2, productAdapter, productList)};
            Collections.addAll(productAdapter.adapters, itemAdapters);

            productAdapter.setSpanCount(gridLayoutManager.getSpanCount());

            productAdapter.setItemList(productList);
            scrollListener = new EndlessScrollListener(productsRecyclerView, R.layout.item_loading) {
                @Override
                public void onLoadMore(int i) {
                    // Example: with totalCount 25 and 10 products loaded, a scroll to the end
                    // requests offset 10; once 25 are loaded no further request is sent.
                    if (productList.size() < totalCount) {
                        loadProducts();
                    }
                }
            };
            productAdapter.setScrollListener(scrollListener);

            // Re-check the empty view on every change of the adapter's data
            productAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {

                @Override
                public void onChanged() {
                    productsRecyclerView.R();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    productsRecyclerView.R();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    onItemRangeChanged(positionStart, itemCount);
                    productsRecyclerView.R();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    productsRecyclerView.R();
                }

                @Override
                public void onItemRangeRemoved(int fromPosition, int toPosition) {
                    productsRecyclerView.R();
                }

            });
        } else {
            // Later pages extend the same list object the adapter already holds.
            productList.addAll(products);
            scrollListener.reset();
            productAdapter.notifyDataSetChanged();
        }
        // Counting the whole list keeps the next offset equal to what has arrived, e.g. 10 after
        // the first page and 20 after the second.
        loadedCount = productList.size();
        productsRecyclerView.setVisibility(View.VISIBLE);
        shimmerView.setVisibility(View.GONE);

        // Only an exact match stops the listener; with totalCount 0 and an empty first page it
        // stops at once.
        if (loadedCount == totalCount) {
            scrollListener.stop();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand);

        getSupportActionBar().setTitle(R.string.brand);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        productsRecyclerView = findViewById(R.id.rvProducts);
        shimmerView = findViewById(R.id.shimmer_products_view);
        // The shimmer placeholder stays until the first page arrives.
        shimmerView.setVisibility(View.VISIBLE);
        productsRecyclerView.setVisibility(View.GONE);
        RelativeLayout empty = findViewById(R.id.empty_view);
        productsRecyclerView.setEmptyView(empty);

        Intent intent = getIntent();
        if (intent.hasExtra("Brand")) {
            Brand brand = (Brand) intent.getSerializableExtra("Brand");
            brandId = brand.getBrandID();

            getSupportActionBar().setTitle(brand.getBrandName());

            shimmerView.setVisibility(View.VISIBLE);
            productsRecyclerView.setVisibility(View.GONE);

            // Passes the brand id with the BRAND product type, and this activity as listener.
            ResponseHandler productsCount = new ResponseHandler(BrandActivity.this, BrandActivity.this, ProductType.BRAND.toString(), brandId, this, false, 6);
            productsCount.send();
        }
    }

    public final void loadProducts(){
        HashMap<String, String> productsRequest = new HashMap<>();
        // id, type and offset each go through encryptAes; offset is loadedCount, so the first call
        // asks from 0.
        productsRequest.put("id", AppUtils.encryptAes(brandId));
        productsRequest.put("type", AppUtils.encryptAes(ProductType.BRAND.toString()));
        productsRequest.put("offset", AppUtils.encryptAes(String.valueOf(loadedCount)));
        new ApiTask(BrandActivity.this, BrandActivity.this, ApiUrls.PRODUCTS, productsRequest, this, false, 6).execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like Back, closing this screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
