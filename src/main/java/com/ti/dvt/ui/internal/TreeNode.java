package com.ti.dvt.ui.internal;

import java.util.ArrayList;

/**
 * Node of a tree whose nodes stand for objects (rep) of an adapter type, shown by their display
 * text.
 */
public class TreeNode {

	private String displayText;
	private Class<?> adapterType;
	private Object rep;
	private TreeNode parent;
	private ArrayList<TreeNode> children = new ArrayList<TreeNode>();

	public TreeNode(String displayText, Class<?> adapterType, Object rep) {
		this.displayText = displayText;
		this.adapterType = adapterType;
		this.rep = rep;
	}

	public void addChild(TreeNode child) {
		children.add(child);
		// The child's parent is overwritten. A node added to two parents sits in both child lists
		// but reports only the last parent.
		child.parent = this;
	}

	public TreeNode[] getChildren() {
		// This returns a new array each call, so changing it does not change the node.
		return children.toArray(new TreeNode[children.size()]);
	}

	public TreeNode getParent() {
		return parent;
	}

	public Object getRep() {
		return rep;
	}

	public Class<?> getAdapterType() {
		return adapterType;
	}

	public String getDisplayText() {
		return displayText;
	}
}
