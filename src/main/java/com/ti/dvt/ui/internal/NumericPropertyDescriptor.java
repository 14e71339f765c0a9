package com.ti.dvt.ui.internal;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * Editor setup for numeric property descriptors.
 */
public class NumericPropertyDescriptor extends PropertyDescriptor
{
   private int editorType;      // Editor style: spinner, slider, scale
   private int editorStyle;     // SWT style (ex. SWT.SIMPLE)
   /**
    * Used only when it has exactly six entries, in this order; otherwise the widget keeps its own
    * default range.
    */
   private int[] editorValues;  // Range: sel, min, max, digits, increment, pageIncrement

   /**
    * Creates a property descriptor with the given id, and display name.
    * @param id the id of the property
    * @param displayName the name to display for the property
    * @param widget       numeric editor to use: spinner, slider, scale
    * @param style        valid SWT style bits    
    * @param values       numeric values to use for the range.  Ex. {0, 0, 100, 0, 1, 10}
    */
   public NumericPropertyDescriptor(Object id, String displayName, int widget, int style, int[] values)
   {
      super(id, displayName);
      editorType = widget;
      editorStyle = style;
      editorValues = values;
   }

   /**
    * Creates a property editor for this kind of property which is a spinner, slider or scale.
    * <p>
    * Subclasses may override to provide a more specialized cell editor.
    * </p>
    * 
    * @param parent the parent control
    * @return the property editor
    */
   public CellEditor createPropertyEditor(Composite parent)
   {
      // A new editor each call, configured with this descriptor's widget, style and validator.
      NumericCellEditor editor = new NumericCellEditor(parent, editorStyle, editorType);
      if(getValidator() != null)
         editor.setValidator(getValidator());
      
      if (editorValues != null && editorValues.length == 6)
      {
         // Applied after the validator, and only for a full six-value array; any other length is
         // ignored without error.
         editor.setValues(editorValues[0], editorValues[1], editorValues[2], editorValues[3], editorValues[4] , editorValues[5]);
      }
      return editor;
   }
}
