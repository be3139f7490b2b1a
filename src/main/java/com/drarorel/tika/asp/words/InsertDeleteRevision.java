/*
 * Revision record that adds an int type to what RevisionContainer keeps from the author and date.
 * copy and deepCloneComplexAttr both return a field-by-field copy made through Object.clone, so
 * any reference fields are shared with the original.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DateValue;

class InsertDeleteRevision extends RevisionContainer implements ComplexAttributeHolder, Cloneable
{
	/**
	 * With only a type known, the author is empty and the date is DateValue.MIN_VALUE.
	 */
	InsertDeleteRevision(int type) {
		this(type, "", DateValue.MIN_VALUE);
	}

	InsertDeleteRevision(int type, String author, DateValue dateTime) {
		super(author, dateTime);
		attrType = type;
	}

	final InsertDeleteRevision copy() {
		return (InsertDeleteRevision)memberwiseClone();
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
		InsertDeleteRevision revision = this;
		return (InsertDeleteRevision)memberwiseClone();
	}

	private Object memberwiseClone()
	{
		try {
			// The class implements Cloneable, so clone does not throw here; the checked exception
			// is only wrapped to fit the signature.
			return clone();
		}
		catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	private int attrType;
}
