/*
 * Decides for one table whether it needs a rebuild, and stores the table's computed outer width.
 * Tables from documents not loaded as DOC or DOT always need a rebuild.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

final class TableDescriptor {
    private int tableIndex;
    private int currentRow;
    private boolean needsRebuild = false;

    TableDescriptor(Document doc, Table table) {
        // Only documents loaded as format 10 or 11 get the table style analysis.
        if ((doc.getOriginalLoadFormat() != LoadFormat.DOC)
                && (doc.getOriginalLoadFormat() != LoadFormat.DOT)) {
            needsRebuild = true;
        } else {
            // Reads the first row, so the table must have at least one row.
            PropertyCollection props = table.getRows().get(0).getRowProperties();

            TableStyle ts = NodeUtils.asType(
                    doc.getStyles().getByIndex(props.getStyleIndex(), false),
                    TableStyle.class);
            if (ts != null) {
                needsRebuild |= FontNameTable.usesUnlistedFont(ts);
            }

            int opts = props.getStyleOptions();

            // A rebuild is needed when either option bit is clear. Example: 0x600 has both bits
            // set and adds nothing, while 0x200 lacks 0x400 and sets the flag.
            needsRebuild |= (opts & 0x200) == 0
                    || (opts & 0x400) == 0;
        }

        // The value stored here is the result of computeOuterWidth, and it is what getTableIndex
        // returns.
        tableIndex = table.computeOuterWidth();
        currentRow = 0;
    }

    final int getTableIndex() {
        return tableIndex;
    }

    final boolean getNeedsRebuild() {
        return needsRebuild;
    }
}
