/*
 * Click handler that opens the popup menu it was built with whenever its view is tapped.
 */
package app.cart;

import android.view.View;
import android.widget.PopupMenu;

public class MenuOpenClickListener implements View.OnClickListener {
    public final PopupMenu menu;

    public MenuOpenClickListener(ProductAdapter adapter, PopupMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        menu.show();
    }
}
