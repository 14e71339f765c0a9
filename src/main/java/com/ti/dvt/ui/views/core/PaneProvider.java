package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.views.IPane;
import com.ti.dvt.ui.views.IPaneProvider;

/**
 * Provides implementations for IPane based on type.
 * 
 */
public class PaneProvider implements IPaneProvider {

	/**
	 * Returns an instance of IPane based on the type value specified.
	 *
	 * @param data A type value that maps to a supported IPane implementation.
	 * @return a pane of one of the supported types or null if the type is not supported.
	 */
	public IPane createPane(Object data) {
		IPane pane = null;
		// Non-string data and unknown names both return null; matching is case-insensitive, so
		// "Bar" and "BAR" both give a BarPane.
		if (data instanceof String) {
			String s = data.toString();
			// Currently hard coded 
			if (s.equalsIgnoreCase("bar")) {
				pane = new BarPane();
			}
			else if (s.equalsIgnoreCase("discrete")) {
				pane = new DiscretePane();
			}
			else if (s.equalsIgnoreCase("line")){
				pane = new LinePane();
			}
			else if (s.equalsIgnoreCase("area")) {
				pane = new AreaPane();
			}
			else if (s.equalsIgnoreCase("state")) {
				pane = new StatePane();
			}
			else if (s.equalsIgnoreCase("dvtgraph")) {
				pane = new DVTGraphPane();
			}
			else if (s.equalsIgnoreCase("table"))
			{
				pane = new TablePane();
			}
		}
		
		return pane;
	}
}
