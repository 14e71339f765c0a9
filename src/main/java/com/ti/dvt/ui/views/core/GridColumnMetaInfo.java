/*
 * Keeps per-field column overrides (display format, width, alignment) in a map keyed by field
 * name, and answers lookups by combining them with the field formats held in sdkFormat and the
 * fallback values in defaulColumnMeta. Both lookup methods return null until sdkFormat is set.
 * Otherwise a stored override wins outright, and a field without one takes its display format from
 * sdkFormat and its width and alignment from defaulColumnMeta. save writes a grid's current column
 * settings back into the map, and to flattens the stored formats into name/format pairs.
 */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.internal.GridColumnMeta;
import com.ti.dvt.ui.views.IDataProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stores column formatting meta info
 *
 */
public class GridColumnMetaInfo {

    public ColumnMeta defaulColumnMeta = new ColumnMeta();
    /**
     * The map is handed out and replaced by reference, so changes made to getFormatInfo's result,
     * or to a map passed to setFormatInfo, act on this object's state directly.
     */
    private HashMap<String,ColumnMeta> formatInfo = new HashMap<String, ColumnMeta>();
    IDataProvider.IFormat sdkFormat; /* Used to store info from sdk when needed */
    public static class ColumnMeta {

        public String displayFmt = "Decimal";
        /**
         * Width and alignment stay 0 until set, so defaulColumnMeta supplies 0 for both unless a
         * caller changes it.
         */
        private int width;
        private int alignment;

        public void setDisplayFormat(final  String display) {
            displayFmt = display;
        }
        public String getDisplayFormat() {
            return displayFmt;
        }
        public int getWidth() {
            return width;
        }
        public void setWidth(int w) {
            width = w;
        }
        public int getAlignment() {
            return alignment;
        }
        public void setAlignment(int align) {
            alignment = align;
        }

    }
    public HashMap<String, ColumnMeta> getFormatInfo() {
        return formatInfo;
    }

    public void setFormatInfo(final HashMap<String, ColumnMeta> info) {
        formatInfo= info;
    }
    /**
     * Builds a flat list alternating field name then display format. For example, an entry "addr"
     * with format "Hex" adds "addr" then "Hex". Entries with a null or empty name or format are
     * skipped whole, so the list length stays even. Pair order follows HashMap iteration, not
     * insertion order.
     */
    ArrayList<String> to() {

        ArrayList<String> xmlStr = new ArrayList<String>();
        final Iterator<Map.Entry<String, ColumnMeta>> iterator = formatInfo.entrySet().iterator();
        while(iterator.hasNext() ){
            final Map.Entry<String, ColumnMeta> entry = iterator.next();
            final String key = entry.getKey();
            final ColumnMeta meta = entry.getValue();
            final String  fmt = meta.displayFmt;
            if (key == null || key.length() == 0 || fmt == null || fmt.length() == 0) {
                continue;
            }
            xmlStr.add(key);
            xmlStr.add(fmt);
        }
        return xmlStr;
    }
    public GridColumnMeta getGridColumnMeta(int fieldIndex) {
        if (sdkFormat == null) {
            return null;
        }
        final GridColumnMeta gridColumnMeta = new GridColumnMeta();
        // The index is turned into a name because the override map is keyed by name.
        final String fieldName = sdkFormat.getFieldName(fieldIndex);

        if (formatInfo.containsKey(fieldName)) {
            final ColumnMeta cm = formatInfo.get(fieldName);
            gridColumnMeta.setDisplayFormat(cm.getDisplayFormat());
            gridColumnMeta.setAlignment(cm.getAlignment());
            gridColumnMeta.setWidth(cm.getWidth());
            return gridColumnMeta;
        }

        // Check in sdk
        if (sdkFormat != null) {
            gridColumnMeta.setDisplayFormat(sdkFormat.getDisplayFormat(fieldIndex));
        }
        else {
            gridColumnMeta.setDisplayFormat(defaulColumnMeta.getDisplayFormat());
        }
        gridColumnMeta.setAlignment(defaulColumnMeta.getAlignment());
        gridColumnMeta.setWidth(defaulColumnMeta.getWidth());

        return gridColumnMeta;
    }

    public GridColumnMeta getGridColumnMeta(String fieldName) {
        if (sdkFormat == null) {
            return null;
        }
        final GridColumnMeta gridColumnMeta = new GridColumnMeta();

        if (formatInfo.containsKey(fieldName)) {
            final ColumnMeta cm = formatInfo.get(fieldName);
            gridColumnMeta.setDisplayFormat(cm.getDisplayFormat());
            gridColumnMeta.setAlignment(cm.getAlignment());
            gridColumnMeta.setWidth(cm.getWidth());
            return gridColumnMeta;
        }

        // Check in sdk
        if (sdkFormat != null) {
            int fieldIndex;
            try {
                // If the name is unknown to sdkFormat, the trace is printed and the display format
                // stays at whatever a new GridColumnMeta starts with. Width and alignment still
                // come from defaulColumnMeta.
                fieldIndex = sdkFormat.findField(fieldName);
                gridColumnMeta.setDisplayFormat(sdkFormat.getDisplayFormat(fieldIndex));
            } catch (final NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        else {
            gridColumnMeta.setDisplayFormat(defaulColumnMeta.getDisplayFormat());
        }
        gridColumnMeta.setAlignment(defaulColumnMeta.getAlignment());
        gridColumnMeta.setWidth(defaulColumnMeta.getWidth());
        return gridColumnMeta;
    }

    /**
     * Each column is matched by its display name. An existing override whose format now equals
     * sdkFormat's format for that field is removed, so the field falls back to the sdk value.
     * Otherwise the override is created or updated with the grid's width, alignment and the
     * format's string form. A field with no prior override is stored as given, even when its
     * format matches sdkFormat.
     */
    public void save(GridColumnMeta[] meta) {

        for (int i = 0; i < meta.length; i++) {

            final String fieldName = meta[i].getDisplayName();
            ColumnMeta cm = null;
            final Object displayFormat = meta[i].getDisplayFormat();

            if (formatInfo.containsKey(fieldName)) {
                cm = formatInfo.get(fieldName);
                if (sdkFormat != null) {
                    int fieldIndex;
                    // A name that sdkFormat does not know is ignored here, so its existing
                    // override is simply updated below.
                    try {
                        fieldIndex = sdkFormat.findField(fieldName);
                        final Object fmt =  sdkFormat.getDisplayFormat(fieldIndex);
                        if (fmt.equals(displayFormat)) {
                            formatInfo.remove(fieldName);   //Keep only difference between sdkFormat and display format
                            continue;
                        }
                    } catch (final NoSuchFieldException e) {}
                };
            }
            else {

                cm = new ColumnMeta();
            }
            cm.setWidth(meta[i].getWidth());
            cm.setAlignment(meta[i].getAlignment());
            cm.setDisplayFormat(displayFormat.toString());

            formatInfo.put(fieldName,cm);

        }

    }
}
