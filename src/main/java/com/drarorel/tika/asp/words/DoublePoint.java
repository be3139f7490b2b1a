package com.drarorel.tika.asp.words;

/// <summary>
/// An ordered pair of double x, y coordinates.
/// </summary>
final class DoublePoint
{
	/**
	 * The no-argument form gives the origin. Both fields are public and can be changed directly.
	 */
	public DoublePoint()
	{
		this.x = 0;
		this.y = 0;
	}

	public DoublePoint(double x, double y)
	{
		this.x = x;
		this.y = y;
	}

	/// <summary>
	/// The <b>x</b>-coordinate of this DoublePoint.
	/// </summary>
	public double x;

	/// <summary>
	/// The <b>y</b>-coordinate of this DoublePoint.
	/// </summary>
	public double y;

}
