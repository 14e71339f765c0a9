package com.ti.dvt.ui.views;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.Vector;

/**
 * This data decorator interface provide the functionality for
 * filter/sort/property manipulation on top of the data provider interface
 * 
 */

public interface IDataDecorator {
	
	/**
	 * Timestamp based look up table
	 *
	 */
	public class TimeIndexInfo {
		/**
		 * Index range for one timestamp; -1 in both means it is not set.
		 */
		public int lo;
		public int hi;

		public TimeIndexInfo() {
			lo = hi = -1;
		}
	}

	public class MinMaxInfo {
		public double min;
		public double max;

		public MinMaxInfo() {
			// Starts inverted, so the first sample compared replaces both min and max.
			min = Double.MAX_VALUE;
			max = -Double.MAX_VALUE;
		}
	}

	/**
	 * Filter/sort parameters
	 * 
	 *
	 */
	public class FilterSortInfo {
		public boolean enableFilter;
		public String filterExpression;
		/**
		 * -1 means no sort field is chosen.
		 */
		public int iField; // sortByField
		public boolean ascendingSortOrder;

		public FilterSortInfo() {
			enableFilter = true;
			filterExpression = null;
			iField = -1;
			ascendingSortOrder = true;
		}
	}

	/**
	 * This method sets the input data
	 * 
	 * @param input
	 *            Input logging data handle
	 * 
	 */
	public void setInput(Object input);

	/**
	 * This method returns the current input data handle
	 * 
	 * @return input
	 * 
	 */
	public Object getInput();

	/**
	 * This method sets progress feedback callback for long duration jobs
	 */
	public void setProgressFeedback(IProgressFeedback feedback);
	
	
	/**
	 * This method returns the status of the filter string as a valid or invalid
	 * regex with an error messages
	 */
	public String validateExpression(String input);
	
	/**
	 * 
	 * This method returns the field index of the sort by field
	 * 
	 * @return the field index
	 */
	public int getSortByField();
	
	/**
	 * 
	 * method to get feedback from viewers about the cursor position of its
	 * elements to be used for incremental autoscroll
	 */
	public void setCursorPosition(int pos);

	/**
	 * 
	 * method to get feedback from viewers about the cursor position of its
	 * elements to be used for incremental autoscroll
	 * 
	 * @return the cursor position
	 */
	public int getCursorPosition();

	/**
	 * This method sets the filter, sort and pause condition
	 * 
	 * @param properties
	 *            a collection of ints and strings to override the captured
	 *            input
	 */
	public void setProperties(Object properties);
	
	/**
	 * 
	 * Returns channel buffer index
	 * 
	 * @return the buffer index
	 */
	public HashMap<String, ArrayList<Integer>> getBufferIndex();
	
	/**
	 * 
	 * Returns discovered list of channels
	 * 
	 * @return the list of discovered channels
	 */
	public Vector<String> getAutodiscoveredChannels();
	
	/**
	 * 
	 * Returns timestamp index
	 * 
	 * @return the timestamp index
	 */
	public TreeMap<Long, TimeIndexInfo> getTimeIndex();

	
	/**
	 * 
	 * Returns min max info
	 * 
	 * @return the HashMap of min max info
	 */
	public HashMap<String, MinMaxInfo> getMinMaxInfos();
	
	/**
	 * Pair each lock() with unlock() around reads of the index maps returned here.
	 */
	public void lock();

	public void unlock();

	/**
	 * Applies filter and sort settings; the result says whether they were accepted.
	 */
	public boolean setFilterNSortInfo(FilterSortInfo filterSortInfo);
}
