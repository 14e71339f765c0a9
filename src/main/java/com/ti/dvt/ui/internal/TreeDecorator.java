package com.ti.dvt.ui.internal;

/**
 * Labels of the tree: a node (TreeNode or GridRowMeta) shows its own display text, not its content.
 */
public class TreeDecorator extends TableDecorator {

	/**
	 * Keeping the element as is means a GridRowMeta shows its own display text rather than the
	 * fields of its record.
	 */
	public Object getElementContent(Object element) {
		return element;
	}
}
