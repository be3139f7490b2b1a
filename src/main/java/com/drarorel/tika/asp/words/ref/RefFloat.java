package com.drarorel.tika.asp.words.ref;

/// <summary>
/// Helper class for types that support passing by reference.
/// </summary>
public class RefFloat {
    /**
     * Mutable float holder for out-parameters. toString uses Float.toString, so NaN prints as
     * "NaN" and 1 prints as "1.0".
     */
    private float value;

    /// <summary>
    /// Construct a reference to a object.
    /// </summary>
    public RefFloat(float value) { this.value = value; }

    /// <summary>
    /// Retrieves a value.
    /// </summary>
    public float get() { return this.value; }

    /// <summary>
    /// Change a value.
    /// </summary>
    public float set(float anotherValue) { return this.value = anotherValue; }

    /// <summary>
    /// Show as string
    /// </summary>
    public String toString() { return Float.toString(value); }
}
