package com.drarorel.tika.asp.words;

/** Shared value whose type is 0. */
final class ZeroTypeSentinel extends Value
{
	private ZeroTypeSentinel()
	{
	}

	@Override final int getType() { return 0; }

	/**
	 * This is the only instance, since the constructor is private.
	 */
	static ZeroTypeSentinel instance = new ZeroTypeSentinel();
}
