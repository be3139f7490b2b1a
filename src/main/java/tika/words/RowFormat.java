package tika.words;

import tika.words.internal.AttributeKeyMap;
import tika.words.internal.CollectionUtil;

/**
 * Contains formatting properties of a row in a table.
 */
public class RowFormat implements BorderAttributes {
    /**
     * Creates a new object.
     *
     * @param row The parent row.
     */
    RowFormat(RowAttributeHolder row) {
        // All reads and writes go through the holder. This object keeps no formatting of its own
        // apart from the cached borders.
        m_Comp = row;
    }

    /** Resets all formatting of this row to the defaults. */
    public void clearFormatting() throws Exception {
        m_Comp.resetToDefaultAttrs();
    }

    /**
     * Gets the borders of this row.
     */
    public BorderCollection getBorders() {
        if (m_Borders == null)
            m_Borders = new BorderCollection(this);

        return m_Borders;
    }

    /**
     * Gets the height (in points) of this row.
     */
    public double getHeight() {
        // The stored height is in twips, 20 per point. For example, a stored value of 360 reads as
        // 18.0 points.
        LengthValue3 v = (LengthValue3) m_Comp.fetchRowAttr(4120);
        int height = v.getValue();
        // Reading falls back to the inherited or default value and never creates a direct
        // attribute on the row.
        return (double) height / 20.0;
    }

    /**
     * Sets the height (in points) of this row.
     */
    public void setHeight(double value) {
        // Writing needs a direct attribute, so one is created first when the row only inherits its
        // height.
        LengthValue3 v = (LengthValue3) ensureHeightAttr(4120);
        // Converted to twips, so 18.0 points is stored as 360.
        v.setValue(CollectionUtil.toTwips(value));
    }

    /**
     * Gets the height adjustment rule for this row.
     */
    public int getHeightRule() {
        // Height and height rule live in the same attribute object. Setting one keeps the other's
        // current value.
        LengthValue3 v = (LengthValue3) m_Comp.fetchRowAttr(4120);
        return v.getKind();
    }

    /**
     * Sets the height adjustment rule for this row.
     */
    public void setHeightRule(int value) {
        LengthValue3 v = (LengthValue3) ensureHeightAttr(4120);
        v.setKind(value);
    }

    /**
     * Determines whether this row can break across page.
     */
    public boolean getAllowBreakAcrossPages() {
        // The fetched value is unboxed, so it must resolve to a Boolean through the direct, style
        // or default lookup.
        return (Boolean) getRowAttr(4360);
    }

    /**
     * Determines whether this row can break across page.
     */
    public void setAllowBreakAcrossPages(boolean value) {
        m_Comp.setRowAttr(4360, value);
    }

    /**
     * Determines whether this row is formatted as a heading row.
     */
    public boolean getHeadingFormat() {
        return (Boolean) getRowAttr(4040);
    }

    /**
     * Determines whether this row is formatted as a heading row.
     */
    public void setHeadingFormat(boolean value) {
        m_Comp.setRowAttr(4040, value);
    }

    private Object getRowAttr(int id) {
        return m_Comp.fetchRowAttr(id);
    }

    // region BorderAttributes Members

    /**
     * For internal use.
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public Object getDirectBorderAttr(int id) {
        return m_Comp.getDirectRowAttr(id);
    }

    /**
     * For internal use.
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public Object fetchInheritedBorderAttr(int id) {
        return m_Comp.fetchInheritedRowAttr(id);
    }

    /**
     * For internal use.
     *
     * Sets direct value of the specified attribute.
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public void setBorderAttr(int id, Object value) {
        m_Comp.setRowAttr(id, value);
    }

    /**
     * For internal use.
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public AttributeKeyMap<Integer, Integer> getPossibleBorderKeys() {
        return PropertyCollection.possibleBorderKeys;
    }

    // endregion

    // Returns the direct row height attribute, creating it from the inherited value when absent.
    private Object ensureHeightAttr(int id) {
        // An existing direct attribute is returned and modified in place.
        Object attr = m_Comp.getDirectRowAttr(id);
        if (attr != null)
            return attr;
        else {
            // The setters modify the clone, not the inherited object.
            ComplexAttr c = ((ComplexAttr) m_Comp.fetchInheritedRowAttr(id)).deepCloneComplexAttr();

            m_Comp.setRowAttr(4120, c);
            return c;
        }
    }

    private RowAttributeHolder m_Comp;
    private BorderCollection m_Borders;
}
