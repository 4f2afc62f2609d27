package app.dth.listeners;

import com.google.android.material.tabs.TabLayout;
import com.fennotro.recharge.MobilePlansActivity;

/**
 * Keeps the plans view pager in step with the tabs.
 */
public class MobilePlansTabListener implements TabLayout.d_2 {

    public final MobilePlansActivity activity;

    public MobilePlansTabListener(MobilePlansActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(TabLayout.g_2 tab) { }

    @Override
    public void b(TabLayout.g_2 tab) { }

    @Override
    public void c(TabLayout.g_2 tab) {
        // Only c acts: it moves the pager to the page at tab.d, while a and b do nothing.
        activity.viewPager.setCurrentItem(tab.d);
    }
}
