/*
 * Static helpers for the writers: they test run char types, derive the z-order written for a
 * shape, and build an uninserted DrawingML text box from a text format and bounds.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.RectF;

/**
 * Shape helpers of the writers.
 */
final class ShapeUtil
{
    private ShapeUtil()
    {
    }

    /** Whether a run's leading or trailing char type (RunProperties) is a line break. */
    static boolean isLineBreak(int charType)
    {
        return charType == ControlChar.LINE_BREAK_CHAR;
    }

    /** A page break, which is also the section break character. */
    static boolean isPageBreak(int charType)
    {
        return charType == ControlChar.PAGE_BREAK_CHAR;
    }

    /**
     * The z-order written for the shape at {@code index} in its sorted list: a shape behind the
     * text goes below zero by ZOrderUtil.BEHIND_TEXT_OFFSET (a negative z-index puts a VML shape
     * behind the text; ZOrderUtil.adjustForBehindText takes it off again on reading), any other
     * keeps its index.
     */
    static int toZOrder(int index, boolean behindText)
    {
        // Subtracting one constant from every behind-text index keeps those shapes in the same
        // order among themselves.
        return behindText ? index - ZOrderUtil.BEHIND_TEXT_OFFSET : index;
    }

    /**
     * A new DrawingML text box of {@code doc} (not yet inserted) that carries {@code textFormat}
     * as its text body, placed and sized by {@code bounds} (points). The caller appends it to a
     * paragraph to lay the text out.
     */
    static ShapeBase createShape(TextFormat textFormat, RectF bounds, Document doc) throws Exception
    {
        // The shape belongs to doc but is not placed in any node here.
        Shape shape = new Shape(doc, ShapeMarkupLanguage.DML);

        // Kind 8 is the DrawingML text shape, the kind that holds a text body.
        DmlShape data = new DmlShape(8);
        data.setTxBody(textFormat);
        shape.setShapeData(data);

        // The bounds are copied onto the shape as they are, with no conversion from points.
        shape.setLeft(bounds.getX());
        shape.setTop(bounds.getY());
        shape.setWidth(bounds.getWidth());
        shape.setHeight(bounds.getHeight());
        return shape;
    }
}
