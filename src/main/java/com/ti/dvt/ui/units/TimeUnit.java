/*
 * Converts time values between seconds-based units and ticks or cycles, and formats them as
 * mixed-unit text. Static tables, one per source unit and keyed in UnitConversionMap, hold entries
 * whose magnitude is the power of ten that convert applies. Ticks and cycles use the seconds table
 * plus a frequency in Hz. getInstance picks an entry and returns a fresh copy carrying the input
 * unit and frequency; callers then set the output unit and automatic flag before convert or
 * asString.
 */
package com.ti.dvt.ui.units;

import com.ti.dvt.ui.internal.NumUtil;

import java.util.HashMap;

public class TimeUnit extends UnitConversion {

	public enum Unit {
		s(1), ms(2), us(3), ns(4), ps(5), ticks(6), cycles(7);

		private int value;

		Unit(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * Built on first call and cached; index 0 is an empty string, then the Unit names in declared
	 * order, giving 8 entries. Each call returns the same array.
	 */
	private static String[] SupportedUnits = null;

	public static String[] GetSupportedUnits() {
		if (SupportedUnits != null) {
			return SupportedUnits;
		}

		SupportedUnits = new String[Unit.values().length + 1];

		SupportedUnits[0] = "";
		for (int j = 1; j < SupportedUnits.length; j++) {
			SupportedUnits[j] = Unit.values()[j - 1].name();
		}

		return SupportedUnits;
	}

	/**
	 * Exponent such that convert multiplies by 10 to the minus magnitude; in the Seconds table ms
	 * has -3, so 2 s becomes 2000 ms.
	 */
	private int magnitude;
	private String inputUnitName = "";

	public TimeUnit(String name, int magnitude) {
		super(name);
		this.magnitude = magnitude;
	}

	@Override
	public double convert(double number) throws UnitConversion.ConversionException {
		// Ticks and cycles count the same thing here, so converting between them returns the
		// number unchanged.
		if (CYCLES.equals(inputUnitName) && TICKS.equals(outputUnit)) {
			return number;
		}

		if (TICKS.equals(inputUnitName) && CYCLES.equals(outputUnit)) {
			return number;
		}
		double result = number * Math.pow(10, -magnitude);
		String targetUnit = outputUnit;

		// A NaN frequency skips the frequency step; a zero frequency throws, with the unconverted
		// number in the exception's value.
		if ((CYCLES.equals(inputUnitName) || TICKS.equals(inputUnitName)) && !Double.isNaN(getFrequencyInHz())) {
			if (getFrequencyInHz() == 0) {
				ConversionException ce = new ConversionException(
						new StringBuilder().append("Missing frequency information, cannot convert from ")
								.append(inputUnitName).toString());
				ce.inputUnit = inputUnitName;
				ce.outputUnit = outputUnit;
				ce.value = number;
				throw ce;
			}
			// Example: 5000 cycles on the s entry at 1e6 Hz give 5000 / 1e6 = 0.005 s.
			result = result / getFrequencyInHz();
		} else if ((CYCLES.equals(outputUnit) || TICKS.equals(outputUnit)) && !Double.isNaN(getFrequencyInHz())) {
			if (getFrequencyInHz() == 0) {
				ConversionException ce = new ConversionException(
						new StringBuilder().append("Missing frequency information, cannot convert to ")
								.append(outputUnit).toString());
				ce.inputUnit = inputUnitName;
				ce.outputUnit = outputUnit;
				ce.value = number;
				throw ce;
			}
			result = result * getFrequencyInHz();
			// The manual scaling below then steps from seconds, for this call only.
			targetUnit = SEC;
		}

		// Manual mode scales again by the target's entry in the table keyed by this entry's own
		// name; for name s and target ms that entry has magnitude -3, so the result is multiplied
		// by 1000. A target missing from that table leaves the result as is.
		if (!automatic) {
			TimeUnit[] units = UnitConversionMap.get(name);

			for (TimeUnit unit : units) {
				if (unit.getName().equals(targetUnit)) {
					result = result * Math.pow(10, -unit.magnitude);
				}
			}
			return result;
		} else {
			return result;
		}

	}

	@Override
	public String asString(double number) {
		// Ticks and cycles read the seconds table; an input unit not in the map falls back to this
		// entry's own name.
		String family = (CYCLES.equals(inputUnitName) || TICKS.equals(inputUnitName)) ? SEC : inputUnitName;
		TimeUnit[] units = UnitConversionMap.get(family);
		if (units == null) {
			units = UnitConversionMap.get(name);
		}
		// Index 0 of every table is the s entry, so this turns the number into seconds; with ms
		// input, magnitude 3 turns 2500 into 2.5.
		double result = number * Math.pow(10, -units[0].magnitude);

		if (CYCLES.equals(inputUnitName) && TICKS.equals(outputUnit)) {
			return String.valueOf(number);
		}

		if (TICKS.equals(inputUnitName) && CYCLES.equals(outputUnit)) {
			return String.valueOf(number);
		}

		if ((CYCLES.equals(inputUnitName) || TICKS.equals(inputUnitName)) && !Double.isNaN(getFrequencyInHz())) {
			if (getFrequencyInHz() == 0) {
				// Unlike convert, a zero frequency here prints a message and returns the raw
				// number instead of throwing.
				System.out.println("cannot convert!");
				return String.valueOf(number);
			}
			result = result / getFrequencyInHz();
		} else if ((CYCLES.equals(outputUnit) || TICKS.equals(outputUnit)) && !Double.isNaN(getFrequencyInHz())) {
			if (getFrequencyInHz() == 0) {
				System.out.println("cannot convert!");
				return String.valueOf(number);
			}
			result = result * getFrequencyInHz();
		}

		// The value is rounded to whole picoseconds and split into thousands. For example, 1.0025
		// s becomes "1s 2ms 500us ". Zero parts are left out, so zero gives "".
		long picos = Math.round(result * 1e12);
		// Integer division and remainder truncate toward zero, so a negative value gives negative
		// parts: -1.5 s yields "-1s -500ms ".
		int secI = (int) (picos / 1000000000000L);
		int milliI = (int) (picos / 1000000000L % 1000);
		int microI = (int) (picos / 1000000L % 1000);
		int nanoI = (int) (picos / 1000L % 1000);
		int picoI = (int) (picos % 1000);

		StringBuffer sb = new StringBuffer();

		if (secI != 0) {
			sb.append(secI).append("s ");
		}
		if (milliI != 0) {
			sb.append(milliI).append("ms ");
		}
		if (microI != 0) {
			sb.append(microI).append("us ");
		}
		if (nanoI != 0) {
			sb.append(nanoI).append("ns ");
		}
		if (picoI != 0) {
			sb.append(picoI).append("ps ");
		}

		return sb.toString();
	}

	// Utility code below

	public static String SEC = "s"; 
	public static String MILLISEC = "ms"; 
	public static String MICROSEC = "us"; 
	public static String NANOSEC = "ns"; 
	public static String PICOSEC = "ps"; 
	public static String TICKS = "ticks";
	public static String CYCLES = "cycles";
	
	/**
	 * Each table lists s, ms, us, ns and ps in this order, with magnitudes relative to the table's
	 * key, so the key's own entry has magnitude 0.
	 */
	static TimeUnit[] Seconds = {
			new TimeUnit(SEC, 0),
			new TimeUnit(MILLISEC, -3),
			new TimeUnit(MICROSEC, -6),
			new TimeUnit(NANOSEC, -9),
			new TimeUnit(PICOSEC, -12)
			};

	static TimeUnit[] MilliSeconds = {
			new TimeUnit(SEC, 3),
			new TimeUnit(MILLISEC, 0),
			new TimeUnit(MICROSEC, -3),
			new TimeUnit(NANOSEC, -6),
			new TimeUnit(PICOSEC, -9)
			};

	static TimeUnit[] MicroSeconds = {
			new TimeUnit(SEC, 6),
			new TimeUnit(MILLISEC, 3),
			new TimeUnit(MICROSEC, 0),
			new TimeUnit(NANOSEC, -3),
			new TimeUnit(PICOSEC, -6)
			};
	static TimeUnit[] NanoSeconds = {
			new TimeUnit(SEC, 9),
			new TimeUnit(MILLISEC, 6),
			new TimeUnit(MICROSEC, 3),
			new TimeUnit(NANOSEC, 0),
			new TimeUnit(PICOSEC, -3)
			};
	static TimeUnit[] PicoSeconds = {
			new TimeUnit(SEC, 12),
			new TimeUnit(MILLISEC, 9),
			new TimeUnit(MICROSEC, 6),
			new TimeUnit(NANOSEC, 3),
			new TimeUnit(PICOSEC, 0)
			};

	/**
	 * Has no key for ticks or cycles; the lookups below map those to s first.
	 */
	static HashMap<String, TimeUnit[]> UnitConversionMap;
	
	static {
		UnitConversionMap = new HashMap<String,TimeUnit[]>();
		UnitConversionMap.put(SEC, Seconds);
		UnitConversionMap.put(MILLISEC, MilliSeconds);
		UnitConversionMap.put(MICROSEC, MicroSeconds);
		UnitConversionMap.put(NANOSEC, NanoSeconds);
		UnitConversionMap.put(PICOSEC, PicoSeconds);
	}

	public static TimeUnit getInstance(double xVisibleStart, double xVisibleEnd, int ticks, String sourceUnitName, double frequencyInHz) {
		if (sourceUnitName == null || sourceUnitName.length() == 0) {
			return null;
		}
		String inputUnitName = sourceUnitName;
		if(CYCLES.equals(sourceUnitName) || TICKS.equals(sourceUnitName)) {
			sourceUnitName = SEC;
		}
		
		TimeUnit[] unitConversions = UnitConversionMap.get(sourceUnitName);
		if (unitConversions == null || unitConversions.length == 0) {
			return null;
		}

		int currentMagnitude = NumUtil.calculateOOM(xVisibleEnd - xVisibleStart);
		int resultIndex = 0;
		// Only deltas below 20 can be chosen, and the strict comparison keeps the earlier, coarser
		// entry on a tie.
		int min = 20;
		for (int i = 0; i < unitConversions.length; i++) {
			int delta = Math.abs(currentMagnitude - unitConversions[i].magnitude);
			if (delta < min) {
				resultIndex = i;
				min = delta;
			}
		}
		
		// Now resultIndex points to the unit closest to the visible range's magnitude.
		if (resultIndex < unitConversions.length - 1) {
			// There is a finer grained unit available; use it if the
			// visible range spans fewer units than the number of ticks.
			
			int startValue;
			// The probe converts from this call's input unit in automatic mode, as the callers do,
			// not in the mode the shared entry kept.
			unitConversions[resultIndex].inputUnitName = inputUnitName;
			// These settings stay on the shared entry after the call.
			unitConversions[resultIndex].setAutomatic(true);
			unitConversions[resultIndex].setOutputUnit(inputUnitName);
			try {
				unitConversions[resultIndex].setFrequencyInHz(frequencyInHz);
				startValue = (int) unitConversions[resultIndex].convert(xVisibleStart);
			} catch (UnitConversion.ConversionException e) {
				// On a zero frequency the probe falls back to the unscaled number carried in the
				// exception.
				startValue = (int) e.value;
			}
			int endValue;
			try {
				unitConversions[resultIndex].setFrequencyInHz(frequencyInHz);
				endValue = (int) unitConversions[resultIndex].convert(xVisibleEnd);
			} catch (UnitConversion.ConversionException e) {
				endValue = (int) e.value;
			}
			// Example: in the Seconds table with the ms entry chosen, a span of 0.0012 to 0.0019 s
			// probes as 1 and 1 ms; a difference of 0 is below any positive tick count, so the us
			// entry is used.
			if(endValue - startValue < ticks) {
				resultIndex++;
			}
		}
		// The entries are shared static objects, so each caller gets its own copy to set its input
		// unit, mode, output unit and frequency on.
		TimeUnit ret = new TimeUnit(unitConversions[resultIndex].name, unitConversions[resultIndex].magnitude);
		ret.inputUnitName = inputUnitName;
		ret.setFrequencyInHz(frequencyInHz);
		return ret;
	}

	public static TimeUnit getInstance(String sourceUnitName) {
		String inputUnitName = sourceUnitName;
		if(CYCLES.equals(sourceUnitName) || TICKS.equals(sourceUnitName)) {
			sourceUnitName = SEC;
		}
		TimeUnit[] unitConversions = UnitConversionMap.get(sourceUnitName);
		// Returns a copy of the entry named after the source unit, which has magnitude 0 and
		// remembers the original unit name.
		for(TimeUnit tu : unitConversions) {
			if(tu.getName().equals(sourceUnitName)) {
				// Remember the original input unit (e.g. ticks or cycles) on the caller's own copy
				tu = new TimeUnit(tu.name, tu.magnitude);
				tu.inputUnitName = inputUnitName;
				return tu;
			}
		}
		return unitConversions[0];
	}
}
