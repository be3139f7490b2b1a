/*
 * Stores a 1-based effect style index and resolves it against a theme; for example, index 3 reads
 * theme entry 2.
 */
package com.drarorel.tika.asp.words;

class EffectStyleRef extends CopyableElement
{
    private int styleIndex;
    final int getStyleIndex() { return styleIndex; }

    final void setStyleIndex(int value) { styleIndex = value; }

    public final ThemeEffectStyle resolveEffectStyle(ColorContext theme)
    {
        // Style indexes are 1-based; 0 means no effect style
        if (styleIndex == 0 || theme == null) return null; else return theme.getEffectStyle(styleIndex - 1);
    }
}
