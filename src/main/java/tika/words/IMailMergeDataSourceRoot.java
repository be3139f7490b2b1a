package tika.words;

/**
 * Looks up data sources by table name and returns null when none match.
 */
public interface IMailMergeDataSourceRoot
{
	/** 
	 Get a data source.
	 @param tableName Specifies the name of the data source to get.
	 @return Returns the data source or null if a data source with the specified name was not found.
	*/
	public IMailMergeDataSource getDataSource(String tableName) throws Exception;
}
