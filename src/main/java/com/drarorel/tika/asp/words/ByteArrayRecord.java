/*
 * Holds the raw payload of a complex property as a byte array. readData reads it from a binary
 * reader in a byte count given by getFlags(), the second constructor takes it from a caller's
 * array, and writeData writes it back as is.
 */
package com.drarorel.tika.asp.words;

final class ByteArrayRecord extends ComplexOfficeArtProperty {
    private byte[] data;

    ByteArrayRecord(int flags, int type) {
        super(flags, type);
    }

    ByteArrayRecord(int flags, byte[] entry) {
        super(780, entry.length);
        this.data = entry;
    }

    @Override
    final void readData(com.drarorel.tika.asp.words.internal.BinaryReader binaryReader) throws Exception {
        this.data = binaryReader.readBytes(this.getFlags());
    }

    @Override
    final void writeData(com.drarorel.tika.asp.words.internal.LittleEndianWriter writer) throws Exception {
        writer.writeBytes(this.data);
    }

    final byte[] getData() {
        return this.data;
    }
}
