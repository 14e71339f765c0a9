/*
 * Runs a find dialog over a pane's data, built on the two tabs of the filter dialog: tab 0
 * searches by field and tab 1 by expression. Each tab gets its own Wrap Search and direction
 * controls. updateUI copies their state into findBackward and wrapSearch, and saveSettings stores
 * it per tab. Find reads the UI and fills the pane's FindInfo with field details or an expression,
 * plus direction and wrap. It then disables the dialog area and hands the FindInfo to the
 * FindAction, and findDone later re-enables the controls and shows the outcome. While a job runs
 * the button reads "Abort", and pressing it cancels the job.
 */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.internal.UIRunnable;
import com.ti.dvt.ui.views.IDataProvider;
import com.ti.dvt.ui.views.IPane;
import com.ti.dvt.ui.views.IViewInfo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.PlatformUI;

class FindDialog extends FilterDialog {

	/**
	 * Settings keys for direction and wrap: the suffix 1 keys belong to tab 0 (field) and the
	 * suffix 2 keys to tab 1 (expression), as loadSettings and saveSettings map them.
	 */
	static final String BACKWARD_1_ID = "backward1";
	static final String WRAP_1_ID = "wrap1";
	static final String BACKWARD_2_ID = "backward2";
	static final String WRAP_2_ID = "wrap2";

	private int FIND_ID = IDialogConstants.CLIENT_ID + 2;

	private boolean findBackward;

	/**
	 * One control per tab, indexed by the tab index passed to createOptionGroup.
	 */
	private Button[] backwardButton = new Button[2];
	private Button[] forwardButton = new Button[2];

	private boolean wrapSearch;
	private Button[] wrapSearchCheckBox = new Button[2];
	/**
	 * Controls that findPressed disabled; findDone turns exactly these back on.
	 */
	ArrayList<Control> toEnable = new ArrayList<Control>();
	private IPane pane;

	/**
	 * Hit index copied from FindInfo at each Find, -1 for none; abortPressed reports it back to
	 * findDone.
	 */
	int foundAt = -1;

	/**
	 * Re-applies the shell title when the view info's "name" property changes; setPane registers
	 * it on the current pane's view info and close removes it.
	 */
	private PropertyChangeListener titleListener = new PropertyChangeListener() {

		public void propertyChange(PropertyChangeEvent evt) {

			if (evt.getSource() instanceof IViewInfo
					&& "name".equals(evt.getPropertyName())) { //$NON-NLS-1$
				configureTitle(getShell());
			}

		}

	};

	/**
	 * Both listeners resync the direction and wrap fields from the current tab's controls after
	 * any selection or text change.
	 */
	private SelectionListener selectionListener = new SelectionListener() {

		public void widgetSelected(SelectionEvent e) {
			updateUI(e.widget, currentTab);
		}

		public void widgetDefaultSelected(SelectionEvent e) {
		}

	};

	private ModifyListener modifyListener = new ModifyListener() {

		public void modifyText(ModifyEvent e) {
			updateUI(e.widget, currentTab);
		}

	};

	/**
	 * @param parentShell
	 */
	FindDialog(Shell parentShell, String dialogTitle, IPane pane, Action action) {

		super(parentShell, dialogTitle, pane, ""); //$NON-NLS-1$

		// Registers the title listener on the pane's view info.
		setPane(pane);

		// Inherited width hint and tooltip fields, given find wording here.
		SIZE_HORIZONTAL = 230;
		toottipField = "Find by Field";
		toottipExpression = "Find by Expression";
		this.action = action;
	}

	/**
	 * Moves the title listener from the old pane's view info to the new one, so only the current
	 * view's renames reach this dialog; either pane may be null.
	 */
	void setPane(IPane newPane) {
		if (pane != null && pane.getViewPart() != null) {
			IViewInfo info = pane.getViewPart().getViewInfo();
			if (info != null) {
				info.removePropertyChangeListener(titleListener);
			}
		}

		pane = newPane;

		if (pane != null && pane.getViewPart() != null) {
			IViewInfo info = pane.getViewPart().getViewInfo();
			if (info != null) {
				info.addPropertyChangeListener(titleListener);
			}
		}
	}

	/**
	 * Asks the pane's data provider for the format of the pane's current input; without a pane the
	 * result is null.
	 */
	IDataProvider.IFormat getFormat() {
		
		if (pane != null) {
			return pane.getDataProvider().getFormat(pane.getInput());
		}
		return null;
	}

	protected void configureShell(Shell shell) {
		
		super.configureShell(shell);

		configureTitle(shell);

		// When inherited bounds are present, the shell is restored to them.
		if (rect != null) {
			shell.setBounds(rect);
		}
	}

	void configureTitle(Shell shell) {

		// The title listener can call this at any time, so a disposed shell is left alone.
		if (shell.isDisposed()) {
			return;
		}

		if (title != null) {
			String s = title;

			if (pane != null) {
				if (pane.getViewPart() != null) {
					IViewInfo info = pane.getViewPart().getViewInfo();
					if (info != null) {
						s = title;
					}
				}
			}

			shell.setText(s);
		}
	}

	/**
	 * Builds, for tab index, an Options group holding the wrap checkbox and a Direction group
	 * holding the Forward and Backward radios. Initial selections come from the current fields, so
	 * Forward is selected exactly when findBackward is false.
	 */
	protected Composite createOptionGroup(Composite parent, int index) {

		Composite composite = new Composite(parent, SWT.NO_REDRAW_RESIZE);
		composite.setLayoutData(new GridData(SWT.FILL,
				GridData.CENTER, true, false));
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		layout.marginHeight = 0;
		layout.marginWidth = 0;

		composite.setLayout(layout);

		Group group = new Group(composite, SWT.SHADOW_ETCHED_IN);
		group.setText("Options");

		layout = new GridLayout();
		layout.numColumns = 4;
		group.setLayout(layout);
		GridData griddata = new GridData(SWT.FILL,
				SWT.FILL, true, true);
		group.setLayoutData(griddata);

		wrapSearchCheckBox[index] = new Button(group, SWT.CHECK | SWT.LEFT);
		wrapSearchCheckBox[index].setText("Wrap Search"); 
		wrapSearchCheckBox[index].setLayoutData(new GridData(SWT.LEFT,
				GridData.CENTER, true, false));
		wrapSearchCheckBox[index].setSelection(wrapSearch);
		wrapSearchCheckBox[index].addSelectionListener(selectionListener);

		group = new Group(composite, SWT.SHADOW_ETCHED_IN);
		group.setText("Direction"); 
		// Reuses the four-column layout object created for the Options group.
		group.setLayout(layout);
		GridData griddata2 = new GridData(SWT.FILL,
				SWT.FILL, true, true);
		// Takes two of the composite's three columns; the Options group takes the third.
		griddata2.horizontalSpan = 2;
		group.setLayoutData(griddata2);

		forwardButton[index] = new Button(group, SWT.RADIO | SWT.LEFT);
		forwardButton[index].setText("Forward"); 
		forwardButton[index].setLayoutData(new GridData(SWT.LEFT,
				GridData.CENTER, true, false));
		forwardButton[index].addSelectionListener(selectionListener);

		backwardButton[index] = new Button(group, SWT.RADIO | SWT.LEFT);
		backwardButton[index].setText("Backward"); 
		backwardButton[index].setLayoutData(new GridData(SWT.LEFT,
				GridData.CENTER, true, false));
		backwardButton[index].addSelectionListener(selectionListener);
		backwardButton[index].setSelection(findBackward);

		forwardButton[index].setSelection(!findBackward);

		// Returns the Direction group rather than the outer composite.
		return group;
	}

	protected void createButtonsForButtonBar(Composite parent) {

		String buttontitle = "Find"; 
		// The default button uses FILTER_ID; buttonPressed routes it to find or abort according to
		// its label.
		OKButton = createButton(
				parent,
				FILTER_ID,
				buttontitle,
				true);

		// Close is wired to OK_ID, which okPressed turns into close().
		createButton(parent, IDialogConstants.OK_ID,
				IDialogConstants.CLOSE_LABEL, false);
	}

	protected Control createStatusBar(Composite parent, int index) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		statusControl[index] = new Label(composite, SWT.LEFT | SWT.WRAP);
		statusControl[index].setLayoutData(new GridData(SWT.FILL,
				GridData.CENTER, true, false));
		// The run of spaces gives the wrapping label a wide initial preferred size.
		statusControl[index].setText("                                                                                                                            ");
		return composite;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.window.Window#close()
	 */
	public boolean close() {
		// Detaches the title listener before the shell goes away.
		if (pane != null && pane.getViewPart() != null) {
			IViewInfo info = pane.getViewPart().getViewInfo();
			if (info != null) {
				info.removePropertyChangeListener(titleListener);
			}
		}
		// UI values are read and stored only while the widgets still exist.
		if (getShell() != null && !getShell().isDisposed()) {
			readUI();
			saveSettings();
		}
		// Tells the FindAction that the dialog is closing.
		if (action instanceof FindAction){
			((FindAction)action).closeDialogue();
		}

		return super.close();
	}

	protected void buttonPressed(int buttonId) {
		// One button toggles: the label "Find" starts a search, and any other label ("Abort" while
		// a job runs) aborts it.
		if (buttonId == FILTER_ID) {
			if (OKButton.getText().equals("Find"))
				findPressed();
			else
				abortPressed();

		} else if (buttonId == CLEAR_HISTORY_ID) {
			clearHistoryPressed();
			// The history is empty after clearing, so the button stays off until findPressed saves
			// an expression again.
			getButton(CLEAR_HISTORY_ID).setEnabled(false);
		} else {
			super.buttonPressed(buttonId);
		}
	}

	/**
	 * Close-button path: sets the OK return code and closes, which also saves the settings.
	 */
	protected void okPressed() {
		setReturnCode(OK);
		close();
	}

	/**
	 * Maps a field name to its index in the inherited format; an unknown name gives -1 instead of
	 * an exception.
	 */
	private int findField(String name) {
		try {
			return format.findField(name);
		} catch (NoSuchFieldException e) {
			return -1;
		}
	}

	protected void findPressed() {
		// readUI yields the expression text; the other ...Value fields used below are inherited
		// from the filter dialog.
		expressionValue = readUI();

		saveSettings();

		// The FindInfo lives in the pane's properties, so the job reads the very object filled
		// here.
		FindInfo findInfo = getFindInfo();

		foundAt = findInfo.getFoundAt();

		boolean removeFindDetail = true;

		// A field-tab search becomes FindDetails only for a known field with the operator
		// contains, equals or ==. For contains exactmatch is false; for == it is true and
		// case-insensitive. The bitmask is passed only when it is enabled. Any other case falls
		// back to the expression.
		if (currentTab == 0) {
			int fieldIndex = findField(fieldNameValue);
			if (fieldIndex >= 0) {
				if (operatorValue.equals("contains") || operatorValue.equals("equals")
						|| operatorValue.equals("==")) { //$NON-NLS-1$
					findInfo.setFindDetails(new FindInfo.FindDetails(
							fieldIndex,
							fieldValueData,
							operatorValue.equals("==") ? false : caseSensitiveValue, //$NON-NLS-1$
							!operatorValue.equals("contains"),
							useBitsMaskValue ? bitMaskValue : null));
					removeFindDetail = false;
				}
			} 
		}
		// Stale details must be cleared, because the job prefers details over the expression
		// whenever they are set.
		if (removeFindDetail){
			findInfo.setFindDetails(null);
		}

		findInfo.setExpression(expressionValue);

		findInfo.setFindbackward(getFindBackward());
		findInfo.setWrapSearch(getWrapSearch());

		// Only expression-tab searches go into the combo history, which re-enables Clear History.
		if (valueControl != null && currentTab == 1) { // expression
			saveCombo(dlgSettings, "expression", valueControl); //$NON-NLS-1$
			getButton(CLEAR_HISTORY_ID).setEnabled(true);
		}
		// The pane's filter/sort job is cancelled before the search is started.
		if (pane instanceof Pane) {
			((Pane) pane).cancelFilterSortJob();
			// Only children that are enabled now are recorded and disabled, so findDone does not
			// turn on controls that were already off.
			toEnable.clear();
			Composite aria = (Composite) getDialogArea();
			Control[] children = aria.getChildren();
			for (int i = 0; i < children.length; i++) {
				Control child = children[i];
				if (child.getEnabled()) {
					toEnable.add(child);
					child.setEnabled(false);
				}
			}
			Button clearButton = getButton(CLEAR_HISTORY_ID);
			// On the expression tab, Clear History is also locked during the search.
			if (currentTab != 0 && clearButton.getEnabled()) {
				toEnable.add(clearButton);
				clearButton.setEnabled(false);
			}

			// runFind starts the search with this FindInfo, which is then passed to addAction.
			if (action != null && action instanceof FindAction) {
				((FindAction) action).runFind(findInfo, action, true);
			}
			((FindAction) action).addAction(findInfo);
		}
	}

	/**
	 * Sets the button label synchronously on the UI thread, so job threads may call it; once the
	 * display is disposed nothing happens.
	 */
	public void setFindButtonText(String text) {
		Display display = PlatformUI.getWorkbench().getDisplay();

		if (display != null && !display.isDisposed()) {
			display.syncExec(new UIRunnable(getShell()) {

				public void doRun() {
					OKButton.setText(text);
				}

			});
		}

	}

	/**
	 * Needs a non-null pane; returns null when the pane's properties are not a PaneProp.
	 */
	protected FindInfo getFindInfo() {
		Object prop = pane.getProperties();
		if (prop instanceof PaneProp) {
			return ((PaneProp) prop).getFindInfo();
		}
		return null;
	}

	/**
	 * Cancels the running find and shows the dialog as aborted.
	 */
	protected void abortPressed() {

		// Cancels the job, then resets the dialog at once using the last known foundAt.
		if (action instanceof FindAction) {
			((FindAction) action).cancelJob(null);
		}
		findDone(true, null, foundAt);
	}

	/**
	 * Runs synchronously on the UI thread: it re-enables the recorded controls, restores "Find"
	 * and sets a status. An abort outranks an error, which outranks the index. For example,
	 * aborted=false, error=null and index=-1 shows "Item not found". Only an error is flagged as
	 * one, and toEnable is cleared at the next Find, not here.
	 */
	void findDone(final boolean aborted, final String error, final int index) {
		Display display = PlatformUI.getWorkbench().getDisplay();

		if (display != null && !display.isDisposed()) {
			display.syncExec(new UIRunnable(getShell()) {

				@Override
				public void doRun() {
					for (int i = 0; i < toEnable.size(); i++) {
						toEnable.get(i).setEnabled(true);
					}
					OKButton.setText("Find");
					String s = null;
					if (aborted) {
						s = "Aborted";
					} else if (error != null) {
						s = error;
					} else if (index < 0) {
						s = "Item not found";
					} else {
						s = "Item found";
					}
					setStatusMessage(error != null, s);
				}
			});
		}
	}

	/**
	 * These accessors return the values captured from the dialog by readUI and updateUI.
	 */
	String getExpression() {
		return expressionValue;
	}

	boolean isBitsMask() {
		return useBitsMaskValue;
	}

	String getFindText() {
		return fieldValueData;
	}

	String getBitsMask() {
		return bitMaskValue;
	}

	String getFieldName() {
		return fieldNameValue;
	}

	boolean getCaseSensitive() {
		return caseSensitiveValue;
	}

	boolean getFindBackward() {
		return findBackward;
	}

	boolean getWrapSearch() {
		return wrapSearch;
	}

	/**
	 * After the base sync, copies direction and wrap from the given tab's controls; index must be
	 * 0 or 1 and the controls must already exist.
	 */
	protected void updateUI(Widget e, int index) {
		super.updateUI(e, index);
		findBackward = backwardButton[index].getSelection();
		wrapSearch = wrapSearchCheckBox[index].getSelection();
	}

	/**
	 * When user re-open Find dialog and find is still running, the dialog
	 * should display "Abort" on the current "Find" button.
	 */
	protected void loadButtonStaus() {
		if (action instanceof FindAction) {
			FindAction fa = (FindAction) action;
			if (fa.isJobFlag()) {
				OKButton.setText("Abort");
			}
		}
	}

	protected void loadSettings() {
		// Each tab's stored value applies only when its key exists, so on first use the defaults
		// set in createOptionGroup remain.
		IDialogSettings s = getDialogSettings();
		super.loadSettings();
		if (s.get(BACKWARD_1_ID) != null) {
			backwardButton[0].setSelection(s.getBoolean(BACKWARD_1_ID));
			forwardButton[0].setSelection(!s.getBoolean(BACKWARD_1_ID));
		}
		if (s.get(BACKWARD_2_ID) != null) {
			backwardButton[1].setSelection(s.getBoolean(BACKWARD_2_ID));
			forwardButton[1].setSelection(!s.getBoolean(BACKWARD_2_ID));
		}
		if (s.get(WRAP_1_ID) != null) {
			wrapSearchCheckBox[0].setSelection(s.getBoolean(WRAP_1_ID));
		}
		if (s.get(WRAP_2_ID) != null) {
			wrapSearchCheckBox[1].setSelection(s.getBoolean(WRAP_2_ID));
		}
		// Re-syncs findBackward and wrapSearch from the restored controls of the current tab.
		updateUI(null, currentTab);
	}

	protected void saveSettings() {
		super.saveSettings();
		IDialogSettings settings = getDialogSettings();
		// Only the visible tab's direction and wrap are stored, under that tab's keys; the other
		// tab's stored values stay as they were.
		if (currentTab == 0) {
			settings.put(BACKWARD_1_ID, backwardButton[currentTab]
					.getSelection());
			settings.put(WRAP_1_ID, wrapSearchCheckBox[currentTab]
					.getSelection());
		} else {
			settings.put(BACKWARD_2_ID, backwardButton[currentTab]
					.getSelection());
			settings.put(WRAP_2_ID, wrapSearchCheckBox[currentTab].getSelection());
		}
	}

}
