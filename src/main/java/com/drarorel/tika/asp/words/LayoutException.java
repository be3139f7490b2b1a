/*
 * An unchecked exception for layout failures; both constructors pass the message, and optionally
 * the cause, straight to RuntimeException.
 */
package com.drarorel.tika.asp.words;

/**
 * Thrown when a table grid or another layout calculation meets data it cannot lay out. Callers
 * that can fall back catch it and go on with a simpler layout.
 */
final class LayoutException extends RuntimeException
{
    LayoutException(String message)
    {
        super(message);
    }

    LayoutException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
