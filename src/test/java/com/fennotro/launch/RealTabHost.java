package com.fennotro.launch;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost run its own code, as on a phone. Robolectric's default ShadowTabHost keeps the tabs
 * in a list of its own and never adds their indicators to the TabWidget, so a screen that reaches
 * a tab through getTabWidget() (Registration) fails. Registered in robolectric.properties.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** The tab specs' own code too (their indicator and content). */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
