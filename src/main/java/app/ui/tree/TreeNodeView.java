/*
 * Builds a vertical node layout: a header RelativeLayout on top and an items LinearLayout below,
 * styled with a given theme. The items container starts hidden, and getNodeContainer returns the
 * header as the place for the node's own content.
 */
package app.ui.tree;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fennotro.edigital_pe.R;

public class TreeNodeView extends LinearLayout {
    public final int theme;
    public ViewGroup header;
    public LinearLayout items;

    public TreeNodeView(Context context, int aTheme) {
        super(context);
        theme = aTheme;
        setOrientation(VERTICAL);

        header = new RelativeLayout(getContext());
        // The header spans the parent's width and wraps its content height.
        header.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        header.setId(R.id.node_header);

        // The theme is applied twice: as the wrapper context's theme and as the third LinearLayout
        // constructor argument.
        ContextThemeWrapper newContext = new ContextThemeWrapper(getContext(), theme);
        items = new LinearLayout(newContext, null, theme);
        items.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        items.setId(R.id.node_items);
        items.setOrientation(LinearLayout.VERTICAL);
        // Items start GONE, so children stay hidden until the container is made visible, as
        // TreeNodeController.expand does.
        items.setVisibility(View.GONE);

        // The order of the addView calls places the header above the items.
        addView(header);
        addView(items);
    }

    public ViewGroup getNodeContainer() {
        return header;
    }
}
