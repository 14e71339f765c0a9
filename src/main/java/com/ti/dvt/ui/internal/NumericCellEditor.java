package com.ti.dvt.ui.internal;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.swt.widgets.Spinner;

/**
 * Numeric cell editor.
 */
public class NumericCellEditor extends CellEditor 
{
   private int editorType;
   private Spinner spinner;
   private Slider  slider;
   private Scale   scale;
   /**
    * Stays 0 unless setValues gets a negative minimum; it is never reset, so a later non-negative
    * range keeps an earlier offset.
    */
   int offset;                      // value added so that a negative minimum maps to zero in the widget
   private SelectionAdapter selectionListener;

   /**
    * Creates a new numeric cell editor parented under the given control.
    * The cell editor value is a <code>String</code> object.
    * 
    * @param parent the parent control - must be a <code>Composite</code>
    * @param style the SWT style bits for the widget
    * @param widget the widget to use: 1 for a slider, 2 for a scale, anything else for a spinner
    */
   public NumericCellEditor(Composite parent, int style, int widget) 
   {
      // Set before create() because createControl reads it to pick the widget.
      editorType = widget;
      setStyle(style);
      create(parent);
   }

   /*
    * (non-Javadoc)
    * @see org.eclipse.jface.viewers.CellEditor#createControl(org.eclipse.swt.widgets.Composite)
    */
   protected Control createControl(Composite parent) 
   {
      // Show the current value as the tooltip whenever the selection changes
      selectionListener = new SelectionAdapter() 
      {
         /* (non-Javadoc)
          * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
          */
         public void widgetDefaultSelected(SelectionEvent event) 
         {
            // Enter and drag both refresh the tooltip so it always shows the current value without
            // the offset.
            String x = (String)doGetValue();
            getControl().setToolTipText(x);
         }
         public void widgetSelected(SelectionEvent event) 
         {
            String x = (String)doGetValue();
            getControl().setToolTipText(x);
         }
      };

      Control control = null;
      
      if (editorType == 1)         // slider
      {
         slider = new Slider(parent, getStyle());
         slider.setFont(parent.getFont());
         slider.addSelectionListener(selectionListener);

         control = slider;
      }
      else if (editorType == 2)    // scale
      {
         scale = new Scale(parent, getStyle());
         scale.setFont(parent.getFont());
         scale.addSelectionListener(selectionListener);
         Point size = scale.computeSize(-1, -1, true);
         // The scale keeps its preferred width but a fixed height of 17 pixels so it fits a table
         // row.
         size.y = 17;
         scale.setSize(size);

         control = scale;
      }
      else
      {
         spinner = new Spinner(parent, getStyle());
         spinner.setFont(parent.getFont());
         spinner.addSelectionListener(selectionListener);
         
         control = spinner;
      }

      control.addKeyListener(new KeyAdapter() 
      {
         // hook key pressed
         public void keyPressed(KeyEvent e) 
         {
            // Forwards key presses so the base editor can handle Escape and Enter.
            keyReleaseOccured(e);
         }
      });
      control.addFocusListener(new FocusAdapter() 
      {
         public void focusLost(FocusEvent e) 
         {
            NumericCellEditor.this.focusLost();
         }
      });
      return control;
   }
   
   /**
    * Sets the ranges allowed on the slider or spinner
    * @param sel
    * @param min
    * @param max
    * @param digits
    * @param increment
    * @param pageIncrement
    */
   public void setValues(int sel, int min, int max, int digits, int increment, int pageIncrement)
   {
      // Negative ranges are shifted up, since the widgets accept only non-negative values.
      // Example: min -50, max 50, sel 0 gives 0..100 with 50 selected.
      if (min < 0)
         offset = -min;
      
      if (slider != null)
      {
         // The slider thumb is fixed at 1; digits only applies to the spinner.
         slider.setValues(sel + offset, min + offset, max + offset + 1, 1, increment, pageIncrement);
      }
      else if (scale != null)
      {
         scale.setMinimum(min + offset);
         scale.setMaximum(max + offset) ;
         scale.setIncrement(increment);
         scale.setPageIncrement(pageIncrement);
         // Selection is set after the bounds so it is not clipped against the old range.
         scale.setSelection(sel + offset) ;
      }
      else if (spinner != null)
      {
         spinner.setValues(sel + offset, min + offset, max + offset, digits, increment, pageIncrement);
      }
   }

   /*
    * (non-Javadoc)
    * @see org.eclipse.jface.viewers.CellEditor#doSetFocus()
    */
   protected void doSetFocus() 
   {
      if (slider != null)
         slider.setFocus();
      if (scale != null)
         scale.setFocus();
      if (spinner != null)
         spinner.setFocus();
   }

   /*
    * (non-Javadoc)
    * @see org.eclipse.jface.viewers.CellEditor#doGetValue()
    */
   protected Object doGetValue() 
   {
      if (slider != null)
         return String.valueOf(slider.getSelection() - offset);
      if (scale != null)
         return String.valueOf(scale.getSelection() - offset);
      if (spinner != null)
         return String.valueOf(spinner.getSelection() - offset);
      return null;
   }

   /*
    * (non-Javadoc)
    * @see org.eclipse.jface.viewers.CellEditor#doSetValue(java.lang.Object)
    */
   protected void doSetValue(Object value) 
   {
      // Integer values and the String values that getValue returns are accepted; anything else
      // leaves the widget as it is.
      if (value instanceof String)
         value = Integer.valueOf((String)value);
      if (!(value instanceof Integer))
         return;
      int x = ((Integer)value).intValue() + offset;
      if (slider != null)
         slider.setSelection(x);
      else if (scale != null)
         scale.setSelection(x);
      else if (spinner != null)
         spinner.setSelection(x);
   }
}
