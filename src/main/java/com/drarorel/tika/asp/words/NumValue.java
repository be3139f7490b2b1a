/*
 * Stores one coordinate as text that may be a number, a measurement or an expression. evaluate
 * turns it into a double on demand, using a lookup only for the expression case.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.StringUtil2;

/**
 * 数值
 */
final class NumValue
        implements Cloneable {
    /**
     * 初始化值（数字.
     */
    NumValue(double value) {
        this.value = IntParser.formatDouble(value);
    }

    /**
     * 初始化值（表达式.
     */
    NumValue(String value) {
        // Text that StringUtil2.isNotEmpty rejects is stored as "0".
        if (!StringUtil2.isNotEmpty(value)) {
            this.value = "0";
        } else {
            this.value = value;
        }
    }

    /**
     * 复制.
     */
    final NumValue copy() {
        return (NumValue) memberwiseClone();
    }

    /**
     * 评估.
     */
    final double evaluate(DoubleLookup lookup) {
        // Tries a plain number first, then a measurement, and only then the expression evaluator,
        // which is the one step that uses lookup. NaN from a parser means that form did not match.
        double doubleQ = IntParser.parseDouble(this.value);
        if (!Double.isNaN(doubleQ)) {
            return doubleQ;
        }

        doubleQ = XmlReader.parseMeasureDouble(this.value, null);
        if (!Double.isNaN(doubleQ)) {
            return doubleQ;
        }

        return ExpressionEvaluator.evaluate(this.value, lookup);
    }

    /**
     * 值表达式.
     */
    final String getValue() {
        return this.value;
    }

    private String value;

    private Object memberwiseClone() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
