package com.ti.dvt.ui.views.core;

/**
 * Extends LineBaseActionFilter to support the auto scale attribute in the filter test.
 */
public class LineActionFilter extends LineBaseActionFilter {

    public LineActionFilter() { super(); }
	@Override
	public boolean testAttribute(Object target, String name, String value) {
		if (name.equals("viewAutoScale") && SUPPORT.equals(value)) return true;
		return super.testAttribute(target, name, value);
	}

}
