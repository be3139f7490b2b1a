/*
 * Stores the start and end connection references of a connector's non-visual properties as plain
 * fields with getters and setters, and reports kind 0 to code that dispatches on getType. Neither
 * setter checks its argument, so passing null clears a connection.
 */
package com.drarorel.tika.asp.words;

/**
 * Connector properties of type 0 (cNvCxnSpPr): start and end connection sites, null until set.
 */
final class ConnectorNonVisualDrawingProps extends KindNonVisualDrawingPropsBase {

    @Override
    final int getType() {
        // Fixed at 0 for every instance, whatever connections are set.
        return 0;
    }

    /**
     * @return the connection site the connector ends at (endCxn)
     */
    final IndexedEntry getEndConnection() {
        return endConnection;
    }

    /**
     * @param endConnection the connection site the connector ends at (endCxn)
     */
    final void setEndConnection(IndexedEntry endConnection) {
        this.endConnection = endConnection;
    }

    /**
     * @return the connection site the connector starts at (stCxn)
     */
    final IndexedEntry getStartConnection() {
        return startConnection;
    }

    /**
     * @param startConnection the connection site the connector starts at (stCxn)
     */
    final void setStartConnection(IndexedEntry startConnection) {
        this.startConnection = startConnection;
    }

    private IndexedEntry endConnection;
    private IndexedEntry startConnection;
}
