/*
 * Implements a data provider with no data: it supports no input and reports zero items and fields.
 * Every query gets an empty string, null, false or NaN, and listener registration is ignored. Its
 * format and decorator also answer with fixed values and ignore every setter.
 */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.internal.FmtUtil;
import com.ti.dvt.ui.views.AbstractDataProvider;
import com.ti.dvt.ui.views.IDataDecorator;
import com.ti.dvt.ui.views.IDataProvider;
import com.ti.dvt.ui.views.IFindService;
import com.ti.dvt.ui.views.IProgressFeedback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.Vector;

final class NullData extends AbstractDataProvider {

	/**
	 * Describes a record with no fields; the indexed queries ignore their index.
	 */
	class NullFormat implements IDataProvider.IFormat {

		public String getName() {
			return "";
		}

		public int getFieldCount() {
			return 0;
		}

		public String getFieldName(int i) {
			return "";
		}

		public Class<?> getFieldType(int i) {
			return null;
		}

		/**
		 * Returns 0 for any name and never throws NoSuchFieldException.
		 */
		public int findField(String fieldName) throws NoSuchFieldException {
			return 0;
		}

		public String getFieldTypeDesc(int i) {
			return "";
		}

		public boolean isFloating(Class<?> c) {
			return false;
		}

		public boolean isIntegral(Class<?> c) {
			return false;
		}

		public boolean isBoolean(Class<?> c) {
			return false;
		}

		public Object getDisplayFormat(int i) {
			// Returns FmtUtil.DEC whatever the field index.
			return FmtUtil.DEC;
		}

		public Object[] createRecord() throws IllegalAccessException,
				InstantiationException {
			// An empty record matches the field count of zero.
			return new Object[0];
		}

		public double getFrequencyInHz(int channel) {
			return Double.NaN;
		}

		public String getUnitName(int channel) {
			return null;
		}
	}

	/**
	 * A single shared format instance, which getFormat returns for every input.
	 */
	IDataProvider.IFormat nullFormat = new NullFormat();

	public Object convertToLongOrString(Object dataField) {
		return "";
	}

	/** "" */
	public String format(long l, Object o) {
		return "";
	}

	/** "" */
	public String format(double d, double extTimeStamp, Object o) {
		return "";
	}

	/** "" */
	public String format(Object dataField, Object o) {
		return "";
	}

	/** false */
	public boolean isFloating(Object dataField) {
		return false;
	}

	/** false */
	public boolean isIntegral(Object dataField) {
		return false;
	}

	public IDataProvider.IFormat getFormat(Object input) {
		return nullFormat;
	}

	/**
	 * Rejects every input, whatever its type or value.
	 */
	public boolean isInputSupported(Object input) {
		return false;
	}

	public int getItemCount(Object input) {
		return 0;
	}

	public Object getDataField(Object input, int item, int field) {
		return null;
	}

	public boolean isFieldValid(Object dataField) {
		return false;
	}

	public double convertToDouble(Object dataField) {
		// Returns NaN, so any arithmetic on the result also gives NaN.
		return Double.NaN;
	}

	public String getLabel(Object input, int item, int field) {
		return "";
	}

	public void registerListener(Object input, IDataProvider.IDataListener b) {
		return;
	}

	public void unregisterListener(Object input, IDataProvider.IDataListener b) {
		return;
	}

	public IDataDecorator createDecorator() {
		return new NullDataDecorator();
	}

	final class NullDataDecorator implements IDataDecorator {

		public void setInput(Object newInput) {
		}

		public Object getInput() {
			return null;
		}

		public void setProgressFeedback(IProgressFeedback feedback) {
		}

		public void setFilterExpression(String filterCondition) {
		}

		public String validateExpression(String filterCondition) {
			return null;
		}

		public void setAscendingSortOrder(boolean ascendingSortOrder) {
		}

		public void setSortByField(int iField) {
		}

		/**
		 * Reports -1 for the sort field and the cursor position whatever the setters received,
		 * since no state is stored.
		 */
		public int getSortByField() {
			return -1;
		}

		public void setCursorPosition(int pos) {
		}

		public int getCursorPosition() {
			return -1;
		}

		public void setProperties(Object properties) {
		}

		/**
		 * The index and channel getters all return null rather than empty collections.
		 */
		public HashMap<String, ArrayList<Integer>> getBufferIndex() {
			return null;
		}

		public TreeMap<Long, TimeIndexInfo> getTimeIndex() {
			return null;
		}

		public Vector<String> getAutodiscoveredChannels() {
			return null;
		}

		public HashMap<String, MinMaxInfo> getMinMaxInfos() {
			return null;
		}

		public void lock() {
		}

		public void unlock() {
		}

		/**
		 * Reports success without storing the filter or sort information.
		 */
		public boolean setFilterNSortInfo(FilterSortInfo filterSortInfo) {
			return true;
		}
	}

	public void getDataRecord(Object input, int item, Object[] record) {
		// Overwrites every slot of the caller's array with null, so a reused record keeps no stale
		// values; a zero-length array is left as it is.
		int n = record.length;
		for (int i = 0; i < n; i++) {
			record[i] = null;
		}
	}

	public boolean isDataDiscontinuity(Object input, int r) {
		return false;
	}

	public IFindService getFindService() {
		return null;
	}

	/**
	 * Unlike the shorter format overloads, which return an empty string, both of these overloads
	 * return null.
	 */
	public String format(Number number, String format, String displayUnitStr,
			IDataProvider.IFormat sampleFormat, int i) {
		return null;
	}

	public String format(double timeStamp, double extTimeStamp,
			String timeStampFormat, String timeStampUnitStr,
			IDataProvider.IFormat dataFormat, int dataStampColumnIndex) {
		return null;
	}
}
