/*
 * Moves AdisMobilePlansActivity's view pager to the index of the selected tab. This works only
 * while the tabs and the pager's pages have the same order and count.
 */
package recharge.ui.listeners;

import com.google.android.material.tabs.TabLayout;
import com.fennotro.recharge.adisrecharge.AdisMobilePlansActivity;

/**
 * Keeps the plans view pager of AdisMobilePlansActivity in step with the tabs, as
 * app.dth.listeners.MobilePlansTabListener does for MobilePlansActivity. Only onTabSelected acts.
 */
public class MobilePlanTabListener implements TabLayout.OnTabSelectedListener {
    public final AdisMobilePlansActivity activity;

    public MobilePlanTabListener(AdisMobilePlansActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {}

    @Override
    public void onTabReselected(TabLayout.Tab tab) {}

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The tab index is used directly as the page index, so choosing the third tab (position 2)
        // shows page 2.
        activity.viewPager.setCurrentItem(tab.getPosition());
    }
}
