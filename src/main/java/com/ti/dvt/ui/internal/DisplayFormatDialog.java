/*
 * Lets the user pick and tune a number display format, turning the dialog's controls into one
 * format string and back again. A caller passes a previous value through set() before the dialog
 * opens; createDialogArea builds every widget, then fill() parses that string to choose a list
 * entry and preset the controls, and fmtListSelChange() shows only the controls that belong to the
 * chosen entry. While the dialog is open, listener methods copy spinner and checkbox values into
 * per-format fields, so switching entries and back restores them. okPressed() appends a Formatter
 * specifier or a Time unit/pattern suffix to the entry name, and get() returns the result.
 */
package com.ti.dvt.ui.internal;

import com.ti.dvt.ui.units.TimeUnit;

import java.util.Formatter;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;

/**
 * Dialog for editing and choosing a number presentation format (as supported by Java's Formatter, i.e. a subset of
 * printf)
 */
public class DisplayFormatDialog extends TrayDialog
{
	/**
	 * Entries are added in fill(); their positions match the indices fill() selects (0 General, 1
	 * Binary, 2 Decimal, 3 Hex, 4 Scientific, 5 Time, 6 None).
	 */
	private List fmtList = null;
	private Label fmtLabel = null;
	private Label wpLabel = null;
	/**
	 * Shared by Binary, Decimal, Hex and Scientific; it means a minimum width or a count of
	 * decimal places depending on the selected entry, and each format's last value is kept in
	 * binMW, decDP, hexMW or sciDP.
	 */
	private Spinner wpSpinner = null;
	/**
	 * Holds the Time decimal pattern, which okPressed stores as the third '!'-separated token.
	 */
	private CCombo wpText = null;
	/**
	 * When checked, the wpText pattern is used as typed; when unchecked, okPressed rebuilds the
	 * pattern from unitSpinner.
	 */
	private Button wpCheckBox = null;
	private Label infoLabel = null;
	private Label inputUnitLabel = null;
	private Label outputUnitLabel = null;
	private CCombo inputUnitCombo = null;
	private CCombo outputUnitCombo = null;
	private Group group = null; 
	/**
	 * Sets how many '#' digits follow the decimal point in the Time pattern that okPressed builds.
	 */
	private Spinner unitSpinner = null;
	private Label unitSpinnerLabel = null;
	
	private Button caseCheckBox = null;
	private Button radixVisibleCheckBox = null;
	/**
	 * Receives the value from set() and is replaced in okPressed; only String values are parsed by
	 * fill().
	 */
	private Object format;

	/**
	 * Serves both as a list entry and as the whole stored format for General, because okPressed
	 * appends nothing for it.
	 */
	private static final String _GEN = "General";

	// keep last value for flags, widths and precisions

	// widths and precisions
	int binMW, hexMW, decDP, sciDP;
	// upper case flags for hex and sci
	boolean hexUC = true, sciUC = false, auto = true;

	private static final String formatSpecifier = "%(\\d+\\$)?([-#+ 0,(\\<]*)?(\\d+)?(\\.\\d+)?([tT])?([a-zA-Z%])";
	
	public DisplayFormatDialog(Shell parentShell)
	{
		super(parentShell);
	}

	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);
		shell.setText("Set Number Format");
	}

	/**
	 * All widgets are created at once, with the Time controls hidden; later entry changes only
	 * toggle visibility in fmtListSelChange instead of creating or disposing widgets.
	 */
	protected Control createDialogArea(Composite parent)
	{
		Composite composite = (Composite) super.createDialogArea(parent);

		FormLayout formLayout = new FormLayout();
		formLayout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
		formLayout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
		formLayout.spacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
		composite.setLayout(formLayout);

		fmtLabel = new Label(composite, SWT.NONE);
		fmtLabel.setText("Select Format:");

		fmtList = new List(composite, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		fmtList.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				fmtListSelChange();
			}
		});
		FormData formData = new FormData();
		formData.top = new FormAttachment(fmtLabel, 0);
		formData.height = 100;
		formData.width = 120;
		fmtList.setLayoutData(formData);
		
		// Widget properties common for all formats
		// Binary: <Width/Precition>: wp
		// Decimal: <Width/Precition>: wp
		// Hexadecimal: <Width/Precition>, checkbox for <Upper/lower Case>
		// Scientific: <Width/Precition>, checkbox for <Upper/lower Case>
		// Time: wpText and <Width/Precition> and preview text that is hidden
		wpLabel = new Label(composite, SWT.NONE);
		wpLabel.setText("Decimal Places:");
		formData = new FormData();
		formData.left = new FormAttachment(fmtList, 10);
		formData.height = 16;
		// Placed at the top of the list's right side, the same spot outputUnitLabel takes;
		// fmtListSelChange never shows both at once.
		formData.top = new FormAttachment(fmtList, 10, SWT.TOP);
		wpLabel.setLayoutData(formData);

		wpSpinner = new Spinner(composite, SWT.BORDER);
		// This upper bound caps both widths and decimal places.
		wpSpinner.setMaximum(30);
		wpSpinner.setPageIncrement(3);
		wpSpinner.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				wpSpinnerSelChange(e);
			}
		});
		formData = new FormData();
		formData.left = new FormAttachment(wpLabel, -5);
		formData.height=SWT.DEFAULT;
		formData.top = new FormAttachment(wpLabel, 0, SWT.CENTER);
		wpSpinner.setLayoutData(formData);

		// Widget properties for Hexadecimal and Scientific formats
		// <Upper Case> check box, visible if we are formatting Hex or Sci
		// <Show 0x> check box, visible if we are formatting Hex
		caseCheckBox = new Button(composite, SWT.CHECK);
		caseCheckBox.setText("Upper Case");
		caseCheckBox.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				caseCheckBoxSelChange(e);
			}
		});
		formData = new FormData();
		formData.left = new FormAttachment(wpLabel, 0, SWT.LEFT);
		formData.top = new FormAttachment(wpLabel, 10);
		caseCheckBox.setLayoutData(formData);

		radixVisibleCheckBox = new Button(composite, SWT.CHECK);
		radixVisibleCheckBox.setText("Show 0x");
		// Checked by default; okPressed turns it into the '#' flag, which makes Formatter print
		// the 0x prefix.
		radixVisibleCheckBox.setSelection(true);
		formData = new FormData();
		formData.left = new FormAttachment(caseCheckBox, 0, SWT.LEFT);
		formData.top = new FormAttachment(caseCheckBox, 10);
		radixVisibleCheckBox.setLayoutData(formData);
		
		
		// Widget properties for Time Format
		// native value input unit
		// unit displayed label
		// 
		// <use a regular decimal number> checkbox for the user to selecte, hidden unless we are formatting Time.
		// <decimal places> widget to input the number of decimal places
		// description of the selected decimal pattern
		
		outputUnitLabel = new Label(composite, SWT.NONE);
		outputUnitLabel.setText("Display Unit As:");
		formData = new FormData();
		formData.left = new FormAttachment(fmtList, 10);
		formData.top = new FormAttachment(fmtList, 2, SWT.TOP);
		outputUnitLabel.setLayoutData(formData);
		// The Time controls start hidden and are shown only when the Time entry is selected.
		outputUnitLabel.setVisible(false);
		
		outputUnitCombo = new CCombo(composite, SWT.BORDER);
		outputUnitCombo.setItems(new String[] { TimeUnit.SEC, 
				TimeUnit.MILLISEC, TimeUnit.MICROSEC, TimeUnit.NANOSEC, 
				TimeUnit.PICOSEC, 	TimeUnit.TICKS, TimeUnit.CYCLES, 
				FmtUtil.AUTO, FmtUtil.S_MS_US_NS});
		formData = new FormData();
		formData.left = new FormAttachment(outputUnitLabel, 0);
		formData.top = new FormAttachment(fmtList, 0, SWT.TOP);
		outputUnitCombo.setLayoutData(formData);
		outputUnitCombo.setVisible(false);
		outputUnitCombo.setEditable(true);
		// Index 3 is TimeUnit.NANOSEC; inputUnitCombo below uses the same default.
		outputUnitCombo.select(3);
		
		unitSpinnerLabel = new Label(composite, SWT.NONE);
		unitSpinnerLabel.setText("Decimal Places:");
		formData = new FormData();
		formData.left = new FormAttachment(fmtList, 10);
		formData.top = new FormAttachment(outputUnitLabel, 27, SWT.TOP);
		unitSpinnerLabel.setLayoutData(formData);
		unitSpinnerLabel.setVisible(false);
		
		unitSpinner = new Spinner(composite, SWT.BORDER);
		formData = new FormData();
		formData.left = new FormAttachment(unitSpinnerLabel, 1);
		formData.top = new FormAttachment(outputUnitCombo, 25, SWT.TOP);
		unitSpinner.setLayoutData(formData);
		unitSpinner.setVisible(false);
	    unitSpinner.setEnabled(true);

	 
		// The group holds the advanced Time options: the pattern checkbox, the pattern combo, its
		// description and the native unit.
		group = new Group(composite, SWT.NONE);
		group.setText("Advanced");
		formData = new FormData();
		formData.left = new FormAttachment(fmtList, 10);
		formData.width = 180;
		formData.height = 100;
		formData.top = new FormAttachment(unitSpinner, 30, SWT.TOP);
		group.setLayoutData(formData);
		group.setVisible(false);
		
		FormLayout groupLayout = new FormLayout();
		group.setLayout(groupLayout);
		wpCheckBox = new Button(group, SWT.CHECK);
		wpCheckBox.setText("Use decimal format notation");
		wpCheckBox.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// Checking the box hands control to the typed pattern: the text becomes editable
				// and unitSpinner is disabled, since okPressed then ignores it.
				wpText.setEditable(wpCheckBox.getSelection());
				// pattern is editable only if checked
				if (wpCheckBox.getSelection()){
					// blank information label
					infoLabel.setText("");
					unitSpinner.setEnabled(false);
				}
				else
					unitSpinner.setEnabled(true);
			}
		});
		formData = new FormData();
		formData.top = new FormAttachment(group,10, SWT.TOP);
		wpCheckBox.setVisible(false);
		wpCheckBox.setLayoutData(formData);
		
	
		wpText = new CCombo(group, SWT.BORDER);
		// Two preset patterns; the selection listener shows a description for index 0 or 1 and a
		// blank for anything else.
		wpText.setItems(new String[] { "#,##0.##", "##0.#####E0" });
		formData = new FormData();
		formData.left = new FormAttachment(wpCheckBox, 17, SWT.LEFT);
		formData.top = new FormAttachment(wpCheckBox, 20, SWT.TOP);
		wpText.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				if (wpText.getSelectionIndex() == 0){
					infoLabel.setText("Number with max 2 decimal places");
				} else if(wpText.getSelectionIndex() == 1){
					infoLabel.setText("Exponentional");
				}
				else {
					infoLabel.setText("");
				}
			}
		});
		wpText.setVisible(false);
		wpText.setLayoutData(formData);
		// Stays read-only until wpCheckBox is checked.
		wpText.setEditable(false);
		wpText.select(0);
		
		// description of the selected pattern
		infoLabel = new Label(group, SWT.NONE);
		formData = new FormData();
		formData.left = new FormAttachment(wpText, 0, SWT.LEFT);
		formData.top = new FormAttachment(wpText,22, SWT.TOP);
		
		infoLabel.setText("Number with max 2 decimal places");
		infoLabel.setLayoutData(formData);
		infoLabel.setVisible(false);

		// Input Native Unit
		inputUnitLabel = new Label(group, SWT.NONE);
		inputUnitLabel.setText("Native Unit:");
		formData = new FormData();
		formData.left = new FormAttachment(infoLabel, -17, SWT.LEFT);
		formData.top = new FormAttachment(infoLabel,22, SWT.TOP);
		inputUnitLabel.setLayoutData(formData);
		inputUnitLabel.setVisible(false);
			
		inputUnitCombo = new CCombo(group, SWT.BORDER);
		inputUnitCombo.setItems(new String[]{ 
				TimeUnit.SEC, TimeUnit.MILLISEC, 
				TimeUnit.MICROSEC, TimeUnit.NANOSEC, 
				TimeUnit.PICOSEC, TimeUnit.CYCLES, TimeUnit.TICKS});
		
		formData = new FormData();
		formData.left = new FormAttachment(inputUnitLabel, 5);
		formData.top = new FormAttachment(infoLabel, 20, SWT.TOP);
		inputUnitCombo.setLayoutData(formData);	
		inputUnitCombo.setVisible(false);
		inputUnitCombo.setEditable(false);
		inputUnitCombo.select(3);
		

		// fill other ui elements
		fill();

		return composite;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	protected void okPressed()
	{
		// A value of -1 means nothing is selected; format then stays as it was and the dialog
		// still closes.
		int i = fmtList.getSelectionIndex();
		
		if (i >= 0)
		{
			// extract format from the selections
			Formatter ft = new Formatter();
			String s = fmtList.getItem(i);
			if (s.equals(FmtUtil.BIN))
			{
				int w = wpSpinner.getSelection();
				// Width 8 gives " %08z" (zero-padded to eight characters); width 0 gives " %z".
				String s1 = ft.format(" %%%1$s%2$s", w > 0 ? "0" + w : "", "z").toString();
				s += s1;
			}
			else if (s.equals(FmtUtil.DEC))
			{
				int p = wpSpinner.getSelection();
				// Two places gives " %,.2f", which groups thousands and rounds to two decimals.
				String s1 = ft.format(" %%%1$s%2$s", ",." + p, "f").toString();
				s += s1;
			}
			else if (s.equals(FmtUtil.HEX))
			{
				int w = wpSpinner.getSelection();
				boolean radix = radixVisibleCheckBox.getSelection();
				boolean upper = caseCheckBox.getSelection();
				// With 0x shown, width 10 and upper case this gives " %#010X"; unchecked options
				// drop the '#', the width or the upper case.
				String s1 = ft.format(" %%%1$s%2$s%3$s", radix ? "#" : "", 
						w > 0 ? "0" + w : "", upper ? "X" : "x").toString();
				s += s1;
			}
			else if (s.equals(FmtUtil.SCI))
			{
				int p = wpSpinner.getSelection();
				boolean upper = caseCheckBox.getSelection();
				// Three places in lower case gives " %.3e".
				String s1 = ft.format(" %%%1$s%2$s", p >= 0 ? "." + p : "", 
						upper ? "E" : "e").toString();
				s += s1;
			}
			else if (s.equals(FmtUtil.TIME))
			{
				// input units
				String inputUnit = inputUnitCombo.getText();
				// An empty combo falls back to "ns" so the stored string always has three
				// non-empty tokens for fill() to split.
				if (inputUnit.length() == 0){
					inputUnit = "ns";
				}
				
				//output units
				String outputUnit = outputUnitCombo.getText();
				if (outputUnit.length() == 0){
					outputUnit = "ns";
				}

				// decimal notation input
				String  wp = wpText.getText();
				if (wp.length() == 0){
					wp = "#,##0.##";
				}
				// decimal precision
				if(!wpCheckBox.getSelection()){
					if (unitSpinner.getSelection() != 0){
						wp = "#,##0.";
						for(int j =  unitSpinner.getSelection(); j > 0; j--){
							wp += "#";
						}
					} else {
						// With zero places the pattern has no '.', which fill() later treats as a
						// custom pattern and shows with wpCheckBox checked.
						wp = "#,##0";
					}
				}
				
				// For example, the Time entry name plus " ns!ms!#,##0.###", split on '!' by
				// fill().
				s+= " " + inputUnit + "!" + outputUnit + "!" + wp;
			}
			else if (s.equals(FmtUtil.NONE))
			{
				// None stores NONE_STR in place of the entry name; fill() matches that exact
				// string.
				s = FmtUtil.NONE_STR;
			}
			
			format = s;

			ft.close();
		}
		super.okPressed();
	}

	/**
	 * Call this before the dialog is opened: fill() reads format only once, while the dialog area
	 * is being built.
	 */
	public void set(Object fmt)
	{
		format = fmt;
	}

	public Object get()
	{
		return format;
	}

	
	/**
	 * Records the case choice for Hex or Scientific only, so switching away and back restores it.
	 */
	void caseCheckBoxSelChange(SelectionEvent e)
	{
		int i = fmtList.getSelectionIndex();
		String s = fmtList.getItem(i);

		if (s.startsWith(FmtUtil.HEX))
			hexUC = caseCheckBox.getSelection();
		else if (s.startsWith(FmtUtil.SCI))
			sciUC = caseCheckBox.getSelection();
	}

	/**
	 * Stores the spinner value into the field of the selected format, which fmtListSelChange reads
	 * back when that entry is chosen again.
	 */
	void wpSpinnerSelChange(SelectionEvent e)
	{
		int i = fmtList.getSelectionIndex();
		String s = fmtList.getItem(i);

		if (s.startsWith(FmtUtil.BIN))
			binMW = wpSpinner.getSelection();
		else if (s.startsWith(FmtUtil.DEC))
			decDP = wpSpinner.getSelection();
		else if (s.startsWith(FmtUtil.HEX))
			hexMW = wpSpinner.getSelection();
		else if (s.startsWith(FmtUtil.SCI))
			sciDP = wpSpinner.getSelection();
	}

	/**
	 * Each branch sets the visibility of every optional control, so no control from the previous
	 * entry stays shown; General, None and anything unmatched fall to the last branch, which hides
	 * them all.
	 */
	void fmtListSelChange()
	{
		int i = fmtList.getSelectionIndex();
		String s = fmtList.getItem(i);

		if (s.startsWith(FmtUtil.BIN))
		{
			wpLabel.setVisible(true);
			wpLabel.setText("Minimum Width:");
			// Restores the width last kept for Binary instead of whatever the shared spinner held
			// for another format.
			wpSpinner.setSelection(binMW);
			wpSpinner.setVisible(true);
			wpSpinner.setToolTipText("Minimum number of characters to print out");
			caseCheckBox.setVisible(false);
			radixVisibleCheckBox.setVisible(false);
			wpText.setVisible(false);
			infoLabel.setVisible(false);
			wpCheckBox.setVisible(false);
			inputUnitLabel.setVisible(false);
			inputUnitCombo.setVisible(false);
			outputUnitLabel.setVisible(false);
			outputUnitCombo.setVisible(false);
			group.setVisible(false);
			unitSpinner.setVisible(false);
			unitSpinnerLabel.setVisible(false);
		}
		else if (s.startsWith(FmtUtil.DEC))
		{
			wpLabel.setVisible(true);
			wpLabel.setText("Decimal Places:");
			wpSpinner.setSelection(decDP);
			wpSpinner.setVisible(true);
			wpSpinner.setToolTipText("Number of decimal places");
			caseCheckBox.setVisible(false);
			radixVisibleCheckBox.setVisible(false);
			wpText.setVisible(false);
			infoLabel.setVisible(false);
			wpCheckBox.setVisible(false);
			inputUnitLabel.setVisible(false);
			inputUnitCombo.setVisible(false);
			outputUnitLabel.setVisible(false);
			outputUnitCombo.setVisible(false);
			group.setVisible(false);
			unitSpinner.setVisible(false);
			unitSpinnerLabel.setVisible(false);
		}
		else if (s.startsWith(FmtUtil.HEX))
		{
			wpLabel.setVisible(true);
			wpLabel.setText("Minimum Width:");
			wpSpinner.setSelection(hexMW);
			wpSpinner.setVisible(true);
			wpSpinner.setToolTipText("Minimum number of characters (including 0x) to print out");
			caseCheckBox.setSelection(hexUC);
			caseCheckBox.setVisible(true);
			caseCheckBox.setText("Upper Case");
			radixVisibleCheckBox.setVisible(true);
			wpText.setVisible(false);
			infoLabel.setVisible(false);
			wpCheckBox.setVisible(false);
			inputUnitLabel.setVisible(false);
			inputUnitCombo.setVisible(false);
			outputUnitLabel.setVisible(false);
			outputUnitCombo.setVisible(false);
			group.setVisible(false);
			unitSpinner.setVisible(false);
			unitSpinnerLabel.setVisible(false);
		}
		else if (s.startsWith(FmtUtil.SCI))
		{
			wpLabel.setVisible(true);
			wpLabel.setText("Decimal Places:");
			wpSpinner.setSelection(sciDP);
			wpSpinner.setVisible(true);
			wpSpinner.setToolTipText("Number of decimal places");
			caseCheckBox.setSelection(sciUC);
			caseCheckBox.setVisible(true);
			caseCheckBox.setText("Upper Case");
			radixVisibleCheckBox.setVisible(false);
			wpText.setVisible(false);
			infoLabel.setVisible(false);
			wpCheckBox.setVisible(false);
			inputUnitLabel.setVisible(false);
			inputUnitCombo.setVisible(false);
			outputUnitLabel.setVisible(false);
			outputUnitCombo.setVisible(false);
			group.setVisible(false);
			unitSpinner.setVisible(false);
			unitSpinnerLabel.setVisible(false);
		}
		else if (s.startsWith(FmtUtil.TIME))
		{
			// wpLabel and wpSpinner are hidden because the Time unit label and combo take their
			// place on screen.
			radixVisibleCheckBox.setVisible(false);
			wpLabel.setVisible(false);
			wpSpinner.setVisible(false);
			wpText.setVisible(true);
			infoLabel.setVisible(true);
			wpCheckBox.setVisible(true);
			caseCheckBox.setVisible(false);
			inputUnitLabel.setVisible(true);
			inputUnitCombo.setVisible(true);
			outputUnitLabel.setVisible(true);
			outputUnitCombo.setVisible(true);
			group.setVisible(true);
			unitSpinner.setVisible(true);
			unitSpinnerLabel.setVisible(true);
		}
		else
		{
			wpLabel.setVisible(false);
			wpText.setVisible(false);
			wpSpinner.setVisible(false);
			caseCheckBox.setVisible(false);
			radixVisibleCheckBox.setVisible(false);
			inputUnitLabel.setVisible(false);
			wpCheckBox.setVisible(false);
			infoLabel.setVisible(false);
			inputUnitCombo.setVisible(false);
			outputUnitLabel.setVisible(false);
			outputUnitCombo.setVisible(false);
			group.setVisible(false);
			unitSpinner.setVisible(false);
			unitSpinnerLabel.setVisible(false);
		}
	}

	/**
	 * Adds the entries, then parses format to pick the matching entry and preset its controls,
	 * finally syncing visibility.
	 */
	private void fill()
	{
		fmtList.add(_GEN);
		fmtList.add(FmtUtil.BIN);
		fmtList.add(FmtUtil.DEC);
		fmtList.add(FmtUtil.HEX);
		fmtList.add(FmtUtil.SCI);
		fmtList.add(FmtUtil.TIME);
		fmtList.add(FmtUtil.NONE);

		// Stays -1 if format is not a String or matches no entry, which leads to General below.
		int i = -1;
		if (format instanceof String)
		{
			String f = (String) format;
			if (f.equals(_GEN)) i = 0;
			else if (f.equals(FmtUtil.NONE_STR)) i = 6;
			else if (f.startsWith(FmtUtil.BIN))
			{
				i = 1;
				// The entry name is removed and the rest is parsed as a Formatter specifier:
				// "%,.2f" gives precision ".2" and so 2 places.
				f = f.substring(FmtUtil.BIN.length()).trim();
				String[] x = parse(f);
				// Yields -1 when the spec has no width; binMW keeps -1 and fmtListSelChange later
				// passes it to setSelection, which SWT adjusts into the spinner's range.
				binMW = parseWidth(x[2]);
				if (binMW >= 0)
					wpSpinner.setSelection(binMW);
			}
			else if (f.startsWith(FmtUtil.DEC))
			{
				i = 2;
				f = f.substring(FmtUtil.DEC.length()).trim();
				String[] x = parse(f);
				decDP = parsePrecision(x[3]);
				if (decDP >= 0)
					wpSpinner.setSelection(decDP);
			}
			else if (f.startsWith(FmtUtil.HEX))
			{
				i = 3;
				f = f.substring(FmtUtil.HEX.length()).trim();
				String[] x = parse(f);
				// The '#' flag in the stored spec means 0x was shown.
				radixVisibleCheckBox.setSelection(hasFlagRadix(x[1]));
				hexMW = parseWidth(x[2]);
				if (hexMW >= 0)
					wpSpinner.setSelection(hexMW);
				hexUC = isUpperCase(x[5]);
				caseCheckBox.setSelection(hexUC);
			}
			else if (f.startsWith(FmtUtil.SCI))
			{
				i = 4;
				f = f.substring(FmtUtil.SCI.length()).trim();
				String[] x = parse(f);
				sciDP = parsePrecision(x[3]);
				if (sciDP >= 0)
					wpSpinner.setSelection(sciDP);
				sciUC = isUpperCase(x[5]);
				caseCheckBox.setSelection(sciUC);
			}
			
			else if (f.startsWith(FmtUtil.TIME))
			{
				i = 5;
				f = f.substring(FmtUtil.TIME.length()).trim();
				
				// "ns!ms!#,##0.###" gives the tokens "ns", "ms" and "#,##0.###"; StringTokenizer
				// skips empty tokens, so an empty part lowers the count.
				StringTokenizer st = new StringTokenizer(f,"!");
				if (st.countTokens() == 3){
					
					inputUnitCombo.setText(st.nextToken());
					outputUnitCombo.setText(st.nextToken());
					String wp = st.nextToken();
					wpText.setText(wp);
					
					
					if (wp.equals("#,##0.##")){
						infoLabel.setText("Number with max 2 decimal places");
					} else if (wp.equals("##0.#####E0")){
						infoLabel.setText("Exponentional");
					} else {
						infoLabel.setText("");
					}
					
					// A pattern with no '.', or with an exponent, quote, percent or 'z', cannot be
					// rebuilt from a digit count, so it is shown as a custom pattern in wpText.
					int decimalPoint = wp.lastIndexOf('.');
					if (decimalPoint == -1 || wp.indexOf('E') >= 0 || wp.indexOf('e') >= 0 || wp.indexOf('\'') >= 0 ||
							wp.indexOf('%') >= 0 || wp.indexOf('z')>= 0){
						 wpCheckBox.setSelection(true);
						 wpText.setEditable(true);
						 unitSpinner.setEnabled(false);
						 
					 }	else{
						 // For "#,##0.###" the text after the last '.' is "###", so the spinner
						 // gets 3.
						 unitSpinner.setSelection(wp.substring(decimalPoint+ 1).length());
						 wpCheckBox.setSelection(false);
					 }
					
				}
				else {
					// Any other token count falls back to the same defaults okPressed uses.
					wpText.setText("#,##0.##");
					inputUnitCombo.setText("ns");
					outputUnitCombo.setText("ns");
				}
				
			}
			
		}

		// An unrecognised or missing format selects General.
		if (i == -1) i = 0;
		if (i > -1) fmtList.setSelection(i);
		
		
		// Called even when format matched nothing, so the controls always reflect the selected
		// entry.
		fmtListSelChange();
		
	}

	/* parsing */

	private static Pattern fsPattern = Pattern
			.compile("%(\\d+\\$)?([-#+ 0,(\\<]*)?(\\d+)?(\\.\\d+)?([tT])?([a-zA-Z%])");

	/**
	 * Finds the first specifier in s and returns its six groups in order: argument index, flags,
	 * width, precision with its leading '.', the t/T prefix and the conversion letter.
	 */
	private String[] parse(String s)
	{
		Matcher m = fsPattern.matcher(s);
		int i = 0;
		String[] g = new String[6];
		if (m.find(i))
		{
			// With no match every element stays null, which the helpers below turn into -1 or
			// false.
			for (int j = 0; j < m.groupCount(); j++)
				g[j] = m.group(j + 1);

			i = m.end();
		}

		return g;
	}

	/**
	 * The flags group takes a leading zero, so "%08z" yields flags "0" and width "8", parsed here
	 * as 8.
	 */
	private int parseWidth(String fmt)
	{
		try
		{
			if (fmt == null) return -1;
			return Integer.parseInt(fmt);
		}
		catch (NumberFormatException x)
		{
			return -1;
		}
	}

	/** @return -1 if no precision; 0..n otherwise */
	private int parsePrecision(String fmt)
	{
		try
		{
			if (fmt == null) return -1;
			// Skips the leading '.', so ".2" gives 2.
			return Integer.parseInt(fmt.substring(1));
		}
		catch (NumberFormatException x)
		{
			return -1;
		}
	}

	private boolean hasFlagRadix(String fmt)
	{
		return fmt != null ? fmt.indexOf('#') >= 0 : false;
	}

	private boolean isUpperCase(String fmt)
	{
		// The conversion letter's case decides the checkbox: 'X' or 'E' is true, 'x' or 'e' is
		// false.
		return fmt != null ? Character.isUpperCase(fmt.charAt(fmt.length()-1)) : false;
	}

}
