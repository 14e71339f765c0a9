/* Stand-in for the maker's data model (can't be had): finds records of a view's input, forward or backward
 * from a start item, with wrap, by a field's value or by an expression. */
package com.ti.dvt.datamodel;

import com.ti.dvt.ui.views.IFindService;
import com.ti.dvt.ui.views.IProgressFeedback;

import java.util.ArrayList;
import java.util.function.IntPredicate;
import java.util.regex.Pattern;

public class CsvFindService implements IFindService {
    private final CsvDataProvider provider;
    private Object input;
    private boolean forward = true;
    private boolean wrap = false;
    private int limit = 1;
    private int startAt = 0;
    private int[] found = new int[0];

    CsvFindService(CsvDataProvider provider) {
        this.provider = provider;
    }

    public void setInput(Object input) {
        this.input = input;
    }

    public void setProgressFeedback(IProgressFeedback feedback) {
    }

    public boolean getForward() {
        return forward;
    }

    public void setForward(boolean v) {
        forward = v;
    }

    public int getMatchedItemsLimit() {
        return limit;
    }

    public void setMatchedItemsLimit(int maxRecords) {
        limit = maxRecords;
    }

    public boolean getWrap() {
        return wrap;
    }

    public void setWrap(boolean v) {
        wrap = v;
    }

    public int getStartAt() {
        return startAt;
    }

    public void setStartAt(int index) {
        startAt = index;
    }

    public int[] getFoundItems() {
        return found;
    }

    public int findByExpression(String text) {
        CsvData data = CsvDataProvider.dataOf(input);
        if (data == null || text == null)
            return -1;
        final FilterExpression expression;
        try {
            expression = new FilterExpression(text, data);
        } catch (IllegalArgumentException e) {
            return -1;
        }
        return find(item -> expression.matches(provider.record(input, item)));
    }

    /** A field of -1 matches in any field; matchWholeWord asks for the whole value, a number field's as a number. */
    public int findByField(final int field, String value, boolean matchCase, final boolean matchWholeWord) {
        final Pattern p = Pattern.compile(Pattern.quote(value), matchCase ? 0 : Pattern.CASE_INSENSITIVE);
        Double parsed;
        try {
            parsed = Double.valueOf(value.trim());
        } catch (NumberFormatException e) {
            parsed = null;
        }
        final Double number = parsed;
        return find(item -> {
            Object[] record = provider.record(input, item);
            for (int f = field < 0 ? 0 : field; f < (field < 0 ? record.length : field + 1); f++) {
                if (matchWholeWord && number != null && record[f] instanceof Number) {
                    if (((Number) record[f]).doubleValue() == number)
                        return true;
                    continue;
                }
                String text = record[f] == null ? "" : record[f].toString();
                if (matchWholeWord ? p.matcher(text).matches() : p.matcher(text).find())
                    return true;
            }
            return false;
        });
    }

    public int findByField(final int field, final double value) {
        return find(item -> provider.convertToDouble(provider.getDataField(input, item, field)) == value);
    }

    /** The field's value under the bit mask given by flags equals the key. */
    public int findByField(final int fieldIndex, final long key, final int flags) {
        return find(item -> {
            Object v = provider.getDataField(input, item, fieldIndex);
            return v instanceof Number && (((Number) v).longValue() & flags) == key;
        });
    }

    /** Walks from startAt in the direction, wrapping once when asked; keeps up to the limit of hits. */
    private int find(IntPredicate match) {
        int count = provider.getItemCount(input);
        ArrayList<Integer> hits = new ArrayList<Integer>();
        int start = wrap && count > 0 ? ((startAt % count) + count) % count
                : forward ? Math.max(0, startAt) : Math.min(count - 1, startAt);
        if (start < 0 || start >= count) {
            found = new int[0];
            return -1;
        }
        int step = forward ? 1 : -1;
        int steps = wrap ? count : (forward ? count - start : start + 1);
        for (int n = 0, item = start; n < steps && hits.size() < Math.max(1, limit); n++, item += step) {
            item = (item + count) % count;
            if (match.test(item))
                hits.add(item);
        }
        found = hits.stream().mapToInt(Integer::intValue).toArray();
        return found.length > 0 ? found[0] : -1;
    }
}
