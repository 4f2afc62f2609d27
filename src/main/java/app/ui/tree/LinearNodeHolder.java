/*
 * A node renderer that uses a caller-supplied LinearLayout as the container for child item views.
 * It builds no view of its own, because createView returns null.
 */
package app.ui.tree;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.tree.TreeNode;

public class LinearNodeHolder extends TreeNode.NodeRenderer {

    public final LinearLayout layout;
    public LinearNodeHolder(TreeNodeController binding, Context context, LinearLayout layout) {
        super(context);
        this.layout = layout;
    }

    @Override
    public View createView(TreeNode node, Object item) {
        return null;
    }

    @Override
    public ViewGroup getItemsView() {
        return layout;
    }
}
