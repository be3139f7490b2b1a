package com.drarorel.tika.asp.words.internal;

/**
 * Implemented by a binding provider whose type defines operators: binds a unary or binary
 * operator applied to values of its type to the member that computes it.
 */
interface OperatorBinder
{
    /**
     * The binding of the unary operator op applied to a value of the given type, or null when
     * the type does not define it.
     */
    Indexer bindUnary(String op, TypeDescriptor type);

    /**
     * The binding of a binary operator for the two operand types, or null. The fallback binder
     * (of the other operand's type, may be null) is tried when this one defines no match.
     */
    Indexer bindBinary(TypeDescriptor left, TypeDescriptor right, OperatorBinder fallback);

    /**
     * As bindBinary, for the operator of the given name.
     */
    Indexer bindNamedBinary(String name, TypeDescriptor left, TypeDescriptor right, OperatorBinder fallback);
}
