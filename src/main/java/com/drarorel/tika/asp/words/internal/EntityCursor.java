/*
 * Encodings.replacementFor takes a fresh cursor and calls isEncodable or isEncodablePair once.
 * When that returns true, it reads nextChar while remaining() is above zero. movePrevious is not
 * used on that path.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Gives, one character at a time, the replacement text that an {@link EntityEncoder} chose for one
 * unencodable character or surrogate pair.
 */
public abstract class EntityCursor
{
    protected EntityCursor()
    {
    }

    /**
     * Prepares the replacement for c. False means no replacement is given.
     */
    public abstract boolean isEncodable(char c);

    /**
     * Prepares the replacement for the surrogate pair. False means no replacement is given.
     */
    public abstract boolean isEncodablePair(char highSurrogate, char lowSurrogate);

    /**
     * The next character of the replacement, or '\0' when none is left.
     */
    public abstract char nextChar();

    /**
     * Steps back one character; false when already at the start.
     */
    public abstract boolean movePrevious();

    /**
     * How many characters of the replacement are still to be read.
     */
    public abstract int remaining();
}
