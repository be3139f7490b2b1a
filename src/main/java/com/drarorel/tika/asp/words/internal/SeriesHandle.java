/*
 * Turns a foreach header into the items to loop over. items() evaluates the source expression and
 * normalises the result into an Iterable, while the variable is kept for the caller to bind each
 * item to.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.Collections;

/**
 * The header of a foreach tag, as in [item in persons] or [persons]: the sequence expression and
 * the variable that takes each item in turn (unnamed when the header gives no name; the item's
 * members are then read by their own names).
 */
final class SeriesHandle {
    private final NamedValue variable;
    private final EvaluableNode source;

    SeriesHandle(NamedValue variable, EvaluableNode source) {
        this.variable = variable;
        this.source = source;
    }

    NamedValue getVariable() {
        return variable;
    }

    EvaluableNode getSource() {
        return source;
    }

    /**
     * The items of the sequence for this run; null gives no items, and a single object that is
     * not a sequence is one item.
     */
    Iterable<?> items() throws Exception {
        // The expression is evaluated on every call, so each run sees the current value rather
        // than a cached one.
        Object value = source.evaluateValue();
        if (value == null)
            return Collections.emptyList();
        // A data table and the like become their sequence of rows.
        value = BindingResolver.wrapDataSource(value);
        if (value instanceof Iterable)
            return (Iterable<?>) value;
        // Only reference arrays match Object[]; a primitive array such as int[] falls through and
        // becomes a single item.
        if (value instanceof Object[])
            return java.util.Arrays.asList((Object[]) value);
        return Collections.singletonList(value);
    }
}
