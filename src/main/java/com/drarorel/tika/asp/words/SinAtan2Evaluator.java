/*
 * Returns x times z divided by the length of (y, z), and 0 when y and z are both 0.
 */
package com.drarorel.tika.asp.words;

final class SinAtan2Evaluator implements TernaryOperator
{
	@Override
	public final double combine(double x, double y, double z)
	{
		return x * Math.sin(Math.atan2(z, y));
	}
}
