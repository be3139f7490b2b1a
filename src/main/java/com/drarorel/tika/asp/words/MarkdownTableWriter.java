/*
 * Writes a table as Markdown pipe rows into the visitor's current buffer. startCell opens each
 * cell, writeRow or endRow closes a row, and the first row is followed by a separator line whose
 * colons show each column's alignment. Content writers queued with addPart wait until flushParts
 * runs them, which finish, endRow and nextTable all trigger.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

final class MarkdownTableWriter {
    private ArrayList<CellContentWriter> pendingParts = new ArrayList<>();
    private Table table;
    private MarkdownVisitor writer;

    MarkdownTableWriter(Table table, MarkdownVisitor writer) {
        this.writer = writer;
        this.table = table;
    }

    final void endTable() {
        // Only a table that is not the first child of its parent gets a closing paragraph break.
        if (!table.isFirstChild()) NodeUtils.append(writer.getCurrentBuffer(), getParagraphBreak());
    }

    final MarkdownTableWriter nextTable(Table table) throws Exception {
        flushParts();
        // Pads with pipes for the cells not yet opened: 3 cells in the first row and the current
        // cell at index 1 give 2 pipes.
        NodeUtils.appendRepeated(writer.getCurrentBuffer(), '|', getFirstRow().getCells().getCount() - getCurrentCell().getCellIndexInRow());
        NodeUtils.append(writer.getCurrentBuffer(), getParagraphBreak());

        // The header separator follows the first row, so it is written here when the cell being
        // closed lies in that row.
        if (getCurrentCell().getParentRow() == getFirstRow()) {
            writeHeaderSeparator(getFirstRow());
            NodeUtils.append(writer.getCurrentBuffer(), getParagraphBreak());
        }

        NodeUtils.append(writer.getCurrentBuffer(), getParagraphBreak());
        // The writer returned below starts with both cell fields null.
        this.lastCell = getCurrentCell();
        return new MarkdownTableWriter(table, writer);
    }

    final void endRow() throws Exception {
        NodeUtils.append(writer.getCurrentBuffer(), getParagraphBreak());

        // Reads lastCell, which only nextTable assigns; a lastCell at index 2 gives 3 pipes.
        int index = lastCell.getCellIndexInRow() + 1;
        NodeUtils.appendRepeated(writer.getCurrentBuffer(), '|', index);
        flushParts();
    }

    final void writeRow(Row nodeRow) {
        writer.getCurrentBuffer().append('|');
        NodeUtils.append(writer.getCurrentBuffer(), getParagraphBreak());

        if (nodeRow == getFirstRow()) {
            writeHeaderSeparator(nodeRow);
            NodeUtils.append(writer.getCurrentBuffer(), getParagraphBreak());
        }
    }

    final void startCell(Cell nodeCell) {
        this.currentCell = nodeCell;
        writer.getCurrentBuffer().append('|');
    }

    final void finish() throws Exception {
        flushParts();
    }

    /**
     * The parameter shadows the writer field; the part is only queued here.
     */
    final void addPart(CellContentWriter writer) {
        NodeUtils.add(pendingParts, writer);
    }

    private void flushParts() throws Exception {
        for (CellContentWriter part : pendingParts) {
            if (pendingParts.size() > 1) {
                // Wrap each part in its own paragraph when the cell holds several parts.
                NodeUtils.append(writer.getCurrentBuffer(), "<p>");
            }

            part.finish();

            if (pendingParts.size() > 1) {
                NodeUtils.append(writer.getCurrentBuffer(), "</p>");
            }
        }

        // Clearing keeps a later flush from writing the same parts again.
        pendingParts.clear();
    }

    private void writeHeaderSeparator(Row nodeRow) {
        writer.getCurrentBuffer().append('|');
        for (int i = 0; i < nodeRow.getCells().getCount(); i++) {
            writer.getCurrentBuffer().append(' ');
            int alignment = getColumnAlignment(nodeRow.getCells().get(i).getFirstParagraph());
            // 0 is left, 1 is center, 2 is right.
            if (alignment == 0 || alignment == 1) writer.getCurrentBuffer().append(':');

            writer.getCurrentBuffer().append('-');
            // Center gets colons on both sides, so a row with a left and a right cell yields "| :-
            // | -: |"; any other value gives a bare "-".
            if (alignment == 2 || alignment == 1) writer.getCurrentBuffer().append(':');

            writer.getCurrentBuffer().append(' ');
            writer.getCurrentBuffer().append('|');
        }
    }

    private int getColumnAlignment(Paragraph paragraph) {
        // Option values 1, 2 and 3 force left, center or right on every column; any other value
        // falls back to the paragraph's own alignment.
        switch (writer.getMarkdownOptions().getTableContentAlignment()) {
            case 1:
                return 0;
            case 2:
                return 1;
            case 3:
                return 2;
        }

        return paragraph.getParagraphFormat().getAlignment();
    }

    private Row getFirstRow() {
        if (lastCell == null)
            return table.getFirstRow();

        return lastCell.getParentRow();
    }

    private Cell getCurrentCell() {
        if (currentCell == null)
            return getFirstRow().getFirstCell();

        return currentCell;
    }

    private String getParagraphBreak() {
        return writer.getMarkdownOptions().getParagraphBreak();
    }

    private Cell currentCell;
    private Cell lastCell;
}
