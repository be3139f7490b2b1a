/*
 * Mutable holder for a font name and size, with copy() giving a shallow clone.
 */
package com.drarorel.tika.asp.words;

final class FontStyleInfo implements Cloneable
{
	final FontStyleInfo copy()
	{
		return (FontStyleInfo) memberwiseClone();
	}

	private String name;
	
	final String getName()
	{
		return this.name;
	}

	final void setName(String paramString)
	{
		this.name = paramString;
	}

	private int size;
	
	final int getSize()
	{
		return this.size;
	}
	
	final void setSize(int paramInt)
	{
		this.size = paramInt;
	}

	/**
	 * Cloneable is implemented, so clone() succeeds and the catch only turns the checked exception
	 * into an unchecked one.
	 */
	private Object memberwiseClone() {
		try {
			return clone();
		} catch (CloneNotSupportedException localCloneNotSupportedException) {
			throw new IllegalStateException(localCloneNotSupportedException);
		}
	}
}
