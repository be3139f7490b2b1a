/*
 * Rows are walked with reset, moveNext and isRowAvailable. Values are read by field index or name
 * into a Ref, with a boolean result, and getSubTable opens a nested TableReader3 by field name.
 */
package tika.words;

import gti.cn.tika.words.ref.Ref;

/**
* A table of data rows to iterate.
**/
interface TableReader3
{
	public abstract String getTableName() throws Exception;
	public abstract boolean isRowAvailable() throws Exception;
	public abstract boolean isEmpty();
	public abstract int getFieldCount() throws Exception;
	public abstract void reset() throws Exception;
	public abstract boolean moveNext() throws Exception;
	public abstract int getFieldIndex(String fieldName) throws Exception;
	public abstract boolean getValueAt(int index, Ref<Object> value) throws Exception;
	public abstract boolean getValue(String fieldName, Ref<Object> value) throws Exception;
	public abstract TableReader3 getSubTable(String fieldName, boolean wrapTable) throws Exception;
}
