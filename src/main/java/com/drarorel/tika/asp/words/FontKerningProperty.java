/*
 * Defines the font-kerning CSS property. Its name, inheritance and initial value go to
 * PropertyDescriptor, and accepts filters candidate values against three keywords.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;

/**
 * Descriptor for 'font-kerning': inherited, auto by default.
 */
final class FontKerningProperty extends PropertyDescriptor
{
    FontKerningProperty()
    {
        super("font-kerning", true, CssValue.AUTO);
    }

    @Override
    protected final boolean accepts(CssValue value)
    {
        // Only a single keyword of the list is accepted.
        return value.getValueType() == 0 && keywords.indexOf(((StringValue)value).getValue()) >= 0;
    }

    private static final KeywordTable keywords = new KeywordTable("auto", "normal", "none");
}
