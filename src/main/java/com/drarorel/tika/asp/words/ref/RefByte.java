package com.drarorel.tika.asp.words.ref;

/// <summary>
/// Helper class for types that support passing by reference.
/// </summary>
public class RefByte {
    /**
     * toString widens the byte to int, so the signed value is printed: (byte) 0xFF prints as -1.
     */
    private byte value;

    /// <summary>
    /// Construct a reference to a object.
    /// </summary>
    public RefByte(byte value) { this.value = value; }

    /// <summary>
    /// Retrieves a value.
    /// </summary>
    public byte get() { return this.value; }

    /// <summary>
    /// Change a value.
    /// </summary>
    public byte set(byte anotherValue) { return this.value = anotherValue; }

    /// <summary>
    /// Show as string
    /// </summary>
    public String toString() { return Integer.toString(value); }
}
