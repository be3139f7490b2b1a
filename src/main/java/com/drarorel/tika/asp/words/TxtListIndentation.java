package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;

/**
 Specifies the indentation of list levels in plain text output.
<p>List indentation levels are represented by a single repetitive character.
 {@link #setCharacter(char)} - is the character that indicates the indent level,
 {@link #setCount(int)} - is the number of characters that indicate the first level of indent.
 Indent of level 2 = indent of level 1 * 2.</p>
*/
public class TxtListIndentation
{
	/** 
	Builds the indent for the specified level.
	 
	 @param level The level of indent, (ex: 1, 2, 3, ...)
	 @return A sequence of indent characters whose length represents the list indent level, or an empty string.
	*/
	final String buildIndent(int level)
	{
		// There is no indent unless both a positive count and a character other than '\0' are set.
		// Zero or negative levels also give "".
		if (!this.hasIndent() || level <= 0)
			return "";

		// Length grows linearly: count 2, character '-' and level 3 give "------" (6 chars).
		return MessageFormatter.repeat(this.character, this.count * level);
	}

	/** 
	 The number of indent chars used to indicate the first indent level for the list.
	 
	 <p>Default value is 0.</p>
	*/
	private int count;

	public int getCount() { return count; }

	public void setCount(int value)
    {
        // Negative counts are rejected, and the check runs before the assignment, so the old count
        // stays on failure.
        NodeUtils.checkNotNegative(value, "Count"); count = value;
    }

    /** 
	 The character used to indicate indent level.
	 
	 <p>Default value is <c>null char ('\0')</c>.</p>
	*/
	private char character;

	public char getCharacter() { return character; }

	public void setCharacter(char value) { character = value; }

	private boolean hasIndent()
	{
		if (count > 0 && character != '\0') 
			return true;
		else
			return false;
	}
}
