/*
 * Returns the larger operand; ties and any NaN comparison yield the right operand.
 */
package com.drarorel.tika.asp.words;

final class MaxOperator implements BinaryOperator
{
    @Override
    public final double apply(double left, double right)
    {
        return (left > right) ? left : right;
    }
}
