/*
 * Shows one sub-category passed in the launch intent, as a row of its brands and a paged
 * two-column grid of its products. onCreate sends a brands request, whose array reply onResponse
 * turns into brand views. It also starts product loading through ResponseHandler with the
 * SUBCATEGORY type and the sub-category id. From there the products follow the same path as search
 * results. onQuantityChanged records the total and asks for the first page, onProductsLoaded
 * builds or extends the grid, and the scroll listener calls loadNextPage while products remain.
 * subCategoryId, loadedCount and totalCount tie these calls together.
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
import com.fennotro.ecommerce.data.Brand;
import com.fennotro.ecommerce.data.EmptyRecyclerView;
import com.fennotro.ecommerce.data.Product;
import com.fennotro.ecommerce.data.SubCategory;
import com.fennotro.edigital_pe.R;

import app.api.response.ResponseHandler;
import app.cart.ProductAdapter;
import app.cart.ProductsListener;
import app.cart.QuantityListener;
import cart.SearchType;
import app.network.ApiRequest;
import app.network.ApiTask;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.ResponseListener2;
import app.paging.EndlessScrollListener;
import app.recycler.ItemList;
import app.recycler.MergeAdapter;
import app.ui.BrandClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubCategoryActivity extends AppCompatActivity implements ResponseListener2, QuantityListener, ProductsListener {

    /**
     * Holds one inflated brand view for each brand in the latest brands reply.
     */
    public LinearLayout brandsContainer;
    public EmptyRecyclerView productsView;
    public ShimmerFrameLayout loadingView;

    public MergeAdapter adapter;
    public EndlessScrollListener loadMoreListener;

    /**
     * Number of products held so far. It is the next page's offset, and 0 marks that no grid has
     * been built.
     */
    public int loadedCount = 0;
    /**
     * Total from onQuantityChanged; paging stops once this many products are held.
     */
    public int totalCount = 0;

    public ItemList<Product> products = new ItemList<>();
    /**
     * Sent as the id of every product request; it stays "0" when the intent carries no SubCategory
     * extra.
     */
    public String subCategoryId = "0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_category);
        // This generic title shows until the sub-category's own name replaces it.
        getSupportActionBar().setTitle(R.string.sub_category);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        brandsContainer = findViewById(R.id.llBrands);
        productsView = findViewById(R.id.rvProducts);
        loadingView = findViewById(R.id.shimmer_products_view);
        RelativeLayout emptyView = findViewById(R.id.empty_view);

        productsView.setEmptyView(emptyView);

        Intent intent = getIntent();
        // Without this extra no request is sent, and the list and loading views keep their layout
        // visibility.
        if (intent.hasExtra("SubCategory")) {
            SubCategory data = (SubCategory) intent.getSerializableExtra("SubCategory");

            // Stored before any request so that loadNextPage can reuse it for every page.
            subCategoryId = data.getSubCategoryID();
            getSupportActionBar().setTitle(data.getSubCategoryName());

            HashMap<String, String> params = new HashMap<>();
            params.put("sub_category_id", AppUtils.encryptAes(data.getSubCategoryID()));

            ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.SUB_CATEGORY_BRANDS, params, this, false);
            apiRequest.execute();

            // The shimmer placeholder shows until onProductsLoaded swaps it for the grid.
            loadingView.setVisibility(View.VISIBLE);
            productsView.setVisibility(View.GONE);

            new ResponseHandler(this, this, SearchType.SUBCATEGORY.toString(), subCategoryId, this, false, 6).send();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation acts like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Responses flagged isError are ignored. Any other response is read as a JSON array of
        // brands.
        if (!isError) {
            ArrayList<Brand> brands = new ArrayList<>();
            // The catch wraps the whole loop, so one malformed brand ends parsing there while the
            // brands read before it are still shown.
            try {
                JSONArray array = new JSONArray(response);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);

                    String brandID = object.getString("brand_id");
                    String brandName = object.getString("brand_name");
                    String brandImage = object.getString("brand_img");

                    brands.add(new Brand(brandID, brandName, brandImage));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Old brand views are cleared first so that a repeated reply replaces the row instead
            // of doubling it; an empty array leaves the row empty.
            brandsContainer.removeAllViews();
            for (int i = 0; i < brands.size(); i++) {
                View view = LayoutInflater.from(SubCategoryActivity.this).inflate(R.layout.brand_view, null);
                ImageView ivBrandImage = view.findViewById(R.id.ivBrandImage);
                TextView tvBrandName = view.findViewById(R.id.tvBrandName);

                Brand brand = brands.get(i);

                tvBrandName.setText(brand.getBrandName());
                // The image source is the brand_img value read from the reply.
                AppUtils.loadPlaceholderImage(SubCategoryActivity.this, ivBrandImage, brand.getBrandImage());

                // Each view gets its own listener bound to that brand.
                view.setOnClickListener(new BrandClickListener(SubCategoryActivity.this, brand));

                brandsContainer.addView(view);
            }
        }
    }

    @Override
    public void onProductsLoaded(ArrayList<Product> data) {
        // First page: this builds the adapter, grid and paging listener, and later pages only
        // append. A first reply with no products keeps the count at 0, so the next reply rebuilds
        // everything.
        if (loadedCount == 0) {
            adapter = new MergeAdapter();
            productsView.setAdapter(adapter);

            GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
            // The adapter's span lookup decides how many of the two columns each item takes.
            layoutManager.setSpanSizeLookup(adapter.spanSizeLookup);
            productsView.setHasFixedSize(true);
            productsView.setLayoutManager(layoutManager);

            products = new ItemList<>();
            products.addItems(data);

            Collections.addAll(adapter.sections, new ProductAdapter(SubCategoryActivity.this, SubCategoryActivity.this, R.layout.product_view_2, adapter, products));

            adapter.setSpanCount(layoutManager.getSpanCount());
            adapter.setItems(products);

            // Asked for more items while scrolling. With 30 total and 12 held, it calls
            // loadNextPage, which requests offset 12.
            loadMoreListener = new EndlessScrollListener(productsView, R.layout.item_loading) {
                @Override
                public void onLoadMore(int current_page) {
                    if (products.getCount() < totalCount) // Only load more if any items left for load
                        loadNextPage();
                }
            };
            adapter.setLoadMoreListener(loadMoreListener);

            // Each adapter change re-runs checkIfEmpty so that the empty view set in onCreate
            // follows the list contents.
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    productsView.checkIfEmpty();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    productsView.checkIfEmpty();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    onItemRangeChanged(positionStart, itemCount);
                    productsView.checkIfEmpty();
                }

                @Override
                public void onItemRangeInserted(int fromPosition, int toPosition) {
                    productsView.checkIfEmpty();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    productsView.checkIfEmpty();
                }
            });
        } else {
            // Appends to the list the ProductAdapter already holds, ends the loading state and
            // redraws the grid.
            products.addItems(data);
            loadMoreListener.finishLoading();
            adapter.notifyDataSetChanged();
        }

        // Next offset: after a first page of 12 items, loadedCount is 12.
        loadedCount = products.getCount();

        productsView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);

        // This needs exact equality. With 30 total and pages of 12, 12 and 6, paging is disabled
        // after the third reply.
        if (loadedCount == totalCount) // All items loaded
            loadMoreListener.disableLoadMore();
    }

    @Override
    public void onQuantityChanged(Integer quantity) {
        // The total is stored before the first page is requested, because the paging checks
        // compare against it.
        totalCount = quantity;
        loadNextPage();
    }

    public final void loadNextPage() {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", AppUtils.encryptAes(subCategoryId));
        // The type is always SUBCATEGORY here, matching the ResponseHandler call in onCreate.
        params.put("type", AppUtils.encryptAes(SearchType.SUBCATEGORY.toString()));
        params.put("offset", AppUtils.encryptAes(String.valueOf(loadedCount)));

        ApiTask apiTask = new ApiTask(this, this, ApiUrls.PRODUCTS_BY_FILTER, params, this, false, 6);
        apiTask.execute();
    }
}
