package app.ui;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.fennotro.ecommerce.SearchActivity;

/**
 * Reacts to changes in the search text.
 */
public class SearchQueryListener implements FloatingSearchView.OnQueryChangeListener {

    public final SearchActivity activity;

    public SearchQueryListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSearchTextChanged(String oldQuery, String newQuery) {
        // Clearing the text clears the suggestions instead of searching. Any other text requests
        // results.
        if (newQuery.equals("")) {
            activity.searchView.clearSuggestions();
        } else {
            SearchActivity.requestSearchResults(activity, newQuery);
        }
    }
}
