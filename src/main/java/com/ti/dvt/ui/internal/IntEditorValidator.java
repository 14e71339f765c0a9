/*
 * Cell editor validator for integer text, reached through a lazily created shared instance: a
 * String that FmtUtil.parseInt rejects yields an error message, and a valid String or any
 * non-String value yields null.
 */
package com.ti.dvt.ui.internal;

import org.eclipse.jface.viewers.ICellEditorValidator;

public class IntEditorValidator implements ICellEditorValidator {
	
	private static IntEditorValidator sharedInstance;
	
	public static IntEditorValidator getDefault() {
		if (sharedInstance == null)
			sharedInstance = new IntEditorValidator ();
		return sharedInstance;
	}
	
	public String isValid(Object value) {
		String s = null;
		if (value instanceof String) {
			try {
				FmtUtil.parseInt ((String) value);
			}
			catch (final NumberFormatException e) {
				s = e.getMessage() + " cannot be parsed"; //$NON-NLS-1$
			}
		}
		return s;
	}
	
}
