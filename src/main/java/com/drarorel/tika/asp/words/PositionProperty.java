/*
 * Describes the CSS 'position' property and checks values against its five keywords.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;

/**
 * Descriptor for 'position': not inherited, static by default.
 */
final class PositionProperty extends PropertyDescriptor
{
    PositionProperty()
    {
        super("position", false, new StringValue("static"));
    }

    /**
     * The && means the StringValue cast runs only for a value of type 0; a keyword missing from
     * the table gives a negative index and is refused.
     */
    @Override
    protected final boolean accepts(CssValue value)
    {
        // Only a single keyword of the list is accepted.
        return value.getValueType() == 0 && keywords.indexOf(((StringValue)value).getValue()) >= 0;
    }

    private static final KeywordTable keywords = new KeywordTable("static", "relative", "absolute", "fixed", "sticky");
}
