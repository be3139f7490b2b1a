/*
 * Multiplies the first two operands and divides by the third: for 2, 3 and 4 it returns 1.5.
 */
package com.drarorel.tika.asp.words;

/**
 * 公式:HSCR1*HSCR2/HSCR3
 */
final class ProportionCalculator implements TernaryOperator
{
	@Override
	public final double combine(double hscr1,double hscr2,double hscr3)
	{
		return hscr1*hscr2/hscr3;
	}
}
