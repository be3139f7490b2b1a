/*
 * Holds two ints, a kind and an identifier, as a complex attribute that is never inherited. Two
 * instances are equal when both fields match. Copies are made with Object.clone.
 */
package com.drarorel.tika.asp.words;

final class IntAttribute implements ComplexAttributeHolder,Cloneable
{
	IntAttribute(int target,int value)
	{
		this.kind=target;
		identifier=value;
	}
	@Override
	public final boolean isInheritedComplexAttr()
	{
		return false;
	}
	@Override
	public final ComplexAttributeHolder deepCloneComplexAttr()
	{
		// Object.clone copies both int fields, which makes a complete copy here because the class
		// holds no references.
		return (IntAttribute)memberwiseClone();
	}
	private boolean equalsValues(IntAttribute other)
	{
		return this.kind==other.kind&&identifier==other.identifier;
	}
	@Override
	public final boolean equals(Object obj)
	{
		if(obj==null||getClass()!=obj.getClass())
		{
			return false;
		}
		else
		{
			return equalsValues((IntAttribute) obj);
		}
	}
	@Override
	public final int hashCode()
	{
		// XOR of the two fields keeps equal objects at equal hashes; e.g. kind 3 and id 5 give 6.
		return kind^identifier;
	}
	final int getKind()
	{
		return kind;
	}
	final void setKind(int value)
	{
		kind=value;
	}
	final int getId()
	{
		return identifier;
	}
	final void setId(int value)
	{
		identifier=value;
	}
	private Object memberwiseClone()
	{
		try
		{
			return this.clone();
		}
		catch(CloneNotSupportedException e)
		{
			// The class implements Cloneable, so clone is not expected to throw; the checked
			// exception is rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}
	private int kind;
	private int identifier;
}
