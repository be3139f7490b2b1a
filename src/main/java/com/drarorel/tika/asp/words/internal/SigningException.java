/*
 * Checked exception for signing failures. It is built with a message alone, or with a message and
 * the underlying cause, which getCause then returns.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Thrown when a signer cannot be created or cannot sign, for example when its key or algorithm is
 * not usable.
 */
public class SigningException extends Exception
{
    public SigningException(String message)
    {
        super(message);
    }

    public SigningException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
