/*
 * Click listener that dismisses the AlertDialog given to its constructor, no matter which view it
 * is attached to.
 */
package com.fennotro.ui;

import androidx.appcompat.app.AlertDialog;
import android.view.View;

public class HomeFragmentNewDialogDismissListener implements View.OnClickListener {

    public final AlertDialog dialog;

    public HomeFragmentNewDialogDismissListener(HomeFragmentNew.NewsImageDialogTask task, AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
