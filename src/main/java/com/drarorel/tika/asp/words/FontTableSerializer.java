/*
 * Reads and writes a Word document's font table and its embedded font data through two streams.
 * The table stream holds the font entries and an embedded-font index, and a separate data stream
 * holds the font bytes those index entries point to. The model's slot1G pair holds the font
 * table's offset and byte size, and slot0W holds the same for the embedded-font index. Reading
 * seeks to these pairs and writing records them. Word 6/95 files use shorter entries and a 16-bit
 * count, and their embedded fonts are not read.
 */
package com.drarorel.tika.asp.words;

/**
 * Reads and writes the font table (sttbfFfn) and embedded font data of a Word document.
 */
final class FontTableSerializer {
    static void readFontTable(FontInfoCollection fonts, DocumentModel model, com.drarorel.tika.asp.words.internal.BinaryReader tableReader, com.drarorel.tika.asp.words.internal.BinaryReader dataReader, IWarningCallback warningCallback) throws Exception {
        // A negative offset means no usable table. The warning is reported and the collection is
        // left as it was.
        if (model.docInfo.slot1G.first < 0) {
            NodeUtils.warn(warningCallback, 10, "Invalid font table reference, ignored.", new Object[0]);
            return;
        }
        tableReader.getBaseStream().seek(model.docInfo.slot1G.first);
        FontTableSerializer.readFontInfos(fonts, tableReader, model.docInfo.slot1G.second, warningCallback, model);
        DocumentModel documentModel = model;
        // Word 6/95 files stop here, so their embedded-font index is never read.
        if (DocumentModel.isWord6Or95(model.nFib)) {
            return;
        }
        tableReader.getBaseStream().seek(model.docInfo.slot0W.first);
        FontTableSerializer.readEmbeddedFonts(fonts, tableReader, model.docInfo.slot0W.second, dataReader, warningCallback);
    }

    private static void readFontInfos(FontInfoCollection fonts, com.drarorel.tika.asp.words.internal.BinaryReader reader, int n, IWarningCallback warningCallback, DocumentModel model) throws Exception {
        if (n == 0) {
            return;
        }
        int position = (int)reader.getBaseStream().position();
        DocumentModel documentModel = model;
        if (DocumentModel.isWord6Or95(model.nFib)) {
            // The leading count is skipped, not used, because the loop is bounded by the table's
            // byte size instead. The count is 16 bits wide for Word 6/95 and 32 bits otherwise.
            reader.readInt16();
        } else {
            reader.readInt32();
        }
        // n is the size of the table in bytes, so keep reading until that many bytes are consumed
        for (int i = 0; i < n; i = (int)reader.getBaseStream().position() - position) {
            FontInfo fontInfo;
            // readFontInfo always consumes at least the length byte, so the loop advances even
            // when it returns null for an empty entry, which is then skipped.
            if ((fontInfo = FontTableSerializer.readFontInfo(reader, warningCallback, model)) != null) {
                fonts.addFont(fontInfo);
            }
        }
    }

    private static void readEmbeddedFonts(FontInfoCollection fonts, com.drarorel.tika.asp.words.internal.BinaryReader reader, int n, com.drarorel.tika.asp.words.internal.BinaryReader dataReader, IWarningCallback warningCallback) throws Exception {
        if (n == 0) {
            return;
        }
        // The header layout mirrors writeEmbeddedFonts: a zero short, the entry count, the value
        // 64 and 0x1A. Only the count is kept.
        reader.readInt16();
        int n2 = reader.readInt16();
        reader.readInt32();
        reader.readInt16();
        for (int i = 0; i < n2; ++i) {
            int offset = reader.readInt32();
            int fontIndex = reader.readInt16();
            // Only the low two bits of the second short are kept as flags; writeEmbeddedFont
            // stores the entry's own index there.
            int flags = reader.readInt16() & 3;
            // The writer stores -1 for entries that are not fallbacks, which reads back as all
            // ones here. Any other value marks a fallback.
            boolean isFallback = (reader.readUInt32() & 0xffffffffL) != 4294967295L;
            // The four bytes at offset give the byte count. Seeking back means the bytes handed on
            // start with that count field itself.
            dataReader.getBaseStream().seek(offset);
            int byteCount = dataReader.readInt32();
            dataReader.getBaseStream().seek(offset);
            // An index past the end is reported and redirected to the last font, so the data is
            // still attached to an existing entry.
            if (fontIndex > fonts.getCount() - 1) {
                NodeUtils.warn(warningCallback, 10, "Invalid embedded font index {0}.", fontIndex);
                fontIndex = fonts.getCount() - 1;
            }
            fonts.get(fontIndex).addEmbeddedFontBytes(dataReader.readBytes(byteCount), 0, flags, isFallback);
        }
    }

    static void writeFontTable(FontInfoCollection fonts, DocumentModel model, com.drarorel.tika.asp.words.internal.LittleEndianWriter writer, com.drarorel.tika.asp.words.internal.LittleEndianWriter dataWriter) throws Exception {
        // Offsets and sizes are stored back into the model so the reader can find both parts
        // again. Unlike reading, both parts are always written, in this order.
        model.docInfo.slot1G.first = (int)writer.getBaseStream().position();
        model.docInfo.slot1G.second = FontTableSerializer.writeFontInfos(fonts, writer);
        model.docInfo.slot0W.first = (int)writer.getBaseStream().position();
        model.docInfo.slot0W.second = FontTableSerializer.writeEmbeddedFonts(fonts, writer, dataWriter);
    }

    private static int writeFontInfos(FontInfoCollection fonts, com.drarorel.tika.asp.words.internal.LittleEndianWriter writer) throws Exception {
        int position = (int)writer.getBaseStream().position();
        // The count is 32 bits wide, matching what readFontInfos skips for files that are not Word
        // 6/95.
        writer.writeInt(fonts.getCount());
        for (FontInfo fontInfo : fonts) {
            FontTableSerializer.writeFontInfo(fontInfo, writer);
        }
        // The returned size includes the count field, just as the reader measures from before it.
        return (int)writer.getBaseStream().position() - position;
    }

    private static int writeEmbeddedFonts(FontInfoCollection fonts, com.drarorel.tika.asp.words.internal.LittleEndianWriter writer, com.drarorel.tika.asp.words.internal.LittleEndianWriter dataWriter) throws Exception {
        int position = (int)writer.getBaseStream().position();
        // This writes the header readEmbeddedFonts expects. The entry count is a zero placeholder
        // at position2, because only entries that actually get written are counted.
        writer.writeShort((short)0);
        long position2 = writer.getBaseStream().position();
        writer.writeShort((short)0);
        writer.writeInt(64);
        writer.writeShort((short)0x1A);
        int n = 0;
        for (int i = 0; i < fonts.getCount(); ++i) {
            FontInfo fontInfo;
            FontEntry[] entries;
            if ((entries = (fontInfo = fonts.get(i)).getEmbeddedFontsBest()) != null) {
                for (FontEntry fontEntry : entries) {
                    // Null entries and entries writeEmbeddedFont declines are skipped without
                    // advancing n. n is therefore both the count patched into the header and the
                    // ordinal of the next written entry.
                    if (fontEntry != null && FontTableSerializer.writeEmbeddedFont(fontEntry, i, n, writer, dataWriter, fontInfo.getName())) {
                        ++n;
                    }
                }
            }
        }
        // go back and patch the entry count written as a placeholder above
        long position3 = writer.getBaseStream().position();
        writer.getBaseStream().setPosition(position2);
        writer.writeShort((short)n);
        writer.getBaseStream().setPosition(position3);
        return (int)writer.getBaseStream().position() - position;
    }

    private static boolean writeEmbeddedFont(FontEntry fontEntry, int fontIndex, int writtenCount, com.drarorel.tika.asp.words.internal.LittleEndianWriter writer, com.drarorel.tika.asp.words.internal.LittleEndianWriter dataWriter, String nameValue) throws Exception {
        FontEntry obfuscate;
        if ((obfuscate = fontEntry.obfuscate(nameValue)) == null) {
            return false;
        }
        byte[] data;
        if ((data = obfuscate.getData()) == null) {
            return false;
        }
        // The index entry records where the bytes start in the data stream, which is the offset
        // the reader seeks to.
        int position = (int)dataWriter.getBaseStream().position();
        writer.writeInt(position);
        writer.writeShort((short)fontIndex);
        writer.writeShort((short)fontEntry.getIndex());
        // Fallback entries record their own ordinal among written entries; all others record -1.
        int n = fontEntry.isFallback() ? writtenCount : -1;
        writer.writeInt(n);
        dataWriter.writeBytes(data);
        return true;
    }

    private static FontInfo readFontInfo(com.drarorel.tika.asp.words.internal.BinaryReader reader, IWarningCallback warningCallback, DocumentModel model) throws Exception {
        String string;
        int length;
        FontInfo fontInfo = new FontInfo();
        int position = (int)reader.getBaseStream().position();
        // The first byte is the entry's length minus one. Zero marks an empty entry, which yields
        // null after consuming only that byte.
        if ((length = (reader.readByte() & 0xFF)) == 0) {
            return null;
        }
        int flags;
        // The flags byte packs pitch in bits 0-1, a TrueType bit with value 4 and the family in
        // bits 4-6, the same packing writeFontInfo builds.
        int n = (flags = (reader.readByte() & 0xFF)) & 3;
        fontInfo.setPitch(n);
        boolean isTrueType = (flags & 4) != 0;
        fontInfo.isTrueType(isTrueType);
        int family = (flags & 0x70) >> 4;
        fontInfo.setFamily(family);
        int weight = reader.readInt16();
        fontInfo.setWeight(weight);
        int charset = reader.readByte() & 0xFF;
        fontInfo.setCharset(charset);
        // This byte is skipped on reading; writeFontInfo puts the alternate name's offset there.
        reader.readByte();
        DocumentModel documentModel = model;
        if (!DocumentModel.isWord6Or95(model.nFib)) {
            fontInfo.setPanose(new byte[10]);
            reader.read(fontInfo.getPanose(), 0, fontInfo.getPanose().length);
            fontInfo.setSignature(new byte[24]);
            reader.read(fontInfo.getSignature(), 0, fontInfo.getSignature().length);
        }
        // After Word 6/95, the fixed part is 40 bytes: length 1, flags 1, weight 2, charset 1,
        // skipped byte 1, panose 10 and signature 24. For Word 6/95 it is 6.
        int byteCount = (int)reader.getBaseStream().position() - position;
        int fontTableEntrySize = 41;
        DocumentModel documentModel2 = model;
        if (DocumentModel.isWord6Or95(model.nFib)) {
            // 34 is the 10 panose plus 24 signature bytes that Word 6/95 entries lack, which gives
            // a threshold of 7.
            fontTableEntrySize -= 34;
        }
        if (length > fontTableEntrySize) {
            // The name takes what is left of the entry: the length byte plus one, minus the fixed
            // part. For example, a length byte of 59 with a 40-byte fixed part leaves 20. Both
            // thresholds require at least 3.
            length = length - byteCount + 1;
            int codePage = com.drarorel.tika.asp.words.internal.CharsetUtil.toCodePage(fontInfo.getCharset(), 1252);
            DocumentModel documentModel3 = model;
            // Word 6/95 names are decoded with the code page matching the charset, falling back to
            // 1252.
            string = DocumentModel.isWord6Or95(model.nFib) ? NodeUtils.readStringWithCodePage(reader, length, codePage) : NodeUtils.readString(reader, length);
        } else {
            string = "";
        }
        // A NUL splits the text into a main name and an alternate name after it. Without a NUL,
        // the whole text is the name.
        if ((length = string.indexOf('\0')) < 0) {
            if (!com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(string)) {
                NodeUtils.warn(warningCallback, 10, "Invalid font name, replaced with '{0}'.", "Times New Roman");
                string = "Times New Roman";
            }
            fontInfo.setName(string);
        } else {
            n = 0;
            byteCount = length + n;
            String fontNameJIS = string.substring(n, byteCount);
            String fontNameANSI = string.substring(byteCount + 1);
            // An empty main name is replaced by the alternate name when that is non-empty, and by
            // Times New Roman otherwise, with a warning either way.
            if (!com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(fontNameJIS)) {
                NodeUtils.warn(warningCallback, 10, "Invalid font name, replaced with '{0}'.", com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(fontNameANSI) ? fontNameANSI : "Times New Roman");
                fontNameJIS = com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(fontNameANSI) ? fontNameANSI : "Times New Roman";
            }
            fontInfo.setName(fontNameJIS);
            fontInfo.setAltName(fontNameANSI);
        }
        return fontInfo;
    }

    private static void writeFontInfo(FontInfo fontInfo, com.drarorel.tika.asp.words.internal.LittleEndianWriter writer) throws Exception {
        int position = (int)writer.getBaseStream().position();
        // Placeholder for the length byte, which is patched at the end.
        writer.writeByte((byte)0);
        int n = 0;
        int pitch = fontInfo.getPitch();
        n |= pitch;
        n = fontInfo.isTrueType() ? (n |= 4) : n;
        int family = fontInfo.getFamily();
        n |= family << 4;
        writer.writeByte((byte)n);
        int weight = fontInfo.getWeight();
        writer.writeShort((short)weight);
        n = fontInfo.getCharset();
        writer.writeByte((byte)n);
        // When an alternate name exists, this byte holds the name's length plus one. Otherwise it
        // holds 0.
        n = com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(fontInfo.getAltName()) ? fontInfo.getName().length() + 1 : 0;
        writer.writeByte((byte)n);
        // Panose and signature are always written, so written entries always have the layout used
        // after Word 6/95.
        writer.writeBytes(fontInfo.getPanose() != null ? fontInfo.getPanose() : FontTableSerializer.emptyPanose);
        writer.writeBytes(fontInfo.getSignature() != null ? fontInfo.getSignature() : FontTableSerializer.emptyFontSignature);
        NodeUtils.writeString(fontInfo.getName(), writer);
        if (com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(fontInfo.getAltName())) {
            NodeUtils.writeString(fontInfo.getAltName(), writer);
        }
        // patch the leading length byte once the entry size is known
        int end = (int)writer.getBaseStream().position();
        n = end - position;
        // The length byte holds the total size minus one, which the reader adds back: a 60-byte
        // entry stores 59.
        writer.getBaseStream().seek(position, 0);
        writer.writeByte((byte)(n - 1));
        writer.getBaseStream().seek(end, 0);
    }

    /**
     * Zero-filled defaults sized to the 10 panose bytes and 24 signature bytes the reader expects.
     */
    private static byte[] emptyPanose = new byte[10];
    private static byte[] emptyFontSignature = new byte[24];
}
