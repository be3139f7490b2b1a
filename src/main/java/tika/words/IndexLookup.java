/*
 * Finds an int index for an object and an int argument.
 */
package tika.words;

interface IndexLookup
{
	public abstract int indexOf(Object src, int field);
}
