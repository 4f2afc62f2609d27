/*
 * Handles picks and submits in SearchActivity's floating search bar. A clicked suggestion becomes
 * the active filter and restarts product loading for it, while a submitted query goes to
 * SearchActivity.requestSearchResults.
 */
package app.ui;

import android.view.View;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;
import com.fennotro.ecommerce.SearchActivity;
import com.fennotro.ecommerce.data.SearchFilter;

import app.api.response.ResponseHandler;
import app.recycler.ItemList;

public class SearchFilterListener implements FloatingSearchView.OnSearchListener {

    public final SearchActivity activity;

    public SearchFilterListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuggestionClicked(SearchSuggestion item) {
        // Suggestions must be SearchFilter instances, or this cast throws ClassCastException.
        activity.filter = (SearchFilter) item;
        // Counts and list are reset before the request so products from the previous filter are
        // not mixed with the new ones.
        activity.loadedCount = 0;
        activity.totalCount = 0;
        activity.products = new ItemList<>();
        activity.productsView.setVisibility(View.GONE);
        activity.loadingView.setVisibility(View.VISIBLE);

        // The filter's type and id fill the URL and parameter slots of the request.
        new ResponseHandler(
                activity,
                activity,
                activity.filter.getType(),
                activity.filter.getId(),
                activity,
                false,
                6
        ).send();

        activity.searchView.clearSearchFocus();
    }

    @Override
    public void onSearchAction(String query) {
        SearchActivity.requestSearchResults(activity, query);
    }
}
