/*
 * Turns numbers into display strings according to a selector string whose prefix (Binary, Decimal,
 * Hex, Scientific, None, Time) picks the rendering path; the trimmed rest of the selector is a
 * java.util.Formatter or DecimalFormat pattern. The overloads that take an IDataProvider.IFormat
 * read the field's unit name and frequency. When the frequency is NaN they hand off to the plain
 * overloads; otherwise they may run the value through a TimeUnit conversion first. Time selectors
 * carry three '!'-separated tokens: input unit, output unit and pattern. A failed conversion is
 * rethrown after the exception's stringValue is set to its formatted e.value. Helpers cover binary
 * digits, scientific patterns, exponent rewriting, hex parsing and string shortening.
 */
package com.ti.dvt.ui.internal;

import com.ti.dvt.ui.units.TimeUnit;
import com.ti.dvt.ui.units.UnitConversion;
import com.ti.dvt.ui.views.IDataProvider;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Formatter;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

@SuppressWarnings("nls")
public class FmtUtil
{

    /**
     * Selector prefixes, matched with startsWith against the head of the selector; the text after
     * the prefix, trimmed, is the pattern, so "Hex %08X" yields the pattern "%08X".
     */
    public static String BIN = "Binary"; //$NON-NLS-1$
    public static String DEC = "Decimal"; //$NON-NLS-1$
    public static String HEX = "Hex"; //$NON-NLS-1$
    public static String SCI = "Scientific"; //$NON-NLS-1$
    public static String NONE = "None"; //$NON-NLS-1$
    /**
     * Returned for the None selector, so a suppressed value still produces one space rather than
     * an empty string.
     */
    public static String NONE_STR = " "; //$NON-NLS-1$
    public static String TIME = "Time"; //$NON-NLS-1$
    /**
     * When used as a Time output unit, this list sends the value to asString on the conversion
     * object instead of convert plus a DecimalFormat pattern.
     */
    public static String S_MS_US_NS = "s,ms,us,ns"; //$NON-NLS-1$
    /**
     * When used as a Time output unit, this skips conversion and applies the pattern to the raw
     * value.
     */
    public static String AUTO = "auto"; //$NON-NLS-1$

    
    /**
     * Atomic types count as integral. The %d and %X paths pass them to Formatter as Long.
     * Any other Number, and null, yields false.
     */
    public static boolean isIntegral(Object dataField)
    {
        if (dataField instanceof Byte)
        {
            return true;
        }
        if (dataField instanceof Short)
        {
            return true;
        }
        if (dataField instanceof Integer)
        {
            return true;
        }
        if (dataField instanceof Long)
        {
            return true;
        }
        if (dataField instanceof BigInteger)
        {
            return true;
        }
        if (dataField instanceof AtomicInteger)
        {
            return true;
        }
        if (dataField instanceof AtomicLong)
        {
            return true;
        }
        return false;
    }

    /**
     * instanceof is false for null, so null yields false.
     */
    public static boolean isBoolean(Object dataField)
    {
        if (dataField instanceof Boolean)
        {
            return true;
        }
        return false;
    }

    /**
     * BigDecimal counts as floating because Formatter's %f and %e accept it directly, so those
     * paths pass it through without widening.
     */
    public static boolean isFloating(Object dataField)
    {
        if (dataField instanceof Float)
        {
            return true;
        }
        if (dataField instanceof Double)
        {
            return true;
        }
        if (dataField instanceof BigDecimal)
        {
            return true;
        }
        return false;
    }

    /**
     * Formats one field of a data provider, converting its time unit to displayUnit when the field
     * has a known frequency. The result comes from format(Number, Object) or from a DecimalFormat
     * built from a Time selector.
     */
    public static String format(Number value, String stringFormat, String displayUnit, IDataProvider.IFormat format, int fieldIndex)
    throws UnitConversion.ConversionException
    {
        if(format == null)
        {
            return format(value, stringFormat);
        }
        String inputUnitName = format.getUnitName(fieldIndex);
        double frequencyInHz = format.getFrequencyInHz(fieldIndex);

        // Both branches return the same thing, so any NaN frequency means no conversion, whatever
        // the unit name is.
        if(inputUnitName == null && Double.isNaN(frequencyInHz))
        {
            return format(value, stringFormat);
        }
        else if(Double.isNaN(frequencyInHz))
        {
            return format(value, stringFormat);
        }

        // The Time selector's own units are used only when the caller supplies no display unit;
        // its output-unit token then becomes the display unit.
        if((displayUnit == null || displayUnit.length() == 0) && stringFormat.startsWith(TIME))
        {
            String f = stringFormat.substring(TIME.length()).trim();
            if (f.length() > 0)
            {
                // Example: "Time ns!us!#,##0.000" gives inputUnit "ns", displayUnit "us" and
                // unitFormat "#,##0.000". Fewer than three tokens makes nextToken throw
                // NoSuchElementException.
                StringTokenizer st = new StringTokenizer(stringFormat.substring(TIME.length()).trim(), "!"); //$NON-NLS-1$
                String inputUnit = st.nextToken();  
                displayUnit = st.nextToken();
                String unitFormat = st.nextToken();

                // The selector's input token is compared to its output token, not to the field's
                // unit name.
                if (inputUnit.equals(displayUnit))
                {
                    return (new DecimalFormat(unitFormat)).format(value);
                }
                else if(displayUnit.equals(AUTO))
                {
                    return (new DecimalFormat(unitFormat)).format(value);
                }
                else
                {
                    // The conversion starts from the field's unit name taken from format, not from
                    // the selector's input token, and it receives the field's frequency.
                    UnitConversion uc = TimeUnit.getInstance(inputUnitName);
                    uc.setAutomatic(false);
                    uc.setOutputUnit(displayUnit);
                    uc.setFrequencyInHz(frequencyInHz);
                    
                    // asString builds the text itself, so unitFormat plays no part on this branch.
                    if(displayUnit.equals(S_MS_US_NS))
                    {
                        return uc.asString(value.doubleValue());
                    }

                    double v;
                    try
                    {
                        v = uc.convert(value.doubleValue());
                    }
                    catch (UnitConversion.ConversionException e)
                    {
                        // Callers that catch the exception get e.value already rendered in the
                        // same pattern the success path would use.
                        e.stringValue = (new DecimalFormat(unitFormat)).format(e.value);
                        throw e;
                    }
                    return (new DecimalFormat(unitFormat)).format(v);
                }
            }
        }

        // Reached when a display unit was passed, the selector is not Time, or the Time selector
        // has no pattern. Matching or missing units skip conversion entirely.
        if(displayUnit == null || displayUnit.length() == 0 || displayUnit.equals(inputUnitName))
        {
            return format(value, stringFormat);
        }
        else
        {
            // The converted double is boxed as Double and formatted with the same selector. Under
            // "Decimal" with no pattern, a converted 1.5 becomes "%f", which gives "1.500000".
            UnitConversion uc = TimeUnit.getInstance(inputUnitName);
            uc.setAutomatic(false);
            uc.setOutputUnit(displayUnit);
            uc.setFrequencyInHz(frequencyInHz);
            double v;
            try
            {
                v = uc.convert(value.doubleValue());
            }
            catch (UnitConversion.ConversionException e)
            {
                e.stringValue = format(Double.valueOf(e.value), stringFormat);
                throw e;
            }
            return format(Double.valueOf(v), stringFormat);
        }
    }

    /**
     * Primitive-double counterpart of the overload above. The same unit logic applies, and res is
     * passed through to format(double, double, Object), where it limits fraction digits.
     */
    public static String format(double value, double res, String stringFormat, String displayUnit, IDataProvider.IFormat format, int fieldIndex)
    throws UnitConversion.ConversionException
    {
        if(format == null)
        {
            return format(value, res, stringFormat);
        }
        String inputUnitName = format.getUnitName(fieldIndex);
        double frequencyInHz = format.getFrequencyInHz(fieldIndex);

        if(inputUnitName == null && Double.isNaN(frequencyInHz))
        {
            return format(value, res, stringFormat);
        }
        else if(Double.isNaN(frequencyInHz))
        {
            return format(value, res, stringFormat);
        }

        if((displayUnit == null || displayUnit.length() == 0) && stringFormat.startsWith(TIME))
        {
            String f = stringFormat.substring(TIME.length()).trim();
            if (f.length() > 0)
            {
                // Same three-token layout as the Number overload. res is not used on this branch;
                // only the selector's pattern shapes the text.
                StringTokenizer st = new StringTokenizer(stringFormat.substring(TIME.length()).trim(), "!"); //$NON-NLS-1$

                String inputUnit = st.nextToken();
                displayUnit = st.nextToken();
                String unitFormat = st.nextToken();

                if (inputUnit.equals(displayUnit))
                {
                    return (new DecimalFormat(unitFormat)).format(value);
                }
                else if(displayUnit.equals(AUTO))
                {
                    return (new DecimalFormat(unitFormat)).format(value);
                }
                else
                {
                    UnitConversion uc = TimeUnit.getInstance(inputUnitName);
                    uc.setAutomatic(false);
                    uc.setOutputUnit(displayUnit);
                    uc.setFrequencyInHz(frequencyInHz);

                    if(displayUnit.equals(S_MS_US_NS))
                    {
                        return uc.asString(value);
                    }

                    double v;
                    try
                    {
                        v = uc.convert(value);
                    }
                    catch (UnitConversion.ConversionException e)
                    {
                        e.stringValue = (new DecimalFormat(unitFormat)).format(e.value);
                        throw e;
                    }
                    return (new DecimalFormat(unitFormat)).format(v);
                }
            }
        }

        if(displayUnit == null || displayUnit.length() == 0 || displayUnit.equals(inputUnitName))
        {
            return format(value, res, stringFormat);
        }
        else
        {
            UnitConversion uc = TimeUnit.getInstance(inputUnitName);
            uc.setAutomatic(false);
            uc.setOutputUnit(displayUnit);
            uc.setFrequencyInHz(frequencyInHz);
            double v;
            try
            {
                v = uc.convert(value);
            }
            catch (UnitConversion.ConversionException e)
            {
                // The failing value is rendered with the same res and selector as a successful
                // result.
                e.stringValue = format(e.value, res, stringFormat);
                throw e;
            }
            return format(v, res, stringFormat);
        }
    }

    /**
     * Dispatches on the selector prefix in the order None, Binary, Hex, Time, Decimal, Scientific;
     * the first startsWith match wins.
     */
    public static String format(Number value, Object fmt)
    throws UnitConversion.ConversionException
    {
        String f = null;
        Object v = null;

        // A non-String fmt, including null, gives the value's own toString.
        if (!(fmt instanceof String))
        {
            return value.toString();
        }
        else
        {
            String format = (String) fmt;
            if(format.startsWith(NONE))
            {
                return NONE_STR;
            }
            else if (format.startsWith(BIN))
            {
                f = format.substring(BIN.length()).trim();
                // longValue drops any fraction, and for BigInteger it keeps only the low 64 bits.
                return formatBin(f, value.longValue());
            }
            else if (format.startsWith(HEX))
            {
                f = format.substring(HEX.length()).trim();
                if (f.length() == 0)
                {
                    // "%#X" prints a "0X" prefix with uppercase digits. lowerHexIndicator then
                    // turns "0X1F" into "0x1F".
                    f = "%#X"; //$NON-NLS-1$
                }
                // %X rejects Double with IllegalFormatConversionException, so non-integral and
                // atomic values are passed as Long.
                v = integralArg(value);
                Formatter formatter = new Formatter(Locale.ENGLISH);
                String s = formatter.format(f, v).toString();
                formatter.close();
                s = lowerHexIndicator(s);
                return s;
            }
            else if (format.startsWith(TIME))
            {
                // A Time selector without a pattern groups thousands and keeps up to two fraction
                // digits, using default-locale symbols: 12345.678 becomes "12,345.68" under
                // English symbols.
                f = ((String) fmt).substring(TIME.length()).trim();
                if (f.length() == 0)
                {
                    f = "#,##0.##"; //$NON-NLS-1$
                    return (new DecimalFormat(f)).format(value);
                }
                else
                {
                    StringTokenizer st = new StringTokenizer(((String) fmt).substring(TIME.length()).trim(), "!"); //$NON-NLS-1$

                    String inputUnit = st.nextToken();
                    String outputUnit = st.nextToken();
                    String unitFormat = st.nextToken();

                    // Unlike the IFormat overloads, this path has no equal-unit shortcut and sets
                    // no frequency on the conversion.
                    if(outputUnit.equals(AUTO))
                    {
                        return (new DecimalFormat(unitFormat)).format(value);
                    }
                    else
                    {
                        // Here the conversion starts from the selector's own input-unit token.
                        UnitConversion uc = TimeUnit.getInstance(inputUnit);
                        uc.setAutomatic(false);
                        uc.setOutputUnit(outputUnit);

                        if(outputUnit.equals(S_MS_US_NS))
                        {
                            return uc.asString(value.doubleValue());
                        }

                        double v1;
                        try
                        {
                            v1 = uc.convert(value.doubleValue());
                        }
                        catch (UnitConversion.ConversionException e)
                        {
                            e.stringValue = (new DecimalFormat(unitFormat)).format(e.value);
                            throw e;
                        }
                        return (new DecimalFormat(unitFormat)).format(v1);
                    }
                }
            }
            else if (format.startsWith(DEC))
            {
                f = format.substring(DEC.length()).trim();
                if (f.length() == 0)
                {
                    // The default depends on type: Integer 42 becomes "%d" and prints "42", while
                    // Double 2.5 becomes "%f" and prints "2.500000".
                    if (isIntegral(value))
                    {
                        f = "%d"; //$NON-NLS-1$
                    }
                    else
                    {
                        f = "%f"; //$NON-NLS-1$
                    }
                }

                // The last character of the pattern decides the argument type. A pattern ending in
                // anything other than d or f leaves v null, so "Decimal %s" falls back to
                // toString.
                char c = f.charAt(f.length() - 1);
                if (c == 'd')
                {
                    v = integralArg(value);
                }
                else if (c == 'f')
                {
                    // %f accepts only floating types, so integral values are widened: Integer 3
                    // becomes 3.0 and prints "3.000000".
                    v = isFloating(value) ? value : Double.valueOf(value.doubleValue());
                }
            }
            else if (format.startsWith(SCI))
            {
                f = format.substring(SCI.length()).trim();
                if (f.length() == 0)
                {
                    f = "%e"; //$NON-NLS-1$
                }
                // Widening for %e works the same way: Integer 1234 becomes 1234.0 and prints
                // "1.234000e+03".
                v = isFloating(value) ? value : Double.valueOf(value.doubleValue());
            }
            // fall through to default number if f not found
            if (v == null || f == null)
            {
                return value.toString();
            }

            // Locale.ENGLISH keeps '.' as the decimal separator whatever the default locale is;
            // the Formatter is closed once its text is taken.
            Formatter ft = new Formatter(Locale.ENGLISH);
            String s = ft.format(f, v).toString();
            ft.close();
            return s;
        }
    }

    /**
     * Long counterpart. A non-String or unmatched selector leaves f null and ends in plain "%d"
     * rather than toString.
     */
    public static String format(long value, Object fmt)
    throws UnitConversion.ConversionException
    {
        String f = null;

        if(fmt instanceof String && ((String) fmt).startsWith(NONE))
        {
            return NONE_STR;
        }
        else if (fmt instanceof String && ((String) fmt).startsWith(BIN))
        {
            f = ((String) fmt).substring(BIN.length()).trim();
            return formatBin(f, value);
        }
        else if (fmt instanceof String && ((String) fmt).startsWith(DEC))
        {
            // The Decimal pattern is applied to a Long. An empty pattern becomes "%d" further
            // down.
            f = ((String) fmt).substring(DEC.length()).trim();
        }
        else if (fmt instanceof String && ((String) fmt).startsWith(HEX))
        {
            Formatter ft = new Formatter(Locale.ENGLISH);
            f = ((String) fmt).substring(HEX.length()).trim();
            if (f.length() == 0)
            {
                f = "%#X"; //$NON-NLS-1$
            }
            String s = ft.format(f, Long.valueOf(value)).toString();
            ft.close();
            return lowerHexIndicator(s);
        }
        else if (fmt instanceof String && ((String) fmt).startsWith(SCI))
        {
            Formatter ft = new Formatter(Locale.ENGLISH);
            f = ((String) fmt).substring(SCI.length()).trim();
            if (f.length() == 0)
            {
                f = "%e"; //$NON-NLS-1$
            }
            // The value is widened to Double because %e does not accept Long.
            String s = ft.format(f, Double.valueOf(value)).toString();
            ft.close();
            return s;
        }
        else if (fmt instanceof String && ((String) fmt).startsWith(TIME))
        {
            f = ((String) fmt).substring(TIME.length()).trim();
            if (f.length() == 0)
            {
                f = "#,##0.##"; //$NON-NLS-1$
                return (new DecimalFormat(f)).format(value);
            }
            else
            {
                StringTokenizer st = new StringTokenizer(((String) fmt).substring(TIME.length()).trim(), "!"); //$NON-NLS-1$

                String inputUnit = st.nextToken();
                String outputUnit = st.nextToken();
                String unitFormat = st.nextToken();

                if(outputUnit.equals(AUTO))
                {
                    return (new DecimalFormat(unitFormat)).format(value);
                }
                else
                {
                    UnitConversion uc = TimeUnit.getInstance(inputUnit);
                    uc.setAutomatic(false);
                    uc.setOutputUnit(outputUnit);

                    if(outputUnit.equals(S_MS_US_NS))
                    {
                        return uc.asString(value);
                    }

                    double v1;
                    try
                    {
                        // The value goes through convert once before formatting.
                        v1 = uc.convert(value);
                    }
                    catch (UnitConversion.ConversionException e)
                    {
                        e.stringValue = (new DecimalFormat(unitFormat)).format(e.value);
                        throw e;
                    }
                    return (new DecimalFormat(unitFormat)).format(v1);
                }
            }
        }
        // Reached by an empty Decimal pattern, a non-String fmt, or a String matching no prefix.
        if (f == null || f.length() == 0)
        {
            f = "%d"; //$NON-NLS-1$
        }
        Formatter ft = new Formatter(Locale.ENGLISH);
        String s = ft.format(f, Long.valueOf(value)).toString();
        ft.close();
        return s;
    }

    /**
     * Double counterpart. res, when it is not NaN and below 1, sets how many fraction digits the
     * default decimal and scientific renderings keep.
     */
    public static String format(double value, double res, Object fmt)
    throws UnitConversion.ConversionException
    {
        String f = null;

        if(fmt instanceof String && ((String) fmt).startsWith(NONE))
        {
            return NONE_STR;
        }
        else if (fmt instanceof String && ((String) fmt).startsWith(HEX))
        {
            f = ((String) fmt).substring(HEX.length()).trim();
            if (f.length() == 0)
            {
                // The default "%a" prints hexadecimal floating point: 1.0 becomes "0x1.0p0".
                f = "%a";  //$NON-NLS-1$
            }
            char c = f.charAt(f.length() - 1);
            
            // Integer hex patterns are handled by the long overload with the same selector, which
            // truncates the value first: "Hex %x" on 255.9 gives "ff".
            if(c == 'x' || c == 'X') // integer hex format
            {
                return format((long)value, fmt);
            }
            else
            {
                Formatter ft = new Formatter(Locale.ENGLISH);
                String s = ft.format(f, Double.valueOf(value)).toString();
                ft.close();
                // Only an uppercase "0X" prefix is changed: "%A" on 1.0 gives "0X1.0P0", which
                // becomes "0x1.0P0".
                return lowerHexIndicator(s);
            }
        }
        else if (fmt instanceof String && ((String) fmt).startsWith(DEC))
        {
            f = ((String) fmt).substring(DEC.length()).trim();
        }
        else if (fmt instanceof String && ((String) fmt).startsWith(SCI))
        {
            f = ((String) fmt).substring(SCI.length()).trim();
            if (f.length() == 0)
            {
                // An empty Scientific pattern uses formatSci, which sizes the mantissa from res,
                // instead of "%e".
                return formatSci(value, res);
            }
        }
        else if (fmt instanceof String && ((String) fmt).startsWith(TIME))
        {
            f = ((String) fmt).substring(TIME.length()).trim();
            if (f.length() == 0)
            {
                f = "#,##0.##"; //$NON-NLS-1$
                return (new DecimalFormat(f)).format(value);
            }
            else
            {
                StringTokenizer st = new StringTokenizer(((String) fmt).substring(TIME.length()).trim(), "!"); //$NON-NLS-1$

                String inputUnit = st.nextToken();
                String outputUnit = st.nextToken();
                String unitFormat = st.nextToken();

                if(outputUnit.equals(AUTO))
                {
                    return (new DecimalFormat(unitFormat)).format(value);
                }
                else
                {
                    UnitConversion uc = TimeUnit.getInstance(inputUnit);
                    uc.setAutomatic(false);
                    uc.setOutputUnit(outputUnit);

                    if(outputUnit.equals(S_MS_US_NS))
                    {
                        return uc.asString(value);
                    }

                    double v1;
                    try
                    {
                        v1 = uc.convert(value);
                    }
                    catch (UnitConversion.ConversionException e)
                    {
                        e.stringValue = (new DecimalFormat(unitFormat)).format(e.value);
                        throw e;
                    }
                    return (new DecimalFormat(unitFormat)).format(v1);
                }
            }
        }

        // With no usable pattern, NumberFormat uses default-locale symbols without grouping.
        // Fraction digits come from NumUtil.calculateP(res) when res is below 1, otherwise 8: with
        // res NaN, 1234.5678912345 gives "1234.56789123".
        if (f == null || f.length() == 0)
        {
            java.text.NumberFormat nf = NumberFormat.getNumberInstance();
            nf.setGroupingUsed(false);
            
            if(!Double.isNaN(res) && res < 1)
            {
                int p = NumUtil.calculateP(res);
                nf.setMaximumFractionDigits(p);
            }
            else
            {
                nf.setMaximumFractionDigits(8); 
            }
            return nf.format(value);
        }

        // %d needs an integral argument, so the value is truncated and sent to the long overload:
        // "Decimal %d" on 7.9 gives "7".
        char c = f.charAt(f.length() - 1);
        if (c == 'd')
        {
            return format((long)value, fmt);
        }

        Formatter ft = new Formatter(Locale.ENGLISH);
        String s = ft.format(f, Double.valueOf(value)).toString();
        ft.close();
        return s;

    }

    // / Helpers
    // / 
    
    private static String formatBin(String fmt, long value)
    {
        // Width is given as %<w>z
        int w = fmt.indexOf('%');
        // Example: "%16z" parses 16 as the width, and a missing '%' means no padding.
        if (w >= 0)
        {
            int n = fmt.indexOf('z'); // w is dec number terminated with z
            String s = fmt.substring(w + 1, n);
            try
            {
                w = Integer.parseInt(s);
            }
            catch (NumberFormatException e)
            {
            }
        }
        else
        {
            w = 0;
        }

        // The mask starts at the sign bit and moves right with an unsigned shift, so it visits all
        // 64 bits and reaches 0. A signed shift would stay negative and never end. Leading zeros
        // are skipped until the first 1, so 5 gives "101", a negative value gives all 64 digits,
        // and 0 gives no digits.
        StringBuffer sb = new StringBuffer(64);
        long m;
        boolean keep = false;
        for (m = Long.MIN_VALUE; m != 0; m >>>= 1)
        {
            if ((value & m) == 0)
            {
                if (keep)
                {
                    sb.append('0');
                }
            }
            else
            {
                keep = true;
                sb.append('1');
            }
        }

        int l = sb.length();
        // The width only pads on the left and never truncates: 5 with width 8 gives "00000101",
        // and 0 with width 4 gives "0000".
        if (w > l)
        {
            int r = w - l;
            StringBuffer sb2 = new StringBuffer(r);
            for (int i = 0; i < r; ++i)
            {
                sb2.append('0');
            }
            sb2.append(sb);
            return sb2.toString();
        }

        return sb.toString();
    }

    /**
     * Formatter's integral conversions take Byte, Short, Integer, Long and BigInteger but not the
     * atomic types, so atomics become Long. Non-integral values also become Long through
     * longValue, so 3.7 becomes 3.
     */
    private static Object integralArg(Number value)
    {
        if (value instanceof AtomicInteger || value instanceof AtomicLong || !isIntegral(value))
        {
            return Long.valueOf(value.longValue());
        }
        return value;
    }

    /**
     * Only a prefix at index 0 is changed, so a negative BigInteger printed as "-0X1F" stays as it
     * is.
     */
    private static String lowerHexIndicator(String text)
    {
        String s = text;
        if (s.startsWith("0X")) //$NON-NLS-1$
        {
            s = "0x" + s.substring(2); //$NON-NLS-1$
        }
        return s;
    }

    /**
     * Scientific notation with optional fraction digits taken from res, then widened by the
     * value's order of magnitude. For example, if calculateP returns 2 and calculateOOM returns 3,
     * the pattern is "0.#####E0", and 12345.0 prints "1.2345E4".
     */
    private static String formatSci(double value, double res)
    {
        DecimalFormat numFmt = null;
        int optFraction = 0;

        if(!Double.isNaN(res) && res < 1)
        {
            optFraction = NumUtil.calculateP(res);
        }
        
        /* Start with the min fractional length */
        int oom = NumUtil.calculateOOM(value);
        if (oom < 0)
        {
            // For negative magnitudes, the res-based count is raised to at least the magnitude's
            // absolute value, not added to it.
            optFraction = Math.max(-1 * oom, optFraction);
        }
        else if (oom >= 0)
        {
            optFraction += oom;
        }
        // NumberFormat.getInstance uses the default locale, so the mantissa separator follows it.
        numFmt = (DecimalFormat) NumberFormat.getInstance();
        numFmt.applyPattern(sciPattern(0, optFraction));

        return numFmt.format(value);
    }

    /**
     * Builds the pattern "0.", then minFraction required zeros, then optFraction optional '#'
     * digits, then "E0": sciPattern(0, 3) gives "0.###E0".
     */
    private static String sciPattern(int minFraction, int optFraction)
    {
        StringBuffer sb = new StringBuffer("0."); //$NON-NLS-1$
        for (int i = 0; i < minFraction; ++i)
        {
            sb.append('0');
        }
        for (int i = 0; i < optFraction; ++i)
        {
            sb.append('#');
        }

        sb.append("E0"); //$NON-NLS-1$

        return sb.toString();
    }

    /**
     * Rewrites E notation into caret form. "1.5E3" becomes "1.5x10^3", "2.0e+01" becomes "2.0x10",
     * "1E-5" becomes "10^-5", and "3E0" becomes "3". Text with no 'E' or 'e' after its first
     * character is returned unchanged.
     */
    public static String exp2Superscript(String text)
    {
        String s = text;
        int eIndex = s.indexOf('E');
        if (eIndex < 0)
        {
            eIndex = s.indexOf('e');
        }
        if (eIndex > 0)
        {
            String front = s.substring(0, eIndex);
            String order = s.substring(eIndex + 1);
            // A mantissa of exactly "1" or "1." is dropped, leaving only the power of ten.
            if (!(front.equals("1") || front.equals("1."))) //$NON-NLS-1$ //$NON-NLS-2$
            {
                s = front;
            }
            else
            {
                s = ""; //$NON-NLS-1$
            }
            if (order.startsWith("+")) //$NON-NLS-1$
            {
                order = order.substring(1);
            }
            // Only one leading zero is removed, and only when no sign remains, so "1.5E-05" keeps
            // "-05".
            if (order.startsWith("0")) //$NON-NLS-1$
            {
                order = order.substring(1);
            }
            if (s.length() == 0)
            {
                s = "10^" + order; //$NON-NLS-1$
            }
            else if (order.equals("1")) //$NON-NLS-1$
            {
                s += "x10"; //$NON-NLS-1$
            }
            else if (!order.equals("0")) //$NON-NLS-1$
            {
                s += "x10^" + order; //$NON-NLS-1$
            }
        }
        return s;
    }

    /**
     * Only a lowercase "0x" prefix means hex. It is parsed through BigInteger, and intValue keeps
     * the low 32 bits, so "0xFFFFFFFF" gives -1 instead of failing. Decimal text goes to
     * Integer.parseInt, which throws NumberFormatException on overflow or on "0X".
     */
    public static int parseInt(String v)
    {
        if (v.startsWith("0x")) //$NON-NLS-1$
        {
            return new BigInteger(v.substring(2), 16).intValue();
        }
        return Integer.parseInt(v);
    }

    /**
     * Same rules at 64 bits: "0xFFFFFFFFFFFFFFFF" gives -1.
     */
    public static long parseLong(String v)
    {
        if (v.startsWith("0x")) //$NON-NLS-1$
        {
            return new BigInteger(v.substring(2), 16).longValue();
        }
        return Long.parseLong(v);
    }

    /**
     * The text is always read as hex, with or without the "0x" prefix: "ff" and "0xff" both give
     * 255.
     */
    public static long parseHex(String v)
    {
        if (v.startsWith("0x")) //$NON-NLS-1$
        {
            return new BigInteger(v.substring(2), 16).longValue();
        }
        return new BigInteger(v, 16).longValue();
    }

    /**
     * 
     * @param value
     *            - Input string to be shortened
     * @param maxChars
     *            - The maximum number of characters to be returned
     * @param pattern
     *            - 0 = Beginning, 1 = Middle, 2 = End
     * @return
     */
    public static String getShortForm(String value, int maxChars, int pattern)
    {
        String result;

        if(value == null)
        {
            return value;
        }
        
        int c = value.length();
        int max = maxChars;
        
        // A negative maxChars means no limit, so the value comes back whole.
        if(max < 0)
        {
            max = c;
        }
        
        /*
         * If # char <= max characters allowed,
         * leave the string alone.
         */
        if (c <= max)
        {
            return value;
        }

        result = value;
        /*
         * String should be shrunk
         */
        if (pattern == 1)
        {
            // Middle text
            int f = (c - max) / 2; // ...beginning upto f
            // maxChars counts the kept characters, and the ellipses are added on top. For a
            // 10-character value with max 4, f is 3 and t is 7, so characters 3 to 6 are kept
            // between "..." marks, 10 characters in all.
            int t = Math.min(f + max, c); // end ...upto min(f + max, c)
            result = "..." + value.substring(f, t) + "..."; //$NON-NLS-1$ //$NON-NLS-2$
        }
        else if (pattern == 2)
        {
            // End text
            result = "..." + value.substring(c - max, c); //$NON-NLS-1$
        }
        else
        // Beginning text
        {
            // Any pattern other than 1 or 2 keeps the beginning: "abcdefgh" with max 3 gives
            // "abc...".
            result = value.substring(0, max) + "..."; //$NON-NLS-1$
        }
        return result;
    }

}
