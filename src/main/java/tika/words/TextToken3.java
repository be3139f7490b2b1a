/*
 * Describes a span of text by start and length over a source string, with a settable flag and an
 * optional owning list numbering.
 */
package tika.words;

final class TextToken3
{
	// position
	
	final int getStart()
	{
		return this.start;
	}
	
	// length
	
	final int getLength()
	{
		return this.length;
	}
	
	// flagged
	
	final boolean isFlagged()
	{
		return this.flagged;
	}
	
	final void setFlagged(boolean value)
	{
		this.flagged = value;
	}
	
	// text
	
	final String getText()
	{
		return this.text;
	}
	
	// owner
	
	final ListNumbering getOwner()
	{
		return this.owner;
	}
	
	final void setOwner(ListNumbering value)
	{
		this.owner = value;
	}
	
	// constructors
	
	TextToken3(int length)
	{
		// Length-only tokens carry empty text at start 0; start and length are never checked
		// against the text.
		this("", 0, length);
	}
	
	TextToken3(String text, int start, int length)
	{
		// Only text is validated; owner may stay null.
		if (text == null)
			throw new NullPointerException("text");
		
		this.length = length;
		this.text = text;
		this.start = start;
	}
	
	private int start;
	private int length;
	private boolean flagged;
	private String text;
	private ListNumbering owner;
}
