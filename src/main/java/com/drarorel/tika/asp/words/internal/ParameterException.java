/*
 * An unchecked exception: because it extends IllegalArgumentException, code that catches that type
 * also catches this one.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Thrown when a cryptographic parameter, such as a salt or a password, does not meet the
 * requirements in force.
 */
public class ParameterException extends IllegalArgumentException
{
    public ParameterException(String message)
    {
        super(message);
    }
}
