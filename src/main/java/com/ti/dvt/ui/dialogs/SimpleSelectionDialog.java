/*
 * Wraps SelectionControl in a JFace title-area dialog. The constructor only stores its arguments;
 * createDialogArea builds the picker and a count of Add clicks shown in the message line, and
 * create fills in the title area after that. On OK, okPressed copies the right list's items into
 * selection before the parent closes the dialog, so getSelection can still be read afterwards; it
 * stays null if OK is never pressed. The button and list getters delegate to the picker, so they
 * work only after createDialogArea has run.
 */
package com.ti.dvt.ui.dialogs;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

public class SimpleSelectionDialog extends TitleAreaDialog {

	/**
	 * Number of Add clicks since the dialog area was built, shown in the message line.
	 */
	private int addedClicks = 0;

	protected String leftListName;
	protected String rightListName;
	protected String[] leftListData;
	protected String[] rightListData;
	protected String title;
	protected String message;
	protected SelectionControl selectionControl;
	protected String[] selection;
	protected Image newTitleImage;

	/**
	 * Creates a new selection dialog with two lists.
	 * 
	 * @param parentShell
	 *            the parent shell
	 * @param dialogTitle
	 *            the dialog's title
	 * @param dialogTitleImage
	 *            the dialog's title image, or <code>null</code> if none
	 * @param dialogMessage
	 *            the message to display in this dialog
	 * @param leftListName
	 * @param rightListName
	 * @param leftListData
	 * @param righttListData
	 */
	public SimpleSelectionDialog(Shell parentShell, String dialogTitle, Image dialogTitleImage,
			String dialogMessage, String leftListName, String rightListName, String[] leftListData,
			String[] righttListData) {
		super(parentShell);
		// Modal to its parent, resizable, with a title bar.
		setShellStyle(SWT.PRIMARY_MODAL | SWT.RESIZE | SWT.TITLE);

		this.leftListName = leftListName;
		this.rightListName = rightListName;
		this.leftListData = leftListData;
		this.rightListData = righttListData;
		this.title = dialogTitle;
		this.message = dialogMessage;

		this.newTitleImage = dialogTitleImage;
	}

	public void create() {
		// super.create builds the shell and its contents, and the title area exists only after
		// that, so the title, message and image are set here.
		super.create();

		setTitle(title);
		setMessage(message, IMessageProvider.INFORMATION);
		if (newTitleImage != null) {
			setTitleImage(newTitleImage);
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		selectionControl = new SelectionControl(parent, leftListName, rightListName, leftListData,
				rightListData);

		selectionControl.getAddButton().addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addedClicks++;
				setMessage("AddButton clicked " + addedClicks + " times", IMessageProvider.INFORMATION);
			}
		});

		// Fixed initial shell position and size: 700 by 500 pixels at (100,100).
		super.getShell().setBounds(100, 100, 700, 500);

		return selectionControl.getControl();
	}

	@Override
	protected void okPressed() {
		// Read before super.okPressed closes the dialog and its lists are disposed.
		selection = selectionControl.getSelection();
		super.okPressed();
	}

	public String[] getSelection() {
		return selection;
	}

	public Button getAddButton() {
		return selectionControl.getAddButton();
	}

	public Button getAddAllButton() {
		return selectionControl.getAddAllButton();
	}

	public Button getRemoveButton() {
		return selectionControl.getRemoveButton();
	}

	public Button getRemoveAllButton() {
		return selectionControl.getRemoveAllButton();
	}

	public List getLeftList() {
		return selectionControl.getLeftList();
	}

	public List getRightList() {
		return selectionControl.getRightList();
	}

	/**
	 * Standalone demo with 25 left items and 5 right items; the event loop runs until the shell is
	 * disposed.
	 */
	public static void main(String[] args) {
		String[] leftListData = new String[25];
		for (int i = 0; i < 25; i++) {
			leftListData[i] = "leftItem_______________" + i;
		}
		String[] rightListData = new String[5];
		for (int i = 0; i < 5; i++) {
			rightListData[i] = "rightItem_______________" + i;
		}

		Display display = new Display();
		Shell shell = new Shell(display);

		FillLayout fillLayout = new FillLayout();
		shell.setLayout(fillLayout);

		final SimpleSelectionDialog simpleSelectionDialog = new SimpleSelectionDialog(shell, "title", null,
				"Message", "left:", "right:", leftListData, rightListData);
		simpleSelectionDialog.open();

		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}

		display.dispose();
	}

}
