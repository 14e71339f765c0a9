package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.views.AbstractDataProvider;
import com.ti.dvt.ui.views.IDataDecorator;

import java.util.ArrayList;

import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * Time range whose visible window is defined either by a "from" value and a span or by current and
 * extent set directly; the item range is recomputed lazily in validate().
 */
public class TimeSeqRange extends Range {
	static interface IContentProvider {
		Object getInput();

		AbstractDataProvider getDataProvider();

		int getIndex();
	}

	private static final String RANGE_OPTION_ID = "rangeOption";
 
	private static final String[] rangeOption = { "All data", "Most recent data" };
 
	private static final int ALL_DATA = 0;

	private static final int LATEST_DATA = 1;
	/**
	 *  Current visible span
	 */
	static final String SPAN_ID = "span";

	private final double spanDefault = 100000.;

	private double span = spanDefault;

	private double spanForReset = spanDefault;

	/**
	 * Left of displayed range
	 */
	static final String FROM_ID = "from";

	private final double fromDefault = -1.;

	private double from = fromDefault;

	private IContentProvider contentProvider;

	private int itemFrom;

	private int items;

	private boolean valid = false;

	/**
	 * True when the window comes from "from" and span, false after current or extent is set
	 * directly, e.g. by scrolling or zooming.
	 */
	private boolean useFromAndSpan = true;

	void setContentProvider(IContentProvider provider) {
		contentProvider = provider;
	}
 
	// a span of zero or less means all data
	private boolean getSpanAll() {
		if (getSpan() <= 0.0) {
			return true;
		}
		return false;
	}

	private void setSpanAll() {
		setSpan(-1.);
	}
 
	public void setSpan(double value) {
		// Exact comparison, so setting the same span twice fires no event and keeps spanForReset
		// unchanged.
		if (span == value) {
			return;
		}

		double old = span;
		span = value;
		// reset zoom returns to this span
		spanForReset = span;

		invalidate();
		useFromAndSpan = true;
 
		rebuildPropertyDescriptors();
		firePropertyChange(this, SPAN_ID, new Double(old), new Double(value));
	}

	public double getSpan() {
		return span;
	}

	public final double getSpanDefault() {
		return spanDefault;
	}

	// a negative "from" means show the most recent data
	private boolean getFromLatest() {
		if (getFrom() < 0.0) {
			return true;
		}
		return false;
	}

	private void setFromLatest() {
		setFrom(-1.);
	}
 
	public void setFrom(double value) {
		if (from == value) {
			return;
		}
 
		double old = from;
		from = value;
 
		invalidate();
		useFromAndSpan = true;
		rebuildPropertyDescriptors();
		firePropertyChange(this, FROM_ID, new Double(old), new Double(value));
	}

	public double getFrom() {
		return from;
	}

	public final double getFromDefault() {
		return fromDefault;
	}

	@Override
	boolean setCurrent(double v, boolean fireEvent) {
		boolean rc = super.setCurrent(v, fireEvent);
		if (rc) {
			invalidate();
			// A direct change of current overrides "from" and span until the next recalculation.
			useFromAndSpan = false;
		}
		return rc;
	}

	@Override
	boolean setExtent(double e) {
		boolean rc = super.setExtent(e);
		if (rc) {
			invalidate();
			useFromAndSpan = false;
		}
		return rc;
	}

	@Override
	double getExpandRef(boolean relative) {
		// when not relative, the reference is the whole range for "all", otherwise the span
		if (relative) {
			return super.getExpandRef(relative);
		}
		// With span "all" the reference is the full extrema, e.g. start 0 and end 500 give 500;
		// otherwise the span value.
		return getSpanAll() ? (end - start) : getSpan();
	}

	/**
	 * @param result
	 *              may be null
	 * @return range defined by item numbers
	 */
	int[] getItemStartEnd(int[] result) {
		validate();
		if (null == result) {
			result = new int[2];
		}
		result[0] = itemFrom;
		// The end is exclusive, e.g. itemFrom 10 and items 5 give [10, 15].
		result[1] = itemFrom + items;
		return result;
	}

	void invalidate() {
		valid = false;
	}

	public void validate() {
        
		// Without a content provider nothing is cached, so every call recalculates.
		if (!valid || contentProvider == null) {
			valid = calculateItemEnds();
			// After any recalculation later calls use "from" and span again, even if current was
			// set directly.
			useFromAndSpan = true;
		} else {
			Object input = contentProvider.getInput();
			AbstractDataProvider dataProvider = contentProvider.getDataProvider();
			int count = dataProvider.getItemCount(input);
			// Recalculate when the data has shrunk below the cached item range; growing data keeps
			// the cached range.
			if (itemFrom >= count || itemFrom + items > count) {
				valid = calculateItemEnds();
				useFromAndSpan = true;
			}
		}
	}

	/**
	 * Determine the range of items, including the end items, corresponding to
	 * current and span, and set the extrema and current range accordingly.
	 * <p>If there is no data or no usable index, only the extrema are set.
	 *
	 * @return true if the item range was determined, false otherwise
	 */
	private boolean calculateItemEnds() {
		// check if data is empty
		itemFrom = 0;
		Object input = null;
		AbstractDataProvider dataProvider = null;
		if (contentProvider != null) {
			input = contentProvider.getInput();
			dataProvider = contentProvider.getDataProvider();
		}
		items = dataProvider == null ? 0 : dataProvider.getItemCount(input);

		// With no data the extrema still follow the settings, e.g. "from" 50 and span 100 give 50
		// to 150; "latest" starts at 0.
		if ((items == 0) || (dataProvider == null)) {
			double s = 0.0, e = 0.0;
			if (getSpanAll()) {
				e = endDefault;
			} else {
				if (!getFromLatest()) {
					s = getFrom();
				}
				e = s + getSpan();
			}
			super.setExtrema(s, e, true);
			// false; no current range is defined but setting the extrema is sufficient
			// for the user to understand nothing will be displayed
			return false;
		}

		int index = contentProvider.getIndex();
		if (!AbstractDataProvider.isDefinedFieldIndex(index)) {
			return false;
		}

		int validStart = dataProvider.findValidItem(input, 0, items - 1, 0, 1, index);
		if (validStart >= items) {
			// no valid item
			return false;
		}
		double newStart = dataProvider.getValue(input, validStart, index);

		int validEnd = dataProvider.findValidItem(input, 0, items - 1, items - 1, -1, index);
		if (validEnd < 0 || validEnd < validStart) {
			// nonexistent or invalid data
			return false;
		}
		double e = dataProvider.getValue(input, validEnd, index);
		// With fixed span the right end never shrinks below the previous end.
		double newEnd = getFixedSpan() ? Math.max(end, e) : e;

		// If spanAll is true the whole data is shown from its start;
		// otherwise the span and "from" determine the displayed range
		double cur = getCurrent();
		double ext = getExtent();
		int itemTo = -1;

		if (useFromAndSpan) {
			if (getSpanAll()) {
				super.setAll(newStart, newEnd, newEnd - newStart, newStart);
				itemFrom = validStart;
				items = validEnd - validStart + 1;
				return true;
			}
			ext = getSpan();

			if (getFromLatest()) {
				// subtract span from right end
				// make sure not less than left end
				cur = getFixedSpan() ? (e - ext) : (newEnd - ext);
				if (cur < newStart) {
					cur = newStart;
				}
				itemTo = validEnd;
			} else {
				cur = getFrom();
			}
		}

		try {            
			int[] recordRange = dataProvider.findRecordRange(input, index, cur, cur + ext);
			itemFrom = recordRange[0];
			itemTo = recordRange[1];            
			// The cast assumes the input is an IDataDecorator; a ClassCastException falls through
			// to the binary search below.
			if(((IDataDecorator)input).getTimeIndex() == null){ // Count
				// Without a time index the count is capped at the number of valid items.
				items = Math.min((itemTo - itemFrom) + 1, (validEnd - validStart) + 1);
			}else{
				items = (itemTo - itemFrom) + 1;
			}
		} catch (Exception ex) {
			itemFrom = dataProvider.findItem(input, validStart, validEnd, index, cur);
			if (itemFrom < 0) {
				// find next inclusive data point of same info type
				itemFrom = -itemFrom - 1;
				itemFrom = dataProvider.findValidItem(input, validStart, itemFrom, itemFrom, -1, index);
				// findValidItem may return an index below the first valid item
				if (itemFrom < validStart) {
					itemFrom = validStart;
				}
			}

			if (itemTo < 0) {
				// itemTo is already set here when showing the latest data, so only the "from" case
				// searches.
				itemTo = dataProvider.findItem(input, itemFrom, validEnd, index, cur + ext);
			}
			if (itemTo < 0) {
				// A negative result is turned positive and clamped to the last valid item.
				itemTo = -itemTo;
				if (itemTo > validEnd) {
					itemTo = validEnd;
				}
			}
			items = Math.min((itemTo - itemFrom) + 1, (validEnd - validStart) + 1);
		}

		try {
			// setAll may reject the values; the item range stays computed but the method reports
			// failure.
			super.setAll(newStart, newEnd, ext, cur);
			return true;
		} catch (IllegalArgumentException ex) {
			return false;
		}
	}

	
	/**
	 * Get a value for this property instance that is suitable for editing:
	 * "all", or "latest" or the "from" value, followed by the span.
	 */
	public Object getEditableValue() {
		if (getSpanAll()) {
			return "all";
		}

		StringBuffer s = new StringBuffer(40);

		if (getFromLatest()) {
			s.append("latest").append(" ");
		} else {
			// The format is "from, span" or "latest span"; StringBuffer prints doubles, e.g.
			// "50.0, 100.0".
			s.append(from).append(", ");
		}

		s.append(span);
		return s.toString();
	}

	protected void buildPropertyDescriptors(ArrayList<IPropertyDescriptor> result) {
		AbstractProp.toPropertyDescriptor(new AbstractProp.PropMeta(new ComboBoxPropertyDescriptor(RANGE_OPTION_ID, "Range option", rangeOption),
				"Range", "Select a range option"), result);
		// Span settings are shown only when not showing all data.
		if (!getSpanAll()) {
			AbstractProp.toPropertyDescriptor(new AbstractProp.PropMeta(
					new TextPropertyDescriptor(SPAN_ID, "Span"),
					"Range", "Set span value"), result);
			AbstractProp.toPropertyDescriptor(new AbstractProp.PropMeta(new ComboBoxPropertyDescriptor("SpanOption", "Span Option", SpanOptions),
					"Range", "Expand to show available data automatically or show Fixed range"), result);
		}
	}

	public Object getPropertyValue(Object id) {
		// A non-negative "from" with a positive span matches neither option, so this falls through
		// and returns null.
		if (id.equals(RANGE_OPTION_ID)) {
			if (getSpanAll()) {
				return new Integer(ALL_DATA);
			}
			if (getFromLatest()) {
				return new Integer(LATEST_DATA);
			}
		}
		if (id.equals(SPAN_ID)) {
			return Double.toString(getSpan());
		}
		if (id.equals("SpanOption")) {
			// 1 = fixed span, 0 = automatic
			if (getFixedSpan()) {
				return new Integer(1);
			} else {
				return new Integer(0);
			}
		}
		return null;
	}

	public Object getDefaultPropertyValue(Object id) {
		if (id.equals(RANGE_OPTION_ID)) {
			return new Integer(ALL_DATA);
		}
		if (id.equals(SPAN_ID)) {
			return Double.toString(getSpanDefault());
		}
		if (id.equals("SpanOption")) {
			return new Integer(0);
		}
		return null;
	}

	public void setPropertyValue(Object id, Object value) {
		if (id.equals(RANGE_OPTION_ID)) {
			int v = ((Integer) value).intValue();
			if (v == ALL_DATA) {
				setSpanAll();
			} else if (v == LATEST_DATA) {
				setFromLatest();
				// also initialize to default
				setSpan(spanDefault);
			}
		} else if (id.equals(SPAN_ID)) {
			setSpan(Double.parseDouble((String) value));
		} else if (id.equals("SpanOption")) {
			int v = ((Integer) value).intValue();
			setFixedSpan(v == 1);
		}
	}

	/**
	 * Set current and extent, scaling the span by the change of the extent.
	 */
	protected void setCurrentAndExtent(double c, double e, boolean fireEvent) {
		double oldExtent = getExtent();
		super.setCurrentAndExtent(c, e, fireEvent);
		// The span scales by the extent ratio, e.g. old extent 200 to 100 halves it; an "all" span
		// is first made concrete as end minus current.
		double f = getExtent() / oldExtent;
		if (span <= 0.0) {
			span = getEnd() - getCurrent();
		}
		span *= f;
	}

	protected void expand(double f, boolean relative, boolean fireEvent) {
		// Span is scaled without firing a change or updating the reset value.
		span *= f;
		super.expand(f, relative, fireEvent);
	}

	public void resetZoom() {
		span = spanForReset;
		super.resetZoom();
	}

	private final boolean fixedSpanDefault = false;

	private boolean fixedSpan = fixedSpanDefault;

	public boolean getFixedSpan() {
		return fixedSpan;
	}

	public void setFixedSpan(boolean fixedSpan) {
		boolean old = this.fixedSpan;
		this.fixedSpan = fixedSpan;
		firePropertyChange(this, "SpanOption", new Boolean(old), new Boolean(fixedSpan));
	}
}
