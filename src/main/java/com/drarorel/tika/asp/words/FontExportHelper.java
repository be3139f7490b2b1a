package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.StringUtil2;

/**
 * Pieces of a font of the DOCX font table (w:font).
 */
final class FontExportHelper
{
    private FontExportHelper()
    {
    }

    /**
     * The alternative name of the font (w:altName), the first child of w:font, cut to maxLength
     * characters; nothing when the font has no alternative name or it is the font's own name.
     */
    static void writeFontMetrics(FontInfo font, XmlWriter writer, int maxLength) throws Exception
    {
        String altName = font.getAltName();
        if (!StringUtil2.isNotEmpty(altName) || altName.equals(font.getName()))
            return;

        if (altName.length() > maxLength)
            altName = altName.substring(0, maxLength);
        writer.writeStringValue("w:altName", altName);
    }
}
