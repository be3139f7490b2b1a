/*
 * Writes document tables as HTML table markup through the AbstractTableWalker callbacks, which
 * supply the current table state, row and cell. onTableStart pushes a BorderFlags entry, may open
 * a wrapper div, and then opens the table with its attributes and style. onTableEnd writes the
 * spacer row, closes the table, and closes the wrapper div according to the popped flags. The row
 * callbacks write tr plus thead or tbody, and the cell pair writes td with span attributes and an
 * optional height div. The frame stack holds one entry per open table and has to stay balanced,
 * because isFloatingTable reads its top entry.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.ObjectStack;

import java.util.Iterator;

// Helper class to write the start and end tags of tables
final class HtmlTableWriter
extends AbstractTableWalker
{
    HtmlTableWriter (Document doc, PackageWriter writer, BidiLangTracker bidiLangTracker,
                  HtmlSaveOptions outputSettings, BlockStructureWriter treeListener,
                  boolean doWriteText)
    {
        // doWriteText goes to the base walker, and the other collaborators are kept for every
        // later callback.
        super(doWriteText);

        document = doc;
        this.writer = writer;
        divWrapper = bidiLangTracker;
        options = outputSettings;
        listener = treeListener;
        // One BorderFlags per open table, so nested tables keep their own flags.
        frameStack = new ObjectStack<BorderFlags>();
    }

    @Override
    protected final void onTableStart (Table table)
            throws Exception
    {
        // The listener hears of the table before any markup is written. visitTableEnd is called
        // only after every element has been closed.
        listener.visitTableStart(table);

        // isNestedTable is true when the table has cell spacing. It decides both the floating flag
        // below and the cellspacing attribute value.
        boolean hasFrame = hasOuterBorder(table), isNestedTable = TableStyleUtil.hasCellSpacing(table);

        BorderFlags borderFlags = new BorderFlags();
        // Pushed before any element is opened. onTableEnd pops it to learn whether a wrapper div
        // must be closed.
        frameStack.push(borderFlags);

        // This flag is what isFloatingTable reports while this table is open.
        borderFlags.hasLeftBorder = hasFrame && ! isNestedTable && ! isPlainRow();

        // Add a wrapper around right-to-left tables
        if (divWrapper.isTableBidi(table)) {
            getWriter().openElement("div", 0);
            divWrapper.applyTable(table);
            // Records that a wrapper div is open and must be closed in onTableEnd.
            borderFlags.hasRightBorder = true;
        }

        // Only version code 0 writes this alignment wrapper; other versions skip it.
        if (options.getHtmlVersionCode() == 0) {
            // Alignment is written as explicit styling on a wrapper div
            boolean bidiIfApplicable = table.getFirstRow().getRowProperties().getBidi();
            // The default depends on the first row's bidi flag: 2 when set, 0 otherwise. Only a
            // differing alignment needs a wrapper.
            int tableAlign = bidiIfApplicable ? 2 : 0;

            int rowJust;
            // Example: a first row without bidi has a default of 0, so alignment 1 writes a
            // text-align wrapper, while alignment 0 writes nothing.
            if ((rowJust =
                    table.getFirstRow().getRowProperties().getAlignment()) != tableAlign) {
                // An existing bidi wrapper div is reused instead of opening a second one.
                if (! borderFlags.hasRightBorder) {
                    getWriter().openElement("div", 0);
                    borderFlags.hasRightBorder = true;
                }
                // Apply proper justification
                StyleBlock boxStyles = new StyleBlock();
                boxStyles.setStringValue("text-align", CssValueParser.horizontalAlignToCss(rowJust));
                // Written before the table element is opened.
                writer.getNodeExporter().writeStyle(boxStyles);
            }
        }

        // The table is opened after any wrapper div, so it nests inside that div.
        getWriter().openElement("table", 0);

        if (! options.isHtml5Format()) {
            // Cell spacing is converted from points by pointToPixel and cut to an int. Tables
            // without cell spacing get 0.
            getWriter().addIntAttribute("cellspacing",
                                        isNestedTable
                                                ? DoubleUtil.toInt(NodeUtils.pointToPixel(TableStyleUtil.getCellSpacing(table)))
                                                : 0);
            // cellpadding is always 0 here. HTML5 output writes neither this attribute nor
            // cellspacing.
            getWriter().addIntAttribute("cellpadding", 0);
        }

        // Bidi tables keep the raw left indent with no adjustment.
        double indent = table.getLeftIndent();

        // Adjust the indentation
        if (! table.getBidi()) {
            // Below version 15 the indent drops by the first cell's left padding and half of getTotalExtent
            // for a visible left border. For example, indent 10, padding 5 and getTotalExtent 2 give 4.
            if (document.getCompatibilityOptions().getMswVersion() < 15) {
                CellFormat cellFormat = table.getFirstRow().getFirstCell().getCellFormat();

                indent -= cellFormat.getLeftPadding();

                Border leftBorder;
                if (table.getFirstRow().getFirstCell() != null
                        && (leftBorder = cellFormat.getBorders().getByBorderType(BorderType.LEFT))
                        .getLineStyle() != LineStyle.NONE)
                    indent -= leftBorder.getTotalExtent() / 2.0f;
            }
        }

        // isFloatingTable reads the entry pushed above, so the style follows this table even when
        // it is nested.
        writer.getNodeExporter().writeTableStyle(table, indent, isFloatingTable());
    }

    @Override
    protected final void onTableEnd (Table table) {
        // Write an empty row to ensure column sizes
        writeSpacerRow();

        // The spacer row is written first, so it lands inside the table, and it reads this table's
        // state before the table is closed.
        getWriter().endElement("table");

        // Pops the entry pushed by the matching onTableStart. The callbacks have to nest for this
        // to pick the right table's flags.
        BorderFlags borderFlags = frameStack.pop();

        if (borderFlags.hasRightBorder)
            getWriter().endElement("div");

        listener.visitTableEnd(table);
    }

    @Override
    protected final void onRowStart () {
        // The group is opened before the ghost check, so a ghost row can still start a thead or
        // tbody.
        if (currentTableState().getCurrentRow().hasHeadingBreakBefore())
            if (currentTableState().getCurrentRow().isHeading())
                getWriter().openElement("thead", 0);
            else
                getWriter().openElement("tbody", 0);

        // Ghost rows are not written
        if (currentTableState().getCurrentRow().isVMergeContinued())
            return;

        getWriter().openElement("tr", 0);

        // Write the row properties
        writer.getNodeExporter().exportRow(currentTableState().getCurrentRow());
    }

    @Override
    protected final void onRowEnd () {
        // Ignore ghost rows
        if (! currentTableState().getCurrentRow().isVMergeContinued())
            getWriter().endElement("tr");

        // Closes the group from onRowStart: thead for heading rows, tbody otherwise.
        if (currentTableState().getCurrentRow().hasHeadingBreakAfter())
            if (currentTableState().getCurrentRow().isHeading())
                getWriter().endElement("thead");
            else
                getWriter().endElement("tbody");
    }

    @Override
    protected final void onCellEnd () throws Exception {
        // The td and the optional height div opened here are closed by onCellStart, div first.
        getWriter().openElement("td", 0);

        CellInfo mergedRun = currentTableState().getCurrentCell();

        // Spans of 1 are left out by addIntAttributeIfAboveCheck. For example, colspan 2 writes
        // colspan="2", while a remaining row span of 1 writes nothing.
        addIntAttributeIfAboveCheck("colspan", mergedRun.getHorizontalSpan());
        addIntAttributeIfAboveCheck("rowspan", mergedRun.getRemainingRowSpan());

        // Cell styles are written right after the td opens and before any of the cell's content.
        writer.getNodeExporter().exportCellBlock(mergedRun, isFloatingTable());

        listener.onSectionEnd();

        // Wrap the cell content in a div carrying the height styles, if needed
        if (TableStyleUtil.needsHeightDiv(mergedRun.getCell().getParentRow().getRowFormat().getHeightRule())) {
            getWriter().openElement("div", 0);
            StyleBlock inner = new StyleBlock();
            TableStyleUtil.applyHeightStyle(inner, mergedRun.getCell());
            // The -aw-ignore marker is added only when roundtrip information is exported.
            if (options.getExportRoundtripInformation())
                inner.setStringValue("-aw-ignore", "true");

            getWriter().addStyle(inner.build());
        }
    }

    @Override
    protected final void onCellStart () {
        // Close the div that wraps the cell content, if one was opened
        if (TableStyleUtil.needsHeightDiv(currentTableState().getCurrentCell().getCell().getParentRow().getRowFormat().getHeightRule()))
            getWriter().endElement("div");

        // The listener leaves the cell before the td is closed.
        listener.leaveCell();
        getWriter().endElement("td");
    }

    // The table has a frame if all outer cell borders equal the top border of the first cell
    private static boolean hasOuterBorder (Table table)
            throws Exception
    {
        // Tables without a first row or first cell have no frame.
        if (table.getFirstRow() == null || table.getFirstRow().getFirstCell() == null)
            return false;

        // The first cell's top border is the reference, and every later check compares against it
        // with equals.
        Border borderTp = table.getFirstRow().getFirstCell().getCellFormat().getBorders().getTop();
        if (! borderTp.isVisible()) {
            // This means there is no frame
            return false;
        }

        // Every cell of the first and last rows, and the first and last cell of each row, must
        // equal borderTp.
        if (rowHasBorder(table.getFirstRow(), 3, borderTp)
                && rowHasBorder(table.getLastRow(), 0, borderTp)) {
            // Every row is checked, including the first and last, so a single mismatching outer
            // cell makes the table frameless.
            Iterator iterator = table.getRows().iterator();
            while (iterator.hasNext()) {
                Row row = (Row) iterator.next();
                if (! cellHasBorder(row.getFirstCell(), 1, borderTp)
                        || ! cellHasBorder(row.getLastCell(), 2, borderTp))
                    return false;
            }
        } else
            return false;
        return true;
    }

    private static boolean rowHasBorder (Row row, int id, Border reference)
            throws Exception
    {
        Iterator iterator = row.getCells().iterator();
        while (iterator.hasNext()) {
            Cell cellLs = (Cell) iterator.next();
            if (! cellHasBorder(cellLs, id, reference))
                return false;
        }
        return true;
    }

    private static boolean cellHasBorder (Cell cell, int id, Border reference)
            throws Exception
    {
        // Each cell's border at the id given by the caller is compared with the reference.
        return cell.getCellFormat().getBorders().getByBorderType(id).equals(reference);
    }

    private void addIntAttributeIfAboveCheck (String attribName, int attribValue) {
        // Add attribute if above 1. Leave out default values.
        if (attribValue > 1)
            getWriter().addIntAttribute(attribName, attribValue);
    }

    // True when a spacer row with the column widths is written at the end of the table
    private boolean isPlainRow () {
        // When this is true, onTableStart clears hasLeftBorder, so such tables are never reported
        // as floating.
        return currentTableState().hasIrregularSpanFlag() || ! currentTableState().hasUnmergedRowFlag();
    }

    /**
     * Writes one zero-height cell per column, each with its width and no border. For example,
     * three columns give three cells.
     */
    private void writeSpacerRow () {
        if (! isPlainRow())
            return;
        getWriter().openElement("tr", 0);

        // Zero height, so the row doesn't show but still affects the layout
        StyleBlock style = new StyleBlock();
        style.setLength("height", 0.0, 4);
        writer.getNodeExporter().writeStyle(style);

        // One cell per column index from 0 to getColumnCount - 1, each with the width
        // getWidthPoints gives for that index.
        for (int cellsCounter = 0; cellsCounter < currentTableState().getColumnCount(); cellsCounter ++) {
            getWriter().openElement("td", 0);
            StyleBlock cellStyle = new StyleBlock();

            cellStyle.setLength("width", getWidthPoints(cellsCounter), 4);

            // Borders are removed so that the spacer cells draw no visible lines.
            cellStyle.setBorder(CssValue.NONE, null, null);

            writer.getNodeExporter().writeStyle(cellStyle);

            getWriter().endElement("td");
        }

        getWriter().endElement("tr");
    }

    // Shortcut to keep the call-bulk at a minimum
    private TreeBuilder getWriter () { return writer.getTreeBuilder(); }

    private boolean isFloatingTable () {
        // False when no table is open.
        if (frameStack.size() == 0)
            return false;

        // Only the top entry is read, so inside a nested table the inner table's flag is used.
        BorderFlags flags = frameStack.peek();
        return flags.hasLeftBorder;
    }

    private Document document;
    private PackageWriter writer;
    private BidiLangTracker divWrapper;
    /**
     * Pushed in onTableStart and popped in onTableEnd, one entry per open table.
     */
    private ObjectStack<BorderFlags> frameStack;
    private HtmlSaveOptions options;
    private BlockStructureWriter listener;
}
