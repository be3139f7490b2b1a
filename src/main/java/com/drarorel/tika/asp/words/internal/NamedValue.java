package com.drarorel.tika.asp.words.internal;

/**
 * A named variable of a template expression whose value is assigned while the template runs
 * (for example by SetValueAction), and can be cleared again.
 */
interface NamedValue
{
    /** The name of the variable. */
    String getName();

    /** Assigns the value of the variable. */
    void setValue(Object value);

    /** Clears the assigned value, so that the variable is unset again. */
    void reset();

    /** The value the variable has when it is a constant, or null. */
    Object getConstantValue();
}
