/*
 * Gives IndexCollector a map from the eleven consecutive code points 8192 through 8202, each
 * mapped to the value 32. How the map is applied is up to IndexCollector.
 */
package com.drarorel.tika.asp.words.internal;

final class UnicodeSpaceTable extends IndexCollector
{
	public UnicodeSpaceTable()
	{
		super(spaceCodePoints);
	}

	/**
	 * Built once in the static block before any constructor runs, so every instance passes the
	 * same map to IndexCollector.
	 */
	private static IntMap spaceCodePoints;
	static
	{
		spaceCodePoints = new IntMap();
		spaceCodePoints.put(8192, 32);
		spaceCodePoints.put(8193, 32);
		spaceCodePoints.put(8194, 32);
		spaceCodePoints.put(8195, 32);
		spaceCodePoints.put(8196, 32);
		spaceCodePoints.put(8197, 32);
		spaceCodePoints.put(8198, 32);
		spaceCodePoints.put(8199, 32);
		spaceCodePoints.put(8200, 32);
		spaceCodePoints.put(8201, 32);
		spaceCodePoints.put(8202, 32);
	}
}
