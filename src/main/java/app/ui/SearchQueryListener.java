package app.ui;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.fennotro.ecommerce.SearchActivity;

/**
 * Reacts to changes in the search text.
 */
public class SearchQueryListener implements FloatingSearchView.m_2 {

    public final SearchActivity activity;

    public SearchQueryListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(String oldQuery, String newQuery) {
        // Clearing the text calls searchView.d() instead of searching. Any other text requests
        // results.
        if (newQuery.equals("")) {
            activity.searchView.d();
        } else {
            SearchActivity.requestSearchResults(activity, newQuery);
        }
    }
}
