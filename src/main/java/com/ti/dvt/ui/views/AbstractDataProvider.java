package com.ti.dvt.ui.views;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Abstract Data Provider
 * provides common code for various implementations and encapsulates all format specific operations.
 * Implements some of the interface methods.
 */
public abstract class AbstractDataProvider implements IDataProvider {
	/**
	 * Field index codes: any value >= 0 is a real column; UNDEFINED (-1) means "use the record
	 * position as the value"; INVALID (-2) and AUTODISCOVERED_EMPTY (-3) fail both
	 * isValidFieldIndex and isDefinedFieldIndex.
	 */
	public  static final int INVALID_FIELD_INDEX = -2; /// Invalid field index constant
	public  static final int UNDEFINED_FIELD_INDEX = -1; /// Undefined field index constant
	public static final int AUTODISCOVERED_EMPTY = -3;

	// sample mode for Xaxis = ave, y = y[x]
	// none = any, no predefined mode
	// min y[min], 
	// max y[max], 
	// ave y[n]=y(x>0) ave(x[n]) otherwise; n += sampling period
	// range y[min], y[max]

	public enum SampleMode {
		None,
		Max,
		Min,
		Ave,
		Range,
	};

	/**
	 * Region of interest for plotting: an inclusive record range [start, end] thinned so that
	 * about maxPlottingPoints points are drawn.
	 */
	public class ROI {
		private int start = -1; // inclusive
		private int end = -1; // inclusive
		private int maxPlottingPoints = -1;
		private SampleMode sampleMode = SampleMode.None;
		private int xFieldIndex = -1;
		private int yFieldIndex = -1;
		private int range = -1; // inclusive
		private int window = 1;

		/**
		 * range stays -1 unless 0 <= start <= end, e.g. start 10, end 19 gives range 10. The
		 * window is recomputed on every call, so setting the range or the point limit first gives
		 * the same result.
		 */
		public void setRange( int start, int end) {
			this.start = start;
			this.end = end;
			range = -1;
			if (start >= 0 && end >= start)
				range = end - start + 1;
			updateWindow();
		}
		public int getRange() {return range;}
		public int getStart() {return start;}
		public int getEnd() {return end;}

		/**
		 * Both ends are set to -1 before setRange, so range becomes -1 and the window drops back
		 * to 1.
		 */
		public void resetRange() {start = end = -1; setRange( start, end);}

		/**
		 * Window is the decimation step, e.g. range 1000 and 300 points gives 1000/300 = 3. It
		 * stays 1 when the range fits or either value is unset; integer division can leave up to
		 * twice maxPlottingPoints points.
		 */
		private void updateWindow() {
			window = 1;
			if (range > 0 && maxPlottingPoints > 0 && range > maxPlottingPoints)
				window = range / maxPlottingPoints;
		}
		public int getWindow() {return window;}

		public int getMaxPointPerPlot() {return maxPlottingPoints;}
		public void setMaxPointPerPlot(int points) {maxPlottingPoints = points; updateWindow();}
		public void setSampleMode( SampleMode mode) {sampleMode = mode;}

		/**
		 * A range alone is not enough; without a positive point limit no thinning is possible, so
		 * the ROI counts as undefined.
		 */
		public boolean isDefined() {
			if (start >= 0 && end >= 0 && maxPlottingPoints > 0)
				return true;
			return false;
		}

		public void setFields(int xIndex, int yIndex) {
			xFieldIndex = xIndex;
			yFieldIndex = yIndex;
		}
		
		public boolean isEndpoint(int index) {
			if (index == start || index == end)
				return true;
			return false;
		}

		/**
		 * Indexes outside (start, end), the endpoints among them, always count as points of
		 * interest. Inside, only every window-th index from start does, e.g. start 10, window 3
		 * keeps 13, 16, 19.
		 */
		public boolean isPOI(int index) {
			if( index > start && index < end) {
				int remainder = (index - start) % window;
				if (remainder == 0)
					return true;
				return false;
			}
			return true;
		}

		public SampleMode getSampleMode() {return sampleMode;}
		public int getXFieldIndex() {return xFieldIndex;}
	}

	public ROI getROI(Object input) {return null;}

	public static boolean isValidFieldIndex(int field) {
		if (field >= 0)
			return true;
		return false;
	}

	/**
	 * Like isValidFieldIndex, this rejects UNDEFINED_FIELD_INDEX, so a field left unset (an empty
	 * name) is not read.
	 */
	public static boolean isDefinedFieldIndex(int field) {
		if (field > UNDEFINED_FIELD_INDEX)
			return true;
		return false;
	}

	/**
	 * An empty name gives UNDEFINED (plot by position) and a null format gives INVALID. An unknown
	 * name throws rather than returning a code.
	 */
	public int getFieldIndex(Object input, String fieldName) throws  NoSuchFieldException {
		IDataProvider.IFormat format = getFormat(input);
		if (format != null) {
			if (fieldName.length() == 0)
				return UNDEFINED_FIELD_INDEX;
			return format.findField(fieldName); // can throw NoSuchFieldException
		}
		return INVALID_FIELD_INDEX;
	}

	/**
	 * Same codes as getFieldIndex but with no exception: a missing name gives INVALID. The search
	 * runs from the end, so with duplicate names the last index wins.
	 */
	public int getFieldIndex2(Object input, String fieldName) {
		IDataProvider.IFormat format = getFormat(input);
		if (format == null)
			return INVALID_FIELD_INDEX;
		if (fieldName.length() == 0)
			return UNDEFINED_FIELD_INDEX;
		for(int i = format.getFieldCount(); i-- > 0;) {
			if(format.getFieldName(i).equals(fieldName))
				return i;
		}
		return INVALID_FIELD_INDEX;
	}

	@Override
	public boolean isBoolean(Object dataField) {
		return false;
	}

	public String[] getFieldNames(Object input) {
		String[] names = null;
		IDataProvider.IFormat format = getFormat(input);
		if (format != null) {
			int fieldCount = format.getFieldCount();
			names = new String[fieldCount];
			for(int i = 0 ; i < fieldCount; i++) {
				names[i] = format.getFieldName(i);
			}
			return names;
		}
		return names;
	}

	/* 
	 * field = UNDEFINED_FIELD_INDEX means that 
	 * intField should be interpreted as a value referenced to the item position
	 * input is double array
	 * we do not check mode here and ignore it.
	 */
	public double getValue(Object input, int item, int field)
	{
		// An unsupported input that is not a double[] returns this 0.
		double value = 0; // must be zer0, Nan is not a number that we should plot

		//double array, field = double index
		if(isInputSupported(input)) {
			if (field == UNDEFINED_FIELD_INDEX) // position of the item
				value = item;
			else 
				value = convertToDouble(getDataField(input, item, field));
		} else if(input instanceof double[]) {
			// A double[] input ignores the field and indexes by item directly.
			if (field != UNDEFINED_FIELD_INDEX)
				return ((double[])input)[item];
			value = item;
		}

		return value;
	}

	/*
	 * Find the best match index of the record with closest value for a specified field.
	 * the result is a value between item0 (incl) and item1 (incl).
	 * If exact match is found the index is returned. Single item (with item0 = item1) is usually a boundary condition of the binary search.
	 * If none found returns a negative number which is an index that is closest to the item that we looked for if it was present
	 * that is under or over match
	 * Code 3 conditions: 
	 * 0) value = U => return item
	 * 1) value less than the bottom item => return (-item0) 
	 * 2) value more than the top item => return -(item1+1)
	 */
	public int findItemB(Object input, int item0, int item1, int field, double value) {
		// Undefined field (value = idex)
		if (field == UNDEFINED_FIELD_INDEX) {
			// find in the range, or return -(item0) or -(item1+1);
			if (item0 <= value && value <= item1)
				return (int)value;
			// Position lookup with no data access: the negative results match the miss encoding of
			// the binary search.
			if (value < item0)
				return -item0;
			if (value > item1)
				return -(item1+1);
		}

		// Binary search:
		int lastItem0 = Integer.MAX_VALUE;
		// Sentinels that no real (item0, item1, pivot) triple can equal, so the first pass never
		// counts as a repeat.
		int lastItem1 = Integer.MIN_VALUE;
		int lastPivot = Integer.MAX_VALUE;
		while(true) {
			// Compute a pivot point.
			int pivot = (item0 + item1) >> 1;
			// The pivot is moved to the nearest item whose value is not NaN, so gaps in the data
			// do not stop the search.
			pivot = findValidItem( input, item0, item1, pivot, 0, field);
			if (pivot < item0 || pivot > item1 ) // check against NaN, -1
				return -item1;
			double v = getValue(input, pivot, field);
			if (v == value) 
				return pivot;

			// A one-item interval that did not match ends as a miss at -item0. For item0 = 0 this
			// is 0, which reads as an exact hit.
			if (item0 == item1)
				return -item0; // bring it down

			// we double search the same pivot
			if( (lastItem0 == item0 && lastItem1 == item1 && lastPivot == pivot)) { 
				return -item0;
			} else {
				lastItem0 = item0;
				lastItem1 = item1;
				lastPivot = pivot;
			}

			if (v < value) {
				item0 = pivot + 1;
			} else { //(v > value)
				item1 = pivot;
			}
		}
	}

	// returns value of the item with exact value or -item0 for under and -item1 for over
	public int findItem(Object input, int item0, int item1, int field, double value) {
		try {
			// Inputs that are not IDataDecorator throw here and end at the catch's -1, which
			// callers cannot tell apart from a miss at index 1.
			TreeMap<Long, IDataDecorator.TimeIndexInfo> timeIndex = ( (IDataDecorator) input).getTimeIndex();
			if (timeIndex == null) {
				return findItemB( input, item0, item1, field, value);
			}

			// headMap is exclusive
			SortedMap<Long, IDataDecorator.TimeIndexInfo> startHeadMap = timeIndex.headMap((long) value);

			if (timeIndex.size() == 0 || startHeadMap.size() == 0) { // queried first record
				return findItemB( input, item0, item1, field, value); 
			}
			else {
				Long firstKey = startHeadMap.lastKey();
				// With a time index the result is the first record (lo) of the highest bucket
				// below the value, not an exact match.
				return timeIndex.get(firstKey).lo;
			}
		} catch (Exception e) {
		}
		return -1;

	}

	public int[] findRecordRange(Object input, int field, double valueStart, double valueEnd) { 
		// Needs an IDataDecorator; any other input throws ClassCastException here. An empty input
		// (0 items) still goes into the searches below.
		if (((IDataDecorator) input).getTimeIndex() == null) {
			int items = getItemCount(input);
			if (items == 1)
				return new int[2];
			if (items == 2)
				return new int[] {0, 1};

			int validStart = findValidItem( input, 0, items-1, 0, 1, field);
			int validEnd = findValidItem( input, 0, items-1, items-1, -1, field);
			int itemStart = findItem(input, validStart, validEnd, field, valueStart);
			// duplicates

			if (itemStart >= 0) {
				// Walks back over equal values so the range starts at the first of several
				// duplicate records.
				for(;itemStart > 0; itemStart--) {
					Object newValue = getDataField(input, itemStart - 1, field);
					if (isFieldValid(newValue) && valueStart == convertToDouble(newValue))
						continue; // the same, or further back duplicates
					break;
				}
			} else { // pick up item before, start searching in a range
				// Turns the negative miss code back into an index. The magnitude rules differ
				// between the two search branches, so the result is clamped to validStart.
				itemStart = -itemStart-1; // that is an index over the matched range
				itemStart = findValidItem( input, validStart, itemStart, itemStart, -1, field);
				if (itemStart < validStart)
					itemStart = validStart;
			}

			int itemEnd = findItem(input, itemStart, validEnd, field, valueEnd); 
			if (itemEnd >= 0) {
				for(;itemEnd < items - 1; itemEnd++) {
					Object newValue = getDataField(input, itemEnd + 1, field);
					if (isFieldValid(newValue) && valueEnd == convertToDouble(newValue))
						continue; // the same, or further duplicates
					break;
				}
			} else {
				// A miss at the end keeps the magnitude, clamped to the last valid item, so
				// valueEnd past the data still gives validEnd.
				itemEnd = -itemEnd;
				if (itemEnd > validEnd)
					itemEnd = validEnd;
			}

			return new int[] {itemStart, itemEnd};
		} else { //timeindex
			try {
				((IDataDecorator)input).lock();
				TreeMap<Long, IDataDecorator.TimeIndexInfo> timeIndex = ((IDataDecorator) input).getTimeIndex();

				SortedMap<Long, IDataDecorator.TimeIndexInfo> startHeadMap = timeIndex.headMap((long) valueStart);
				// Values below the first key fall back to the first and last buckets, so the range
				// is never empty while the index has entries. An empty index makes firstKey throw.
				Long firstKey = startHeadMap.isEmpty()? timeIndex.firstKey() : startHeadMap.lastKey();
				// headMap is exclusive
				SortedMap<Long, IDataDecorator.TimeIndexInfo> endHeadMap = timeIndex.headMap((long) valueEnd);
				Long lastKey = endHeadMap.isEmpty()? timeIndex.lastKey() : endHeadMap.lastKey();

				return new int[] {timeIndex.get(firstKey).lo, timeIndex.get(lastKey).hi};
			} finally {
				((IDataDecorator)input).unlock();
			}
		}
	}

	/*
	 * Find the best match index of the record with closest value for a specified field, using a linear scan.
	 * the result is a value between item0 (incl) and item1 (incl).
	 * If exact match is found the index is returned.
	 * Otherwise returns a negative number whose magnitude is the index of the closest item
	 * (the first item closer than 1.0, or else the item with the smallest difference).
	 * For an undefined field: 
	 * 0) value = U => return item
	 * 1) value less than the bottom item => return (-item0) 
	 * 2) value more than the top item => return -(item1+1)
	 */
	public int findItem1(Object input, int item0, int item1, int field, double value) {
		// Undefined field (value = idex)
		if (field == UNDEFINED_FIELD_INDEX) {
			// find in the range, or return -(item0) or -(item1+1);
			if (item0 <= value && value <= item1)
				return (int)value;
			if (value < item0)
				return -item0;
			if (value > item1)
				return -(item1+1);
		}

		// Linear search:
		double diff = Double.MAX_VALUE;
		int lowestDiff = item0;
		for( int i = item0; i < item1 + 1; i++) {
			double v = getValue(input, i, field);
			if (v == value) 
				return i;

			double delta = Math.abs(value - v);
			// Any item closer than 1.0 is taken at once, so the result is the first near item, not
			// always the nearest one.
			if (delta < 1)
				return -i;
			if (delta < diff ) {
				diff = delta;
				lowestDiff = -i;
			}
		}
		return lowestDiff;
	}

	/*
	 * search for recent valid item that has the same field data as the item
	 * Find direction, advance by 1 until either end of interval is reached or
	 * a valid item is found
	 *  
	 * parameters: item0 - interval start, item1 - interval end, 
	 * item - starting point, direction, field index 
	 */
	public int findValidItem(Object input, int item0, int item1, int item, int direction, int field) {
		try {
			TreeMap<Long, IDataDecorator.TimeIndexInfo> timeIndex = ((IDataDecorator)input).getTimeIndex();
			IDataProvider.IFormat format = getFormat(input);
			if (timeIndex != null && format != null) {

				int items = getItemCount(input);
				// The min/max shortcut only runs for a full-range scan from either end. It jumps
				// to the bucket that holds the field minimum or maximum and returns its lo or hi
				// record.
				IDataDecorator.MinMaxInfo minMaxInfo = (IDataDecorator.MinMaxInfo)((IDataDecorator)input).getMinMaxInfos().get(format.getFieldName(field));
				if (minMaxInfo != null ) {

					if( item0 == 0 && item1 == (items - 1) && item == 0 && direction == 1) { //first search, 
						if (getValue(input, timeIndex.get((long)minMaxInfo.min).lo, field) == minMaxInfo.min)
							return timeIndex.get((long)minMaxInfo.min).lo;
						return timeIndex.get((long)minMaxInfo.min).hi;

					} else if( item0 == 0 && item1 == (items - 1) && item == (items - 1) && direction == -1) { //last search 
						if( getValue(input, timeIndex.get((long)minMaxInfo.max).hi, field) == minMaxInfo.max)
							return timeIndex.get((long)minMaxInfo.max).hi;
						return timeIndex.get((long)minMaxInfo.max).lo;
					}
				}
			}
		} catch (Exception e) {
		}

		// Directed scan: steps one item at a time. On failure the result lies one step outside
		// [item0, item1], which callers treat as "none".
		if (direction == -1 || direction == 1) {
			while(item0 <= item && item <= item1) {
				double val = getValue(input, item, field);
				if (!Double.isNaN(val))
					return item;
				item += direction;
			}
			return item;
		} else {
			int offset;
			// Direction 0 checks both sides of item, lower side first at each distance, so ties go
			// to the lower index.
			for( offset = 0; (item0 <= item-offset) || (item+offset <= item1); offset++) {
				if (item0 <= item-offset) {
					double val = getValue(input, item-offset, field);
					if (!Double.isNaN(val))
						return item-offset;
				}
				if (item+offset <= item1) {
					double val = getValue(input, item+offset, field);
					if (!Double.isNaN(val))
						return item+offset;
				}
			}
			return item-offset;
		}
	}

	/**
	 * Get previous index doing linear search
	 * @param input - file
	 * @param item0 - record index to start from
	 * @param item1 - lowest record index to check
	 * @param field
	 * @return index of the first record with a valid field going down, or -1 if none found
	 */
	public int getPreviousItem(Object input, int item0, int item1, int field) {
		int item;
		int count = getItemCount(input);
		item = item0;
		// Clamping keeps the scan in range; an index at or above count becomes the last record.
		if(item < 0)
			item = 0;
		else if(item >= count)
			item = count - 1;

		if(item1 < 0)
			item1 = 0;
		else if(item1 >= count)
			item1 = count - 1;

		while (item >= item1) {
			if(isFieldValid(getDataField(input, item, field)))
				return item;
			item--;
		}
		return -1;
	}

	/**
	 * Get next index doing linear search
	 * @param input - file
	 * @param item0 - record index to start from
	 * @param item1 - highest record index to check
	 * @param field
	 * @return index of the first record with a valid field going up, or -1 if none found
	 */
	public int getNextItem(Object input, int item0, int item1, int field) {
		int item;
		int count = getItemCount(input);
		item = item0;
		if(item < 0)
			item = 0;
		else if(item >= count)
			item = count - 1;

		if(item1 < 0)
			item1 = 0;
		else if(item1 >= count)
			item1 = count - 1;

		while (item <= item1) {
			if(isFieldValid(getDataField(input, item, field)))
				return item;
			item++;
		}
		return -1;

	}

	public Vector<String> getAutodiscoveredChannels(IDataDecorator decorator) {
		if (decorator != null ) {
			return decorator.getAutodiscoveredChannels();
		}
		return new Vector<String>();
	}

	/*
	 * Given a value find a record with the highest value less than the value
	 */
	public int findPreviousRecord(IDataDecorator decorator, int fieldId, long value) {
		int item0;
		TreeMap<Long, IDataDecorator.TimeIndexInfo> timeIndex = decorator.getTimeIndex();
		if (timeIndex == null) {
			int itemCount = getItemCount(decorator);
			// Searches up to the last record, itemCount - 1 inclusive.
			item0 = findItemB(decorator, 0, itemCount - 1, fieldId, value);
			if (item0 >= 0) {
				for(;item0 > 0; item0--) {
					Object newValue = getDataField(decorator, item0, fieldId);
					if (isFieldValid(newValue) && value == convertToDouble(newValue))
						continue; // the same, or further duplicates due to fuzzy input
					break;
				}
			} else {
				// A negative miss code becomes its magnitude as the upper bound of the backward
				// scan.
				item0 *= -1;
			}
			return getPreviousItem(decorator, item0, 0, fieldId);
		} else {
			if (timeIndex.size() == 0) {
				return -1;
			} else {
				// headMap is exclusive
				SortedMap<Long, IDataDecorator.TimeIndexInfo> startHeadMap = timeIndex.headMap(value);

				//search the map;
				while(true) {
					if (startHeadMap.size() <= 0) {
						break;
					}
					Long key = startHeadMap.lastKey();
					int recordIndex = timeIndex.get(key).lo;
					// An empty string counts as a missing field here, unlike isFieldValid in the
					// other branch. A null field would throw.
					if (getDataField(decorator, recordIndex, fieldId).toString().length() != 0) {
						return recordIndex;
					}
					// subMap excludes key, so each pass moves back one bucket until none are left.
					startHeadMap = startHeadMap.subMap(startHeadMap.firstKey(), key);
				}
			}
		}
		return -1;
	}

	public int findPreviousRecord(IDataDecorator decorator, final String key, int iRecord) {
		try{
			HashMap<String, ArrayList<Integer>> bufferIndex = decorator.getBufferIndex();
			if(!bufferIndex.containsKey(key))
				return -1;

			ArrayList<Integer> indexArray = bufferIndex.get(key);
			int length = indexArray.size();
			
			// Assumes the key's record list is in ascending order. Returns the element before
			// iRecord, or the last one below it.
			for(int i = length - 1; i >= 0; i--){
				int p = indexArray.get(i);
				if(p == iRecord)
				{
					// Index 0 holds the key's first record, so nothing earlier exists.
					if(i==0){
						// first record for key, no previous record exists
						return -1;
					}
					else
					{
						// return the actual record of the previous index
						return indexArray.get(i - 1);
					}
				}
				else if(p < iRecord){
					return p;
				}
			}
		}
		catch (Exception e) {
		}

		return -1;
	}

	/*
	 * Given a value find a record with the lowest value not less than the value
	 * 
	 */
	public int findNextRecord(IDataDecorator decorator, int fieldId, long value) {
		int item0;
		TreeMap<Long, IDataDecorator.TimeIndexInfo> timeIndex = decorator.getTimeIndex();
		if (timeIndex == null) {
			int itemCount = getItemCount(decorator);
			item0 = findItemB(decorator, 0, itemCount - 1, fieldId, value);
			if (item0 >= 0) {
				for(;item0 < itemCount - 1; item0++) {
					Object newValue = getDataField(decorator, item0 + 1, fieldId);
					if (isFieldValid(newValue) && value == convertToDouble(newValue))
						continue; // the same, or further duplicates
					break;
				}
			} else {
				item0 *= -1;
			}
			return getNextItem(decorator, item0, itemCount, fieldId);
		} else {
			if (timeIndex.size() == 0) {
				return -1;
			} else {
				// tailMap is inclusive
				SortedMap<Long, IDataDecorator.TimeIndexInfo> startTailMap = timeIndex.tailMap(value);

				//search the map;
				while(true) {
					if (startTailMap.size() <= 0) {
						break;
					}
					Long key = startTailMap.firstKey();
					int recordIndex = timeIndex.get(key).hi;
					if (getDataField(decorator, recordIndex, fieldId).toString().length() != 0) {
						return recordIndex;
					}
					// key + 1 skips the bucket just checked; a key of Long.MAX_VALUE would wrap
					// around.
					startTailMap = startTailMap.tailMap(key + 1);
				}
			}
		}
		return -1;
	}

	public int findNextRecord(IDataDecorator decorator, final String key, int iRecord) {
		try{
			HashMap<String, ArrayList<Integer>> bufferIndex = decorator.getBufferIndex();
			if(!bufferIndex.containsKey(key))
				return -1;

			ArrayList<Integer> indexArray = bufferIndex.get(key);
			int length = indexArray.size();

			for(int i = 0; i < length; i++){
				int p = indexArray.get(i);
				if(p == iRecord)
				{
					// Unlike findPreviousRecord, reaching the last record gives iRecord itself,
					// not -1.
					if(i==length-1){
						// last record for key, no next exists
						return p;
					}
					else{
						// return the actual record of the next index
						return indexArray.get(i + 1);
					}
				}
				else if(p > iRecord){
					return p;
				}
			}
		}
		catch (Exception e) {
		}

		return -1;
	}


	public static class RecordInfo {
		public int recordIndex;
		public Object[] record;
	}
	/*
	 * Given a value find a record with the highest value less than or equal to the value
	 */
	public RecordInfo findClosestRecord(Object input, final String key, int indexField, double indexValue) throws IllegalAccessException, InstantiationException {
		HashMap<String, ArrayList<Integer>> bufferIndex = ((IDataDecorator)input).getBufferIndex();
		if(!bufferIndex.containsKey(key)) {
			return null;
		}
		ArrayList<Integer> indexArray = bufferIndex.get(key);
		int length = indexArray.size();
		RecordInfo resultRecordInfo = new RecordInfo();
		// One record buffer is reused and filled in place by getDataRecord, so the returned record
		// holds the last record read.
		resultRecordInfo.record = getFormat(input).createRecord();
		int low = 0;
		int high = length - 1;
		int mid = 0;
		double indexValueOfRecord = 0;
		while(low <= high) {
			mid = (low + high)/2;
			resultRecordInfo.recordIndex = indexArray.get(mid);
			// passing a reference to Object[] object
			getDataRecord(input, resultRecordInfo.recordIndex, resultRecordInfo.record);
			indexValueOfRecord = convertToDouble(resultRecordInfo.record[indexField]);
			if(indexValueOfRecord < indexValue) {
				low = mid + 1; //search upper half
			}
			else if(indexValueOfRecord > indexValue) {
				high = mid - 1; //search lower half
			}
			else
				return resultRecordInfo;
		}
		// After a miss, mid is either just below or just above the target. Only the element before
		// is checked when mid overshoots.
		if(indexValueOfRecord <= indexValue) {
			return resultRecordInfo;
		}
		if(mid - 1 < 0)
			return null;
		
		//look for first record with lower index value
		resultRecordInfo.recordIndex = indexArray.get(mid - 1);
		getDataRecord(input, resultRecordInfo.recordIndex, resultRecordInfo.record);
		indexValueOfRecord = convertToDouble(resultRecordInfo.record[indexField]);
		if(indexValueOfRecord <= indexValue)
			return resultRecordInfo;
			
		return null;
	}

	public String getStatusText(Object input) {return "";}

	public String getStatusIcon(Object input) {return "";}

	public boolean getStatusVisible(Object input) {return false;}

	public String getProgressText(Object input) {return "";}

	public int getProgressValue(Object input) {return -1;}

	public boolean getProgressVisible(Object input) {return false;}

	public String getStatusDetailedText(Object input) {return "";}

}
