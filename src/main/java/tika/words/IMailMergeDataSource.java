package tika.words;

import gti.cn.tika.words.ref.Ref;

/**
 * Forward row source: moveNext advances and reports whether a row exists, and getValue reports
 * success by its return value and passes the value out through the Ref.
 */
public interface IMailMergeDataSource
{
	/** 
	 Name of the data source.
	*/
	public String getTableName() throws Exception;

	/** 
	 Called when moving to the next row should occur.
	
	 @return Returns true if the next row exists in the data source.
	*/
	public boolean moveNext() throws Exception;

	/** 
	 Called when a mail merge field should be merged with a data source field.
	 @param fieldName Name of the field.
	 @param fieldValue Receives the value of the field. Can be null.
	 @return Returns true if the value was retrieved successfully from the data source.
	*/
	public boolean getValue(String fieldName, Ref<Object> fieldValue) throws Exception;

	/** 
	 Called for nested mail merge execution.
	 @param tableName Name of the nested data source.
	 @return Returns child data source object, or null if such child doesn't exist.
	*/
	public IMailMergeDataSource getChildDataSource(String tableName) throws Exception;
}
