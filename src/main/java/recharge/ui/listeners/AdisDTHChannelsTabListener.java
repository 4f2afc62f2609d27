package recharge.ui.listeners;

import com.google.android.material.tabs.TabLayout;
import com.fennotro.recharge.adisrecharge.AdisDTHChannelsActivity;

/**
 * Only c acts, moving the pager to page tab.d. a and b do nothing.
 */
public class AdisDTHChannelsTabListener implements TabLayout.d_2 {
    public final AdisDTHChannelsActivity activity;

    public AdisDTHChannelsTabListener(AdisDTHChannelsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(TabLayout.g_2 tab) {}

    @Override
    public void b(TabLayout.g_2 tab) {}

    @Override
    public void c(TabLayout.g_2 tab) {
        activity.viewPager.setCurrentItem(tab.d);
    }
}
