package com.drarorel.tika.asp.words;

import java.util.ArrayList;

/**
 Represents a collection of Section objects in a document.
 */
public class SectionCollection extends NodeCollection<Section>
{
	SectionCollection(CompositeNode owner)
	{
		// Type 2 is the code Section.getNodeType returns.
		super(owner, NodeType.SECTION, false);
	}

	/**
	 Gets the Section at the specified index in the collection.

	 @param index Zero-based index of the section to retrieve.
	 */
	@Override
	public Section get(int index) { return (Section)super.get(index); }

	/**
	 Converts this SectionCollection into an array of Section objects.
	 */
	@Override
	public Section[] toArray()
	{
		ArrayList nodeList = toList();

		// Passing a zero-length array lets toArray allocate one of the right size and runtime
		// type, which makes the cast valid.
		return (Section[])nodeList.toArray(new Section[0]);
	}
}
