package com.ti.dvt.ui.views.core;

/**
 * Extends GraphActionFilter for line graph actions--filter test.
 */
public class LineBaseActionFilter extends GraphActionFilter {

    public LineBaseActionFilter() { super(); }
	@Override
	public boolean testAttribute(Object target, String name, String value) {
		return super.testAttribute(target, name, value);
	}

}
