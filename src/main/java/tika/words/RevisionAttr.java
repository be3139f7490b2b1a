/*
 * Pairs a collection of revised attributes with the author and date kept by RevisionAuthor, as a
 * complex attribute value. Deep cloning gives each copy its own attribute collection.
 */
package tika.words;

import tika.words.internal.DateTimeValue;

class RevisionAttr extends RevisionAuthor implements ComplexAttrOwner, Cloneable
{
	RevisionAttr(WordAttrCollection revPr, String author, DateTimeValue date)
	{
		super(author, date);

		// Both revPr and author must be non-null; author is checked only after super has already
		// received it.
		if (revPr == null) throw new NullPointerException("revPr");
		if (author == null) throw new NullPointerException("author");
		
		this.revisionProps = revPr;
	}
	
	@Override
	public ComplexAttrOwner deepCloneComplexAttr()
	{
		// The shallow clone shares author and date, but the properties are replaced with a deep
		// clone so edits to the copy do not reach this revision.
		RevisionAttr clone = (RevisionAttr)memberwiseClone();
		clone.revisionProps = (WordAttrCollection)this.revisionProps.deepClone();
		return clone;
	}

	@Override
	@ReservedForInternalUse @Deprecated
	public boolean isInheritedComplexAttr()
	{
		return false;
	}
	
	final WordAttrCollection getRevisionProps()
	{
		return revisionProps;
	}
	final void setRevisionProps(WordAttrCollection value)
	{
		revisionProps = value;
	}

	private WordAttrCollection revisionProps;

	private Object memberwiseClone()
	{
		try
		{
			// Object.clone copies fields one by one; the class implements Cloneable, and the
			// checked exception is rethrown unchecked.
			return clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
