/*
 * Tracks where a DocumentBuilder stands while it builds a table, and creates the Table, Row, Cell
 * and first Paragraph nodes as the cursor moves through them. Calls must nest as startTable, then
 * startRow, then startCell, each with its matching end call. A call made in the wrong state throws
 * IllegalStateException before changing anything. endRow and endTable close whatever is still open
 * beneath them, so a caller may leave out endCell or endRow. The table and row fields hold the
 * open nodes and are cleared as those are ended.
 */
package com.drarorel.tika.asp.words;

/**
 * The table a DocumentBuilder is building. State: 0 outside a table, 1 in a table, 2 in a row,
 * 3 in a cell. Each call checks the state it needs.
 */
final class TableStructureBuilder {
    TableStructureBuilder(DocumentBuilder builder) {
        this.builder = builder;
    }

    final Table startTable() throws Exception {
        if (this.state != 0)
            throw new IllegalStateException("Cannot start a table in this state.");

        // The table is inserted before the current paragraph, so the cursor must stand at its
        // start.
        if (!this.builder.isAtStartOfParagraph())
            this.builder.insertParagraph();

        // The table is created empty; rows are added only through startRow.
        this.table = new Table(this.builder.getDocument());
        this.builder.insertNodeBeforeParagraph(this.table);
        this.state = 1;
        return this.table;
    }

    final Table endTable() {
        // Ending a table also closes an open cell and row.
        if (this.state == 3)
            this.endCell();
        if (this.state == 2)
            this.endRow();

        if (this.state != 1)
            throw new IllegalStateException("Cannot end a table in this state.");

        // The table was inserted before the cursor's paragraph; the cursor goes back there, so
        // later text lands after the table.
        Paragraph paragraph = (Paragraph) this.table.getNextSibling();
        // The paragraph found as the table's next sibling is the one the table was inserted before
        // in startTable.
        this.builder.moveToParagraphEdge(paragraph, 0);
        this.state = 0;
        Table result = this.table;
        // Clearing the field drops the finished table so the next startTable starts fresh; the
        // caller keeps it through the return value.
        this.table = null;
        return result;
    }

    final Row startRow() throws Exception {
        if (this.state != 1)
            throw new IllegalStateException("Cannot start a row in this state.");

        PropertyCollection rowProps;
        // The first row of a table has no previous row, so it takes only the builder's current row
        // formatting.
        Row lastRow = this.table.getLastRow();
        if (lastRow != null) {
            // A new row starts from a deep copy of the previous row's properties, so edits to one
            // row do not reach another; the builder's row formatting is laid over it.
            rowProps = (PropertyCollection) lastRow.getRowProperties().deepClone();
            // The builder's row attributes are copied over the cloned ones, so values set on the
            // builder win over those inherited from the previous row.
            this.builder.cloneRowAttrs().copyAllTo(rowProps);
        } else {
            rowProps = this.builder.cloneRowAttrs();
        }

        this.row = new Row(this.builder.getDocument(), rowProps);
        this.table.appendChild(this.row);
        this.state = 2;
        return this.row;
    }

    final Row endRow() {
        if (this.state == 3)
            this.endCell();

        if (this.state != 2)
            throw new IllegalStateException("Cannot end a row in this state.");

        // Back in state 1, the next startRow or endTable is allowed.
        this.state = 1;
        Row result = this.row;
        this.row = null;
        return result;
    }

    final Cell startCell() throws Exception {
        if (this.state != 2)
            throw new IllegalStateException("Cannot start a cell in this state.");

        // Every cell takes a copy of the builder's current cell formatting, so later changes on
        // the builder do not reach cells already made.
        Cell cell = new Cell(this.builder.getDocument(), this.builder.cloneCellAttrs());
        this.row.appendChild(cell);
        // Each cell gets one paragraph, and the cursor moves into it so that inserted content goes
        // into the cell.
        Paragraph paragraph = new Paragraph(this.builder.getDocument(), this.builder.cloneParagraphAttrs(),
                this.builder.cloneRunAttrs());
        cell.appendChild(paragraph);
        this.builder.moveToParagraphEdge(paragraph, 0);
        this.state = 3;
        return cell;
    }

    final void endCell() {
        if (this.state != 3)
            throw new IllegalStateException("Cannot end a cell in this state.");

        this.state = 2;
        // The state is set back to 2 before the builder copies the cell attributes, so the row
        // stays open for another startCell.
        this.builder.copyCellAttrsFromCell();
    }

    final int getState() {
        return this.state;
    }

    private DocumentBuilder builder;
    /**
     * Starts at 0, outside any table.
     */
    private int state;
    private Table table;
    private Row row;
}
