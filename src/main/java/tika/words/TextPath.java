package tika.words;

/**
 * Provides access to the attributes of a text path.
 */
public class TextPath
{
    /**
     * Initializes a new instance of the {@link TextPath} class.
     */
    /*package*/ TextPath(ShapeAttributes3 parent)
    {
        // Every read and write goes through this parent. TextPath keeps no state of its own.
        shape = parent;
    }

    /**
     * Indicates whether the text path is on or off.
     */
    public boolean getOn ()
    {
        // The cast assumes the attribute holds a Boolean. A stored value of another type raises
        // ClassCastException here.
        return (Boolean)fetchAttr(241);
    }

    /**
     * Indicates whether the text path is on or off.
     */
    public void setOn(boolean value)
    {
        storeAttr(241, value);
    }

    /**
     * Indicates whether the text is fitted to the shape path.
     */
    public boolean getFitPath ()
    {
        return (Boolean)fetchAttr(247);
    }

    /**
     * Indicates whether the text is fitted to the shape path.
     */
    public void setFitPath(boolean value)
    {
        storeAttr(247, value);
    }

    /**
     * Indicates whether the text is fitted to the shape outline.
     */
    public boolean getFitShape ()
    {
        return (Boolean)fetchAttr(245);
    }

    /**
     * Indicates whether the text is fitted to the shape outline.
     */
    public void setFitShape(boolean value)
    {
        storeAttr(245, value);
    }

    /**
     * Returns the name of the font to be used for the text path.
     */
    public String getFontFamily ()
    {
        return (String)fetchAttr(197);
    }

    /**
     * Sets the name of the font to be used for the text path.
     */
    public void setFontFamily(String value)
    {
        storeAttr(197, value);
    }

    /**
     * Specifies the size of a text font in a path.
     */
    public double getSize()
    {
        Object obj = fetchAttr(195);

        // The size is stored as an int with 16 fractional bits and divided by 65536 here. For
        // example, 2359296 reads as 36.0 and 98304 as 1.5. A stored value that is not an Integer
        // fails the cast.
        return (double)((int)obj / 65536.0);
    }

    /**
     * Specifies the size of a text font in a path.
     */
    public void setSize(double value)
    {
        // Converted to the fixed-point int form that getSize decodes.
        storeAttr(195, tika.words.internal.CollectionUtil.doubleToFixed(value));
    }

    /**
     * Indicates whether the font in a text path is bold.
     */
    public boolean getBold ()
    {
        return (Boolean)fetchAttr(250);
    }

    /**
     * Indicates whether the font in a text path is bold.
     */
    public void setBold(boolean value)
    {
        storeAttr(250, value);
    }

    /**
     * Indicates whether the font in a text path is italic.
     */
    public boolean getItalic ()
    {
        return (Boolean)fetchAttr(251);
    }

    /**
     * Indicates whether the font in a text path is italic.
     */
    public void setItalic(boolean value)
    {
        storeAttr(251, value);
    }

    /**
     * Indicates whether the font in a text path uses small capital letters.
     */
    public boolean getSmallCaps ()
    {
        return (Boolean)fetchAttr(254);
    }

    /**
     * Indicates whether the font in a text path uses small capital letters.
     */
    public void setSmallCaps(boolean value)
    {
        storeAttr(254, value);
    }

    /**
     * Text path with each letter rotated.
     */
    public boolean getRotateLetters ()
    {
        return (Boolean)fetchAttr(242);
    }

    /**
     * Text path with each letter rotated.
     */
    public void setRotateLetters(boolean value)
    {
        storeAttr(242, value);
    }

    /**
     * Text path with trim white space at beginning and end of each line.
     */
    public boolean getTrim ()
    {
        return (Boolean)fetchAttr(246);
    }

    /**
     * Text path with trim white space at beginning and end of each line.
     */
    public void setTrim(boolean value)
    {
        storeAttr(246, value);
    }

    /**
     * Kerning for the text path.
     */
    public boolean getKerning ()
    {
        return (Boolean)fetchAttr(243);
    }

    /**
     * Kerning for the text path.
     */
    public void setKerning(boolean value)
    {
        storeAttr(243, value);
    }

    /**
     * Indicates whether the text in a text path has a shadow.
     */
    public boolean getShadow ()
    {
        return (Boolean)fetchAttr(253);
    }

    /**
     * Indicates whether the text in a text path has a shadow.
     */
    public void setShadow(boolean value)
    {
        storeAttr(253, value);
    }

    /**
     * Indicates whether the text in a text path is underlined.
     */
    public boolean getUnderline ()
    {
        return (Boolean)fetchAttr(252);
    }

    /**
     * Indicates whether the text in a text path is underlined.
     */
    public void setUnderline(boolean value)
    {
        storeAttr(252, value);
    }

    /**
     * Indicates whether the text in a text path is strike through.
     */
    public boolean getStrikeThrough ()
    {
        return (Boolean)fetchAttr( 255);
    }

    /**
     * Indicates whether the text in a text path is strike through.
     */
    public void setStrikeThrough(boolean value)
    {
        storeAttr(255, value);
    }

    /**
     * Indicates that all lines in a text path have the same x-height.
     */
    public boolean getSameLetterHeights ()
    {
        return (Boolean)fetchAttr(248);
    }

    /**
     * Indicates that all lines in a text path have the same x-height.
     */
    public void setSameLetterHeights(boolean value)
    {
        storeAttr(248, value);
    }

    /**
     * Returns the text in a text path.
     */
    public String getText ()
    {
        return (String)fetchAttr(192);
    }

    /**
     * Sets the text in a text path.
     */
    public void setText(String value)
    {
        // Null is rejected before storing, so a failed call leaves the attribute unchanged.
        tika.words.internal.CollectionUtil.checkNotNull((Object)value, "value");

        storeAttr(192, value);
    }

    /**
     * Indicates how the text in a text path is aligned.
     */
    public int getTextPathAlignment ()
    {
        // Holds a TextPathAlignment constant. The setter stores any int without a range check.
        return (Integer)fetchAttr(194);
    }

    /**
     * Indicates how the text in a text path is aligned.
     */
    public void setTextPathAlignment(int value)
    {
        storeAttr(194, value);
    }

    /**
     * Indicates whether rows have been reversed in a text path.
     */
    public boolean getReverseRows ()
    {
        return (Boolean)fetchAttr(240);
    }

    /**
     * Indicates whether rows have been reversed in a text path.
     */
    public void setReverseRows(boolean value)
    {
        storeAttr(240, value);
    }

    /**
     * Specifies the kerning space in a text path.
     */
    public double getSpacing()
    {
        Object obj = fetchAttr(196);

        // Uses the same fixed-point decoding as getSize, so 65536 reads as 1.0.
        return (double)((int)obj / 65536.0);
    }

    /**
     * Specifies the kerning space in a text path.
     */
    public void setSpacing(double value)
    {
        // The spacing is stored first. The flag below is set on every call, and nothing in this
        // class clears it.
        storeAttr(196, tika.words.internal.CollectionUtil.doubleToFixed(value));
        // Setting the spacing also turns on its companion flag attribute.
        storeAttr(244, true);
    }

    /**
     * Indicates whether the text in a text path has normal X-axis scaling in the "Standard transform" mode.
     */
    public boolean getXScale ()
    {
        return (Boolean)fetchAttr(249);
    }

    /**
     * Indicates whether the text in a text path has normal X-axis scaling in the "Standard transform" mode.
     */
    public void setXScale(boolean value)
    {
        storeAttr(249, value);
    }

    /**
     * Both helpers map directly onto the parent's shape attributes. The keys are the numeric
     * attribute ids used throughout this class.
     */
    private Object fetchAttr(int key)
    {
        return shape.fetchShapeAttr(key);
    }

    private void storeAttr(int key, Object value)
    {
        shape.setShapeAttr(key, value);
    }

    private ShapeAttributes3 shape;
}
