/*
 * Shows one row per sort level, each with a field combo and a direction combo, preset from the
 * MultiSorter's current priorities and ascending flags. On OK the rows are read top down into a
 * field array and a direction array, which replace the sorter's criteria only when they differ
 * from its own; isDirty then tells the caller whether anything changed. The field combos list
 * "(none)" first, so a combo index is always the field index plus one.
 */
package com.ti.dvt.ui.internal;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Edits the ordered sort criteria of a MultiSorter: for each level a field and a direction. The
 * first level left at "(none)" ends the list.
 */
public class TableSortDialog extends Dialog {

	private static final String NONE = "(none)";
	private static final String[] DIRECTIONS = { "Ascending", "Descending" };

	private MultiSorter sorter;
	private String[] fieldNames;
	private Combo[] fieldCombos;
	private Combo[] directionCombos;
	private boolean dirty = false;

	public TableSortDialog(Shell parentShell, MultiSorter sorter, String[] fieldNames) {
		super(parentShell);
		this.sorter = sorter;
		this.fieldNames = fieldNames;
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Sort Priorities");
	}

	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		composite.setLayout(new GridLayout(3, false));
		int[] priorities = sorter.getPriorities();
		boolean[] ascendings = sorter.getAscendings();
		// Without multi-criteria support only one level is offered; otherwise there are as many
		// levels as fields, enough to rank every field.
		int levels = sorter.allowMultiCriteria() ? fieldNames.length : 1;
		fieldCombos = new Combo[levels];
		directionCombos = new Combo[levels];
		String[] items = new String[fieldNames.length + 1];
		items[0] = NONE;
		System.arraycopy(fieldNames, 0, items, 1, fieldNames.length);
		for (int i = 0; i < levels; i++) {
			new Label(composite, SWT.NONE).setText(i == 0 ? "Sort by" : "Then by");
			fieldCombos[i] = new Combo(composite, SWT.READ_ONLY);
			fieldCombos[i].setItems(items);
			fieldCombos[i].setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			directionCombos[i] = new Combo(composite, SWT.READ_ONLY);
			directionCombos[i].setItems(DIRECTIONS);
			// A level with no stored priority, or one that names a field past the end of the list,
			// starts at "(none)" and ascending.
			boolean set = i < priorities.length && priorities[i] < fieldNames.length;
			fieldCombos[i].select(set ? priorities[i] + 1 : 0);
			directionCombos[i].select(set && !ascendings[i] ? 1 : 0);
		}
		return composite;
	}

	protected void okPressed() {
		ArrayList<Integer> fields = new ArrayList<Integer>();
		ArrayList<Boolean> directions = new ArrayList<Boolean>();
		for (int i = 0; i < fieldCombos.length; i++) {
			int field = fieldCombos[i].getSelectionIndex() - 1;
			if (field < 0)
				break;
			// A field chosen again at a later level is dropped there and keeps the direction of
			// its first level; choosing Name, Group, Name gives two levels.
			if (fields.contains(field))
				continue;
			fields.add(field);
			directions.add(directionCombos[i].getSelectionIndex() == 0);
		}
		int[] byField = new int[fields.size()];
		boolean[] ascending = new boolean[fields.size()];
		for (int i = 0; i < byField.length; i++) {
			byField[i] = fields.get(i);
			ascending[i] = directions.get(i);
		}
		// Example: Group descending then Name ascending over the fields Name, Group gives byField
		// {1, 0} and ascending {false, true}.
		dirty = !Arrays.equals(byField, sorter.getPriorities()) || !Arrays.equals(ascending, sorter.getAscendings());
		if (dirty)
			sorter.setPriority(byField, ascending);
		super.okPressed();
	}

	public boolean isDirty() {
		return dirty;
	}
}
