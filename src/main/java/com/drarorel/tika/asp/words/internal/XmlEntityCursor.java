/*
 * Cursor that turns each character or surrogate pair into a hexadecimal character reference, then
 * yields that reference one char at a time.
 */
package com.drarorel.tika.asp.words.internal;

final class XmlEntityCursor extends EntityCursor
{
    @Override
    public final boolean isEncodable(char c)
    {
        return encodeEntity(c);
    }

    @Override
    public final boolean isEncodablePair(char highSurrogate, char lowSurrogate)
    {
        return encodeEntity(Character.toCodePoint(highSurrogate, lowSurrogate));
    }

    @Override
    public final char nextChar()
    {
        if (position < entity.length())
        {
            var c = entity.charAt(position);
            position += 1;
            return c;
        }

        // Past the end it returns '\0' instead of throwing.
        return '\0';
    }

    @Override
    public final boolean movePrevious()
    {
        // Stepping back before the start clamps the position to 0 and returns false.
        position -= 1;

        if (position >= 0)
            return true;

        position = 0;
        return false;
    }

    @Override
    public final int remaining()
    {
        // Chars of the current reference that are still unread.
        return entity.length() - position;
    }

    private boolean encodeEntity(int codePoint)
    {
        // Every character is encodable. 'A' (65) becomes "&#x41;", and the position resets so
        // reading starts at '&'.
        entity = new StringBuilder("&#x").append(IntParser.toHex(codePoint)).append(";").toString();
        position = 0;
        return true;
    }

    private String entity = "";

    private int position;
}
