/*
 * Converts a table:table element into a Table node appended to a composite node. convertTable
 * reads the element's attributes to pick the table style, then walks the child elements so that
 * columns, header rows and body rows collect in one shared TableContext, and only afterwards
 * builds the Table. Break paragraphs may be placed before and after it, and master-page headers
 * and footers are copied into a section that has none. Each row group becomes a row built cell by
 * cell: a cell without its own Cell is cloned from the cell above or from its left neighbour, and
 * widths follow the merge flags. Element, attribute and break names are all matched by position in
 * one keyword table, so every case number depends on its order.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.KeywordTable;
import tika.words.internal.MessageFormatter;

/**
 *
 * table:table conversion logic
 */
final class TableConverter {

    /**
     * Convert table:table content into the node tree.
     *
     * @param reader OdtReader reference
     * @param node CompositeNode
     */
    static void convertTable(OdtReader reader, CompositeNode node) throws Exception {

        // Shared state for the whole conversion: the readers below fill it and buildTable consumes
        // it.
        final TableContext tableContext = new TableContext(reader.getStyleSheet());

        // Table attributes, which choose the table style, are read before any child element is
        // visited.
        readTableRows(reader, tableContext);
        // No style-name, or a find result of null, leaves the properties null; a default object
        // keeps the breakBefore and breakAfter reads below working.
        if (tableContext.getTableProperties() == null) {
            tableContext.setTableProperties(new TableProperties());
        }

        readTableChildren(reader, tableContext);

        Paragraph paragraph;

        // A break before goes ahead of any separator paragraph and the table; appendBreakParagraph
        // drops it while the node is still empty.
        appendBreak(node, tableContext.getTableProperties().breakBefore);

        // Insert empty paragraph between juxtaposed tables.
        if (node.zz6Q() instanceof Table) {
            // The separator paragraph gets FieldCodes.EMPTY_VALUE through zzYFc, the same setup
            // appendBreakParagraph uses for break paragraphs.
            paragraph = new Paragraph(reader.getDocument());
            paragraph.zzYFc().setValue(FieldCodes.EMPTY_VALUE);
            node.appendChild(paragraph);
        }

        // buildTable runs only after every child has been read, since it needs the complete column
        // and row lists.
        node.appendChild(buildTable(reader, tableContext));

        // Placed after the table, this break always has a preceding child and so is never dropped.
        appendBreak(node, tableContext.getTableProperties().breakAfter);

        applyHeadersFooters(reader, node, tableContext.getTableProperties());
    }

    /**
     * Consumes child elements until isElement("table") turns false, dispatching on each child's
     * local name; indices 0 to 16 of tableAttributeNames are the known children.
     */
    static void readTableChildren(OdtReader reader, TableContext tableContext) throws Exception {

        ElementReader xml = reader.getXmlReader();

        while (xml.isElement("table")) {
            switch (tableAttributeNames.indexOf(xml.getLocalName())) {

                case 0: // table-column
                    // Construct the column list
                    ColumnBuilder.convertColumns(reader, tableContext.getColumns());
                    break;

                case 1: // table-columns
                    readTableColumns(reader, tableContext.getColumns());
                    break;

                case 2: // table-row
                    // Rows outside a header or row group are handed to writeRowContent.
                    TableRowReader.writeRowContent(reader, tableContext);
                    break;

                case 3: // table-rows
                case 4: // table-header-rows
                    // table-rows and table-header-rows share readTableHeader, which tells them
                    // apart by the group element's own name.
                    readTableHeader(reader, tableContext);
                    break;

                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                    reader.warnUnsupportedNode(1,
                        true, "table:table");
                    // Skip node.
                    break;

                default:
                    // Unknown children are skipped whole so the loop can move on to the next
                    // sibling.
                    xml.skip();
                    break;
            }
        }
    }

    /**
     * Collects the table-column children of a table:table-columns group into the same list that
     * direct table-column children use.
     */
    private static void readTableColumns(OdtReader reader, ValueList2 columns) {

        ElementReader xml = reader.getXmlReader();

        while (xml.isElement("table-columns")) {
            if ("table-column".equals(xml.getLocalName())) {
                // Construct the column list
                ColumnBuilder.convertColumns(reader, columns);
            } else {
                // table:table-columns should contain only table:table-column
                // child-nodes. Skip unknowns.
                xml.skip();
            }
        }
    }

    /**
     * Name and prefix are captured before the loop, because xml's current name changes as each row
     * is read; the loop ends when the group element closes.
     */
    private static void readTableHeader(OdtReader reader, TableContext tableContext) throws Exception {

        ElementReader xml = reader.getXmlReader();
        String localName = xml.getLocalName();
        String prefix = xml.getPrefix();

        while (xml.isElement(localName)) {
            switch (tableAttributeNames.indexOf(xml.getLocalName())) {

                case 2: // table-row
                    // Rows inside table-header-rows are written with true, rows inside table-rows
                    // with false.
                    if ("table-header-rows".equals(localName))
                        TableRowReader.writeRow(reader, tableContext, true);
                    else
                        TableRowReader.writeRow(reader, tableContext, false);
                    break;

                case 16: // soft-page-break
                    // The warning names the enclosing group, for example
                    // "table:table-header-rows", not the soft-page-break child.
                    reader.warnUnsupportedNode(1, true,
                        MessageFormatter.format("{0}:{1}", prefix, localName));
                    // Skip node.
                    break;

                default:
                    xml.skip();
                    break;
            }
        }
    }

    /**
     * Reads the attributes of the table:table element itself; only style-name has an effect, and a
     * later style-name would replace an earlier one.
     */
    private static void readTableRows(OdtReader reader, TableContext tableContext) {

        ElementReader xml = reader.getXmlReader();
        String value;

        while (xml.nextAttribute()) {

            switch (tableAttributeNames.indexOf(xml.getLocalName())) {

                case 17: // style-name
                    value = FieldUtils.unescapeSymbols(xml.getValue());

                    // Looks up the table family in the style sheet; the result is cast straight to
                    // TableProperties.
                    tableContext.setTableProperties(
                        (TableProperties) reader.getStyleSheet().find(
                            value, "table", reader.isInHeading(), true));

                    break;
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 30:
                case 31:
                case 32:
                    // Indices 18 to 32 are the remaining table attributes, which only raise a
                    // warning.
                    reader.warnUnsupportedNode(256,
                        false, "table:table");
                    break;

                default:
                    // Names outside the table are reported as unexpected and otherwise ignored.
                    reader.warnUnexpectedTag("table:table", xml.getLocalName());
                    break;
            }
        }
    }

    // -- private --
    private static Table buildTable(OdtReader reader, TableContext tableContext) throws Exception {

        // The master page is resolved from the reader's current page name and stored in the
        // context before any row is built.
        ListContext listContext = reader.getListStyles();
        tableContext.setMasterPage(SectionProcessor.getStyleOrDefault(listContext, reader.getPageName()));

        Table table = new Table(reader.getDocument());
        TableProperties props = tableContext.getTableProperties();

        // TableContext iterates its row groups in the order they were read.
        for (NodeList2 rowGroup : tableContext) {
            appendRowGroup(tableContext, rowGroup, table);
        }

        // An empty table is returned without direction, alignment, width or auto-fit applied.
        if (table.getRows().getCount() == 0) {
            return table;
        }

        // Writing modes other than rl-tb and lr-tb leave the table's bidi setting unchanged.
        if ("rl-tb".equals(props.getWritingMode())) { //$NON-NLS-$
            table.setBidi(true);
        } else if ("lr-tb".equals(props.getWritingMode())) { //$NON-NLS-$
            table.setBidi(false);
        }

        table.setAlignment(props.getAlignment());
        table.setPreferredWidth(props.getPreferredWidth());

        boolean autoFit = tableContext.isAutoFit();
        // Auto-fit is written only when it differs from the table's current value.
        if (table.getAllowAutoFit() != autoFit) {
            table.setAllowAutoFit(autoFit);
        }

        return table;
    }

    /**
     * Maps a break type to a break paragraph; the type is looked up in the same keyword table,
     * where page sits at 33 and column at 34, and any other value adds nothing.
     */
    private static void appendBreak(CompositeNode node, String type) throws Exception {

        node.getDocument();

        switch (tableAttributeNames.indexOf(type)) {

            case 33: // page
                appendBreakParagraph(node, ControlChar.PAGE_BREAK);
                break;
            case 34: // column
                appendBreakParagraph(node, ControlChar.COLUMN_BREAK);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a paragraph holding one Run with the break character and appends it after node's
     * existing children.
     */
    private static void appendBreakParagraph(CompositeNode node, String breakChar) throws Exception {

        if (!node.hasChildNodes()) {
            // Drop breaks before nothing.
            return;
        }

        Paragraph paragraph = new Paragraph(node.getDocument());
        paragraph.zzYFc().setValue(FieldCodes.EMPTY_VALUE);
        paragraph.appendChild(new Run(node.getDocument(), breakChar));
        node.appendChild(paragraph);
    }

    private static void applyHeadersFooters(OdtReader reader, CompositeNode node, TableProperties props) throws Exception {

        // Only a Body whose section exists and has no headers or footers yet receives copies.
        Body body = CollectionUtil.cast(node, Body.class);
        if (!hasNoHeadersFooters(body)) {
            return; // no section, or it already has headers/footers
        }

        ListContext listContext = reader.getListStyles();
        // This master page comes from the table style's parent style name, not from the page name
        // that buildTable used.
        MasterPage masterPage = SectionProcessor.getStyleOrDefault(listContext, props.getParentStyleName());

        for (HeaderFooter headerFooter : masterPage.getSection().getHeadersFooters()) {
            // Each header or footer is deep-cloned, so the master page keeps its own nodes and the
            // section gets independent ones.
            body.getParentSection().getHeadersFooters().add(headerFooter.deepClone(true));
        }
    }

    /**
     * True only when body and its parent section exist and that section holds zero headers and
     * footers.
     */
    private static boolean hasNoHeadersFooters(Body body) {
        return body != null
            && body.getParentSection() != null
            && body.getParentSection().getHeadersFooters().getCount() == 0;
    }

    /**
     * Appends a row built from the row group to the table, then repeats it as
     * often as the row group asks for.
     */
    private static void appendRowGroup(TableContext tableContext, NodeList2 rowGroup, Table table) throws Exception {
        // Template for cells without their own Cell; starts as the first cell
        // of the previous row.
        Cell firstCellTemplate = new Cell(table.getDocument());
        // The row above the new one, or null when this is the first row group.
        Row currentRow = null;

        if (table.getFirstRow() != null) {
            currentRow = table.getLastRow();
            firstCellTemplate = currentRow.getFirstCell();
        }

        // The new row is created from the group's items; appendCell then adds cells to
        // table.getLastRow(), which is this row.
        table.appendChild(new Row(table.getDocument(), rowGroup.getItems()));

        for (int colIndex = 0; colIndex < rowGroup.getCount(); colIndex++) {
            // Each appended cell becomes the template for the next, so after the first column a
            // missing cell is cloned from its left neighbour; with three cells and the middle one
            // missing and unmerged, it copies cell 0 without content.
            firstCellTemplate = appendCell(tableContext, table, rowGroup, colIndex, firstCellTemplate, currentRow);
        }

        // When the first cell's vertical merge flag is 2, the new row also takes all row
        // properties of the row above.
        if (rowGroup.get(0).getVerticalMerge() == 2 && currentRow != null) {
            // copy the previous row's properties
            table.getLastRow().zz6F().mergeFrom(currentRow.zz6F().getAllProperties());
        }

        // The loop starts at 1 because one row is already appended; each repeat deep-clones the
        // last row, so a repeat count of 3 yields three identical rows.
        for (int rowIndex = 1; rowIndex < rowGroup.getRepeatCount(); rowIndex++) {
            table.appendChild(table.getLastRow().deepClone(true));
        }
    }

    /**
     * Gives the CellInfo a Cell if it lacks one, sets its width and merge flags, appends it to the
     * table's last row and returns it as the next template.
     */
    private static Cell appendCell(TableContext tableContext, Table tableElement,
                                   NodeList2 rowGroup, int colIndex, Cell firstCellTemplate,
                                   Row currentRow) throws Exception {
        CellInfo cell = rowGroup.get(colIndex);

        // Cells without a Cell are created by cloning; cells that have one keep their content and
        // get a width from their column span.
        if (cell.getCell() == null) {
            // The cell above is used only when its vertical merge flag is 2 and the previous row
            // has a cell at this column; otherwise the template is cloned.
            if (isVerticallyMerged(cell, currentRow, colIndex)) {
                cell.setCell((Cell) currentRow.getCells().get(colIndex).deepClone(false));
                // The continuation cell takes the width of the cell above.
                cell.getCell().zzen().setPreferredWidth(
                    PreferredWidth.zzsi(currentRow.getCells().get(colIndex).zzen().getRawWidth()));
            } else {
                // Clone the template cell without its content.
                cell.setCell((Cell) firstCellTemplate.deepClone(false));
            }

            // Horizontal merge flag 2 forces a zero width, overriding the width from either clone
            // source.
            if (cell.getHorizontalMerge() == 2) {
                cell.getCell().zzen().setPreferredWidth(PreferredWidth.zzsi(0));
            }
        } else if (cell.getHorizontalMerge() != 2) {
            // Width for colSpan columns starting at colIndex, taken from
            // TableContext.getSpanWidth; cells with horizontal merge flag 2 keep the width they
            // already have.
            int rawWidth = tableContext.getSpanWidth(cell.getColSpan(), colIndex);
            cell.getCell().zzen().setPreferredWidth(PreferredWidth.zzsi(rawWidth));
        }

        // Merge flags are copied from CellInfo onto every cell, whether cloned or read.
        cell.getCell().zzen().setHorizontalMerge(cell.getHorizontalMerge());
        cell.getCell().zzen().setVerticalMerge(cell.getVerticalMerge());

        // The last row is the one appendRowGroup appended just before calling this method.
        tableElement.getLastRow().getCells().add(cell.getCell());
        return cell.getCell();
    }

    /**
     * Requires a previous row with a non-null cell at colIndex, so the clone in appendCell has a
     * source.
     */
    private static boolean isVerticallyMerged(CellInfo cellInfo, Row currentRow, int colIndex) {
        return cellInfo.getVerticalMerge() == 2
            && currentRow != null
            && currentRow.getCells().get(colIndex) != null;
    }

    /**
     * Shared by all lookups in this class: 0 to 16 are child elements, 17 to 32 are table:table
     * attributes, and 33 to 34 are break types. Every switch case relies on these positions, so
     * inserting a name shifts every later case.
     */
    private static final KeywordTable tableAttributeNames = new KeywordTable(
        "table-column",
        "table-columns",
        "table-row",
        "table-rows",
        "table-header-rows",
        "dde-source",
        "forms",
        "desc",
        "named-expressions",
        "scenario",
        "shapes",
        "table-column-group",
        "table-header-columns",
        "table-row-group",
        "table-source",
        "title",
        "soft-page-break",
        "style-name",
        "name",
        "is-sub-table",
        "print",
        "print-ranges",
        "protected",
        "protection-key",
        "protection-key-digest-algorithm",
        "template-name",
        "use-banding-columns-styles",
        "use-banding-rows-styles",
        "use-first-column-styles",
        "use-first-row-styles",
        "use-last-column-styles",
        "use-last-row-styles",
        "id",
        "page",
        "column");
}
