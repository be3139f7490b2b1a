/*
 * Stores a run's character formatting in an integer-keyed property bag with a single parent link.
 * The constructor links the bag to a shared table of defaults, and copyFrom and addChange replace
 * that link with another run's properties or with run properties taken from a border side chosen
 * by paragraph level. Typed getters read through getItem, while getProperty reads through
 * getDirectItem. copy clones the bag and gives the copy its own instances of the mutable values.
 */
package tika.words;

/// Properties of a Run
final class RunProperties extends AbstractExtensible implements CountProvider, Cloneable
{
    RunProperties()
    {
        // Every new instance starts with the shared default table as its parent; copyFrom and
        // addChange later replace this link rather than add to it.
        properties.setParent(defaultAttributes);
    }

    final RunProperties copy() /* sealed */
    {
        // memberwiseClone is shallow, so at this point the copy still shares this bag and
        // formatting with the original.
        RunProperties copy = (RunProperties) this.memberwiseClone();

        // The bag must be copied before any setProperty call on the copy; otherwise those writes
        // would land in the bag still shared with the original.
        copy.properties = properties.copy();

        if (formatting != null)
        {
            copy.formatting = formatting.deepCopy();
        }

        // Each mutable value that getProperty finds at keys 8, 15, 17, 19 to 27, 29 and 31 is
        // replaced in the copy by its own instance. Booleans, numbers and strings need no copy
        // because they are immutable.
        Percent color;
        if ((color = (Percent) getProperty(8)) != null)
        {
            copy.setProperty(8, color.copy());
        }

        Percent underlineColor;
        if ((underlineColor = (Percent) getProperty(15)) != null)
        {
            copy.setProperty(15, underlineColor.copy());
        }

        Percent highlightColor;
        if ((highlightColor = (Percent) getProperty(17)) != null)
        {
            copy.setProperty(17, highlightColor.copy());
        }

        Fill2 shadow;
        if ((shadow = (Fill2) getProperty(19)) != null)
        {
            copy.setProperty(19, shadow.duplicate());
        }

        LineFormat effect;
        if ((effect = (LineFormat) getProperty(20)) != null)
        {
            copy.setProperty(20, effect.copy());
        }

        AbstractColor emphasis;
        if ((emphasis = (AbstractColor) getProperty(21)) != null)
        {
            copy.setProperty(21, emphasis.copy());
        }


        TextStyle2 asciiFont;
        if ((asciiFont = (TextStyle2) getProperty(22)) != null)
        {
            copy.setProperty(22, asciiFont.copy());
        }

        TextStyle2 hAnsiFont;
        if ((hAnsiFont = (TextStyle2) getProperty(23)) != null)
        {
            copy.setProperty(23, hAnsiFont.copy());
        }

        TextStyle2 eastAsiaFont;
        if ((eastAsiaFont = (TextStyle2) getProperty(24)) != null)
        {
            copy.setProperty(24, eastAsiaFont.copy());
        }

        TextStyle2 complexFont;
        if ((complexFont = (TextStyle2) getProperty(25)) != null)
        {
            copy.setProperty(25, complexFont.copy());
        }

        Hyperlink textOutline;
        if ((textOutline = (Hyperlink) getProperty(26)) != null)
        {
            copy.setProperty(26, textOutline.copy());
        }

        Hyperlink textFill;
        if ((textFill = (Hyperlink) getProperty(27)) != null)
        {
            copy.setProperty(27, textFill.copy());
        }


        Fill2 charShadow;
        if ((charShadow = (Fill2) getProperty(29)) != null)
        {
            copy.setProperty(29, charShadow.duplicate());
        }

        LineFormat textEffect;
        if ((textEffect = (LineFormat) getProperty(31)) != null)
        {
            copy.setProperty(31, textEffect.copy());
        }

        // Extensions, kept under key 34, are replaced with the result of copyExtensions when
        // present.
        if (this.hasExtensions())
        {
            copy.setExtensions(this.copyExtensions());
        }

        return copy;
    }

    final void copyFrom(RunProperties c)
    {
        // The other run's bag becomes the parent, replacing the link set by the constructor or by
        // an earlier copyFrom or addChange call.
        properties.setParent(new StyleHolder(c.properties));
    }

    final TextStyle2 getPrimaryColor()
    {
        // Looks for a directly set font in this order: ascii (22), hAnsi (23), complex (25), then
        // eastAsia (24), so the complex key is tried before eastAsia. If none is set directly, it
        // returns getAsciiFont, which reads key 22 through getItem instead of getDirectItem.
        TextStyle2 bm;

        if ((bm = (TextStyle2) getProperty(22)) != null)
        {
            return bm;
        }

        if ((bm = (TextStyle2) getProperty(23)) != null)
        {
            return bm;
        }

        if ((bm = (TextStyle2) getProperty(25)) != null)
        {
            return bm;
        }

        if ((bm = (TextStyle2) getProperty(24)) != null)
        {
            return bm;
        }

        return getAsciiFont();
    }

    final int getStyleFlags()
    {
        // The bits are 1 for bold, 2 for strike, 4 for any non-zero underline and 8 for any
        // non-zero vertical alignment; for example, bold with a non-zero underline gives 1 | 4 =
        // 5. Each getter unboxes its value, so a key that resolves to null throws
        // NullPointerException.
        int flags = 0;

        if (getBold())
        {
            // Plain assignment is enough because flags is still 0 here.
            flags = 1;
        }

        if (getUnderline() != 0)
        {
            flags |= 4;
        }

        if (getStrike())
        {
            flags |= 2;
        }

        if (getVerticalAlign() != 0)
        {
            flags |= 8;
        }
        return flags;
    }

    final void addChange(ParagraphStyle paragraphStyle, Borders borders) /* sealed */
    {
        // The parent becomes a StyleCopy holding the run properties of the border side picked by
        // the paragraph's level, replacing any earlier parent.
        properties.setParent(new StyleCopy(paragraphStyle, borders));
    }

    private void setProperty(int key, Object value)
    {
        properties.setItem(key, value);
    }

    private Object getRawProperty(int key)
    {
        return properties.getItem(key);
    }

    final Object getProperty(int key) /* sealed */
    {
        // Uses getDirectItem, unlike the typed getters, which go through getRawProperty and
        // getItem.
        return properties.getDirectItem(key);
    }

    final boolean hasProperty(int key) /* sealed */
    {
        return properties.isSet(key);
    }

    final boolean containsAny(int[] keys) /* sealed */
    {
        return properties.mergeInto(keys, null);
    }

    @Override
    public final boolean isRunProperty() /* override sealed */
    {
        return true;
    }

    @Override
    public final tika.words.internal.ExtensionList<ElementProperties> getExtensions() /* override sealed */
    {
        // Extensions are kept in the bag under key 34, beside the run's other properties, rather
        // than in a field of their own.
        return (tika.words.internal.ExtensionList) getRawProperty(34);
    }

    @Override
    public final void setExtensions(tika.words.internal.ExtensionList<ElementProperties> value) /* override sealed */
    {
        setProperty(34, value);
    }

    /**
     * A parent link that exposes another run's property list; getNext hands out a clone with its
     * own copy of that list, so the clone and the original do not share it.
     */
    static final class StyleCopy implements ChildHolder, Cloneable
    {
        private ItemList2 state;

        public StyleCopy(ParagraphStyle paragraphStyle, Borders borders)
        {
            // Follows the paragraph style's level to a border side and then to that side's run
            // properties; a null anywhere along this chain throws NullPointerException.
            state = borders.getSide(paragraphStyle.getProperties().getLevel()).getRunProperties().properties;
        }

        @Override
        public final ItemList2 getChildList()
        {
            return state;
        }

        @Override
        public final ChildHolder getNext()
        {
            StyleCopy copy = (StyleCopy) this.memberwiseClone();

            if (state != null)
            {
                copy.state = state.copy();
            }

            return copy;
        }

        private Object memberwiseClone()
        {
            try
            {
                return this.clone();
            } catch (CloneNotSupportedException ex)
            {
                throw new IllegalStateException(ex);
            }
        }
    }

    final int getStyleId() /* sealed */
    {
        // Unboxing throws NullPointerException when key 0 resolves to null, and the other
        // primitive getters below behave the same way.
        return (Integer) getRawProperty(0);
    }

    final void setStyleId(int i) /* sealed */
    {
        setProperty(0, i);
    }

    final boolean getBold() /* sealed */
    {
        return (Boolean) getRawProperty(1);
    }

    final void setBold(boolean value) /* sealed */
    {
        setProperty(1, value);
    }

    final double getScale() /* sealed */
    {
        return (Double) getRawProperty(2);
    }

    final void setScale(double d) /* sealed */
    {
        setProperty(2, d);
    }

    final void setFontName(String s) /* sealed */
    {
        setProperty(3, s);
    }

    final int getFontSize() /* sealed */
    {
        return (Integer) getRawProperty(4);
    }

    final void setFontSize(int i) /* sealed */
    {
        setProperty(4, i);
    }

    final void isDirty(boolean value) /* sealed */
    {
        setProperty(5, value);
    }

    final void setItalic(boolean value) /* sealed */
    {
        setProperty(6, value);
    }

    final boolean getStrike() /* sealed */
    {
        return (Boolean) getRawProperty(7);
    }

    final void setStrike(boolean value) /* sealed */
    {
        setProperty(7, value);
    }

    final Percent getColor() /* sealed */
    {
        return (Percent) getRawProperty(8);
    }

    final void setColor(Percent value) /* sealed */
    {
        setProperty(8, value);
    }

    final void setCaps(boolean value) /* sealed */
    {
        setProperty(9, value);
    }

    final int getSpacing() /* sealed */
    {
        return (Integer) getRawProperty(10);
    }

    final void setSpacing(int i) /* sealed */
    {
        setProperty(10, i);
    }

    //cases 11, 12, 13 - no getters

    final void setNoProofing(boolean value) /* sealed */
    {
        setProperty(11, value);
    }

    final void setSmallCaps(boolean value) /* sealed */
    {
        setProperty(12, value);
    }

    final void setHidden(boolean value) /* sealed */
    {
        setProperty(13, value);
    }

    final void setKerning(int i) /* sealed */
    {
        setProperty(14, i);
    }

    final Percent getUnderlineColor() /* sealed */
    {
        return (Percent) getRawProperty(15);
    }

    final void setUnderlineColor(Percent value) /* sealed */
    {
        setProperty(15, value);
    }

    final int getVerticalAlign() /* sealed */
    {
        return (Integer) getRawProperty(16);
    }

    final void setVerticalAlign(int i) /* sealed */
    {
        setProperty(16, i);
    }

    final Percent getHighlightColor() /* sealed */
    {
        return (Percent) getRawProperty(17);
    }

    final void setHighlightColor(Percent value) /* sealed */
    {
        setProperty(17, value);
    }

    final int getUnderline() /* sealed */
    {
        return (Integer) getRawProperty(18);
    }

    final void setUnderline(int value) /* sealed */
    {
        setProperty(18, value);
    }

    final Fill2 getShadow() /* sealed */
    {
        return (Fill2) getRawProperty(19);
    }

    final void setShadow(Fill2 bs) /* sealed */
    {
        setProperty(19, bs);
    }

    final LineFormat getEffect() /* sealed */
    {
        return (LineFormat) getRawProperty(20);
    }

    final void setEffect(LineFormat n) /* sealed */
    {
        setProperty(20, n);
    }

    final AbstractColor getEmphasis() /* sealed */
    {
        return (AbstractColor) getRawProperty(21);
    }

    final void setEmphasis(AbstractColor f) /* sealed */
    {
        setProperty(21, f);
    }

    final TextStyle2 getAsciiFont() /* sealed */
    {
        return (TextStyle2) getRawProperty(22);
    }

    final void setAsciiFont(TextStyle2 bm) /* sealed */
    {
        setProperty(22, bm);
    }

    final TextStyle2 getHAnsiFont() /* sealed */
    {
        return (TextStyle2) getRawProperty(23);
    }

    final void setHAnsiFont(TextStyle2 bm) /* sealed */
    {
        setProperty(23, bm);
    }

    final TextStyle2 getEastAsiaFont() /* sealed */
    {
        return (TextStyle2) getRawProperty(24);
    }

    final void setEastAsiaFont(TextStyle2 bm) /* sealed */
    {
        setProperty(24, bm);
    }

    final TextStyle2 getComplexFont() /* sealed */
    {
        return (TextStyle2) getRawProperty(25);
    }

    final void setComplexFont(TextStyle2 bm) /* sealed */
    {
        setProperty(25, bm);
    }

    final PropertyList getFormatting() /* sealed */
    {
        return formatting;
    }

    final void setFormatting(PropertyList formatting) /* sealed */
    {
        this.formatting = formatting;
    }

    final void setTextOutline(Hyperlink ar) /* sealed */
    {
        setProperty(26, ar);
    }

    final void setTextFill(Hyperlink ar) /* sealed */
    {
        setProperty(27, ar);
    }

    final void setCharShadow(Fill2 bs) /* sealed */
    {
        setProperty(29, bs);
    }

    final void setEmbossed(boolean value) /* sealed */
    {
        setProperty(30, value);
    }

    final void setTextEffect(LineFormat n) /* sealed */
    {
        setProperty(31, n);
    }

    final void setEngraved(boolean value) /* sealed */
    {
        setProperty(32, value);
    }

    final void setOutlined(boolean value) // sealed
    {
        setProperty(33, value);
    }


    final boolean isEmpty() /* sealed */
    {
        // Checks only the count of this run's bag, the same number getCount reports.
        if (properties.getCount() == 0)
        {
            return true;
        }

        return false;
    }

    @Override
    public final int getCount() /* override sealed */
    {
        return properties.getCount();
    }


    /**
     * Built once and shared by all instances, so every run made by the constructor starts from the
     * same defaults.
     */
    private static ChildHolder defaultAttributes = new StyleHolder(DefaultPropertyTable.getDefaultProperties());
    /**
     * Each instance gets its own bag here; only copy replaces it, with a copy of the original's
     * bag.
     */
    private ItemList2 properties = new PropertyBag2();
    /**
     * Kept outside the bag, so copy deep-copies it in a separate step.
     */
    private PropertyList formatting;

    /**
     * The class implements Cloneable, so the checked exception is not expected; it is rethrown
     * unchecked so callers need not handle it.
     */
    private Object memberwiseClone()
    {
        try
        {
            return this.clone();
        } catch (CloneNotSupportedException ex)
        {
            throw new IllegalStateException(ex);
        }
    }
}
