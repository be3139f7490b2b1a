/*
 * Record holding two 32-bit values, flags then position; they are read into fields and written
 * back unchanged, since no code here reads or alters them.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;

final class ClientAnchorRecord extends OfficeArtRecord {
    //Creates the default record data.
    ClientAnchorRecord() {
        super(61463, 0);
    }

    /**
     * Read data from the stream into this record.
     * 
     * @throws Exception 
     */
    @Override
    protected final void readBody(BinaryReader stream) throws Exception {
        flags = stream.readInt32();
        position = stream.readInt32();
    }

    /**
     * Write data from this record into the stream.
     * 
     * @throws Exception 
     */
    @Override
    protected final void writeBody(OfficeArtOutput stream) throws Exception {
        stream.write(flags);
        stream.write(position);
    }
    
    private int flags;
    private int position;
}
