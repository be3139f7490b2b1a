package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;

/** The properties of an OLE property set, in stream order. */
public final class PropertyList
{
	public final void add(Property property)
	{
		this.properties.add(property);
	}

	public final int getCount()
	{
		return this.properties.size();
	}

	public final Property getProperty(int index)
	{
		return this.properties.get(index);
	}

	private ArrayList<Property> properties = new ArrayList<Property>();
}
