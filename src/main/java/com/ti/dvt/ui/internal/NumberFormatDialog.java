package com.ti.dvt.ui.internal;

import com.ti.dvt.ui.DvtUIPlugin;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows a grid in which the user can toggle column visibility and change the
 * display format and alignment of each column.
 */
public class NumberFormatDialog extends Dialog
{
   private GridColumnMeta[] gridColumnMeta;
   private GridColumnMeta[] defaultMeta;
   
   TreeGrid treeGrid;

   /**
    * Constructor.
    * @param parentShell - The SWT shell to use as the parent of this dialog.
    * @param colMeta - An array of column meta data objects.
    * @param defaultColMeta - optional reference to a default column meta data.  This is used to determine
    * the default format for displayed Number fields.
    */
   public NumberFormatDialog(Shell parentShell, GridColumnMeta[] colMeta, GridColumnMeta[] defaultColMeta)
   {
      super(parentShell);
      
      gridColumnMeta = colMeta;
      // With no default array, each column is its own default, so a format equal to the current
      // one counts as unchanged and Reset restores the values the dialog opened with.
      defaultMeta = (defaultColMeta == null) ? gridColumnMeta : defaultColMeta;
      
      rows.ensureCapacity(colMeta.length);
      for(int i = 0; i < gridColumnMeta.length; i++)
      {
         Row row = new Row();
         row.colMeta = gridColumnMeta[i];
         // defaultMeta must be at least as long as colMeta; entries are matched by index.
         row.defaultMeta = defaultMeta[i];
         row.fieldName = gridColumnMeta[i].getDisplayName();
         row.visible = gridColumnMeta[i].getVisible();
         row.alignment = gridColumnMeta[i].getAlignment();
         
         // Only Number-typed columns get format options; for the rest formatOptions stays null,
         // which disables the Display Format cell and skips the format on OK and Reset.
         if (Number.class.isAssignableFrom(gridColumnMeta[i].getType()))
         {
            row.formatOptions = displayFormats;
            row.displayFormat = gridColumnMeta[i].getDisplayFormat();
            // A column with no format of its own shows the default's format, so the combo never
            // starts empty for a numeric column.
            if (row.displayFormat == null)
               row.displayFormat = row.defaultMeta.getDisplayFormat();
         }
         else
         {
            row.formatOptions = null;
         }
         rows.add(row);
      }    
      setShellStyle(getShellStyle() | SWT.RESIZE);
   }
   
    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.Dialog#configureShell(org.eclipse.swt.widgets.Shell)
     */
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Column Settings");
    }

   /* (non-Javadoc)
    * Method declared on Dialog.
    */
   protected Control createDialogArea(Composite parent) 
   {
      // create composite
      Composite composite = (Composite) super.createDialogArea(parent);

      // create the tree grid
      treeGrid = new TreeGrid(composite, SWT.BORDER);

      GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL);
      data.grabExcessHorizontalSpace = true;
      data.grabExcessVerticalSpace = true;
      treeGrid.setLayoutData(data);                  
      setupTreeGird();      

      applyDialogFont(composite);

      // Measure after the font is applied so the size reflects the real text, then cap the initial
      // size at 400 by 300; a larger grid scrolls instead of growing the dialog.
      Point pt = treeGrid.computeSize(-1, -1);
      data.widthHint = Math.min( pt.x, 400 );
      data.heightHint = Math.min( pt.y, 300 );

      treeGrid.setFocus();

      return composite;
   }
   
   /** 
    * Notifies that the OK button of this dialog has been pressed.
    */
   protected void okPressed()
   {
      // Cleared first so pressing OK again does not list a column twice.
      changedColumnMeta.clear();
      changedColumnMetaDefault.clear();
      
      for (Row row : rows)
      {
         GridColumnMeta dest = row.colMeta;
         // Rows without a column or a default are left untouched and never reported as changed.
         if ((dest == null) || (row.defaultMeta == null))
            continue;
         
         boolean changed = false;
         
         // check if the visibility was changed
         if (dest.getVisible() != row.visible)
         {
            changed = true;
            dest.setVisible(row.visible);
         }
         
         // check if the alignment was changed
         if (dest.getAlignment() != row.alignment)
         {
            changed = true;
            dest.setAlignment(row.alignment);
         }
         
         if ((row.formatOptions != null) && (row.displayFormat != null))
         {
            Object old = dest.getDisplayFormat();
            
            // A format equal to the default is stored as null so the column keeps following the
            // default rather than a copy of it; it is only reset when the stored value differs.
            if (row.displayFormat.equals(row.defaultMeta.getDisplayFormat()))
            {
               if ((old != null) && (! row.displayFormat.equals(old)))
               {
                  changed = true;
                  dest.setDisplayFormat(null);
               }
            }
            else if (! row.displayFormat.equals(old))
            {
               changed = true;
               dest.setDisplayFormat(row.displayFormat);
            }
         }
         
         // Both lists grow together, so index i in changedColumnMeta pairs with index i in
         // changedColumnMetaDefault.
         if (changed)
         {
            changedColumnMeta.add(dest);
            changedColumnMetaDefault.add(row.defaultMeta);
         }
      }
            
      // Called last: the meta objects must be updated before the dialog closes and returns OK.
      super.okPressed();
   }
   
   /** 
    * Adds the reset button.
    */
   protected void createButtonsForButtonBar(Composite parent) 
   {
      super.createButtonsForButtonBar(parent);
      createButton(parent, RESET_ID, "Reset", false);
   }
   
   /** 
    * Handles the reset button; all other buttons go to the default handling.
    */
   protected void buttonPressed(int buttonId) 
   {
      if (buttonId == RESET_ID)
         resetPressed();
      else
         super.buttonPressed(buttonId);
   }

   /** 
    * Resets all the grid back to the initial/default values.
    */
   protected void resetPressed()
   {
      // Only the rows are reset; the column meta objects are not touched until OK is pressed, so
      // Cancel after Reset discards it.
      for (Row row : rows)
      {
         GridColumnMeta src = row.defaultMeta;
         if (src == null)
            continue;
         
         row.visible = src.getVisible();
         row.alignment = src.getAlignment();
         // Non-numeric rows keep a null format so they stay uneditable.
         if (row.formatOptions != null)
            row.displayFormat = src.getDisplayFormat();
      }   
      treeGrid.refresh();
   }

   /**
    * Order matters: index 0, 1 and 2 map to SWT.LEFT, CENTER and RIGHT in getValue, modify and
    * getCellText.
    */
   static String[] alignOptions = new String[] {"Left", "Center", "Right"};
   static String[] displayFormats = new String[] {"Decimal", "Hex", "Scientific"};

   static class Row
   {
      GridColumnMeta colMeta, defaultMeta;
      String fieldName;
      Object displayFormat;               // Initial display format
      String[] formatOptions;             // Set to displayFormats.  null indicates fields that can not be formatted. 
      boolean visible;
      int alignment;                      // SWT.LEFT, SWT.CENTER or SWT.RIGHT
   }

   private ArrayList<Row> rows = new ArrayList<Row>();      // (Row)  The contents of the tree grid

   /* 
    * ID of the reset button, which restores the default visibility, display format and alignment.
    */
	private int RESET_ID = IDialogConstants.CLIENT_ID + 1;

   /**
    * This is a list of the column meta data that changed.
    */
   ArrayList<GridColumnMeta> changedColumnMeta = new ArrayList<GridColumnMeta>();
   /**
    * A list matching the {@link #changedColumnMeta} except it contains the default values for each referenced 
    * column meta.
    */
   ArrayList<GridColumnMeta> changedColumnMetaDefault = new ArrayList<GridColumnMeta>();
   
   /**
    * @param changedColMetaDefault - (OUT) A reference to an array-list object to be updated with a list of the default column 
    * meta data that correlate to each of the change column meta data as listed using the return value.
    * @return The list of column meta data objects that has changed as a result of the changes made in this dialog.  
    * After the OK button is pressed, the GridColumnMeta objects that were returned in the list have the new
    * values.
    */
   public ArrayList<GridColumnMeta> getChangedColumnMeta(ArrayList<GridColumnMeta> changedColMetaDefault)
   {
      // The out list is only filled when a default array exists, and defaultMeta is never null
      // after construction; it is replaced, not appended to.
      if (defaultMeta != null)
      {
         changedColMetaDefault.clear();
         changedColMetaDefault.addAll(changedColumnMetaDefault);
      }
      
      return changedColumnMeta;
   }
   
    // setup the tree grid to display the rows
    private void setupTreeGird() 
    {
   	  GridContentProvider gridContentProvider;
   	  gridContentProvider = new GridContentProvider();
   	  gridContentProvider.setContext(treeGrid);
        
      // Two leading columns and the stock styles; the rows list itself is the viewer input.
      treeGrid.createControl(2, true, false, null, TreeGrid.defaultTreeStyle, gridContentProvider, TreeGrid.defaultTableStyle) ;
      treeGrid.getTableViewer().setInput(rows);
    }
         
    // Provides the contents of the grid      
    class GridContentProvider extends TableContentProvider 
    {
      DynamicCellEditor dynamicCellEditor;
      
      /** 
       * @param inputElement - A list of Row objects
       */
      public Object[] getElements(Object inputElement) 
      { 
         if (! (inputElement instanceof ArrayList))
            return emptyElements;
         ArrayList<Row> arrayList = (ArrayList<Row>) inputElement;
         if (arrayList.size() == 0)
            return emptyElements;

         // A typed array, so callers can cast each element to Row.
         return arrayList.toArray(new Row[arrayList.size()]);
      }
      
      public GridMeta getTableMeta(Object input) 
      {
         GridMeta tableMeta = new GridMeta();         
         return tableMeta;
      }
      
      
      public GridColumnMeta[] getColumnMeta(Object input, GridMeta tableMeta, final Composite parent, int tableWidth) 
      {
         // Column order fixes the field indexes used by the label provider: 0 name, 1 visible, 2
         // format, 3 alignment.
         GridColumnMeta[] columns = new GridColumnMeta[4];
         int i = 0;
         columns[i] = new GridColumnMeta();
         columns[i].setPropertyName(FIELD_NAME);
         columns[i].setDisplayName("Field Name");
         columns[i].setWidth(120);
         
         i++;
         columns[i] = new GridColumnMeta();
         columns[i].setPropertyName(VISIBLE);
         columns[i].setDisplayName("Visible");
         columns[i].setWidth(40);
         columns[i].setAlignment(SWT.CENTER);
         columns[i].setEditor(new CheckboxCellEditor(parent));

         i++;
         columns[i] = new GridColumnMeta();
         columns[i].setPropertyName(DISPLAY_FORAMT);
         columns[i].setDisplayName("Display Format");
         // Kept so canModify can swap in a combo that lists the options of the row being edited.
         dynamicCellEditor = new DynamicCellEditor(parent);
         columns[i].setEditor(dynamicCellEditor);
         columns[i].setWidth(80);
         
         i++;
         columns[i] = new GridColumnMeta();
         columns[i].setPropertyName(ALIGNMENT);
         columns[i].setDisplayName("Alignment");
         ComboCellEditor ce = new ComboCellEditor(parent, alignOptions, 0);
         columns[i].setEditor(ce);
         columns[i].setWidth(50);
         
         return columns;
      }
          
    /**
     * Indicates if the cell value of the given element and property can be changed.
     * @param element the data element to get a value from
     * @param property the name of the property of the element to get a value from
     * @return <code>true</code> if the cell value can be modified; <code>false</code> otherwise
     */
    public boolean canModify(Object element, String property)
    {
       // The field name is read-only; every other column is editable except the format of
       // non-numeric rows.
       if (property.equals(FIELD_NAME))
         return false;
       if (property.equals(DISPLAY_FORAMT))
       {
          Row row = (Row) element;
          if (row.formatOptions == null)
             return false;
          
          // note: we dynamically change the editor based on the row
          ComboCellEditor ce = new ComboCellEditor(dynamicCellEditor.getParentControl(), row.formatOptions, SWT.READ_ONLY);
          ce.setValueClass(String.class);
          dynamicCellEditor.setEditor(ce);
       }

       return true;
    }

      /** 
       * Returns the data to display the given item element's property value. 
       * @param element - A Row object.
       * @param property - The property as specified by the corresponding GridColumnMeta
       */
       public Object getValue(Object element, String property) 
       {
             Row row = (Row) element;
             if (property.equals(FIELD_NAME))
                return row.fieldName;
             if (property.equals(VISIBLE))
                return row.visible ? Boolean.TRUE : Boolean.FALSE;                
             if (property.equals(ALIGNMENT))
             {
                // The alignment combo works on the index into alignOptions, so SWT constants are
                // turned into 0, 1 or 2; anything other than RIGHT or CENTER shows as Left.
                if (row.alignment == SWT.RIGHT)
                   return new Integer(2);
                if (row.alignment == SWT.CENTER)
                   return new Integer(1);
                return new Integer(0);
             }
             if (property.equals(DISPLAY_FORAMT))
                return row.displayFormat;
             return super.getValue(element, property);
       }
       
      /** 
       * Modifies the row data for the given element and property. 
       */
      public void modify(Object element, String property, Object value) 
      {
         Object e = element;
         // The viewer may pass the table item rather than the row; the row is its data.
         if (element instanceof Item) 
            e = ((Item) element).getData();                
         Row row = (Row) e;
         
          if (property.equals(VISIBLE))
          {
             row.visible = ((Boolean)value).booleanValue();
          }
          else if (property.equals(ALIGNMENT))
          {
             int x = ((Integer)value).intValue();
             // Reverse of getValue: 2 is RIGHT, 1 is CENTER, any other index LEFT.
             if (x == 2)
                row.alignment = SWT.RIGHT;
             else if (x == 1)
                row.alignment = SWT.CENTER;
             else
                row.alignment = SWT.LEFT;
          }
          else if (property.equals(DISPLAY_FORAMT))
          {
             row.displayFormat = value;
          }
          else
          {
             // Unknown properties change nothing and skip the refresh.
             return;
          }
          // Only the edited property is refreshed, so the label provider redraws that one cell.
          treegrid.getTableViewer().update(row, new String[] { property } );
       }
       
       public IBaseLabelProvider getLabelProvider(Object input, GridMeta tableMeta) 
    	{
            return new TableDecorator() 
    		{
    		   public String getCellText(Object element, int fieldIndex) 
         		{
         			Row row = (Row) element;
               if (fieldIndex == 0)
                  return row.fieldName;
               if (fieldIndex == 3)
               {
                  if (row.alignment == SWT.RIGHT)
                     return alignOptions[2];
                  if (row.alignment == SWT.CENTER)
                     return alignOptions[1];
                  return alignOptions[0];
               }
               // A row without a format, such as a non-numeric one, falls back to the default cell
               // text.
               if (fieldIndex == 2 && row.displayFormat != null)
                  return row.displayFormat.toString();
               
         			return super.getCellText(element, fieldIndex);
        	    }

    			public Image getCellImage(Object element, int fieldIndex) 
    			{
    				Row row = (Row) element;
    				// The Visible column shows a check or uncheck image from the plugin registry
    				// instead of text.
    				if (fieldIndex == 1) 
    		            return DvtUIPlugin.getDefault().getImageRegistry().get(row.visible ? "check" : "uncheck");

    				return super.getCellImage(element, fieldIndex);
    			}
    		};
        }
    }

   /** The column meta property to bind to the field name. */ 
   public static final String FIELD_NAME = "fieldName";
   /** The column meta property to bind to the visibility. */ 
   static final String VISIBLE = "visible";
   /** The column meta property to bind to the alignment. */ 
   static final String ALIGNMENT = "alignment";
   /** The column meta property to bind to the display format. */ 
   public static final String DISPLAY_FORAMT = "displayFormat";
}
