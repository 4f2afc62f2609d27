/*
 * Shows the popup menu passed at construction each time the view is clicked. The menu's anchor and
 * items are set by whoever built it.
 */
package app.ui.handlers;

import android.view.View;
import android.widget.PopupMenu;

import com.fennotro.ui.EcommerceFragmentNew;

public class PopupMenuShowListener implements View.OnClickListener {
    public final PopupMenu menu;

    public PopupMenuShowListener(EcommerceFragmentNew fragment, PopupMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View view) {
        menu.show();
    }
}
