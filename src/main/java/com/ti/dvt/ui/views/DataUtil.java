package com.ti.dvt.ui.views;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * A bunch of static utility functions
 *
 */
public class DataUtil {

	/**
	 * Compute order of magnitude of a double value
	 * 
	 * @param value
	 * @return order of magnitude of 'value'
	 */
	public static int calculateOOM(double value)
	{
		value = Math.abs(value);
		if (value == 0) {
			return 1;
		}
		int oom = 0;
		while (value >= 10.0) {
			oom += 1;
			double old = value;
			value = value / 10.0;
			// Guards against an endless loop when dividing or multiplying no longer changes the
			// value.
			if (old == value) {
				break;
			}
		}
		// NaN fails both loops and yields 0. Infinity ends at the first pass of the guard.
		while (value < 1.0) {
			oom -= 1;
			double old = value;
			value = value * 10.0;
			if (old == value) {
				break;
			}
		}
		return oom;
	}

	/**
	 * Parse a string as a decimal or hexadecimal integer. Hex numbers are
	 * indicated with a "0x" prefix.
	 */
	public static int parseInt(String v)
	{
		if (v.startsWith("0x")) {
			// BigInteger lets hex values above Integer.MAX_VALUE wrap, e.g. "0xFFFFFFFF" gives -1.
			// Integer.parseInt would throw instead.
			return new BigInteger(v.substring(2), 16).intValue();
		} else {
			return Integer.parseInt(v);
		}
	}

	/**
	 * Parse a string as a decimal or hexadecimal integer. Hex numbers are
	 * indicated with a "0x" prefix.
	 */
	public static long parseLong(String v)
	{
		if (v.startsWith("0x")) {
			return new BigInteger(v.substring(2), 16).longValue();
		} else {
			return Long.parseLong(v);
		}
	}

	/**
	 * Parse a string as a hexadecimal long, with or without a "0x" prefix.
	 */
	public static long parseHex(String v)
	{
		if (v.startsWith("0x")) {
			return new BigInteger(v.substring(2), 16).longValue();
		} else {
			// Unlike parseLong, a hex string without a prefix is accepted here.
			return new BigInteger(v, 16).longValue();
		}
	}

	/**
	 * Adjust a double value by a fudge factor based upon its delta ("step"), to
	 * compensate for numeric errors such as 3 == 2.999999999
	 * 
	 * @param min
	 *            value to adjust
	 * @param step
	 *            delta whose order of magnitude sets the precision
	 * @return the adjusted value
	 */
	public static double adjust(double min, double step)
	{
		if (Double.isInfinite(min) || Double.isNaN(min)
				|| Double.isInfinite(step) || Double.isNaN(step))
		{
			return min;
		}
		// calculate order of magnitude and sign
		int oom = calculateOOM(step);
		// Negated to use as the decimal scale, e.g. step 0.01 gives oom -2 and so scale 2.
		oom = oom * -1;
		// Round up to the step's order of magnitude, e.g. 2.999999999 -> 3
		final BigDecimal bigMin = new BigDecimal(Double.toString(min));
		// CEILING rounds toward positive infinity, e.g. min 2.9999, step 0.1 gives 3.0. A negative
		// min moves toward zero.
		final double adj = bigMin.setScale(oom, BigDecimal.ROUND_CEILING).doubleValue();
		return adj;
	}

	/**
	 * Return (in String) a short form of the input string, by pruning it when
	 * its length is higher than a threshold
	 * 
	 * @param input
	 *            input value
	 * @param outLength
	 *            maximum allowed output length, or -1 for no limit
	 * @param position
	 *            trimmed string position relative to entire string 1: centered
	 *            2: right-justified
	 *            otherwise: left-justified
	 * 
	 * @return trimmed input string
	 */
	public static String getShortForm(String input, int outLength, int position)
	{
		String output = input;
		if (input == null) {
			return input;
		}
		int inpLength = input.length();
		// With -1 the limit equals the length, so the input comes back unchanged. The "..."
		// markers add up to 6 characters beyond outLength.
		if (outLength == -1) {
			outLength = inpLength;
		}
		if (inpLength <= outLength) {
			return output;
		}
		if (position == 1) {
			/*
			 * Centered 
			 */
			int gap = inpLength - outLength;
			// Centred cut drops half the excess from the front, e.g. length 10 and limit 4 gives
			// substring(3, 7).
			int first = gap / 2;
			int last = Math.min(first + outLength, inpLength);
			output = "..." + input.substring(first, last) + "...";
		} else if (position == 2) {
			/*
			 * Right justified
			 */
			output = "..." + input.substring(inpLength - outLength, inpLength);
		} else {
			/*
			 * Left Justified is chosen by default
			 */
			output = input.substring(0, outLength) + "...";
		}
		return output;
	}
}
