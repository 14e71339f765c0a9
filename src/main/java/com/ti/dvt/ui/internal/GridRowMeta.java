/*
 * Tree node for a grid row, holding a row index, a content object, a data-discontinuity flag,
 * display text, and parent and child links. The path form of addChild splits a separator-delimited
 * path, reusing or creating group nodes (index -1, no content) for each leading segment. Children
 * are matched by display text, so adding the same path twice replaces the content rather than
 * adding a duplicate. Parent links are set when a node is attached and cleared when it is removed.
 */
package com.ti.dvt.ui.internal;

import java.util.ArrayList;

public class GridRowMeta {

	private int index;
	private Object content;
	private boolean isDataDiscontinuity = false; 
	protected ArrayList<GridRowMeta> children;
	private String displayText;
	private GridRowMeta parent;
	
	public GridRowMeta(int rowIndex, Object rowContent, boolean datadiscontinuity) {
		this.index = rowIndex;
		this.content = rowContent;
		this.isDataDiscontinuity = datadiscontinuity;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int newIndex) {
		this.index = newIndex;
	}

	public Object getContent() {
		return content;
	}

	public void setContent(Object newContent) {
		this.content = newContent;
	}

	public boolean isDataDiscontinuity() {
		return isDataDiscontinuity;
	}

	public void setDataDiscontinuity(boolean isDataDiscontinuity) {
		this.isDataDiscontinuity = isDataDiscontinuity;
	}

	/**
	 * If a child with the same display text exists, only its content is copied over and the passed
	 * node is dropped without getting a parent; the path overload sets displayText before calling
	 * here.
	 */
	public void addChild(GridRowMeta child) {
		if (children == null)
			children = new ArrayList<GridRowMeta>();
		for (GridRowMeta c : children)
			if (c.displayText.equals(child.displayText)) {
				c.setContent(child.getContent());
				return;
			}
		children.add (child);
		child.setParent(this);
	}	
	
	/**
	 * Example with separator ".": path "a.b" gives dot=1, nodeName0="a" and nodeName1="b"; a group
	 * named "a" is found or created, then "b" is added under it, where no separator remains, so
	 * the child gets display text "b".
	 */
	public void addChild(String path, GridRowMeta child, String separator) {
		int dot = path.indexOf(separator);
		if (dot == -1) {
			child.displayText = path;
			addChild (child);
		} else {
			String nodeName0 = path.substring(0, dot);
			String nodeName1 = path.substring(dot + 1);
			if (children != null) {
				for (GridRowMeta childNode : children) {
					if (nodeName0.equals(childNode.displayText)) {
						childNode.addChild(nodeName1, child, separator);
						return;
					}
				}
			} else
				children = new ArrayList<GridRowMeta>();
			// No existing child has this segment's name, so a placeholder group node with index -1
			// and null content is created and the rest of the path recurses into it.
			GridRowMeta childNode = new GridRowMeta(-1, null, false);
			childNode.displayText = nodeName0;
			children.add(childNode);
			childNode.setParent(this);
			childNode.addChild(nodeName1, child, separator);
		}
	}
	
	public String getDisplayText() {
		return displayText;
	}
	
	public GridRowMeta getParent() {
		return parent;
	}
	
	public void setParent(GridRowMeta parentNode) {
		this.parent = parentNode;
	}

	public void removeChild(GridRowMeta child) {
		if (children == null)
			return;
		children.remove(child);
		child.setParent(null);
	}

	/**
	 * Every child is detached (parent cleared) before the list is emptied; the list itself is kept
	 * for reuse.
	 */
	public void removeChildren() {
		if (children == null)
			return;
		for (int i = 0; i < children.size(); i++)
			children.get(i).setParent(null);
		children.clear();
	}

	/**
	 * Returns a new array each time, so changing it does not alter the tree, and returns an empty
	 * array when no child was ever added.
	 */
	public GridRowMeta[] getChildren() {
		if (children == null)
			return new GridRowMeta[0];
		else
			return children.toArray(new GridRowMeta[children.size()]);
	}

	public boolean hasChildren() {
		if (children == null || children.size() <= 0)
			return false;
		return true;
	}
	
}
