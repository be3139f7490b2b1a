/*
 * Bundles four independent theme parts, each read and written only through its own getter and
 * setter pair. No method reads another part, so the parts can be set in any order, and each stays
 * null until it is set.
 */
package com.drarorel.tika.asp.words;

/**
 * 持有格式属性、版面表、边框集和样式属性。
 */
final class ThemeObjectDefault
{
    /**
     * Plain holder. Setters store the given references as they are, with no copying or null
     * checks, and getters return them directly.
     */
    private FormatProperties formatting;
    private VheaTable layout;
    private BorderSet geometry;
    private StyleProperties glow;

    final FormatProperties getFormatting()
    {
        return formatting;
    }

    final void setFormatting(FormatProperties formatting)
    {
        this.formatting = formatting;
    }

    final VheaTable getLayout()
    {
        return layout;
    }

    final void setLayout(VheaTable layout)
    {
        this.layout = layout;
    }

    final BorderSet getGeometry()
    {
        return geometry;
    }

    final void setGeometry(BorderSet geometry)
    {
        this.geometry = geometry;
    }

    final StyleProperties getGlow()
    {
        return glow;
    }

    final void setGlow(StyleProperties glow)
    {
        this.glow = glow;
    }
}
