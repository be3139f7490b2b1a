package com.drarorel.tika.asp.words;

/**
 * The compatibility options of a document (w:compat): the Word version the document is laid out
 * like and the flags that make the layout behave like older versions.
 */
public class CompatibilityOptions implements Cloneable
{
    CompatibilityOptions()
    {
    }

    /** A copy that can be changed without changing these options. */
    final CompatibilityOptions copy()
    {
        try
        {
            return (CompatibilityOptions) super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            // CompatibilityOptions implements Cloneable.
            throw new IllegalStateException(e);
        }
    }
}
