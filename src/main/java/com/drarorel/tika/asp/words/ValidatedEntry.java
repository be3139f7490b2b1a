package com.drarorel.tika.asp.words;

/** 
 Represents a validated entry.
*/
final class ValidatedEntry extends ModuloThreeRule
{
	/** 
	 Initializes an instance of validated entry.
	 
	 @param textResultSlot Text of the entry.
	 @param state Initial state.
	*/
	public ValidatedEntry(com.drarorel.tika.asp.words.DelimiterText textResultSlot, int state)
	{
		super(textResultSlot, state);
	}

	/** 
	Gets a value that determines whether an instance of validated text is valid or not.
	*/
	@Override
	final boolean isValid()
	{
		// A word boundary makes the entry invalid whatever the base rule says; otherwise the base
		// class decides.
		if (isWordBoundary())
		{
			return false;
		}

		return super.isValid();
	}

	/** 
	Gets the type of this entry.
	*/
	@Override
	final int getType()
	{
		// Type tag 1 identifies this kind of entry.
		return 1;
	}
}
