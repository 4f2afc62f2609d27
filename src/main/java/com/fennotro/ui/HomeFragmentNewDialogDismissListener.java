package com.fennotro.ui;

import android.view.View;

/**
 * Closes the one dialog passed to the constructor when the view is tapped.
 */
public class HomeFragmentNewDialogDismissListener implements View.OnClickListener {

    public final androidx.appcompat.app.b_2 dialog;

    public HomeFragmentNewDialogDismissListener(HomeFragmentNew.NewsImageDialogTask task, androidx.appcompat.app.b_2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
