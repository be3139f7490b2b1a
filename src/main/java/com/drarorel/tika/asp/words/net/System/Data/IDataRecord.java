/*
 * Declares positional access to field count, names, types and values.
 */
package com.drarorel.tika.asp.words.net.System.Data;

public interface IDataRecord {
	int getFieldCount();
	Object get(int i);
	String getName(int index);
	Class getFieldType(int index);
	Object getValue(int index);
}
