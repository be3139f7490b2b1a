package tika.words;

/**
* Switches of a field that links to a source.
**/
interface FieldOptions2
{
	public abstract String getSourceFullName() throws Exception;
	public abstract String getBookmarkName() throws Exception;
	public abstract boolean getLockFields() throws Exception;
	public abstract String getNamespaceMappings() throws Exception;
	public abstract String getXPath() throws Exception;
	/**
	 * This is the only member that declares no checked exception.
	 */
	public abstract int getSourceFullNameArgumentIndex();
}
