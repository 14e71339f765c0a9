/*
 * A cell editor whose button opens a BlockDialog titled with the field name plus " Contents",
 * showing the cell's current value. dialogOpen is true only while the dialog runs; the button's
 * focus listener reads it, so focus moving to the dialog does not cancel editing.
 */
package com.ti.dvt.ui.views.core;

import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * Edits the content of a cell using a popup dialog.
 */

class TablePane$ViewContentProvider$1 extends DialogCellEditor
{

	boolean dialogOpen = false;
    final com.ti.dvt.ui.views.core.TablePane.ViewContentProvider provider;
	
	 private  final  String fieldName;
	 
	TablePane$ViewContentProvider$1(com.ti.dvt.ui.views.core.TablePane.ViewContentProvider provider, Composite parent, String fieldName) { 
		super(parent); {
			this.provider = provider;
			this.fieldName = fieldName;
		}
	}
	
	protected Object openDialogBox(Control control) {
		
		// A zero-width control returns at once and leaves dialogOpen false.
		if (control.getBounds().width == 0){
			return null; // don't open an empty dialog.
		}
		dialogOpen = true;

		BlockDialog dlg = new BlockDialog(Display.getCurrent().getActiveShell(), new StringBuilder(String.valueOf(fieldName)).append(" Contents").toString());
		dlg.set(getValue());
		if (dlg != null) {dlg.open();}
		dialogOpen = false;
		// Returning null tells DialogCellEditor to keep the current value, so the dialog only
		// displays it.
		return null;
	}

	// re-declared so the focus listener in this package can call it
	@Override
	protected void fireCancelEditor() {
		super.fireCancelEditor();
	}

	protected Button createButton(Composite parent) {
		Button button = super.createButton(parent);
		// Losing focus while no dialog is open cancels the edit.
		button.addFocusListener(new TablePane$ViewContentProvider$1$1(this));
		return button;
	}
}
