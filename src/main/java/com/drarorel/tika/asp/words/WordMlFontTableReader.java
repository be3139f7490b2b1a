/*
 * Walks the children of a fonts element with the XmlReader and dispatches each on its position in
 * fontTagNames. Values under defaultFonts go into the document's default run attributes, and each
 * font element becomes a FontInfo added to the document. Inside a font each child sets one field,
 * and a sig child fills a 24-byte signature through readSignature. Unrecognised children are
 * skipped with skipElement so the reader stays in step.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;

/**
 * Reads the WordML fonts element into the document's font infos and default run properties.
 */
final class WordMlFontTableReader {

    static void readFonts(WordMlDocumentParser reader) {
        XmlReader nodeBuilder = reader.getNodeBuilder();
        // When the load options say skipped, the whole element is consumed unread.
        if (reader.getLoadOptions().hasDocumentMode()) {
            nodeBuilder.finishElement();
            return;
        }

        DocumentBase doc = reader.getDocument();

        while (nodeBuilder.moveToNextChild("fonts")) {
            // Positions 0 and 1 are defaultFonts and font. Every other name, including one the
            // table does not hold, falls to default and is skipped.
            switch (fontTagNames.indexOf(nodeBuilder.getLocalName())) {
                case 0:
                    // Each child of defaultFonts (ascii, fareast, h-ansi, cs) sets its own
                    // property of the default run properties. Other names are ignored.
                    while (nodeBuilder.moveToNextAttribute())
                        readDefaultFont(reader);
                    break;
                case 1:
                    doc.getFontInfos().addFont(readFont(nodeBuilder));
                    break;
                default:
                    nodeBuilder.skipElement();
                    break;
            }
        }
    }

    private static void readDefaultFont(WordMlDocumentParser reader) {
        XmlReader nodeBuilder = reader.getNodeBuilder();
        RunAttrCollection runProps = reader.getDocument().getStyles().getDefaultRunAttributes();

        // Positions 2 to 5 (ascii, fareast, h-ansi, cs) set run properties 230, 235, 240 and 270
        // from the text value. Any other name leaves the run properties unchanged.
        switch (fontTagNames.indexOf(nodeBuilder.getLocalName())) {
            case 2:
                SdtLockMode.setMeasure(runProps, 230, nodeBuilder.getValue(), false);
                break;
            case 3:
                SdtLockMode.setMeasure(runProps, 235, nodeBuilder.getValue(), false);
                break;
            case 4:
                SdtLockMode.setMeasure(runProps, 240, nodeBuilder.getValue(), false);
                break;
            case 5:
                SdtLockMode.setMeasure(runProps, 270, nodeBuilder.getValue(), false);
                break;
            default:
                break;
        }
    }

    private static FontInfo readFont(XmlReader nodeBuilder) {
        // A font without a name attribute gets an empty name.
        FontInfo font = new FontInfo(nodeBuilder.getAttribute("name", ""));

        // Later children of the same kind overwrite earlier ones, since each case replaces its
        // field.
        while (nodeBuilder.moveToNextChild("font")) {
            switch (fontTagNames.indexOf(nodeBuilder.getLocalName())) {
                case 6:
                    // A missing val attribute gives a null alternate name.
                    font.setAltName(nodeBuilder.getAttribute("val", null));
                    break;
                case 7:
                    // The val text is decoded by SdtLockMode.decodeTenBytes into a ten-byte panose
                    // value.
                    font.setPanose(SdtLockMode.decodeTenBytes(nodeBuilder.getAttribute("val", null), 10));
                    break;
                case 8:
                    // The charset is read from val by SdtLockMode.parseHexInt.
                    font.setCharset(SdtLockMode.parseHexInt(nodeBuilder.getAttribute("val", null)));
                    break;

                case 9:
                    font.setFamily(ValueConverter.parseFontFamily(nodeBuilder.getAttribute("val", null)));
                    break;
                case 10:
                    // The element marks a font as not TrueType, so the value is inverted.
                    font.isTrueType(!nodeBuilder.readOnOffValue());
                    break;
                case 11:
                    font.setPitch(EnumParser.parsePitch(nodeBuilder.getAttribute("val", null)));
                    break;

                case 12:
                    // A fresh 24-byte signature is allocated for each sig. Its six children each
                    // fill four bytes.
                    font.setSignature(new byte[24]);
                    // A second sig element replaces the whole array, so only the last one's values
                    // survive, and any slot it leaves unset stays zero.
                    while (nodeBuilder.moveToNextAttribute())
                        readSignature(nodeBuilder, font);
                    break;
                default:
                    nodeBuilder.skipElement();
                    break;
            }
        }

        return font;
    }

    /**
     * This needs the signature array that readFont allocates before its loop. The text value and
     * the chosen offset go to SdtLockMode.writeHexReversed, which writes into that array.
     */
    private static void readSignature(XmlReader nodeBuilder, FontInfo font) {
        String val = nodeBuilder.getValue();
        byte[] sig = font.getSignature();
        int offset;

        // usb-0 to usb-3 go to offsets 0, 4, 8 and 12, and csb-0 and csb-1 to offsets 16 and 20.
        // Any other child throws.
        switch (fontTagNames.indexOf(nodeBuilder.getLocalName())) {
            case 13:
                offset = 0;
                break;
            case 14:
                offset = 4;
                break;
            case 15:
                offset = 8;
                break;
            case 16:
                offset = 12;
                break;
            case 17:
                offset = 16;
                break;
            case 18:
                offset = 20;
                break;
            default:
                throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: " + nodeBuilder.getLocalName());
        }

        SdtLockMode.writeHexReversed(val, sig, offset);
    }

    /**
     * The order of these names fixes the numbers used in every switch in this class. Inserting or
     * moving a name shifts all later cases.
     */
    private static final KeywordTable fontTagNames = new KeywordTable("defaultFonts", "font", "ascii", "fareast", "h-ansi", "cs", "altName", "panose-1", "charset", "family", "notTrueType", "pitch", "sig", "usb-0", "usb-1", "usb-2", "usb-3", "csb-0", "csb-1");
}
