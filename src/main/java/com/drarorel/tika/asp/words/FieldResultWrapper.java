/*
 * Wraps an already computed Value as an ExprHolder; getValue returns it unchanged, and getRange
 * always gives null.
 */
package com.drarorel.tika.asp.words;

final class FieldResultWrapper
        implements ExprHolder {
    private Value result;

    FieldResultWrapper(Value value) {
        this.result = value;
    }

    @Override
    public final Value getValue() {
        return this.result;
    }

    @Override
    public final CursorRange getRange() {
        return null;
    }
}
