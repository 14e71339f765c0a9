package com.ti.dvt.ui.views.core;

/**
 * This class handles command filtering based on what type of properties
 * are available to provide command actions off.
 */
public class StateActionFilter extends LineBaseActionFilter {
	@Override
	public boolean testAttribute(Object target, String name, String value) {
		return super.testAttribute(target, name, value);
	}
}
