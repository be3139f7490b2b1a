package com.drarorel.tika.asp.words.ref;

import com.drarorel.tika.asp.words.internal.StreamUtil;

/// <summary>
/// Helper class for types that support passing by reference.
/// </summary>
public class RefSize {
    /**
     * Stored as a raw long. get and set never convert it; only toString reads it as a size,
     * through StreamUtil.toDimension.
     */
    private long value;

    /// <summary>
    /// Construct a reference to a object.
    /// </summary>
    public RefSize(long value) { this.value = value; }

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
    public String toString() { return StreamUtil.toDimension(this.value).toString(); }
}
