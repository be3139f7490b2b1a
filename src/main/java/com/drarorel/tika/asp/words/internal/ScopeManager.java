/*
 * Declares handler registration and five queries, each matching one ScopeFactory method. The two
 * dispatch overloads match the two create calls on nodes; resolve matches create with a context,
 * resolveSimple matches create without one, and resolveAlt matches createAlt. Unlike the handler
 * methods, none of the queries takes a ScopeContext.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Keeps a set of ScopeFactory handlers and asks each of them in turn. Every dispatch or resolve
 * yields the single answer given, or null when no handler or more than one answers.
 */
interface ScopeManager {
    void add(ScopeFactory factory);

    void add(ScopeFactory[] factories);

    void removeHandler(ScopeFactory factory);

    /**
     * Applies the named operation to the source with the given arguments.
     */
    EvaluableNode dispatch(EvaluableNode source, String text, EvaluableNode[] sources);

    /**
     * Reads the named member of the source.
     */
    EvaluableNode dispatch(EvaluableNode source, String text);

    /**
     * The element type description of a collection type description.
     */
    ValueHolder resolve(ValueHolder holder);

    /**
     * The collection type description of an element type description.
     */
    ValueHolder resolveSimple(ValueHolder holder);

    /**
     * The normalized collection type description of a type description.
     */
    ValueHolder resolveAlt(ValueHolder holder);
}
