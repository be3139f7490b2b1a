package com.drarorel.tika.asp.words.internal;

/**
 * A custom handler asked by ScopeManager. Each method returns null when the handler does not
 * handle the given source or type description.
 */
interface ScopeFactory {
    /**
     * Applies the named operation to the source with the given arguments.
     */
    EvaluableNode create(EvaluableNode source, String text, EvaluableNode[] sources, ScopeContext owner);

    /**
     * Reads the named member of the source.
     */
    EvaluableNode create(EvaluableNode source, String text);

    /**
     * The element type description of a collection type description.
     */
    ValueHolder create(ValueHolder holder, ScopeContext owner);

    /**
     * The collection type description of an element type description.
     */
    ValueHolder create(ValueHolder holder);

    /**
     * The normalized collection type description of a type description.
     */
    ValueHolder createAlt(ValueHolder holder, ScopeContext owner);
}
