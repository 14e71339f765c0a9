/*
 * Edits a display format in a dialog opened from the cell and seeded with the current value.
 */
package com.ti.dvt.ui.internal;

import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class DisplayFormatCellEditor extends DialogCellEditor
{
	public DisplayFormatCellEditor(Composite parent)
	{
		super(parent);
	}

	@Override
	protected Object openDialogBox(Control cellEditorWindow)
	{
		DisplayFormatDialog dlg = new DisplayFormatDialog(cellEditorWindow.getShell());
		dlg.set(getValue());
		if (dlg.open() == Window.OK)
		{
			return dlg.get();
		}
		// Returns null on cancel, which DialogCellEditor treats as no change.
		return null;
	}
}
