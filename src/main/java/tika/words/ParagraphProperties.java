/*
 * Stores paragraph formatting as integer-keyed entries in a property bag whose parent supplies
 * values not set locally, starting with the shared paragraph defaults. Typed getters and setters
 * map each setting to a fixed key, while applyStyle and copyFrom attach other sources through the
 * same setParent call. deepCopy duplicates the bag, the separate tab layout, each object-valued
 * entry and any extensions, so the copy can be edited on its own. LevelStyle adapts one level of a
 * Borders object into such a parent source.
 */
package tika.words;

import tika.words.internal.ExtensionList;

final class ParagraphProperties extends AbstractExtensible implements Cloneable
{
    ParagraphProperties()
    {
        // values not set here fall back to the paragraph defaults
        properties.setParent(defaultStyle);
    }

    final ParagraphProperties deepCopy()
    {
        ParagraphProperties g1;
        // The clone first shares the original's bag and tab layout; the bag must be replaced
        // before the setProperty calls below, or they would write into the original's bag.
        g1 = (ParagraphProperties)memberwiseClone();
        if (properties != null)
            g1.properties = properties.copy();
        if (tabLayout != null)
            g1.setTabLayout(tabLayout.copy());
        Object g;
        // Object-valued entries are read from this instance and stored in the copy as copies, so
        // mutable values such as borders or tab stops are not shared.
        g =
            getProperty(15);
        if (g != null)
            g1.setProperty(15,
                ((SourceSpec)g)
                .copy());
        g = getProperty(17);
        if (g != null)
            g1.setProperty(17,
                ((FontHolder)g)
                .copy());
        g = getProperty(16);
        if (g != null)
            g1.setProperty(16,
                ((LengthValue)g)
                .copy());
        g = getProperty(18);
        if (g != null)
            g1.setProperty(18,
                ((BorderHolder)g)
                .copy());
        g = getProperty(12);
        if (g != null)
            g1.setProperty(12,
                ((Copyable)g)
                .copy());
        g = getProperty(13);
        if (g != null)
            g1.setProperty(13,
                ((Copyable)g)
                .copy());
        g = getProperty(14);
        if (g != null)
            g1.setProperty(14,
                ((Copyable)g)
                .copy());
        g =
            getProperty(19);
        if (g != null)
            g1.setProperty(19,
                ((TabStopCollection)g)
                .zzYjw());
        // Extensions are copied last, and only when present.
        if (hasExtensions())
            g1.setExtensions(copyExtensions());
        return g1;
    }

    final Object getProperty(int f)
    {
        // Reads through getKey, unlike the typed getters, which read through getItem; deepCopy
        // uses this one.
        return properties.getKey(f);
    }

    final void applyStyle(Borders e)
    {
        // The Borders side is chosen by this paragraph's level at this moment, so a later setLevel
        // does not change the attached source.
        addProperties(new ParagraphProperties.LevelStyle(this,
            e));
    }

    final void copyFrom(ParagraphProperties e)
    {
        addProperties(new StyleHolder(e.properties));
    }

    final void addProperties(ChildHolder f)
    {
        // Uses the same setParent call the constructor uses to attach the defaults.
        properties.setParent(f);
    }

    private void setProperty(int f, Object g)
    {
        properties.setItem(f, g);
    }

    private Object getOwnProperty(int e)
    {
        return properties.getItem(e);
    }

    @Override
    public final ExtensionList<ElementProperties> getExtensions()
    {
        return (ExtensionList<ElementProperties>)getOwnProperty(20);
    }

    @Override
    public final void setExtensions(ExtensionList<ElementProperties> g)
    {
        setProperty(20, g);
    }

    final SourceSpec getBorder()
    {
        return (SourceSpec)getOwnProperty(15);
    }

    final void setBorder(SourceSpec e)
    {
        setProperty(15, e);
    }

    final FontHolder getShading()
    {
        return (FontHolder)getOwnProperty(17);
    }

    final void setShading(FontHolder e)
    {
        setProperty(17, e);
    }

    final LengthValue getFrame()
    {
        return (LengthValue)getOwnProperty(16);
    }

    final void setFrame(LengthValue e)
    {
        setProperty(16, e);
    }

    final BorderHolder getOutline()
    {
        return (BorderHolder)getOwnProperty(18);
    }

    final void setOutline(BorderHolder e)
    {
        setProperty(18, e);
    }

    final int getLevel()
    {
        // Unboxes the stored Integer, so a null at key 0 throws NullPointerException; the other
        // int and boolean getters behave the same way for their keys.
        return ((Integer)getOwnProperty(0));
    }

    final void setLevel(int e)
    {
        setProperty(0, e);
    }

    final int getAlignment()
    {
        return ((Integer)getOwnProperty(1));
    }

    final void setAlignment(int e)
    {
        setProperty(1, e);
    }

    final int getSpacingAfter()
    {
        return ((Integer)getOwnProperty(2));
    }

    final void setSpacingAfter(int e)
    {
        setProperty(2, e);
    }

    final void setKeepNext(boolean e)
    {
        setProperty(3, e);
    }

    final int getRightIndent()
    {
        return ((Integer)getOwnProperty(4));
    }

    final void setRightIndent(int e)
    {
        setProperty(4, e);
    }

    final void setKeepLines(boolean e)
    {
        setProperty(5, e);
    }

    final int getLeftIndent()
    {
        return ((Integer)getOwnProperty(6));
    }

    final void setLeftIndent(int e)
    {
        setProperty(6, e);
    }

    final void setContextualSpacing(boolean e)
    {
        setProperty(7, e);
    }

    final int getBeforeSpacing()
    {
        return ((Integer)getOwnProperty(8));
    }

    final void setBeforeSpacing(int e)
    {
        setProperty(8, e);
    }

    final int getAfterSpacing()
    {
        return ((Integer)getOwnProperty(9));
    }

    final void setAfterSpacing(int e)
    {
        setProperty(9, e);
    }

    final boolean isSuppressLineNumbers()
    {
        return ((Boolean)getOwnProperty(10));
    }

    final void setSuppressLineNumbers(boolean e)
    {
        setProperty(10, e);
    }

    final RunProperties getTabLayout()
    {
        // Created on first access, so even read-only callers such as isEmpty allocate it.
        if (tabLayout == null)
            tabLayout = new RunProperties();
        return tabLayout;
    }

    final void setTabLayout(RunProperties e)
    {
        tabLayout = e;
    }

    final Copyable getFirstLine()
    {
        return (Copyable)getOwnProperty(12);
    }

    final void setFirstLine(Copyable e)
    {
        setProperty(12, e);
    }

    final Copyable getHanging()
    {
        return (Copyable)getOwnProperty(13);
    }

    final void setHanging(Copyable e)
    {
        setProperty(13, e);
    }

    final Copyable getSpecialIndent()
    {
        return (Copyable)getOwnProperty(14);
    }

    final void setSpecialIndent(Copyable e)
    {
        setProperty(14, e);
    }

    final void setTabStops(TabStopCollection e)
    {
        setProperty(19, e);
    }

    private int getCount()
    {
        return properties.getCount();
    }

    final boolean hasBorder()
    {
        // A border counts only when one is set and its kind is nonzero; kind 0 is treated like no
        // border.
        if ((getBorder() == null) ||
            (getBorder().getKind() == 0))
            return false;
        return true;
    }

    final boolean isMarked()
    {
        return marked;
    }

    final void setMarked(boolean e)
    {
        marked = e;
    }

    final boolean isEmpty()
    {
        // Empty means the bag reports no entries, the marked flag is off and the tab layout
        // reports no entries.
        if ((getCount() > 0) || (marked) ||
            (getTabLayout().getCount() > 0))
            return false;
        return true;
    }

    /**
     * Shared by every instance as the initial parent, built once in the static initializer from
     * the ParagraphDefaults singleton.
     */
    private static ChildHolder defaultStyle;
    private RunProperties tabLayout;
    private boolean marked;
    private ItemList2 properties;
    static
    {
        ItemList2 o;
        o = ParagraphDefaults.getInstance();
        defaultStyle = new StyleHolder(o);
    }
    {
        properties = new PropertyBag2();
    }

    static final class LevelStyle implements ChildHolder, Cloneable
    {
        public LevelStyle(ParagraphProperties e, Borders f)
        {
            // Keeps the property list of the Borders side selected by the paragraph's level, read
            // once here.
            styleProps = f.getSide(e.getLevel()).properties;
        }

        @Override
        public final ItemList2 getChildList()
        {
            return styleProps;
        }

        @Override
        public final ChildHolder getNext()
        {
            ParagraphProperties.LevelStyle e;
            // Returns a clone with its own copy of the property list, so changes through the
            // returned holder do not reach this one's list.
            e = (ParagraphProperties.LevelStyle)memberwiseClone();
            if (e.styleProps != null)
                e.styleProps = e.styleProps.copy();
            return e;
        }

        private ItemList2 styleProps;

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

    private Object memberwiseClone()
    {
        try
        {
            // Cannot throw because the class implements Cloneable; the catch only satisfies the
            // checked exception.
            return clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }

    }
}
