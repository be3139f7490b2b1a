/*
 * Reads one fixed 16-byte record entry from a big-endian stream, keeping an unsigned offset, a
 * type, an id and an unsigned length, and skipping the fields between them.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BigEndianReader;

final class PalmRecordInfo {



    int offset;



    int length;



    short recordId;


    short recordType;


    final void read(BigEndianReader arrayUtil) throws Exception {
        // Masking keeps values above 32767 positive, so 0xFFFF becomes 65535 rather than -1.
        this.offset = arrayUtil.readShort() & 0xFFFF;


        // Skip two bytes.
        arrayUtil.getBaseStream().setPosition(arrayUtil.getBaseStream().position() + 2L);


        arrayUtil.readInt();


        this.recordType = arrayUtil.readShort();
        this.recordId = arrayUtil.readShort();


        this.length = arrayUtil.readShort() & 0xFFFF;


        // Skipping the last two bytes leaves the stream at the start of the next entry.
        arrayUtil.getBaseStream().setPosition(arrayUtil.getBaseStream().position() + 2L);
    }
}
