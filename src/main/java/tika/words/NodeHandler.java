package tika.words;

/**
* Handles a node.
**/
interface NodeHandler
{
	/**
	 * handle returns nothing and may throw a checked exception.
	 */
	public abstract void handle(Node node) throws Exception;
}
