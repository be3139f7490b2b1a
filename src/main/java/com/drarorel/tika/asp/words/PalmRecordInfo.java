package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ArrayUtil;

final class PalmRecordInfo {



    int offset;



    int length;



    short recordId;


    short recordType;


    /**
     * Consumes 16 bytes per entry: 2 + 2 + 4 + 2 + 2 + 2 + 2.
     */
    final void read(ArrayUtil arrayUtil) throws Exception {
        // Masking reads the 16 bits as unsigned, so a raw short of -1 becomes 65535.
        this.offset = arrayUtil.readInt16() & 0xFFFF;


        // Skip two bytes.
        arrayUtil.getStream().setPosition(arrayUtil.getStream().getPosition() + 2L);


        arrayUtil.readInt32();


        this.recordType = arrayUtil.readInt16();
        this.recordId = arrayUtil.readInt16();


        this.length = arrayUtil.readInt16() & 0xFFFF;


        arrayUtil.getStream().setPosition(arrayUtil.getStream().getPosition() + 2L);
    }
}
