/*
 * Base for unit converters, holding a name, an automatic flag, an output unit and a frequency that
 * subclasses read in convert; asString by default just prints the converted number.
 */
package com.ti.dvt.ui.units;

public abstract class UnitConversion {
	String name;
	boolean automatic;
	String outputUnit;
	/**
	 * Starts at 0.0; TimeUnit treats 0 as missing and NaN as no frequency step.
	 */
	double frequencyInHz;
	protected UnitConversion(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}

	public boolean getAutomatic() {
		return automatic;
	}

	public void setAutomatic(boolean automatic) {
		this.automatic = automatic;
	}

	public void setOutputUnit(String outputUnit) {
		this.outputUnit = outputUnit;		
	}

	public String getOutputUnit() {
		return outputUnit;		
	}

	public void setFrequencyInHz(double frequencyInHz) {
		this.frequencyInHz = frequencyInHz;		
	}
	public double getFrequencyInHz() {
		return frequencyInHz;		
	}
	public abstract double convert(double number) throws ConversionException;
	
	public String asString(double number) throws ConversionException {
		return String.valueOf(convert(number));
	}
	
	public static class ConversionException extends Exception {
		private static final long serialVersionUID = 1L;

		public double value = Double.NaN;
		
		public String inputUnit = "";
		public String outputUnit = "";
		
		public String stringValue = "";
		
		public ConversionException(String s) {
			super(s);
		}
		/**
		 * A non-empty stringValue wins; otherwise value is printed, so 42 gives "42.0" and the
		 * default gives "NaN".
		 */
		public String getStringValue() {
			if (stringValue.length() > 0)
				return stringValue;
			else
				return String.valueOf(value);
		}
	}
}
