/*
 * Pops two operands for a binary field formula operator, checks them in a fixed order and passes
 * two numbers to the subclass's combine.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.StringUtil2;

/**
 * Base for the binary operators of a field formula, which take two numeric operands from the
 * value stack. The operand popped second is the left one.
 */
abstract class LengthResolver extends NodeState implements Converter
{
    /**
     * Subclasses only compute from two numbers; errors, text and other kinds are handled before it
     * is called.
     */
    protected abstract Value combine(NumberValue left, NumberValue right);

    LengthResolver()
    {
    }

    @Override
    public final Value convert(ValueStack source)
    {
        // An error operand is returned as is, before any type check.
        Value right = source.pop();
        if (right.isNullValue())
            return right;
        // A text operand on top is reported before the second operand is popped, so that operand
        // stays on the stack.
        StringResult rightText = NodeUtils.safeCast(right, StringResult.class);
        if (rightText != null)
            return textOperandError(rightText);

        // Operands are pushed in order, so for 5 - 3 the 3 comes off first as right and the 5
        // second as left.
        Value left = source.pop();
        if (left.isNullValue())
            return left;
        StringResult leftText = NodeUtils.safeCast(left, StringResult.class);
        if (leftText != null)
            return textOperandError(leftText);

        // Operands that are neither text nor number give 0 instead of an error.
        NumberValue rightNumber = NodeUtils.safeCast(right, NumberValue.class);
        // These checks come after the error and text checks, so an operand of another kind yields
        // 0 only when neither operand is an error or text.
        if (rightNumber == null)
            return new NumberValue(0.0d);
        NumberValue leftNumber = NodeUtils.safeCast(left, NumberValue.class);
        if (leftNumber == null)
            return new NumberValue(0.0d);
        return combine(leftNumber, rightNumber);
    }

    /**
     * A text operand is an error: a syntax error if it starts with a digit, otherwise an undefined
     * bookmark.
     */
    private static ErrorValue textOperandError(StringResult text)
    {
        // "12abc" gives a syntax error and "Total" an undefined bookmark named Total; empty text
        // has no first character to test and gives an undefined bookmark.
        if (StringUtil2.isNotEmpty(text.asString()) && Character.isDigit(text.asString().charAt(0)))
            return ErrorValue.syntaxError();
        return ErrorValue.undefinedBookmark(text.asString());
    }
}
