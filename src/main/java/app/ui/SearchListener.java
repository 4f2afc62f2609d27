package app.ui;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.fennotro.ecommerce.SearchActivity;

/**
 * Holds only the activity reference and overrides no method.
 */
public class SearchListener implements FloatingSearchView.l_2 {

    public final SearchActivity activity;

    public SearchListener(SearchActivity activity) {
        this.activity = activity;
    }
}
