package com.xf.androidtreeview.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.xf.androidtreeview.TreeNode;

/** A row of the tree: its layout, how it shows a node, and what it does when the node opens or closes. */
public abstract class BaseNodeViewBinder extends RecyclerView.ViewHolder {

    public BaseNodeViewBinder(View itemView) {
        super(itemView);
    }

    public abstract int getLayoutId();

    public abstract void bindView(TreeNode treeNode);

    public void onNodeToggled(TreeNode treeNode, boolean expand) {
    }
}
