/*
 * Writes a bottom padding from a declaration's first term to a table or a cell format. Both paths
 * resolve the term with tryReadValue and call the setter only on success, so an unresolvable size
 * keeps whatever padding was already set.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.ref.RefDouble;

final class PaddingBottomProperty extends AbstractPaddingProperty {
    PaddingBottomProperty(boolean allowPercent) {
        super("padding-bottom", allowPercent);
    }

    @Override
    final void applyToTable(CssPropertyValue declaration, Table table) throws Exception {
        declaration.getCount();

        CssValue value = declaration.getFirstTerm();
        RefDouble padding = new RefDouble(0);
        boolean success = tryReadValue(value, padding);

        double res = padding.get();
        // The 0 that tryReadValue stores on failure is never written.
        if (success) {
            table.setBottomPadding(res);
        }
    }

    @Override
    final void applyToCellFormat(CssPropertyValue declaration, CellFormat format) {
        declaration.getCount();

        CssValue value = declaration.getFirstTerm();
        RefDouble padding = new RefDouble(0);
        boolean success = tryReadValue(value, padding);

        double res = padding.get();
        if (success) {
            format.setBottomPadding(res);
        }
    }
}
