/*
 * Flattens a node tree into RecyclerView rows and expands or collapses nodes in place when a row
 * is tapped. The Adapter lists nodes in pre-order from the root's children and skips the subtrees
 * of collapsed nodes. Each row's view type is its node's level, which the factory turns into a
 * binder. A tap splices the node's visible descendants into or out of the rows, then tells the
 * binder the new state.
 */
package com.xf.androidtreeview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xf.androidtreeview.base.BaseNodeViewBinder;
import com.xf.androidtreeview.base.NodeViewBinderFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the children of a root node in a RecyclerView, one row per visible node. Tapping a row whose
 * node allows it expands the node (its children, and theirs if expanded, appear below it) or collapses it.
 */
public class TreeView {

    private final TreeNode root;
    private final Context context;
    private final NodeViewBinderFactory factory;
    private RecyclerView view;

    public TreeView(TreeNode root, Context context, NodeViewBinderFactory factory) {
        this.root = root;
        this.context = context;
        this.factory = factory;
    }

    public View getView() {
        if (view == null) {
            view = new RecyclerView(context);
            view.setLayoutManager(new LinearLayoutManager(context));
            view.setAdapter(new Adapter());
        }
        return view;
    }

    /**
     * Pre-order walk that adds the node, then its descendants only while each one is expanded;
     * e.g. an expanded A with children B (collapsed, with child C) and D gives A, B, D.
     */
    private static void addVisible(List<TreeNode> rows, TreeNode node) {
        rows.add(node);
        if (node.isExpanded()) {
            for (TreeNode child : node.getChildren()) {
                addVisible(rows, child);
            }
        }
    }

    private class Adapter extends RecyclerView.Adapter<BaseNodeViewBinder> {

        private final List<TreeNode> rows = new ArrayList<>();

        Adapter() {
            for (TreeNode child : root.getChildren()) {
                addVisible(rows, child);
            }
        }

        @Override
        public int getItemViewType(int position) {
            return rows.get(position).getLevel();
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }

        @Override
        public BaseNodeViewBinder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The first binder wraps a bare view only so its layout id can be read, so the factory
            // is called twice for each row created.
            int layoutId = factory.getNodeViewBinder(new View(parent.getContext()), viewType).getLayoutId();
            View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            return factory.getNodeViewBinder(itemView, viewType);
        }

        @Override
        public void onBindViewHolder(final BaseNodeViewBinder binder, int position) {
            final TreeNode node = rows.get(position);
            binder.itemView.setOnClickListener(v -> {
                if (node.isItemClickEnable()) {
                    toggle(node);
                    binder.onNodeToggled(node, node.isExpanded());
                }
            });
            binder.bindView(node);
        }

        private void toggle(TreeNode node) {
            // The rows to add or remove are gathered from the children's own flags, so one list
            // serves both directions and reopening brings back grandchildren that were open.
            // Collapsing assumes those rows sit right after the node, so expanded flags should
            // change only through here while the adapter lives.
            int at = rows.indexOf(node) + 1;
            List<TreeNode> below = new ArrayList<>();
            for (TreeNode child : node.getChildren()) {
                addVisible(below, child);
            }
            node.setExpanded(!node.isExpanded());
            if (node.isExpanded()) {
                rows.addAll(at, below);
                notifyItemRangeInserted(at, below.size());
            } else {
                rows.subList(at, at + below.size()).clear();
                notifyItemRangeRemoved(at, below.size());
            }
        }
    }
}
