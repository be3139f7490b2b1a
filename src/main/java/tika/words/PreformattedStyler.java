/*
 * Replaces every property of an element's style with one fixed set of display, font family and
 * white-space declarations, built once in the static block.
 */
package tika.words;

final class PreformattedStyler extends ElementStyleHandler
{
    @Override
    protected final void applyStyle(FlagHolder flags, CopyOnWritePropertyMap props)
    {
        props.replaceAll(PreformattedStyler.preformattedStyle);
    }
    
    private static CssDeclarations preformattedStyle;
    
    static
    {
        PreformattedStyler.preformattedStyle = new CssDeclarations(new Property("display", ItemSink.DISPLAY_KEYWORD), new Property("font-family", new FontFamilyList(ItemSink.FONT_FAMILY_NAME)), new Property("white-space", ItemSink.WHITE_SPACE_KEYWORD));
    }
}
