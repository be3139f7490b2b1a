package com.drarorel.tika.asp.words.ref;

/// <summary>
/// Helper class for types that support passing by reference.
/// </summary>
public class RefShort {
    /**
     * toString widens the short to int, so the signed value is printed: (short) 0xFFFF prints as
     * -1.
     */
    private short value;

    /// <summary>
    /// Construct a reference to a object.
    /// </summary>
    public RefShort(short value) { this.value = value; }

    /// <summary>
    /// Retrieves a value.
    /// </summary>
    public short get() { return this.value; }

    /// <summary>
    /// Change a value.
    /// </summary>
    public short set(short anotherValue) { return this.value = anotherValue; }

    /// <summary>
    /// Show as string
    /// </summary>
    public String toString() { return Integer.toString(value); }
}
