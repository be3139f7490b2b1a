/*
 * Sets the element's display property to block through replace on the property builder.
 */
package com.drarorel.tika.asp.words;

final class BlockDisplayStyler extends PresentationalRule
{
    @Override
    protected final void applyRule(StyledElement element, PropertyMapBuilder properties)
    {
        properties.replace(new StyleProperty("display", CssValue.BLOCK));
    }
}
