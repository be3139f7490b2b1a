/*
 * Hands all parsing of a draw:rect element to the shared shape parser, which appends a Shape to
 * parent, and then overrides that shape's type property.
 */
package com.drarorel.tika.asp.words;

/**
 * Reads an ODF draw:rect element into a rectangle shape. The element is read as the other simple
 * shapes are (OdfDrawShapeParser: position, size, style, text and title), then the shape type is set to
 * the rectangle.
 */
final class RectReader
{
    private RectReader()
    {
    }

    static void readRect(OdfReaderContext context, CompositeNode parent, RunAttrCollection runProps) throws Exception
    {
        OdfDrawShapeParser.parseShape(context, parent, runProps, "rect");
        // The cast relies on parseShape having appended the new shape as parent's last child.
        Shape shape = (Shape) parent.getLastChild();
        // 1 is the rectangle (OdfDrawShapeParser presets 3, the ellipse).
        shape.getShapeAttrs().setLocal(4155, 1);
    }
}
