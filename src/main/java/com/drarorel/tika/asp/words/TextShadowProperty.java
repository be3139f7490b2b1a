/*
 * Declares the text-shadow CSS property to the attribute machinery: its name, inheritance, a
 * default of none, and a parser that wraps any non-empty value list unchanged.
 */
package com.drarorel.tika.asp.words;

/**
 * Descriptor for 'text-shadow': inherited, none by default. A shadow is a list of terms (offsets,
 * blur and colour, comma-separated shadows), so any non-empty list is kept as it is.
 */
final class TextShadowProperty extends AttributeDefinition
{
    TextShadowProperty()
    {
        super("text-shadow", true, new CssPropertyValue(new ValueList(CssValue.NONE)));
    }

    @Override
    protected final CssPropertyValue parseValue(ValueList values)
    {
        // An empty list gives null rather than a value.
        return values.getCount() == 0 ? null : new CssPropertyValue(values);
    }
}
