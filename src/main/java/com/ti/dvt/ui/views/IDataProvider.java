package com.ti.dvt.ui.views;

import com.ti.dvt.ui.units.UnitConversion;

/**
 * A provider interface to provide access to models index contents
 * 
 * 
 */
public interface IDataProvider
{

	/**
	 * Describes the record layout. Field indexes run 0 to getFieldCount()-1 and are used with
	 * getDataField and getDataRecord.
	 */
	public interface IFormat
	{

		public String getName();

		/**
		 * Returns an empty record array for getDataRecord to fill.
		 */
		public Object[] createRecord() throws IllegalAccessException, InstantiationException;
		
		public int getFieldCount();

		public String getFieldName(int fieldIndex);

		public Class<?> getFieldType(int fieldIndex);

		public String getFieldTypeDesc(int fieldIndex);

		public boolean isFloating(Class<?> fieldType);

		public boolean isIntegral(Class<?> fieldType);

		public boolean isBoolean(Class<?> dbType);

		public Object getDisplayFormat(int fieldIndex);

		/**
		 * Find field by name.
		 * 
		 * @param fieldName
		 *            targeted name of field
		 * @return the field index
		 * @throws NoSuchFieldException
		 *             if the field does not exist
		 */
		public int findField(String fieldName) throws NoSuchFieldException;
		
		/**
		 * Get the frequency in Hz, used to set the timestamps for events
		 * 
		 * @param fieldIndex
		 */
		public double getFrequencyInHz(int fieldIndex);
		/**
		 * Get the canonical unit name. This may be modified with a unit prefix
		 * to arrive at a precise unit.
		 * <ul>
		 * <li>"" - the converted value is a raw number with no units (e.g.
		 * reg/sec)</li>
		 * <li>"%" - the value is percentage (%)</li>
		 * <li>"T" - the value is tics (usually 0<->maxint32)</li>
		 * <li>"B" - the value is bytes</li>
		 * <li>"C" - the value is cycles</li>
		 * <li>"Hz" - the value is Hertz</li>
		 * <li>"s" - the value is seconds</li>
		 * <li>"U" - microsecs</li>
		 * <li>"N" - nansecs</li>
		 * </ul>
		 */
		public String getUnitName(int fieldIndex);
	}

	public interface IDataListener
	{
		/**
		 * changeType values passed to onUpdate.
		 */
		public static final int DATA_CHANGED = 1;

		public static final int DATA_INSERTED = 2;

		public static final int DATA_DELETED = 3;

		public static final int METADATA_CHANGED = 4;

		/**
		 * index is the affected item position for the given changeType.
		 */
		void onUpdate(Object data, int index, int changeType);

		/**
		 * Notification to new format
		 */
		void onNewFormat(IFormat format);

		/**
		 * Notification to a discontinuity.
		 */
		void onDiscontinuity();

		/**
		 * Notification to an event reset. The data model may be cleared.
		 */
		void onReset();
	}

	/**
	 * Get a shared data format by reference
	 * 
	 * @param data
	 *            similar data abstraction that relies on a data provider
	 */
	public IFormat getFormat(Object data);

	/**
	 * Register a data listener
	 * 
	 * @param data
	 *            similar data abstraction that relies on a data provider
	 * @param listener
	 *            targeted data listener
	 */
	public void registerListener(Object data, IDataListener listener);

	/**
	 * Unregister a data listener
	 * 
	 * @param data
	 *            similar data abstraction that relies on a data provider
	 * @param listener
	 *            targeted data listener
	 */
	public void unregisterListener(Object data, IDataListener listener);

	/**
	 * Check this before setInput on a decorator made by createDecorator().
	 */
	public boolean isInputSupported(Object input);

	public IDataDecorator createDecorator();

	/**
	 * Get the currently installed find service
	 * 
	 * @return the find service or null if not supported
	 */
	public IFindService getFindService();

	/**
	 * Get the item count for a given field in a decorator
	 * 
	 * @param data
	 *            input buffer
	 * @return the number of items in a buffer
	 */
	public int getItemCount(Object data);

	/**
	 * Get the data for a given field in a decorator
	 * 
	 * @param data
	 *            input buffer
	 * @param itemIndex
	 *            0:n-1 index of targeted data sample
	 * @param fieldIndex
	 *            0:m-1 index of targeted sample property
	 * @return indexed value of the item being targeted, or null
	 */
	public Object getDataField(Object data, int itemIndex, int fieldIndex);

	/**
	 * Get the data for a given field in a decorator
	 * 
	 * @param data
	 *            input buffer
	 * @param itemIndex
	 *            0:n-1 index of targeted data sample
	 * @param fieldIndex
	 *            0:m-1 index of targeted sample property
	 * @return label of indexed value, or null
	 */
	public String getLabel(Object data, int itemIndex, int fieldIndex);

	/**
	 * Get a data record from a decorator. This method is intended to support
	 * efficient access to the data model, e.g. in GraphViewer
	 * 
	 * @param data
	 *            input buffer
	 * @param itemIndex
	 *            0:n-1 index of targeted data sample
	 * @param result
	 *            result buffer instance
	 */
	public void getDataRecord(Object data, int itemIndex, Object result[]);

	/**
	 * Determine if the field is currently valid
	 * 
	 * @param value
	 * @return true if the field is valid
	 */
	public boolean isFieldValid(Object value);

	/**
	 * Convert a field to a double value
	 * 
	 * @param value
	 * @return value of field, or Double.NaN if not supported by input type
	 */
	public double convertToDouble(Object value);

	/**
	 * Convert a field to a long or string value
	 * 
	 * @param value
	 * @return converted value of field
	 */
	public Object convertToLongOrString(Object value);

	/**
	 * Get a default format for a long integral number
	 * 
	 * @param number
	 * 
	 * @return formatted string that represents the number
	 * @throws UnitConversion.ConversionException
	 *             if individual field values are absent
	 */
	public String format(long number, Object format)
			throws UnitConversion.ConversionException;

	/**
	 * Get a default format for a double number
	 * 
	 * @param value
	 * @param span
	 *            range of values to show in graph (e.g. "0->span")
	 * 
	 * @return formatted string that represents the number
	 * @throws UnitConversion.ConversionException
	 *             if individual field values are absent
	 */
	public String format(double value, double span, Object format)
			throws UnitConversion.ConversionException;

	/**
	 * Get a default format for a double number
	 * 
	 * @param value
	 * @param span
	 *            range of values to show in graph (e.g. "0->span")
	 * @param unitName
	 *            string name or null
	 * @param abbr
	 *            abbr string or null
	 * @param format
	 * @param prec
	 *            position of decimal point within string. =3 means "###.##". If
	 *            negative, then trailing zeros are suppressed.
	 * 
	 * @return formatted string that represents the value
	 * @throws UnitConversion.ConversionException
	 *             if individual field values are absent
	 */
	public String format(double value, double span, String unitName,
			String abbr, IDataProvider.IFormat format, int prec)
			throws UnitConversion.ConversionException;

	/**
	 * Get string in default format for a generic open-ended value
	 * 
	 * @param value
	 *            polymorphic value
	 * @return formatted string that represents the value
	 * @throws UnitConversion.ConversionException
	 *             if individual field values are absent
	 */
	public String format(Object value, Object format)
			throws UnitConversion.ConversionException;

	/**
	 * Get string in default format for a generic open-ended numerical value
	 * 
	 * @param value
	 *            polymorphic integral value
	 * @param unitName
	 *            string name or null
	 * @param abbr
	 *            abbr string or null
	 * @param format
	 * @param prec
	 *            position of decimal point within string. =3 means "###.##". If
	 *            negative, then trailing zeros are suppressed.
	 * @return formatted string that represents the value
	 * @throws UnitConversion.ConversionException
	 *             if individual field values are absent
	 */
	public String format(Number value, String unitName, String abbr,
			IFormat format, int prec) throws UnitConversion.ConversionException;

	/**
	 * Type checks on a field value, matching the IFormat checks that apply to a field's class.
	 */
	public boolean isFloating(Object X);

	public boolean isIntegral(Object X);

	/**
	 * Checks if the sample is indicative of a data disconnect
	 * 
	 * @param data
	 * @param itemIndex
	 * @return true if a disconnect sample, false otherwise
	 */
	public boolean isDataDiscontinuity(Object data, int itemIndex);

	/**
	 * Tells whether a field value is boolean.
	 */
	public boolean isBoolean(Object x);
}
