package tika.words;

import tika.words.internal.AttributeKeyMap;
import tika.words.internal.CollectionUtil;

/**
 * Wraps cell formatting associated with a table cell.
 */
public class CellFormat implements InheritedShadingSource, BorderAttributes
{
    /**
     * Store of direct cell attributes that also resolves inherited values; every getter and setter
     * here goes through it.
     */
    private CellAttributes cellAttributes;
    /**
     * Created on the first getBorders call and reused afterwards.
     */
    private BorderCollection borders;


    CellFormat(CellAttributes parent)
    {
        this.cellAttributes = parent;
    }


    /**
     * Removes all direct formatting from this cell. Note that the method does not clear the width and the preferred
     * width of this cell.
     */
    public void clearFormatting()
    {
        // Width (3010) and preferred width (3020), the keys setWidth writes, are read before the
        // clear. Reading them afterwards would lose them.
        Object directCellAttr = this.cellAttributes.getDirectCellAttr(3010);
        Object directCellAttr1 = this.cellAttributes.getDirectCellAttr(3020);
        this.cellAttributes.clearCellAttrs();
        // Each value is put back only if it was set directly, so an inherited width stays
        // inherited and does not become direct formatting.
        if (directCellAttr != null)
        {
            this.cellAttributes.setCellAttr(3010, directCellAttr);
        }
        if (directCellAttr1 != null)
        {
            this.cellAttributes.setCellAttr(3020, directCellAttr1);
        }
    }


    /**
     * Removes all direct formatting from this cell, including its width.
     */
    final void resetCellAttributes()
    {
        // Unlike clearFormatting, this also drops the width and the preferred width.
        this.cellAttributes.clearCellAttrs();
    }


    /**
     * Sets the padding values of this cell.
     *
     * @param leftPadding
     *            Left side padding, in points.
     * @param topPadding
     *            Top padding, in points.
     * @param rightPadding
     *            Right side padding, in points.
     * @param bottomPadding
     *            Bottom padding, in points.
     */
    public void setPaddings(double leftPadding, double topPadding, double rightPadding, double bottomPadding)
    {
        this.setLeftPadding(leftPadding);
        this.setTopPadding(topPadding);
        this.setRightPadding(rightPadding);
        this.setBottomPadding(bottomPadding);
    }


    /**
     * Gets the left padding of this cell.
     *
     * @return The left padding of this cell.
     */
    public double getLeftPadding()
    {
        int intValue;
        // Padding is stored in twips, twentieths of a point: 180 twips gives 9.0 points. A direct
        // or inherited Integer must exist, because a null fails when unboxed to int.
        return (intValue = (int) this
                .getEffectiveCellAttribute(3090)) / 20.0;
    }


    /**
     * Sets the left padding of this cell.
     *
     * @param value
     *            The left padding of this cell.
     */
    public void setLeftPadding(double value)
    {
        // Converted to twips before storing, so 9.0 points is stored as 180.
        this.cellAttributes.setCellAttr(3090, CollectionUtil.pointToTwip(value));
    }


    /**
     * Gets the right padding of this cell.
     *
     * @return The right padding of this cell.
     */
    public double getRightPadding()
    {
        int intValue;
        // Same twip-to-point conversion as getLeftPadding.
        return (intValue = (int) this.getEffectiveCellAttribute(3100)) / 20.0;
    }


    /**
     * Sets the right padding of this cell.
     *
     * @param value
     *            The new right padding of this cell.
     */
    public void setRightPadding(double value)
    {
        this.cellAttributes.setCellAttr(3100, CollectionUtil.pointToTwip(value));
    }


    /**
     * Gets the top padding of this cell.
     *
     * @return The top padding of this cell.
     */
    public double getTopPadding()
    {
        int intValue;
        // Same twip-to-point conversion as getLeftPadding.
        return (intValue = (int) this.getEffectiveCellAttribute(3070)) / 20.0;
    }


    /**
     * Sets the top padding of this cell.
     *
     * @param value
     *            The new top padding of this cell.
     */
    public void setTopPadding(double value)
    {
        this.cellAttributes.setCellAttr(3070, CollectionUtil.pointToTwip(value));
    }


    /**
     * Gets the bottom padding of this cell.
     *
     * @return The bottom padding of this cell.
     */
    public double getBottomPadding()
    {
        int intValue;
        // Same twip-to-point conversion as getLeftPadding.
        return (intValue = (int) this.getEffectiveCellAttribute(3080)) / 20.0;
    }


    /**
     * Sets the bottom padding for this cell.
     *
     * @param value
     *            The new bottom padding of this cell.
     */
    public void setBottomPadding(double value)
    {
        this.cellAttributes.setCellAttr(3080, CollectionUtil.pointToTwip(value));
    }


    /**
     * Gets this cell's BorderCollection to manage its borders.
     *
     * @return A BorderCollection containing all the Border objects that can be applied to a cell.
     */
    public BorderCollection getBorders()
    {
        if (this.borders == null)
        {
            // The collection gets this cell, so border reads and writes pass through the
            // BorderAttributes methods below into the same cell attributes.
            this.borders = new BorderCollection(this);
        }
        return this.borders;
    }


    /**
     * Gets an object that provides methods to format the cell's background.
     *
     * @return A Shading object.
     */
    public Shading getShading()
    {
        Shading directCellAttr;
        // Only the direct value is checked here, unlike the other getters. Without one, a new
        // Shading is created and stored, so calling this getter adds direct formatting to the
        // cell.
        if ((directCellAttr = (Shading) this.cellAttributes
                .getDirectCellAttr(3170)) == null)
        {
            Shading shading;
            directCellAttr = (shading = new Shading(this, 3170));
            this.cellAttributes.setCellAttr(3170, directCellAttr);
        }
        return directCellAttr;
    }


    /**
     * Gets the vertical alignment of the text in this cell. See {@link CellVerticalAlignment}
     * for possible return values.
     *
     * @return An integer indicating the vertical alignment.
     */
    public int getVerticalAlignment()
    {
        // The value is one of the CellVerticalAlignment constants.
        return (int) this.getEffectiveCellAttribute(3060);
    }


    /**
     * Sets the vertical alignment of the text in this cell. See {@link CellVerticalAlignment}
     * for possible values.
     *
     * @param value
     *            An integer indicating the new vertical alignment.
     */
    public void setVerticalAlignment(int value)
    {
        this.cellAttributes.setCellAttr(3060, value);
    }


    /**
     * Gets the width of this cell.
     *
     * @return The width of this cell.
     */
    public double getWidth()
    {
        int intValue;
        // Width is stored in twips: 1440 twips gives 72.0 points.
        return (intValue = (int) this.getEffectiveCellAttribute(3010)) / 20.0;
    }


    /**
     * Sets the width of this cell and a matching preferred width.
     *
     * @param value
     *            The new width.
     */
    public void setWidth(double value)
    {
        // Width and preferred width come from one twip value so they always agree: 72 points gives
        // 1440 twips for both.
        int value1 = CollectionUtil.pointToTwip(value);
        this.cellAttributes.setCellAttr(3010, value1);
        PreferredWidth width = PreferredWidth.fromRawPoints(value1);
        this.cellAttributes.setCellAttr(3020, width);
    }


    /**
     * Gets the preferred width of this cell. See {@link PreferredWidth} for possible values.
     *
     * @return An object that stores the required preferred width.
     */
    public PreferredWidth getPreferredWidth()
    {
        return (PreferredWidth) this.getEffectiveCellAttribute(3020);
    }


    /**
     * Sets the preferred width of this cell. See {@link PreferredWidth} for possible values.
     *
     * @param value
     *            An object that stores the required preferred width.
     */
    public void setPreferredWidth(PreferredWidth value)
    {
        this.cellAttributes.setCellAttr(3020, value);
    }


    /**
     * Gets the vertical merging state of the cell. See {@link CellMerge} for possible return values.
     *
     * @return An integer indicating the cell's vertical merging state.
     */
    public int getVerticalMerge()
    {
        return (int) this.getEffectiveCellAttribute(3030);
    }


    /**
     * Sets the vertical merging state of the cell. See {@link CellMerge} for possible values.
     *
     * @param value
     *            An integer indicating the new vertical merging state of the cell.
     */
    public void setVerticalMerge(int value)
    {
        this.cellAttributes.setCellAttr(3030, value);
    }


    /**
     * Gets the horizontal merging state of the cell. See {@link CellMerge} for possible return
     * values.
     *
     * @return An integer indicating the cell's horizontal merging state.
     */
    public int getHorizontalMerge()
    {
        return (int) this.getEffectiveCellAttribute(3040);
    }


    /**
     * Sets the horizontal merging state of the cell. See {@link CellMerge} for possible values.
     *
     * @param value
     *            An integer indicating the new horizontal merging state of the cell.
     */
    public void setHorizontalMerge(int value)
    {
        this.cellAttributes.setCellAttr(3040, value);
    }


    /**
     * Gets the text orientation of the cell.
     *
     * @return The text orientation of the cell.
     */
    public int getOrientation()
    {
        return (int) this.getEffectiveCellAttribute(3050);
    }


    /**
     * Sets the text orientation of the cell.
     *
     * @param value
     *            The new text orientation of the cell.
     */
    public void setOrientation(int value)
    {
        this.cellAttributes.setCellAttr(3050, value);
    }


    /**
     * Gets the fit text state of the cell.
     * <p/>
     * ON - The cell's text is fitted. OFF - The cell's text is not fitted.
     *
     * @return The fit text state of the cell.
     */
    public boolean getFitText()
    {
        // The effective value must be a Boolean; a null fails when unboxed.
        return (boolean) this.getEffectiveCellAttribute(3190);
    }


    /**
     * Sets the fit text state of the cell.
     * <p/>
     * ON - The cell's text is fitted. OFF - The cell's text is not fitted.
     *
     * @param value
     *            The new fit text state of the cell.
     */
    public void setFitText(boolean value)
    {
        this.cellAttributes.setCellAttr(3190, value);
    }


    /**
     * Gets the wrap text state of the cell.
     * <p/>
     * ON - The cell's text is wrapped to consecutive lines within the guidelines of the cell. OFF - The cell's text is
     * not wrapped to consecutive lines within the guidelines of the cell.
     *
     * @return The wrap text state of the cell.
     */
    public boolean getWrapText()
    {
        return (boolean) this.getEffectiveCellAttribute(3180);
    }


    /**
     * Sets the wrap text state of the cell.
     * <p/>
     * ON - The cell's text is wrapped to consecutive lines within the guidelines of the cell. OFF - The cell's text is
     * not wrapped to consecutive lines within the guidelines of the cell.
     *
     * @param value
     *            The new wrap text state of the cell.
     */
    public void setWrapText(boolean value)
    {
        this.cellAttributes.setCellAttr(3180, value);
    }


    /**
     * Returns the direct attribute if present, otherwise the inherited one.
     */
    private Object getEffectiveCellAttribute(int key)
    {
        // A direct value always wins. Because null means "not set", a null cannot be stored as an
        // override; the lookup falls through to the inherited value.
        Object directCellAttr;
        if ((directCellAttr = this.cellAttributes.getDirectCellAttr(key)) != null)
        {
            return directCellAttr;
        }
        return this.cellAttributes.fetchInheritedCellAttr(key);
    }


    /**
     * Gets a local formatting attribute without querying the parent object collection.
     *
     * This method is not designed for public use.
     *
     * @param key
     *            The attribute to access.
     * @return The represented local attribute.
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public Object getDirectBorderAttr(int key)
    {
        // Border keys share the cell attribute store, so border formatting is cleared together
        // with the other cell formatting.
        return this.cellAttributes.getDirectCellAttr(key);
    }


    /**
     * Gets an inherited property attribute.
     *
     * @param key
     *            name of the property.
     * @return The value of the property.
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public Object fetchInheritedBorderAttr(int key)
    {
        return this.cellAttributes.fetchInheritedCellAttr(key);
    }


    /**
     * Sets a property attribute.
     *
     * This method is not designed for public use.
     *
     * @param key
     *            The name of the property.
     * @param value
     *            The new property value.
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public void setBorderAttr(int key, Object value)
    {
        this.cellAttributes.setCellAttr(key, value);
    }


    /**
     * Gets a map of cell properties which may be connected to border representation object for easy access.
     *
     * This method is not designed for public use.
     *
     * @return A map of cell properties.
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public AttributeKeyMap<Integer, Integer> getPossibleBorderKeys()
    {
        return CellProperties.possibleBorderKeys;
    }


    /**
     * Gets an inherited shading attribute.
     *
     * This method is not designed for public use.
     *
     * @param key
     *            The attribute to access.
     * @return The fetched shading value.
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public Object fetchInheritedShadingAttr(int key)
    {
        // Inherited shading is resolved through the cell's own inheritance chain.
        return this.cellAttributes.fetchInheritedCellAttr(key);
    }
}
