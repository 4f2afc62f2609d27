package recharge.ui.listeners;

import com.google.android.material.tabs.TabLayout;
import com.fennotro.recharge.adisrecharge.AdisDTHChannelsActivity;

/**
 * Only onTabSelected acts, moving the pager to the tab's page. The other two do nothing.
 */
public class AdisDTHChannelsTabListener implements TabLayout.OnTabSelectedListener {
    public final AdisDTHChannelsActivity activity;

    public AdisDTHChannelsTabListener(AdisDTHChannelsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {}

    @Override
    public void onTabReselected(TabLayout.Tab tab) {}

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        activity.viewPager.setCurrentItem(tab.getPosition());
    }
}
