/*
 * Holds a table grid as a list of column widths with a kind number, and implements
 * ComplexAttributeHolder so it can be cloned and compared. Static helpers test the kind for 5, or
 * for 3 or 5, and treat a null attribute as neither.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntList2;
import com.drarorel.tika.asp.words.internal.NodeUtils;

class GridAttr implements ComplexAttributeHolder {
    GridAttr() {
        widthList = new IntList2();
    }

    GridAttr(IntList2 widthList) {
        this.widthList = widthList;
    }

    final int getKind() {
        return kind;
    }

    final void setKind(int value) {
        kind = value;
    }

    static boolean isPercentType(GridAttr attr) {
        return (attr != null && attr.kind == 5);
    }

    static boolean isPercentOrFixedType(GridAttr attr) {
        return (attr != null && (attr.kind == 3 || attr.kind == 5));
    }

    /**
     * Cells span grid columns (their grid span) only in a grid that the table layout computed,
     * kinds 3 and 5; in any other grid a cell counts its own columns.
     */
    static boolean usesGridSpan(int kind) {
        return kind == 3 || kind == 5;
    }

    /**
     * Each width is multiplied by 50, so a stored 120 becomes 6000.
     */
    final int[] getScaledWidths() {
        int[] widths = new int[widthList.getCount()];

        for (int i = 0; i < widthList.getCount(); i++)
            widths[i] = widthList.get(i) * 50;

        return widths;
    }

    @Override
    public boolean isInheritedComplexAttr() {
        return false;
    }

    @Override
    public ComplexAttributeHolder deepCloneComplexAttr() {
        // The clone gets its own list, so later changes to either list do not reach the other.
        IntList2 widthList = new IntList2(this.widthList.getCount());
        widthList.addAll(this.widthList);

        GridAttr attr = new GridAttr(widthList);
        attr.setKind(this.kind);

        return attr;
    }

    @Override
    public boolean equals(Object obj) {
        if (NodeUtils.referenceEquals(null, obj))
            return false;

        if (NodeUtils.referenceEquals(this, obj))
            return true;

        if (obj.getClass() != GridAttr.class)
            return false;

        GridAttr attr = (GridAttr)obj;

        return this.widthList.equals(attr.widthList) && this.kind == attr.kind;
    }

    @Override
    public int hashCode() {
        // XORs the kind with every width, so equal objects hash alike; the order of widths does
        // not change the result.
        int value = this.kind;

        for (int i = 0; i < this.widthList.getCount(); i++) {
            value = value ^ this.widthList.get(i);
        }

        return value;
    }

    final IntList2 getWidthList() {
        return widthList;
    }

    final void setWidthList(IntList2 value) {
        widthList = value;
    }

    private int kind = 0;
    private IntList2 widthList;
}
