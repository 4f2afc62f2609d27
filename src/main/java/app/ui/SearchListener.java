package app.ui;

import android.view.MenuItem;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.fennotro.ecommerce.SearchActivity;

/**
 * Holds only the activity reference and overrides no method.
 */
public class SearchListener implements FloatingSearchView.OnMenuItemClickListener {

    public final SearchActivity activity;

    public SearchListener(SearchActivity activity) {
        this.activity = activity;
    }

    /** The search bar has no action menu items, so a selection does nothing. */
    @Override
    public void onActionMenuItemSelected(MenuItem item) {
    }
}
