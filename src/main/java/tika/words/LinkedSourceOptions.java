package tika.words;

/**
* The source name of a linked item.
**/
interface LinkedSourceOptions
{
	/**
	 * Both members may throw a checked exception.
	 */
	public abstract String getSourceFullName() throws Exception;
	public abstract boolean isLinked() throws Exception;
}
