/*
 * Loads a downline tree node's members on demand when the node is tapped, sending a RequestHandler
 * request for the tapped member's customer id.
 */
package com.fennotro.reports;

import app.constraints.RequestHandler;
import app.tree.TreeNode;

public class MyDownlineLoadListener implements TreeNode.NodeMarker {

    public final MyDownline.DownlineNodeHolder downlineAdapter;

    public MyDownlineLoadListener(MyDownline.DownlineNodeHolder downlineAdapter) {
        this.downlineAdapter = downlineAdapter;
    }

    @Override
    public void onNodeClick(TreeNode node, Object value) {
        // Children are fetched only while the node has none yet
        if (node.getChildren().size() <= 0) {
            // The node is recorded on the holder before the request is sent; a later click on
            // another childless node overwrites it.
            downlineAdapter.treeNode = node;
            // The node's value must be a DownlineMemberData, or the cast fails.
            MyDownline.DownlineNodeHolder.DownlineMemberData memberData = (MyDownline.DownlineNodeHolder.DownlineMemberData) value;
            new RequestHandler(downlineAdapter.context, downlineAdapter.activity, memberData.customerId, downlineAdapter, 5).sendRequest();
        }
    }
}
