/*
 * Renders any tree node item as a plain TextView holding its string form. Expansion changes leave
 * the view unchanged.
 */
package app.ui.adapters;

import android.view.View;
import android.widget.TextView;

import app.tree.TreeNode;

public class TextItemViewFactory extends TreeNode.NodeRenderer<Object> {
    @Override
    public View createView(TreeNode node, Object item) {
        TextView textView = new TextView(context);
        // String.valueOf shows a null item as the text "null".
        textView.setText(String.valueOf(item));
        return textView;
    }

    @Override
    public void onExpansionChanged(boolean isExpanded) {
    }

    protected TextItemViewFactory() {
        super(null);
    }
}
