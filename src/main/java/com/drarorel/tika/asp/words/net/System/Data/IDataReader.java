/*
 * Declares a reader that advances rows, switches result sets and closes.
 */
package com.drarorel.tika.asp.words.net.System.Data;

public interface IDataReader extends IDataRecord {
	boolean read();
	int getDepth();
	boolean isClosed();
	int getRecordsAffected();
	void close();
	DataTable getSchemaTable();
	boolean nextResult();
}
