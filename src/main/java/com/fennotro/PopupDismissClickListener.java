/*
 * Closes the given PopupWindow whenever the view this listener is set on is clicked.
 */
package com.fennotro;

import android.view.View;
import android.widget.PopupWindow;

public class PopupDismissClickListener implements View.OnClickListener {
    public final PopupWindow popupWindow;

    public PopupDismissClickListener(HomeActivity activity, PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    @Override
    public void onClick(View v) {
        popupWindow.dismiss();
    }
}
