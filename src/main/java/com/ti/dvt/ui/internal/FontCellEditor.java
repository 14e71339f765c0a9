/*
 * Cell editor that opens an SWT FontDialog seeded from the current value, which may be a
 * FontDataAndRGB, a FontData or a font String. The chosen font comes back as FontData, or is
 * written into the same FontDataAndRGB together with the chosen color.
 */
package com.ti.dvt.ui.internal;

import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FontDialog;

public class FontCellEditor extends DialogCellEditor
{
    /**
     * Holds the font in FontData.toString form, parsed back through new FontData(String), plus a
     * color. toString shows the font text, or "" when none is set.
     */
    public static class FontDataAndRGB
    {
        String fd;
        RGB rgb;
        
        @Override
        public String toString()
        {
            return fd != null ? fd : ""; //$NON-NLS-1$
        }
    }

    public FontCellEditor(Composite parent)
    {
        super(parent);
    }

    
    protected Object openDialogBox(Control cellEditorWindow)
    {
        FontDialog dlg = new FontDialog(cellEditorWindow.getShell());

        FontData[] fontList = new FontData[1];

        Object current = getValue();
        if(current instanceof FontDataAndRGB)
        {
            FontDataAndRGB data = (FontDataAndRGB) current;
            dlg.setRGB(data.rgb);
            if(data.fd != null && data.fd.length() > 0)
            {
                fontList[0] = new FontData(data.fd);
            }
        }
        else if(current instanceof FontData)
        {
            fontList[0] = (FontData) current;
        }
        else if (current instanceof String && ((String) current).length() > 0)
        {
            fontList[0] = new FontData((String)current);
        }

        // When the value gives no font, the dialog starts from the editor control's current font.
        if(fontList[0] == null)
        {
            fontList[0] = cellEditorWindow.getFont().getFontData()[0];
        }

        dlg.setFontList(fontList);
        
        FontData chosen = dlg.open();
        // A cancelled dialog returns null, which DialogCellEditor treats as no new value.
        if(chosen == null)
        {
            return null;
        }

        // The existing holder is changed in place and returned, so the cell keeps the same object.
        if(current instanceof FontDataAndRGB)
        {
            FontDataAndRGB data = (FontDataAndRGB) current;
            data.rgb = dlg.getRGB();
            data.fd = chosen.toString();
            return data;
        }
        return chosen;
    }

}
