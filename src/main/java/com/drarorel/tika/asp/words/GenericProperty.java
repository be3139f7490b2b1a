/*
 * Defines a catch-all CSS property that accepts any non-null value and turns any non-empty term
 * list into a property value holding that list unchanged.
 */
package com.drarorel.tika.asp.words;

/**
 * A CSS property the registry does not know: any non-empty value is kept as it was written, so
 * custom properties such as -aw-import survive parsing. It is not inherited and has no default.
 */
final class GenericProperty extends AttributeDefinition
{
    GenericProperty(String name)
    {
        super(name, false);
    }

    @Override
    protected final boolean accepts(CssValue value)
    {
        return value != null;
    }

    /**
     * Every term list is a value of an unknown property, whatever its length.
     */
    @Override
    protected final CssPropertyValue parseValue(ValueList values)
    {
        // An empty term list gives null rather than a value.
        return values.getCount() == 0 ? null : new CssPropertyValue(values);
    }
}
