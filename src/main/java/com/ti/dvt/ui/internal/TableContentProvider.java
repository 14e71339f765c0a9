/*
 * Adds the structured-content role to the inherited column setup, yielding no rows until a
 * subclass overrides getElements.
 */
package com.ti.dvt.ui.internal;

import org.eclipse.jface.viewers.IStructuredContentProvider;

public class TableContentProvider extends TableContentBase implements IStructuredContentProvider {
    public static final Object[] emptyElements = new Object[0];

    public Object[] getElements(Object inputElement) {
        return emptyElements;
    }

}
