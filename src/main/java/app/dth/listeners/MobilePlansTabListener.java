package app.dth.listeners;

import com.google.android.material.tabs.TabLayout;
import com.fennotro.recharge.MobilePlansActivity;

/**
 * Keeps the plans view pager in step with the tabs.
 */
public class MobilePlansTabListener implements TabLayout.OnTabSelectedListener {

    public final MobilePlansActivity activity;

    public MobilePlansTabListener(MobilePlansActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) { }

    @Override
    public void onTabReselected(TabLayout.Tab tab) { }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Only onTabSelected acts: it moves the pager to the tab's page; the other two do nothing.
        activity.viewPager.setCurrentItem(tab.getPosition());
    }
}
