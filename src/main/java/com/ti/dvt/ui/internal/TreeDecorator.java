package com.ti.dvt.ui.internal;

/**
 * Labels of the tree: the display text of a TreeNode or GridRowMeta.
 */
public class TreeDecorator extends TableDecorator {

	public String getCellText(Object element, int fieldIndex) {
		if (element instanceof TreeNode)
			return ((TreeNode) element).getDisplayText();
		if (element instanceof GridRowMeta)
			return ((GridRowMeta) element).getDisplayText();
		return super.getCellText(element, fieldIndex);
	}

	public Object getElementContent(Object element) {
		return element;
	}
}
