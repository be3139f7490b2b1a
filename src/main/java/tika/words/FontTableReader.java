/*
 * Loads the font table part into the document's font collection, one FontInfo per font element.
 * readFontTable opens the part and loops over the children of fonts. readFont reads each font's
 * name attribute and child elements from the reader's element reader, and readEmbeddedFont pulls
 * embedded font bytes from another part by relationship id. The part is closed once the loop ends.
 */
package tika.words;

import tika.words.internal.KeywordTable;
import tika.words.internal.StringUtil;

final class FontTableReader {
    static void readFontTable(DocumentReaderBase reader) throws Exception {
        // Reading of the font table is turned off
        if (reader.getLoadOptions().isFontTableSkipped())
            return;

        ElementReader2 r;
        // A missing font-table id or part returns before anything is added or closed.
        if ((r = reader.openPart(reader.getPartIds().getFontTableId())) == null)
            return;

        FontInfoCollection fontInfos = reader.getDocument().getFontInfos();

        while (r.readChildOf("fonts")) {
            switch (keywords.indexOf(r.getLocalName())) {
                case 0: // font
                    fontInfos.addFont(readFont(reader));
                    break;

                default:
                    r.skipElement();
                    break;
            }
        }

        reader.closePart();
    }

    private static FontInfo readFont(DocumentReaderBase reader) {
        ElementReader2 r = reader.getElementReader();

        // A font with no name attribute gets an empty name, not null.
        FontInfo info = new FontInfo(r.getAttribute("name", ""));

        while (r.readChildOf("font")) {
            switch (keywords.indexOf(r.getLocalName())) {
                case 1: // altName
                    info.setAltName(r.getAttribute("val", null));
                    break;

                case 2: { // panose1
                    String s;
                    if (StringUtil.isNotEmpty(s = r.getAttribute("val", null)))
                        info.setPanose(StyleValues.parseHexBytes(s, 10));
                    break;
                }

                case 3: { // charset
                    String s;
                    if (StringUtil.isNotEmpty(s = r.getAttribute("val", null)))
                        info.setCharset(StyleValues.parseHexInt(s.replace("x", "")));
                    else if (StringUtil.isNotEmpty(s = r.getAttribute("characterSet", ""))) {
                        info.setCharacterSetName(s);
                        reader.getReadContext().markCharacterSetNameUsed();
                    }

                    break;
                }

                case 4: // family
                    info.setFamily(DateParser.parseFontFamily(r.getAttribute("val", null)));
                    break;

                case 5: // notTrueType
                    // notTrueType is inverted, so a true value marks the font as not TrueType.
                    info.isTrueType(!r.getBoolValue());
                    break;

                case 6: // pitch
                    info.setPitch(RtfCodeLookup.parsePitch(r.getAttribute("val", null)));
                    break;

                case 7: { // sig
                    // The signature is a fresh 24-byte array of six 4-byte slots: usb0 to usb3 at
                    // offsets 0, 4, 8 and 12, and csb0 and csb1 at 16 and 20. An attribute that is
                    // absent leaves its slot at zero.
                    info.setSignature(new byte[24]);

                    while (r.readNextAttribute()) {
                        switch (keywords.indexOf(r.getLocalName())) {
                            case 12: // usb0
                                StyleValues.putHexInt32(r.getValue(), info.getSignature(), 0);
                                break;

                            case 13: // usb1
                                StyleValues.putHexInt32(r.getValue(), info.getSignature(), 4);
                                break;

                            case 14: // usb2
                                StyleValues.putHexInt32(r.getValue(), info.getSignature(), 8);
                                break;

                            case 15: // usb3
                                StyleValues.putHexInt32(r.getValue(), info.getSignature(), 12);
                                break;

                            case 16: // csb0
                                StyleValues.putHexInt32(r.getValue(), info.getSignature(), 16);
                                break;

                            case 17: // csb1
                                StyleValues.putHexInt32(r.getValue(), info.getSignature(), 20);
                                break;

                            default:
                                r.getLocalName();
                                break;
                        }
                    }

                    break;
                }

                // The last argument selects the embedded style: 0 regular, 1 bold, 2 italic, 3
                // bold italic.
                case 8: // embedRegular
                    readEmbeddedFont(reader, r, info, 0);
                    break;

                case 9: // embedBold
                    readEmbeddedFont(reader, r, info, 1);
                    break;

                case 10: // embedItalic
                    readEmbeddedFont(reader, r, info, 2);
                    break;

                case 11: // embedBoldItalic
                    readEmbeddedFont(reader, r, info, 3);
                    break;

                default:
                    r.skipElement();
                    break;
            }
        }

        return info;
    }

    private static void readEmbeddedFont(DocumentReaderBase reader, ElementReader2 r, FontInfo info, int type) {
        String id = r.getAttribute("id", null);
        String key = r.getAttribute("fontKey", null);
        boolean subsetted = r.getBoolAttribute("subsetted", false);

        byte[] data = reader.readPartBytes(id);
        if (key != null)
            NodeUtils.deobfuscateFont(data, key);

        info.addEmbeddedData(reader.toEmbeddedFontData(data), 1, type, subsetted);
    }

    //Keywords.
    private static final KeywordTable keywords = new KeywordTable(
            "font",
            "altName",
            "panose1",
            "charset",
            "family",
            "notTrueType",
            "pitch",
            "sig",
            "embedRegular",
            "embedBold",
            "embedItalic",
            "embedBoldItalic",
            "usb0",
            "usb1",
            "usb2",
            "usb3",
            "csb0",
            "csb1"
    );

    private FontTableReader() {
    }
}
