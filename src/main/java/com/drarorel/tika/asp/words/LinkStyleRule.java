/*
 * Styles elements whose href attribute resolves by replacing their color with RGB (0, 0, 238) and
 * setting their text-decoration to underline. applyRule adds nothing, so all of this work happens
 * in renderExtra.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;

final class LinkStyleRule extends PresentationalRule
{
    @Override
    protected final void applyRule(StyledElement element, PropertyMapBuilder destination) {
    }
    
    @Override
    protected final void renderExtra(StyledElement element, PropertyMapBuilder destination)
    {
        // Elements without an href are left untouched.
        if (element.resolvePrefix("href") == null) {
            return;
        }
        // Uses replace, so the link color and underline override any values already in the
        // destination.
        destination.replace(new StyleProperty("color", new ColorValue(LinkStyleRule.linkColor)));
        destination.replace(new StyleProperty("text-decoration", new NoneValueList(CssValue.UNDERLINE)));
    }
    
    static Color2 linkColor = Color2.fromRgb(0, 0, 238);
}
