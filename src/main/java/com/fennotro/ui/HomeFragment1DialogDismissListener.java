package com.fennotro.ui;

import android.view.View;

/**
 * Closes the one dialog passed to the constructor when the view is tapped.
 */
public class HomeFragment1DialogDismissListener implements View.OnClickListener {

    public final androidx.appcompat.app.b_2 dialog;

    public HomeFragment1DialogDismissListener(HomeFragment1.AlertImageTask task, androidx.appcompat.app.b_2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
