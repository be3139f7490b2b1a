package com.drarorel.tika.asp.words.ref;

/// <summary>
/// Helper class for types that support passing by reference.
/// </summary>
public class RefLong {
    /**
     * Mutable long holder for out-parameters. set stores the value and also returns it, so it can
     * be used inside an expression.
     */
    private long value;

    /// <summary>
    /// Construct a reference to a object.
    /// </summary>
    public RefLong(long value) { this.value = value; }

    /// <summary>
    /// Retrieves a value.
    /// </summary>
    public long get() { return this.value; }

    /// <summary>
    /// Change a value.
    /// </summary>
    public long set(long anotherValue) { return this.value = anotherValue; }

    /// <summary>
    /// Show as string
    /// </summary>
    public String toString() { return Long.toString(value); }
}
