/*
 * Packs the three list-style parts into one CssPropertyValue.
 */
package com.drarorel.tika.asp.words;

final class ListStyleValue extends CssPropertyValue
{
    ListStyleValue(CssValue type, CssValue image, CssValue position)
    {
        super(combine(type, image, position));
    }

    private static ValueList combine(CssValue type, CssValue image, CssValue position)
    {
        // Non-null parts are added in the order type, image, position; disc and inside with no
        // image give [disc, inside], and all nulls give an empty list.
        ValueList values = new ValueList();
        if (type != null)
            values.add(type);

        if (image != null)
            values.add(image);

        if (position != null)
            values.add(position);

        values.getCount();
        return values;
    }
}
