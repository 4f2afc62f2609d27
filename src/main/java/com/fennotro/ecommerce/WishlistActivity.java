/*
 * Loads the wishlist products in one request and shows them in a two-column grid. A shimmer
 * placeholder shows until they arrive, and an empty view shows when there are none. onCreate sends
 * the request with this activity as the products listener, and onProductsLoaded builds the adapter
 * from the reply. There is no paging, so each reply replaces the adapter and list outright.
 */
package com.fennotro.ecommerce;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.ecommerce.data.EmptyRecyclerView;
import com.fennotro.ecommerce.data.Product;
import com.fennotro.edigital_pe.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import app.cart.ProductAdapter;
import app.cart.ProductsListener;
import app.network.ApiTask;
import app.network.ApiUrls;
import app.recycler.ItemList;
import app.recycler.MergeAdapter;
import app.ui.WishlistDataObserver;

public class WishlistActivity extends AppCompatActivity implements ProductsListener {

    public ShimmerFrameLayout loadingView;
    public EmptyRecyclerView productsView;

    public MergeAdapter adapter;
    public ItemList<Product> products;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wishlist);

        getSupportActionBar().setTitle(R.string.my_wishlist);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        productsView = findViewById(R.id.rvProducts);
        loadingView = findViewById(R.id.shimmer_products_view);
        RelativeLayout emptyView = findViewById(R.id.empty_view);

        productsView.setEmptyView(emptyView);

        loadingView.setVisibility(View.VISIBLE);
        productsView.setVisibility(View.GONE);

        HashMap<String, String> params = new HashMap<>();

        ApiTask apiTask = new ApiTask(this, this, ApiUrls.WISHLIST_PRODUCTS, params, this, false, 6);
        apiTask.execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation acts like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onProductsLoaded(ArrayList<Product> data) {
        // Every call builds a fresh adapter and list, so a second reply replaces the first instead
        // of appending to it.
        adapter = new MergeAdapter();
        productsView.setAdapter(adapter);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setSpanSizeLookup(adapter.spanSizeLookup);
        productsView.setHasFixedSize(true);
        productsView.setLayoutManager(layoutManager);

        products = new ItemList<>();
        products.addItems(data);

        // The ProductAdapter is the only section of the merged adapter and shares the same product
        // list.
        Collections.addAll(adapter.sections, new ProductAdapter(this, this, R.layout.product_view_2, adapter, products));

        adapter.setSpanCount(layoutManager.getSpanCount());
        adapter.setItems(products);

        // Registered on each newly built adapter, so only the current adapter carries it.
        adapter.registerAdapterDataObserver(new WishlistDataObserver(WishlistActivity.this));

        // The grid replaces the shimmer as soon as a reply arrives, even when it holds no
        // products.
        productsView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }
}
