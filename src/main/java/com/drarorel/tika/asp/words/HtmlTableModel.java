/*
 * Builds a rectangular grid model of one table from an HTML element tree. create runs the
 * constructor, which reads border-collapse and the table's border group from the StyleApplier's
 * current sections. build then walks the tree once, collecting rows, cells, captions and column
 * entries in document order. Every style lookup in the handlers reads the context's sections and
 * style type, so they are taken while the walk has that element set in the context. After the
 * walk, vertical merging, trimming and padding leave each row with maxColumns cells, which callers
 * read through the index getters.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.RegexPattern;

import java.util.ArrayList;

/**
 * Collects the rows, cells, captions and column entries of one table, then normalizes them so
 * every row has the same number of cells. The root may be a table element or an element whose
 * style type is 5 or 6.
 */
final class HtmlTableModel
{
    /**
     * Never set during the build; only the setters below assign it.
     */
    private BorderPart leadingBorder;
    private BorderPart trailingBorder;
    private ArrayList<RowList> rows;
    private StyleApplier context;
    private ArrayList<TableCaption> captions;
    private ArrayList<StyleScope> columns;
    /**
     * The group that new rows join. It is replaced when a group element starts and cleared when
     * that group ends.
     */
    private TableRowContext rowGroup;
    /**
     * The group that col entries join. It is set by a colgroup or by the first loose col, and
     * cleared when a colgroup ends.
     */
    private HtmlColumnGroup columnGroup;
    private int maxColumns;
    /**
     * Set by the first table-like element, so only one table is modeled per build.
     */
    private boolean tableSeen;
    private boolean collapsingBorders;
    /**
     * Built from the root's sections at construction, before the walk moves the context.
     */
    private BorderGroup tableGrid;
    private boolean nonTableRoot;
    /**
     * True when the accepted root is not a table element, which lets style types stand in for tag
     * names.
     */
    private boolean inRowContext;

    private HtmlTableModel(StyleApplier context)
    {
        this.context = context;
        this.rows = new ArrayList<RowList>();
        this.captions = new ArrayList<TableCaption>();
        this.columns = new ArrayList<StyleScope>();

        // These are the context's sections at the time create is called, before walk visits any
        // element.
        PropertySet sh = context.getSections();
        this.tableGrid = BorderGroup.create(sh);

        CssDeclaration si = sh.get("border-collapse");
        // Borders collapse only when the declaration's value is the single keyword collapse. A
        // missing declaration leaves them separate.
        this.collapsingBorders = si != null && si.getValue().matchesSingle(CssValue.COLLAPSE);
    }

    static HtmlTableModel create(HtmlDomElement zps, StyleApplier v)
    {
        if (!"table".equals(zps.getName()) &&
                v.getStyleType() != 5)
        {
            v.getStyleType();
        }

        HtmlTableModel builder;

        // The model is always returned fully built, so callers never see one whose rows are not
        // yet normalized.
        builder = new HtmlTableModel(v);
        builder.build(zps);

        return builder;
    }

    final TableCaption getCaption(int index)
    {
        return captions.get(index);
    }

    final StyleScope getColumn(int index)
    {
        return columns.get(index);
    }

    /**
     * Order matters. Vertical merging inserts continuation cells into later rows, trimming then
     * cuts rows back, and padding fills short rows. maxColumns is measured only after that, so it
     * equals every row's length.
     */
    private void build(HtmlDomElement zps)
    {
        nonTableRoot = !"table".equals(zps.getName());

        walk(zps);

        mergeVerticalCells();
        trimExtraCells();
        padRows();

        maxColumns = maxRowLength();
    }

    private void walk(HtmlDomElement zps)
    {
        context.setRunFlag(zps, false);

        // Children are walked only at indent level 0, and only when the start handler accepts the
        // element. endElement runs only after an accepted start. clearRun runs in every case,
        // matching the enterElement call above.
        if (context.getIndentLevel() == 0)
        {
            if (handleStartElement(zps))
            {
                for (HtmlNode child : zps.getChildList())
                {
                    // Text and other non-element children are skipped, so loose text between cells
                    // never reaches the handlers.
                    if (child instanceof HtmlDomElement)
                    {
                        walk((HtmlDomElement) child);
                    }
                }

                endElement(zps);
            }
        }

        context.clearRun();
    }

    /**
     * Returns true when the element's children should be walked. Tag names always match. Style
     * types count only when the root was not a table element (inRowContext).
     */
    private boolean handleStartElement(HtmlDomElement zps)
    {
        // The table-like test comes first, so a nested table element never reaches the row or cell
        // branches below.
        if (context.getStyleType() == 5 ||
                context.getStyleType() == 6 ||
                "table".equals(zps.getName()))
        {
            // Only the first table-like element is accepted. A nested table falls through and
            // returns false, so its contents are skipped.
            if (!tableSeen)
            {
                tableSeen = true;
                inRowContext = !"table".equals(zps.getName());
                return true;
            }
        }
        else if (inRowContext && context.getStyleType() == 12 ||
                "tr".equals(zps.getName()))
        {
            // A tr keeps the current rowGroup, which is null outside any group. An element that is
            // a row only by style type starts a group of its own first.
            if (!"tr".equals(zps.getName()))
                startRowGroup(zps);

            // A row judged empty returns false, so its cells are never visited.
            return addRow(zps);
        }
        else if (inRowContext && context.getStyleType() == 13 ||
                "td".equals(zps.getName()) ||
                "th".equals(zps.getName()))
        {
            // With a styled root, a cell met before any row gets an implicit row group and row.
            if (inRowContext && rows.size() == 0 &&
                    (!"td".equals(zps.getName()) ||
                    !"th".equals(zps.getName())))
            {
                startRowGroup(zps);
                addRow(zps);
            }

            // Cells always return true, so a nested table inside a cell is visited and then
            // rejected by the first branch.
            addCell(zps);

            return true;
        }
        else if (inRowContext && context.getStyleType() == 7 ||
                "caption".equals(zps.getName()))
        {
            // Captions return false, so their children are not treated as table content.
            NodeUtils.addItem(captions,
                    new TableCaption(zps, context.getSections()));
        }
        else if (inRowContext &&
                (context.getStyleType() == 8 ||
                context.getStyleType() == 14 ||
                context.getStyleType() == 11) ||
                "thead".equals(zps.getName()) ||
                "tbody".equals(zps.getName()) ||
                "tfoot".equals(zps.getName()))
        {
            // Rows added until endElement clears rowGroup share this context. mergeVerticalCells
            // treats that shared context as a boundary that no rowspan crosses.
            startRowGroup(zps);
            return true;
        }
        else if (inRowContext && context.getStyleType() == 9 ||
                "colgroup".equals(zps.getName()))
        {
            // The new group takes the current sections as its sheet. Col children inside it add
            // entries that point back to it.
            startColumnGroup();
            return true;
        }
        else if (inRowContext && context.getStyleType() == 10 ||
                "col".equals(zps.getName()))
        {
            // A col outside a colgroup joins one shared group without a style sheet, which is
            // created on first use.
            if (columnGroup == null)
            {
                columnGroup = new HtmlColumnGroup();
            }

            // span is bounded to 1..1000, and each unit adds one column entry.
            int span = zps.getAttributeMap().getPositiveIntAttribute("span", 1, 1000);

            // Each entry takes the col's own sections, so span=3 adds three entries with the same
            // style.
            for (int i = 0; i < span; i++)
            {
                NodeUtils.addItem(columns,
                        new StyleScope(context.getSections(), columnGroup));
            }
        }

        // Captions, col elements, rejected nested tables and unmatched elements end here, so their
        // children are not walked.
        return false;
    }

    private void startColumnGroup()
    {
        columnGroup = new HtmlColumnGroup(context.getSections());
    }

    private void startRowGroup(HtmlDomElement zps)
    {
        rowGroup = new TableRowContext(zps, context.getSections());
    }

    /**
     * Adds a cell to the last row, plus one continuation cell per extra column. Example: colspan=3
     * gives the origin (horizontal merge 1, colspan 3) and continuations with colspans 2 and 1,
     * all carrying the same rowspan.
     */
    private void addCell(HtmlDomElement zps)
    {
        TableModelCell cell;

        // A missing style attribute reads as the empty string. That cannot match the literal
        // pattern below, so such a cell is kept.
        String style = zps.getAttributeMap().getAttributeValue("style", "");
        RegexPattern expr = new RegexPattern(
                "width:0pt; height:\\d+(\\.\\d+)?pt; border:none");

        // Ignore hidden table cells.
        if (MessageFormatter.areEqual(zps.getInnerText(), "") &&
                expr.isMatch(style))
        {
            return;
        }

        // A cell met before any row is dropped.
        if (rows.size() == 0)
            return;

        int cs = zps.getAttributeMap().getPositiveIntAttribute("colspan", 1, 1000);
        int rpf = zps.getAttributeMap().getPositiveIntAttribute("rowspan", 1, 65534);

        // Only the origin cell gets a border group of its own. The continuation cells below share
        // just the origin's styles.
        cell = new TableModelCell(zps,
                BorderGroup.create(context.getSections()));

        cell.setColSpan(cs);
        cell.setRowSpan(rpf);

        getLastRow().addRow(cell);

        if (cs > 1)
        {
            cell.setHorizontalMerge(1);

            // Counting down gives each continuation a colspan equal to the columns left from it to
            // the end of the span.
            for (int i = cs - 1; i > 0; i--)
            {
                TableModelCell newCell;

                newCell = new TableModelCell(cell.getStyles());
                newCell.setHorizontalMerge(2);
                // This back link lets trimExtraCells shrink the origin's colspan when it removes
                // the continuation.
                newCell.setPreviousCell(cell);

                newCell.setColSpan(i);
                newCell.setRowSpan(rpf);

                getLastRow().addRow(newCell);
            }
        }

        // Only single-row cells raise the row's height, since a spanning cell's height covers
        // several rows. A NaN size is ignored.
        if (rpf == 1)
        {
            // The cell's own height from the current sections is compared, and the row keeps the
            // largest height seen.
            CssDeclaration si = context.getSections().get("height");

            if (si != null)
            {
                double height = StyleValueHelper.getSingleSize(si.getValue());
                if (!DoubleUtil.isUndefined(height) &&
                        height > getLastRow().getLargestValue())
                    getLastRow().setLargestValue(height);
            }
        }
    }

    /**
     * Rows judged empty by isEmptyRow are neither stored nor walked.
     */
    private boolean addRow(HtmlDomElement zps)
    {
        if (isEmptyRow(zps, context.getSections()))
            return false;

        // The row joins the current rowGroup, which is null for a tr placed directly in the table.
        NodeUtils.addItem(rows,
                new RowList(zps, context.getSections(), rowGroup));
        return true;
    }

    private void endElement(HtmlDomElement zps)
    {
        if (inRowContext &&
                (context.getStyleType() == 8 ||
                context.getStyleType() == 14 ||
                context.getStyleType() == 11) ||
                "thead".equals(zps.getName()) ||
                "tbody".equals(zps.getName()) ||
                "tfoot".equals(zps.getName()))
        {
            // Rows after this group get a null context. That differs from this group's context, so
            // no rowspan reaches from inside the group into them.
            rowGroup = null;
        }
        else if (inRowContext && context.getStyleType() == 9 ||
                "colgroup".equals(zps.getName()))
        {
            // A colgroup with no col children of its own gets span column entries that share its
            // style sheet. columnGroup is then cleared, so a later loose col starts a new shared
            // group.
            if (columns.size() == 0 ||
                    columns.get(columns.size() - 1).getParent() != columnGroup)
            {
                int span = zps.getAttributeMap().getPositiveIntAttribute("span", 1, 1000);

                for (int i = 0; i < span; i++)
                {
                    NodeUtils.addItem(columns,
                            new StyleScope(
                                    columnGroup.getSheet(), columnGroup));
                }
            }

            columnGroup = null;
        }
    }

    // Shifts the cells from the given column one step right, skipping cells that are
    // part of a vertical merge, and puts the new cell into the freed slot.
    private void insertCell(int rowIndex, int col, TableModelCell cell)
    {
        RowList row;

        row = getRow(rowIndex);
        // Adding a null slot lengthens the row by one. The loop then moves cells into the free
        // slot from right to left.
        row.addRow(null);

        int last = row.getCount() - 1;

        // Example: the row is [A, B, M], where M continues a vertical merge, and X is inserted at
        // column 0. Slot 3 is added and M at index 2 is passed over. B moves to 3, A moves to 1,
        // and X lands at 0, giving [X, A, M, B].
        for (int k = last - 1; k >= col; k--)
        {
            while (row.getRowAt(k).getVerticalMerge() != 0)
            {
                // When every cell down to index 0 continues a vertical merge, the added slot is
                // removed and the cell is not inserted.
                if (--k < 0)
                {
                    row.removeLastRow();
                    return;
                }
            }

            // Each moved cell lands in the most recently freed slot, so vertical-merge
            // continuations keep their indexes.
            row.setRowAt(last, row.getRowAt(k));
            last = k;
        }

        row.setRowAt(col, cell);
    }

    /**
     * Filler cells borrow the spanning cell's border group.
     */
    private void appendEmptyCells(int rowIndex, int count, BorderGroup tg)
    {
        for (int c = 0; c < count; c++)
        {
            getRow(rowIndex).addRow(new TableModelCell(tg));
        }
    }

    private int maxRowLength()
    {
        int i = 0;

        for (RowList row : rows)
        {
            i = Math.max(i, row.getCount());
        }

        return i;
    }

    private void padRows()
    {
        int maxRowLength;

        // The target length is measured once, before any row is padded.
        maxRowLength = maxRowLength();

        for (RowList row : rows)
        {
            while (row.getCount() < maxRowLength)
            {
                // Padding cells get an empty border group, unlike the merge fillers.
                row.addRow(new TableModelCell(BorderGroup.createEmpty()));
            }
        }
    }

    /**
     * Cuts each row back to the largest effective row count. Removing a horizontal continuation
     * also shrinks its origin's colspan by one, so the span matches the cells that are left.
     */
    private void trimExtraCells()
    {
        int rowsFinal = 0;

        for (RowList row : rows)
        {
            // Each row is cut down to the largest getEffectiveRowCount over all rows. Rows that
            // are already shorter are left for padRows.
            rowsFinal = Math.max(rowsFinal, row.getEffectiveRowCount());
        }

        for (RowList row : rows)
        {
            while (row.getCount() > rowsFinal)
            {
                TableModelCell cell;
                cell = row.getRowAt(row.getCount() - 1);

                TableModelCell previousCell;
                previousCell = cell.getPreviousCell();

                // A cell without a previousCell is removed with no colspan change. An origin
                // already at colspan 1 is not reduced further.
                if (previousCell != null && previousCell.getColSpan() > 1)
                {
                    previousCell.setColSpan(previousCell.getColSpan() - 1);
                }

                row.removeLastRow();
            }
        }
    }

    /**
     * Works column by column. Each cell with rowspan n is marked as a merge start, and the same
     * column in the next n-1 rows becomes a continuation linked back to it. Spans stop at the last
     * row and at a row group boundary. Example: rowspan=65534 on the second row of a 4-row group
     * covers only rows 3 and 4.
     */
    private void mergeVerticalCells()
    {
        // maxRowLength is measured again on each pass, because appendEmptyCells and insertCell can
        // lengthen rows while merging.
        for (int i = 0; i < maxRowLength(); i++)
        {
            for (int j = 0; j < rows.size(); j++)
            {
                RowList row;

                row = getRow(j);

                if (row.getCount() > i)
                {
                    TableModelCell cell;
                    cell = row.getRowAt(i);

                    int min;
                    // Caps the span at the table's end. For example, j=2 with rowspan 5 in a 4-row
                    // table gives min 4, so only row 3 is covered.
                    min = Math.min(j + cell.getRowSpan(), rows.size());

                    for (int k = j + 1; k < min; k++)
                    {
                        if (getRow(k).getParentContext() != row.getParentContext())
                        {
                            break;
                        }

                        // The origin is marked only once a later row is really covered. A span cut
                        // down to its own row by the table's end or a group boundary leaves the
                        // cell unmerged.
                        cell.setVerticalMerge(1);

                        // A row too short to reach column i is first filled with empty cells up to
                        // it.
                        if (i + 1 > getRow(k).getCount())
                        {
                            // Example: the origin is in column 3 and row k has 2 cells, so 3 - 2 +
                            // 1 = 2 fillers are added and index 3 then exists.
                            appendEmptyCells(k,
                                    (i - getRow(k).getCount()) + 1,
                                    cell.getStyles());
                        }
                        else if (getRow(k).getRowAt(i).getHorizontalMerge() != 2)
                        {
                            // Otherwise the row shifts right to make room. A slot that already
                            // continues a horizontal merge is reused as is.
                            insertCell(k, i, new TableModelCell(cell.getStyles()));
                        }

                        TableModelCell c1;

                        c1 = getRow(k).getRowAt(i);
                        c1.setVerticalMerge(2);
                        // The continuation points back up to the origin through nextCell.
                        c1.setNextCell(cell);

                        // A cell that already continues a horizontal merge keeps its merge state.
                        if (c1.getHorizontalMerge() != 2)
                        {
                            // The covered slot copies the origin's horizontal merge value and
                            // previous cell, so it mirrors the origin's place in any horizontal
                            // span.
                            c1.setHorizontalMerge(cell.getHorizontalMerge());
                            c1.setPreviousCell(cell.getPreviousCell());
                        }
                    }
                }
            }
        }
    }

    /**
     * A tr counts as empty only when its height is zero, nothing with content follows it, and it
     * holds at least one td. Every td must be childless or hold only contentless text. Any th,
     * other element or text with content makes the row non-empty.
     */
    private static boolean isEmptyRow(HtmlDomElement zps, PropertySet sh)
    {
        if (!"tr".equals(zps.getName()))
            return false;

        CssDeclaration si;
        si = sh.get("height");

        // A row with no height declaration, or with a nonzero first term, is never empty.
        if (si == null ||
                !DoubleUtil.isZero(si.getValue().getFirstTerm().getNumericValue()))
            return false;

        // The row must come last: its next sibling, if any, must be contentless EscapedText with
        // nothing after it.
        if (zps.getNextSibling() != null && (!(zps.getNextSibling() instanceof EscapedText) ||
                ((EscapedText) zps.getNextSibling()).hasContent() || zps.getNextSibling().getNextSibling() != null))
        {
            return false;
        }

        int emptyCellCount;
        emptyCellCount = 0;

        for (HtmlNode child : zps.getChildList())
        {
            if (child instanceof HtmlDomElement)
            {
                HtmlDomElement cell;
                cell = (HtmlDomElement) child;

                // Any child element that is not a td, or a td with two or more children, ends the
                // check at once.
                if (!"td".equals(cell.getName()) ||
                        cell.getChildList().getCount() > 1)
                    return false;

                if (cell.getChildList().getCount() == 1 &&
                        (!(cell.getChildList().childAt(0) instanceof EscapedText) ||
                        cell.getChildList().childAt(0).hasContent()))
                    return false;

                emptyCellCount++;
            }
            else if (child.hasContent())
            {
                return false;
            }
        }

        // A tr with no element children is not empty, even when every other test passed.
        if (emptyCellCount > 0)
            return true;

        return false;
    }

    final RowList getRow(int index)
    {
        return rows.get(index);
    }

    final int getRowCount()
    {
        return rows.size();
    }

    final int getCaptionCount()
    {
        return captions.size();
    }

    final int getMaxColumns()
    {
        return maxColumns;
    }

    final int getColumnEntryCount()
    {
        return columns.size();
    }

    final BorderGroup getGrid()
    {
        return tableGrid;
    }

    final boolean isCollapsingBorders()
    {
        return collapsingBorders;
    }

    final boolean isNonTableRoot()
    {
        return nonTableRoot;
    }

    final BorderPart getLeadingBorder()
    {
        return leadingBorder;
    }

    final void setLeadingBorder(BorderPart leadingBorder)
    {
        this.leadingBorder = leadingBorder;
    }

    final BorderPart getTrailingBorder()
    {
        return trailingBorder;
    }

    final void setTrailingBorder(BorderPart trailingBorder)
    {
        this.trailingBorder = trailingBorder;
    }

    private RowList getLastRow()
    {
        return rows.get(rows.size() - 1);
    }
}
