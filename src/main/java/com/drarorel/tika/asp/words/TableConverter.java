/*
 * Converts a table:table element into a Table node. appendTable first reads the element's
 * attributes, chiefly its style, into a TableContext. processTableChildren and its helpers then
 * collect columns and rows into that context while the XML cursor walks the children. Only after
 * all children are read does createTable build rows and cells, taking cell widths from the column
 * list and using earlier cells as templates for missing ones. Around the table, appendTable adds
 * break paragraphs named by the style, a hidden paragraph between adjacent tables, and
 * header/footer copies from a master page.
 */
package com.drarorel.tika.asp.words;

/**
 * Table conversion handler
 */
final class TableConverter {

    /**
     * Process incoming table element and convert to document table
     *
     * @param context Reader context
     * @param parent Target parent node
     */
    static void appendTable(OdfReaderContext context, CompositeNode parent) throws Exception {
        // The context collects columns and rows for the whole element; the reads below fill it and
        // createTable consumes it.
        TableContext tableContext = new TableContext(context.getStyleTable());

        // Attributes are read before children because the cursor visits the element's attributes
        // first and then moves on to its child elements.
        readTableAttributes(context, tableContext);

        // With no style-name, or one whose lookup finds nothing, a default style is used so that
        // later reads of tableName, columnName and the width settings have an object to work on.
        if (tableContext.getTableStyle() == null)
            tableContext.setTableStyle(new TableStyleInfo());

        processTableChildren(context, tableContext);

        // The style's tableName field holds the break-before value read by TableStyleReader, so a
        // page or column break named there goes before the table.
        insertBreak(parent, tableContext.getTableStyle().tableName);

        // Need to make sure we never add a table right after another so we add an empty paragraph there.
        if (parent.getLastSignificantChild() instanceof Table) {
            Paragraph p = new Paragraph(context.getDocument());
            p.getParagraphBreakRunProperties().setHidden(BoolEx.TRUE);
            parent.appendChild(p);
        }

        parent.appendChild(createTable(context, tableContext));

        // columnName holds the break-after value, so this break follows the table.
        insertBreak(parent, tableContext.getTableStyle().columnName);

        // Runs after the table is appended, so a section picks up headers and footers only if it
        // had none at this point.
        applyHeadersFooters(context, parent, tableContext.getTableStyle());
    }

    /**
     * Process table children elements
     *
     * @param context Reader context
     * @param tableContext Table context
     */
    static void processTableChildren(OdfReaderContext context, TableContext tableContext) throws Exception {
        ReaderCursor reader = context.getXmlReader();

        // Each child element is dispatched by its position in TABLE_ATTRIBUTES; unknown elements
        // are skipped so the cursor stays in step.
        while (reader.moveToNextChild("table")) {
            switch (TABLE_ATTRIBUTES.indexOf(reader.getLocalName())) {
                case 0: // table-column
                    TableColumnHandler.processTableColumn(context, tableContext.getColumns());
                    break;
                case 1: // table-columns
                    processTableColumns(context, tableContext.getColumns());
                    break;
                case 2: // table-row
                    TableRowReader.readRowElement(context, tableContext);
                    break;
                case 3: // table-rows
                case 4: // table-header-rows
                    // Plain table-rows groups share this path; processHeaderRows marks rows as
                    // header rows only for table-header-rows.
                    processHeaderRows(context, tableContext);
                    break;
                case 5: // dde-source
                case 6: // forms
                case 7: // desc
                case 8: // named-expressions
                case 9: // scenario
                case 10: // shapes
                case 11: // table-column-group
                case 12: // table-header-columns
                case 13: // table-row-group
                case 14: // table-source
                case 15: // title
                case 16: // soft-page-break
                    // Recognised but unsupported children are reported and not converted.
                    context.warnImportCurrentTag(1, true, "table:table");
                    break;
                default:
                    reader.skip();
                    break;
            }
        }
    }

    private static void processTableColumns(OdfReaderContext context, TableColumnList columns) {
        ReaderCursor reader = context.getXmlReader();

        // Only table-column children of table-columns add entries; everything else is skipped.
        while (reader.moveToNextChild("table-columns")) {
            if ("table-column".equals(reader.getLocalName()))
                TableColumnHandler.processTableColumn(context, columns);
            else
                reader.skip();
        }
    }

    /**
     * Reads table-rows and table-header-rows
     */
    private static void processHeaderRows(OdfReaderContext context, TableContext tableContext) throws Exception {
        ReaderCursor reader = context.getXmlReader();

        // Tag and prefix are saved before the loop because moving to a child changes what the
        // cursor reports; they also build the warning text, e.g. table and table-header-rows give
        // table:table-header-rows.
        String rowsTag = reader.getLocalName();
        String prefix = reader.getPrefix();

        while (reader.moveToNextChild(rowsTag)) {
            switch (TABLE_ATTRIBUTES.indexOf(reader.getLocalName())) {
                case 2: // table:table-row
                    // The flag is true only for table-header-rows, so rows under table-rows are
                    // written as ordinary rows.
                    TableRowReader.writeRow(context, tableContext, "table-header-rows".equals(rowsTag));
                    break;
                case 16: // soft-page-break
                    context.warnImportCurrentTag(1, true,
                            com.drarorel.tika.asp.words.internal.MessageFormatter.format("{0}:{1}", prefix, rowsTag));
                    break;
                default:
                    reader.skip();
                    break;
            }
        }
    }


    /**
     * Reads attributes of a table:table element and stores them in tableContext.
     * Also reads table style specified by style:style-name and stores it in tableContext.
     */
    private static void readTableAttributes(OdfReaderContext context, TableContext tableContext) {
        ReaderCursor reader = context.getXmlReader();

        while (reader.moveToNextAttribute()) {
            switch (TABLE_ATTRIBUTES.indexOf(reader.getLocalName())) {
                case 17: // style-name
                {
                    // The name is unescaped before the lookup; a lookup that finds nothing leaves
                    // the style null, which appendTable replaces with a default.
                    String styleName = FieldUtils.decodeEscapedChars(reader.getValue());
                    tableContext.setTableStyle((TableStyleInfo)context.getStyleTable().find(styleName, "table",
                            context.isUseAltStyles(), true));
                }
                break;
                case 18: // name
                case 19: // is-sub-table
                case 20: // print
                case 21: // print-ranges
                case 22: // protected
                case 23: // protection-key
                case 24: // protection-key-digest-algorithm
                case 25: // template-name
                case 26: // use-banding-columns-styles
                case 27: // use-banding-rows-styles
                case 28: // use-first-column-styles
                case 29: // use-first-row-styles
                case 30: // use-last-column-styles
                case 31: // use-last-row-styles
                case 32: // id
                    // Recognised table attributes without a conversion only raise an import
                    // warning.
                    context.warnImportCurrentTag(256, false, "table:table");
                    break;
                default:
                    // Names missing from TABLE_ATTRIBUTES land here, and so do names found there
                    // at an element or break position, such as an attribute called title.
                    context.warnUnexpectedTag("table:table", reader.getLocalName());
                    break;
            }
        }
    }

    /**
     * @return Assembled table ready to be inserted into document
     */
    private static Table createTable(OdfReaderContext context, TableContext tableContext) throws Exception {
        // The master page is resolved from the numbering table and the current list id before any
        // rows are built.
        tableContext.setMasterPage(IndexBodyHandler.findMasterPage(context.getNumberingTable(), context.getListId()));

        Table table = new Table(context.getDocument());
        TableStyleInfo tableStyle = tableContext.getTableStyle();

        // Rows are added in the order the context yields them; each addRow may append extra copies
        // for a repeated row.
        for (ShapeContainer row : tableContext) {
            addRow(tableContext, row, table);
        }

        // If the table is empty, just return it.
        if (table.getRows().getCount() == 0)
            return table;

        // getStyleName holds the writing-mode read by TableStyleReader; any value other than rl-tb
        // or lr-tb leaves the bidi setting untouched.
        if ("rl-tb".equals(tableStyle.getStyleName()))
            table.setBidi(true);
        else if ("lr-tb".equals(tableStyle.getStyleName()))
            table.setBidi(false);

        // getIndex holds the alignment code that TableStyleReader mapped from the align attribute.
        table.setAlignment(tableStyle.getIndex());
        table.setPreferredWidth(tableStyle.getPreferredWidth());

        // The table context decides auto-fit, and the setter is called only when its value differs
        // from the table's current one.
        boolean allowAutoFit = tableContext.isAutoFit();
        if (table.getAllowAutoFit() != allowAutoFit)
            table.setAllowAutoFit(allowAutoFit);

        return table;
    }

    /**
     * Inserts a break into the document if the break value is set to page or column.
     */
    private static void insertBreak(CompositeNode parent, String breakName) throws Exception {
        parent.getDocument();
        // breakName is looked up in the shared keyword table, so only page and column produce a
        // break; values such as auto, or any other string, add nothing.
        switch (TABLE_ATTRIBUTES.indexOf(breakName)) {
            case 33: // page
                appendBreak(parent, ControlChar.PAGE_BREAK);
                break;
            case 34: // column
                appendBreak(parent, ControlChar.COLUMN_BREAK);
                break;
        }
    }

    private static void appendBreak(CompositeNode parent, String breakText) throws Exception {
        // A parent without children gets no break, so a table at the very start of the parent is
        // never preceded by one.
        if (!parent.hasChildNodes())
            return;

        // Append the page/column break after all content that has been added so far
        Paragraph p = new Paragraph(parent.getDocument());
        p.getParagraphBreakRunProperties().setHidden(BoolEx.TRUE);
        p.appendChild(new Run(parent.getDocument(), breakText));
        parent.appendChild(p);
    }

    private static void applyHeadersFooters(OdfReaderContext context, CompositeNode parent, TableStyleInfo style)
            throws Exception {
        // A parent that is not a Body yields null here, which isBodyWithoutHeaders rejects.
        Body body = com.drarorel.tika.asp.words.internal.NodeUtils.tryCast(parent, Body.class);
        if (!isBodyWithoutHeaders(body))
            return;

        // Copies the headers and footers of the master page to the section.
        String masterPageName = style.getMasterPageName();
        // The master page is found by the name from the table style, not by the one createTable
        // stored in the context.
        MasterPage masterPage = IndexBodyHandler.findMasterPage(context.getNumberingTable(), masterPageName);

        // Each header/footer is added as a deep clone, leaving the master page's own section
        // unchanged.
        for (HeaderFooter hf : masterPage.getSection().getHeadersFooters())
            body.getParentSection().getHeadersFooters().add(hf.deepClone(true));
    }

    private static boolean isBodyWithoutHeaders(Body body) {
        // True only for a Body inside a section whose header/footer collection is still empty.
        if ((body == null) || (body.getParentSection() == null)
                || body.getParentSection().getHeadersFooters().getCount() != 0)
            return false;

        return true;
    }

    /**
     * Creates a row from the row data and adds it to the table. The new row is then repeated
     * as many times as the row's repeat count.
     */
    private static void addRow(TableContext tableContext, ShapeContainer row, Table table) throws Exception {
        // For the first row the template is a new empty cell; later rows start from the first cell
        // of the row added before.
        Cell previousCell = new Cell(table.getDocument()); // template used to clone cells;
        Row previousRow = null;

        if (table.getFirstRow() != null) {
            previousRow = table.getLastRow();
            previousCell = previousRow.getFirstCell();
        }

        // The new Row is appended before its cells because addCell adds each cell to
        // table.getLastRow().
        table.appendChild(new Row(table.getDocument(), row.getNodeList()));

        // Each added cell becomes the template for the next missing cell, so a gap at index 3 is
        // cloned from the cell at index 2. After the cells, a vertical merge value of 2 in the
        // first cell copies the previous row's height. The finished row is then cloned getNextId()
        // minus one times, so a value of 3 gives three rows in all.
        for (int i = 0; i < row.getCount(); i++)
            previousCell = addCell(tableContext, table, row, i, previousCell, previousRow);

        // A vertically merged row takes over the value of the previous row.
        if (row.get(0).getVerticalMerge() == 2 && previousRow != null)
            table.getLastRow().getRowProperties().setHeight(previousRow.getRowProperties().getHeight());

        // Repeat the last row.
        for (int i = 1; i < row.getNextId(); i++)
            table.appendChild(table.getLastRow().deepClone(true));
    }

    private static Cell addCell(TableContext tableContext, Table table, ShapeContainer row,
            int cellIndex, Cell templateCell, Row previousRow) throws Exception {
        MergedCell cell = row.get(cellIndex);

        // A position without its own Cell node is filled by cloning: from the cell above when
        // isMergedFromAbove holds, taking that cell's width as its preferred width, otherwise from
        // the template.
        if (cell.getCell() == null) {
            if (isMergedFromAbove(cell, previousRow, cellIndex)) {
                cell.setCell((Cell)previousRow.getCells().get(cellIndex).deepClone(false));
                cell.getCell().getCellAttributes().setPreferredWidth(
                        PreferredWidth.fromRawPoints(previousRow.getCells().get(cellIndex).getCellAttributes().getWidth()));
            } else {
                cell.setCell((Cell)templateCell.deepClone(false));
            }

            // Reset the cell widths for the merged cells.
            if (cell.getHorizontalMerge() == 2)
                cell.getCell().getCellAttributes().setPreferredWidth(PreferredWidth.fromRawPoints(0));
        } else {
            // Cells with their own node get a width from the context's column widths over their
            // span, starting at this index; a horizontal merge value of 2 keeps whatever width the
            // cell already has.
            if (cell.getHorizontalMerge() != 2) {
                int cellWidth = tableContext.getColumnWidth(cell.getColumnSpan(), cellIndex);
                cell.getCell().getCellAttributes().setPreferredWidth(PreferredWidth.fromRawPoints(cellWidth));
            }
        }

        // Both branches end here, so the output cell always carries the MergedCell's merge values.
        cell.getCell().getCellAttributes().setHorizontalMerge(cell.getHorizontalMerge());
        cell.getCell().getCellAttributes().setVerticalMerge(cell.getVerticalMerge());

        table.getLastRow().getCells().add(cell.getCell());

        // Returned so addRow can use it as the template for the next cell.
        return cell.getCell();
    }

    /**
     * Returns true if the cell is taken over from the cell in the previous row.
     */
    private static boolean isMergedFromAbove(MergedCell cell, Row previousRow, int cellIndex) {
        // False for the first row, where previousRow is null, and when the previous row has no
        // cell at this index.
        if (cell.getVerticalMerge() == 2 && previousRow != null
                && previousRow.getCells().get(cellIndex) != null)
            return true;

        return false;
    }

    /**
     * One keyword table serves element names, table attributes and break values; every switch on
     * indexOf depends on these positions, so inserting a name shifts all the cases that follow it.
     */
    private static final com.drarorel.tika.asp.words.internal.KeywordTable TABLE_ATTRIBUTES = new com.drarorel.tika.asp.words.internal.KeywordTable("table-column", // 0
            "table-columns", // 1
            "table-row", // 2
            "table-rows", // 3
            "table-header-rows", // 4
            "dde-source", // 5
            "forms", // 6
            "desc", // 7
            "named-expressions", // 8
            "scenario", // 9
            "shapes", // 10
            "table-column-group", // 11
            "table-header-columns", // 12
            "table-row-group", // 13
            "table-source", // 14
            "title", // 15
            "soft-page-break", // 16
            "style-name", // 17
            "name", // 18
            "is-sub-table", // 19
            "print", // 20
            "print-ranges", // 21
            "protected", // 22
            "protection-key", // 23
            "protection-key-digest-algorithm", // 24
            "template-name", // 25
            "use-banding-columns-styles", // 26
            "use-banding-rows-styles", // 27
            "use-first-column-styles", // 28
            "use-first-row-styles", // 29
            "use-last-column-styles", // 30
            "use-last-row-styles", // 31
            "id", // 32
            "page", // 33
            "column"); // 34
}
