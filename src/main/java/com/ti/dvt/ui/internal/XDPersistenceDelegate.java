package com.ti.dvt.ui.internal;

import java.beans.Encoder;
import java.beans.Expression;
import java.beans.PersistenceDelegate;

/**
 * Persists an object through its constructor, whose arguments are the values of the named public
 * fields, in order (RGB has public fields and no getters).
 */
public class XDPersistenceDelegate extends PersistenceDelegate {

	private String[] fieldNames;

	public XDPersistenceDelegate(String[] fieldNames) {
		this.fieldNames = fieldNames;
	}

	/**
	 * An equal instance needs no new one.
	 */
	protected boolean mutatesTo(Object oldInstance, Object newInstance) {
		// Only the exact same class counts; a subclass instance is never reused. newInstance may
		// be null.
		return newInstance != null && oldInstance.getClass() == newInstance.getClass()
				&& oldInstance.equals(newInstance);
	}

	protected Expression instantiate(Object oldInstance, Encoder out) {
		Object[] args = new Object[fieldNames.length];
		try {
			for (int i = 0; i < fieldNames.length; i++)
				args[i] = oldInstance.getClass().getField(fieldNames[i]).get(oldInstance);
		} catch (Exception e) {
			// A missing or inaccessible field stops the encoding with this exception.
			throw new RuntimeException(e);
		}
		return new Expression(oldInstance, oldInstance.getClass(), "new", args);
	}
}
