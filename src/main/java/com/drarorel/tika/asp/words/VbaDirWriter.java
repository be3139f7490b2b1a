/*
 * Writes VBA directory stream records through a LittleEndianWriter. Sized records are a 2-byte id,
 * a 4-byte size and the value. Strings are a 4-byte byte count followed by the bytes, encoded with
 * the codec given at construction unless a codepage is passed.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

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

    final void writeSizedRecord(short id, int value) throws Exception {
        this.output.writeShort(id);
        // The size 4 matches the single int value written next.
        this.output.writeInt(4);
        this.output.writeInt(value);
    }

    final void writeInt(int value) throws Exception {
        this.output.writeInt(value);
    }

    final void writeShortRecord(short id, short value) throws Exception {
        this.output.writeShort(id);
        // The size 2 matches the single short value written next.
        this.output.writeInt(2);
        this.output.writeShort(value);
    }

    // Always writes zero, whatever value is passed.
    final void writeShort(short value) throws Exception {
        this.output.writeShort((short) 0);
    }

    final void writeId(short value) throws Exception {
        this.output.writeShort(value);
    }

    final void writeCount(int value) throws Exception {
        this.output.writeInt(value);
    }

    final void writeBytes(byte[] value) throws Exception {
        this.output.writeBytes(value);
    }

    /**
     * String records have no separate size field; the length prefix written by writeEncodedString
     * serves as one.
     */
    final void writeStringRecord(short id, Encodings codepage, String s) throws Exception {
        this.output.writeShort(id);
        writeEncodedString(codepage, s);
    }

    final void writeNameRecord(short id, String s) throws Exception {
        writeStringRecord(id, this.codec, s);
    }

    private void writeEncodedString(Encodings codepage, String s) throws Exception {
        // A null string is written as length 0 with no bytes.
        byte[] bytes = (s != null) ? codepage.getBytes(s) : new byte[0];
        this.output.writeInt(bytes.length);
        this.output.writeBytes(bytes);
    }

    /**
     * Writes the length-prefixed string with no id in front.
     */
    final void writeLibString(String s) throws Exception {
        writeEncodedString(this.codec, s);
    }
}
