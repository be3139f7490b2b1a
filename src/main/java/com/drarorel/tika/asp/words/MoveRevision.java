/*
 * Records a move revision: a move type next to the author and date that RevisionContainer keeps.
 * It also acts as a complex attribute whose copies are made by clone().
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DateValue;

/**
 * A move revision of a range: type 0 is the place the content moved from, 1 the place it moved to.
 */
class MoveRevision extends RevisionContainer implements ComplexAttributeHolder, Cloneable
{
	MoveRevision(int type, String author, DateValue dateTime) {
		super(author, dateTime);
		attrType = type;
	}

	/**
	 * The copy comes from clone() and keeps the same move type.
	 */
	final MoveRevision copy() {
		return (MoveRevision)memberwiseClone();
	}

	final int getType() {
		return attrType;
	}

	@ReservedForInternalUse
	@Deprecated
	@Override
	public boolean isInheritedComplexAttr() {
		return false;
	}

	@Override
	public ComplexAttributeHolder deepCloneComplexAttr() {
		// The deep copy is just copy(), so it is exactly as deep as clone() makes it.
		return copy();
	}

	private Object memberwiseClone()
	{
		try {
			return clone();
		}
		catch (CloneNotSupportedException e) {
			// Cloneable is implemented, so this is not expected; it is rethrown unchecked so
			// callers need no throws clause.
			throw new IllegalStateException(e);
		}
	}

	private int attrType;
}
