/*
 * A list entry holding one unsigned byte code.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

final class ByteRecord implements ListEntry {

    int code;

    ByteRecord(BinaryReader reader, int documentVersion) throws Exception {
        // After the code, 6 bytes are skipped when DocumentModel.isWord6Or95 holds, otherwise 12.
        int entryLength = DocumentModel.isWord6Or95(documentVersion) ? 6 : 12;
        code = reader.readByte() & 0xFF;
        reader.getBaseStream().seek(entryLength, 1);
    }

    ByteRecord(int code) {
        this.code = code;
    }

    @Override
    public final void writeContent(LittleEndianWriter writer) throws Exception {
        writer.writeByte((byte) code);
        // Moves 12 bytes on from the code regardless of version.
        writer.getBaseStream().seek((long) 12, 1);
    }
}
