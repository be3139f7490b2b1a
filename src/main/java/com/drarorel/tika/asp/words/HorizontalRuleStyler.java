/*
 * Turns the presentational attributes of hr into CSS properties, each replacing any earlier value.
 */
package com.drarorel.tika.asp.words;

/**
 * hr: a block taking the presentational attributes width, size (the height), color and align.
 */
final class HorizontalRuleStyler extends PresentationalRule
{
    @Override
    protected final void applyRule(StyledElement element, PropertyMapBuilder properties)
    {
        properties.replace(new StyleProperty("display", CssValue.BLOCK));
        // Passes true here, where headings pass false.
        applyTextAlign(element, properties, true);
        applyWidth(element, properties);

        CssValue size = CssValueReader.parseNumber(element.getAttributeValue("size", null));
        // When parsing gives null, no height is set.
        if (size != null)
        {
            properties.replace(new StyleProperty("height", size));
        }

        CssValue color = CssValueReader.parseColor(element.getAttributeValue("color", null));
        // One colour sets both color and background-color.
        if (color != null)
        {
            properties.replace(new StyleProperty("color", color));
            properties.replace(new StyleProperty("background-color", color));
        }
    }
}
