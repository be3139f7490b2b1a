package com.drarorel.tika.asp.words.internal;

/**
 * One property of an OLE property set: its identifier, its name (from the set's dictionary, null
 * when it has none) and its value.
 */
public final class Property
{
	public Property(int id, String name, Object value)
	{
		this.id = id;
		this.name = name;
		this.value = value;
	}

	public final int getId()
	{
		return this.id;
	}

	/** The name given to the identifier by the property set's dictionary, or null. */
	public final String getName()
	{
		return this.name;
	}

	/**
	 * The value: Boolean, Integer, Double, String, DateValue, byte[], String[] or Object[] (a
	 * vector of variants); null for an empty value.
	 */
	public final Object getValue()
	{
		return this.value;
	}

	private int id;
	private String name;
	private Object value;
}
