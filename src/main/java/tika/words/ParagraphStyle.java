/*
 * Groups a paragraph's properties, a run layout, an optional numbering block and a list of style
 * entries that point back to this paragraph. setNumbering feeds the block's character properties
 * into the paragraph properties, their tab layout and the layout. deepCopy rebuilds every owned
 * part while the numbering block stays shared between copies.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

import java.util.ArrayList;

final class ParagraphStyle implements Cloneable
{
    final ParagraphStyle deepCopy()
    {
        ParagraphStyle g1;
        g1 = (ParagraphStyle)memberwiseClone();
        if (properties != null)
            g1.properties = properties.deepCopy();
        if (layout != null)
            g1.layout = layout.copy();
        if (styles != null)
        {
            g1.styles = new ArrayList<StyleEntry>(styles.size());
            for (StyleEntry g : styles)
                g1.addStyle(g.deepCopy());
        }
        return g1;
    }

    final void addStyle(StyleEntry f)
    {
        // The back-reference is set before the entry is added; setParagraph also copies this
        // paragraph's tab layout into the entry's layout, creating the properties if needed.
        f.setParagraph(this);
        CollectionUtil.add(styles, f);
    }

    final void setNumbering(ContentBlock e)
    {
        numbering = e;
        getProperties().applyStyle(e.getCharProperties());
        getProperties().getTabLayout().addChange(this,
            e.getCharProperties());
        getLayout().addChange(this, e.getCharProperties());
    }

    final ArrayList<StyleEntry> getStyles()
    {
        return styles;
    }

    final ParagraphProperties getProperties()
    {
        if (properties == null)
            properties = new ParagraphProperties();
        return properties;
    }

    final RunProperties getLayout()
    {
        if (layout == null)
            layout = new RunProperties();
        return layout;
    }

    final ContentBlock getNumbering()
    {
        return numbering;
    }

    private ArrayList<StyleEntry> styles;
    private RunProperties layout;
    private ParagraphProperties properties;
    private ContentBlock numbering;
    {
        styles = new ArrayList<StyleEntry>();
    }

    private Object memberwiseClone()
    {
        try
        {
            return clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }

    }
}
