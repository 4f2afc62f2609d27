/*
 * Click listener that closes the AlertDialog passed to its constructor, whichever view it is
 * attached to.
 */
package com.fennotro.ui;

import androidx.appcompat.app.AlertDialog;
import android.view.View;

public class HomeDialogDismissListener implements View.OnClickListener {

    public final AlertDialog dialog;

    public HomeDialogDismissListener(HomeFragment.NewsImageDialogTask task, AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
