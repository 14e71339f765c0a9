/*
 * Shows an export dialog where the user picks a .csv target file, then chooses and orders the
 * columns to export, on top of the two-list picker that SelectionControl builds. createDialogArea
 * replaces the parent's dialog area with three parts: a file-name row, the picker, and a column of
 * Move buttons that reorder the right-hand list. create then sets the title area and lays that
 * area out again. fixButtonEnablement runs again on selection and paint events from both lists, so
 * the add, remove and move buttons follow the list contents. okPressed keeps the dialog open until
 * there is a file name and at least one chosen column; afterwards callers read
 * getAbsoluteFileName, getLastPath and the inherited getSelection.
 */
package com.ti.dvt.ui.dialogs;

import java.io.File;
import java.util.HashMap;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ColumnSelectionDialog extends SimpleSelectionDialog {
	// use the initialFilePath to set the default path that the file dialog
	// opens to
	private String initialFilePath;
	/**
	 * The one accepted extension: it builds the file dialog filter and is the suffix the Browse
	 * handler requires, compared case-sensitively.
	 */
	private static final String exportExtension = ".csv";
	private static String[] filters = { "*" + exportExtension };
	/**
	 * Directory last chosen in the file dialog; it stays null unless Browse returns a name ending
	 * in the extension.
	 */
	private String lastPath;
	/**
	 * Set from the text field on every OK press, even one that fails validation, and by Browse
	 * after a valid pick.
	 */
	private String absoluteFileName;
	/**
	 * Dialog-area parent saved by createDialogArea so that create can lay it out again.
	 */
	private Composite parent;
	/**
	 * Never null after construction, since the constructor replaces a null argument with an empty
	 * map.
	 */
	protected HashMap<String, String> columnFormatMap;

	public HashMap<String, String> getColumnFormatMap() {
		return columnFormatMap;
	}

	/**
	 * Creates a new column selection dialog for exporting data to a file.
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
	 * @param initialFilePath
	 * @param leftListData
	 * @param righttListData
	 * @param columnFormatMap
	 *            the column formats, or <code>null</code> for an empty map
	 */
	public ColumnSelectionDialog(Shell parentShell, String dialogTitle, Image dialogTitleImage,
			String dialogMessage, String leftListName, String rightListName, String initialFilePath,
			String[] leftListData, String[] righttListData, HashMap<String, String> columnFormatMap) {
		super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, leftListName, rightListName,
				leftListData, righttListData);

		this.initialFilePath = initialFilePath;

		if (columnFormatMap != null) {
			this.columnFormatMap = columnFormatMap;
		} else {
			this.columnFormatMap = new HashMap<String, String>();
		}
	}

	@Override
	public void create() {
		// super.create builds the contents, which runs createDialogArea and assigns parent, so
		// parent is set before the layout call below.
		super.create();

		setTitle(title);
		setMessage(message, IMessageProvider.INFORMATION);

		// Lays out the saved parent and all its descendants again, with cached sizes flushed,
		// after the title and message are in place.
		parent.layout(true, true);
	}

	@Override
	protected void okPressed() {
		// Captured before validation, so a rejected OK still updates getAbsoluteFileName with
		// whatever was typed.
		absoluteFileName = fileNameTextField.getText();

		// Returning without calling super.okPressed keeps the dialog open, with an error in the
		// title area; here the name is only checked for being empty, not for its suffix.
		if (fileNameTextField.getText() == null || fileNameTextField.getText().length() == 0) {
			setMessage("You must first specify a file name!", IMessageProvider.ERROR);
			return;
		}

		if (getRightList().getItemCount() == 0) {
			setMessage("Please select one or more columns to export!", IMessageProvider.ERROR);
			return;
		}

		// The parent stores the right list's items as the selection and closes the dialog.
		super.okPressed();
	};

	@Override
	protected Control createDialogArea(Composite parent) {
		this.parent = parent;

		Composite topComposite = new Composite(parent, SWT.BORDER);
		topComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Three columns: the label, text field and Browse button fill row one, the separator spans
		// all three, then the picker spans two columns and the move buttons take the third.
		GridLayout topCompositeLayout = new GridLayout(3, false);
		topComposite.setLayout(topCompositeLayout);

		// One 95 by 35 pixel GridData is set on both move buttons.
		GridData buttonLayouData = new GridData(95, 35);

		Label fileNameLabel = new Label(topComposite, SWT.NONE);
		fileNameLabel.setText("File Name:  ");

		fileNameTextField = new Text(topComposite, SWT.BORDER);
		GridData fileNameTextFieldGriddata = new GridData(SWT.FILL, SWT.CENTER, true, false);
		fileNameTextField.setLayoutData(fileNameTextFieldGriddata);

		Button browseFile = new Button(topComposite, SWT.NONE);
		browseFile.setLayoutData(new GridData(95, 30));
		browseFile.setText("Browse");
		browseFile.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {

				FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
				dialog.setFilterExtensions(filters);
				dialog.setFilterPath(initialFilePath);
				dialog.open();
				// getFileName is empty when the user cancels; the first entry of getFileNames is
				// tried as a fallback.
				String filename = dialog.getFileName();
				if (filename.length() == 0) {
					if (dialog.getFileNames().length > 0) {
						filename = dialog.getFileNames()[0];
					}
				}

				// An empty name leaves the text field and the stored paths unchanged.
				if (!filename.equalsIgnoreCase("")) {
					// endsWith is case-sensitive, so a name such as "DATA.CSV" is rejected with a
					// message and the field keeps its old value.
					if (!filename.endsWith(exportExtension)) {
						MessageDialog.openInformation(getShell(), "Export Data", "File must end with " + exportExtension);
						return;
					}
					// rebuild the name from the part before the last extension
					filename = (filename.substring(0, filename.lastIndexOf(exportExtension))) + exportExtension;

					// The filter path is the directory the user ended in; for example "/tmp" and
					// "out.csv" give "/tmp/out.csv" where the separator is "/".
					String path = dialog.getFilterPath();
					lastPath = path;
					absoluteFileName = path + File.separator + filename;
					fileNameTextField.setText(absoluteFileName);
				}
			}
		});

		Label separator = new Label(topComposite, SWT.SEPARATOR | SWT.HORIZONTAL | SWT.SHADOW_OUT);
		GridData separatorLayouData = new GridData(SWT.FILL, SWT.FILL, true, false);
		separatorLayouData.heightHint = 30;
		separatorLayouData.horizontalSpan = 3;
		separator.setLayoutData(separatorLayouData);

		// The left composite spans two columns under the label and text field; the right composite
		// holds the move buttons.
		Composite leftComposite = new Composite(topComposite, SWT.None);
		Composite rightComposite = new Composite(topComposite, SWT.None);
		GridData leftGriddata = new GridData(SWT.FILL, SWT.FILL, true, true);
		leftGriddata.horizontalSpan = 2;
		leftComposite.setLayoutData(leftGriddata);
		rightComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));

		leftComposite.setLayout(new FillLayout());

		// This SelectionControl takes the place of the parent's, so inherited getters such as
		// getRightList and getAddButton refer to it.
		selectionControl = new SelectionControl(leftComposite, leftListName, rightListName, leftListData,
				rightListData);

		rightComposite.setLayout(new GridLayout(1, false));

		// Empty composites above and below the buttons both grab the extra height, which keeps the
		// two move buttons vertically centred.
		Composite fakeRow1 = new Composite(rightComposite, SWT.NONE);
		fakeRow1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		final Button moveUpButton = new Button(rightComposite, SWT.NONE);
		moveUpButton.setLayoutData(buttonLayouData);
		moveUpButton.setText("Move ^");
		// Both start disabled; fixButtonEnablement enables them once the right list holds two or
		// more items.
		moveUpButton.setEnabled(false);

		final Button moveDownButton = new Button(rightComposite, SWT.NONE);
		moveDownButton.setLayoutData(buttonLayouData);
		moveDownButton.setText("Move v");
		moveDownButton.setEnabled(false);

		Composite fakeRow2 = new Composite(rightComposite, SWT.NONE);
		fakeRow2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		moveUpButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				List rightList = selectionControl.getRightList();
				int[] selectionIndices = rightList.getSelectionIndices();

				// Starts at MAX_VALUE so any selected index lowers it; with nothing selected the
				// loops below do nothing and the list is only deselected.
				int minSelectionIndex = Integer.MAX_VALUE;
				for (int selectedIndex : selectionIndices) {
					if (minSelectionIndex > selectedIndex) {
						minSelectionIndex = selectedIndex;
					}
				}

				// If the top row is selected, nothing moves, so a selected block is never split.
				if (minSelectionIndex == 0) {
					return;
				}

				// Each selected item swaps with the one above, in the order the indices are
				// returned; with indices 2 and 3 selected in [a,b,c,d], the first swap gives
				// [a,c,b,d] and the second [a,c,d,b].
				for (int index : selectionIndices) {
					int destinationIndex = index - 1;

					String itemUp = rightList.getItem(index);
					String itemDown = rightList.getItem(destinationIndex);
					rightList.setItem(destinationIndex++, itemUp);
					rightList.setItem(index, itemDown);
				}

				// Selects each moved item again at its new position, one row up.
				rightList.deselectAll();
				for (int index : selectionIndices) {
					rightList.select(index - 1);
				}
				rightList.showSelection();
			}
		});

		moveDownButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Despite its name, this variable holds the right list returned by getRightList.
				List leftList = getRightList();
				int[] selectionIndices = leftList.getSelectionIndices();

				int maxSelectionIndex = 0;
				for (int selectedIndex : selectionIndices) {
					if (maxSelectionIndex < selectedIndex) {
						maxSelectionIndex = selectedIndex;
					}
				}
				// A selection that includes the last row blocks the move.
				if (maxSelectionIndex == leftList.getItemCount() - 1) {
					return;
				}

				// Walks the selection from its end; with indices 1 and 2 selected in [a,b,c,d],
				// swapping 2 first gives [a,b,d,c], then swapping 1 gives [a,d,b,c].
				for (int i = selectionIndices.length - 1; i >= 0; i--) {
					int index = selectionIndices[i];
					int destinationIndex = index + 1;

					String itemDown = leftList.getItem(index);
					String itemUp = leftList.getItem(destinationIndex);
					leftList.setItem(index, itemUp);
					leftList.setItem(destinationIndex--, itemDown);
				}

				leftList.deselectAll();
				for (int index : selectionIndices) {
					leftList.select(index + 1);
					leftList.showSelection();
				}
				leftList.showSelection();
			}
		});

		List rightList = getRightList();
		// Selection changes in the right list recheck which move buttons apply.
		rightList.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent selectionEvent) {
				fixButtonEnablement(moveUpButton, moveDownButton);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent selectionEvent) {
				widgetSelected(selectionEvent);
			}
		});

		// Paint listeners on both lists rerun fixButtonEnablement whenever a list redraws, so
		// enablement also follows changes made by the picker's add and remove handlers.
		getRightList().addListener(SWT.Paint, new Listener() {
			@Override
			public void handleEvent(Event event) {
				fixButtonEnablement(moveUpButton, moveDownButton);
			}
		});

		getLeftList().addListener(SWT.Paint, new Listener() {
			@Override
			public void handleEvent(Event event) {
				fixButtonEnablement(moveUpButton, moveDownButton);
			}
		});

		// Fixed initial shell position and size: 700 by 500 pixels at (100,100).
		super.getShell().setBounds(100, 100, 700, 500);

		return topComposite;
	}

	@Override
	public Control createButtonBar(Composite parent) {
		Control control = super.createButtonBar(parent);

		return control;
	}

	/**
	 * Standalone demo with 25 left items, 5 right items, the working directory as the starting
	 * path and a null format map; the event loop runs until the shell is disposed.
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

		String initialPath = System.getProperty("user.dir");
		final ColumnSelectionDialog csvExportSelectionDialog = new ColumnSelectionDialog(shell, "title", null,
				"Message", "left:", "right:", initialPath, leftListData, rightListData, null);
		csvExportSelectionDialog.open();

		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}

		display.dispose();
	}

	/**
	 * Builds a fresh one-entry filter array on each call.
	 */
	private String[] getFileFilters() {
		String[] filters = { "*" + exportExtension };
		return filters;
	}

	public String getLastPath() {
		return lastPath;
	}

	public String getAbsoluteFileName() {
		return absoluteFileName;
	}

	/**
	 * The add buttons follow whether the left list is empty, the remove buttons follow the right
	 * list, and the move buttons need at least two items on the right.
	 */
	public void fixButtonEnablement(Button moveUpButton, Button moveDownButton) {
		if (getLeftList().getItemCount() == 0) {
			getAddAllButton().setEnabled(false);
			getAddButton().setEnabled(false);
		} else {
			getAddAllButton().setEnabled(true);
			getAddButton().setEnabled(true);
		}

		if (getRightList().getItemCount() == 0) {
			getRemoveAllButton().setEnabled(false);
			getRemoveButton().setEnabled(false);
		} else {
			getRemoveAllButton().setEnabled(true);
			getRemoveButton().setEnabled(true);
		}

		List rightList = getRightList();
		if (rightList.getItemCount() == 0 || rightList.getItemCount() == 1) {
			moveUpButton.setEnabled(false);
			moveDownButton.setEnabled(false);
		} else {
			// Both move buttons start enabled; a selection that includes the first row disables
			// Move up, and one that includes the last row disables Move down, so with no selection
			// both stay enabled.
			int[] indices = rightList.getSelectionIndices();
			int maxIndex = rightList.getItemCount() - 1;
			moveUpButton.setEnabled(true);
			moveDownButton.setEnabled(true);
			for (int tempIndex : indices) {
				if (tempIndex == 0) {
					moveUpButton.setEnabled(false);
				}
				if (tempIndex == maxIndex) {
					moveDownButton.setEnabled(false);
				}
			}
		}
	}

	/**
	 * Assigned in createDialogArea; okPressed reads it.
	 */
	private Text fileNameTextField;
}
