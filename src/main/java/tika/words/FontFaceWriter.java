/*
 * Writes one office:font-face-decls element holding a style:font-face entry for each named font in
 * the document's font list. Both methods use the XML writer from the shared export context.
 * writeFontFaces opens and closes the wrapper, and writeFontFace writes each entry's name, family,
 * pitch and generic family.
 */
package tika.words;

import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;

final class FontFaceWriter
{
    private ExportContext context;

    FontFaceWriter(ExportContext context)
    {
        this.context = context;
    }

    final void writeFontFaces()
    {
        XmlWriter2 writer = context.getXmlWriter();

        writer.startElement("office:font-face-decls");

        for (FontInfo fontInfo : context.getDocument().getFontInfos())
            writeFontFace(fontInfo);

        writer.endElementNamed("office:font-face-decls");
    }

    private void writeFontFace(FontInfo fontInfo)
    {
        // A font with no name writes nothing, so the wrapper can be empty when no font has a name.
        if (!StringUtil.hasValue(fontInfo.getName()))
            return;

        XmlWriter2 writer = context.getXmlWriter();

        writer.startElement("style:font-face");

        writer.writeAttribute("style:name", fontInfo.getName());
        writer.writeAttribute("svg:font-family", MessageFormatter.format("{0}", fontInfo.getName()));
        writer.writeAttribute("style:font-pitch", ValueParser.pitchToString(fontInfo.getPitch()));
        writer.writeAttribute("style:font-family-generic", ValueParser.familyToString(fontInfo.getFamily()));

        // Only charset value 2 adds a font-charset attribute; every other charset writes none.
        if (fontInfo.getCharset() == 2)
            writer.writeAttribute("style:font-charset", "x-symbol");

        writer.endElementNamed("style:font-face");
    }
}
