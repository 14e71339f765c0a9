/* Stand-in for the maker's data model (can't be had): a view's filtered and sorted window on a CSV data source,
 * with the cursor mapped through it, min/max of the numeric fields, and the channels (key values) found for the
 * DVT graph. */
package com.ti.dvt.datamodel;

import com.ti.dvt.ui.views.IDataDecorator;
import com.ti.dvt.ui.views.IDataProvider;
import com.ti.dvt.ui.views.IProgressFeedback;
import com.ti.dvt.ui.views.core.DVTGraphProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class CsvDecorator implements IDataDecorator {
    private volatile CsvData data;
    private volatile int[] index = new int[0];
    private FilterSortInfo info = new FilterSortInfo();
    private int cursor = -1;
    private Object properties;
    private final ReentrantLock lock = new ReentrantLock();
    private HashMap<String, MinMaxInfo> minMaxInfos = new HashMap<String, MinMaxInfo>();
    private HashMap<String, ArrayList<Integer>> bufferIndex = new HashMap<String, ArrayList<Integer>>();
    private final Vector<String> discovered = new Vector<String>();
    private final HashSet<String> known = new HashSet<String>();
    final List<IDataProvider.IDataListener> listeners = new CopyOnWriteArrayList<IDataProvider.IDataListener>();
    /** The source whose format each listener last heard from this decorator, kept while it is unregistered (a frozen view). */
    private final Map<IDataProvider.IDataListener, CsvData> heard = Collections
            .synchronizedMap(new WeakHashMap<IDataProvider.IDataListener, CsvData>());
    private final CsvDataProvider provider;

    CsvDecorator(CsvDataProvider provider) {
        this.provider = provider;
    }

    /** A source of another format than the one before is told to the listeners before its data. */
    public void setInput(Object input) {
        data = input instanceof CsvDecorator ? ((CsvDecorator) input).data : (CsvData) input;
        for (IDataProvider.IDataListener l : listeners)
            tellFormat(l);
        rebuild();
    }

    /** Tells the listener the source's format unless it has heard one of the same fields from this decorator. */
    void tellFormat(IDataProvider.IDataListener listener) {
        CsvData d = data, old = d == null ? null : heard.put(listener, d);
        if (d != null && !(old != null && Arrays.equals(old.fieldNames, d.fieldNames) && Arrays.equals(old.units, d.units)
                && Arrays.equals(old.frequencies, d.frequencies) && Arrays.equals(old.types, d.types)))
            listener.onNewFormat(provider.getFormat(this));
    }

    public Object getInput() {
        return data;
    }

    CsvData getData() {
        return data;
    }

    int size() {
        return index.length;
    }

    Object[] record(int item) {
        return data.records.get(index[item]);
    }

    public void setProgressFeedback(IProgressFeedback feedback) {
    }

    /** Null when the expression is valid, else why not. */
    public String validateExpression(String input) {
        if (data == null)
            return "No data";
        try {
            new FilterExpression(input, data);
            return null;
        } catch (RuntimeException e) {
            return e.getMessage();
        }
    }

    public int getSortByField() {
        return info.iField;
    }

    public void setCursorPosition(int pos) {
        cursor = pos;
    }

    public int getCursorPosition() {
        return cursor;
    }

    public void setProperties(Object properties) {
        this.properties = properties;
    }

    public HashMap<String, ArrayList<Integer>> getBufferIndex() {
        return bufferIndex;
    }

    public Vector<String> getAutodiscoveredChannels() {
        return discovered;
    }

    /** No time index: the callers then search the records by value. */
    public TreeMap<Long, TimeIndexInfo> getTimeIndex() {
        return null;
    }

    public HashMap<String, MinMaxInfo> getMinMaxInfos() {
        return minMaxInfos;
    }

    public void lock() {
        lock.lock();
    }

    public void unlock() {
        lock.unlock();
    }

    public boolean setFilterNSortInfo(FilterSortInfo filterSortInfo) {
        info = filterSortInfo;
        rebuild();
        return true;
    }

    /** Filters and sorts the source records, keeps the cursor on its record, then tells the listeners the data changed. */
    private void rebuild() {
        CsvData d = data;
        if (d == null) {
            index = new int[0];
            return;
        }
        int oldRecord = cursor >= 0 && cursor < index.length ? index[cursor] : -1;
        FilterExpression filter = null;
        if (info.enableFilter && info.filterExpression != null && info.filterExpression.trim().length() > 0)
            filter = new FilterExpression(info.filterExpression, d);
        ArrayList<Integer> kept = new ArrayList<Integer>();
        for (int i = 0; i < d.records.size(); i++)
            if (filter == null || filter.matches(d.records.get(i)))
                kept.add(i);
        if (info.iField >= 0 && info.iField < d.fieldNames.length) {
            final int field = info.iField;
            Comparator<Integer> byField = new Comparator<Integer>() {
                @SuppressWarnings({ "unchecked", "rawtypes" })
                public int compare(Integer a, Integer b) {
                    Object x = d.records.get(a)[field], y = d.records.get(b)[field];
                    if (x == null || y == null)
                        return x == null ? (y == null ? 0 : -1) : 1;
                    if (x instanceof Comparable && x.getClass() == y.getClass())
                        return ((Comparable) x).compareTo(y);
                    return x.toString().compareTo(y.toString());
                }
            };
            kept.sort(info.ascendingSortOrder ? byField : byField.reversed());
        }
        int[] newIndex = new int[kept.size()];
        for (int i = 0; i < newIndex.length; i++)
            newIndex[i] = kept.get(i);
        index = newIndex;
        cursor = -1;
        for (int i = 0; oldRecord >= 0 && i < newIndex.length; i++)
            if (newIndex[i] == oldRecord)
                cursor = i;
        computeInfos(d, newIndex);
        for (IDataProvider.IDataListener l : listeners)
            l.onUpdate(this, 0, IDataProvider.IDataListener.DATA_CHANGED);
    }

    private void computeInfos(CsvData d, int[] rows) {
        HashMap<String, MinMaxInfo> mm = new HashMap<String, MinMaxInfo>();
        for (int f = 0; f < d.fieldNames.length; f++) {
            if (!Number.class.isAssignableFrom(d.types[f]))
                continue;
            MinMaxInfo m = new MinMaxInfo();
            for (int r : rows) {
                Object v = d.records.get(r)[f];
                if (v != null) {
                    m.min = Math.min(m.min, ((Number) v).doubleValue());
                    m.max = Math.max(m.max, ((Number) v).doubleValue());
                }
            }
            mm.put(d.fieldNames[f], m);
        }
        minMaxInfos = mm;
        HashMap<String, ArrayList<Integer>> buffers = new HashMap<String, ArrayList<Integer>>();
        int key = keyField(d);
        if (key >= 0) {
            for (int i = 0; i < rows.length; i++) {
                Object v = d.records.get(rows[i])[key];
                if (v == null)
                    continue;
                String k = v.toString();
                ArrayList<Integer> list = buffers.get(k);
                if (list == null) {
                    buffers.put(k, list = new ArrayList<Integer>());
                    if (known.add(k))
                        discovered.add(k);
                }
                list.add(i);
            }
        }
        bufferIndex = buffers;
    }

    /** The channel (key) field of a DVT graph that discovers its channels, else -1. */
    private int keyField(CsvData d) {
        if (!(properties instanceof DVTGraphProperty) || !((DVTGraphProperty) properties).getChannelDiscovery())
            return -1;
        return Arrays.asList(d.fieldNames).indexOf(((DVTGraphProperty) properties).getChannelColumnDetectName());
    }
}
