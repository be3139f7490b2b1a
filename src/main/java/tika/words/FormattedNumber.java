/*
 * Holds a double together with display flags (currency, grouping, percent, trailing symbol) and a
 * decimal-place count, and implements the ResultValue conversions over it. parse builds one from
 * user text: it strips a leading minus and currency symbols, scales percents by 0.01 and checks
 * group separators against the configured group size. The factories wrap a computed result and OR
 * in the currency, grouping and percent flags of operands of the same kind. asString and format
 * turn the stored state back into text through NumberFormats or a supplied formatter.
 */
package tika.words;

import tika.words.internal.CharUtil;
import tika.words.internal.NumberFormats;
import tika.words.internal.StringUtil;
import tika.words.internal.Strings;
import tika.words.internal.TextSpan;
import gti.cn.tika.words.ref.RefBoolean;
import gti.cn.tika.words.ref.RefDouble;

/**
 * Represents a numeric value with formatting metadata (currency, percent,
 * grouping separators).
 */
class FormattedNumber extends ResultValue
{
    private boolean currency;
    private boolean groupSeparated;
    private boolean percent;
    /**
     * Digits shown after the decimal separator; for parsed percents it is two more than the typed
     * text shows, since the value is scaled by 0.01.
     */
    private int decimalPlaces;
    /**
     * Set only by parse, when a character other than a space or '%' follows the last digit;
     * factory-built values leave it false.
     */
    private boolean suffixed;
    private double value;

    /**
     * Creates a value whose decimal places are taken from its string form.
     *
     * @param value the numeric value
     */
    FormattedNumber(double value)
    {
        this.value = value;
        String str = NumberFormats.doubleToString(value);
        int dotIdx = str.indexOf('.');
        // Counts the characters after the first '.' of the string form, e.g. a string form 12.345
        // gives 3; a form without '.' gives 0.
        decimalPlaces = dotIdx != -1 ? str.substring(dotIdx + 1).length() : 0;
    }

    private FormattedNumber(double value, boolean currency, boolean groupSeparated,
                             int decimalPlaces, boolean trailingSymbol)
    {
        this.value = value;
        this.currency = currency;
        this.groupSeparated = groupSeparated;
        this.decimalPlaces = decimalPlaces;
        this.suffixed = trailingSymbol;
    }

    static FormattedNumber of(ResultValue left, double computed)
    {
        ValueList list = new ValueList();
        list.add(left);
        // -1 tells build to keep the decimal count derived from the result's string form.
        return build(list, computed, -1);
    }

    static FormattedNumber ofWithDecimals(ResultValue left, double computed, int decimalPlaces)
    {
        ValueList list = new ValueList();
        list.add(left);
        return build(list, computed, decimalPlaces);
    }

    static FormattedNumber ofPair(ResultValue left, ResultValue right, double computed, int decimalPlaces)
    {
        ValueList list = new ValueList();
        list.add(left);
        list.add(right);
        return build(list, computed, decimalPlaces);
    }

    static FormattedNumber fromList(ValueList list, double computed, int decimalPlaces)
    {
        return build(list, computed, decimalPlaces);
    }

    private static FormattedNumber build(ValueList list, double result, int decimalPlaces)
    {
        FormattedNumber fn = new FormattedNumber(result);

        // A negative count keeps the constructor's derived decimals; zero or more overrides them.
        if (decimalPlaces >= 0)
            fn.decimalPlaces = decimalPlaces;

        // Flags are OR-ed across operands, so one currency operand makes the result currency;
        // decimals and the suffix flag are not merged.
        for (ResultValue operand : list)
            fn.mergeFlags(operand);

        return fn;
    }

    private void mergeFlags(ResultValue operand)
    {
        // Only operands reporting the type code this class returns from getType are cast; any
        // other operand adds no flags.
        if (operand.getType() != 3)
            return;

        FormattedNumber number = (FormattedNumber) operand;

        if (number.currency)
            currency = true;

        if (number.groupSeparated)
            groupSeparated = true;

        if (number.percent)
            percent = true;
    }

    /**
     * Parses a numeric string with optional formatting (decimal separator, grouping
     * separator, percent, currency symbol). Returns null if the string is not a valid number.
     */
    static FormattedNumber parse(String text)
    {
        if (!StringUtil.isNotEmpty(text))
            return null;

        boolean negative = false;

        // The length check leaves a lone '-' untouched rather than stripping it to empty text; the
        // rest is parsed unsigned and negated at the end.
        if (text.length() > 1 && text.charAt(0) == '-')
        {
            text = text.substring(1, 1 + (text.length() - 1));
            negative = true;
        }

        // Grouping is detected on the sign-free text before any currency symbol is removed.
        boolean groupSeparated = text.indexOf(NumberFormats.getGroupSeparator()) != -1;

        RefBoolean currencyFound = new RefBoolean(false);
        text = stripCurrency(text, currencyFound);

        boolean currency = currencyFound.get();
        boolean percent = false;
        double multiplier = 1.0;
        int percentPos = text.indexOf('%');
        // Checked on the text before trailing trimming.
        boolean suffixed = hasTrailingSymbol(text);

        if (percentPos != -1)
        {
            percent = true;
            text = StringUtil.trimTrailing(text);

            // After trimming, the text's length must equal the index of '%', otherwise the text is
            // rejected.
            if (text.length() != percentPos)
                return null;

            multiplier *= 0.01;
        }
        else
        {
            text = StringUtil.trimTrailing(text);
        }

        int decimalPlaces = countDecimals(text);

        // Scaling by 0.01 adds two digits after the separator, e.g. 12.5% has one typed decimal
        // and yields 0.125 with three.
        if (percent)
            decimalPlaces += 2;

        // Badly placed group separators reject the text before any parsing is tried.
        if (!hasValidGrouping(text))
            return null;

        double parsed = NumberFormats.parseDouble(text);

        // A second parser is tried when the first yields NaN; NaN from both rejects the text.
        if (Double.isNaN(parsed))
            parsed = NumberFormats.parseDoubleFallback(text);

        if (Double.isNaN(parsed))
            return null;

        // The removed sign is applied here, together with the percent multiplier.
        return new FormattedNumber(multiplier * (negative ? -parsed : parsed),
                                   currency, groupSeparated, decimalPlaces, suffixed);
    }

    private static boolean hasTrailingSymbol(String text)
    {
        // Scans from the end: reaching a digit first means no trailing symbol, spaces and '%' are
        // passed over, and any other character counts, e.g. "12 kr" gives true and "12 %" false.
        for (int i = text.length() - 1; i >= 0; i--)
        {
            char c = text.charAt(i);

            if (Character.isDigit(c))
                return false;

            if (!CharUtil.isSpaceChar(c) && c != '%')
                return true;
        }

        return false;
    }

    private static boolean hasValidGrouping(String text)
    {
        int gs = NumberFormats.getGroupSize();

        // A group size of 0 disables the check.
        if (gs == 0)
            return true;

        char sep = NumberFormats.getGroupSeparator();
        char radix = NumberFormats.getDecimalSeparator();
        int firstSep = text.indexOf(sep);

        if (firstSep == -1)
            return true;

        int pos = firstSep;

        // Each gap between consecutive separators must be exactly group size plus one; digits
        // before the first separator are not counted.
        for (int next; (next = text.indexOf(sep, pos + 1)) != -1; pos = next)
        {
            if (next - pos != gs + 1)
                return false;
        }

        int radixPos = text.indexOf(radix);

        if (radixPos == -1)
            return true;

        // With size 3, ',' and '.': "1,234,567.89" passes (gaps 4 and 4), while "12,34.5" fails
        // because the radix sits 3 after the last separator, not 4.
        if (radixPos < pos)
            return false;

        if (radixPos - pos != gs + 1)
            return false;

        return true;
    }

    private static int countDecimals(String text)
    {
        int pos = text.indexOf(NumberFormats.getDecimalSeparator());

        if (pos == -1)
            return 0;

        // Counts every character after the first decimal separator, e.g. with '.' the text "3.250"
        // gives 3.
        return text.length() - pos - 1;
    }

    private static String stripCurrency(String text, RefBoolean hasCurrencyOut)
    {
        String normalized = NumberFormats.normalize(text);
        String withoutSymbol = StringUtil.removeAll(normalized, NumberFormats.getCurrencySymbol());

        // The configured symbol is tried first and is the only one that sets hasCurrencyOut.
        if (!Strings.areEqual(withoutSymbol, normalized))
        {
            hasCurrencyOut.set(true);
            return withoutSymbol;
        }

        hasCurrencyOut.set(false);

        // Only the first listed symbol found is removed, and the flag stays false.
        for (String symbol : currencySymbols)
        {
            String stripped = StringUtil.removeAll(normalized, symbol);

            if (!Strings.areEqual(stripped, normalized))
                return stripped;
        }

        return normalized;
    }

    /**
     * Formats a numeric value using the field result formatter, if available,
     * otherwise formats using the given picture format.
     */
    static SortKey formatValue(double value,
                                                      Text2 pictureFormat,
                                                      boolean percent,
                                                      boolean currency,
                                                      IFieldResultFormatter formatter)
    {
        TextFactory.isEmpty(pictureFormat);

        // A formatter that returns null falls back to the picture-format path.
        if (formatter != null)
        {
            String formatted;

            if ((formatted = formatter.formatNumeric(value, pictureFormat.getText())) != null)
                return new SortKey(Text2.fromString(formatted), false);
        }

        TextSpan span = NumberFormats.formatNumber(value, pictureFormat, false, percent, currency, TextFactory.INSTANCE);
        // The SortKey flag is false for formatter output and for percents, true otherwise.
        return new SortKey((Text2) span, !percent);
    }

    @Override
    final SortKey format(Text2 pictureFormat, boolean percent, boolean currency,
                                       IFieldResultFormatter formatter)
    {
        return formatValue(value, pictureFormat, percent, currency, formatter);
    }

    @Override
    final boolean tryGetNumber(RefDouble result)
    {
        result.set(value);
        return true;
    }

    @Override
    final double asDouble()
    {
        return value;
    }

    @Override
    final boolean asBoolean()
    {
        // Any nonzero value, NaN included, is true.
        return value != 0.0;
    }

    @Override
    final String asString()
    {
        return NumberFormats.toDisplayString(value, currency, groupSeparated, decimalPlaces, percent);
    }

    @Override
    final int getType()
    {
        return 3;
    }

    final void setPercent(boolean value)
    {
        percent = value;
    }

    final int getDecimalPlaces()
    {
        return decimalPlaces;
    }

    final boolean getSuffixed()
    {
        return suffixed;
    }

    /**
     * List order decides which symbol stripCurrency removes when several occur.
     */
    private static String[] currencySymbols = new String[]{
            "$",
            "\u20AC",
            "\u00A5",
            "\u00A3",
            "CHF",
            "C$",
            "kr",
            "HK$",
            "\u0440",
            "\u20BD"
    };
}
