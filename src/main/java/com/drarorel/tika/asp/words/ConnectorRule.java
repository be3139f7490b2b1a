/*
 * Plain holder for the two shape ids and connection sites a connector joins, plus two string
 * references; ConnectorRuleRecord copies only the four numeric fields in and out.
 */
package com.drarorel.tika.asp.words;

final class ConnectorRule {
    int startShapeId, endShapeId;
    int startConnectionSite;
    int endConnectionSite;
    String startShapeRef;
    String endShapeRef;
    
    /**
     * All ids and connection sites start at zero; startShapeRef and endShapeRef start null.
     */
    ConnectorRule() {
    	startShapeId=0;
    	endShapeId=0;
    }

    /**
     * Sets the four numeric fields; the string references stay null.
     */
    ConnectorRule(int startShapeId, int endShapeId, int startConnectionSite, int endConnectionSite) {
        this.startShapeId = startShapeId;
        this.endShapeId = endShapeId;
        this.startConnectionSite = startConnectionSite;
        this.endConnectionSite = endConnectionSite;
    }
}
