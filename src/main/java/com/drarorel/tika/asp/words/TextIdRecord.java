/*
 * Record whose four-byte body is one text identifier, read and written as is; setTextId replaces
 * it for the next write.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;

final class TextIdRecord extends OfficeArtRecord {
    //Creates the default record data.
    TextIdRecord() {
        super(61453, 0);
    }

    /**
     * Read data from the stream into this record.
     * 
     * @throws Exception 
     */
    @Override
    protected final void readBody(BinaryReader stream) throws Exception {
    	textId = stream.readInt32();
    }

    /**
     * Write data from this record into the stream.
     * 
     * @throws Exception 
     */
    @Override
    protected final void writeBody(OfficeArtOutput stream) throws Exception {
    	stream.write(textId);
    }
    
    final void setTextId(int value) {
    	textId = value;
    }
    
    private int textId;
}
