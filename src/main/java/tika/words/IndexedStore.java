/*
 * Gets and puts Geometry2 items by integer position.
 */
package tika.words;

interface IndexedStore
{
	public abstract Geometry2 getItem(int field);
	public abstract void put(int i, Geometry2 item);
}
