package com.drarorel.tika.asp.words;

/**
 * A PointInt object structure contains coordinates of a point in a
 * 2-dimensional space.
 */
final class PointInt
{
	/**
	 * The x-coordinate of the point.
	 */
	int X;
	/**
	 * The y-coordinate of the point.
	 */
	int y;
}
