/*
 * Models a tree whose nodes each carry an arbitrary item and can render themselves as Android
 * views. addChild links the parent back and counts the children, while getChildren hands out a
 * read-only view of the list. setRenderer links a NodeRenderer and its node both ways. The
 * renderer builds the node's view lazily, wrapping the content from createView in a TreeNodeView
 * header.
 */
package app.tree;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.fennotro.edigital_pe.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.ui.tree.TreeNodeController;
import app.ui.tree.TreeNodeView;

public class TreeNode {

    public final List<TreeNode> children = new ArrayList<>();
    public Object item;
    public int count;
    public TreeNode parent;
    public NodeRenderer renderer;
    public NodeMarker marker;
    public boolean expanded;

    public TreeNode addChild(TreeNode child) {
        child.parent = this;
        // count is raised only here; adding to children directly skips it.
        count++;
        children.add(child);
        // Returns the parent, not the child, so further addChild calls chain onto the same node.
        return this;
    }

    public TreeNode(Object item) {
        this.item = item;
    }

    public List<TreeNode> getChildren() {
        return Collections.unmodifiableList(children);
    }

    public TreeNode setRenderer(NodeRenderer renderer) {
        this.renderer = renderer;
        if (renderer != null) {
            renderer.node = this;
        }
        return this;
    }

    /**
     * Told when the node's row is clicked, before the node expands or collapses.
     */
    public interface NodeMarker {
        void onNodeClick(TreeNode node, Object value);
    }

    public abstract static class NodeRenderer<E> {
        public int layoutId;
        public TreeNode node;
        public Context context;
        public TreeNodeController binding;
        public View view;

        public NodeRenderer(Context context) {
            this.context = context;
        }

        public View getView() {
            // The view is cached, so createView runs at most once per renderer.
            if (view != null) {
                return view;
            }

            // node must already be set through setRenderer; the cast to E is unchecked.
            View contentView = createView(node, (E) node.item);
            TreeNodeView v = new TreeNodeView(contentView.getContext(), layoutId);
            v.header.addView(contentView);
            view = v;
            return view;
        }

        public ViewGroup getItemsView() {
            // Finds the child container by id inside the cached view, building it first if needed.
            return (ViewGroup) getView().findViewById(R.id.node_items);
        }

        public abstract View createView(TreeNode node, E value);

        public void onExpansionChanged(boolean expanded) {
        }

    }
}
