/*
 * Only the display property is replaced; any other properties in the builder stay as they are.
 */
package com.drarorel.tika.asp.words;

/**
 * footer: a block, as in the HTML user agent style sheet.
 */
final class HiddenElementStyle extends PresentationalRule
{
    @Override
    protected final void applyRule(StyledElement element, PropertyMapBuilder properties)
    {
        properties.replace(new StyleProperty("display", CssValue.BLOCK));
    }
}
