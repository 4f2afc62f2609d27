/*
 * Shows the signed-in user's downline as an expandable tree. onCreate sends a RequestHandler for
 * AppUtils.sessionCustomerId with the activity as listener. onDataLoaded turns the returned rows
 * into child nodes under a node for the current user, which sits under a root with a null value.
 * The root is drawn by a LinearNodeHolder inside a themed vertical LinearLayout within a
 * ScrollView, while the other nodes created here each get their own DownlineNodeHolder. Each
 * holder's createView sets a MyDownlineLoadListener as the node's marker, and the holder's own
 * onDataLoaded adds later rows under treeNode, drawing them at once when that node is expanded.
 */
package com.fennotro.reports;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.github.johnkil.print.PrintView;
import com.fennotro.edigital_pe.R;

import java.util.ArrayList;
import java.util.HashMap;

import app.constraints.RequestHandler;
import app.network.AppUtils;
import app.network.OnDataLoadedListener;
import app.tree.TreeNode;
import app.ui.tree.LinearNodeHolder;
import app.ui.tree.TreeNodeController;

/**
 * Handles only the first batch of members; rows for deeper levels arrive through
 * DownlineNodeHolder.onDataLoaded.
 */
public class MyDownline extends AppCompatActivity implements OnDataLoadedListener {

    /**
     * Set in onCreate; each onDataLoaded call adds one more ScrollView holding a tree to it.
     */
    public LinearLayout containerView;

    @Override
    public void onDataLoaded(ArrayList<HashMap<String, String>> values) {
        ArrayList<TreeNode> children = new ArrayList<>();
        for (HashMap<String, String> map : values) {
            // A missing key leaves a null field, and the row still gets created; createView then
            // shows "null" in the concatenated name.
            String id = map.get("customer_id");
            String retailerID = map.get("customer_display_id");
            String fName = map.get("first_name");
            String lName = map.get("last_name");

            // Create a child node
            TreeNode childNode = new TreeNode(new DownlineNodeHolder.DownlineMemberData(fName, lName, retailerID, id));
            childNode.setRenderer(new DownlineNodeHolder(this, this));
            children.add(childNode);
        }

        // "root" is the top-most node of a tree
        TreeNode root = new TreeNode(null);

        // Create the node for the current user
        TreeNode superRoot = new TreeNode(new DownlineNodeHolder.DownlineMemberData(AppUtils.currentUser.getFname(), AppUtils.currentUser.getLname(), AppUtils.currentUser.getId(), AppUtils.sessionCustomerId));
        superRoot.setRenderer(new DownlineNodeHolder(MyDownline.this, this));

        // Adding members below the current user
        for (TreeNode child: children) {
            superRoot.addChild(child);
        }

        // Adding the current user (with the members) to the root of the tree
        root.addChild(superRoot);

        // Create tree view controller
        TreeNodeController controller = new TreeNodeController(this, root);
        // indent holds a style resource, used below both to theme the container context and as the
        // LinearLayout's default style attribute.
        controller.animateChanges = true;
        controller.indent = R.style.TreeNodeStyleDivided;
        // Fixed true, so only a zero indent would leave the plain context.
        boolean styleRoot = true;

        // Build the scrollable container holding the tree items
        ViewGroup scrollView = new ScrollView(controller.context);
        Context containerContext = controller.indent != 0 && styleRoot ? new ContextThemeWrapper(controller.context, controller.indent) : controller.context;
        LinearLayout treeItems = new LinearLayout(containerContext, null, controller.indent);
        treeItems.setId(R.id.tree_items);
        treeItems.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(treeItems);
        TreeNode treeRoot = controller.root;
        // The root is rendered by a LinearNodeHolder given treeItems, not by DownlineNodeHolder,
        // so createView never casts the root's null value.
        treeRoot.setRenderer(new LinearNodeHolder(controller, controller.context, treeItems));
        controller.expand(treeRoot, false);
        containerView.addView(scrollView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_downline);

        getSupportActionBar().setTitle(R.string.my_downline);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        containerView = findViewById(R.id.containerView);

        // Results arrive in onDataLoaded through the listener argument; the trailing 5 is passed
        // to RequestHandler as is.
        RequestHandler handler = new RequestHandler(MyDownline.this, this, AppUtils.sessionCustomerId, this, 5);
        handler.sendRequest();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * One instance per node, so arrowIcon, rowLayout and treeNode each refer to a single row; it
     * renders a member row and also receives that node's own children.
     */
    public static class DownlineNodeHolder extends TreeNode.NodeRenderer<Object> implements OnDataLoadedListener {

        public PrintView arrowIcon;
        public RelativeLayout rowLayout;
        /**
         * Read by onDataLoaded but not assigned in this class; it must point at the node before
         * children arrive.
         */
        public TreeNode treeNode;
        public Context context;
        public Activity activity;

        public DownlineNodeHolder(Context context, Activity activity) {
            super(context);
            this.context = context;
            this.activity = activity;
        }

        /**
         * Builds child nodes the same way as the activity's onDataLoaded, each with a new holder
         * sharing this holder's context and activity.
         */
        @Override
        public void onDataLoaded(ArrayList<HashMap<String, String>> values) {
            ArrayList<TreeNode> children = new ArrayList<>();
            for (HashMap<String, String> map : values) {
                String id = map.get("customer_id");
                String retailerID = map.get("customer_display_id");
                String fName = map.get("first_name");
                String lName = map.get("last_name");

                // Create a child node
                TreeNode childNode = new TreeNode(new DownlineNodeHolder.DownlineMemberData(fName, lName, retailerID, id));
                childNode.setRenderer(new DownlineNodeHolder(context, activity));
                children.add(childNode);
            }

            for (TreeNode child: children) {
                // binding is inherited from TreeNode.NodeRenderer and is only used when the node
                // is expanded.
                TreeNodeController treeView = binding;
                treeNode.addChild(child);
                // An expanded node shows the new child right away
                if (treeNode.expanded) {
                    // For a collapsed node only addChild runs, so the child exists in the tree
                    // with no view yet.
                    treeView.addNodeView(treeView.holderOf(treeNode).getItemsView(), child);
                }
            }
        }

        /**
         * This call assigns arrowIcon and rowLayout, so onExpansionChanged must not run before it.
         */
        @Override
        public View createView(TreeNode node, Object value) {
            DownlineMemberData data = (DownlineMemberData) value;
            LayoutInflater li = LayoutInflater.from(context);
            View view = li.inflate(R.layout.downline_member_view, null, false);

            TextView tvCustomerDisplayID = view.findViewById(R.id.tvCustomerDisplayID);
            TextView tvName = view.findViewById(R.id.tvName);
            arrowIcon = view.findViewById(R.id.arrow_icon);
            TextView tvLevel = view.findViewById(R.id.tvLevel);
            rowLayout = view.findViewById(R.id.layout);

            tvCustomerDisplayID.setText(data.displayId);
            tvName.setText(data.firstName + " " + data.lastName);

            // Counts parents up to the root: the root itself is 0, the current user's node 1 and
            // its direct members 2.
            int depth = 0;
            TreeNode ancestor = node;
            while (ancestor.parent != null) {
                depth += 1;
                ancestor = ancestor.parent;
            }
            // The label is depth minus one, so direct members read "Level 1" and the generation
            // below them "Level 2".
            tvLevel.setText("Level " + (depth - 1));

            // Every rendered row gets a fresh MyDownlineLoadListener built around this holder.
            node.marker = new MyDownlineLoadListener(this);

            // level equals depth from the loop above. Rows at level 1 get expanded set to true and have
            // their level label hidden.
            int level = 0;
            TreeNode temp = node;
            while (temp.parent != null) {
                level += 1;
                temp = temp.parent;
            }
            if (level == 1) {
                // Depth 1 is only the current user's node, the root's single child, so that row
                // starts expanded and never shows a level label.
                node.expanded = true;
                tvLevel.setVisibility(View.GONE);
            }

            return view;
        }

        public static class DownlineMemberData {

            /**
             * Copied from the response maps as given; a field is null when its key is missing.
             */
            public String firstName, lastName, displayId, customerId;

            public DownlineMemberData(String fName, String lName, String dID, String id) {
                firstName = fName;
                lastName = lName;
                displayId = dID;
                customerId = id;
            }
        }

        @Override
        public void onExpansionChanged(boolean expanded) {
            // The arrow and background change together: open rows point down on the faint primary
            // color, closed rows point right on white.
            arrowIcon.setIconText(context.getResources().getString(expanded ? R.string.ic_keyboard_arrow_down : R.string.ic_keyboard_arrow_right));

            int color = expanded ? ContextCompat.getColor(context, R.color.end_primary_faint) : Color.WHITE;
            rowLayout.setBackgroundColor(color);
        }
    }
}
