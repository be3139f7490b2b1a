package com.drarorel.tika.asp.words.ref;

/// <summary>
/// Helper class for types that support passing by reference.
/// </summary>
public class RefDouble {
    /**
     * Mutable double holder for out-parameters. toString uses Double.toString, so NaN prints as
     * "NaN" and 1 prints as "1.0".
     */
    private double value;

    /// <summary>
    /// Construct a reference to a object.
    /// </summary>
    public RefDouble(double value) { this.value = value; }

    /// <summary>
    /// Retrieves a value.
    /// </summary>
    public double get() { return this.value; }

    /// <summary>
    /// Change a value.
    /// </summary>
    public double set(double anotherValue) { return this.value = anotherValue; }

    /// <summary>
    /// Show as string
    /// </summary>
    public String toString() { return Double.toString(value); }
}
