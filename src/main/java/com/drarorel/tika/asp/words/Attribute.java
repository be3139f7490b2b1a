package com.drarorel.tika.asp.words;

/**
 * Stores information about an XML attribute.
 */
final class Attribute implements Cloneable
{
	Attribute(String name, String uri, String value)
	{
		this.name = name;
		this.uri = uri;
		this.value = value;
	}

	/**
	 * Gets name of the attribute.
	 */
	final String getName() { return this.name; }
	private String name;

	/**
	 * Gets URI name of the attribute.
	 */
	final String getUri() { return this.uri; }
	private String uri;

	/**
	 * Gets value of the attribute.
	 */
	final String getValue() { return this.value; }

	/**
	 * Sets value of the attribute.
	 */
	final void setValue(String value) { this.value = value; }
	private String value;

	/**
	 * Returns a copy of this instance of attribute.
	 */
	final Attribute copy()
	{
		// The clone is shallow, but name, uri and value are immutable strings.
		return (Attribute) this.memberwiseClone();
	}

	private Object memberwiseClone()
	{
		try
		{
			return this.clone();
		}
		catch (CloneNotSupportedException e)
		{
			// This class implements Cloneable, so clone does not throw; the checked exception is
			// only rewrapped.
			throw new IllegalStateException(e);
		}
	}
}
