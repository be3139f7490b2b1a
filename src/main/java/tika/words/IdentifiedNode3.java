package tika.words;

/**
* A node that has an id and a parent id.
**/
interface IdentifiedNode3
{
	/**
	 * Both ids are plain ints; the node keeps its parent's id, not a parent reference.
	 */
	public abstract int getIdInternal();
	public abstract void setIdInternal(int value);
	public abstract int getParentIdInternal();
	public abstract void setParentIdInternal(int value);
}
