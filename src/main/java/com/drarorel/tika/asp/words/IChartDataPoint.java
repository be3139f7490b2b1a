package com.drarorel.tika.asp.words;

/**
 * Implemented by elements of a series that can be rendered with a marker.
 */
public interface IChartDataPoint {
	/**
	 * The size of the explosion (drawing the piece out of Pie chart).
	 */
	int getExplosion();

	/**
	 * The interface enforces no range on this value.
	 */
	void setExplosion(int value);

	/**
	 * If true, inverts the point's color if it's value is negative.
	 */
	boolean getInvertIfNegative();

	void setInvertIfNegative(boolean value);

	/**
	 * Returns the marker associated with the chart series element.
	 */
	ChartMarker getMarker();

	/**
	 * Use this property to set or get value which indicates whether the bubble should be 3D.
	 */
	boolean getBubble3D();

	/**
	 * Pairs with getBubble3D.
	 */
	void setBubble3D(boolean value);
}
