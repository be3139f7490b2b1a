/*
 * One connector rule as a fixed OfficeArt record (type 61458, with 1 passed to the base
 * constructor): six 32-bit ints read and written in the same order, namely rule id, start shape,
 * end shape, connector shape, start site and end site. The container builds it from a
 * ConnectorRule and turns it back into one with toProperties, which drops ruleId and
 * connectorShapeId.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;

final class ConnectorRuleRecord extends OfficeArtRecord {
    //Creates the default record data.
    ConnectorRuleRecord() {
        super(61458, 1);
    }
    
    //Creates the record data from the given values.
    ConnectorRuleRecord(int ruleId, int connectorShapeId, ConnectorRule rule) {
    	// Chains to the default constructor so the base record data is set up before the fields
    	// are filled.
    	this();
    	
        this.ruleId = ruleId;
        this.connectorShapeId = connectorShapeId;
        
        if (rule != null) {
            startShapeId = rule.startShapeId;
            endShapeId = rule.endShapeId;
            startConnectionSite = rule.startConnectionSite;
            endConnectionSite = rule.endConnectionSite;
        } else {
            // Without a rule the shape ids are 0 and both connection sites are -1, unlike
            // ConnectorRule's own default of 0.
            startShapeId = 0;
            endShapeId = 0;
            startConnectionSite = -1;
            endConnectionSite = -1;
        }
    }
    
    /**
     * Read data from the stream into this record.
     * 
     * @throws Exception 
     */
    @Override
    protected final void readBody(BinaryReader stream) throws Exception {
        // The field order here must match writeBody exactly; connectorShapeId comes fourth, not in
        // constructor order.
        ruleId = stream.readInt32();
        startShapeId = stream.readInt32();
        endShapeId = stream.readInt32();
        connectorShapeId = stream.readInt32();
        startConnectionSite = stream.readInt32();
        endConnectionSite = stream.readInt32();
    }

    /**
     * Write data from this record into the stream.
     * 
     * @throws Exception 
     */
    @Override
    protected final void writeBody(OfficeArtOutput stream) throws Exception {
        stream.write(ruleId);
        stream.write(startShapeId);
        stream.write(endShapeId);
        stream.write(connectorShapeId);
        stream.write(startConnectionSite);
        stream.write(endConnectionSite);
    }
    
    /**
     * Gets a ConnectorRule from the current record data.
     */
    final ConnectorRule toProperties() {
        return new ConnectorRule(startShapeId, endShapeId, startConnectionSite, endConnectionSite);
    }
    
    private int ruleId;
    int connectorShapeId;
    private int startShapeId;
    private int endShapeId;
    private int startConnectionSite;
    private int endConnectionSite;
}
