/*
 * Keeps a growable list of string builders addressed by a movable cursor; nextBuilder pads the
 * list with empty builders until the cursor position exists, then returns that builder.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

import java.util.ArrayList;

final class StringBuilderList
{
	final StringBuilder nextBuilder()
	{
		// Zero or negative when the cursor is already inside the list; for example, index 4 with 2
		// builders adds 3.
		var count = this.index - this.builders.size() + 1;
		var n = 0;
		while (n < count)
		{
			CollectionUtil.add(this.builders, new StringBuilder());
			n++;
		}
		return this.getBuilder(this.index);
	}
	
	// index
	
	final int getIndex()
	{
		return this.index;
	}
	
	final void setIndex(int value)
	{
		this.index = value;
	}
	
	// max string length
	
	final int getMaxLength()
	{
		// Returns 0 for an empty list.
		var maxLength = 0;
		for (var builder : this.builders)
		{
			maxLength = Math.max(maxLength, builder.length());
		}
		return maxLength;
	}
	
	// count
	
	final int getCount()
	{
		return this.builders.size();
	}
	
	// item getter
	
	final StringBuilder getBuilder(int position)
	{
		return this.builders.get(position);
	}
	
	final void clear()
	{
		// Resetting the cursor means the next nextBuilder starts again at position 0.
		this.index = 0;
		this.builders.clear();
	}
	
	final void advance()
	{
		this.index++;
	}
	
	// private properties
	
	private int index;
	private ArrayList<StringBuilder> builders = new ArrayList<StringBuilder>();
}
