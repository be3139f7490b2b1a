/*
 * Declares three scanner operations: skip by an int, test a char, peek at an offset.
 */
package tika.words;

interface CharacterScanner
{
	public abstract void skip(int p);
	public abstract boolean accepts(char ch);
	public abstract int peekAt(int offset);
}
