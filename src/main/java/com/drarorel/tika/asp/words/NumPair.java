/*
 * Holds an x and y pair of NumValue expressions, built from strings, numbers or zero.
 */
package com.drarorel.tika.asp.words;

/**
 * 坐标
 */
final class NumPair
        implements Cloneable {
    /**
     * 坐标xy构造.
     */
    NumPair(String x, String y) {
        this.x = new NumValue(x);
        this.y = new NumValue(y);
    }

    /**
     * 坐标xy构造.
     */
    NumPair(double x, double y) {
        this.x = new NumValue(x);
        this.y = new NumValue(y);
    }

    /**
     * 坐标xy构造.
     */
    NumPair() {
        this.x = new NumValue(0.0);
        this.y = new NumValue(0.0);
    }

    /**
     * 复制.
     */
    final NumPair copy() {
        // Object.clone copies fields by reference, so both values are replaced with their own
        // copies to keep the copy from sharing them with this pair.
        NumPair copy = (NumPair) memberwiseClone();

        copy.x = this.x.copy();
        copy.y = this.y.copy();

        return copy;
    }

    /**
     * X坐标
     */
    final NumValue getX() {
        return this.x;
    }

    private NumValue x;

    /**
     * Y坐标
     */
    final NumValue getY() {
        return this.y;
    }

    private NumValue y;

    private Object memberwiseClone() {
        try {
            // NumPair implements Cloneable, so this catch is not expected to run; it only wraps
            // the checked exception.
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
