/*
 * Builds a two-list picker: a label row, then the left list, a column of four transfer buttons and
 * the right list, in a three-column grid on a bordered composite. The buttons move strings between
 * the lists, adding each one to the end of the target list. The right list's items are the result
 * that getSelection returns. The dialogs use the getters to reach the lists and buttons and add
 * listeners of their own.
 */
package com.ti.dvt.ui.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

public class SelectionControl {
	protected List leftList;
	protected List rightList;
	protected Button addButton;
	protected Button addAllButton;
	protected Button removeButton;
	protected Button removeAllButton;
	/**
	 * Root composite of the control, returned by getControl.
	 */
	private Composite topComposite;

	/**
	 * Creates a control with two lists and buttons to move items between
	 * them.
	 * 
	 * @param parent
	 *            the parent composite
	 * @param leftListName
	 * @param rightListName
	 * @param leftListData
	 * @param righttListData
	 */
	public SelectionControl(Composite parent, String leftListName, String rightListName, String[] leftListData,
			String[] righttListData) {

		topComposite = new Composite(parent, SWT.BORDER);

		// GridData is attached only when the parent uses a grid layout; under a FillLayout parent,
		// as in main, none is needed.
		if (parent.getLayout() instanceof GridLayout) {
			topComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		}
		GridLayout topCompositeLayout = new GridLayout(3, false);
		topComposite.setLayout(topCompositeLayout);

		// The grid fills cells in creation order, so the labels take row one and the left list,
		// button column and right list take row two.
		createListLabels(leftListName, rightListName, topComposite);

		leftList = new List(topComposite, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
		Composite middleButtonComposite = new Composite(topComposite, SWT.None);
		rightList = new List(topComposite, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);

		// One GridData is shared by both lists, so each fills its cell and grabs extra space in
		// both directions.
		GridData leftListnRightListGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		leftList.setLayoutData(leftListnRightListGridData);
		rightList.setLayoutData(leftListnRightListGridData);
		middleButtonComposite.setLayoutData(new GridData(SWT.NONE, SWT.NONE, false, false));

		createButtons(middleButtonComposite);

		// A null array leaves that list empty.
		if (leftListData != null) {
			leftList.setItems(leftListData);
		}
		if (righttListData != null) {
			rightList.setItems(righttListData);
		}
	}

	public Composite getControl() {
		return topComposite;
	}

	public void createButtons(Composite middleButtonComposite) {

		// the buttons are stacked vertically, each with a fixed size

		middleButtonComposite.setLayout(new RowLayout(SWT.VERTICAL));

		// One 115 by 35 pixel RowData is shared by all four buttons.
		RowData buttonLayouData = new RowData(115, 35);

		addButton = new Button(middleButtonComposite, SWT.None);
		addButton.setLayoutData(buttonLayouData);
		addButton.setText("Add ->");

		addAllButton = new Button(middleButtonComposite, SWT.None);
		addAllButton.setLayoutData(buttonLayouData);
		addAllButton.setText("Add All ->");

		removeButton = new Button(middleButtonComposite, SWT.None);
		removeButton.setLayoutData(buttonLayouData);
		removeButton.setText("<- Remove");

		removeAllButton = new Button(middleButtonComposite, SWT.None);
		removeAllButton.setLayoutData(buttonLayouData);
		removeAllButton.setText("<- Remove All");
		
        addButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Each selected string is added to the end of the right list, then removed from
                // the left list by value; List.remove(String) drops the first equal item, so with
                // duplicate strings an earlier copy may go instead of the selected one.
                String[] selectedItems = leftList.getSelection();
                for (String selectedItem : selectedItems) {
                    rightList.add(selectedItem);
                    leftList.remove(selectedItem);
                }
            }
        });

		addAllButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Moves every left item, in order, to the end of the right list; for example left
				// [x,y] and right [a] become left [] and right [a,x,y].
				String[] selectedItems = leftList.getItems();
				for (String selectedItem : selectedItems) {
					rightList.add(selectedItem);
					leftList.remove(selectedItem);
				}
			}
		});

		// Mirror of Add, from right to left, with the same first-match removal.
		removeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String[] selectedItems = rightList.getSelection();
				for (String selectedItem : selectedItems) {
					leftList.add(selectedItem);
					rightList.remove(selectedItem);
				}
			}
		});

		removeAllButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String[] selectedItems = rightList.getItems();
				for (String selectedItem : selectedItems) {
					leftList.add(selectedItem);
					rightList.remove(selectedItem);
				}
			}
		});

	}

	/**
	 * Fills the first grid row: the left caption, a blank spacer over the button column, and the
	 * right caption; the two captions share one GridData that fills horizontally.
	 */
	public void createListLabels(String leftListName, String rightListName, Composite topComposite) {
		Label leftListLabel = new Label(topComposite, SWT.None);
		leftListLabel.setText(leftListName);
		GridData leftnRightGridData = new GridData(SWT.FILL, SWT.FILL, true, false);

		leftListLabel.setLayoutData(leftnRightGridData);

		Label MiddleLabel = new Label(topComposite, SWT.None);
		MiddleLabel.setText("      ");
		MiddleLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));

		Label rightListLabel = new Label(topComposite, SWT.None);
		rightListLabel.setText(rightListName);

		rightListLabel.setLayoutData(leftnRightGridData);
	}

	public Button getAddButton() {
		return addButton;
	}

	public Button getAddAllButton() {
		return addAllButton;
	}

	public Button getRemoveButton() {
		return removeButton;
	}

	public Button getRemoveAllButton() {
		return removeAllButton;
	}

	/**
	 * The chosen items are the right list's current contents, in display order.
	 */
	public String[] getSelection() {
		return rightList.getItems();
	}
	
	public List getLeftList(){ 
		return leftList;
	}
	public List getRightList(){
		return rightList;
	}

	/**
	 * Standalone demo that shows the control with 25 left items and 5 right items until the shell
	 * is closed.
	 */
	public static void main(String[] args) {
		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setBounds(100, 100, 500, 400);

		FillLayout fillLayout = new FillLayout();
		shell.setLayout(fillLayout);

		String[] leftListData = new String[25];
		for (int i = 0; i < 25; i++) {
			leftListData[i] = "leftItem_______________" + i;
		}
		String[] rightListData = new String[5];
		for (int i = 0; i < 5; i++) {
			rightListData[i] = "rightItem_______________" + i;
		}

		new SelectionControl(shell, "left:", "right:", leftListData, rightListData);

		shell.open();

		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}

		display.dispose();
	}
}
