/*
 * Holds one pane's search request and its result: an expression, direction, wrap flag, optional
 * field-based FindDetails, start index and last found index. The dialog fills it, and the job
 * reads it and writes foundAt back. A pane range change resets foundAt to -1. Searches use the
 * details when they are non-null and the expression otherwise.
 */
package com.ti.dvt.ui.views.core;

public class FindInfo {

	/**
	 * Field match criteria: field index, value text, case sensitivity, exact-or-contains and an
	 * optional bitmask string; the no-argument constructor leaves the index at -1.
	 */
	public static class FindDetails {
		
		/**
		 * -1 means no field chosen.
		 */
		private int fieldIndex = -1;
		private String fieldValue; // string of value to find
		private boolean casesensitive = false;
		private boolean exactmatch = false; // false is "contains"

		private String bitmask = null; // null if no bitmask
		
		public FindDetails(int fieldIndex, String fieldValue, boolean casesensitive, boolean exactmatch, String bitmask) {
			this.fieldIndex = fieldIndex;
			this.fieldValue = fieldValue;
			this.casesensitive = casesensitive;
			this.exactmatch = exactmatch;
			this.bitmask = bitmask;
		}
		
		public FindDetails() {
		}

		public boolean isCasesensitive() {
			return casesensitive;
		}
		
		public void setCasesensitive(boolean casesensitive) {
			this.casesensitive = casesensitive;
		}
		public int getFieldIndex() {
			return fieldIndex;
		}
		public void setFieldIndex(int fieldIndex) {
			this.fieldIndex = fieldIndex;
		}
		public String getFieldValue() {
			return fieldValue;
		}
		public void setFieldValue(String fieldValue) {
			this.fieldValue = fieldValue;
		}
		public boolean isExactmatch() {
			return exactmatch;
		}
		public void setExactmatch(boolean exactmatch) {
			this.exactmatch = exactmatch;
		}
		public String getBitmask() {
			return bitmask;
		}
		public void setBitmask(String bitmask) {
			this.bitmask = bitmask;
		}

	}


	private String expression;

	boolean findbackward = false;

	boolean wrapSearch = false;

	/**
	 * Public as well as reachable through the accessors; a null value selects expression search.
	 */
	public FindDetails findDetails = null;

	/**
	 * -1 means no hit; a range change also resets it to -1.
	 */
	int foundAt = -1;

	/**
	 * Start index handed to the find service; it stays 0 unless set.
	 */
	int startAt = 0;

	/**
	 * Blank text is stored as null so it counts as no expression: "  " becomes null, and null
	 * stays null.
	 */
	public void setExpression(String value) {
		if (value != null && value.trim().length() == 0) {
			expression = null;
		} else {
			expression = value;
		}
	}

	public String getExpression() {
		return expression;
	}

	public boolean isFindbackward() {
		return findbackward;
	}

	public void setFindbackward(boolean findbackward) {
		this.findbackward = findbackward;
	}

	public int getFoundAt() {
		return foundAt;
	}

	public void setFoundAt(int foundAt) {
		this.foundAt = foundAt;
	}

	public int getStartAt() {
		return startAt;
	}

	public void setStartAt(int startAt) {
		this.startAt = startAt;
	}

	public boolean isWrapSearch() {
		return wrapSearch;
	}

	public void setWrapSearch(boolean wrapSearch) {
		this.wrapSearch = wrapSearch;
	}

	public FindDetails getFindDetails() {
		return findDetails;
	}

	public void setFindDetails(FindDetails findDetails) {
		this.findDetails = findDetails;
	}
	
}
