package tika.words;

/**
* Receives a pair of nodes when a node changes.
**/
interface NodeListener
{
	/**
	 * Receives both nodes and declares no checked exception.
	 */
	public abstract void onNodeChanged(Node nodeOld, Node nodeCore);
}
