/*
 * Shows a modal dialog for editing a Marker's name in a single-line text field, and writes the
 * name back only when Save is pressed. showDialog builds the widgets through createContents, opens
 * the shell and then runs its own event loop, so the call blocks until the shell is disposed.
 * Cancel or closing the window discards the edit, while Save passes the text exactly as typed,
 * even an empty string, to setName.
 */
package com.ti.dvt.ui.views.bookmarks;

import com.ti.dvt.ui.views.Marker;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class RenameDialog {	
	private Shell parent, shell;
	private Display display;
	private Text bookmarkNameText;
	private Marker marker;
	
	public RenameDialog(Shell parent, Marker marker) {
		this.parent = parent;
		// The display is captured here so that showDialog can pump events for the parent's
		// display.
		this.display = parent.getDisplay();
		this.marker = marker;
	}
	
	/**
	 * A fresh shell is built on each call, so calling it again reopens a new dialog. Like any SWT
	 * widget code, it must run on the display thread.
	 */
	public void showDialog() {		
		
		createContents();		
		shell.open();
		
		// readAndDispatch returns false when no events are pending, so the loop sleeps until the
		// next event. It exits once a button listener or the window close disposes the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}

	}

	private void createContents() {
		// APPLICATION_MODAL blocks input to the application's other windows while the dialog is
		// open.
		shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText("Rename Bookmark");
		shell.setSize(450,150);		
		shell.setLayout(new GridLayout());
							
		Composite topComposite = new Composite(shell, SWT.NONE);
		Label line = new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL);
		Composite bottomComposite = new Composite(shell, SWT.NONE);		
		
		// The top area takes all extra space, the separator stays 1 px high and the button strip
		// 35 px high.
		GridData topCompositeGridData = new GridData(SWT.FILL, SWT.FILL, true, true);	
		GridData lineGridData = new GridData(SWT.FILL, SWT.NONE, true, false);
		lineGridData.heightHint = 1;
		GridData bottomCompositeGridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		bottomCompositeGridData.heightHint = 35;
		
		topComposite.setLayoutData(topCompositeGridData);
		line.setLayoutData(lineGridData);
		bottomComposite.setLayoutData(bottomCompositeGridData);
		
		GridLayout topCompositeGridLayout = new GridLayout(2,false);
		topCompositeGridLayout.marginTop = 15;
		topComposite.setLayout(topCompositeGridLayout);
		bottomComposite.setLayout(new FormLayout());
		
		Label label = new Label(topComposite,SWT.NONE);
		label.setText("New BookMark Name: ");
		
		bookmarkNameText = new Text(topComposite,SWT.SINGLE);
		GridData textGridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		// getName must not return null here, because SWT's Text.setText rejects a null argument.
		bookmarkNameText.setText(marker.getName());
		bookmarkNameText.setLayoutData(textGridData);
		
		Button cancelButton = new Button(bottomComposite,SWT.PUSH);
		cancelButton.setText("Cancel");
		FormData cancelButtonFormData = new FormData();
		// Cancel is pinned 5 px from the strip's right and bottom edges.
		cancelButtonFormData.right = new FormAttachment(100,-5);
		cancelButtonFormData.bottom = new FormAttachment(100,-5);
		cancelButtonFormData.width = 75;
		cancelButton.setLayoutData(cancelButtonFormData);
		
		Button saveButton = new Button(bottomComposite,SWT.PUSH);
		saveButton.setText("Save");
		FormData loadButtonFormData = new FormData();
		// Save sits 5 px left of Cancel, so both buttons stay right-aligned when the dialog is
		// resized.
		loadButtonFormData.right = new FormAttachment(cancelButton,-5);
		loadButtonFormData.bottom = new FormAttachment(100,-5);
		loadButtonFormData.width = 75;
		saveButton.setLayoutData(loadButtonFormData);
		
		cancelButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				shell.dispose();
			}
		});
		
		saveButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				// The text is read before dispose, because a disposed Text widget can no longer be
				// queried.
				marker.setName(bookmarkNameText.getText());
				shell.dispose();
			}
		});
		
	}

}
