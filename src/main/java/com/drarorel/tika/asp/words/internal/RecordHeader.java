/*
 * Holds a record's tag and length, read by readFrom as a short followed by an int in that order,
 * so the reader must be positioned at the start of a header.
 */
package com.drarorel.tika.asp.words.internal;

// 记录头：标签与长度
final class RecordHeader {
    private short tag;
    private int length;

    final void readFrom(ByteReader reader) throws Exception {
        this.tag = reader.readShort();
        this.length = reader.readInt();
    }

    public final short getTag() {
        return this.tag;
    }

    final int getLength() {
        return this.length;
    }
}
