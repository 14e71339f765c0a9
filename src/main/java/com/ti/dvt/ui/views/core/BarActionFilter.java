/*
 * Answers true for viewAutoScale with value SUPPORT; every other case goes to GraphActionFilter's
 * test.
 */
package com.ti.dvt.ui.views.core;

public class BarActionFilter extends GraphActionFilter {

	public boolean testAttribute(Object target, String name, String value) {
			if (name.equals("viewAutoScale"))
			{
				if(SUPPORT.equals(value))
					return true;
			}
		return super.testAttribute(target, name, value);
	}
}
