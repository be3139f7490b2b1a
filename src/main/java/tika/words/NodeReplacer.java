package tika.words;

/**
* Replaces one node by another.
**/
interface NodeReplacer
{
	/**
	 * Takes an isNew flag and a notifier for the change, returns a Node, and may throw.
	 */
	public abstract Node replace(Node node, Node pairNode, boolean isNew, NodeListener notifier) throws Exception;
}
