/*
 * Shows a text in a hover-style popup placed at the mouse position captured when the dialog is
 * constructed. setText must be called before the dialog area is created, because createDialogArea
 * copies the stored text once into a wrapping, read-only text box; SWT rejects a null text there.
 */
package com.ti.dvt.ui.views.core;

import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class StatusPopupDialog extends PopupDialog {

	Shell shell;
	Point location;
	Text textBox;
	String text;

	public StatusPopupDialog(Shell shell) {
		// Takes focus on open, persists neither size nor location, and has no menu, title or info
		// text.
		super(
			shell,
			PopupDialog.HOVER_SHELLSTYLE,
			true,
			false,
			false,
			false,
			false,
			null, 
			null);

		this.shell = shell;
		// Captured once here and returned by getInitialLocation, so the popup opens where the
		// pointer was at construction.
		location = shell.getDisplay().getCursorLocation();
	}	
	
    protected Point getInitialLocation(Point initialSize) {
        return location; 
    }	
	
	@Override
	protected Control createDialogArea(Composite parent) {

		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		// Zero margins and spacing let the text box fill the popup.
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		composite.setLayout(gridLayout);
		GridData d = new GridData(GridData.FILL_HORIZONTAL);
		d.grabExcessHorizontalSpace = true;
		d.grabExcessVerticalSpace = true;
		composite.setLayoutData(d);
		
		textBox = new Text(composite, SWT.WRAP 
								 | SWT.READ_ONLY
								 | SWT.MULTI);
		textBox.setText(text);
		
		return composite;
	}
	
	public void setText(String text) {
		this.text = text;
	}
}
