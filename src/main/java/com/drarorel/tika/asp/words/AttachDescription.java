/*
 * Reads the "AttachDesc" stream of a compound file to get the attached file's name and path. read
 * returns null when that stream is absent. The constructor reads a version word and then
 * length-prefixed strings in a fixed order, keeping only the name and path. Version 0x203 adds
 * wide-character copies of these, which the getters prefer when they are non-empty. Writing this
 * entry back throws UnsupportedOperationException.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.StringUtil2;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.CompoundFile;
import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

final class AttachDescription extends NamedStorageEntry {

    static AttachDescription read(CompoundFile cf) throws Exception {
        if (cf.hasStream("AttachDesc"))
            return new AttachDescription(cf.getStream("AttachDesc"));
        else
            return null;
    }

    private AttachDescription(ByteBuffer2 attachDesc) throws Exception {
        attachDesc.setPosition(0L);
        reader = new BinaryReader(attachDesc);

        // The mask reads the 16-bit field as unsigned, so a raw value of -1 becomes 65535 rather
        // than a negative number.
        int version = reader.readInt16() & 0xffff;
        // Any version other than 0x100 or 0x203 stops reading here, leaving every string field
        // null so the getters return null.
        if (! isValidVersion(version)) return;

        // Only the file name and path strings are kept.
        readAnsiString();
        // Discarded strings must still be read, because each one's length byte decides where the
        // next field starts.
        readAnsiString();
        readAnsiString();
        readAnsiString();

        fileName = readAnsiString();
        path = readAnsiString();
        // These reads skip 8 + 8 + 4 = 20 bytes between the narrow strings and the wide-string
        // section.
        reader.readBytes(8);
        reader.readBytes(8);
        reader.readInt32();

        // Only version 0x203 carries wide strings; for 0x100 the unicode fields stay null and the
        // getters fall back to the narrow values.
        if (version == 0x203) {
            readUnicodeString();
            readUnicodeString();
            readUnicodeString();
            readUnicodeString();

            readUnicodeString();
            readUnicodeString();

            unicodeFileName = readUnicodeString();
            unicodePath = readUnicodeString();

            readUnicodeString();
            readUnicodeString();
            readUnicodeString();

            reader.readInt32();
            reader.readInt32();
        }

        attachDesc.flush();
        attachDesc.close();
    }

    @Override
    protected final void writeData(LittleEndianWriter writer) {
        throw new java.lang.UnsupportedOperationException();
    }

    @Override
    protected final String getName() {
        return "AttachDesc";
    }

    final String getPath() {
        // A null or empty wide path falls back to the narrow one read from code page 1251.
        return StringUtil2.isNotEmpty(unicodePath) ? unicodePath : path;
    }

    final String getFileName() {
        return StringUtil2.isNotEmpty(unicodeFileName) ? unicodeFileName : fileName;
    }

    /**
     * The extension, with its dot, of the attached file's name: "report.pdf" gives ".pdf". Empty
     * when the name has none, null when there is no name.
     */
    final String getExtension() {
        String name = getFileName();
        return name == null ? null : com.drarorel.tika.asp.words.internal.PathUtil.getExtension(name);
    }

    private static boolean isValidVersion(int version) {
        return (version == 0x203) || (version == 0x100);
    }

    // Length-prefixed string in code page 1251.
    private String readAnsiString() throws Exception {
        // Masking makes the length 0 to 255, so a length byte of 0x80 gives 128 bytes, not -128.
        int count = reader.readByte() & 0xff;
        if (count > 0)
            return Encodings.getEncoding(1251).getString(reader.readBytes(count));

        // A zero length consumes only the length byte and yields an empty string.
        return "";
    }

    // Length-prefixed string of two-byte characters.
    private String readUnicodeString() throws Exception {
        int count = reader.readByte() & 0xff;
        if (count > 0)
            return Encodings.getUnicode().getString(reader.readBytes(count << 1));

        return "";
    }

    private BinaryReader reader;
    private String fileName;
    private String unicodeFileName;
    private String path;
    private String unicodePath;
}
