/*
 * Besides iteration, supports index-based insert and lookup, removal, element search and
 * get-or-create by string, and a trimAll pass over the whole list.
 */
package tika.words;

/**
* An ordered list of Node3 nodes.
**/
interface NodeCollection2 extends Iterable<Node3>
{
	public abstract void removeNode(Node3 node);
	public abstract void insertNode(int group, Node3 node);
	public abstract void addNode(Node3 node);
	public abstract ElementNode5 findElement(String clipUrl);
	public abstract ElementNode5 getOrCreate(String info, int index, int depth);
	public abstract void trimAll();
	public abstract int indexOf(Node3 bookmarkPoint);
	public abstract int getCount();
	public abstract Node3 getNodeAt(int index);
}
