package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.ClassId;
import com.drarorel.tika.asp.words.internal.CompoundFile;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;
import com.drarorel.tika.asp.words.internal.StringUtil2;

import java.nio.charset.StandardCharsets;

/**
 * The "\u0001CompObj" stream of an OLE storage: the class id of the embedded object, its user
 * type, clipboard format and ProgID. A ProgID found only in the Unicode extension after the ANSI
 * fields is kept as a fallback.
 */
final class CompObjEntry extends NamedStorageEntry {

    /**
     * Null when the storage has no CompObj stream or the stream cannot be read.
     */
    static CompObjEntry load(CompoundFile storage) throws Exception {
        try {
            if (storage.hasStream(ENTRY_NAME)) {
                return new CompObjEntry(new BinaryReader(storage.getStream(ENTRY_NAME)));
            } else {
                return null;
            }
        } catch (Exception exception) {
            return null;
        }
    }

    CompObjEntry() {
    }

    private CompObjEntry(BinaryReader reader) throws Exception {
        // Header: reserved 0xFFFE0001, version, 0xFFFFFFFF, then the class id.
        reader.readInt32();
        reader.readInt32();
        reader.readBytes(4);

        this.clsid = new ClassId(reader.readBytes(16));
        this.userType = OleEmbedding.readString(reader);
        readClipboardFormat(reader, false);
        this.progId = OleEmbedding.readString(reader);

        // Optional Unicode extension after its marker; only its ProgID is kept, as the fallback.
        if (reader.getBaseStream().length() - reader.getBaseStream().position() >= 4
                && reader.readInt32() == EXTENSION_MARKER) {
            readUnicodeString(reader);
            readClipboardFormat(reader, true);
            this.progIdFallback = readUnicodeString(reader);
        }
    }

    @Override
    protected final void writeData(LittleEndianWriter writer) throws Exception {
        writer.writeInt(-131071);
        writer.writeInt(2563);
        writer.writeInt(-1);
        writer.writeBytes(this.clsid.toByteArray());
        OleEmbedding.writeNullableString(writer, this.userType);
        writeClipboardFormat(writer);
        OleEmbedding.writeNullableString(writer, this.progId);

        // Extension marker followed by an empty Unicode user type, clipboard format and ProgID.
        writer.writeInt(EXTENSION_MARKER);
        writer.writeInt(0);
        writer.writeInt(0);
        writer.writeInt(0);
    }

    @Override
    protected final String getName() {
        return ENTRY_NAME;
    }

    final void setUserType(String value) {
        this.userType = value;
    }

    final ClassId getClsid() {
        return this.clsid;
    }

    final void setClsid(ClassId value) {
        this.clsid = value;
    }

    /**
     * The ProgID of the ANSI fields, or the one of the Unicode extension when that is empty.
     */
    final String getProgId() {
        if (StringUtil2.isNotBlank(this.progId)) {
            return this.progId;
        } else {
            return this.progIdFallback;
        }
    }

    final void setProgId(String value) {
        this.progId = value;
    }

    /**
     * A clipboard format is either absent (marker 0), a standard format id (marker -1 or -2
     * followed by the id) or a registered format name whose length the marker gives.
     */
    private void readClipboardFormat(BinaryReader reader, boolean unicode) throws Exception {
        int marker = reader.readInt32();
        if (marker == 0) {
            return;
        }
        if (marker == -1 || marker == -2) {
            this.clipboardFormatId = reader.readInt32();
            return;
        }
        this.clipboardFormatName = unicode ? readUnicodeChars(reader, marker)
                : OleEmbedding.readStringOfLength(reader, marker);
    }

    private void writeClipboardFormat(LittleEndianWriter writer) throws Exception {
        if (StringUtil2.isNotEmpty(this.clipboardFormatName)) {
            OleEmbedding.writeString(writer, this.clipboardFormatName);
        } else if (this.clipboardFormatId != 0) {
            writer.writeInt(-1);
            writer.writeInt(this.clipboardFormatId);
        } else {
            writer.writeInt(0);
        }
    }

    /**
     * A length-prefixed UTF-16 string; the length counts the characters with the closing null.
     */
    private static String readUnicodeString(BinaryReader reader) throws Exception {
        return readUnicodeChars(reader, reader.readInt32());
    }

    private static String readUnicodeChars(BinaryReader reader, int length) throws Exception {
        if (length <= 0) {
            return "";
        }
        byte[] bytes = reader.readBytes(length * 2);
        return new String(bytes, 0, (length - 1) * 2, StandardCharsets.UTF_16LE);
    }

    private static final String ENTRY_NAME = "\u0001CompObj";
    private static final int EXTENSION_MARKER = 1907505652;
    private ClassId clsid = ClassId.EMPTY;
    private String progId;
    private String userType;
    private int clipboardFormatId;
    private String clipboardFormatName;
    private String progIdFallback;
}
