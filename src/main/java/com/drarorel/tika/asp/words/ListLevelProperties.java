package com.drarorel.tika.asp.words;

/** Numbering properties for the levels of a list. */
final class ListLevelProperties extends RevisionContainer implements ComplexAttributeHolder, Cloneable
{
	ListLevelProperties()
	{
		super("", com.drarorel.tika.asp.words.internal.DateValue.MIN_VALUE);
	}

	/** Indicates whether the legal numbering style is used for the auto-numbered list. */
	final boolean getLegalNumbering()
	{
		return legalNumbering;
	}

	final void setLegalNumbering(boolean value)
	{; legalNumbering = value; }

	/** Gets or sets whether numbering style for the auto-numbered list is custom. */
	final boolean getCustomNumbering()
	{
		return customNumbering;
	}

	final void setCustomNumbering(boolean value)
	{; customNumbering = value; }

	/** Indicates whether the revision deletes the paragraph mark. */
	final boolean isDeletedMark()
	{
		return deletedMark;
	}

	final void setDeletedMark(boolean value)
	{
		deletedMark = value;
	}

	/** Alignment codes for each level. */
	final byte[] getAlignments()
	{
		// This returns the live array, so changes made by callers alter this object and its hash
		// code.
		return alignments;
	}

	/** The number style of each level.*/
	final int[] getNumberStyles()
	{
		return numberStyles;
	}

	/** Specifies the number at which auto-numbering begins at each level. */
	final int[] getStartAt()
	{
		return startAt;
	}

	/** Specifies the format of the number that is contained in the list. */
	final String getNumberFormat()
	{
		return numberFormat;
	}

	final void setNumberFormat(String value)
	{; numberFormat = value; }

	/** How many possible nesting levels are in the list. */
	final static int maxLevels = 9;

	/** Indicates whether the legal numbering style is used for the auto-numbered list. */
	private boolean legalNumbering;

	/** Whether numbering style for the auto-numbered list is custom. */
	private boolean customNumbering;

	/** Whether the revision deletes the paragraph mark. */
	private boolean deletedMark;

	/** Alignment codes for each level. */
	private byte[] alignments = new byte[maxLevels];

	/** The number style of each level. */
	private int[] numberStyles = new int[maxLevels];

	/** Specifies the number at which auto-numbering begins at each level. */
	private int[] startAt = new int[maxLevels];

	/** Specifies the format of the number that is contained in the list. */
	private String numberFormat = "";

	/** {@inheritDoc} */
	@Override public final int hashCode()
	{
		final int prime = 397;

		// Each field is folded in by multiplying by the prime and XOR-ing. Field order and level
		// order both affect the result.
		int result = com.drarorel.tika.asp.words.internal.BooleanHasher.hash(legalNumbering);
		result = prime * result ^ com.drarorel.tika.asp.words.internal.BooleanHasher.hash(customNumbering);
		result = prime * result ^ com.drarorel.tika.asp.words.internal.BooleanHasher.hash(deletedMark);

		for (byte alignment : alignments)
			result = prime * result ^ alignment;
		for (int numberStyle : numberStyles)
			result = prime * result ^ numberStyle;
		for (int start : startAt)
			result = prime * result ^ start;

		// A null format adds nothing to the hash instead of throwing.
		if (numberFormat != null)
			result = prime * result ^ numberFormat.hashCode();

		return result;
	}

	/** Specifies whether list level has non-expected formatting. */
	final boolean isCustomized()
	{
		ListLevelProperties that = this;

		// Legal numbering alone makes the level customized. Without it, the level must have custom
		// numbering and at least one style other than 0x0017.
		return that.legalNumbering || hasNonDefaultStyle();
	}

	final boolean hasNonDefaultStyle()
	{
		// Without the custom flag the styles are never inspected, so any styles count as default.
		if (customNumbering)
		{
			for (int numberStyle : numberStyles)
			{
				if (numberStyle != 0x0017)
				{
					return true;
				}
			}
		}

		return false;
	}

	/** {@inheritDoc} */
	@ReservedForInternalUse @Deprecated
	@Override public final boolean isInheritedComplexAttr()
	{
		return false;
	}

	/** {@inheritDoc} */
	@Override public final ComplexAttributeHolder deepCloneComplexAttr()
	{
		ListLevelProperties clone;
		clone = (ListLevelProperties)shallowCopy();
		clone.alignments = alignments.clone();
		clone.numberStyles = numberStyles.clone();
		clone.startAt = startAt.clone();
		return clone;
	}

	private Object shallowCopy()
	{
		try {
			return this.clone();
		} catch (CloneNotSupportedException e) {
			// This cannot occur while the class implements Cloneable. It is rethrown unchecked so
			// callers need no checked handling.
			throw new IllegalStateException(e);
		}
	}
}
