package com.drarorel.tika.asp.words;

/** Shared value whose type is 9. */
final class NineTypeSentinel extends Value
{
	private NineTypeSentinel()
	{
	}

	@Override final int getType() { return 9; }

	/**
	 * This is the only instance, since the constructor is private.
	 */
	static NineTypeSentinel instance = new NineTypeSentinel();
}
