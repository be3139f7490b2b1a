/*
 * Registers table-layout as a property descriptor and checks its values: accepts compares each
 * candidate with the two keywords and rejects everything else.
 */
package com.drarorel.tika.asp.words;

/**
 * The CSS table-layout of a table: auto (column widths from the content) or fixed (from the
 * table and first-row widths). Not inherited; defaults to auto.
 */
final class TableLayoutProperty
        extends PropertyDescriptor {

    TableLayoutProperty() {
        super("table-layout", false, CssValue.AUTO);
    }

    @Override
    protected final boolean accepts(CssValue item) {
        return item.matches(CssValue.AUTO)
                || item.matches(CssValue.FIXED);
    }
}
