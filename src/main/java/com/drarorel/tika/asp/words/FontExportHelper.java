/*
 * Static helpers for writing a DOCX font table. One writes the alternative-name element. The other
 * embeds a font's bytes and returns the key that undoes the XOR applied to them. The class has no
 * state, and its private constructor prevents instances.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.ClassId;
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

    /**
     * Writes an embedded font as an obfuscated font part (.odttf) and gives its key (w:fontKey): a
     * new GUID in braces. The font data is written with its first 32 bytes XORed with the key's
     * bytes, taken from the last hex pair of the GUID to the first. EmbeddedFontDecoder.deobfuscate
     * does the same XOR when reading, and applying it twice gives back the data.
     */
    static String computeFontKey(FontEntry font, ByteBuffer2 stream) throws Exception
    {
        // This exact string is used for the XOR and returned, so the caller must write this same
        // value as the font key.
        String key = ClassId.newId().format("B").toUpperCase();
        // The data is cloned so that the XOR leaves the FontEntry's own bytes unchanged.
        byte[] data = font.getData().clone();
        EmbeddedFontDecoder.deobfuscate(data, key);
        stream.write(data, 0, data.length);
        return key;
    }
}
