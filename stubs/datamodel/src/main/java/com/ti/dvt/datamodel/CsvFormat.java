/* Stand-in for the maker's data model (can't be had): the record format of a CSV data source. A field index out of
 * range has unit "", as a field without a unit. */
package com.ti.dvt.datamodel;

import com.ti.dvt.ui.internal.FmtUtil;
import com.ti.dvt.ui.views.IDataProvider;

public class CsvFormat implements IDataProvider.IFormat {
    private final CsvData data;

    CsvFormat(CsvData data) {
        this.data = data;
    }

    public String getName() {
        return data.name;
    }

    public Object[] createRecord() {
        return new Object[data.fieldNames.length];
    }

    public int getFieldCount() {
        return data.fieldNames.length;
    }

    public String getFieldName(int fieldIndex) {
        return data.fieldNames[fieldIndex];
    }

    public Class<?> getFieldType(int fieldIndex) {
        return data.types[fieldIndex];
    }

    public String getFieldTypeDesc(int fieldIndex) {
        return data.types[fieldIndex].getSimpleName();
    }

    public boolean isFloating(Class<?> fieldType) {
        return fieldType == Double.class || fieldType == Float.class;
    }

    public boolean isIntegral(Class<?> fieldType) {
        return fieldType == Long.class || fieldType == Integer.class;
    }

    public boolean isBoolean(Class<?> fieldType) {
        return fieldType == Boolean.class;
    }

    public Object getDisplayFormat(int fieldIndex) {
        return Number.class.isAssignableFrom(data.types[fieldIndex]) ? FmtUtil.DEC : FmtUtil.NONE;
    }

    public int findField(String fieldName) throws NoSuchFieldException {
        for (int i = 0; i < data.fieldNames.length; i++)
            if (data.fieldNames[i].equals(fieldName))
                return i;
        throw new NoSuchFieldException(fieldName);
    }

    /** NaN for no field (index -1: the record's position). */
    public double getFrequencyInHz(int fieldIndex) {
        return fieldIndex >= 0 && fieldIndex < data.frequencies.length ? data.frequencies[fieldIndex] : Double.NaN;
    }

    /** "" for no field (index -1: the record's position) and for an index out of range. */
    public String getUnitName(int fieldIndex) {
        return fieldIndex >= 0 && fieldIndex < data.units.length ? data.units[fieldIndex] : "";
    }
}
