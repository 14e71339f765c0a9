/*
 * Shows a modal dialog listing bookmark names where the user can rename one, delete one, delete
 * all, or close. The constructor keeps the contributor's marker list and the caller's action list,
 * and showDialog builds the widgets and then runs its own event loop until the shell is disposed.
 * A row's position in the list widget is used as the index into both the marker list and the
 * action list, so all three must stay in the same order. Every edit then calls bookmarksChanged
 * with a null old list so that views redraw the bookmark text.
 */
package com.ti.dvt.ui.views.bookmarks;

import com.ti.dvt.ui.views.Marker;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog class that manages the bookmarks for a given view 
 * 
 * 
 */
public class ManageBookMarksDialog {

	private Shell parent;
	private Shell shell;
	private Display display;
	/**
	 * This is the caller's own list object, so deletions made here also shrink the list the caller
	 * keeps.
	 */
	private ArrayList<BookMarkModeAction.BookmarkAction> bookMarkActions;
	private ArrayList<Marker> markers;
	private BookMarkContributor bookMarkContributor;

	/**
	 * Construct the ManageBookMarksDialog for the current pane.
	 * 
	 * @param parent				Parent Shell.
	 * @param bookMarkActions		Actions associated with 
	 * 								current pane.
	 * @param contributor			BookmarkContributor for associated with pane.
	 */
	public ManageBookMarksDialog(Shell parent,
			ArrayList<BookMarkModeAction.BookmarkAction> bookMarkActions,
			BookMarkContributor contributor) {
		this.parent = parent;
		this.display = parent.getDisplay();
		this.bookMarkActions = bookMarkActions;
		// The marker list is read once, at construction, and every later index refers to this
		// list.
		this.markers = contributor.getMarkers();
		this.bookMarkContributor = contributor;
	}
	
	/**
	 * Show the ManageBookMarkDialog.
	 */
	public void showDialog() {

		// The shell is created inside createContents, so it must be called before open.
		createContents();

		shell.open();
		// This loop blocks showDialog until the shell is disposed, so the caller's code after
		// showDialog runs only once the dialog has closed.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}

	/**
	 * Create the contents of the ManageBookMarks dialog.
	 */
	private void createContents() {

		shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);

		shell.setText("Manage BookMarks");
		shell.setSize(350, 300);

		shell.setLayout(new GridLayout());

		// Create a ScrolledComposite so we can deal with arbitrary numbers of
		// bookmarks
		ScrolledComposite sc2 = new ScrolledComposite(shell, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		sc2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		sc2.setExpandHorizontal(true);
		sc2.setExpandVertical(true);
		// With vertical expansion on, this minimum keeps the content at least 2000 pixels tall, so
		// the vertical scroll bar has room for long bookmark lists.
		sc2.setMinHeight(2000);
		// Create a composite to hold the bookmark list
		sc2.setLayout(new FillLayout());
		Composite topComposite = new Composite(sc2, SWT.NONE);
		sc2.setContent(topComposite);

		Label line = new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL);

		Composite bottomComposite = new Composite(shell, SWT.NONE);

		new GridData(SWT.FILL, SWT.FILL, true, true);

		GridData gd_line = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd_line.heightHint = 1;

		GridData gd_buttons = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd_buttons.heightHint = 35;

		line.setLayoutData(gd_line);
		bottomComposite.setLayoutData(gd_buttons);

		// Lay out the bookmark list

		topComposite.setLayout(new FillLayout());

		new GridData(SWT.FILL, SWT.NONE, true, false);

		// Rows are added in the order of the action list, so row i is expected to match
		// markers.get(i).
		final List list = new List(topComposite, SWT.V_SCROLL);

		// Fill list with current bookmarks, if any
		if (bookMarkActions.size() != 0) {
			for (BookMarkModeAction.BookmarkAction bookmarkAction : bookMarkActions) {
				list.add(bookmarkAction.getText());
			}
		}
		// Create buttons panel

		bottomComposite.setLayout(new FormLayout());

		final Button closeButton = new Button(bottomComposite, SWT.PUSH);
		closeButton.setText("Close");

		FormData fd_closeButton = new FormData();
		// Offsets of 100 and -5 pin the Close button 5 pixels in from the right and bottom edges.
		// Each later button attaches to the left of the one before it, giving Rename, Delete,
		// Delete All, Close from left to right.
		fd_closeButton.right = new FormAttachment(100, -5);
		fd_closeButton.bottom = new FormAttachment(100, -5);
		fd_closeButton.width = 75;
		closeButton.setLayoutData(fd_closeButton);

		final Button deleteAllButton = new Button(bottomComposite, SWT.PUSH);
		deleteAllButton.setText("Delete All");

		FormData fd_deleteAllButton = new FormData();
		fd_deleteAllButton.right = new FormAttachment(closeButton, -5);
		fd_deleteAllButton.bottom = new FormAttachment(100, -5);
		fd_deleteAllButton.width = 75;
		deleteAllButton.setLayoutData(fd_deleteAllButton);

		final Button deleteButton = new Button(bottomComposite, SWT.PUSH);
		deleteButton.setText("Delete");

		FormData fd_deleteButton = new FormData();
		fd_deleteButton.right = new FormAttachment(deleteAllButton, -5);
		fd_deleteButton.bottom = new FormAttachment(100, -5);
		fd_deleteButton.width = 75;
		deleteButton.setLayoutData(fd_deleteButton);

		final Button renameButton = new Button(bottomComposite, SWT.PUSH);
		renameButton.setText("Rename");

		FormData fd_renameButton = new FormData();
		fd_renameButton.right = new FormAttachment(deleteButton, -5);
		fd_renameButton.bottom = new FormAttachment(100, -5);
		fd_renameButton.width = 75;
		renameButton.setLayoutData(fd_renameButton);

		// Add listeners to buttons

		closeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Disposing the shell ends the event loop in showDialog.
				shell.dispose();
				// Force a textual update of the bookmarks
				bookMarkContributor.bookmarksChanged(null, bookMarkContributor.getMarkers());
			}
		});

		renameButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Rename the selected bookMark
				int index = list.getSelectionIndex();

				// getSelectionIndex returns -1 when no row is selected, so nothing happens in that
				// case.
				if (index >= 0) {

					// The dialog receives the Marker object itself, and the row text is then read
					// back from that marker's name.
					RenameDialog renameDialog = new RenameDialog(shell,
							markers.get(index));
					renameDialog.showDialog();
					list.setItem(index, markers.get(index).getName());
					list.update();
					bookMarkContributor.bookmarksChanged(null, bookMarkContributor.getMarkers());
				}
			}
		});

		deleteButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Delete the selected bookMark
				int index = list.getSelectionIndex();

				// Only the size of the marker list is checked, and the same index is then removed
				// from the markers, the actions and the list widget so that they stay aligned.
				if ((index >= 0) && markers.size() > index) {
					markers.remove(index);
					bookMarkActions.remove(index);
					list.remove(index);
					list.update();
					bookMarkContributor.bookmarksChanged(null, bookMarkContributor.getMarkers());
				}

			}
		});

		deleteAllButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Delete all bookmarks
				markers.clear();
				// Both backing lists and the widget are emptied together, which keeps their
				// lengths equal at zero.
				bookMarkActions.clear();
				list.removeAll();
				list.update();
				bookMarkContributor.bookmarksChanged(null, bookMarkContributor.getMarkers());
			}
		});

	}

}
