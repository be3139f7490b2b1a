/*
 * Gives an element block display, the default font family and preformatted white space, switching
 * to pre-wrap when a "wrap" attribute is present.
 */
package tika.words;

final class StyleWriter2 extends ElementStyleHandler
{
    @Override
    protected final void applyStyle(FlagHolder flags, CopyOnWritePropertyMap properties)
    {
        properties.replace(new Property("display", CssValue.BLOCK_DISPLAY));
        properties.replace(new Property("font-family", new FontFamilyList(CssValue.DEFAULT_FAMILY)));
        properties.replace(new Property("white-space", CssValue.PRE));
        // Any wrap attribute counts, whatever its value; replace overrides the earlier pre.
        if (flags.findAttribute("wrap") != null)
        {
            properties.replace(new Property("white-space", CssValue.PRE_WRAP));
        }

    }
}
