package com.ti.dvt.ui.views.core;

import java.text.MessageFormat;

import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * Cell editor that lets the value be typed into a text field and also offers the dialog button
 * from DialogCellEditor.
 */
public abstract class TextAndDialogCellEditor extends DialogCellEditor {

	private Text textField;

	private Button button;

	private FocusListener textFocusListener;

	private ILabelProvider labelProvider;

	public TextAndDialogCellEditor(Composite parent, ILabelProvider labelProvider) {
		super(parent);
		this.labelProvider = labelProvider;
	}

	/**
	 * Creates the contents of the given cell; called whenever the cell requires a new editor control.
	 */
	protected Control createContents(Composite cell) {
		textField = new Text(cell, SWT.NONE);
		//use the same font as the viewer
		textField.setFont(cell.getFont());
		textField.setBackground(cell.getBackground());
		textField.addFocusListener(getTextFocusListener());
		textField.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent event) {
				keyReleaseOccured(event);
			}
		});
		// Escape and Return are kept from traversing out of the cell, so the key listener receives
		// Return and commits the value.
		textField.addTraverseListener(new TraverseListener() {

			public void keyTraversed(TraverseEvent e) {
				if ((e.detail == SWT.TRAVERSE_ESCAPE) || (e.detail == SWT.TRAVERSE_RETURN)) {
					e.doit = false;
				}
			}
		});
		return textField;
	}

	/**
	 * Creates and returns a new button control for the cell, replacing the default button widget managed by the
	 * superclass. This implementation calls the default DialogCellEditor's createButton method and adds empty focus
	 * and selection listeners.
	 * 
	 * @param parent
	 *            the parent composite of the cell editor and button
	 * @return the new button control
	 */
	@Override
	protected Button createButton(Composite parent) {
		button = super.createButton(parent);
		// The focus and selection listeners do nothing; the button's dialog behavior still comes
		// from the superclass.
		button.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
			}
		});
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
			}
		});
		return button;
	}

	@Override
	protected Object doGetValue() {
		return super.doGetValue();
	}

	protected FocusListener getTextFocusListener() {
		if (textFocusListener == null) {

			textFocusListener = new FocusAdapter() {
				// Leaving the text commits the typed value before the editor is told focus was
				// lost, so typed input is not dropped.
				public void focusLost(FocusEvent event) {
					setValue();
					TextAndDialogCellEditor.this.focusLost();
				}
			};
		}

		return textFocusListener;
	}

	@Override
	protected void keyReleaseOccured(KeyEvent keyEvent) {
		// Key code 13 is carriage return; it commits the text before the superclass processes the
		// key.
		if (keyEvent.keyCode == 13) {// Enter key
			setValue();
		}
		super.keyReleaseOccured(keyEvent);
	}
	
	

	/**
	 * Invalid text is not stored; the error message is formatted with the rejected text as
	 * argument {0}.
	 */
	protected void setValue() {
		String newValue = textField.getText();
		boolean newValidState = isCorrect(newValue);
		if (newValidState) {
			markDirty();
			doSetValue(newValue);
		}
		else {
			setErrorMessage(MessageFormat.format(getErrorMessage(), newValue.toString()));
		}
	}

	protected void updateContents(Object object) {
		// Non-string values are ignored and leave the text field as it was.
		if (object != null && object instanceof String) {
				textField.setText((String)object);
		}
	}

	protected void doSetFocus() {
		textField.setFocus();
		textField.selectAll();
	}





}
