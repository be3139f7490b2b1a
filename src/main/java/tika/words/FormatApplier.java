package tika.words;

/**
* Applies formatting to a node range.
**/
interface FormatApplier
{
	/**
	 * Applies to a NodeRange2, returns nothing, and may throw.
	 */
	public abstract void apply(NodeRange2 range) throws Exception;
}
