/*
 * Reads one class table entry from the reader's current position, leaving the reader just past the
 * entry's data bytes.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;

/**
 * One entry of the class table of an OLE form stream (a SiteClassInfo): a 16-bit version and a
 * 16-bit size followed by that many bytes of class data, which are kept as they are.
 */
final class ClassTableEntry {
    ClassTableEntry(BinaryReader reader) throws Exception {
        // The mask keeps the 16-bit values unsigned, so a size of up to 65535 is read whole.
        this.version = reader.readUInt16() & 0xffff;
        int size = reader.readUInt16() & 0xffff;
        this.data = reader.readBytes(size);
    }

    final int getVersion() {
        return version;
    }

    final byte[] getData() {
        return data;
    }

    private final int version;
    private final byte[] data;
}
