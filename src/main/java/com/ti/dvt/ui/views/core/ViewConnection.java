/*
 * Stores one connection as a source name and a target name; each setter keeps the earlier name
 * unless handed a String, so both getters return null until one is set.
 */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.views.IConnection;

public class ViewConnection implements IConnection {
	private String sourceName;

 
	private String targetName;

	public Object getSource() { return sourceName; }

	// non-String sources are ignored
	public void setSource(Object source) {
		if (!(source instanceof String)) { 
			return; 
		}
		sourceName = (String)source;
	}

	public Object getTarget() { return targetName; }

	// non-String targets are ignored
	public void setTarget(Object target) {
		if (!(target instanceof String)) {
			return; 
		}
		targetName = (String)target;
	}
}
