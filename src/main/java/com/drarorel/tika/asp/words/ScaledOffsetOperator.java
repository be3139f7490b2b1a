/*
 * Implements the postfix percent operator as a Converter. convert pops one operand from the value
 * stack and returns the result instead of leaving it to the stack.
 */
package com.drarorel.tika.asp.words;

/**
 * The percent sign of a field formula, written after its number: 50% is 0.5. It takes the number
 * on top of the value stack and binds tighter than any other operator, so 2*50% is 1 and -50% is
 * -0.5. An error operand passes through unchanged; any other operand that is not a number gives a
 * syntax error.
 */
final class ScaledOffsetOperator extends NodeState implements Converter
{
    @Override
    public final Value convert(ValueStack source)
    {
        Value arg = source.pop();
        // An operand whose isNullValue is true is returned exactly as popped.
        if (arg.isNullValue())
            return arg;
        if (!(arg instanceof NumberValue))
            return ErrorValue.syntaxError();

        // Dividing by 100 moves the decimal point two places, so two more places are kept.
        NumberValue number = (NumberValue) arg;
        // Example: 12.5 held with 1 decimal place gives 0.125 with 3, and create also receives the
        // original number.
        return NumberValue.create(number, number.asDouble() / 100.0, number.getDecimalPlaces() + 2);
    }

    @Override
    final int getType()
    {
        return 0;
    }

    @Override
    final boolean isTable()
    {
        return true;
    }
}
