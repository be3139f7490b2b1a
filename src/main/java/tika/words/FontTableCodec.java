/*
 * Reads and writes a document's font table, plus the embedded-font table whose records point into
 * a separate table stream. Reading seeks to the offsets held in the file information block and
 * parses size-prefixed font entries into the collection. For non-old formats it then attaches each
 * embedded font's bytes to the font named by that record's index. Writing mirrors this: it stores
 * each section's offset and byte length back into the block and appends font data to the table
 * stream. The main stream holds only the offsets into that data. A font's position in the
 * collection is the index the embedded records use.
 */
package tika.words;

import java.io.ByteArrayOutputStream;

import tika.words.internal.CharsetMapper;
import tika.words.internal.StreamReader;
import tika.words.internal.StreamWriter;
import tika.words.internal.StringUtil;

final class FontTableCodec
{
    static void readFonts(FontInfoCollection fonts, FileInformationBlock fib, StreamReader reader, StreamReader tableStream, IWarningCallback callback) throws Exception {
        // A negative offset is only warned about, and the whole method returns, so embedded fonts
        // are skipped too.
        if (fib.documentOptions.fontTable.offset < 0) {
            NodeUtils.warn(callback, 10, "Invalid font table reference, ignored.", new Object[0]);
            return;
        }
        reader.getStream().setPosition(fib.documentOptions.fontTable.offset);
        readFontEntries(fonts, reader, fib.documentOptions.fontTable.length, callback, fib);
        // Old-format files carry no embedded font table
        if (FileInformationBlock.isOldFormat(fib.version)) {
            return;
        }
        reader.getStream().setPosition(fib.documentOptions.embeddedFonts.offset);
        readEmbeddedFonts(fonts, reader, fib.documentOptions.embeddedFonts.length, tableStream, callback);
    }
    
    private static void readFontEntries(final FontInfoCollection fonts, final StreamReader reader, final int length, final IWarningCallback callback, final FileInformationBlock fib) throws Exception {
        if (length == 0) {
            return;
        }
        final int startPos = (int)reader.getStream().getPosition();
        // Skips the leading count field: 2 bytes in old format, 4 otherwise, matching the Int32
        // count that writeFontEntries emits.
        if (FileInformationBlock.isOldFormat(fib.version)) {
            reader.readInt16();
        }
        else {
            reader.readInt32();
        }
        // index is recomputed from the stream position after each entry, so the loop ends once the
        // bytes consumed since startPos reach length. An entry whose size byte is 0 consumes one
        // byte and is not added.
        for (int index = 0; index < length; index = (int)reader.getStream().getPosition() - startPos) {
            final FontInfo fontInfo;
            if ((fontInfo = readFontInfo(reader, callback, fib)) == null) {
                continue;
            }
            fonts.addFont(fontInfo);
        }
    }
    
    private static void readEmbeddedFonts(final FontInfoCollection fonts, final StreamReader reader, final int length, final StreamReader tableStream, final IWarningCallback callback) throws Exception {
        if (length == 0) {
            return;
        }
        // Header: a 16-bit field, the record count, then a 32-bit and a 16-bit field, all read and
        // ignored except the count. writeEmbeddedFonts writes 0, the count, 64 and 26 here.
        reader.readInt16();
        final short count = reader.readInt16();
        reader.readInt32();
        reader.readInt16();
        for (short i = 0; i < count; ++i) {
            // Each record is 12 bytes: a data offset into the table stream, a font index, a type
            // of which only the low two bits are kept, and a 32-bit value that marks a subset
            // unless all its bits are set.
            final int charOffset = reader.readInt32();
            final int fontIndex = reader.readInt16();
            final int type = reader.readInt16() & 0x3;
            final boolean subset = (reader.readUInt32() & 0xFFFFFFFFL) != 0xFFFFFFFFL;
            if (charOffset < 0) {
                NodeUtils.warn(callback, 10, "Invalid embedded font offset {0}.", new Object[] { charOffset });
                continue;
            }
            // The data block begins with its own 32-bit size. The position is reset afterwards, so
            // readBlock copies from the block start, size field included.
            tableStream.getStream().setPosition(charOffset);
            final int fontDataSize = tableStream.readInt32();
            tableStream.getStream().setPosition(charOffset);
            if (fontDataSize < 0) {
                NodeUtils.warn(callback, 10, "Invalid embedded font size {0}.", new Object[] { fontDataSize });
                continue;
            }
            // Records are skipped when the index is negative or no fonts were read. An index past
            // the end is warned about but clamped to the last font; for example, index 7 with 5
            // fonts attaches to font 4.
            if (fontIndex < 0 || fonts.getCount() == 0) {
                NodeUtils.warn(callback, 10, "Invalid embedded font index {0}.", new Object[] { fontIndex });
                continue;
            }
            int actualFontIndex = fontIndex;
            if (actualFontIndex > fonts.getCount() - 1) {
                NodeUtils.warn(callback, 10, "Invalid embedded font index {0}.", new Object[] { actualFontIndex });
                actualFontIndex = fonts.getCount() - 1;
            }
            final FontInfo fontInfo = fonts.get(actualFontIndex);
            final byte[] fontData = readBlock(tableStream, fontDataSize);
            fontInfo.addEmbeddedData(fontData, 0, type, subset);
        }
    }
    
    /**
     * Copies up to size bytes in chunks of at most 65536 and stops early when a read returns fewer
     * bytes than requested, so a short stream yields a shorter array. A size of 0 or below yields
     * an empty array.
     */
    private static byte[] readBlock(final StreamReader stream, final int size) throws Exception {
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int remaining = size;
        while (remaining > 0) {
            final int chunkSize = Math.min(remaining, 0x10000);
            final byte[] chunk = stream.readBytes(chunkSize);
            buffer.write(chunk, 0, chunk.length);
            if (chunk.length < chunkSize) {
                break;
            }
            remaining -= chunkSize;
        }
        return buffer.toByteArray();
    }
    
    static void writeFonts(final FontInfoCollection fonts, final FileInformationBlock fib, final StreamWriter writer, final StreamWriter tableStream) throws Exception {
        // Offsets are taken from the writer's position, so the font entries and the embedded table
        // are written back to back in that order.
        fib.documentOptions.fontTable.offset = (int)writer.getStream().getPosition();
        fib.documentOptions.fontTable.length = writeFontEntries(fonts, writer);
        fib.documentOptions.embeddedFonts.offset = (int)writer.getStream().getPosition();
        fib.documentOptions.embeddedFonts.length = writeEmbeddedFonts(fonts, writer, tableStream);
    }
    
    private static int writeFontEntries(final FontInfoCollection fonts, final StreamWriter writer) throws Exception {
        final int startPos = (int)writer.getStream().getPosition();
        writer.writeInt32(fonts.getCount());
        for (final FontInfo font : fonts) {
            writeFontInfo(font, writer);
        }
        return (int)writer.getStream().getPosition() - startPos;
    }
    
    private static int writeEmbeddedFonts(final FontInfoCollection fonts, final StreamWriter writer, final StreamWriter tableStream) throws Exception {
        final int startPos = (int)writer.getStream().getPosition();
        writer.writeInt16((short)0);
        int embeddedFontCount = 0;
        final long countPos = writer.getStream().getPosition();
        // Placeholder for the count, patched once all fonts are written
        writer.writeInt16((short)0);
        writer.writeInt32(64);
        writer.writeInt16((short)26);
        for (int i = 0; i < fonts.getCount(); ++i) {
            final FontInfo font = fonts.get(i);
            final FontDataEntry[] entries = font.getPreferredEmbeddedFonts();
            if (entries != null) {
                for (final FontDataEntry entry : entries) {
                    // i is the font's position in the collection, which the reader uses to find
                    // the owning font. The counter grows only for entries actually written, and
                    // its value becomes the subset marker.
                    if (entry != null && writeEmbeddedFont(entry, i, embeddedFontCount, writer, tableStream, font.getName())) {
                        ++embeddedFontCount;
                    }
                }
            }
        }
        // Seeks back to the placeholder, writes the final count, then restores the end position so
        // the returned length covers every record.
        final long endPos = writer.getStream().getPosition();
        writer.getStream().setPosition(countPos);
        writer.writeInt16((short)embeddedFontCount);
        writer.getStream().setPosition(endPos);
        return (int)writer.getStream().getPosition() - startPos;
    }
    
    private static boolean writeEmbeddedFont(final FontDataEntry entry, final int index, final int embeddedFontCount, final StreamWriter writer, final StreamWriter tableStream, final String nominalName) throws Exception {
        // An entry that cannot be made embeddable, or that has no data, is skipped and does not
        // raise the count.
        final FontDataEntry formatEntry = entry.toEmbeddable(nominalName);
        if (formatEntry == null) {
            return false;
        }
        final byte[] data = formatEntry.getData();
        if (data == null) {
            return false;
        }
        // The record stores where the data starts in the table stream, taken before the bytes are
        // appended.
        writer.writeInt32((int)tableStream.getStream().getPosition());
        writer.writeInt16((short)index);
        writer.writeInt16((short)entry.getIndex());
        // Subset entries store the running embedded count. Others store all bits set, which the
        // reader turns back into subset false.
        writer.writeUInt32((int)(entry.isSubset() ? ((long)embeddedFontCount & 0xFFFFFFFFL) : 4294967295L));
        tableStream.writeBytes(data);
        return true;
    }
    
    private static FontInfo readFontInfo(final StreamReader reader, final IWarningCallback callback, final FileInformationBlock fib) throws Exception {
        final FontInfo fontInfo = new FontInfo();
        final int startPos = (int)reader.getStream().getPosition();
        final int fontInfoSize;
        // A size byte of 0 marks an empty entry; null is returned after consuming only that byte.
        if ((fontInfoSize = (reader.readByte() & 0xFF)) == 0) {
            return null;
        }
        // Flags byte: bits 0-1 hold the pitch, bit 2 the TrueType flag and bits 4-6 the family.
        // writeFontInfo packs them the same way.
        final int flags = reader.readByte() & 0xFF;
        fontInfo.setPitch(flags & 0x3);
        fontInfo.isTrueType((flags & 0x4) != 0x0);
        fontInfo.setFamily((flags & 0x70) >> 4);
        fontInfo.setIndex(reader.readInt16());
        fontInfo.setCharset(reader.readByte() & 0xFF);
        // Skipped. The writer stores the alternative name's start position here: name length plus
        // one, or 0.
        reader.readByte();
        // Non-old formats carry a 10-byte panose block and a 24-byte table block before the name.
        if (!FileInformationBlock.isOldFormat(fib.version)) {
            fontInfo.setPanose(new byte[10]);
            reader.read(fontInfo.getPanose(), 0, fontInfo.getPanose().length);
            fontInfo.setTableData(new byte[24]);
            reader.read(fontInfo.getTableData(), 0, fontInfo.getTableData().length);
        }
        final int readByteCount = (int)reader.getStream().getPosition() - startPos;
        // An entry whose size byte does not exceed this limit (41, or 7 in old format) gets an
        // empty name, which the code below then replaces with the default font name.
        int maxNameSize = 41;
        if (FileInformationBlock.isOldFormat(fib.version)) {
            maxNameSize -= 34;
        }
        String nodeName = "";
        if (fontInfoSize > maxNameSize) {
            // The name length is derived from the bytes still left in the entry. Old-format names
            // are read as ANSI in the charset's code page, with 1252 as fallback; others are read
            // as Unicode.
            final int nameStringLength = fontInfoSize - readByteCount + 1;
            final int codePage = CharsetMapper.getCodePage(fontInfo.getCharset(), 1252);
            nodeName = (FileInformationBlock.isOldFormat(fib.version) ? NodeUtils.readAnsiString(reader, nameStringLength, codePage) : NodeUtils.readUnicodeString(reader, nameStringLength));
        }
        // Name and alternative name are separated by a zero character
        final int index = nodeName.indexOf(0);
        if (index < 0) {
            // A name with no separator and no characters falls back to the default font name, with
            // a warning.
            if (!StringUtil.hasChars(nodeName)) {
                final String defaultFontName = "Times New Roman";
                NodeUtils.warn(callback, 10, "Invalid font name, replaced with '{0}'.", new Object[] { defaultFontName });
                nodeName = defaultFontName;
            }
            fontInfo.setName(nodeName);
        }
        else {
            String nodeName2 = nodeName.substring(0, index + 0);
            final String nodeAltName = nodeName.substring(index + 1);
            // If the primary name is empty, the alternative name is promoted, or else the default
            // font name is used. The alt name is stored unchanged either way.
            if (!StringUtil.hasChars(nodeName2)) {
                final String defaultFontName2 = StringUtil.hasChars(nodeAltName) ? nodeAltName : "Times New Roman";
                NodeUtils.warn(callback, 10, "Invalid font name, replaced with '{0}'.", new Object[] { defaultFontName2 });
                nodeName2 = defaultFontName2;
            }
            fontInfo.setName(nodeName2);
            fontInfo.setAltName(nodeAltName);
        }
        return fontInfo;
    }
    
    private static void writeFontInfo(final FontInfo fontInfo, final StreamWriter writer) throws Exception {
        // The layout mirrors readFontInfo, always in the non-old format, with the panose and table
        // blocks written before the names.
        final int startPos = (int)writer.getStream().getPosition();
        // Size byte, patched after the entry is written
        writer.writeByte((byte)0);
        int flags = 0;
        flags |= fontInfo.getPitch();
        if (fontInfo.isTrueType()) {
            flags |= 0x4;
        }
        flags |= fontInfo.getFamily() << 4;
        writer.writeByte((byte)flags);
        writer.writeInt16((short)fontInfo.getIndex());
        writer.writeByte((byte)fontInfo.getCharset());
        // Stores the character position where the alt name begins (name length plus the
        // separator), or 0 when there is no alt name.
        writer.writeByte((byte)(StringUtil.hasChars(fontInfo.getAltName()) ? (fontInfo.getName().length() + 1) : 0));
        writer.writeBytes((fontInfo.getPanose() == null) ? FontTableCodec.defaultPanose : fontInfo.getPanose());
        writer.writeBytes((fontInfo.getTableData() == null) ? FontTableCodec.defaultFontSignature : fontInfo.getTableData());
        NodeUtils.writeString(fontInfo.getName(), writer);
        if (StringUtil.hasChars(fontInfo.getAltName())) {
            NodeUtils.writeString(fontInfo.getAltName(), writer);
        }
        final int endPos = (int)writer.getStream().getPosition();
        // The size excludes the size byte itself. The writer seeks back to patch that byte, then
        // returns to the end so the next entry follows.
        final int fontInfoSize = endPos - startPos - 1;
        writer.getStream().seek(startPos, 0);
        writer.writeByte((byte)fontInfoSize);
        writer.getStream().seek(endPos, 0);
    }
    
    /**
     * Zero-filled fallbacks of 10 and 24 bytes, the lengths readFontInfo reads for panose and
     * table data.
     */
    private static byte[] defaultPanose;
    private static byte[] defaultFontSignature;
    
    static {
        FontTableCodec.defaultPanose = new byte[10];
        FontTableCodec.defaultFontSignature = new byte[24];
    }
}
