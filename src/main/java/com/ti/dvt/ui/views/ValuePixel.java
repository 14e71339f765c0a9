package com.ti.dvt.ui.views;

/**
 * A class which maps between a range of Display pixel units and a range of Data
 * value units.
 */
public class ValuePixel
{
	/**
	 * Shared mapper behind the static convert methods. Each call locks it, because every call
	 * overwrites its ends.
	 */
	private static ValuePixel shared = new ValuePixel();

	/**
	 * Pixel at which the mapping starts. It is pixelStart when increasing and pixelEnd otherwise.
	 */
	private double pixelBase;

	/**
	 * Value at valueBase. On a log scale it is held as log10 of the value.
	 */
	private double valueBase;

	/**
	 * Value units per pixel. It is negative when pixels decrease as values increase.
	 */
	private double pixelToValFactor = 0.0;

	/**
	 * Pixels per value unit, the reciprocal of pixelToValFactor.
	 */
	private double valToPixelFactor = 0.0;

	/**
	 * Truncated to int from the double passed to setEnds.
	 */
	private int pixelFrom;

	private int pixelTo;

	/**
	 * Either LINEAR or LOG. Any other string is treated as linear.
	 */
	private String scale = LINEAR;

	public final static String LINEAR = "Linear";

	public final static String LOG = "Log";

	public ValuePixel()
	{
		super();
	}

	/**
	 * sets the start and end value and pixel positions.
	 * 
	 * @param valueStart
	 *            Start Value that maps to StartPixel
	 * @param valueEnd
	 *            End Value that maps to endPixel
	 * @param pixelStart
	 *            Pixel value that corresponds to startValue
	 * @param pixelEnd
	 *            Pixel value that corresponds to end value
	 * @param increasing
	 *            if pixels increase or decrease as value increases
	 * @return true is disambiguated linear mapping was able to be determined
	 *         (not equal ends)
	 */
	public boolean setEnds(double valueStart, double valueEnd,
			double pixelStart, double pixelEnd, boolean increasing)
	{
		// Uses a linear scale.
		return setEnds(valueStart, valueEnd, pixelStart, pixelEnd, increasing,
				LINEAR);
	}

	/**
	 * sets the start and end value and pixel positions.
	 * 
	 * @param valueStart
	 *            Start Value that maps to StartPixel
	 * @param valueEnd
	 *            End Value that maps to endPixel
	 * @param pixelStart
	 *            Pixel value that corresponds to startValue
	 * @param pixelEnd
	 *            Pixel value that corresponds to end value
	 * @param increasing
	 *            if pixels increase or decrease as value increases
	 * @param valScale
	 *            The scale type (linear/log)
	 * @return true is disambiguated linear mapping was able to be determined
	 *         (not equal ends)
	 */

	public boolean setEnds(double valueStart, double valueEnd,
			double pixelStart, double pixelEnd, boolean increasing,
			String valScale)
	{
		// Equal ends leave no slope, so this returns false and leaves the previous mapping
		// unchanged.
		if (pixelEnd == pixelStart || valueStart == valueEnd)
		{
			return false;
		}
		scale = valScale;
		// The ints are kept only for getPixelStart and getPixelEnd. The factors use the unrounded
		// doubles.
		pixelFrom = (int) pixelStart;
		pixelTo = (int) pixelEnd;
		double vs = valueStart;
		double ve = valueEnd;

		// A log scale maps log10 of each value linearly. For example, the value range 10..1000
		// becomes 1..3.
		if (scale.equals(LOG))
		{
			// A log scale can't end at a value that isn't positive
			if (valueEnd <= 0)
			{
				// Returns before any field but scale and the pixel ends has changed.
				return false;
			}
			ve = Math.log10(valueEnd);
			if (valueStart <= 0)
			{
				// If we are about to display 1 then start at 0 so we include
				// it,
				// otherwise, if we are displaying 0 in the axis, then start the
				// axis on an even power of ten (-1,-2,-3...) which makes it
				// look more like an axis.
				if (ve > 0)
				{
					// Example: valueEnd 1000 gives ve = 3, so the axis runs from 10^0 = 1 to 1000.
					vs = 0;
				}
				else
				{
					// Example: valueEnd 0.5 gives ve ≈ -0.301, so vs = -2 and the axis starts at
					// 0.01.
					vs = Math.floor(ve) - 1;
				}
			}
			else
			{
				vs = Math.log10(valueStart);
			}
		}
		valueBase = vs;
		// Example: values 0..100 over pixels 0..200 give 0.5 value per pixel.
		pixelToValFactor = ((ve - valueBase) / (pixelEnd - pixelStart));
		valToPixelFactor = 1 / pixelToValFactor;

		if (increasing == true)
		{
			pixelBase = pixelStart;
		}
		else
		{
			// Flipping the sign and basing at pixelEnd makes pixelStart map to valueEnd instead of
			// valueStart.
			pixelToValFactor *= -1d;
			valToPixelFactor *= -1d;
			pixelBase = pixelEnd;
		}

		return true;
	}

	/**
	 * Gets the pixel that corresponds to the Start Value
	 */
	public int getPixelStart()
	{
		return pixelFrom;
	}

	/**
	 * gets the Pixel that corresponds to the END value
	 */
	public int getPixelEnd()
	{
		return pixelTo;
	}

	/**
	 * is Value Range Mapped to pixels to increase in pixel value as the value
	 * increases.
	 */
	public boolean isIncreasing()
	{
		// A zero factor, which happens before any successful setEnds, counts as increasing.
		if (pixelToValFactor >= 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * converts a pixel value to a value
	 * 
	 * @param pixel
	 *            pixel value to convert
	 * @return Value corresponding to Pixel
	 */
	public double pixelToValue(double pixel)
	{
		double v = (pixel - pixelBase) * pixelToValFactor + valueBase;
		if (scale.equals(LOG))
		{
			// Undoes the log10 that setEnds applied.
			v = Math.pow(10, v);
		}
		return v;
	}

	/**
	 * converts a range of pixel values to a value range
	 * 
	 * @param pixelRange
	 * @return value range
	 */
	public double pixelRangeToValueRange(double pixelRange)
	{
		// Linear units only. On a log scale the result is in log10 units and keeps the sign of the
		// direction.
		return pixelRange * pixelToValFactor;
	}

	/**
	 * converts a value value to a pixel
	 * 
	 * @param value
	 * @return pixel corresponding to value
	 */
	public double valueToPixel(double value)
	{
		double v = value;
		if (scale.equals(LOG))
		{
			// Zero or negative values give -Infinity or NaN here.
			v = Math.log10(value);
		}
		return (v - valueBase) * valToPixelFactor + pixelBase;
	}

	/**
	 * converts a range of value values to pixel values
	 * 
	 * @param valRange
	 * @return pixelrange
	 */
	public double valueRangeToPixelRange(double valRange)
	{
		// Linear units only. It keeps the sign, so the result is negative when the mapping is
		// decreasing.
		return valRange * valToPixelFactor;
	}

	/**
	 * Converts one pixel position value to its corresponding value. The
	 * corresponding value on the value range is calculated from a linear
	 * interpolation: (pixelStart, valueStart) and (pixelEnd, valueEnd).
	 * 
	 * @param pixel
	 *            pixel position value on the axis
	 * @param valueStart
	 *            data starting value range at the starting axis point
	 * @param valueEnd
	 *            data ending value range at the ending axis point
	 * @param pixelStart
	 *            starting pixel position value value
	 * @param pixelEnd
	 *            ending pixel position value
	 * @param increasing
	 *            flag indicating if pixels increase below value increases.
	 * 
	 * @return The corresponding value to pixel position.
	 * 
	 */
	public static double pixelToValue(double pixel, double valueStart,
			double valueEnd, double pixelStart, double pixelEnd,
			boolean increasing, String scale)
	{
		// Holding the lock across setEnds and the conversion stops another thread from changing
		// the ends in between.
		synchronized (shared)
		{
			if (!shared.setEnds(valueStart, valueEnd, pixelStart, pixelEnd,
					increasing, scale))
			{
				// NaN tells the caller the ends were degenerate, or that a log scale had an end
				// value of 0 or less.
				return Double.NaN;
			}
			return shared.pixelToValue(pixel);
		}

	}

	/**
	 * Converts one pixel position value to its corresponding value. The
	 * corresponding value on the value range is calculated from a linear
	 * interpolation: (pixelStart, valueStart) and (pixelEnd, valueEnd).
	 * 
	 * @param pixel
	 *            pixel position value on the axis
	 * @param valueStart
	 *            data starting value range at the starting axis point
	 * @param valueEnd
	 *            data ending value range at the ending axis point
	 * @param pixelStart
	 *            starting pixel position value value
	 * @param pixelEnd
	 *            ending pixel position value
	 * @param increasing
	 *            flag indicating if pixels increase below value increases.
	 * 
	 * @return The corresponding value to pixel position.
	 * 
	 */
	public static double pixelToValue(double pixel, double valueStart,
			double valueEnd, double pixelStart, double pixelEnd,
			boolean increasing)
	{
		// Linear version of the method above, with the same locking.
		synchronized (shared)
		{
			if (!shared.setEnds(valueStart, valueEnd, pixelStart, pixelEnd,
					increasing, LINEAR))
			{
				return Double.NaN;
			}
			return shared.pixelToValue(pixel);
		}

	}

	/**
	 * Converts one value (displayed by SAT application) to its corresponding
	 * pixel position. The corresponding pixel position is calculated from a
	 * linear interpolation: (pixelStart, valueStart) and (pixelEnd, valueEnd).
	 * 
	 * @param value
	 *            value on the value range axis
	 * @param valueStart
	 *            data starting value range at the starting axis point
	 * @param valueEnd
	 *            data ending value range at the ending axis point
	 * @param pixelStart
	 *            starting pixel position value value
	 * @param pixelEnd
	 *            ending pixel position value
	 * @param increasing
	 *            flag indicating if pixels increase below value increases.
	 * @param scale
	 *            to be linear or log
	 * @return The corresponding pixel position to value.
	 * 
	 */
	public static double valueToPixel(double value, double valueStart,
			double valueEnd, double pixelStart, double pixelEnd,
			boolean increasing, String scale)
	{
		// Same locking pattern as pixelToValue.
		synchronized (shared)
		{
			if (!shared.setEnds(valueStart, valueEnd, pixelStart, pixelEnd,
					increasing, scale))
			{
				return Double.NaN;
			}
			return shared.valueToPixel(value);
		}

	}

	/**
	 * Converts one value (displayed by SAT application) to its corresponding
	 * pixel position. The corresponding pixel position is calculated from a
	 * linear interpolation: (pixelStart, valueStart) and (pixelEnd, valueEnd).
	 * 
	 * @param value
	 *            value on the value range axis
	 * @param valueStart
	 *            data starting value range at the starting axis point
	 * @param valueEnd
	 *            data ending value range at the ending axis point
	 * @param pixelStart
	 *            starting pixel position value value
	 * @param pixelEnd
	 *            ending pixel position value
	 * @param increasing
	 *            flag indicating if pixels increase below value increases.
	 * @return The corresponding pixel position to value.
	 * 
	 */
	public static double valueToPixel(double value, double valueStart,
			double valueEnd, double pixelStart, double pixelEnd,
			boolean increasing)
	{
		// Linear version, with the same locking.
		synchronized (shared)
		{
			if (!shared.setEnds(valueStart, valueEnd, pixelStart, pixelEnd,
					increasing, LINEAR))
			{
				return Double.NaN;
			}
			return shared.valueToPixel(value);
		}

	}

	/**
	 * Calculates value factor from pixel distance
	 * 
	 * @param valueStart
	 *            starting value of the value range
	 * @param valueEnd
	 *            ending value of the value range
	 * @param pixelStart
	 *            starting pixel position value
	 * @param pixelEnd
	 *            ending pixel position value
	 * @return The value corresponding to one pixel unit.
	 */
	public static double pixelToValueFactor(double valueStart, double valueEnd,
			double pixelStart, double pixelEnd)
	{
		// Returns NaN for a zero-width pixel range, while valueToPixelFactor throws in the
		// matching case.
		if (pixelEnd == pixelStart)
		{
			return Double.NaN;
		}
		double factor = (valueEnd - valueStart) / (pixelEnd - pixelStart);
		// Only the size is returned, so direction is lost. For example, 0..100 over pixels 200..0
		// gives 0.5.
		return Math.abs(factor);
	}

	/**
	 * Calculates pixel factor from data point distance
	 * 
	 * @param valueStart
	 *            starting value of the value range
	 * @param valueEnd
	 *            ending value of the value range
	 * @param pixelStart
	 *            starting pixel position value
	 * @param pixelEnd
	 *            ending pixel position value
	 * @return The pixel distance corresponding to one unit of value position.
	 */
	public static double valueToPixelFactor(double valueStart, double valueEnd,
			double pixelStart, double pixelEnd)
	{
		if (valueEnd == valueStart)
		{
			// Unlike pixelToValueFactor, which returns NaN, equal value ends raise an exception
			// here.
			throw new IllegalArgumentException(
					"valueToPixelFactor invalid arguments");
		}
		double factor = (pixelEnd - pixelStart) / (valueEnd - valueStart);
		// The absolute value means the result does not depend on whether the axis increases or
		// decreases.
		return Math.abs(factor);
	}
}
