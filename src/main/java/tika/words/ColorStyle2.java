/*
 * Style handler that, when applied, replaces the background-color and color properties in the
 * given map with color values built from ColorValue's matching constants.
 */
package tika.words;

import tika.words.internal.ColorValue;

final class ColorStyle2 extends ElementStyleHandler
{
    @Override
    protected final void apply( FlagHolder fh, CopyOnWritePropertyMap pm )
    {
        pm.replace( new Property(
                "background-color",
                new ColorValue3(ColorValue.BACKGROUND_COLOR)));
        pm.replace( new Property(
                "color",
                new ColorValue3(ColorValue.COLOR)));
    }
}
