package recharge.ui.listeners;

import com.google.android.material.tabs.TabLayout;
import com.fennotro.recharge.adisrecharge.AdisDTHPlansActivity;

/**
 * Only c acts, moving the pager to page tab.d. a and b do nothing.
 */
public class AdisDTHPlansTabListener implements TabLayout.d_2 {
    public final AdisDTHPlansActivity activity;

    public AdisDTHPlansTabListener(AdisDTHPlansActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(TabLayout.g_2 tab) {
    }

    @Override
    public void b(TabLayout.g_2 tab) {
    }

    @Override
    public void c(TabLayout.g_2 tab) {
        activity.viewPager.setCurrentItem(tab.d);
    }
}
