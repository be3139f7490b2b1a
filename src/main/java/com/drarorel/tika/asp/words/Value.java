/*
 * Base for values that convert to themselves. getType identifies the kind of value. The layout and
 * format hooks default to null, and tryGetDouble defaults to failure. asDouble, asBoolean and
 * asString throw IllegalStateException, so subclasses override what they support.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.ref.RefDouble;

abstract class Value implements Converter
{
    @Override
    public final Value convert(ValueStack vs) {
        return this;
    }

    abstract int getType();

    ValueFlagPair layout(ImmutableText text, boolean formatNull,
        boolean numberedHeadingAware, IFieldResultFormatter rff) {
        return null;
    }

    String format(String s, int fieldType, IFieldResultFormatter rff) {
        return null;
    }

    /**
     * The default reports no numeric form but still sets dValue to 0.0, so callers always read a
     * defined number.
     */
    boolean tryGetDouble(RefDouble dValue) {
        dValue.set(0.0);
        return false;
    }

    /**
     * Callers must know the value supports this conversion, since the base throws
     * IllegalStateException.
     */
    double asDouble() {
        throw new IllegalStateException();
    }

    boolean asBoolean() {
        throw new IllegalStateException();
    }

    String asString() {
        throw new IllegalStateException();
    }

    /**
     * Type 8 marks the null value.
     */
    final boolean isNullValue() {
        if (getType() == 8)
            return true;
        return false;
    }

    Value() { }
}
