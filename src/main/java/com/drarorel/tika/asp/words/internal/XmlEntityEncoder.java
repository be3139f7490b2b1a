/*
 * Encoder whose cursors emit hexadecimal character references; wrap adds one to the result of
 * copy() on the given encodings.
 */
package com.drarorel.tika.asp.words.internal;

public final class XmlEntityEncoder extends EntityEncoder
{
    @Override
    public final EntityCursor createCursor()
    {
        return new XmlEntityCursor();
    }

    @Override
    public final int getMaxEntityLength()
    {
        // The reference for the highest code point, "&#x10FFFF;", is 10 chars long.
        return 10;
    }

    public static Encodings wrap(Encodings inner)
    {
        var result = inner.copy();
        result.addEncoder(new XmlEntityEncoder());
        return result;
    }
}
