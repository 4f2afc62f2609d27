/*
 * Click listener that closes the AlertDialog passed to its constructor, whatever view it is set
 * on.
 */
package com.fennotro.ui;

import androidx.appcompat.app.AlertDialog;
import android.view.View;

public class HomeFragment1DialogDismissListener implements View.OnClickListener {

    public final AlertDialog dialog;

    public HomeFragment1DialogDismissListener(HomeFragment1.AlertImageTask task, AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
