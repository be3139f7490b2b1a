/*
 * Applies padding-left from the declaration's first term to tables and cell formats, resolving it
 * through tryReadValue. When the size cannot be resolved, neither setter runs, so the earlier left
 * padding stays in place.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.ref.RefDouble;

final class PaddingLeftProperty extends AbstractPaddingProperty {
    PaddingLeftProperty(boolean allowPercent) {
        super("padding-left", allowPercent);
    }

    @Override
    final void applyToTable(CssPropertyValue declaration, Table table) throws Exception {
        declaration.getCount();

        CssValue value = declaration.getFirstTerm();
        RefDouble padding = new RefDouble(0);
        boolean success = tryReadValue(value, padding);

        double res = padding.get();
        if (success) {
            table.setLeftPadding(res);
        }
    }

    @Override
    final void applyToCellFormat(CssPropertyValue declaration, CellFormat format) {
        declaration.getCount();

        CssValue value = declaration.getFirstTerm();
        RefDouble padding = new RefDouble(0);
        boolean success = tryReadValue(value, padding);

        double res = padding.get();
        // Skipping the setter here keeps a failed read from zeroing the cell's left padding.
        if (success) {
            format.setLeftPadding(res);
        }
    }
}
