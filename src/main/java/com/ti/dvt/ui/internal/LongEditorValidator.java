/*
 * Cell editor validator for long-integer text, reached through a lazily created shared instance: a
 * String that FmtUtil.parseLong rejects yields an error message, and a valid String or any
 * non-String value yields null.
 */
package com.ti.dvt.ui.internal;

import org.eclipse.jface.viewers.ICellEditorValidator;

public class LongEditorValidator implements ICellEditorValidator {
	
	private static LongEditorValidator sharedInstance;
	
	public static LongEditorValidator getDefault() {
		if (sharedInstance == null)
			sharedInstance = new LongEditorValidator();
		return sharedInstance;
	}
	
	public String isValid(Object value) {
		String s = null;
		if (value instanceof String) {
			try {
				FmtUtil.parseLong ((String) value);
			}
			catch (final NumberFormatException e) {
				s = e.getMessage () + " cannot be parsed"; //$NON-NLS-1$
			}
		}
		return s;
	}
	
}
