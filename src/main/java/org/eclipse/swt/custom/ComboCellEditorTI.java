/*
 * Makes a combo cell editor commit a value as soon as an item is picked, but only when the combo
 * has focus and the display's focus control is exactly a Text. applyEditorValue revalidates and
 * formats the error message before notifying listeners.
 */
package org.eclipse.swt.custom;

import java.text.MessageFormat;

import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ComboCellEditorTI extends ComboBoxCellEditor {

	public ComboCellEditorTI(Composite parent, String[] items, int style) {
		super(parent, items, style);
	}

	protected Control createControl(Composite parent) {
		Control c = super.createControl(parent);
		// Other control types are returned without the selection listener.
		if(c instanceof CCombo) {
			addListeners((CCombo)c);
		}
		return c;
	}

	protected void addListeners(CCombo combo) {
		combo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				CCombo c = (CCombo)getControl();
				boolean isFocusControl = c.isFocusControl();
				Control fc = c.getShell().getDisplay().getFocusControl();
				// The exact class match means a Text subclass does not commit.
				if(isFocusControl && (fc.getClass()==Text.class)) {
					applyEditorValue();
				}
			}
		});

	}

	protected Shell getPopup(CCombo combo) {
		// Reads the popup field directly, which this class can do because it is declared in
		// CCombo's package.
		return combo.popup;
	}

	protected void applyEditorValue() {
		CCombo comboBox = (CCombo) getControl();
		int sel = comboBox.getSelectionIndex();

		Object newValue = doGetValue();
		markDirty();
		boolean isValid = isCorrect(newValue);
		setValueValid(isValid);

		// With items {"a","b"} and sel 1, the message's {0} becomes "b"; with sel -1, the shown
		// text is used instead.
		if (!isValid) {
			// Only format if the 'index' is valid
			if (getItems().length > 0 && sel >= 0 && sel < getItems().length) {
				// try to insert the current value into the error message.
				setErrorMessage(MessageFormat.format(getErrorMessage(),
						new Object[] { getItems()[sel] }));
			} else {
				// Without a valid index, use the text currently shown.
				setErrorMessage(MessageFormat.format(getErrorMessage(),
						new Object[] { comboBox.getText() }));
			}
		}

	// Listeners are notified even when the value is invalid.
	fireApplyEditorValue();
	}

}
