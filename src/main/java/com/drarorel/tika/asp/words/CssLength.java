/*
 * Represents a CSS length as an amount plus an integer unit code, prints it as a number followed
 * by its suffix, and converts between units by way of points. convertTo first turns the amount
 * into points, with pixels going through NodeUtils and font-relative units passing through
 * unscaled, and then divides by the target unit's factor. Equality needs the same unit and amounts
 * within a tolerance, and the hash folds the unit into the base value's hash.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.IntParser;

class CssLength extends CssValue
{
	/**
	 * Unit codes follow unitSuffix: 1 in, 2 cm, 3 mm, 4 pt, 5 pc, 6 px, 7 em, 8 ex, 9 rem.
	 */
	CssLength(double amount, int unit)
	{
		super(4, amount);
		this.amount = amount;
		this.unit = unit;
	}

	@Override
	public int hashCode() {
		int hash = super.hashCode();
		// Multiplication binds before XOR, so this is (hash * 397) ^ unit.
		return hash * 397 ^ unit;
	}

	/**
	 * Converts through points, so 1 in to code 2 gives 72 / 28.346 ≈ 2.54 cm, while 2em to code 4
	 * gives 2, because em is taken as points unchanged.
	 */
	final double convertTo(int wantedType)
	{
		return convertFromPoints(wantedType);
	}

	@Override
	final void appendTo(StringBuilder sb)
	{
    	// Writes the formatted amount followed directly by the suffix, so unit 2 gives something
    	// like "1.5cm"; code 0 or an unknown code writes the bare number.
    	NodeUtils.appendFormat(sb, "{0}{1}",
                    new Object[] {
                        IntParser.formatNumber(this.amount),
                        unitSuffix(unit)
                    });
    }

	@Override
	protected final boolean equalsValue(CssValue other)
	{
		CssLength lother;

		if (!(other instanceof CssLength))
			return false;

		lother = (CssLength)other;

		// Same unit and amounts within 0.005 are equal: 12.001pt equals 12.004pt, but 12pt never
		// equals 1pc.
		if (			
				(DoubleUtil.areEqual(this.amount, lother.amount, 0.005d)
						&&

				this.unit == lother.unit
				))
			return true;
		else
			return false;
	}

	private static String unitSuffix(int styleTypeId)
	{    		
		switch(styleTypeId)
		{

		case 1:
			return "in";
		case 2:
			return "cm";
		case 3:
			return "mm";
		case 4:
			return "pt";
		case 5:
			return "pc";
		case 6:
			return "px";
		case 7:
			return "em";
		case 8:
			return "ex";
		case 9:
			return "rem";
		}
		// Code 0 and unknown codes print with no suffix.
		return "";
	}

	// returns the length in points
	private double toPoints()
	{
		double points;

		// em, ex and rem pass through unscaled; 2 cm gives 56.69 pt, 1 pc gives 12 pt.
		switch (unit)
		{
		case 6:
			points = NodeUtils.pixelToPoint(amount);
			break;
		case 4:
		case 7:
		case 8:
		case 9:
			points = amount;
			break;
		case 5:
			points = amount * 12d;
			break;
		case 3:
			// Millimetres use 72 / 25.4 points each, and centimetres below use ten times that.
			points = amount * 2.834645669291339;
			break;
		case 2:
			points = amount * 28.34645669291339;
			break;
		case 1:
			points = amount * 72d;
			break;
		case 0:
			points = amount;
			break;
		default:
			points = amount;
			break;
		}

		return points;
	}

	private double convertFromPoints(int wantedType)
	{
		double pt2px;
		double points = toPoints();
		// Inverse of toPoints: 72 pt to code 1 gives 1 inch.
		switch (wantedType)
		{
		case 6:
			pt2px = NodeUtils.pointToPixel(points);
			break;
		case 4:
		case 7:
		case 8:
		case 9:
			pt2px = points;
			break;
		case 5:
			pt2px =  points / 12d;
			break;
		case 3:
			pt2px =  points / 2.834645669291339;
			break;
		case 2:
			pt2px =  points / 28.34645669291339;
			break;
		case 1:
			pt2px = points / 72d;
			break;
		case 0:
			pt2px = points;
			break;
		default:
			pt2px = points;
			break;
		}

		return pt2px;
	}

	@Override
	final double getNumericValue() {
		return amount;
	}

	final int getUnit() {
		return unit;
	}

	/**
	 * True only for em, ex and rem.
	 */
	final boolean isFontRelative()
	{
		switch (this.unit)
		{
		case 7:
		case 8:
		case 9:
			return true;
		default:
			return false;
		}
	}

	/**
	 * The amount is kept here as well as in the base value; getNumericValue and appendTo read this
	 * copy.
	 */
	private double amount;
	private int unit;

}
