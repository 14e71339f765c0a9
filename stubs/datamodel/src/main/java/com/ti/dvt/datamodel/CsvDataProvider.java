/* Stand-in for the maker's data model (can't be had): the data provider of the views over CSV data sources.
 * An input is a CsvData source or a view's CsvDecorator on one. */
package com.ti.dvt.datamodel;

import com.ti.dvt.ui.internal.FmtUtil;
import com.ti.dvt.ui.units.UnitConversion;
import com.ti.dvt.ui.views.AbstractDataProvider;
import com.ti.dvt.ui.views.IDataDecorator;
import com.ti.dvt.ui.views.IFindService;

import java.util.Map;
import java.util.WeakHashMap;

public class CsvDataProvider extends AbstractDataProvider {
    private final Map<CsvData, CsvFormat> formats = new WeakHashMap<CsvData, CsvFormat>();
    private final Map<Object, ROI> rois = new WeakHashMap<Object, ROI>();

    static CsvData dataOf(Object input) {
        if (input instanceof CsvDecorator)
            return ((CsvDecorator) input).getData();
        return input instanceof CsvData ? (CsvData) input : null;
    }

    Object[] record(Object input, int item) {
        if (input instanceof CsvDecorator)
            return ((CsvDecorator) input).record(item);
        return ((CsvData) input).records.get(item);
    }

    public synchronized IFormat getFormat(Object input) {
        CsvData data = dataOf(input);
        if (data == null)
            return null;
        CsvFormat format = formats.get(data);
        if (format == null)
            formats.put(data, format = new CsvFormat(data));
        return format;
    }

    /** The region of interest a view sets on its input; the records are all served whatever it says. */
    public synchronized ROI getROI(Object input) {
        ROI roi = rois.get(input);
        if (roi == null)
            rois.put(input, roi = new ROI());
        return roi;
    }

    /** A listener first hears the input's format, unless it heard one of the same fields from this decorator before it was unregistered. */
    public void registerListener(Object input, IDataListener listener) {
        if (input instanceof CsvDecorator && listener != null && !((CsvDecorator) input).listeners.contains(listener)) {
            ((CsvDecorator) input).listeners.add(listener);
            ((CsvDecorator) input).tellFormat(listener);
        }
    }

    public void unregisterListener(Object input, IDataListener listener) {
        if (input instanceof CsvDecorator)
            ((CsvDecorator) input).listeners.remove(listener);
    }

    public boolean isInputSupported(Object input) {
        return dataOf(input) != null;
    }

    public IDataDecorator createDecorator() {
        return new CsvDecorator(this);
    }

    public IFindService getFindService() {
        return new CsvFindService(this);
    }

    public int getItemCount(Object input) {
        if (input instanceof CsvDecorator)
            return ((CsvDecorator) input).size();
        return input instanceof CsvData ? ((CsvData) input).size() : 0;
    }

    public Object getDataField(Object input, int item, int field) {
        if (item < 0 || item >= getItemCount(input) || field < 0)
            return null;
        Object[] record = record(input, item);
        return field < record.length ? record[field] : null;
    }

    public String getLabel(Object input, int item, int field) {
        Object value = getDataField(input, item, field);
        try {
            return format(value, getFormat(input).getDisplayFormat(field));
        } catch (UnitConversion.ConversionException e) {
            return e.getStringValue();
        }
    }

    public void getDataRecord(Object input, int item, Object[] result) {
        Object[] record = record(input, item);
        System.arraycopy(record, 0, result, 0, Math.min(record.length, result.length));
    }

    public boolean isFieldValid(Object value) {
        return value != null && !(value instanceof Double && ((Double) value).isNaN());
    }

    public double convertToDouble(Object value) {
        if (value instanceof Number)
            return ((Number) value).doubleValue();
        if (value instanceof Boolean)
            return ((Boolean) value).booleanValue() ? 1 : 0;
        if (value instanceof String) {
            try {
                return Double.parseDouble((String) value);
            } catch (NumberFormatException e) {
            }
        }
        return Double.NaN;
    }

    public Object convertToLongOrString(Object value) {
        if (FmtUtil.isIntegral(value))
            return Long.valueOf(((Number) value).longValue());
        return value == null ? "" : value.toString();
    }

    public String format(long number, Object format) throws UnitConversion.ConversionException {
        return FmtUtil.format(number, format);
    }

    public String format(double value, double span, Object format) throws UnitConversion.ConversionException {
        return FmtUtil.format(value, span, format);
    }

    public String format(double value, double span, String stringFormat, String displayUnit, IFormat format,
            int fieldIndex) throws UnitConversion.ConversionException {
        return FmtUtil.format(value, span, stringFormat, displayUnit, format, fieldIndex);
    }

    public String format(Object value, Object format) throws UnitConversion.ConversionException {
        if (value instanceof Number)
            return FmtUtil.format((Number) value, format);
        return value == null ? "" : value.toString();
    }

    public String format(Number value, String stringFormat, String displayUnit, IFormat format, int fieldIndex)
            throws UnitConversion.ConversionException {
        return FmtUtil.format(value, stringFormat, displayUnit, format, fieldIndex);
    }

    public boolean isFloating(Object value) {
        return FmtUtil.isFloating(value);
    }

    public boolean isIntegral(Object value) {
        return FmtUtil.isIntegral(value);
    }

    public boolean isDataDiscontinuity(Object input, int item) {
        return false;
    }

    public boolean isBoolean(Object value) {
        return FmtUtil.isBoolean(value);
    }
}
