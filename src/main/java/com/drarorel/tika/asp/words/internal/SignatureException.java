/*
 * A checked exception, so callers must declare or catch it; the second constructor keeps the
 * underlying cause.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Thrown when the content of a signature cannot be produced, for example when the data to be
 * signed cannot be written.
 */
public class SignatureException extends Exception
{
    public SignatureException(String message)
    {
        super(message);
    }

    public SignatureException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
