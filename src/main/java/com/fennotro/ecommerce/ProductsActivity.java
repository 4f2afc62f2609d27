/*
 * Shows the products handed over in the launching intent as a two-column grid. The shimmer
 * placeholder is shown and the list hidden first; the grid is built and the two swapped only when
 * both the Title and ProductList extras are present, so without them the placeholder stays. The
 * products go into an ItemList drawn by a ProductAdapter, which sits inside a MergeAdapter that
 * the grid uses.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.ecommerce.data.EmptyRecyclerView;
import com.fennotro.ecommerce.data.Product;
import com.fennotro.edigital_pe.R;

import java.util.ArrayList;
import java.util.Collections;

import app.ui.ProductsAdapterObserver;

import app.cart.ProductAdapter;

import app.recycler.MergeAdapter;
import app.recycler.ItemList;

public class ProductsActivity extends AppCompatActivity {

    public MergeAdapter adapter;
    public ItemList<Product> productItems;
    public EmptyRecyclerView productsList;
    public ShimmerFrameLayout shimmerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products);

        getSupportActionBar().setTitle(R.string.products);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        productsList = findViewById(R.id.rvProducts);
        shimmerView = findViewById(R.id.shimmer_products_view);
        shimmerView.setVisibility(View.VISIBLE);
        productsList.setVisibility(View.GONE);

        Intent intent = getIntent();
        if (intent.hasExtra("Title") && intent.hasExtra("ProductList")) {
            getSupportActionBar().setTitle(intent.getStringExtra("Title"));

            // The cast is unchecked, so the ProductList extra must be a serialized ArrayList of
            // Product.
            ArrayList<Product> products = (ArrayList<Product>) intent.getSerializableExtra("ProductList");

            adapter = new MergeAdapter();
            productsList.setAdapter(adapter);

            GridLayoutManager gridLayoutManager = new GridLayoutManager(ProductsActivity.this, 2);
            // Span sizes come from the merge adapter's lookup, and setSpanCount below gives it the
            // grid's count of 2.
            gridLayoutManager.setSpanSizeLookup(adapter.spanSizeLookup);
            productsList.setHasFixedSize(true);
            productsList.setLayoutManager(gridLayoutManager);
            productItems = new ItemList<>();
            productItems.addAll(products);
            ProductAdapter productAdapter = new ProductAdapter(ProductsActivity.this, ProductsActivity.this, R.layout.product_view_2, adapter, productItems);
            // The product adapter is registered with the merge adapter, and the same productItems
            // list is then added as its section.
            Collections.addAll(adapter.itemAdapters, productAdapter);
            adapter.setSpanCount(gridLayoutManager.getSpanCount());
            adapter.addSection(productItems);
            // The observer is given this activity and is told of each change in the adapter's
            // data.
            adapter.registerAdapterDataObserver(new ProductsAdapterObserver(this));

            productsList.setVisibility(View.VISIBLE);
            shimmerView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
