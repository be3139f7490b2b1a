/*
 * Static helpers used while laying out a table cell part. The margin helpers take the larger of
 * the format margin and half the border. computeHeight scans the cell's own children.
 * computeBoundHeight and computeMergedHeight walk the following sibling cell boxes of a vertical
 * merge to subtract or add row heights. createCanvas, collectBorders and collectItems build
 * drawings, and layoutContent and getTextBounds redo lines and the text area after a width change.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.Drawable;
import com.drarorel.tika.asp.words.internal.Path;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.ref.Ref;

import java.util.ArrayList;

/**
 * Layout helpers of a table cell's part on a page (ResizableEntity, part type 16): the margins
 * its content keeps, its height, the height of a vertically merged cell, the realignment of its
 * lines and the drawing of its borders and content. Positions are in thousandths of a point;
 * drawing bounds are in points.
 */
final class CellLayoutUtils
{
    private CellLayoutUtils()
    {
    }

    /**
     * Space on the left of the cell's content: the cell's left margin, or half the left border
     * when that is wider (as TableCellBox.getCellMargin does for both sides).
     */
    static int computeLeftMargin(TableCellBox cell)
    {
        LayoutCellFormat format = (LayoutCellFormat) cell.getFrameProps();
        // Border side 1 is used here and side 2 for the right margin; e.g. a margin of 108 with a
        // border 300 wide gives max(108, 150) = 150.
        return Math.max(format.getLeftMargin(), NodeUtils.getBorderWidth(cell, 1) / 2);
    }

    /**
     * Space on the right of the cell's content: the cell's right margin, or half the right border
     * when that is wider.
     */
    static int computeRightMargin(TableCellBox cell)
    {
        LayoutCellFormat format = (LayoutCellFormat) cell.getFrameProps();
        return Math.max(format.getRightMargin(), NodeUtils.getBorderWidth(cell, 2) / 2);
    }

    /**
     * Height of the cell's content: the lowest bottom of the parts it holds (0 when empty). The
     * row part adds the space above and below the content (BoxLayout.getPosition and
     * getCombinedExtent).
     */
    static int computeHeight(ResizableEntity cell) throws Exception
    {
        int height = 0;
        // The child chain runs on past the cell's own children, so the loop stops at the first
        // child held by another container.
        for (DocumentPart child = cell.getFirstChild(); child != null && child.getContainer() == cell; child = child.getNextSibling())
        {
            // Example: children at top 0 with height 400 and at top 400 with height 250 give 650.
            height = Math.max(height, child.getTop() + child.getHeight());
        }
        return height;
    }

    /**
     * Height the cell asks of its row part. A cell merged with the cells below spreads its
     * content over their rows, so it asks only for what those rows do not give.
     */
    static int computeBoundHeight(ResizableEntity cell) throws Exception
    {
        int height = cell.getHeight();
        TableCellBox box = (TableCellBox) cell.getOwner();
        // The walk stops early once nothing is left to ask for.
        for (TableCellBox next = box.getNextSibling(); next != null && height > 0; next = next.getNextSibling())
        {
            ResizableEntity part = next.getFirstCell();
            // A following box with no part, or with a part not placed in a row, takes nothing off.
            if (part != null && part.getContainer() != null)
                height -= part.getContainer().getHeight();
        }
        // Example: content of 3000 over following rows of 1200 and 1000 asks for 800; rows giving
        // 5000 would drive it negative, so the result is clamped to 0.
        return Math.max(0, height);
    }

    /**
     * The part of the first cell of the vertical merge that cell ends: the part whose height
     * spans the merged rows. Null when the cell is not merged with cells above.
     */
    static ResizableEntity findMergeTarget(ResizableEntity cell)
    {
        TableCellBox first = ((TableCellBox) cell.getOwner()).getFirstSibling();
        // A part in the merge's first box does not end a merge, so it gets null; so does the first
        // box's last part itself.
        if (first == cell.getOwner())
            return null;
        ResizableEntity target = first.getLastCell();
        return target == cell ? null : target;
    }

    /**
     * Height of the first part of a vertical merge: from the top of its content down to the bottom
     * of the content space of the merge's last row part, never less than its own content.
     */
    static int computeMergedHeight(ResizableEntity merged) throws Exception
    {
        TableCellBox box = (TableCellBox) merged.getOwner();
        ContainerNode firstRow = merged.getContainer();
        // A part not placed in a row has no rows to span, so only its content height counts.
        if (firstRow == null)
            return computeHeight(merged);

        // The span starts from the first row's height less the part's getRowWidth, then adds each
        // further row.
        int span = firstRow.getHeight() - merged.getRowWidth();
        ContainerNode lastRow = firstRow;
        for (TableCellBox next = box.getNextSibling(); next != null; next = next.getNextSibling())
        {
            ResizableEntity part = next.getFirstCell();
            // Boxes without a placed part are skipped, and a row equal to the one just added is
            // not counted twice.
            if (part == null || part.getContainer() == null || part.getContainer() == lastRow)
                continue;
            lastRow = part.getContainer();
            span += lastRow.getHeight();
        }
        // Example: first row 2000 with getRowWidth 300, further rows of 1500 and 1000,
        // getRowHeight 200: span = 1700 + 2500 - 200 = 4000; content of 4500 would win instead.
        span -= merged.getRowHeight();
        return Math.max(span, computeHeight(merged));
    }

    /**
     * A new drawing for a layout part; with clip, what is drawn is cut to the part's bounds.
     */
    static DrawCanvas createCanvas(DocumentPart part, boolean clip) throws Exception
    {
        DrawCanvas canvas = new DrawCanvas();
        canvas.setTag(part);
        if (clip)
        {
            // Part positions are in thousandths of a point, so dividing by 1000 gives the clip in
            // points; e.g. a left of 72000 becomes 72.
            RectF bounds = new RectF(part.getLeft() / 1000F, part.getTop() / 1000F, part.getWidth() / 1000F, part.getHeight() / 1000F);
            canvas.setClip(Path.createFromRectangle(bounds));
        }
        return canvas;
    }

    /**
     * The border lines of a cell, as one drawing (none when the cell has no visible border).
     */
    static ArrayList<Drawable> collectBorders(ContainerNode cell) throws Exception
    {
        ArrayList<Drawable> result = new ArrayList<Drawable>();
        BorderBuilder builder = new BorderBuilder(3);
        underline.setCellBorders(builder, (ResizableEntity) cell, false);
        DrawCanvas borders = builder.buildParagraphBorders();
        // The builder can produce no canvas, and then the list stays empty.
        if (borders != null)
            result.add(borders);
        return result;
    }

    /**
     * The drawings of what a cell holds: content gets those of its parts (lines and rows of
     * nested tables), items those of the floating objects placed in the cell.
     */
    static void collectItems(ContainerNode cell, Ref content, Ref items) throws Exception
    {
        ArrayList<Drawable> parts = new ArrayList<Drawable>();
        for (DocumentPart child = cell.getFirstChild(); child != null && child.getContainer() == cell; child = child.getNextSibling())
        {
            // Only container children give drawings; addDrawing also drops those whose drawing is
            // null.
            if (child instanceof ContainerNode)
                addDrawing(parts, child.getAps());
        }

        ArrayList<Drawable> floaters = new ArrayList<Drawable>();
        if (cell instanceof ResizableEntity)
        {
            // Floating objects come from the entity's getOrCreateBorders(false) list after
            // filterValid, and only those hosted by a container or shape entity add a drawing; a
            // cell that is not a ResizableEntity gets an empty list.
            for (ColumnSource item : ColumnSourceList.filterValid(((ResizableEntity) cell).getOrCreateBorders(false)))
            {
                ElementBase host = item.getHostNode();
                if (host instanceof ContainerNode || host instanceof ShapeEntity)
                    addDrawing(floaters, ((DocumentPart) host).getAps());
            }
        }

        // Both refs are always set, possibly to empty lists.
        content.set(parts);
        items.set(floaters);
    }

    private static void addDrawing(ArrayList<Drawable> list, Drawable drawing)
    {
        if (drawing != null)
            list.add(drawing);
    }

    /**
     * Left of a cell whose row runs right to left: its left mirrored within the row part.
     */
    static int computeAdjustedLeft(ResizableEntity cell) throws Exception
    {
        ContainerNode row = cell.getContainer();
        if (row == null)
            return cell.getLeft();
        // Example: row width 10000, cell left 2000 and width 3000 give 5000; a part not placed in
        // a row keeps its own left.
        return row.getWidth() - cell.getLeft() - cell.getWidth();
    }

    /**
     * Realigns the lines of a cell after its width has changed (as TextBoxLayout does for a text
     * box): each line gets the left and width its paragraph indents give within the cell's content
     * width and is aligned again. Without all, only the lines whose alignment no longer fits their
     * direction are redone; nested table cells are realigned as well.
     */
    static void layoutContent(ResizableEntity cell, boolean all) throws Exception
    {
        // Example: a cell 5000 wide with margins of 100 on each side leaves 4800 for its lines.
        int width = cell.getWidth() - cell.getLeftMargin() - cell.getRightMargin();
        for (DocumentPart child = cell.getFirstChild(); child != null && child.getContainer() == cell; child = child.getNextSibling())
        {
            switch (child.getPartType())
            {
                case 32:
                {
                    LineNode line = (LineNode) child;
                    // Right-to-left lines expect alignment 2 and the others 0; without all, a line
                    // is redone only when getAlignment2 differs.
                    int align = line.isRightToLeft() ? 2 : 0;
                    if (all || LayoutAdjuster.getAlignment2(line) != align)
                    {
                        // The left is set first because the width computation takes the new left.
                        line.setLeft(MarginCalculator.computeLeftMargin(line));
                        line.setWidth(MarginCalculator.computeRightMargin(line, width, line.getLeft()));
                        LayoutAdjuster.layout(line);
                    }
                    break;
                }
                case 8:
                {
                    // Each ResizableEntity child of the nested part is realigned recursively with
                    // the same all flag.
                    for (DocumentPart nested = ((ContainerNode) child).getFirstChild(); nested != null && nested.getContainer() == child; nested = nested.getNextSibling())
                    {
                        if (nested instanceof ResizableEntity)
                            layoutContent((ResizableEntity) nested, all);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Bounds of the cell's text, in points: the cell's bounds less its left and right margins.
     * Text direction turns about this area.
     */
    static RectF getTextBounds(ResizableEntity cell) throws Exception
    {
        RectF bounds = TableCellLayout.computeCellBounds(cell);
        float left = cell.getLeftMargin() / 1000F;
        float right = cell.getRightMargin() / 1000F;
        // Example: bounds at x 10 with width 100 and margins of 5000 and 3000 give x 15 and width
        // 92; a negative width is clamped to 0.
        return new RectF(bounds.getX() + left, bounds.getY(), Math.max(0F, bounds.getWidth() - left - right), bounds.getHeight());
    }
}
