/*
 * Records, for one table, the row padding value and whether compatibility layout applies. For load
 * formats 10 and 11, the flag is set when the first row's table style has an unknown font or when
 * either style-option bit 512 or 1024 is clear. Every other format forces the flag on.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

final class TableInfo {
    TableInfo(Document document, Table table) {
        if (document.getOriginalLoadFormat() == 10 || document.getOriginalLoadFormat() == 11) {
            // Requires the table to have at least one row, because only the first row's properties
            // are read.
            RowProperties firstRowProperties = table.getRows().get(0).getRowProperties();
            TableStyle style;
            if ((style = CollectionUtil.safeCast(document.getStyles().getByStyleIndex(firstRowProperties.getStyleIndex(), false), TableStyle.class)) != null)
                isCompatLayout |= FontNameTable.hasUnknownFont(style);

            int styleOptions;
            // Uses |= so that a flag already set by the font check is kept.
            isCompatLayout |= ((styleOptions = firstRowProperties.getStyleOptions()) & 512) == 0 || (styleOptions & 1024) == 0;
        } else {
            isCompatLayout = true;
        }

        rowCount = table.getRowPadding();
        index = 0;
    }

    final int getRowCount() {
        return rowCount;
    }

    final boolean isCompatLayoutFlag() {
        return isCompatLayout;
    }

    private int rowCount;
    private int index;
    private boolean isCompatLayout = false;
}
