package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.ObjectStack;

/// <summary>
/// Writes out the ODF table elements and styles
/// of a table element
/// </summary>

final class TableWriter {

    TableWriter(OdtWriter context) throws Exception {
        this.context = context;
        styleBuilder = new StyleTracker(this.context);
    }

    /// <summary>
    /// Visits the start of Table Text element
    /// and tracks the layout of the (nested) table
    /// </summary>
    final int visitTableStart(Table table) throws Exception {
        // If the table is empty, then there is nothing to do
        if (!table.hasChildNodes()) {
            // Returns before pushing a layout, so an empty table never gets a grid entry on the
            // stack.
            context.setCurrentNode(table, null);
            return VisitorAction.SKIP_THIS_NODE;
        }

        // The layout is pushed before the skip check because visitTableEnd pops unconditionally.
        // Pushing only for tables that are written would unbalance the stack for skipped ones.
        tableStack.push(new TableGridLayout(table, 2));

        // If this is an inaccessible or empty table then we should skip it
        if (shouldSkipTable(table))
            return VisitorAction.CONTINUE;

        // Reset the row for the current table
        currentEntry().resetRowCursor();
        // The row cursor is reset on every visit of the table, so each mode walks the grid from
        // the first row.
        int[] maxWidths = currentEntry().getColumnWidths();

        // Text mode emits the styles and draw mode emits the content that refers to them. Both
        // call the same name generators once for the table and once per column, so the generated
        // names line up.
        if (context.isTextMode())
            writeTableStyles(table, maxWidths);

        if (context.isDrawMode())
            writeTableHeader(maxWidths);
        return VisitorAction.CONTINUE;
    }

    /**
	 * Write the table element
	 */
    private void writeTableHeader(int[] maxWidths) {
        context.getXmlWriter().writeStartElement("table:table");
        // A table style name is consumed here exactly as in writeTableStyle. Adding or removing a
        // call in only one of them would shift every later name.
        context.getXmlWriter().writeAttributeIfNotEmpty("table:style-name", nextTableStyleName());
        for (int i = 0; i < maxWidths.length; i++) {
            // style for this column
            context.getXmlWriter().writeElementWithAttrs("table:table-column", "table:style-name", nextColumnStyleName());
        }
    }

    /**
     * Writes a style for a table and each table column width is written out as styles
     *
     * @param table      The table
     * @param maxWidths The widths of each column
     */
    private void writeTableStyles(Table table, int[] maxWidths) {
        // Style for this table
        writeTableStyle(table);

        // Style for the columns in this table
        writeColumns(maxWidths);
    }

    /**
     * Writes the table-column element
     */
    private void writeColumns(int[] maxWidths) {
        boolean isAutoWidth = currentEntry().getTable().getAllowAutoFit();
        for (int i = 0; i < maxWidths.length; i++) {
            // Write style of the table-column
            styleBuilder.startStyleWithoutParent(nextColumnStyleName(), "table-column");

            // Column widths are marked as non-optimal only if AutoFit is disabled.
            context.getXmlWriter().writeElementWithAttrs(
                    "style:table-column-properties",
                    "style:column-width",
                    context.formatMeasureWithUnit(maxWidths[i]),
                    isAutoWidth ? null : "style:use-optimal-column-width",
                    isAutoWidth ? null :  new BooleanValue(false));

            // Close style
            context.getXmlWriter().closeElementNamed("style:style");
        }
    }

    /**
     * Writes out the table style information
     *
     * @param table The child table
     */
    private void writeTableStyle(Table table) {
        // Start table style
        styleBuilder.startStyleWithoutParent(nextTableStyleName(), "table");

        // Handle table level styles
        styleBuilder.writeMasterPage(null, false, true);
        writeTableProperties(table);

        // Close the opening table style tag
        context.getXmlWriter().closeElementNamed("style:style");
    }

    /**
     * Write out table level properties
     */
    private void writeTableProperties(Table table) {
        // Apply table properties
        applyTableProperties(table.getTableFormat());

        OdfXmlWriter xml = context.getXmlWriter();
        xml.writeStartElement("style:table-properties");
        xml.writeAttributeIfNotEmpty("table:align", OdfValueMapper.paragraphAlignName(table.getAlignment()));

        xml.writeAttributeIfNotEmpty("style:width", context.formatMeasureWithUnit(currentEntry().getTotalWidth()));

        if (table.getPreferredWidth().isPercent())
            xml.writeAttributeIfNotEmpty("style:rel-width", OdtWriter.formatPercent(table.getPreferredWidth().getValue()));

        xml.writeAttributeIfNotEmpty("fo:margin-left", computeLeftMargin());

        // Writing direction is taken from the first row only. A true value gives "rl-tb", false
        // gives "lr-tb", and an unset value writes no attribute.
        Object value = table.getFirstRow().getRowProperties().getOwn(4380);
        if (value != null)
            xml.writeAttributeIfNotEmpty("style:writing-mode", (boolean) value ? "rl-tb" : "lr-tb");

        xml.closeElementNamed("style:table-properties");
    }

    /**
     * Warns about the specified table properties that cannot be exported
     */
    private void applyTableProperties(PropertyCollection list) {
        // This only reports properties. Entries with null values are ignored, and keys not listed
        // below are passed over silently.
        for (int i = 0; i < list.getCount(); i++) {
            int key = list.keyAt(i);
            Object value = list.valueAt(i);

            if (value == null)
                continue;

            // The two groups differ only in the flags passed to warnUnsupportedModifier.
            switch (key) {
                case 4400:
                case 5015:
                    context.warnUnsupportedModifier(key, "table", false, true);
                    break;
                case 4005:
                case 5100:
                case 5101:
                case 5102:
                case 5103:
                case 5111:
                case 4500:
                case 4510:
                case 4520:
                case 4140:
                case 4150:
                case 4160:
                case 4170:
                case 4180:
                case 4190:
                case 4200:
                case 4210:
                case 4220:
                case 4230:
                case 4240:
                case 4250:
                case 4260:
                case 4270:
                case 4280:
                case 4290:
                case 4330:
                case 4350:
                    context.warnUnsupportedModifier(key, "table", true, false);
                    break;
            }
        }
    }

    /// <summary>
    /// Visits the end of table text
    /// </summary>
    final int visitTableEnd(Table table) throws Exception {
        // Mirrors visitTableStart, where table:table is opened only in draw mode for tables that
        // are not skipped, so the close matches the open.
        if (!shouldSkipTable(table) && context.isDrawMode())
            context.getXmlWriter().closeElementNamed("table:table");

        // The pop runs even for skipped tables, matching the unconditional push in
        // visitTableStart.
        tableStack.pop();
        context.setCurrentNode(table, null);

        return VisitorAction.CONTINUE;
    }

    /// <summary>
    /// Visits the start of row text
    /// </summary>
    /// <param records="row">The row</param>
    final int visitRowStart(Row row) throws Exception {
        // If this is an inaccessible or empty table skip it
        if (shouldSkipTable(row.getParentTable()))
            return VisitorAction.CONTINUE;

        // Reseting the current cell counter
        currentEntry().resetCellCursor();

        if (context.isTextMode())
            writeRowStyle(row);

        // Padding cells are grid positions before the row's first real cell. Each one is written
        // as an empty cell and the cursor is moved past it, so real cells land in the right
        // column.
        if (context.isDrawMode()) {
            // Write the row start
            writeRowStart(row);

            // Write any cell padding
            while (currentEntry().getCurrentCell().isPadding()) {
                context.getXmlWriter().writeEmptyElement("table:table-cell");
                currentEntry().nextCell();
            }
        }
        return VisitorAction.CONTINUE;
    }

    /**
	 * Write the table row header
	 */
    private void writeRowStart(Row row) {
        OdfXmlWriter xml = context.getXmlWriter();

        // A run of consecutive heading rows shares one header-rows wrapper, opened at its first
        // row. visitRowEnd closes it at the run's last row.
        if (isHeadingRow(row) && !isHeadingRow(row.getPreviousSibling()))
            xml.writeStartElement("table:table-header-rows");

        xml.writeStartElement("table:table-row");
        xml.writeAttributeIfNotEmpty("table:style-name", nextRowStyleName());
    }

    /**
     * Writes out the style information for a row
     *
     * @param row The row
     */
    private void writeRowStyle(Row row) {
        OdfXmlWriter xml = context.getXmlWriter();

        styleBuilder.startStyleWithoutParent(nextRowStyleName(), "table-row");

        // Write out row properties
        PropertyCollection rowProps = getRowProperties(row);

        // A plain row in an AutoFit table still consumes a row style name but gets an empty style,
        // which keeps the names in step with the draw pass.
        if (isPlainRow(rowProps) && currentEntry().getTable().getAllowAutoFit()) {
            xml.closeElementNamed("style:style");
            return;
        }

        // Write Row properties
        // style:table-row-properties
        xml.writeStartElement("style:table-row-properties");

        // Write height rules
        if (rowProps.get(4120) != null) {
            // style:row-height and style:min-row-height
            String height = context.formatMeasureWithUnit(rowProps.getHeight());

            // Set height to it
            if (rowProps.getHeightRule() == HeightRule.EXACTLY) {
                xml.writeAttributeIfNotEmpty("style:row-height", height);
            } else if (rowProps.getHeightRule() == HeightRule.AT_LEAST) {
                // Set minimum row height
                xml.writeAttributeIfNotEmpty("style:min-row-height", height);
            }
        }
        // When AutoFit is off, optimal height is turned off even for rows that have no explicit
        // height.
        if (!currentEntry().getTable().getAllowAutoFit())
            xml.writeBooleanAttribute("style:use-optimal-row-height", false);

        boolean breakAcrossPages = rowProps.getAllowBreakAcrossPages();
        if (!breakAcrossPages)
            xml.writeAttributeIfNotEmpty("fo:keep-together", "always");

        xml.closeElementNamed("style:table-row-properties");
        xml.closeElementNamed("style:style");
    }

    /**
     * Returns true if the node is a row marked as a heading row.
     */
    private static boolean isHeadingRow(Object node) {
        return node instanceof Row && ((Row) node).getRowProperties().getHeadingFormat();
    }

    /**
     * Retrieves row properties
     */
    private static PropertyCollection getRowProperties(Row row) {
        // An override collection replaces the row properties entirely rather than being merged
        // with them.
        PropertyCollection rowProps = row.getRowProperties();
        PropertyCollection overrideProps = rowProps.getOverride();
        return overrideProps != null ? overrideProps : rowProps;
    }

    /**
     * Returns true if the specified row is a plain row, with no
     * height or break control.
     */
    private static boolean isPlainRow(PropertyCollection rowProps) {
        // Check for non-default formatting
        if (rowProps.get(4120) != null && rowProps.getHeightRule() != HeightRule.AUTO)
            return false;
        // A row with height key 4120 set but an AUTO height rule still counts as plain. Only a
        // disallowed page break or a non-AUTO rule makes it non-plain.
        if (!rowProps.getAllowBreakAcrossPages())
            return false;

        return true;
    }

    /// <summary>
    /// Visits the end of row text
    /// </summary>
    /// <param records="row">Row records</param>
    final int visitRowEnd(Row row) throws Exception {
        // If this is an inaccessible or empty table skip it
        if (!shouldSkipTable(row.getParentTable()) && context.isDrawMode()) {
            OdfXmlWriter xml = context.getXmlWriter();
            xml.closeElementNamed("table:table-row");

            if (isHeadingRow(row) && !isHeadingRow(row.getNextSibling()))
                xml.closeElementNamed("table:table-header-rows");
        }

        // move to the next row
        currentEntry().nextRow();

        // Runs in every mode and for skipped tables alike, as the cursor advance above does.
        context.setCurrentNode(row, null);

        return VisitorAction.CONTINUE;
    }

    /**
     * Visits the start of cell
     */
    final int visitCellStart(Cell cell) throws Exception {
        // If this is an inaccessible or empty table skip it
        if (shouldSkipTable(cell.getParentRow().getParentTable()))
            return VisitorAction.CONTINUE;

        if (context.isTextMode())
            writeCellStyle(cell);

        if (context.isDrawMode()) {
            Cell tableCell = currentEntry().getCurrentCell().getCell();

            // Table cell is null when the table is empty
            // Write cell only if, cell is not covered by vertically spanned cells
            writeCellStart();
        }
        return VisitorAction.CONTINUE;
    }

    /**
     * Writes the cell tag and style attributes
     */
    private void writeCellStart() {
        // Covered cells get a style name but never span attributes. Spans are written only on the
        // cell that starts a merge.
        CellInfo cellInfo = currentEntry().getCurrentCell();

        // Check if the cell is null
        if (cellInfo.getCell() != null) {
            // Write relevant tag, depending on whether there are vertically spanned cells or not
            // Cells merged with the previous one are written as covered cells
            if (cellInfo.getFormat().getVerticalMerge() != CellMerge.PREVIOUS)
                context.getXmlWriter().writeStartElement("table:table-cell");
            else
                context.getXmlWriter().writeStartElement("table:covered-table-cell");


            //Expose style-name attribute after writing cell tag
            context.getXmlWriter().writeAttributeIfNotEmpty("table:style-name", nextCellStyleName());

            // Write table cell spanning info
            if (cellInfo.getFormat().getVerticalMerge() != CellMerge.PREVIOUS) {
                // Write table cell horizontal spanning info
                int horizontalSpan = cellInfo.getHorizontalSpan();
                if (horizontalSpan > 1)
                    context.getXmlWriter().writeIntAttribute("table:number-columns-spanned", cellInfo.getHorizontalSpan());

                // Write table cell vertical spanning info
                if (cellInfo.getVerticalSpan() > 1)
                    context.getXmlWriter().writeIntAttribute("table:number-rows-spanned", cellInfo.getVerticalSpan());
            }
        }
    }

    /**
     * Writes the cell style information
     *
     * @param cell The cell to write style information of
     */
    private void writeCellStyle(Cell cell) {
        // Start style for the cell
        styleBuilder.startStyleWithoutParent(nextCellStyleName(), "table-cell");
        TableCellWriter cellWriter = new TableCellWriter(context);

        // Write out the cell style
        cellWriter.writeCell(cell);

        // Close the style tag
        context.getXmlWriter().closeElementNamed("style:style");
    }

    /**
     * Visits the end of cell
     */
    final int visitCellEnd(Cell cell) throws Exception {
        // A horizontally spanned cell occupies several grid columns. For a span of 3, the cell is
        // closed and then 2 covered cells are written, moving the cursor 3 columns in all.
        if (shouldWriteCell(cell)) {
            CellInfo currentCell = currentEntry().getCurrentCell();

            int numCellsInSpan = currentCell.getHorizontalSpan();

            // Close the element only for valid cells
            if (currentCell.getCell() != null) {
                // Cells merged with the previous one were opened as covered cells
                context.getXmlWriter().closeElementNamed(
                        currentCell.getFormat().getVerticalMerge() != CellMerge.PREVIOUS ? "table:table-cell" : "table:covered-table-cell");

                // Advance to the next cell
                currentEntry().nextCell();
            }

            // Write table cells based on the total span
            // Starting with second cell
            for (int i = 1; i < numCellsInSpan; i++) {
                // Write an empty covered cell for each further spanned column
                context.getXmlWriter().writeEmptyElement("table:covered-table-cell");

                // Advance to the next cell
                currentEntry().nextCell();
            }
        }
        // The node is exported whether or not the table was skipped or written in this mode.
        context.setCurrentNode(cell, null);
        return VisitorAction.CONTINUE;
    }

    /// <summary>
    /// Check whether this cell really needs to be written out.
    /// </summary>
    /// <param records="cell">The cell</param>
    /// <returns>True if this cell should be written</returns>
    private boolean shouldWriteCell(Cell cell) throws Exception {

        // If this is an inaccessible
        // Or the current table is ill-formed, then do not write cells
        return !shouldSkipTable(cell.getParentRow().getParentTable()) && context.isDrawMode();
    }

    /**
     * Returns the style name for a Table
     */
    private String nextTableStyleName() {
        // The counter is incremented before formatting, so a counter at 0 yields "Table1". The
        // counter lives on the context and is shared by every table in the export.
        context.setImageIndex(context.getImageIndex() + 1);
        return MessageFormatter.format("Table{0}", context.getImageIndex());
    }

    /**
     * Returns the style name for the column of the table
     */
    private String nextColumnStyleName() {
        // Same pre-increment rule as the table names, using the context's indent level as the
        // column counter.
        context.setIndentLevel(context.getIndentLevel() + 1);
        return MessageFormatter.format("Column{0}", context.getIndentLevel());
    }

    /**
     * Returns the style name for a row of the table
     */
    private String nextRowStyleName() {
        // Same pre-increment rule, using the context's spacing level as the row counter.
        context.setSpacingLevel(context.getSpacingLevel() + 1);
        return MessageFormatter.format("Row{0}", context.getSpacingLevel());
    }

    /**
     * Returns the style name for a cell of the table.
     */
    private String nextCellStyleName() {
        // Same pre-increment rule, using the context's bookmark count as the cell counter.
        context.setBookmarkCount(context.getBookmarkCount() + 1);
        return MessageFormatter.format("Cell{0}", context.getBookmarkCount());
    }

    /**
     * Computes the left margin from table alignment
     */
    private String computeLeftMargin() {
        // The spare width is the available width minus the table width. With 468 available and a
        // 400-wide table that is 68: a centred table gets 34 and a right-aligned table gets the
        // full 68.
        int leftMargin = NodeUtils.roundToInt(getAvailableWidth()) - currentEntry().getTotalWidth();
        switch (currentEntry().getTable().getAlignment()) {
            case TableAlignment.CENTER:
                leftMargin = leftMargin / 2;
                break;
            case TableAlignment.RIGHT:
                break;
            default:
                // Left alignment ignores the spare width and uses the smallest minimum width among
                // the table format (only when key 4340 is set) and all rows.
                Table currentTable = currentEntry().getTable();
                // Smallest value of the table format
                int tableMargin = Integer.MAX_VALUE;
                if (currentTable.getTableFormat().getOwn(4340) != null)
                    tableMargin = Math.min(currentTable.getTableFormat().getLeftOffset(), Integer.MAX_VALUE);

                // Smallest value over all rows
                Row firstRow = currentTable.getFirstRow();
                while (firstRow != null) {
                    tableMargin = Math.min(firstRow.getRowProperties().getLeftOffset(), tableMargin);
                    firstRow = (Row) firstRow.getNextCompositeNode();
                }
                leftMargin = tableMargin;
                break;
        }

        return context.formatMeasureWithUnit(leftMargin);
    }

    /// <summary>
    /// Returns the Width of the text portion of the row
    /// </summary>
    /// <returns>The width</returns>
    private double getAvailableWidth() {
        Table innermostChildTable = currentEntry().getTable();
        // A nested table is limited by its host cell, so the cell's paddings are removed instead
        // of page margins.
        if (innermostChildTable.getOuterParentNode().getNodeType() == NodeType.CELL) {
            Cell hostCell = (Cell) innermostChildTable.getOuterParentNode();
            CellFormat cellFormat = hostCell.getCellFormat();
            return cellFormat.getWidth() - cellFormat.getLeftPadding() - cellFormat.getRightPadding();
        }

        // Dividing by 20 turns twips into points, so each side defaults to 72 points (one inch).
        // With default margins, a 612-point page leaves 468.
        int defaultMarginInTwips = 1440; // 1440 twips per inch

        Section currentSection = (Section) innermostChildTable.getAncestor(NodeType.SECTION);
        // Page setup is read from the section that begins the page, found by walking back until a
        // section starts a new page or is the first child.
        while (currentSection.getPageSetup().getSectionStart() != SectionStart.NEW_PAGE
                && !currentSection.isFirstChild()) {
            Section sibling = NodeUtils.safeCast(currentSection.getPreviousSibling(), Section.class);
            if (sibling != null)
                currentSection = sibling;
        }
        PageSetup pageSetup = currentSection.getPageSetup();
        double leftMargin = defaultMarginInTwips / 20.0;
        if (currentSection.getSectionProperties().containsKey(2280))
            leftMargin = pageSetup.getLeftMargin();
        double rightMargin = defaultMarginInTwips / 20.0;
        if (currentSection.getSectionProperties().containsKey(2290))
            rightMargin = pageSetup.getRightMargin();

        return pageSetup.getPageWidth() - leftMargin - rightMargin;
    }

    /**
     * Decides whether the table is written out in the current mode.
     *
     * @param table The table
     * @return True if the table should not be written out
     */
    private boolean shouldSkipTable(Table table) throws Exception {
        // A table is written only when the mode test below holds, it is not the direct child of a
        // text box shape, the context is not in a header, and the mode is not 6. Every other case
        // skips it.
        boolean isInTextBox = OdtWriter.isInTextBox(table);

        // Only tables that match the current export mode may be written
        if (context.isHeaderOrFooterMode() && isInTextBox
                || (context.getMode() == 3 || context.getMode() == 4) && !isInTextBox) {

            // Skip the table if it is a table in a TextBox Shape
            if (table.getParentNode() instanceof Shape
                    && NodeUtils.safeCast(table.getParentNode(), Shape.class).isType202())
                return true;

            if (!context.isInHeader() && context.getMode() != 6)
                return false;
            else
                return true;
        }
        return true;
    }

    /**
     * The top of the stack is the innermost table being visited. Nested tables push their own
     * layout over the outer one.
     */
    private TableGridLayout currentEntry() {
        return tableStack.peek();
    }

    private ObjectStack<TableGridLayout> tableStack = new ObjectStack<TableGridLayout>();

    //The context that is used to export node contents to ODF
    private OdtWriter context;
    private StyleTracker styleBuilder;

}
