/*
 * Passes status messages to and from the content description of one PaneView, which must not be
 * null.
 */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.views.IStatusManager;

class StatusManager implements IStatusManager {

	protected PaneView view;
	StatusManager(PaneView view) {
		if(view == null)
			throw new IllegalArgumentException();
		this.view = view;		
	}
	
	public void setMessage(String mesg) {
		view.setContentDescription(mesg);
	}

	public String getMessage() {
		return view.getContentDescription();
	}

}
