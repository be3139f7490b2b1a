/*
 * Returns b when a is strictly positive and c otherwise. Zero, negative values and NaN all select
 * c, since NaN > 0 is false.
 */
package com.drarorel.tika.asp.words;

final class SignSelector implements TernaryOperator {
    @Override
    public final double combine(final double a, final double b, final double c) {
        if (a > 0) {
            return b;
        } else {
            return c;
        }
    }
}
