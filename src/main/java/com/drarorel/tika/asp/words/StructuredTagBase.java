package com.drarorel.tika.asp.words;

abstract class StructuredTagBase implements Cloneable
{
	/**
      Returns the type of the structured document tag.
     */
	abstract int getType();

	/**
	 * The default copy is shallow. Subclasses with mutable fields override it.
	 */
	StructuredTagBase copy()
	{
		return (StructuredTagBase) memberwiseClone();
	}

	
	/**
	 * The exception cannot occur, because the class implements Cloneable.
	 */
	protected Object memberwiseClone()
	{
		try
		{
			return super.clone();
		} catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
