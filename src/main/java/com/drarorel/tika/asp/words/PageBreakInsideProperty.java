package com.drarorel.tika.asp.words;

final class PageBreakInsideProperty extends PropertyDescriptor {
    PageBreakInsideProperty() {
        super("page-break-inside", false, ItemSink.AUTO);
    }

    @Override
    final void applyToRow(CssValue2 declaration, Row row) {
        declaration.getCount();

        ItemSink value = declaration.getFirstTerm();
        // Only auto allows rows to break across pages; avoid keeps each row whole.
        row.getRowFormat().setAllowBreakAcrossPages(value.valueEquals(ItemSink.AUTO));
    }

    @Override
    protected final boolean isValidValue(ItemSink value) {
        // Only avoid and auto are accepted here.
        if (!value.valueEquals(ItemSink.AVOID) && !value.valueEquals(ItemSink.AUTO)) {
            return false;
        }

        return true;
    }
}
