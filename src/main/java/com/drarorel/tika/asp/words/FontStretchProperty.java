/*
 * Describes the inherited font-stretch property and decides which parsed values it accepts: a
 * percentage of zero or more, or a keyword listed in the fixed table of width names.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;

/**
 * Descriptor for 'font-stretch': inherited, normal by default. A width keyword or a percentage is
 * accepted.
 */
final class FontStretchProperty extends PropertyDescriptor
{
    FontStretchProperty()
    {
        super("font-stretch", true, CssValue.NORMAL);
    }

    @Override
    protected final boolean accepts(CssValue value)
    {
        // Type 5 is a percentage.
        if (value.getValueType() == 5)
            return value.getNumericValue() >= 0.0;
        // A type 0 value is cast to StringValue and looked up in the table, so a keyword outside
        // the nine listed names is refused, and so is any other value type.
        return value.getValueType() == 0 && keywords.indexOf(((StringValue)value).getValue()) >= 0;
    }

    private static final KeywordTable keywords = new KeywordTable("normal", "ultra-condensed",
            "extra-condensed", "condensed", "semi-condensed", "semi-expanded", "expanded",
            "extra-expanded", "ultra-expanded");
}
