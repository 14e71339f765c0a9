package com.ti.dvt.ui.views.core;

import org.eclipse.ui.IActionFilter;

/**
 * Action filter for pane menu items. The test passes only when the "viewGroup" attribute
 *  is tested for the value "support".
 */
public class PaneActionFilter implements IActionFilter {
	
	protected static String SUPPORT = "support";
	protected static String VIEW_GROUP = "viewGroup";

	public PaneActionFilter() {
		super();
	}

	public boolean testAttribute(Object target, String name, String value) {
		
		// Only the exact pair viewGroup/support passes; the target is never inspected.
		if (VIEW_GROUP.equals(name) && SUPPORT.equals(value)) {
			return true;
		}
		return false;
	}

}
