package com.xf.androidtreeview;

import java.util.ArrayList;
import java.util.List;

/** A node of the tree: the value it shows, its level (the row's view type), its parent and children. */
public class TreeNode {

    private final Object value;
    private final List<TreeNode> children = new ArrayList<>();
    private TreeNode parent;
    private int level;
    private int index;
    private boolean expanded;
    private boolean itemClickEnable = true;

    public TreeNode(Object value) {
        this.value = value;
    }

    public static TreeNode root() {
        return new TreeNode(null);
    }

    /** Adds a child; its index is its 1-based place among its siblings. */
    public void addChild(TreeNode child) {
        children.add(child);
        child.parent = this;
        child.index = children.size();
    }

    public boolean isLastChild() {
        return parent != null && parent.children.indexOf(this) == parent.children.size() - 1;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public Object getValue() {
        return value;
    }

    public TreeNode getParent() {
        return parent;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isItemClickEnable() {
        return itemClickEnable;
    }

    public void setItemClickEnable(boolean itemClickEnable) {
        this.itemClickEnable = itemClickEnable;
    }

    public int getIndex() {
        return index;
    }
}
