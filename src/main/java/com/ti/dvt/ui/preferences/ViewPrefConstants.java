/*
 * Preference key names; each base key gets a numeric index per entry, and the matching count key
 * holds how many entries exist.
 */
package com.ti.dvt.ui.preferences;

/**
 * Constant definitions for plug-in preferences
 */
public class ViewPrefConstants {
	public static final String ELEMENT_SEPARATOR = ";";
	
	public static final String COLOR_BASE = "colorBase";
	public static final String COLOR_BASE_COUNT = "colorBaseCount";

	public static final String ICON_BASE = "iconBase";
	public static final String ICON_BASE_COUNT = "iconBaseCount";
}
