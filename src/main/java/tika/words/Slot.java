/*
 * Plain holder for an id and an index, both starting at zero.
 */
package tika.words;

final class Slot
{
	final int getId() { return id; }
	final void setId(int value) { id = value; }
	
	final int getIndex() { return index; }
	final void setIndex(int value) { index = value; }
	
	private int id;
	private int index;
}
