/*
 * Holds a numeric field value together with hints for turning it back into text: decimal places,
 * three formatting flags and a flag for trailing non-digit text. Values come from a double, from
 * parse on user text, or from formula text that is evaluated on demand through
 * ExpressionEvaluator. The create methods build a value from a result and merge in the flags of
 * the values it was computed from, so a number derived from grouped input keeps its grouping.
 * asString hands the value, flags and decimal places to IntParser.formatValue, while layout
 * formats the value with an explicit format.
 */
package com.drarorel.tika.asp.words;


import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.StreamUtil;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import com.drarorel.tika.asp.words.ref.RefBoolean;
import com.drarorel.tika.asp.words.ref.RefDouble;

class NumberValue extends Value
{
    /**
     * Decimal places are counted from the value's invariant text, so 3.25 gives "3.25" and a count
     * of 2. Text without a '.' gives 0.
     */
    NumberValue(double value) {
        this.value = value;
        this.text = IntParser.formatDouble(value);
        final String invariant = IntParser.toInvariantString(value);
        final int index = invariant.indexOf('.');
        int decimalPlaces = 0;
        if (index != -1) {
            decimalPlaces = invariant.substring(index + 1).length();
        }
        this.decimalPlaces = decimalPlaces;
    }
    
    /**
     * A value given as formula text, evaluated when read. Empty text is stored as "0", so there is
     * always an expression to evaluate.
     */
    NumberValue(String text) {
        if (StringUtil2.isNotEmpty(text)) {
            this.text = text;
        } else {
            this.text = "0";
        }
    }

    /**
     * Used only by parse. text stays null, so getText returns null for parsed values.
     */
    private NumberValue(final double value, final boolean leadingZero, final boolean useGrouping, final int decimalPlaces, final boolean rounded) {
        this.value = value;
        this.leadingZero = leadingZero;
        this.useGrouping = useGrouping;
        this.decimalPlaces = decimalPlaces;
        this.rounded = rounded;
    }
    
    /**
     * Passing -1 keeps the decimal places counted from value itself.
     */
    static NumberValue create(final Value inherited, final double value) {
        final ExpressionValueList values = new ExpressionValueList();
        values.add(inherited);
        return build(values, value, -1);
    }
    
    static NumberValue create(final Value inherited, final double value, final int decimalPlaces) {
        final ExpressionValueList values = new ExpressionValueList();
        values.add(inherited);
        return build(values, value, decimalPlaces);
    }
    
    static NumberValue create(final Value inherited1, final Value inherited2, final double value, final int decimalPlaces) {
        final ExpressionValueList values = new ExpressionValueList();
        values.add(inherited1);
        values.add(inherited2);
        return build(values, value, decimalPlaces);
    }
    
    static NumberValue create(final ExpressionValueList inheritedValues, final double value, final int decimalPlaces) {
        return build(inheritedValues, value, decimalPlaces);
    }
    
    /**
     * A non-negative decimalPlaces overrides the counted one. Flags from the inherited values are
     * then OR-ed in, so any numeric source with a flag set passes it on.
     */
    private static NumberValue build(final ExpressionValueList inheritedValues, final double value, int decimalPlaces) {
        final NumberValue numberValue = new NumberValue(value);
        if (decimalPlaces >= 0) {
            numberValue.decimalPlaces = decimalPlaces;
        }
        for (final Value inherited : inheritedValues) {
            numberValue.mergeFlags(inherited);
        }
        return numberValue;
    }
    
    /**
     * Only values of type 3, the type NumberValue reports, are merged. The rounded flag and
     * decimal places are not taken over.
     */
    private void mergeFlags(final Value value) {
        if (value.getType() != 3) {
            return;
        }
        final NumberValue numberValue = (NumberValue)value;
        if (numberValue.leadingZero) {
            this.leadingZero = true;
        }
        if (numberValue.useGrouping) {
            this.useGrouping = true;
        }
        if (numberValue.trailingZeros) {
            this.trailingZeros = true;
        }
    }
    
    static NumberValue parse(String text) {
        if (!StringUtil2.isNotEmpty(text)) {
            return null;
        }
        boolean negative = false;
        // Only a '-' followed by more text is taken as a sign; the sign is applied again after
        // parsing.
        if (text.length() > 1 && text.charAt(0) == '-') {
            text = text.substring(1, 1 + (text.length() - 1));
            negative = true;
        }
        // Grouping is detected before currency removal and stored as the useGrouping flag.
        final boolean hasGroupSeparator = text.indexOf(IntParser.getGroupSeparator()) != -1;
        final RefBoolean refBoolean = new RefBoolean(false);
        final String stripped = stripCurrency(text, refBoolean);
        // This local-currency flag is what the private constructor stores in leadingZero.
        final boolean hadLocalCurrency = refBoolean.get();
        final int percentIndex = stripped.indexOf('%');
        final boolean isPercent = percentIndex != -1;
        final double multiplier = isPercent ? 0.01 : 1.0;
        final boolean hasTrailingLiteral = hasTrailingLiteral(stripped);
        final String trimmed = MessageFormatter.trim(stripped);
        if (isPercent && trimmed.length() != percentIndex) {
            return null;
        }
        int decimals = countDecimals(trimmed);
        if (isPercent) {
            // Dividing by 100 moves the decimal point two places, so a percent written with 1
            // decimal, such as 12.5, becomes 0.125 with 3.
            decimals += 2;
        }
        if (!hasValidGrouping(trimmed)) {
            return null;
        }
        // If the strict parse yields NaN, the lenient parse gets a second try. null is returned
        // only when both give NaN.
        double number = IntParser.parseDouble(trimmed);
        if (Double.isNaN(number)) {
            number = IntParser.parseDoubleLenient(trimmed);
        }
        if (!Double.isNaN(number)) {
            double signed = number;
            if (negative) {
                signed = -number;
            }
            return new NumberValue(multiplier * signed, hadLocalCurrency, hasGroupSeparator, decimals, hasTrailingLiteral);
        }
        return null;
    }
    
    /**
     * Scans from the end, skipping whitespace and '%'; a non-digit met before any digit counts as
     * a trailing literal. For example, "5 kg" gives true and "5 %" gives false, and text with
     * neither kind of character gives false.
     */
    private static boolean hasTrailingLiteral(final String s) {
        for (int i = s.length() - 1; i >= 0; --i) {
            final char c = s.charAt(i);
            if (Character.isDigit(c)) {
                return false;
            }
            if (!StringUtil2.isWhitespace(c) && c != '%') {
                return true;
            }
        }
        return false;
    }
    
    // Group separators must be evenly spaced and may not follow the decimal separator.
    private static boolean hasValidGrouping(final String s) {
        // A group size of 0 turns the check off.
        final int groupSize = IntParser.getGroupSize();
        if (groupSize == 0) {
            return true;
        }
        final char groupSeparator = IntParser.getGroupSeparator();
        final char decimalSeparator = IntParser.getDecimalSeparator();
        int index = s.indexOf(groupSeparator);
        if (index == -1) {
            return true;
        }
        while (true) {
            // Each later separator must sit groupSize + 1 characters after the one before it. With
            // size 3 and ',', "1,234,567" passes (positions 1 and 5) while "1,23,456" fails (1 and
            // 4); digits before the first separator are not counted.
            final int index2 = s.indexOf(groupSeparator, index + 1);
            if (index2 == -1) {
                break;
            }
            if (index2 - index != groupSize + 1) {
                return false;
            }
            index = index2;
        }
        final int index3;
        if ((index3 = s.indexOf(decimalSeparator)) == -1) {
            return true;
        }
        // The decimal separator must follow the last group separator by exactly groupSize + 1.
        // With ',' and '.', "1,234.5" passes (5 minus 1 is 4) but "1,23.4" fails (4 minus 1 is 3).
        if (index3 < index) {
            return false;
        }
        if (index3 - index != groupSize + 1) {
            return false;
        }
        return true;
    }
    
    /**
     * Counts every character after the first decimal separator, so with '.', "3.250" gives 3, and
     * any trailing text is counted as well.
     */
    private static int countDecimals(final String s) {
        final int index = s.indexOf(IntParser.getDecimalSeparator());
        if (index == -1) {
            return 0;
        }
        return s.length() - index - 1;
    }
    
    // Removes the local currency symbol, or else the first known one that occurs.
    private static String stripCurrency(final String s, final RefBoolean refBoolean) {
        // The text is normalized first, and the normalized form is returned even when no symbol is
        // found. Every occurrence of the matched symbol is removed.
        final String value = IntParser.normalize(s);
        final String withoutLocal;
        if (!MessageFormatter.areEqual(withoutLocal = StringUtil2.removeAll(value, IntParser.getCurrencySymbol()), value)) {
            refBoolean.set(true);
            return withoutLocal;
        }
        refBoolean.set(false);
        // Symbols are tried in array order, so "C$5" loses the whole "C$" rather than leaving a
        // stray "C".
        final String[] currencySymbols = NumberValue.currencySymbols;
        for (int length = currencySymbols.length, i = 0; i < length; ++i) {
            final String s2;
            if (!MessageFormatter.areEqual(s2 = StringUtil2.removeAll(value, currencySymbols[i]), value)) {
                return s2;
            }
        }
        return value;
    }
    
    /**
     * A supplied formatter wins when it returns non-null text, which comes back as plain text with
     * the flag false. Otherwise IntParser formats the number, and the flag is the inverse of
     * formatFlag.
     */
    static ValueFlagPair format(final double number, final ImmutableText formatText, final boolean formatFlag, final boolean extraFlag, final IFieldResultFormatter fieldResultFormatter) {
        com.drarorel.tika.asp.words.internal.NodeUtils.checkNotNull(formatText, "formatText");
        if (fieldResultFormatter != null) {
            final String formatNumeric = fieldResultFormatter.formatNumeric(number, formatText.toText());
            if (formatNumeric != null) {
                return new ValueFlagPair(ImmutableText.ofPlain(formatNumeric), false);
            }
        }
        return new ValueFlagPair((ImmutableText)IntParser.formatNumber(number, formatText, false, formatFlag, extraFlag, TextFactory.INSTANCE), !formatFlag);
    }
    
    @Override
    final ValueFlagPair layout(final ImmutableText formatText, final boolean formatFlag, final boolean extraFlag, final IFieldResultFormatter fieldResultFormatter) {
        return format(this.value, formatText, formatFlag, extraFlag, fieldResultFormatter);
    }
    
    @Override
    final boolean tryGetDouble(final RefDouble refDouble) {
        refDouble.set(this.value);
        return true;
    }
    
    @Override
    final double asDouble() {
        return this.value;
    }
    
    @Override
    final boolean asBoolean() {
        // Any non-zero value, NaN included, counts as true.
        return this.value != 0.0;
    }
    
    @Override
    final String asString() {
        return IntParser.formatValue(this.value, this.leadingZero, this.useGrouping, this.decimalPlaces, this.trailingZeros);
    }
    
    @Override
    final int getType() {
        return 3;
    }
    
    final void setTrailingZeros(final boolean trailingZeros) {
        this.trailingZeros = trailingZeros;
    }
    
    final int getDecimalPlaces() {
        return this.decimalPlaces;
    }
    
    final boolean isRounded() {
        return this.rounded;
    }
    
    /**
     * Evaluates the stored formula text; for values built from a double, that text is the
     * formatted number.
     */
    private double evaluate(DoubleLookup valueProvider) {
        return ExpressionEvaluator.evaluate(this.text, valueProvider);
    }

    final double evaluateSafe(DoubleLookup valueProvider) {
        return NodeUtils.normalize(this.evaluate(valueProvider));
    }

    final String getText() {
        return this.text;
    }

    /**
     * Order matters: symbols that contain "$" are listed before "$" itself.
     */
    private static String[] currencySymbols;
    private double value;
    private String text;
    private boolean leadingZero;
    private boolean useGrouping;
    private boolean trailingZeros;
    private int decimalPlaces;
    private boolean rounded;
    
    static {
        NumberValue.currencySymbols = new String[] { "C$", "HK$", "$", "\u20ac", "\u00a5", "\u00a3", "CHF", "kr", "\u0440", "\u20bd" };
    }
}
