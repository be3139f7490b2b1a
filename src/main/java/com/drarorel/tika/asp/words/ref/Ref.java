package com.drarorel.tika.asp.words.ref;

/// <summary>
/// Helper class for types that support passing by reference.
/// </summary>
public class Ref<T> {
    /**
     * Holds the wrapped object. toString calls value.toString(), so a null value makes toString
     * throw NullPointerException.
     */
    private T value;

    /// <summary>
    /// Construct a reference to a object.
    /// </summary>
    public Ref(T value) { this.value = value; }

    /// <summary>
    /// Retrieves a value.
    /// </summary>
    public T get() { return this.value; }

    /// <summary>
    /// Change a value.
    /// </summary>
    public T set(T anotherValue) { return this.value = anotherValue; }

    /// <summary>
    /// Show as string
    /// </summary>
    public String toString() { return value.toString(); }
}
