/*
 * A node state that always reports being a section, with type 8.
 */
package com.drarorel.tika.asp.words;

final class ElementFlags extends NodeState
{
	@Override
	final boolean isSection()
	{
		return true;
	}

	@Override
	final int getType()
	{
		return 8;
	}
}
