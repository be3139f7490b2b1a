package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntList2;
import com.drarorel.tika.asp.words.internal.NodeUtils;

/**
 * Defines column widths for <see cref="Table"/>.
 */
class ColumnWidthsAttr implements ComplexAttributeHolder {
    ColumnWidthsAttr(com.drarorel.tika.asp.words.internal.IntList2 columnWidths) {
        // Rejecting null here lets equals, hashCode and cloning use the list without checks.
        if (columnWidths == null)
            throw new NullPointerException("columnWidths");

        this.columnWidths = columnWidths;
    }

    /**
     * Gets value indicating if specified complex attribute is inherited.
     */
    @Override
    public boolean isInheritedComplexAttr() {
        return false;
    }

    /**
     * Creates deep copy of specified complex attribute.
     */
    @Override
    public ComplexAttributeHolder deepCloneComplexAttr() {
        // A new list, so changes to the clone's widths never reach this attribute.
        IntList2 clone = new IntList2(columnWidths.getCount());
        clone.addAll(columnWidths);

        return new ColumnWidthsAttr(clone);
    }

    /**
     * Compares specified complex attributes.
     */
    @Override
    public boolean equals(Object obj) {
        if (NodeUtils.referenceEquals(null, obj))
            return false;

        if (NodeUtils.referenceEquals(this, obj))
            return true;

        // Exact class match, so instances of subclasses never compare equal to this one.
        if (obj.getClass() != ColumnWidthsAttr.class)
            return false;

        ColumnWidthsAttr attr = (ColumnWidthsAttr)obj;

        return this.columnWidths.equals(attr.columnWidths);
    }

    /**
     * Returns hash code for specified attribute.
     */
    @Override
    public int hashCode() {
        return columnWidths.hashCode();
    }

    IntList2 columnWidths;
}
