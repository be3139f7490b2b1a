package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;

final class ConnectorRuleRecord extends OfficeArtRecord {
    //Creates the default record data.
    ConnectorRuleRecord() {
        super(61458, 1);
    }
    
    //Creates the record data from the given values.
    ConnectorRuleRecord(int index, int flags, ConnectorRule bounds) {
    	this();
    	
        this.index = index;
        this.flags = flags;
        
        if (bounds != null) {
            left = bounds.left;
            top = bounds.top;
            right = bounds.right;
            bottom = bounds.bottom;
        } else {
            left = 0;
            top = 0;
            right = -1;
            bottom = -1;
        }
    }
    
    /**
     * Read data from the stream into this record.
     * 
     * @throws Exception 
     */
    @Override
    protected final void readBody(BinaryReader stream) throws Exception {
        index = stream.readInt32();
        left = stream.readInt32();
        top = stream.readInt32();
        flags = stream.readInt32();
        right = stream.readInt32();
        bottom = stream.readInt32();
    }

    /**
     * Write data from this record into the stream.
     * 
     * @throws Exception 
     */
    @Override
    protected final void writeBody(OfficeArtOutput stream) throws Exception {
        stream.write(index);
        stream.write(left);
        stream.write(top);
        stream.write(flags);
        stream.write(right);
        stream.write(bottom);
    }
    
    /**
     * Gets a Bounds from the current properties.
     */
    final ConnectorRule toProperties() {
        return new ConnectorRule(left, top, right, bottom);
    }
    
    private int index;
    int flags;
    private int left;
    private int top;
    private int right;
    private int bottom;
}
