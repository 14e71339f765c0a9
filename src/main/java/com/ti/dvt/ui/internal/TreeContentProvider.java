package com.ti.dvt.ui.internal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Tree content of TreeNodes under an invisible root, built by initialize on first use and rebuilt
 * after invalidate.
 */
public class TreeContentProvider extends TableContentBase implements ITreeContentProvider {

	private TreeNode invisibleRoot;

	public Object[] getElements(Object parent) {
		// The tree is built once per invalidate. The first caller's argument is the input passed
		// to initialize.
		if (invisibleRoot == null) {
			invisibleRoot = new TreeNode("", null, null);
			initialize(parent, invisibleRoot);
		}
		return getChildren(invisibleRoot);
	}

	/**
	 * Hook that adds the nodes for the input under the root.
	 */
	protected void initialize(Object input, TreeNode root) {
	}

	public void invalidate() {
		invisibleRoot = null;
	}

	/**
	 * The nodes of the current tree that stand for the same objects as the selected nodes.
	 */
	public ArrayList<TreeNode> findNodes(IStructuredSelection selection) {
		ArrayList<TreeNode> result = new ArrayList<TreeNode>();
		// After invalidate the tree is rebuilt here with a null input.
		if (invisibleRoot == null)
			getElements(null);
		for (Iterator<?> it = selection.iterator(); it.hasNext();) {
			Object o = it.next();
			if (o instanceof TreeNode)
				findNodes(invisibleRoot, (TreeNode) o, result);
		}
		return result;
	}

	private void findNodes(TreeNode node, TreeNode old, ArrayList<TreeNode> result) {
		for (TreeNode child : node.getChildren()) {
			// A node matches when it has the same rep object (identity) and equal display text.
			// This lets nodes of an old tree find their counterparts in a rebuilt one. Every match
			// is collected.
			if (child.getRep() == old.getRep() && Objects.equals(child.getDisplayText(), old.getDisplayText()))
				result.add(child);
			// Matched nodes are searched too, so nested matches are also found.
			findNodes(child, old, result);
		}
	}

	public Object[] getChildren(Object parent) {
		if (parent instanceof TreeNode)
			return ((TreeNode) parent).getChildren();
		return new Object[0];
	}

	public Object getParent(Object element) {
		if (element instanceof TreeNode)
			return ((TreeNode) element).getParent();
		return null;
	}

	public boolean hasChildren(Object element) {
		// Builds the child array just to test its length.
		return getChildren(element).length > 0;
	}
}
