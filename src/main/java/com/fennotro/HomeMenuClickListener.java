package com.fennotro;

import android.view.View;

/**
 * Every click calls c() on the activity's appUpdateManager.
 */
public class HomeMenuClickListener implements View.OnClickListener {

    public final HomeActivity activity;

    public HomeMenuClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.appUpdateManager.c();
    }
}
