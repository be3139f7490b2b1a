/*
 * Descriptor for page-break-inside that accepts only avoid and auto, defaulting to auto; on a row,
 * auto allows breaking across pages and avoid forbids it.
 */
package com.drarorel.tika.asp.words;

final class PageBreakInsideProperty extends PropertyDescriptor {
    PageBreakInsideProperty() {
        super("page-break-inside", false, CssValue.AUTO);
    }

    @Override
    final void applyToRow(CssPropertyValue declaration, Row row) {
        declaration.getCount();

        CssValue value = declaration.getFirstTerm();
        row.getRowFormat().setAllowBreakAcrossPages(value.matches(CssValue.AUTO));
    }

    @Override
    protected final boolean accepts(CssValue value) {
        if (!value.matches(CssValue.AVOID) && !value.matches(CssValue.AUTO)) {
            return false;
        }

        return true;
    }
}
