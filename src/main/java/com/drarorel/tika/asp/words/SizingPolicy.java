/*
 * A flags value of 0 makes apply do nothing. Bits 1 and 2 act independently, so a value of 3 drops
 * both groups of properties. The builder is changed in place.
 */
package com.drarorel.tika.asp.words;

/**
 * Applies the import flags to the page box, after inheritance and before the style is resolved.
 * The page box is the html and body elements. When the HTML is inserted with the builder's
 * formatting, the page box must not override it: with bit 1 of the flags (the builder's font is
 * kept) the page's font size and family are dropped, and with bit 2 (the builder's paragraph
 * format is kept) the page's margins are dropped, which would otherwise become paragraph indents.
 * Other elements are left as they are.
 */
final class SizingPolicy
{
    SizingPolicy(int flags)
    {
        this.flags = flags;
    }

    final void apply(PropertyMapBuilder buffer, XmlNode node)
    {
        // Tag names are compared case-sensitively, so only lowercase html and body are affected.
        if (!"html".equals(node.getTagName()) && !"body".equals(node.getTagName()))
            return;

        if ((flags & 1) != 0)
        {
            buffer.remove("font-size");
            buffer.remove("font-family");
        }

        if ((flags & 2) != 0)
        {
            // All four sides are removed together, so no single page margin is left to turn into
            // an indent.
            buffer.remove("margin-top");
            buffer.remove("margin-right");
            buffer.remove("margin-bottom");
            buffer.remove("margin-left");
        }
    }

    private final int flags;
}
