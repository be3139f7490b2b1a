package tika.words;

/**
* Operates on a pair of node ranges.
**/
interface NodePairVisitor extends NodeListener
{
	/**
	 * Also a NodeListener, so implementations must provide onNodeChanged as well.
	 */
	public abstract void visitPair(NodeRange2 first, NodeRange2 previous) throws Exception;
}
