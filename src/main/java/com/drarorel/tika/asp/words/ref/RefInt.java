package com.drarorel.tika.asp.words.ref;

/// <summary>
/// Helper class for types that support passing by reference.
/// </summary>
public class RefInt {
    private int value;

    /// <summary>
    /// Construct a reference to a object.
    /// </summary>
    public RefInt(int value) { this.value = value; }
    /**
     * A plain cast narrows the long and keeps only its low 32 bits, so 4294967297L is stored as 1.
     */
    public RefInt(long value) { this.value = (int) value; }

    /// <summary>
    /// Retrieves a value.
    /// </summary>
    public int get() { return this.value; }

    /// <summary>
    /// Change a value.
    /// </summary>
    public int set(int anotherValue) { return this.value = anotherValue; }
    /**
     * Uses the same truncating cast as the long constructor, so values outside int range wrap
     * silently.
     */
    public int set(long anotherValue) { return set((int) anotherValue); }

    /// <summary>
    /// Show as string
    /// </summary>
    public String toString() { return Integer.toString(value); }
}
