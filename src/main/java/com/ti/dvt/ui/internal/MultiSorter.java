/*
 * Viewer sorter that orders elements by a priority list of criteria, each made of a column index
 * and a direction. compare separates elements by category first, then walks the criteria from the
 * top priority down. At each step it compares that column's label text with the inherited
 * comparator until one differs. setTopPriority moves or inserts a column at the front and
 * toggleTopPriority flips its direction. With multi-criteria support off, setTopPriority and
 * setPriority keep a single criterion. The enable flag is only stored by this class.
 */
package com.ti.dvt.ui.internal;

import java.util.ArrayList;

import org.eclipse.jface.viewers.ContentViewer;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

public class MultiSorter extends ViewerSorter {

	/**
	 * One sort key: a column index (-1 until given) and whether it sorts ascending.
	 */
	class SortCriterion {
		int byField = -1;
		boolean ascendingSort = true;

		SortCriterion(int field, boolean ascending) {
			byField = field;
			ascendingSort = ascending;
		}
		
		void setSortBy (int field) {
			byField = field;
		}
		
		void setAscendingSort (boolean b) {
			ascendingSort = b;
		}
	}
	
	private ArrayList <SortCriterion> sortCriteria = new ArrayList <SortCriterion> ();
	private boolean enable = false;
	private boolean supportMultiCriteria = true;
	
	public boolean allowMultiCriteria() {
		return supportMultiCriteria;
	}
	
	public void setSupportMultiCriteria(boolean value) {
		supportMultiCriteria = value;
	}
	
	public void resetPriorities() {
		sortCriteria.clear();
	}
	
	public int getTopPriority() {
		if (sortCriteria.size() > 0)
			return sortCriteria.get(0).byField;
		else
			return -1;
	}
	
	public boolean getTopPriorityAscending() {
		if (sortCriteria.size() > 0)
			return sortCriteria.get(0).ascendingSort;
		else
			return true;
	}

	/**
	 * An existing criterion is shifted to the front with its direction kept, e.g. [2,5,7] with
	 * setTopPriority(7) copies 5 into slot 2 and 2 into slot 1, then puts 7 first, giving [7,2,5].
	 * A new column is inserted first as ascending. In single-criterion mode the direction resets
	 * to ascending on every call.
	 */
	public void setTopPriority(int byField) {
		if (!supportMultiCriteria) {
			resetPriorities();
			sortCriteria.add(0, new SortCriterion(byField, true));
			return;
		}
		for (int i = 0; i < sortCriteria.size(); i++) {
			SortCriterion sc = sortCriteria.get(i);
			if (sc.byField != byField)
				continue;
			if (i != 0) {
				for (; i > 0; i--)
					sortCriteria.set(i, sortCriteria.get(i - 1));
				sortCriteria.set(0, sc);
			}
			return;
		}
		sortCriteria.add(0, new SortCriterion(byField, true));
	}
	
	/**
	 * Does nothing when there are no criteria.
	 */
	public void toggleTopPriority() {
		if (sortCriteria.size() < 1)
			return;
		SortCriterion sc = sortCriteria.get(0);
		sc.setAscendingSort(!sc.ascendingSort);
	}
	
	/**
	 * Mismatched array lengths leave the criteria untouched. Otherwise the list is rebuilt and
	 * stops at the first negative index, so fields {3,-1,4} keep only 3; single-criterion mode
	 * keeps just the first entry.
	 */
	void setPriority(int[] byFieldList, boolean[] ascendingList) {
		if (byFieldList.length != ascendingList.length)
			return;
		sortCriteria.clear();
		sortCriteria.ensureCapacity(supportMultiCriteria ? byFieldList.length : 1);
		for (int i = 0; i < byFieldList.length; i++) {
			if (byFieldList[i] < 0)
				return;
			sortCriteria.add(i, new SortCriterion(byFieldList[i], ascendingList[i]));
			if (!supportMultiCriteria)
				break;
		}
	}
	
	/**
	 * Returns a new array in priority order; together with getAscendings it matches setPriority's
	 * inputs, so the sort state can be saved and restored.
	 */
	int[] getPriorities() {
		int[] copy = new int[sortCriteria.size()];
		for (int i = 0; i < sortCriteria.size(); i++)
			copy[i] = sortCriteria.get(i).byField;
		return copy;
	}
	
	boolean[] getAscendings() {
		boolean[] copy = new boolean[sortCriteria.size()];
		for (int i = 0; i < sortCriteria.size(); i++)
			copy[i] = sortCriteria.get(i).ascendingSort;
		return copy;
	}
	
	public boolean isCriteriaEmpty() {
		if (sortCriteria.size() == 0)
			return true;
		else
			return false;
	}
	
	public void setEnable(boolean value) {
		enable = value;
	}
	
	public boolean getEnable() {
		return enable;
	}
	
	/**
	 * A category difference decides the order before any criterion, e.g. categories 0 and 1 give
	 * -1. With no criteria, elements of the same category compare as equal.
	 */
	public int compare (Viewer viewer, Object e1, Object e2) {
		int cat1 = category(e1);
		int cat2 = category(e2);
		if (cat1 != cat2)
			return cat1 - cat2;
		return compare (viewer, e1, e2, 0);
	}

	/**
	 * depth indexes the criteria; a tie passes to the next criterion, and descending negates the
	 * result, so rc=3 becomes -3.
	 */
	protected int compare (Viewer viewer, Object e1, Object e2, int depth) {
		if (depth >= sortCriteria.size())
			return 0;
		SortCriterion sc = sortCriteria.get(depth);
		int rc = compareField (viewer, e1, e2, sc.byField);
		if (rc == 0)
			return compare (viewer, e1, e2, depth + 1);
		return sc.ascendingSort ? rc : -rc;
	}

	/**
	 * Text is taken from a table label provider's column text, else a plain label provider's text
	 * (which ignores fieldIndex, so every criterion compares the same text), else toString. Values
	 * are compared as text, not as numbers.
	 */
	protected int compareField (Viewer viewer, Object e1, Object e2, int fieldIndex) {
		String name1;
		String name2;
		if (viewer instanceof ContentViewer) {
			IBaseLabelProvider prov = ((ContentViewer) viewer).getLabelProvider();
			if (prov instanceof ITableLabelProvider) {
				ITableLabelProvider lprov = (ITableLabelProvider) prov;
				name1 = lprov.getColumnText(e1, fieldIndex);
				name2 = lprov.getColumnText(e2, fieldIndex);
			} else if (prov instanceof ILabelProvider) {
				ILabelProvider lprov = (ILabelProvider) prov;
				name1 = lprov.getText(e1);
				name2 = lprov.getText(e2);
			} else {
				name1 = e1.toString();
				name2 = e2.toString();
			}
		} else {
			name1 = e1.toString();
			name2 = e2.toString();
		}
		return getComparator().compare(name1, name2);
	}
	
}
