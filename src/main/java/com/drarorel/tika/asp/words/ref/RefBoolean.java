package com.drarorel.tika.asp.words.ref;

/// <summary>
/// Helper class for types that support passing by reference.
/// </summary>
public class RefBoolean {
    /**
     * Mutable boolean holder for out-parameters. set stores the value and also returns it, so it
     * can be used inside an expression.
     */
    private boolean value;

    /// <summary>
    /// Construct a reference to a object.
    /// </summary>
    public RefBoolean(boolean value) { this.value = value; }

    /// <summary>
    /// Retrieves a value.
    /// </summary>
    public boolean get() { return this.value; }

    /// <summary>
    /// Change a value.
    /// </summary>
    public boolean set(boolean anotherValue) { return this.value = anotherValue; }

    /// <summary>
    /// Show as string
    /// </summary>
    public String toString() { return Boolean.toString(value); }
}
