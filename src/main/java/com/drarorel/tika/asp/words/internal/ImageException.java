/*
 * An unchecked error for image data that cannot be read or is not supported. Because it extends
 * IllegalStateException, handlers for that type also catch it.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Thrown when image data cannot be read or is in a format that is not supported.
 */
public class ImageException extends IllegalStateException
{
    public ImageException(String message)
    {
        super(message);
    }

    public ImageException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
