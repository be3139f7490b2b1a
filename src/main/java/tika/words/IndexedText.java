/*
 * Immutable pairing of an integer index with a text string.
 */
package tika.words;

final class IndexedText
{
	final int getIndex()
	{
		return this.index;
	}
	
	final String getText()
	{
		return this.text;
	}
	
	IndexedText(int index, String text)
	{
		this.index = index;
		this.text = text;
	}
	
	private int index;
	private String text;
}
