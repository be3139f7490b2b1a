package com.drarorel.tika.asp.words.internal;

/**
 * Pairs a collection type with the type of its elements, for binding data sources.
 * Takes a raw Class, so no generic type check happens at the call.
 */
interface TypeResolver {
    /** Whether the type is an element of the collections this resolver handles. */
    boolean isAssignable(Class type);

    /** Whether the type is one of the collections this resolver handles. */
    boolean isSubtype(Class type);

    /** The collection type. */
    Class getBaseType();

    /** The element type. */
    Class getTargetType();
}
