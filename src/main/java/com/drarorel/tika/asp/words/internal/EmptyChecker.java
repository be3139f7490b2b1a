/*
 * Decides recursively whether a drawing has any content, descending only into CompositeNode2
 * groups.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Tells whether a drawing holds anything to draw.
 */
public final class EmptyChecker
{
	private EmptyChecker()
	{
	}

	/**
	 * True for a missing drawing and for one made only of groups that hold nothing to draw (as a
	 * group is left when its content was moved out of it).
	 */
	public static boolean isEmptyExpression(Drawable drawing)
	{
		if (drawing == null)
			return true;

		if (!(drawing instanceof CompositeNode2))
			return false;

		CompositeNode2 group = (CompositeNode2) drawing;
		for (int i = 0; i < group.getCount(); i++)
		{
			if (!isEmptyExpression(group.getChild(i)))
				return false;
		}
		// A group with no children, or with only empty children, counts as empty; any non-group
		// child ends the search with false.
		return true;
	}
}
