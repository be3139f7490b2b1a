package com.drarorel.tika.asp.words.ref;

import com.drarorel.tika.asp.words.internal.NodeUtils;

/// <summary>
/// Helper class for types that support passing by reference.
/// </summary>
public class RefPoint {
    /**
     * Stored as a raw long. get and set never convert it; only toString reads it as a point,
     * through NodeUtils.toPoint.
     */
    private long value;

    /// <summary>
    /// Construct a reference to a object.
    /// </summary>
    public RefPoint(long value) { this.value = value; }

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
    public String toString() { return com.drarorel.tika.asp.words.internal.FixedPoint.toPoint2D(this.value).toString(); }
}
