/*
 * Shows a resizable "Column Settings" dialog in which each column of a grid is one editable row,
 * and writes the edits back to the column descriptors when OK is pressed. The constructor copies
 * each column's settings into a Row. The nested content provider lists those rows, defines the
 * settings columns with their cell editors, and moves values between rows and editors. okPressed
 * compares each row with its descriptor, applies the differences and records the changed
 * descriptors with their defaults, which getChangedColumnMeta hands to the caller. Reset copies
 * default values back into the rows without touching the descriptors.
 */
package com.ti.dvt.ui.internal;

import com.ti.dvt.ui.DvtUIPlugin;
import com.ti.dvt.ui.units.TimeUnit;
import com.ti.dvt.ui.views.core.BarDialog;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Shell;

public class DisplayStyleDialog extends TrayDialog
{
    /**
     * Descriptors being edited; okPressed writes straight into these objects.
     */
    private GridColumnMeta[] gridColumnMeta;
    /**
     * Defaults are matched to gridColumnMeta by index, so this array must have at least as many
     * entries; when none is given it is the edited array itself.
     */
    private GridColumnMeta[] defaultMeta;
    TreeGrid treeGrid;

    public static final String FIELD_NAME = "fieldName";
    static final String VISIBLE = "visible";
    static final String ALIGNMENT = "alignment";
    static final String DISPLAY_FORAMT = "displayFormat";
    static final String FONT = "Font";
    static final String BAR = "Bar";
    static final String BARINFO = "BarInfo";
    static final String UNIT = "Unit";

    /**
     * Id for the extra Reset button, set above IDialogConstants.CLIENT_ID so it differs from the
     * standard button ids.
     */
    private int RESET_ID = IDialogConstants.CLIENT_ID + 1;
    /**
     * When false, the Bar and Bar Info columns are not built and okPressed clears the bar settings
     * of every column.
     */
    private boolean isBarEnabled = false;


    public DisplayStyleDialog(Shell parentShell, GridColumnMeta[] colMeta, GridColumnMeta[] defaultColMeta, boolean isBarEnabled)
    {
        super(parentShell);
        
        this.isBarEnabled = isBarEnabled;

        gridColumnMeta = colMeta;
        // With no defaults, each row's default is its own descriptor, so Reset brings back the
        // values the dialog opened with.
        defaultMeta = (defaultColMeta == null) ? gridColumnMeta : defaultColMeta;

        rows.ensureCapacity(colMeta.length);
        for(int i = 0; i < gridColumnMeta.length; ++i)
        {
            Row row = new Row();
            row.colMeta = gridColumnMeta[i];
            row.defaultMeta = defaultMeta[i];

            row.fieldName = gridColumnMeta[i].getDisplayName();
            row.visible = gridColumnMeta[i].getVisible();
            row.bar = gridColumnMeta[i].isBar();
            row.barInfos = gridColumnMeta[i].getBarInfos();
            row.alignment = gridColumnMeta[i].getAlignment();

            // Only numeric columns get a display format; for other columns fmtOptions is false,
            // which makes canModify block the format cell and okPressed skip the format.
            if(Number.class.isAssignableFrom(gridColumnMeta[i].getType())) {
                row.fmtOptions = true;
                row.displayFmt = gridColumnMeta[i].getDisplayFormat();
                // A null format means the column follows its default, so the default format is
                // shown for editing instead.
                if(row.displayFmt == null)
                    row.displayFmt = row.defaultMeta.getDisplayFormat();
            }
            else
                row.fmtOptions = false;

            // fontRGB is the value passed to and from the Font cell editor; it starts with the
            // descriptor's colour and font description.
            row.fontRGB.rgb = gridColumnMeta[i].getForegroundRGB();
            row.fontRGB.fd = (String) gridColumnMeta[i].getFontDesc();
            row.unit = gridColumnMeta[i].getUnit();
            row.frequency = gridColumnMeta[i].getInputFrequency();
            row.inputUnit = gridColumnMeta[i].getInputUnit();

            rows.add(row);
        }
        // Makes the dialog resizable; the grid's layout data lets it fill the extra space.
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    protected void configureShell(Shell shell)
    {
        super.configureShell(shell);
        shell.setText("Column Settings");
    }


    protected Control createDialogArea(Composite parent)
    {
        Composite composite = (Composite) super.createDialogArea(parent);

        // The grid starts with a size hint of 450 by 300 pixels and grows with the dialog.
        treeGrid = new TreeGrid(composite, SWT.BORDER);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.widthHint = 450;
        data.heightHint = 300;
        treeGrid.setLayoutData(data);

        GridContentProvider gridContentProvider = new GridContentProvider();
        gridContentProvider.setContext(treeGrid);
        // The provider passed here carries the rows, column definitions, editors and labels
        // defined in GridContentProvider below.
        treeGrid.createControl(SWT.MULTI, true, false, null, TreeGrid.defaultTreeStyle, gridContentProvider, TreeGrid
                .defaultTableStyle);
        // The rows list is the input that getElements turns into an array of Row.
        treeGrid.getTableViewer().setInput(rows);

        applyDialogFont(composite);
        treeGrid.setFocus();

        return composite;
    }

    protected void okPressed()
    {
        // Both lists are rebuilt on each OK and kept parallel: entry n of changedColumnMetaDefault
        // is the default for entry n of changedColumnMeta.
        changedColumnMeta.clear();
        changedColumnMetaDefault.clear();

        for(Row row:rows)
        {
            GridColumnMeta dest = row.colMeta;
            // Rows lacking either descriptor are skipped, so they are neither written nor
            // reported.
            if(dest == null || row.defaultMeta == null)
                continue;

            boolean changed = false;
            if(dest.getVisible() != row.visible)
            {
                changed = true;
                dest.setVisible(row.visible);
            }

            if(isBarEnabled)
            {
                if(dest.isBar() != row.bar)
                {
                    changed = true;
                    dest.setBar(row.bar);
                }

                if(!dest.getBarInfos().equals(row.barInfos))
                {
                    changed = true;
                    dest.setBarInfos(row.barInfos);
                }
            }
            else
            {
                // With bars disabled every row counts as changed, since bar state and bar info are
                // cleared on each OK.
                changed = true;
                dest.setBar(false);
                dest.setBarInfos(new ArrayList<GridColumnMeta.BarInfo>());
            }

            if(dest.getUnit() != row.unit)
            {
                changed = true;
                dest.setUnit(row.unit);
            }

            if(dest.getAlignment() != row.alignment)
            {
                changed = true;
                dest.setAlignment(row.alignment);
            }

            // a format equal to the default one is stored as null
            if(row.fmtOptions && row.displayFmt != null)
            {
                Object old = dest.getDisplayFormat();
                // Example: the default format is A and the descriptor holds B; choosing A sets the
                // descriptor's format to null. If the descriptor already holds A or null, nothing
                // is written.
                if(row.displayFmt.equals(row.defaultMeta.getDisplayFormat()))
                {
                    if(old != null && !row.displayFmt.equals(old))
                    {
                        changed = true;
                        dest.setDisplayFormat(null);
                    }
                }
                else if(!row.displayFmt.equals(old))
                {
                    changed = true;
                    dest.setDisplayFormat(row.displayFmt);
                }
            }

            if(row.fontRGB.rgb != dest.getForegroundRGB() || (row.fontRGB.rgb != null && !row.fontRGB.rgb.equals(dest.getForegroundRGB())))
            {
                changed = true;
                dest.setForegroundRGB(row.fontRGB.rgb);
            }

            if(row.fontRGB.fd != dest.getFontDesc() || (row.fontRGB.fd != null && !row.fontRGB.fd.equals(dest.getFontDesc())))
            {
                changed = true;
                dest.setFontDesc(row.fontRGB.fd);
            }

            // Only descriptors with at least one applied difference are reported to the caller.
            if(changed)
            {
                changedColumnMeta.add(dest);
                changedColumnMetaDefault.add(row.defaultMeta);
            }
        }

        // The base class closes the dialog with the OK return code.
        super.okPressed();
    }

       protected void createButtonsForButtonBar(Composite parent)
    {
        super.createButtonsForButtonBar(parent);
        // Created after the standard buttons, so Reset follows OK and Cancel in the button bar.
        createButton(parent, RESET_ID, "Reset", false);
    }

    protected void buttonPressed(int buttonId)
    {
        if(buttonId == RESET_ID)
            resetPressed();
        else
            super.buttonPressed(buttonId);
    }

       /**
        * Restores visibility, alignment, format and font from each row's default; bar, bar info
        * and unit keep their edited values. The descriptors change only if OK is pressed
        * afterwards.
        */
       protected void resetPressed()
    {       
        for(Row row:rows)
        {
            GridColumnMeta src = row.defaultMeta;
            if(src == null)
                continue;

            row.visible = src.getVisible();
            row.alignment = src.getAlignment();
            // Only numeric rows take the default's format, matching the rows that show a format at
            // all.
            if(row.fmtOptions)
                row.displayFmt = src.getDisplayFormat();

            row.fontRGB.rgb = src.getForegroundRGB();
            row.fontRGB.fd = (String) src.getFontDesc();
        }

        // Redraws the grid so the restored values appear in every cell.
        treeGrid.refresh();
    }
    /**
     * The order fixes the alignment combo indices 0, 1 and 2 used by getValue, modify and the
     * label provider.
     */
    static String alignOptions[] = { "Left", "Center", "Right"};
    ComboBoxCellEditor comboBoxCellEditor;

    /**
     * Working copy of one column's settings; edits land here first and reach the descriptor only
     * in okPressed.
     */
    static class Row
    {
        GridColumnMeta colMeta;
        GridColumnMeta defaultMeta;
        String fieldName;
        Object displayFmt;
        boolean fmtOptions;
        boolean visible, bar;
        ArrayList<GridColumnMeta.BarInfo> barInfos;
        int alignment;
        
        FontCellEditor.FontDataAndRGB fontRGB = new FontCellEditor.FontDataAndRGB();
        String unit;
        /**
         * NaN until the constructor copies the descriptor's input frequency.
         */
        double frequency = Double.NaN;
        @SuppressWarnings("unused")
        String inputUnit;
    }

    /**
     * One Row per entry of gridColumnMeta, in the same order; this list is the grid's input.
     */
    private ArrayList<Row> rows = new ArrayList<Row>();
    ArrayList<GridColumnMeta> changedColumnMeta = new ArrayList<GridColumnMeta>();
    ArrayList<GridColumnMeta> changedColumnMetaDefault = new ArrayList<GridColumnMeta>();

    /**
     * Fills the caller's list with the defaults matching the returned descriptors, index by index,
     * and returns the dialog's own list; both hold the results of the last OK and are empty before
     * any OK.
     */
    public ArrayList<GridColumnMeta> getChangedColumnMeta(ArrayList<GridColumnMeta> changedColMetaDefault)
    {
        if(defaultMeta != null) {
            changedColMetaDefault.clear();
            changedColMetaDefault.addAll(changedColumnMetaDefault);
        }
        return changedColumnMeta;
    }

    class GridContentProvider extends TableContentProvider
    {
        @SuppressWarnings("rawtypes")
        public Object[] getElements(Object inputElement)
        {
            // Any input other than a non-empty ArrayList whose first entry is a Row yields no
            // elements.
            if(!(inputElement instanceof ArrayList))
                return emptyElements;

            ArrayList arrayList = (ArrayList) inputElement;
            if(arrayList.size() == 0)
                return emptyElements;
            if(arrayList.get(0) == null || !(arrayList.get(0) instanceof Row))
                return emptyElements;
            return arrayList.toArray(new Row[arrayList.size()]);
        }

        public GridMeta getTableMeta(Object input)
        {
            // An empty GridMeta: the dialog sets no grid-wide options.
            GridMeta tableMeta = new GridMeta();
            return tableMeta;
        }

    	/**
    	 * Serves the Display Format column; canModify installs a fresh inner editor into it before
    	 * each edit.
    	 */
    	DynamicCellEditor dynamicCellEditor;
        public GridColumnMeta[] getColumnMeta(Object input, GridMeta tableMeta, Composite parent, int tableWidth)
        {
            // Six settings columns, plus Bar and Bar Info when bars are enabled; each column's
            // position is the fieldIndex the label provider receives, 0 Field Name through 5 Unit
            // and 6 Bar.
            GridColumnMeta columns[] = new GridColumnMeta[isBarEnabled ? 8 : 6];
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

            CellEditor cellEditor = new CheckboxCellEditor(parent);
            columns[i].setEditor(cellEditor);
            i++;

            columns[i] = new GridColumnMeta();
            columns[i].setPropertyName(DISPLAY_FORAMT);
            columns[i].setDisplayName("Display Format");
            columns[i].setWidth(80);
            // Created without an inner editor; canModify supplies one for numeric rows.
            dynamicCellEditor = new DynamicCellEditor(parent);
            columns[i].setEditor(dynamicCellEditor);
            i++;

            columns[i] = new GridColumnMeta();
            columns[i].setPropertyName(ALIGNMENT);
            columns[i].setDisplayName("Alignment");
            columns[i].setWidth(50);
            ComboCellEditor ce = new ComboCellEditor(parent, alignOptions, SWT.NONE);
            columns[i].setEditor(ce);
            i++;

            columns[i] = new GridColumnMeta();
            columns[i].setPropertyName(FONT);
            columns[i].setDisplayName("Font");
            columns[i].setWidth(50);
            FontCellEditor fontCellEditor = new FontCellEditor(parent);
            columns[i].setEditor(fontCellEditor);
            i++;

            columns[i] = new GridColumnMeta();
            columns[i].setPropertyName(UNIT);
            columns[i].setDisplayName("Unit");
            columns[i].setWidth(50);
            // Items come from TimeUnit.GetSupportedUnits; modify reads index 0 as the empty unit.
            comboBoxCellEditor = new ComboBoxCellEditor(parent, TimeUnit.GetSupportedUnits(), SWT.NONE)
            {
                CCombo combo;

                protected Control createControl(Composite parent)
                {
                    // The combo is kept so typed text can be read and set directly.
                    combo = (CCombo) super.createControl(parent);
                    return combo;
                }

                // free text typed into the combo is returned as a string
                protected Object doGetValue()
                {
                    Object value = super.doGetValue();
                    if(((Integer) value).intValue() == -1)
                        return combo.getText();
                    return value;
                }

                // getValue passes the row's unit string, which is placed in the combo as text.
                protected void doSetValue(Object value)
                {
                    if(value instanceof Integer)
                    {
                        String items[] = getItems();
                        for(int i = 0; i < items.length; i++)
                        {
                            if(items[i].equals(value))
                            {
                                super.doSetValue(i);
                                return;
                            }
                        }
                    }
                    combo.setText((String) value);
                }
            };
            columns[i].setEditor(comboBoxCellEditor);

            // i still points at the Unit column here, so it is advanced before each of the two bar
            // columns.
            if(isBarEnabled)
            {
                i++;
                columns[i] = new GridColumnMeta();
                columns[i].setPropertyName(BAR);
                columns[i].setDisplayName("Bar");
                columns[i].setWidth(40);
                columns[i].setAlignment(SWT.CENTER);

                cellEditor = new CheckboxCellEditor(parent);
                columns[i].setEditor(cellEditor);
                i++;

                columns[i] = new GridColumnMeta();
                columns[i].setPropertyName(BARINFO);
                columns[i].setDisplayName("Bar Info");
                columns[i].setWidth(40);
                columns[i].setAlignment(SWT.CENTER);

                cellEditor = new DialogCellEditor(parent)
                {
                    protected Object openDialogBox(Control control)
                    {
                        // Opens a BarDialog on the cell's current bar info list; returning null on
                        // Cancel leaves the cell value as it was.
                        BarDialog dlg = new BarDialog(control.getShell());
                        dlg.set(getValue());

                        if(dlg.open() == Window.OK)
                            return dlg.get();
                        return null;
                    }
                };

                columns[i].setEditor(cellEditor);
            }
            return columns;
        }

        public boolean canModify(Object element, String property)
        {
            // Field Name is read-only.
            if(property.equals(FIELD_NAME))
                return false;

            if(property.equals(DISPLAY_FORAMT))
            {
                Row row = (Row) element;
                if(!row.fmtOptions)
                    return false;
                
                // Each edit of the format cell gets a new DisplayFormatCellEditor built on the
                // parent remembered by the dynamic editor; setEditor disposes the previous one.
                DisplayFormatCellEditor ce = new DisplayFormatCellEditor(dynamicCellEditor.getParentControl());
                dynamicCellEditor.setEditor(ce);
            }
            
            if(property.equals(UNIT)) {
                Row row = (Row) element;
                // Unit is editable only for numeric columns.
                if(!Number.class.isAssignableFrom(row.colMeta.getType())) {
                    return false;
                }
            }
            return true;
        }

        public Object getValue(Object element, String property)
        {
            Row row = (Row) element;
            if(property.equals(FIELD_NAME))
                return row.fieldName;

            if(property.equals(VISIBLE))
                return (row.visible) ? Boolean.TRUE : Boolean.FALSE;
            if(property.equals(BAR))
                return row.bar;
            if(property.equals(BARINFO))
                return row.barInfos;

            if(property.equals(ALIGNMENT))
            {
                // Converts the SWT alignment constant into the combo index of alignOptions; any
                // value other than RIGHT or CENTER shows as Left.
                if(row.alignment == SWT.RIGHT)
                    return new Integer(2);
                else if(row.alignment == SWT.CENTER)
                    return new Integer(1);
                return new Integer(0);
            }

            if(property.equals(DISPLAY_FORAMT))
                return row.displayFmt;

            if(property.equals(FONT))
                return row.fontRGB;

            if(property.equals(UNIT))
                return row.unit;
                
            return super.getValue(element, property);
        }

        @SuppressWarnings("unchecked")
        public void modify(Object element, String property, Object value)
        {
            Object e = element;
            // The viewer may pass the table item rather than the element; the item's data is the
            // Row.
            if(element instanceof Item)
                e = ((Item) element).getData();

            Row row = (Row) e;

            if(property.equals(VISIBLE))
                row.visible = (Boolean) value;
            else if(property.equals(BAR))
                row.bar = (Boolean) value;
            else if(property.equals(BARINFO))
            {
                if(!(value instanceof ArrayList))
                    return;
                row.barInfos = (ArrayList<GridColumnMeta.BarInfo>) value;
            }
            else if(property.equals(ALIGNMENT))
            {
                // Reverse of getValue: index 2 is right, 1 center, anything else left.
                int x = (Integer) value;
                if(x == 2)
                    row.alignment = SWT.RIGHT;
                else if(x == 1)
                    row.alignment = SWT.CENTER;
                else
                    row.alignment = SWT.LEFT;
            }
            else if(property.equals(DISPLAY_FORAMT))
            {
                row.displayFmt = value;
            }
            else if(property.equals(FONT))
            {
                // A value of any other type leaves the font unchanged.
                if(value instanceof FontCellEditor.FontDataAndRGB)
                    row.fontRGB = (FontCellEditor.FontDataAndRGB) value;
            }
            else if(property.equals(UNIT))
            {
                // index 0 is the empty unit, the others follow TimeUnit.Unit
                if(value instanceof Integer)
                {
                    // Example: index 3 becomes the name of TimeUnit.Unit.values()[2]. A
                    // non-Integer value is text typed into the combo and is stored as typed.
                    row.unit = (((Integer) value).intValue() == 0) ? "" : TimeUnit.Unit.values()[((Integer) value) - 1].name();
                }
                else
                    row.unit = value.toString();
            }
            else
                return;

            // Only the edited property of that row is refreshed; unhandled properties return
            // before this.
            treegrid.getTableViewer().update(row, new String[] { property });

        }

        public IBaseLabelProvider getLabelProvider(Object input, GridMeta tableMeta)
        {
            return new TableDecorator() {
                public String getCellText(Object element, int fieldIndex)
                {
                    Row row = (Row) element;
                    if(fieldIndex == 0)
                        return row.fieldName;
                    // fieldIndex follows the column order of getColumnMeta: 0 name, 2 format, 3
                    // alignment, 4 font description, 5 unit.
                    if(fieldIndex == 3)
                    {
                        if(row.alignment == SWT.RIGHT)
                            return alignOptions[2];
                        else if(row.alignment == SWT.CENTER)
                            return alignOptions[1];
                        return alignOptions[0];
                    }
                    else if(fieldIndex == 2 && row.displayFmt != null)
                        return row.displayFmt.toString();
                    else if(fieldIndex == 4)
                        return row.fontRGB.fd;
                    else if(fieldIndex == 5)
                        return row.unit;
                    // A null format and the remaining columns fall back to the base decorator's
                    // text.
                    return super.getCellText(element, fieldIndex);
                }

                public Image getCellImage(Object element, int fieldIndex)
                {
                    Row row = (Row) element;
                    // Visible (1) and Bar (6) are drawn as check images from the plugin's image
                    // registry instead of text.
                    if(fieldIndex == 1)
                        return DvtUIPlugin.getDefault().getImageRegistry().get(row.visible ? "check" : "uncheck"); //$NON-NLS-1$ //$NON-NLS-2$;
                    else if(fieldIndex == 6)
                        return DvtUIPlugin.getDefault().getImageRegistry().get(row.bar ? "check" : "uncheck"); //$NON-NLS-1$ //$NON-NLS-2$;

                    return super.getCellImage(element, fieldIndex);
                }
            };
        }

    }
}
