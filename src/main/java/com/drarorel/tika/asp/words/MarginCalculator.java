/*
 * Static helpers that each read the LineBoxNode owning a given LineNode. They turn its left edge,
 * right edge and first-line indent into a line's left margin and usable width. Worked example:
 * available width 1000, left margin 100 and right edge 50 give 1000 - 100 - 50 = 850. Several
 * methods are pass-throughs to the two computeMargin overloads, so they all return the same
 * numbers.
 */
package com.drarorel.tika.asp.words;

/**
 * The horizontal margins of a line inside its paragraph: the left and right edges the paragraph
 * indents give (see LineBoxNode.getLeftEdge and getRightEdge), and the widths left between them.
 */
final class MarginCalculator
{
    /**
     * Only static members; no instance is ever made.
     */
    private MarginCalculator()
    {
    }

    /**
     * The margin on the left side of the line: the paragraph's left edge.
     */
    static int computeMargin(LineNode cell) throws Exception
    {
        return lineBox(cell).getLeftEdge();
    }

    /**
     * The width a line of the given available width keeps once the left margin given and the
     * right edge are taken off.
     */
    static int computeMargin(LineNode cell, int availableWidth, int leftMargin) throws Exception
    {
        return availableWidth - leftMargin - lineBox(cell).getRightEdge();
    }

    /**
     * The left margin the line starts at.
     */
    static int getMargin(LineNode cell) throws Exception
    {
        return computeMargin(cell);
    }

    /**
     * The left position of the line: its left margin.
     */
    static int computeLeftMargin(LineNode cell) throws Exception
    {
        return computeMargin(cell);
    }

    /**
     * The width of a line that starts at left within the given width and stops at the right edge.
     */
    static int computeRightMargin(LineNode cell, int availableWidth, int left) throws Exception
    {
        return computeMargin(cell, availableWidth, left);
    }

    /**
     * The first-line indent of the paragraph: positive for an indent, negative for a hanging
     * indent.
     */
    static int computeExtra(LineNode cell) throws Exception
    {
        return lineBox(cell).getWidthSpec();
    }

    /**
     * A line whose owner is not a LineBoxNode throws ClassCastException here, in every public
     * method.
     */
    private static LineBoxNode lineBox(LineNode cell)
    {
        return (LineBoxNode) cell.getOwner();
    }
}
