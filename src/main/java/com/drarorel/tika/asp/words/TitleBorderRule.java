/*
 * Gives elements whose title attribute resolves a dotted bottom border with a width of 1.0 in unit
 * 6, and these values replace any border properties already present.
 */
package com.drarorel.tika.asp.words;

final class TitleBorderRule extends PresentationalRule
{
    @Override
    protected final void applyRule(StyledElement element, PropertyMapBuilder destination)
    {
        if (element.resolvePrefix("title") != null) {
            destination.replaceAll(TitleBorderRule.titleBorderStyle);
        }
    }
    
    private static PropertySet titleBorderStyle;
    
    static {
        // The property set is built once when the class loads and is shared by every rule
        // instance.
        TitleBorderRule.titleBorderStyle = new PropertySet(new StyleProperty("border-bottom-style", CssValue.DOTTED), new StyleProperty("border-bottom-width", new CssLength(1.0, 6)));
    }
}
