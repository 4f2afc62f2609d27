/*
 * Makes the search bar's home button act as the back button by forwarding the tap to
 * SearchActivity.onBackPressed.
 */
package app.ui;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.fennotro.ecommerce.SearchActivity;

public class SearchBackListener implements FloatingSearchView.OnHomeActionClickListener {

    public final SearchActivity activity;

    public SearchBackListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onHomeClicked() {
        activity.onBackPressed();
    }
}
