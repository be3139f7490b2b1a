/*
 * Encodings.replacementFor drops each cursor after one character or pair, so a cursor needs no
 * reset; getMaxEntityLength is not consulted on that path.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Supplies the replacement text for characters that an {@link Encodings} cannot encode. Each
 * unencodable character is handed to a fresh cursor from {@link #createCursor()}, whose characters
 * are then encoded in its place.
 */
public abstract class EntityEncoder
{
    protected EntityEncoder()
    {
    }

    public abstract EntityCursor createCursor();

    /**
     * The most characters a cursor gives for one unencodable character or surrogate pair.
     */
    public abstract int getMaxEntityLength();
}
