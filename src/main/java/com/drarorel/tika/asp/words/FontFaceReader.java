/*
 * Reads font-face declarations from a shared XML cursor and adds one FontInfo to the document's
 * font table for each declaration that has a name. parseFontFaceDecls walks the children of
 * font-face-decls and passes each font-face to parseFontFace. That method reads the attributes,
 * then consumes the child source elements, and only then builds the font. Every step moves the
 * same cursor held by the context, so attributes must be read before the children. Each display
 * name is also mapped to its family name in the context's string attributes.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class FontFaceReader {

    static void parseFontFaceDecls(OdfReaderContext ctx) {
        ReaderCursor xml = ctx.getXmlReader();
        // Elements other than font-face are skipped whole, so the cursor stays on the children of
        // font-face-decls until that element closes.
        while (xml.moveToNextChild("font-face-decls")) {
            if ("font-face".equals(xml.getLocalName())) {
                parseFontFace(ctx);
            } else {
                xml.skipElement();
            }
        }
    }

    private static void parseFontFace(OdfReaderContext ctx) {
        ReaderCursor xml = ctx.getXmlReader();
        String fontName = null;
        String displayName = null;
        String familyGeneric = null;
        String pitch = null;
        String charset = null;
        String panose = null;

        while (xml.moveToNextAttribute()) {
            String val = xml.getValue();
            // The case number is the attribute's position in FONT_FACE_ATTRIBUTES. For example,
            // "font-pitch" gives 3, so the value goes into pitch.
            switch (FONT_FACE_ATTRIBUTES.indexOf(xml.getLocalName())) {
                case 0:
                    fontName = parseFontName(xml);
                    break;
                case 1:
                    displayName = val;
                    break;
                case 2:
                    familyGeneric = val;
                    break;
                case 3:
                    pitch = val;
                    break;
                // A charset raises a warning, but its value is still kept for the x-symbol check
                // below.
                case 5:
                    ctx.warnImportCurrentTag(256, false, "style:font-face");
                    charset = val;
                    break;
                case 4:
                    panose = val;
                    break;
                // These attributes are recognized in the table but not imported. Each one only
                // raises a warning.
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 30:
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                case 36:
                case 37:
                    ctx.warnImportCurrentTag(256, false, "style:font-face");
                    break;
                default:
                    ctx.warnUnexpectedTag("font-face", xml.getLocalName());
            }
        }

        // The children are read only after the attribute loop, because the cursor must first leave
        // the attributes.
        parseFontFaceSources(ctx);

        // With no name attribute, nothing is registered, although the attributes and children have
        // already been consumed.
        if (displayName == null) {
            return;
        }
        // When a display name repeats, the first mapping is kept.
        if (!ctx.getStringAttributes().containsKey(displayName)) {
            NodeUtils.put(ctx.getStringAttributes(), displayName, fontName);
        }
        // If font-family is missing or empty, the display name becomes the font name.
        if (!StringUtil2.isNotEmpty(fontName)) {
            fontName = displayName;
        }
        FontInfo fontInfo = new FontInfo(fontName);
        if (StringUtil2.isNotEmpty(familyGeneric)) {
            fontInfo.setFamily(OdfValueMapper.fontFamilyCode(familyGeneric));
        }
        if (StringUtil2.isNotEmpty(pitch)) {
            fontInfo.setPitch(OdfValueMapper.fontPitchCode(pitch));
        }
        if ("x-symbol".equals(charset)) {
            fontInfo.setCharset(2);
        }
        if (StringUtil2.isNotEmpty(panose)) {
            // For example, "2 11 6 4 2 2 2 2 2 4" fills all ten bytes in order. More than ten
            // parts run past the array, and a part outside -128..127 makes parseByte throw.
            String[] parts = MessageFormatter.split(panose, ' ');
            byte[] pan = new byte[10];
            int x = 0;
            for (String part : parts) {
                pan[x++] = Byte.parseByte(part);
            }
            fontInfo.setPanose(pan);
        }
        ctx.getDocument().getFontInfos().addFont(fontInfo);
    }

    private static String parseFontName(ReaderCursor xml) {
        // For example, "'My Font', serif" loses its quotes, splits at the comma, and yields "My
        // Font". If the split gives no parts, the result is null.
        String fontName = xml.getValue().replace("'", "");
        String[] names = MessageFormatter.split(fontName, ',');
        if (names.length > 0) {
            return MessageFormatter.trim(names[0], ' ');
        }
        return null;
    }

    private static void parseFontFaceSources(OdfReaderContext ctx) {
        ReaderCursor xml = ctx.getXmlReader();
        // Source elements raise a warning with the flag set to true, and any other child is
        // skipped.
        while (xml.moveToNextChild("font-face")) {
            if ("definition-src".equals(xml.getLocalName()) || "font-face-src".equals(xml.getLocalName())) {
                ctx.warnImportCurrentTag(256, true, "style:font-face");
            } else {
                ctx.getXmlReader().skipElement();
            }
        }
    }
    /**
     * The order here fixes the case numbers in parseFontFace, so inserting or reordering entries
     * changes which attribute each case handles.
     */
    private static final KeywordTable FONT_FACE_ATTRIBUTES = new KeywordTable(
        "font-family",
        "name",
        "font-family-generic",
        "font-pitch",
        "panose-1",
        "font-charset",
        "font-adornments",
        "accent-height",
        "alphabetic",
        "ascent",
        "bbox",
        "cap-height",
        "descent",
        "font-size",
        "font-stretch",
        "font-style",
        "font-variant",
        "font-weight",
        "hanging",
        "ideographic",
        "mathematical",
        "overline-position",
        "overline-thickness",
        "slope",
        "stemh",
        "stemv",
        "strikethrough-position",
        "strikethrough-thickness",
        "underline-position",
        "underline-thickness",
        "unicode-range",
        "units-per-em",
        "v-alphabetic",
        "v-hanging",
        "v-ideographic",
        "v-mathematical",
        "widths",
        "x-height"
    );
}
