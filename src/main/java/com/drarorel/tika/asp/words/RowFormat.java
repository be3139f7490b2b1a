package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ChangeMap;
import com.drarorel.tika.asp.words.internal.NodeUtils;

/**
 Returns a RowFormat object that represents the formatting of the specified row.
 */
public class RowFormat implements BorderAttributeHost {

    RowFormat(RowAccess parent) {
        owner = parent;
    }

    /**
     Clears the formatting of the row.
     */
    public void clearFormatting() throws Exception {
        owner.resetToDefaultAttrs();
    }

    /**
     Provides access to borders applied to the row.
     */
    public BorderCollection getBorders() {
        if (borders == null)
            borders = new BorderCollection(this);

        return borders;
    }

    /**
     Specifies the row height in points.
     */
    public double getHeight() {
        // Attribute 4120 holds the height in twips and the height rule as its kind. Dividing by 20
        // gives points, e.g. 360 twips gives 18.0 pt. setHeight converts back with toTwips.
        IntPairAttr ipa = (IntPairAttr)owner.fetchRowAttr(4120);
        int value;

        return (value = ipa.getValue()) / 20.0;
    }

    /**
     Specifies the row height in points.
     */
    public void setHeight(double value) {
        ((IntPairAttr)ensureComplexRowAttr(4120)).setValue(NodeUtils.toTwips(value));
    }

    /**
     Specifies rule for determining row height.
     */
    public int getHeightRule() {
        IntPairAttr ipa = (IntPairAttr)owner.fetchRowAttr(4120);

        return ipa.getKind();
    }

    /**
     Specifies rule for determining row height.
     */
    public void setHeightRule(int value) {
        ((IntPairAttr)ensureComplexRowAttr(4120)).setKind(value);
    }

    /**
     True if this row can break across pages.
     */
    public boolean getAllowBreakAcrossPages() {
        // The unboxing cast relies on the lookup chain supplying a Boolean. A null here would
        // throw NullPointerException.
        return (Boolean)getRowAttr(4360);
    }

    /**
     True if this row can break across pages.
     */
    public void setAllowBreakAcrossPages(boolean value) {
        owner.setRowAttr(4360, value);
    }

    /**
     True if text in this row should be displayed as heading text when shown in Print
     Layout view.
     */
    public boolean getHeadingFormat() {
        return (Boolean)getRowAttr(4040);
    }

    /**
     True if text in this row should be displayed as heading text when shown in Print
     Layout view.
     */
    public void setHeadingFormat(boolean value) {
        owner.setRowAttr(4040, value);
    }

    private Object getRowAttr(int id) {
        return owner.fetchRowAttr(id);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public Object getDirectBorderAttr(int id) {
        return owner.getDirectRowAttr(id);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public Object fetchInheritedBorderAttr(int id) {
        return owner.fetchInheritedRowAttr(id);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public void setBorderAttr(int id, Object value) {
        owner.setRowAttr(id, value);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public ChangeMap<Integer, Integer> getPossibleBorderKeys() {
        return PropertyCollection.possibleBorderKeys;
    }

    /**
     * Only the row's direct attribute is checked. When it is missing, a clone of the inherited
     * value (table style or default) is stored before mutation, so the shared value is never
     * changed. The untouched half keeps the inherited value. For example, setHeight on a row whose
     * rule is inherited keeps that rule.
     */
    private Object ensureComplexRowAttr(int id) {
        Object oa;
        if ((oa = owner.getDirectRowAttr(id)) == null) {
            ComplexAttributeHolder attr = (ComplexAttributeHolder)owner.fetchInheritedRowAttr(id);
            owner.setRowAttr(id, oa = attr.deepCloneComplexAttr());
        }
        return oa;
    }

    private BorderCollection borders; // = null
    private RowAccess owner;
}
