package com.fennotro;

import android.view.View;

/**
 * Every click asks the activity's appUpdateManager to install the downloaded update (completeUpdate).
 */
public class HomeMenuClickListener implements View.OnClickListener {

    public final HomeActivity activity;

    public HomeMenuClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.appUpdateManager.completeUpdate();
    }
}
