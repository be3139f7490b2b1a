/*
 * Holds four FlaggedInt coordinates that sameAs compares one by one and copy duplicates one by
 * one. DEFAULT is one shared instance built through the private constructor.
 */
package com.drarorel.tika.asp.words;


/**
 * A rectangle of four shape coordinates (left, top, right, bottom), each a value with a flag.
 */
final class QuadFlags
{
	QuadFlags()
	{
	}

	private QuadFlags(int minX, int minY, int maxX, int maxY)
	{
		// Each int is wrapped in its own new FlaggedInt, so the four coordinates share no objects.
		this.minX = new FlaggedInt(minX);
		this.minY = new FlaggedInt(minY);
		this.maxX = new FlaggedInt(maxX);
		this.maxY = new FlaggedInt(maxY);
	}

	/**
	 * Equality compares all four coordinates by value and flag; null gives false.
	 */
	public final boolean sameAs(QuadFlags _other)
	{
		// This is the null test; it must come before _other's fields are read.
		if (NodeUtils.isSameReference(null, _other))
			return false;

		if (NodeUtils.isSameReference(this, _other))
			return true;

		if (minY.isEqualTo(_other.minY) &&
			minX.isEqualTo(_other.minX) &&
			maxY.isEqualTo(_other.maxY) &&
			maxX.isEqualTo(_other.maxX))
			return true;

		return false;
	}

	/**
	 * Copies each coordinate, so changing the copy leaves this set unchanged.
	 */
	final QuadFlags copy()
	{
		// The copy starts from fresh defaults, and all four fields are then replaced, so none of
		// the defaults survive.
		QuadFlags _copy = new QuadFlags();
		_copy.minY = minY.copy();
		_copy.minX = minX.copy();
		_copy.maxY = maxY.copy();
		_copy.maxX = maxX.copy();
		return _copy;
	}

	/**
	 * Defaults are zero and unmarked.
	 */
	FlaggedInt minY = new FlaggedInt();
	FlaggedInt minX = new FlaggedInt();
	FlaggedInt maxY = new FlaggedInt();
	FlaggedInt maxX = new FlaggedInt();

	/** The default rectangle: from (3163, 3163) to (18437, 18437) in the 21600 shape space. */
	static QuadFlags DEFAULT = new QuadFlags(3163, 3163, 18437, 18437);
}
