/*
 * Declares the inherited 'line-spacing' property with normal as its default, and checks values
 * against it.
 */
package com.drarorel.tika.asp.words;

/**
 * Descriptor for 'line-spacing', the space added between lines: inherited, normal by default.
 * Besides normal, only a length is accepted; allowInherit is handed to the length check as for
 * the other length properties.
 */
final class LineSpacingProperty extends PropertyDescriptor
{
    LineSpacingProperty(boolean allowInherit)
    {
        super("line-spacing", true, CssValue.NORMAL);
        this.allowInherit = allowInherit;
    }

    @Override
    protected final boolean accepts(CssValue value)
    {
        // Either the keyword normal or a length passes; every other value is refused.
        return value.matches(CssValue.NORMAL) || value.isLength(this.allowInherit);
    }

    private boolean allowInherit;
}
