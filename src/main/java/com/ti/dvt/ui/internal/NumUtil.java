package com.ti.dvt.ui.internal;

import java.math.BigDecimal;

public class NumUtil {

	/**
	 * Gives floor(log10|value|), for example 1234 gives 3 and 0.05 gives -2. Zero is treated as 1.
	 */
	public static int calculateOOM(double value) {
		double n = Math.abs(value);
		if (n == 0)
			return 1;
		double l = Math.log10(n);
		return  (int) Math.floor(l);
	}
	
	/**
	 * Counts the decimal places needed before the remaining fraction falls under the spacing of
	 * doubles near the value. The 11-bit exponent minus 1075 gives that spacing as a power of two.
	 */
	public static int calculateP(double value) {
		double d = Math.abs(value);
		long b = Double.doubleToRawLongBits(value);
		int e = (int) ((b >> 52) & 0x7ff);
		int e2 = e - 1075;
		double t = Math.pow(2.0, e2); // true step value
		long n = (long) d;
		int p = 0;
		while (d - n > t) {
			p++;
			d *= 10.0;
			n = (long) d;
			t *= 10.0;
		}
		return p;
	}
	
	/**
	 * Floors start to the step's decimal place. For example, start 61.194 with step 0.1 gives OOM
	 * -1, scale 1, result 61.1. Infinite or NaN input is returned unchanged.
	 */
	public static double adjust(double start, double step) {
		if (Double.isInfinite(start) || Double.isNaN(start) ||
			Double.isInfinite(step) || Double.isNaN(step)) {
			return start;
		}
		
		int oomDiff = calculateOOM(step) * -1;
		// use BigDecimal to parse our formatted string value, e.g. 61.194, to a double.
		// Then use setScale to round the number down (floor) to the step's order of magnitude
		return new BigDecimal (Double.toString(start)).setScale (oomDiff, BigDecimal.ROUND_FLOOR).doubleValue();
	}

}
