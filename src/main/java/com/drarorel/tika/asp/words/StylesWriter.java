/*
 * Produces the package's styles part from the document's style list, using one OdtWriter context
 * for the output, the fonts and the style tracking.
 */
package com.drarorel.tika.asp.words;

/**
 * Writes the styles.xml part of an ODT package: the office:document-styles root with the
 * namespaces, the font face declarations and office:styles with an entry for every style of the
 * document that has an ODF name (StyleTracker.writeStyle). The part becomes the current target of
 * the writer's XML output while it is written.
 */
final class StylesWriter
{
    StylesWriter(OdtWriter context)
    {
        this.context = context;
    }

    final void write() throws Exception
    {
        // Order matters here: writeStyles opens the root and namespaces before the font faces and
        // office:styles go into it, and endDocument closes the part last.
        OdfXmlWriter writer = context.createXmlWriter("/styles.xml");
        writer.writeStyles(context);

        new FontFaceWriter(context).writeFontFaces();

        writer.writeStartElement("office:styles");
        // One tracker serves every style, visited in the document's own order.
        StyleTracker styles = new StyleTracker(context);
        for (Style style : context.getDocument().getStyles())
            styles.writeStyle(style);
        writer.closeElementNamed("office:styles");

        writer.endDocument();
    }

    private final OdtWriter context;
}
