/*
 * Folds a list of result values into one number, using hooks that subclasses override to set the
 * starting value, how each value and the final count change the accumulator, and how blanks are
 * handled. The result keeps the largest decimal-place count seen among the inputs. The hook
 * defaults leave a running value of 0.0 unchanged, so the result depends on the overrides.
 */
package tika.words;

import tika.words.internal.NullableDouble;

abstract class ValueAggregator extends FormulaGroup
{
    @Override
    protected final ResultValue combine(ValueList arguments)
    {
        NullableDouble acc = initialAccumulator();
        int argCount = 0;
        int decimalPlaces = 0;
        for (ResultValue original : arguments)
        {
            ResultValue value = original;
            // Values of type 9 are replaced by emptyItem() before any other test.
            if (value.getType() == 9)
                value = emptyItem();
            // Type 0 values add nothing to the total, but they still count toward argCount when
            // countsEmpty() is true, which is the default.
            if (value.getType() == 0)
            {
                if (countsEmpty())
                    argCount++;
                continue;
            }
            else
                argCount++;
            // Any value that is not a FormattedNumber stops the whole combine with a syntax error,
            // even after other values were added.
            if (!(value instanceof FormattedNumber))
                return ErrorToken.syntaxError();
            decimalPlaces = accumulateMax(decimalPlaces,
                (FormattedNumber)value);
            acc = accumulateValue(acc, value.asDouble());
        }
        // If the count hook leaves the accumulator without a value, ZeroTag.INSTANCE is returned
        // instead of a number.
        if ((acc = accumulateCount(acc, argCount)).hasValue())
        {
            double d = acc.getValue();
            return FormattedNumber.fromList(arguments, 
                d, decimalPlaces);
        }
        else
            return ZeroTag.INSTANCE;
    }

    /**
     * The default leaves the accumulator unchanged; subclasses supply the actual fold.
     */
    protected NullableDouble accumulateValue(NullableDouble acc, double value)
    {
        return acc;
    }

    protected int accumulateMax(int decimalPlaces, 
        FormattedNumber number)
    {
        return Math.max(decimalPlaces, number.getDecimalPlaces());
    }

    /**
     * The default ignores the count; a subclass can use it, for example to divide the sum.
     */
    protected NullableDouble accumulateCount(NullableDouble acc, int argCount)
    {
        return acc;
    }

    protected NullableDouble initialAccumulator()
    {
        return new NullableDouble(0.0);
    }

    protected ResultValue emptyItem()
    {
        return ZeroTag.INSTANCE;
    }

    protected boolean countsEmpty()
    {
        return true;
    }

    @Override
    final boolean isOptional()
    {
        return true;
    }

    /**
     * At least one argument is required, with Integer.MAX_VALUE as the upper limit.
     */
    @Override
    protected final int minCount()
    {
        return 1;
    }

    @Override
    protected final int maxCount()
    {
        return Integer.MAX_VALUE;
    }

    @Override
    protected final boolean acceptsType(int type)
    {
        return true;
    }
}
