/*
 * Emits the office:font-face-decls block through the OdtWriter's XML writer, with one
 * style:font-face element for each entry in the document's font list. The element is opened before
 * the loop and closed after it, so it is written even when no font qualifies. Fonts whose name
 * fails the non-empty check are skipped whole. For the rest, the name, pitch, generic family and,
 * for one charset value, a charset attribute are written.
 */
package com.drarorel.tika.asp.words;

/**
 * Writes font face declarations for the ODT document.
 */
final class FontFaceWriter
{
    /**
     * Writer supplied at construction; its XML writer and document are fetched again on each call
     * rather than cached.
     */
    private com.drarorel.tika.asp.words.OdtWriter context;

    FontFaceWriter(com.drarorel.tika.asp.words.OdtWriter writer)
    {
        context = writer;
    }

    /**
     * Writes <office:font-face-decls> with font face entries.
     */
    final void writeFontFaces()
    {
        com.drarorel.tika.asp.words.OdfXmlWriter odfDocumentWriter2;
        odfDocumentWriter2 = context.getXmlWriter();
        odfDocumentWriter2.writeStartElement("office:font-face-decls");
        for (com.drarorel.tika.asp.words.FontInfo fontInfo : context.getDocument().getFontInfos())
            writeFontFace(fontInfo);

        odfDocumentWriter2.closeElementNamed("office:font-face-decls");
    }

    private void writeFontFace(com.drarorel.tika.asp.words.FontInfo fontInfo)
    {
        com.drarorel.tika.asp.words.OdfXmlWriter odfDocumentWriter2;
        // Names that fail the non-empty check return before any element is started, so a skipped
        // font leaves nothing in the output.
        if (!com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(fontInfo.getName()))
            return;
        odfDocumentWriter2 = context.getXmlWriter();
        odfDocumentWriter2.writeStartElement("style:font-face");
        odfDocumentWriter2.writeAttributeIfNotEmpty("style:name", fontInfo.getName());
        // The family is the name passed through the "{0}" pattern, so it carries the same text as
        // style:name.
        odfDocumentWriter2.writeAttributeIfNotEmpty("svg:font-family", com.drarorel.tika.asp.words.internal.MessageFormatter.format("{0}", fontInfo.getName()));
        // Pitch and family values are turned into names by OdfValueMapper and go through
        // writeAttributeIfNotEmpty like the other attributes.
        odfDocumentWriter2.writeAttributeIfNotEmpty("style:font-pitch", OdfValueMapper.fontPitchName(fontInfo.getPitch()));
        odfDocumentWriter2.writeAttributeIfNotEmpty("style:font-family-generic", OdfValueMapper.fontFamilyName(fontInfo.getFamily()));
        // Only charset 2 adds style:font-charset, with the fixed value "x-symbol"; any other
        // charset writes no charset attribute.
        if (fontInfo.getCharset() == 2)
            odfDocumentWriter2.writeAttributeIfNotEmpty("style:font-charset", "x-symbol");
        odfDocumentWriter2.closeElementNamed("style:font-face");
    }
}
