/*
 * Static helper that is never instantiated: readDrawing walks the children of the drawing root and
 * hands any shape tree to GroupShapeReader.
 */
package com.drarorel.tika.asp.words;

/**
 * Reads the drawing part of a SmartArt diagram (the shapes drawn for it, under a drawing root
 * element): its shape tree becomes a group shape.
 */
final class DiagramDrawingReader
{
    private DiagramDrawingReader()
    {
    }

    /**
     * The reader stands on the root element of the drawing part. Returns null when the part is not
     * a drawing or holds no shape tree.
     */
    static ShapeBase readDrawing(AbstractDocumentReader reader) throws Exception
    {
        XmlReader xml = reader.getNodeBuilder();
        if (!"drawing".equals(xml.getLocalName()))
            return null;

        ShapeBase drawing = null;
        // Children other than spTree are skipped so the reader moves on to the next sibling. If
        // several spTree elements appear, the last one parsed is returned.
        while (xml.moveToNextChild("drawing"))
        {
            if ("spTree".equals(xml.getLocalName()))
                drawing = GroupShapeReader.parseGroup(reader);
            else
                xml.skip();
        }
        return drawing;
    }
}
