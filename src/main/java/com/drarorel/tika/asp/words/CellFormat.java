/*
 * Reads and writes a table cell's formatting through a CellAttrStore keyed by integer attribute
 * keys. Each getter returns the cell's direct value and falls back to the inherited one, while
 * each setter writes a direct value. Lengths are kept as integer twips and returned as points. The
 * class also acts as host for its BorderCollection and Shading, handing them the same store
 * through the interface methods at the end.
 */
package com.drarorel.tika.asp.words;

public class CellFormat implements ShadingAttrSource, BorderAttributeHost {
    /**
     * Store that every getter, setter and host method here reads or writes; it is assigned once,
     * in the constructor.
     */
    private CellAttrStore cellAttrs;
    /**
     * Created on the first call to getBorders and reused after that.
     */
    private BorderCollection borders;

    CellFormat(CellAttrStore parent) {
        this.cellAttrs = parent;
    }

    /**
     * Clears every attribute except the direct values under keys 3010 and 3020, which setWidth
     * fills with the width in twips and the preferred width. Both are read before the clear
     * because clearCellAttrs would drop them. A key that had no direct value stays unset rather
     * than being written back as null.
     */
    public void clearFormatting() {
        Object directCellAttr = this.cellAttrs.getDirectCellAttr(3010);
        Object directCellAttr1 = this.cellAttrs.getDirectCellAttr(3020);
        this.cellAttrs.clearCellAttrs();
        if (directCellAttr != null) {
            this.cellAttrs.setCellAttr(3010, directCellAttr);
        }

        if (directCellAttr1 != null) {
            this.cellAttrs.setCellAttr(3020, directCellAttr1);
        }

    }

    /**
     * Unlike clearFormatting, this keeps nothing, so width and preferred width are removed too.
     */
    final void clearAllCellAttrs() {
        this.cellAttrs.clearCellAttrs();
    }

    /**
     * Sets the sides in left, top, right, bottom order through the single setters, and each setter
     * converts points to twips.
     */
    public void setPaddings(double leftPadding, double topPadding, double rightPadding, double bottomPadding) {
        this.setLeftPadding(leftPadding);
        this.setTopPadding(topPadding);
        this.setRightPadding(rightPadding);
        this.setBottomPadding(bottomPadding);
    }

    /**
     * The stored value is integer twips, and dividing by 20 gives points, so a stored 100 reads
     * back as 5.0.
     */
    public double getLeftPadding() {
        return (double) ((Integer) this.getEffectiveCellAttr(3090)) / 20.0D;
    }

    public void setLeftPadding(double value) {
        this.cellAttrs.setCellAttr(3090, com.drarorel.tika.asp.words.internal.NodeUtils.pointsToTwips(value));
    }

    public double getRightPadding() {
        return (double) ((Integer) this.getEffectiveCellAttr(3100)) / 20.0D;
    }

    public void setRightPadding(double value) {
        this.cellAttrs.setCellAttr(3100, com.drarorel.tika.asp.words.internal.NodeUtils.pointsToTwips(value));
    }

    public double getTopPadding() {
        return (double) ((Integer) this.getEffectiveCellAttr(3070)) / 20.0D;
    }

    public void setTopPadding(double value) {
        this.cellAttrs.setCellAttr(3070, com.drarorel.tika.asp.words.internal.NodeUtils.pointsToTwips(value));
    }

    public double getBottomPadding() {
        return (double) ((Integer) this.getEffectiveCellAttr(3080)) / 20.0D;
    }

    public void setBottomPadding(double value) {
        this.cellAttrs.setCellAttr(3080, com.drarorel.tika.asp.words.internal.NodeUtils.pointsToTwips(value));
    }

    public BorderCollection getBorders() {
        if (this.borders == null) {
            this.borders = new BorderCollection(this);
        }

        return this.borders;
    }

    /**
     * When no direct Shading exists, one is created for key 3170 and stored as a direct attribute.
     * A plain read therefore adds a direct attribute, and later calls return that same object.
     */
    public Shading getShading() {
        Shading directCellAttr;
        if ((directCellAttr = (Shading) this.cellAttrs.getDirectCellAttr(3170)) == null) {
            Shading shading;
            directCellAttr = shading = new Shading(this, 3170);
            this.cellAttrs.setCellAttr(3170, directCellAttr);
        }

        return directCellAttr;
    }

    public int getVerticalAlignment() {
        return (Integer) this.getEffectiveCellAttr(3060);
    }

    public void setVerticalAlignment(int value) {
        this.cellAttrs.setCellAttr(3060, value);
    }

    public double getWidth() {
        return (double) ((Integer) this.getEffectiveCellAttr(3010)) / 20.0D;
    }

    /**
     * Writes the twips under 3010 and a PreferredWidth built from the same twips under 3020, so
     * getWidth and getPreferredWidth agree afterwards; setPreferredWidth alone changes only 3020.
     */
    public void setWidth(double value) {
        int twips = com.drarorel.tika.asp.words.internal.NodeUtils.pointsToTwips(value);
        this.cellAttrs.setCellAttr(3010, twips);
        PreferredWidth width = PreferredWidth.fromRawPoints(twips);
        this.cellAttrs.setCellAttr(3020, width);
    }

    public PreferredWidth getPreferredWidth() {
        return (PreferredWidth) this.getEffectiveCellAttr(3020);
    }

    public void setPreferredWidth(PreferredWidth value) {
        this.cellAttrs.setCellAttr(3020, value);
    }

    public int getVerticalMerge() {
        return (Integer) this.getEffectiveCellAttr(3030);
    }

    public void setVerticalMerge(int value) {
        this.cellAttrs.setCellAttr(3030, value);
    }

    public int getHorizontalMerge() {
        return (Integer) this.getEffectiveCellAttr(3040);
    }

    public void setHorizontalMerge(int value) {
        this.cellAttrs.setCellAttr(3040, value);
    }

    public int getOrientation() {
        return (Integer) this.getEffectiveCellAttr(3050);
    }

    public void setOrientation(int value) {
        this.cellAttrs.setCellAttr(3050, value);
    }

    public boolean getFitText() {
        return (Boolean) this.getEffectiveCellAttr(3190);
    }

    public void setFitText(boolean value) {
        this.cellAttrs.setCellAttr(3190, value);
    }

    public boolean getWrapText() {
        return (Boolean) this.getEffectiveCellAttr(3180);
    }

    public void setWrapText(boolean value) {
        this.cellAttrs.setCellAttr(3180, value);
    }

    // Direct attribute if set, otherwise the inherited one.
    private Object getEffectiveCellAttr(int i) {
        // The int, double and boolean getters unbox this result, so a key with neither a direct
        // nor an inherited value makes them throw NullPointerException.
        Object directCellAttr;
        return (directCellAttr = this.cellAttrs.getDirectCellAttr(i)) != null ? directCellAttr : this.cellAttrs.fetchInheritedCellAttr(i);
    }

    /**
     * Border and shading lookups go into the same store as the cell attributes, so border keys
     * share one key space with the cell keys above.
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public Object getDirectBorderAttr(int key) {
        return this.cellAttrs.getDirectCellAttr(key);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public Object fetchInheritedBorderAttr(int key) {
        return this.cellAttrs.fetchInheritedCellAttr(key);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public void setBorderAttr(int key, Object value) {
        this.cellAttrs.setCellAttr(key, value);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public com.drarorel.tika.asp.words.internal.ChangeMap<Integer, Integer> getPossibleBorderKeys() {
        return CellProperties.possibleBorderKeys;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public Object fetchInheritedShadingAttr(int key) {
        return this.cellAttrs.fetchInheritedCellAttr(key);
    }
}
