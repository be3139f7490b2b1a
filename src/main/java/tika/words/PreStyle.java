/*
 * Style handler that replaces the map's properties with three fixed declarations: block display,
 * monospace font family and preformatted white-space.
 */
package tika.words;

final class PreStyle extends ElementStyleHandler
{
    @Override
    protected final void apply( FlagHolder fh, CopyOnWritePropertyMap pm )
    {
        pm.replaceAll( rules );
    }

    /**
     * Built once and shared, so every apply call passes the same declarations object.
     */
    static private CssDeclarations rules =
            new CssDeclarations(
                    new Property( "display", CssKeywords.DISPLAY_BLOCK ),
                    new Property( "font-family", new FontFamilyList(CssKeywords.FONT_MONOSPACE) ),
                    new Property( "white-space", CssKeywords.WHITE_SPACE_PRE )
            );
}
