package com.ti.dvt.ui.views.core;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * This class handles scroll bar selection events and moves the current
 * value of the owning range accordingly.
 */
public class ScrollBarListener extends SelectionAdapter {
	/**
	 * The owner of this behavior.
	 */
	protected Range range;

	/**
	 * Default constructor.
	 * 
	 * @param valueRange
	 *            The owner of this class.
	 */
	public ScrollBarListener(Range valueRange) {
		super();
		range = valueRange;

	}

	/**
	 * Add new ScrollBar selection handling.
	 */
	public void widgetSelected(SelectionEvent e) {

		// The scroll model is used only in the drag branch below, which requires range to have a
		// hooked model.
		ScrollModel sm = range.getScrollModel();

		int details = e.detail;
		double value = range.getCurrent();

		// Arrow and page directions flip when the mapping is decreasing.
		if (details == SWT.ARROW_DOWN) {
			if (range.getIncreasing()) {
				value = value + range.getSmallMarkStep();
			} else {
				value = value - range.getSmallMarkStep();
			}
		} else if (details == SWT.ARROW_UP) {
			if (range.getIncreasing()) {
				value = value - range.getSmallMarkStep();
			} else {
				value = value + range.getSmallMarkStep();
			}
		} else if (details == SWT.PAGE_DOWN) {
			if (range.getIncreasing()) {
				// A page moves by half the visible extent.
				value = value + range.getExtent() / 2;
			} else {
				value = value - range.getExtent() / 2;
			}
		} else if (details == SWT.PAGE_UP) {
			if (range.getIncreasing()) {
				value = value - range.getExtent() / 2;
			} else {
				value = value + range.getExtent() / 2;
			}
		} else if (details == SWT.HOME) {
			value = range.getStart();
		} else if (details == SWT.END) {
			value = range.getEnd() - range.getExtent();
		} else if (details == 1 || details == 0) {
			int oldSel = sm.getValue();
			int sbSel = ((ScrollBar) e.widget).getSelection();
			if (oldSel != sbSel) {
				value = sm.mapFromValue(sbSel);
			}
		}

		// An unchanged value fires no event; setCurrent also clamps the new value.
		if (value != range.getCurrent()) {
			range.setCurrent(value, true);
		}
	}
}
