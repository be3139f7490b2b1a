/*
 * Holds a table cell's formatting in plain fields and takes part in a pool owned by
 * LayoutPropertyPools. equals and addHashFields cover the same fields, which lets intern find an
 * equal format already stored and return it instead. Setters call checkNotFrozen before changing a
 * field, while getShading and getBorders create a missing object when asked for it. copy builds a
 * new format field by field, copying shading and borders but sharing the preferred width. The
 * defaults come from CellProperties default attributes and are read once, when the class loads.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

/** Formatting properties of a table cell. */
final class LayoutCellFormat extends PropertiesBase
{

    /**
     * The owner may be null; intern then returns the format without pooling it.
     */
    LayoutCellFormat(LayoutPropertyPools owner)
    {
        super(owner);
    }

    @Override
    public final boolean equals(Object obj)
    {
        if (obj == this)
            return true;

        // The cast below relies on isEquivalent returning false for any object that is not a
        // LayoutCellFormat.
        if (!isEquivalent(obj))
            return false;

        final LayoutCellFormat other = (LayoutCellFormat)obj;

        // This field list must match addHashFields, or equal formats could hash differently and be
        // missed by the pool lookup. Shading and borders go through their getters, so a null field
        // compares equal to a newly created default.
        return verticalAlignment == other.verticalAlignment && topMargin == other.topMargin &&
               leftMargin == other.leftMargin && rightMargin == other.rightMargin &&
               bottomMargin == other.bottomMargin && columnsCount == other.columnsCount &&
               cellSpacing == other.cellSpacing && wrapText == other.wrapText && hideMark == other.hideMark &&
               fitText == other.fitText && orientation == other.orientation && hidden == other.hidden &&
               NodeUtils.areEqual(preferredWidth, other.preferredWidth) && NodeUtils.areEqual(getShading(), other.getShading()) &&
               NodeUtils.areEqual(getBorders(), other.getBorders()) && endSpacing == other.endSpacing &&
               topSpacing == other.topSpacing && gridSpan == other.gridSpan;
    }

    @Override
    public final int hashCode()
    {
        return super.hashCode();
    }

    /** Adds the fields of this object to the current hash calculation. */
    @Override
    protected final void addHashFields()
    {
        // These fields must stay the same as the ones compared in equals.
        addHashInt(verticalAlignment);
        addHashInt(topMargin);
        addHashInt(leftMargin);
        addHashInt(rightMargin);
        addHashInt(bottomMargin);
        addHashInt(columnsCount);
        addHashInt(cellSpacing);
        addHashBoolean(wrapText);
        addHashBoolean(hideMark);
        addHashBoolean(fitText);
        addHashInt(orientation);
        addHashBoolean(hidden);
        // preferredWidth is hashed as stored; unlike shading and borders, it has no getter that
        // fills in a null.
        addHashObject(preferredWidth);
        // Going through the getters can create shading and borders here, so computing the hash can
        // assign these fields on the format.
        addHashObject(getShading());
        addHashObject(getBorders());
        // topSpacing is hashed before endSpacing, the reverse of their order in equals. Order
        // matters only to the hash, because equals joins its tests with and.
        addHashInt(topSpacing);
        addHashInt(endSpacing);
        addHashInt(gridSpan);
    }

    final int getVerticalAlignment()
    {
        return verticalAlignment;
    }

    final void setVerticalAlignment(int value)
    {
        // If checkNotFrozen stops the call, it does so before the assignment, so the field keeps
        // its old value; every setter below follows the same order.
        checkNotFrozen();
        verticalAlignment = value;
    }

    final int getTopMargin()
    {
        return topMargin;
    }

    final void setTopMargin(int value)
    {
        checkNotFrozen();
        topMargin = value;
    }

    final int getTopSpacing()
    {
        return topSpacing;
    }

    final void setTopSpacing(int value)
    {
        checkNotFrozen();
        topSpacing = value;
    }

    final int getLeftMargin()
    {
        return leftMargin;
    }

    final void setLeftMargin(int value)
    {
        checkNotFrozen();
        leftMargin = value;
    }

    final int getRightMargin()
    {
        return rightMargin;
    }

    final void setRightMargin(int value)
    {
        checkNotFrozen();
        rightMargin = value;
    }

    final int getEndSpacing()
    {
        return endSpacing;
    }

    final void setEndSpacing(int value)
    {
        checkNotFrozen();
        endSpacing = value;
    }

    final int getBottomMargin()
    {
        return bottomMargin;
    }

    final void setBottomMargin(int value)
    {
        checkNotFrozen();
        bottomMargin = value;
    }

    final int getColumnsCount()
    {
        return columnsCount;
    }

    final void setColumnsCount(int value)
    {
        checkNotFrozen();
        columnsCount = value;
    }

    /**
     * Number of columns of the table's computed grid (kinds 3 and 5, see GridAttr.usesGridSpan)
     * the cell spans; 1 unless set.
     */
    final int getGridSpan()
    {
        return gridSpan;
    }

    final void setGridSpan(int value)
    {
        checkNotFrozen();
        gridSpan = value;
    }

    final int getCellSpacing()
    {
        return cellSpacing;
    }

    final void setCellSpacing(int value)
    {
        checkNotFrozen();
        cellSpacing = value;
    }

    final PreferredWidth getPreferredWidth()
    {
        // Returns the stored object. Until a setter replaces it, this is the shared
        // defaultPreferredWidth, and copies share the same object too.
        return preferredWidth;
    }

    final void setPreferredWidth(PreferredWidth value)
    {
        checkNotFrozen();
        // The value is stored as given, so the caller's object becomes part of this format's
        // equality and hash.
        preferredWidth = value;
    }

    final boolean isWrapText()
    {
        return wrapText;
    }

    final void setWrapText(boolean value)
    {
        checkNotFrozen();
        wrapText = value;
    }

    final boolean isHideMark()
    {
        return hideMark;
    }

    final void setHideMark(boolean value)
    {
        checkNotFrozen();
        hideMark = value;
    }

    final boolean getFitText()
    {
        return fitText;
    }

    final void setFitText(boolean value)
    {
        checkNotFrozen();
        fitText = value;
    }

    final int getOrientation()
    {
        return orientation;
    }

    final void setOrientation(int value)
    {
        checkNotFrozen();
        orientation = value;
    }

    final TextureState getShading()
    {
        // A null shading is replaced here with a new instance owned by this format's owner. The
        // assignment skips checkNotFrozen, so it also happens on a frozen format.
        if (shading == null)
            shading = new TextureState(getOwner(), false);

        return shading;
    }

    final void setShading(TextureState value)
    {
        checkNotFrozen();
        // A null value is accepted; the next getShading call replaces it with a new default
        // instance.
        shading = value;
    }

    final Borders getBorders()
    {
        // Like getShading, this fills a null field even on a frozen format.
        if (borders == null)
            borders = new Borders(getOwner(), false);

        return borders;
    }

    final void setBorders(Borders value)
    {
        checkNotFrozen();
        // As with shading, a null set here is replaced on the next getBorders call.
        borders = value;
    }

    final boolean isHidden()
    {
        return hidden;
    }

    final void setHidden(boolean value)
    {
        checkNotFrozen();
        hidden = value;
    }

    /** Interns the given cell format if possible. */
    static LayoutCellFormat intern(LayoutCellFormat format)
    {
        // A null argument becomes a new format with no owner, which the next check returns without
        // pooling it.
        if (format == null)
            format = new LayoutCellFormat(null);

        // If there is no DocumentContext yet, don't attempt to intern this attributes object, just return it.
        if (null == format.getOwner())
            return format;

        // For attributes that are frozen, don't attempt to intern them just return them instead.
        if (format.isFrozen())
            return format;

        // Return an equal instance already in the pool, if any.
        final LayoutCellFormat existing;
        // The first equal format stored becomes the shared instance. Callers must use the returned
        // object, not their argument.
        if ((existing = NodeUtils.lookup(format.getOwner().cellFormatPool, format)) != null)
            return existing;

        // The argument is stored as both key and value, so a later lookup with an equal format
        // returns this very object.
        NodeUtils.store(format.getOwner().cellFormatPool, format, format);
        return format;
    }

    /** Makes a copy of the given instance. */
    static LayoutCellFormat copy(LayoutCellFormat src)
    {
        // A null source gives a format with all defaults and no owner.
        if (src == null)
            return new LayoutCellFormat(null);

        // The copy keeps the source's owner, so interning the copy uses the same pool.
        final LayoutCellFormat dst = new LayoutCellFormat(src.getOwner());

        // Every field goes through its setter, so each assignment calls checkNotFrozen on the new
        // format.
        dst.setVerticalAlignment(src.verticalAlignment);
        dst.setTopMargin(src.topMargin);
        dst.setLeftMargin(src.leftMargin);
        dst.setRightMargin(src.rightMargin);
        dst.setBottomMargin(src.bottomMargin);
        dst.setColumnsCount(src.columnsCount);
        dst.setGridSpan(src.gridSpan);
        dst.setCellSpacing(src.cellSpacing);
        // The preferred width is shared by reference. Shading and borders go through their own
        // copy methods.
        dst.setPreferredWidth(src.preferredWidth);
        dst.setWrapText(src.wrapText);
        dst.setHideMark(src.hideMark);
        dst.setFitText(src.fitText);
        dst.setOrientation(src.orientation);
        dst.setHidden(src.hidden);
        // The getters are used here, so a null shading or null borders in the source is created
        // before it is copied.
        dst.setShading(TextureState.copy(src.getShading()));
        dst.setBorders(Borders.copy(src.getBorders()));
        // topSpacing and endSpacing come last. Their place in the order has no effect, because
        // each setter touches only one field.
        dst.setTopSpacing(src.topSpacing);
        dst.setEndSpacing(src.endSpacing);

        return dst;
    }

    /**
     * Each instance field starts from a default shared by all formats, so a new format equals any
     * other unchanged one. The statics declared below are initialized before any instance exists,
     * so they already hold their values.
     */
    private int verticalAlignment = defaultVerticalAlignment;
    private int topMargin = defaultTopMargin;
    /**
     * Top spacing defaults to the top-margin default, and end spacing defaults to the right-margin
     * default.
     */
    private int topSpacing = defaultTopMargin;
    private int leftMargin = defaultLeftMargin;
    private int rightMargin = defaultRightMargin;
    /**
     * End spacing uses the right-margin default.
     */
    private int endSpacing = defaultRightMargin;
    private int bottomMargin = defaultBottomMargin;
    private boolean hidden;
    /**
     * columnsCount and cellSpacing, like hidden and fitText, take Java's zero defaults rather than
     * a CellProperties value.
     */
    private int columnsCount;
    /**
     * Unlike the other defaults, this one is read from CellProperties on every construction rather
     * than kept in a static.
     */
    private int gridSpan = (Integer)CellProperties.getDefaultAttr(3900);
    private int cellSpacing;
    private PreferredWidth preferredWidth = defaultPreferredWidth;
    private boolean wrapText = defaultWrapText;
    private boolean hideMark = defaultHideMark;
    private boolean fitText;
    private int orientation = defaultOrientation;
    /**
     * Starts as the shared defaultShading. Because the field is then non-null, the getter's lazy
     * creation only happens after a null has been set.
     */
    private TextureState shading = defaultShading;
    private Borders borders = defaultBorders;

    /**
     * These are shared by every format until a setter replaces them. They are built with no owner
     * and with precomputeHash set.
     */
    private static Borders defaultBorders = new Borders(null, true);
    private static TextureState defaultShading = new TextureState(null, true);
    /**
     * Each cast expects CellProperties to return an Integer or a Boolean for its id. A value of
     * any other type throws during class initialization, and the class cannot be used.
     */
    private static int defaultOrientation = (Integer)CellProperties.getDefaultAttr(3050);
    private static boolean defaultHideMark = (Boolean)CellProperties.getDefaultAttr(3180);
    /**
     * Wrap text defaults to true only when the stored default equals 2.
     */
    private static boolean defaultWrapText = (Integer)CellProperties.getDefaultAttr(3030) == 2;
    private static PreferredWidth defaultPreferredWidth = (PreferredWidth)CellProperties.getDefaultAttr(3020);
    private static int defaultVerticalAlignment = (Integer)CellProperties.getDefaultAttr(3060);
    /**
     * Margin defaults are the stored value times 50. A stored default of 2 gives 100.
     */
    private static int defaultTopMargin = (Integer)CellProperties.getDefaultAttr(3090) * 50;
    /**
     * The left, right and bottom margins follow the same times-50 rule as the top margin.
     */
    private static int defaultLeftMargin = (Integer)CellProperties.getDefaultAttr(3070) * 50;
    private static int defaultRightMargin = (Integer)CellProperties.getDefaultAttr(3100) * 50;
    private static int defaultBottomMargin = (Integer)CellProperties.getDefaultAttr(3080) * 50;
}
