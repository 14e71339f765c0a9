package com.ti.dvt.ui.views.core;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Cancels the cell editor when its button loses focus while no dialog is open.
 */

class TablePane$ViewContentProvider$1$1 extends FocusAdapter
{

	final TablePane$ViewContentProvider$1 outer;

	TablePane$ViewContentProvider$1$1(TablePane$ViewContentProvider$1 outer) {
		this.outer = outer;
	}

	/**
	 * Focus moves to the dialog while it is open, so cancelling then would close the editor under
	 * it.
	 */
	public void focusLost(FocusEvent e) {
		if (!outer.dialogOpen){
			outer.fireCancelEditor();
		}
	}
}
