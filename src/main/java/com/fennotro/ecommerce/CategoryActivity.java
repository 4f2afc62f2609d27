/*
 * Shows one category: a strip of its subcategories and a two-column product grid loaded page by
 * page. Everything loads only when both the CategoryID and CategoryName extras are present.
 * onQuantityChanged stores the product total and requests a page. onProductsLoaded builds the
 * adapter and scroll listener on the first page and appends later pages. productOffset tracks how
 * many products are loaded and is sent as the offset of the next request, and loading stops once
 * it equals totalProducts.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.ecommerce.data.EmptyRecyclerView;
import com.fennotro.ecommerce.data.Product;
import com.fennotro.ecommerce.data.SubCategory;
import com.fennotro.edigital_pe.R;

import app.recycler.ItemAdapter;
import app.recycler.ItemList;
import app.recycler.MergeAdapter;
import app.ui.SubCategoryClickListener;
import app.network.ApiTask;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.paging.EndlessScrollListener;
import app.api.response.ResponseHandler;
import app.cart.ProductAdapter;
import shop.ProductListType;
import app.cart.ProductsListener;
import app.cart.QuantityListener;
import app.cart.SubCategoriesListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class CategoryActivity extends AppCompatActivity implements SubCategoriesListener, QuantityListener, ProductsListener {

    public LinearLayout subCategoryLayout;
    public EmptyRecyclerView productsView;
    public ShimmerFrameLayout productsShimmerView, subCategoryShimmerView;
    public MergeAdapter productAdapter;
    public EndlessScrollListener loadMoreAdapter;
    /**
     * Zero means the next reply is treated as the first page and rebuilds the grid.
     */
    public int productOffset = 0;
    /**
     * Set by onQuantityChanged. Further pages are asked for only while fewer products than this
     * are loaded.
     */
    public int totalProducts = 0;
    public ItemList<Product> products = new ItemList<>();
    /**
     * Replaced by the CategoryID extra. Every products request sends it.
     */
    public String categoryId = "0";

    @Override
    public void onProductsLoaded(ArrayList<Product> newProducts) {
        if(productOffset == 0) {
            productAdapter = new MergeAdapter();
            productsView.setAdapter(productAdapter);
            // Two columns. The merge adapter's span lookup decides how many columns each item
            // takes.
            GridLayoutManager manager = new GridLayoutManager(this, 2);
            manager.setSpanSizeLookup(productAdapter.spanSizeLookup);

            productsView.setHasFixedSize(true);
            productsView.setLayoutManager(manager);

            products = new ItemList<>();
            products.addItems(newProducts);

            // One ProductAdapter section shares the products list, so later appends to that list
            // show up in the grid.
            ItemAdapter[] adapters = {new ProductAdapter(this, this, R.layout.product_view_2, productAdapter, products)};
            Collections.addAll(productAdapter.sections, adapters);

            int p = manager.getSpanCount();
            productAdapter.setSpanCount(p);
            productAdapter.setItems(products);

            // The page number is not used. Loading is gated only on the loaded count being below
            // totalProducts.
            loadMoreAdapter = new EndlessScrollListener(productsView, R.layout.item_loading) {
                @Override
                public void onLoadMore(int page) {
                    if (products.count() < totalProducts) {
                        loadProducts();
                    }
                }
            };

            productAdapter.setLoadMoreListener(loadMoreAdapter);

            // Any change to the adapter rechecks whether the empty view should show.
            productAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    productsView.updateEmptyView();
                }

                @Override
                public void onItemRangeChanged(int i, int i1) {
                    productsView.updateEmptyView();
                }

                @Override
                public void onItemRangeChanged(int i, int i1, Object o) {
                    onItemRangeChanged(i, i1);
                    productsView.updateEmptyView();
                }

                @Override
                public void onItemRangeInserted(int i, int i1) {
                    productsView.updateEmptyView();
                }

                @Override
                public void onItemRangeRemoved(int i, int i1) {
                    productsView.updateEmptyView();
                }
            });

        } else {
            // Later pages extend the same list. finishLoading ends the listener's current load
            // before the grid is redrawn.
            products.addItems(newProducts);
            loadMoreAdapter.finishLoading();

            productAdapter.notifyDataSetChanged();
        }

        // E.g. a first page of 20 products sets the offset to 20, which the next loadProducts
        // sends.
        productOffset = products.count();

        productsView.setVisibility(View.VISIBLE);
        productsShimmerView.setVisibility(View.GONE);

        // With a total of 45 and pages of 20, 20 and 5, the offset reaches 45 here and loading
        // more is turned off. This only fires on an exact match.
        if (productOffset == totalProducts) {
            loadMoreAdapter.disableLoadMore();
        }
    }

    public final void loadProducts() {
        HashMap<String, String> request = new HashMap<>();
        // Each field is encrypted with AppUtils.encryptAes, including the current offset.
        request.put("id", AppUtils.encryptAes(categoryId));
        request.put("type", AppUtils.encryptAes(ProductListType.CATEGORY.toString()));
        request.put("offset", AppUtils.encryptAes(String.valueOf(productOffset)));
        new ApiTask(this, this, ApiUrls.PRODUCTS, request, this, false, 6).start();
    }

    @Override
    public void onSubCategoriesLoaded(ArrayList<SubCategory> subCategoryList) {
        // The strip is cleared and rebuilt from the whole reply, one tappable row per subcategory.
        subCategoryLayout.removeAllViews();
        for (int i = 0; i < subCategoryList.size(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.sub_category_view_1, null);
            ImageView ivSubCategoryImage = (ImageView) view.findViewById(R.id.ivSubCategoryImage);
            TextView tvSubCategoryName = (TextView) view.findViewById(R.id.tvSubCategoryName);

            SubCategory subCategory = subCategoryList.get(i);
            tvSubCategoryName.setText(subCategory.getSubCategoryName());

            AppUtils.loadImageUrl(this, ivSubCategoryImage, subCategory.getSubCategoryImage());

            view.setOnClickListener(new SubCategoryClickListener(this, subCategory));

            subCategoryLayout.addView(view);
        }

        subCategoryShimmerView.setVisibility(View.GONE);
        subCategoryLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onQuantityChanged(Integer productCount) {
        // The total is stored before requesting, so the scroll listener's check has it. Each call
        // sends a request at the current offset.
        totalProducts = productCount;
        loadProducts();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        getSupportActionBar().setTitle(R.string.category);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        subCategoryLayout = (LinearLayout) findViewById(R.id.llSubCategory);
        productsView = (EmptyRecyclerView) findViewById(R.id.rvProducts);
        productsShimmerView = (ShimmerFrameLayout) findViewById(R.id.shimmer_products_view);
        subCategoryShimmerView = (ShimmerFrameLayout) findViewById(R.id.shimmer_sub_category_view);
        RelativeLayout emptyView = (RelativeLayout) findViewById(R.id.empty_view);

        // The recycler shows this view whenever it has no items, rechecked through the adapter
        // observer.
        productsView.setEmptyView(emptyView);

        Intent i = getIntent();
        // Without both extras nothing is requested, and the grid keeps its layout defaults.
        if (i.hasExtra("CategoryID") && i.hasExtra("CategoryName")) {
            categoryId = i.getStringExtra("CategoryID");
            String categoryName = i.getStringExtra("CategoryName");
            getSupportActionBar().setTitle(categoryName);

            subCategoryShimmerView.setVisibility(View.VISIBLE);
            subCategoryLayout.setVisibility(View.GONE);

            HashMap<String, String> request = new HashMap<>();
            request.put("category_id", AppUtils.encryptAes(categoryId));
            ResponseHandler responseHandler = new ResponseHandler(this, this, ApiUrls.SUB_CATEGORIES, request, this, false, 7);
            responseHandler.send();

            productsShimmerView.setVisibility(View.VISIBLE);
            productsView.setVisibility(View.GONE);

            // A second request goes out with the CATEGORY list type and the plain category ID. The
            // grid stays behind its shimmer until onProductsLoaded runs.
            responseHandler = new ResponseHandler(this, this, ProductListType.CATEGORY.toString(), categoryId, this, false, 6);
            responseHandler.send();
        }

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
