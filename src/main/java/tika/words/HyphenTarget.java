/*
 * Holds a target name and the rectangles of it still left uncovered; subtractElement cuts a
 * covering rectangle out of each stored one with NodeUtils.subtract, replacing every cut rectangle
 * by the returned pieces.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.Rect;

import java.util.ArrayList;

final class HyphenTarget
{
	HyphenTarget(String target, Rect element)
	{
		this.target = target;
		elements = new ArrayList<Rect>();
		CollectionUtil.add(elements, element);
	}
	
	final void subtractElement(Rect element)
	{
		ArrayList<Rect> skip = new ArrayList<Rect>();
		ArrayList<Rect> toAdd = new ArrayList<Rect>();
		for (Rect k : elements)
		{
			Rect[] result;
			// A null result keeps the rectangle; an empty array drops it. Removal waits until
			// after the loop so the list is not changed while being iterated.
			if ((result = NodeUtils.subtract(k, element)) != null)
			{
				CollectionUtil.add(skip, k);
				if (result.length > 0)
					CollectionUtil.addAll(toAdd, result);
			}
		}
		for (Rect k : skip)
			elements.remove(k);
		CollectionUtil.addAll(elements, toAdd);
	}
	
	final ArrayList<Rect> getElements()
	{
		return elements;
	}
	
	final String getTarget()
	{
		return target;
	}
	
	private String target;
	private ArrayList<Rect> elements;
}
