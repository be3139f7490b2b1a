package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

/**
 * Writes little-endian dir stream records: a 16-bit id, then a 32-bit size or length, then the
 * payload.
 */
final class VbaDirWriter {
    private LittleEndianWriter output;
    private Encodings codec;

    VbaDirWriter(LittleEndianWriter dest, Encodings codec) {
        this.output = dest;
        this.codec = codec;
    }

    final Encodings getCodec() {
        return this.codec;
    }

    /**
     * Writes the id, a size of 4, then the value, 10 bytes in total.
     */
    final void writeSizedRecord(short id, int value) throws Exception {
        this.output.writeUInt16(id);
        this.output.writeInt32(4);
        this.output.writeInt32(value);
    }

    final void writeInt(int value) throws Exception {
        this.output.writeInt32(value);
    }

    /**
     * Writes the id, a size of 2, then the 16-bit value, 8 bytes in total.
     */
    final void writeShortRecord(short id, short value) throws Exception {
        this.output.writeUInt16(id);
        this.output.writeInt32(2);
        this.output.writeInt16(value);
    }

    // Always writes zero, whatever value is passed.
    final void writeShort(short value) throws Exception {
        this.output.writeInt16((short) 0);
    }

    final void writeId(short value) throws Exception {
        this.output.writeUInt16(value);
    }

    final void writeCount(int value) throws Exception {
        this.output.writeUInt32(value);
    }

    final void writeBytes(byte[] value) throws Exception {
        this.output.write(value);
    }

    final void writeStringRecord(short id, Encodings codepage, String s) throws Exception {
        this.output.writeUInt16(id);
        writeEncodedString(codepage, s);
    }

    /**
     * Uses the writer's codec; writeStringRecord lets callers choose another codepage, such as
     * Unicode.
     */
    final void writeNameRecord(short id, String s) throws Exception {
        writeStringRecord(id, this.codec, s);
    }

    private void writeEncodedString(Encodings codepage, String s) throws Exception {
        // A null string is written as a zero length with no payload.
        byte[] bytes = (s != null) ? codepage.getBytes(s) : new byte[0];
        this.output.writeInt32(bytes.length);
        this.output.write(bytes);
    }

    final void writeLibString(String s) throws Exception {
        writeEncodedString(this.codec, s);
    }
}
