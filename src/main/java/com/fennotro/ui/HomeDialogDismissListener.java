package com.fennotro.ui;

import android.view.View;

/**
 * Closes the dialog it was constructed with when the view is tapped.
 */
public class HomeDialogDismissListener implements View.OnClickListener {

    public final androidx.appcompat.app.b_2 dialog;

    public HomeDialogDismissListener(HomeFragment.NewsImageDialogTask task, androidx.appcompat.app.b_2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
