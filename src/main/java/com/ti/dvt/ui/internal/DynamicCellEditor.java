/*
 * Wraps a cell editor that can be swapped at run time, forwarding activation, focus, values,
 * listeners and the control to the inner editor when one is set, and falling back to the base
 * CellEditor otherwise. createControl builds nothing and only remembers the parent composite,
 * which callers fetch with getParentControl to build the next inner editor before passing it to
 * setEditor.
 */
package com.ti.dvt.ui.internal;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

// Cell editor that delegates to an exchangeable inner cell editor.
public class DynamicCellEditor extends CellEditor
{
    CellEditor cellEditor;
    Composite cellParent;

    public DynamicCellEditor(Composite parent)
    {
        super(parent);
    }

    protected Control createControl(Composite parent)
    {
        // Kept so inner editors can be created on the parent the viewer gave this editor.
        cellParent = parent;
        return null;
    }
    
    public void setEditor(CellEditor ce)
    {
        // The current inner editor is deactivated and disposed before being replaced, so this
        // class releases every editor it is given.
        deactivate();
        if(cellEditor != null)
            cellEditor.dispose();
        cellEditor = ce;
    }
    
    public CellEditor getEditor()
    {
        return cellEditor;
    }
    
    public Composite getParentControl()
    {
        return cellParent;
    }

    public void activate()
    {
        if(cellEditor != null)
            cellEditor.activate();
        else
            super.activate();
    }

    public void addListener(ICellEditorListener listener)
    {
        // Listeners reach only the inner editor set at the time of the call; with none set they
        // are not kept, and setEditor does not carry them over.
        if(cellEditor != null)
            cellEditor.addListener(listener);
    }

    public void addPropertyChangeListener(IPropertyChangeListener listener)
    {
        if(cellEditor != null)
            cellEditor.addPropertyChangeListener(listener);
    }

    public void deactivate()
    {
        if(cellEditor != null)
            cellEditor.deactivate();
        else
            super.deactivate();
    }

    public void dispose()
    {
        // Disposes the inner editor only; the base editor is disposed when no inner editor is set.
        if(cellEditor != null) {
            cellEditor.dispose();
            cellEditor = null;
        }
        else
            super.dispose();
    }

    protected Object doGetValue()
    {
        if(cellEditor != null)
            return cellEditor.getValue();
        return null;
    }

    protected void doSetFocus()
    {
        if(cellEditor != null)
            cellEditor.setFocus();
    }

    protected void doSetValue(Object value)
    {
        if(cellEditor != null)
            cellEditor.setValue(value);
    }

    public Control getControl()
    {
        if(cellEditor != null)
            return cellEditor.getControl();
        return super.getControl();
    }

    public boolean isActivated()
    {
        if(cellEditor != null)
            return cellEditor.isActivated();
        return super.isActivated();
    }

    public void removeListener(ICellEditorListener listener)
    {
        if(cellEditor != null)
            cellEditor.removeListener(listener);
    }

    public void removePropertyChangeListener(IPropertyChangeListener listener)
    {
        if(cellEditor != null)
            cellEditor.removePropertyChangeListener(listener);
    }

}
