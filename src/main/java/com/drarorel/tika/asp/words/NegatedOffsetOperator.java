/*
 * Operator token that is both an entry on FormulaParser's operator stack and a Converter working
 * on the value stack. Its type 1 and its two true predicates mark it as a prefix operator taking
 * one operand.
 */
package com.drarorel.tika.asp.words;

/**
 * The unary minus of a field formula: negates the number on top of the value stack. An error
 * operand passes through unchanged; any other operand that is not a number gives a syntax error.
 * The instance FormulaParser emits after a parenthesised group under a pending sign also marks its
 * result to show trailing zeros.
 */
final class NegatedOffsetOperator extends NodeState implements Converter
{
    NegatedOffsetOperator()
    {
        this(false);
    }

    NegatedOffsetOperator(boolean trailingZeros)
    {
        this.trailingZeros = trailingZeros;
    }

    @Override
    public final Value convert(ValueStack source)
    {
        Value arg = source.pop();
        // A value for which isNullValue is true is returned as popped, not negated.
        if (arg.isNullValue())
            return arg;
        if (!(arg instanceof NumberValue))
            return ErrorValue.syntaxError();

        NumberValue number = (NumberValue) arg;
        // The sign flips and the decimal places are kept, so 2.50 held with 2 places gives -2.5
        // with 2 places.
        NumberValue result = NumberValue.create(number, -number.asDouble(), number.getDecimalPlaces());
        if (trailingZeros)
            result.setTrailingZeros(true);
        return result;
    }

    @Override
    final int getType()
    {
        return 1;
    }

    @Override
    final boolean isParagraph()
    {
        return true;
    }

    @Override
    final boolean isTable()
    {
        return true;
    }

    private final boolean trailingZeros;
}
