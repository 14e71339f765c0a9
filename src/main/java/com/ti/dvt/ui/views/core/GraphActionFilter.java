/*
 * Reports the legend, horizontal-axis and vertical-axis attributes as supported for any target
 * whenever the value asked is SUPPORT; every other test goes to PaneActionFilter.
 */
package com.ti.dvt.ui.views.core;

public class GraphActionFilter extends PaneActionFilter {
	
	protected static String VIEW_LEGEND_AXIS = "viewLegend"; //$NON-NLS-1$
	protected static String VIEW_HORZ_AXIS = "viewHorzAxis"; //$NON-NLS-1$
	protected static String VIEW_VERT_AXIS = "viewVertAxis"; //$NON-NLS-1$

	@Override
	public boolean testAttribute(Object target, String name, String value) {

		if (VIEW_LEGEND_AXIS.equals(name) && SUPPORT.equals(value)) {
			return true;
		} else if (VIEW_HORZ_AXIS.equals(name) && SUPPORT.equals(value)) {
			return true;
		} else if (VIEW_VERT_AXIS.equals(name) && SUPPORT.equals(value)) {
			return true;
		}
		return super.testAttribute(target, name, value);
	}

}
