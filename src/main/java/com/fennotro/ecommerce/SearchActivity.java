/*
 * Lets the user type or speak a query, shows matching suggestions, and pages the products for a
 * chosen suggestion into a two-column grid. requestSearchResults sends queries of three or more
 * characters to the suggestions endpoint with this activity as listener, and onResponse turns a
 * suggestion array into SearchFilter entries. Product loading runs through onQuantityChanged,
 * which stores the total and asks for the first page via loadNextPage. onProductsLoaded then
 * builds the grid on the first page and appends later ones. loadedCount, totalCount and products
 * are shared by these callbacks and by the scroll listener.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.ecommerce.data.EmptyRecyclerView;
import com.fennotro.ecommerce.data.Product;
import com.fennotro.ecommerce.data.SearchFilter;
import com.fennotro.edigital_pe.R;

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
import app.ui.SearchBackListener;
import app.ui.SearchFilterListener;
import app.ui.SearchListener;
import app.ui.SearchQueryListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity implements ResponseListener2, QuantityListener, ProductsListener {

    public EmptyRecyclerView productsView;
    public ShimmerFrameLayout loadingView;
    public FloatingSearchView searchView;

    /**
     * Current selection whose id and type loadNextPage sends; it must be set before any product
     * page is requested, because loadNextPage reads it without a check.
     */
    public SearchFilter filter;

    public MergeAdapter adapter;
    public EndlessScrollListener loadMoreListener;

    /**
     * Number of products held so far. It is the offset of the next page, and its value 0 tells
     * onProductsLoaded that no grid exists yet.
     */
    public int loadedCount = 0;
    /**
     * Total product count from onQuantityChanged; paging stops once the loaded count reaches it.
     */
    public int totalCount = 0;

    public ItemList<Product> products = new ItemList<>();

    /**
     * Request code that onActivityResult matches to pick out speech recognition results.
     */
    public int speechRequestCode = 3012;

    public static final int zero = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        productsView = findViewById(R.id.rvProducts);
        loadingView = findViewById(R.id.shimmer_products_view);
        searchView = findViewById(R.id.floating_search_view);
        RelativeLayout emptyView = findViewById(R.id.empty_view);

        productsView.setEmptyView(emptyView);
        productsView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);

        searchView.setSearchFocused(true);
        searchView.setOnQueryChangeListener(new SearchQueryListener(this));
        searchView.setOnSearchListener(new SearchFilterListener(this));
        searchView.setOnHomeActionClickListener(new SearchBackListener(this));
        searchView.setOnMenuItemClickListener(new SearchListener(this));
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // The progress indicator is hidden for every reply, error or not, so it does not stay on
        // after requestSearchResults showed it.
        searchView.hideProgress();
        // Responses flagged isError are otherwise ignored here. Any other response is read as a
        // JSON array of suggestions.
        if (!isError) {
            ArrayList<SearchFilter> suggestions = new ArrayList<>();
            // The catch wraps the whole loop, so a malformed entry ends parsing there while the
            // suggestions read before it are still shown.
            try {
                JSONArray jsonArray = new JSONArray(response);
                for(int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    String id = object.getString("id");
                    String name = object.getString("name");
                    String type = object.getString("type");

                    // A type outside the four cases keeps this empty string, and the entry is
                    // still added rather than skipped.
                    String suggestionType = "";
                    switch (type) {
                        case "CATEGORY":
                            suggestionType = SearchType.CATEGORY.toString();
                            break;
                        case "SUBCATEGORY":
                            suggestionType = SearchType.SUBCATEGORY.toString();
                            break;
                        case "BRAND":
                            suggestionType = SearchType.BRAND.toString();
                            break;
                        case "PRODUCT":
                            suggestionType = SearchType.PRODUCT.toString();
                            break;
                    }

                    suggestions.add(new SearchFilter(id, name, suggestionType));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Replaces the shown suggestions in one step; an empty array clears them.
            searchView.swapSuggestions(suggestions);
        }
    }

    @Override
    public void onProductsLoaded(ArrayList<Product> data) {
        // A zero count means no product is held yet, so the adapter, grid and paging listener are
        // built here and later pages only append. If the first reply was empty, the count stays 0
        // and the next reply rebuilds everything.
        if (loadedCount == zero) {
            adapter = new MergeAdapter();
            productsView.setAdapter(adapter);

            // Two columns, with the adapter's span lookup deciding how many columns each item
            // takes.
            GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
            layoutManager.setSpanSizeLookup(adapter.spanSizeLookup);
            productsView.setHasFixedSize(true);
            productsView.setLayoutManager(layoutManager);

            products = new ItemList<>();
            products.addItems(data);

            Collections.addAll(adapter.sections, new ProductAdapter(SearchActivity.this, SearchActivity.this, R.layout.product_view_2, adapter, products));

            // Gives the adapter the column count so its span lookup matches the layout manager.
            adapter.setSpanCount(layoutManager.getSpanCount());
            adapter.setItems(products);

            // Asked for more items while scrolling. With 25 total and 10 held, it calls
            // loadNextPage, which requests offset 10; once all 25 are held, it does nothing.
            loadMoreListener = new EndlessScrollListener(productsView, R.layout.item_loading) {
                @Override
                public void onLoadMore(int current_page) {
                    if (products.getCount() < totalCount) { // Only load more if any items left for load
                        loadNextPage();
                    }
                }
            };
            adapter.setLoadMoreListener(loadMoreListener);

            // Each kind of adapter change re-runs checkIfEmpty so that the empty view set in
            // onCreate follows the list contents.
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
            // Appends to the same list the ProductAdapter already holds, ends the loading state
            // and redraws the whole grid.
            products.addItems(data);
            loadMoreListener.finishLoading();
            adapter.notifyDataSetChanged();
        }

        // The new count becomes the next request's offset: after two pages of 10, loadedCount is
        // 20.
        loadedCount = products.getCount();

        productsView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);

        // This needs exact equality. With 25 total and pages of 10, 10 and 5, it fires after the
        // third page. A total of 0 with an empty first page also matches and turns paging off at
        // once.
        if (loadedCount == totalCount) // All items loaded
            loadMoreListener.disableLoadMore();
    }

    @Override
    public void onQuantityChanged(Integer quantity) {
        // The total is stored before the first page is requested, because onProductsLoaded and the
        // scroll check both compare against it.
        totalCount = quantity;
        loadNextPage();
    }

    public final void loadNextPage() {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", AppUtils.encryptAes(filter.getId()));
        params.put("type", AppUtils.encryptAes(filter.getType()));
        // The offset skips the products already held, so each call asks for the page after them.
        params.put("offset", AppUtils.encryptAes(String.valueOf(loadedCount)));

        ApiTask apiTask = new ApiTask(this, this, ApiUrls.PRODUCTS_BY_FILTER, params, this, false, 6);
        apiTask.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful reply to the speech request that carries data is used; any other
        // result passes through untouched.
        if(requestCode == this.speechRequestCode && resultCode == RESULT_OK && data != null) {
            List<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

            // The first recognition result becomes the search text, and the field is focused
            // again.
            searchView.setSearchText(results.get(0));
            searchView.setSearchFocused(true);
        }
    }

    /**
     * Queries shorter than three characters send nothing and leave the current suggestions: "ab"
     * is skipped and "abc" is sent, AES-encrypted, as the string parameter.
     */
    public static void requestSearchResults(SearchActivity activity, String query) {
        if (query.length() >= 3) {
            activity.searchView.showProgress();

            HashMap<String, String> params = new HashMap<>();
            params.put("string", AppUtils.encryptAes(query));

            ApiRequest apiRequest = new ApiRequest(activity, activity, ApiUrls.SEARCH_SUGGESTIONS, params, activity, false);
            apiRequest.execute();
        }
    }
}
