/*
 * Shows and hides the children of TreeNode objects by filling each node renderer's item container
 * with child views and toggling its visibility, optionally with height animations. holderOf
 * supplies one TextItemViewFactory renderer per node and binds it to this controller. addNodeView
 * places a node's view in a container and wires clicks to toggle it. expand and collapse set
 * node.expanded, notify the renderer and recurse into children.
 */
package app.ui.tree;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.tree.TreeNode;
import app.ui.adapters.TextItemViewFactory;

import com.fennotro.reports.MyDownlineLoadListener;

import java.lang.reflect.Constructor;

public class TreeNodeController {

    /**
     * indent becomes a renderer's layoutId when that is not positive. With animateChanges false,
     * expand and collapse only switch visibility.
     */
    public int indent = 0;
    public boolean animateChanges = false;

    public TreeNode root;
    public Context context;
    public boolean animating;

    public TreeNodeController(Context context, TreeNode root) {
        this.root = root;
        this.context = context;
    }

    public final void expand(TreeNode node, boolean expandChilds) {
        node.expanded = true;

        TreeNode.NodeRenderer holder = holderOf(node);
        // Child views are rebuilt on every expand, so views left from an earlier expansion are
        // removed first.
        holder.getItemsView().removeAllViews();
        holder.onExpansionChanged(true);

        for (TreeNode nd : node.getChildren()) {
            addNodeView(holder.getItemsView(), nd);

            // A child still marked expanded is reopened, which restores the earlier subtree state;
            // expandChilds true opens the whole subtree.
            if (nd.expanded || expandChilds) {
                expand(nd, expandChilds);
            }
        }

        if (animateChanges) {
            final View view = holder.getItemsView();
            // Measuring at exactly the parent's width lets wrapped content report its real height.
            // When the parent is not a View the width is left unspecified.
            final int widthSpec = view.getParent() instanceof View
                    ? View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            final int height = view.getMeasuredHeight();

            ExpandAnimation expandAni = new ExpandAnimation(view, height);
            // The duration is the height in dp used as milliseconds: 480 px at density 3 gives 160
            // ms.
            expandAni.setDuration((int) (height / view.getContext().getResources().getDisplayMetrics().density));
            // Height is zeroed before the container is made visible, so the first frame does not
            // show it at full size.
            view.getLayoutParams().height = 0;
            view.setVisibility(View.VISIBLE);
            view.startAnimation(expandAni);
        } else {
            holder.getItemsView().setVisibility(View.VISIBLE);
        }
    }

    public final void collapse(TreeNode node, boolean collapseChilds) {
        node.expanded = false;

        TreeNode.NodeRenderer holder = holderOf(node);

        if (animateChanges) {
            final View view = holder.getItemsView();
            // Uses the height from the last measure pass rather than measuring again.
            final int height = view.getMeasuredHeight();

            CollapseAnimation collapseAni = new CollapseAnimation(view, height);
            collapseAni.setDuration((int) (height / view.getContext().getResources().getDisplayMetrics().density));
            view.startAnimation(collapseAni);
        } else {
            holder.getItemsView().setVisibility(View.GONE);
        }

        // The renderer is notified after hiding, or after the collapse animation has started.
        holder.onExpansionChanged(false);

        // Without collapseChilds, children keep their expanded flag and reopen the next time this
        // node expands.
        if (collapseChilds) {
            for (TreeNode nd : node.getChildren()) {
                collapse(nd, collapseChilds);
            }
        }
    }

    public final void addNodeView(ViewGroup container, final TreeNode n) {
        View view = holderOf(n).getView();
        container.addView(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A node's marker, when set, must be a MyDownlineLoadListener; it receives the
                // click before the toggle.
                if (n.marker != null) ((MyDownlineLoadListener) n.marker).onNodeClick(n, n.item);

                if (n.expanded) {
                    collapse(n, false);
                } else {
                    expand(n, false);
                }
            }
        });

        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (n.expanded) {
                    collapse(n, false);
                } else {
                    expand(n, false);
                }
                // Returning false leaves the long press unconsumed by this listener.
                return false;
            }
        });
    }


    // Creates the node's renderer on first use and attaches it to this controller
    @SuppressWarnings("rawtypes")
    public final TreeNode.NodeRenderer holderOf(TreeNode node) {
        // The renderer is cached on the node, so each node's renderer is created once and reused.
        TreeNode.NodeRenderer holder = node.renderer;
        if (holder == null) {
            try {
                // Any failure finding or calling the Context constructor is rethrown as a
                // RuntimeException that names TextItemViewFactory.
                Constructor constructor = TextItemViewFactory.class.getConstructor(Context.class);
                holder = (TreeNode.NodeRenderer) constructor.newInstance(context);
                node.setRenderer(holder);

            } catch (Exception e) {
                throw new RuntimeException("Could not instantiate class " + TextItemViewFactory.class);
            }
        }

        if (holder.layoutId <= 0) {
            holder.layoutId = indent;
        }
        // A renderer that is already bound keeps its existing controller.
        if (holder.binding == null) {
            holder.binding = this;
        }
        return holder;
    }
}
