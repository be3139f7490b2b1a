/*
 * Token holding a number's source text together with its parsed double value.
 */
package com.drarorel.tika.asp.words;

final class NumericTerm extends Token {
private double value;
    NumericTerm(String text, double value) {
        super(text, 2);
        this.value = value;
    }

    final double getValue() {
        return this.value;
    }
}
