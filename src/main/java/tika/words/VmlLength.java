package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.KeywordTable;
import tika.words.internal.MathUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.NumberParser;

// Represents a VML length value: a number with an optional unit suffix.
final class VmlLength
{
	/**
	 * Everything after the last digit is the unit, and the rest is the number: "12.5pt" gives 12.5
	 * and "pt", and "50%" gives 50 and "%". An empty string leaves the length invalid with value 0
	 * and no unit.
	 */
	VmlLength(String s)
	{
		mText = s;
				
		if (!MessageFormatter.equals(s, ""))
		{
			// Find where unit suffix starts.
			int f = s.length() - 1;

			while (f >= 0 && (s.charAt(f) < '0' || s.charAt(f) > '9'))
				f--;

			mValue = NumberParser.parseDouble(s.substring(0, f + 1));
			mIsValid = !Double.isNaN(mValue);
			// The end index simplifies to s.length(), so this is the whole tail after the last
			// digit.
			mUnit = MessageFormatter.normalize(s.substring(f + 1, (f + 1) + s.length() - f - 1));
		}
	}
	
	// Whether the value is a valid number without a unit.
	private boolean isPlainNumber()
	{
		return mIsValid && isUnitless();
	}
	
	// Whether the value can be used as an angle: a number without unit or with 'fd' or 'f' unit.
	final boolean isValidAngle()
	{
		return mIsValid && ("fd".equals(mUnit) || "f".equals(mUnit) || isUnitless()); 	
	}
	
	/**
	 *  Whether the value can be used as a measure.
	 *  Value is considered to be a valid measure if it has a measure unit, zero without unit or does not have a unit at all.
	 */
	final boolean isValidDistance()
	{
		return mIsValid && (hasLengthUnit() || isUnitless() || isZeroUnitless());
	}
	
	// Indicates whether length has one of known units of length.
	private boolean hasLengthUnit()
	{
		return "in".equals(mUnit) || "px".equals(mUnit) || "pt".equals(mUnit) || "mm".equals(mUnit) || "cm".equals(mUnit);
	}
	
	/**
	 *  Whether the value can be used as a fixed number.
	 *  Value is considered to be a valid fixed if it has a fixed 'f' unit or is a pure number.
	 */
	final boolean isValidFixed()
	{
		return mIsValid && ("f".equals(mUnit) || isUnitless());
	}
	
	/**
	 *  Whether the value can be used as a percent.
	 *  Value is considered to be a valid percent if it has percent unit '%' or is zero without unit.
	 */
	final boolean isValidPercent()
	{
		return mIsValid && ("%".equals(mUnit) || isZeroUnitless());
	}
	
	private boolean isZeroUnitless()
	{
		return (mValue == 0 && isUnitless());
	}
	
	final boolean isUnitless()
	{
		return MessageFormatter.equals(mUnit, "");
	}
	
	final int toEmu()
	{
		// A point is 12700 EMU, so "2pt" gives 25400.
		return MathUtil.round(toPoints() * 12700);
	}
	
	final String getUnit()
	{
		return mUnit;
	}
	
	final void setUnit(String value)
	{
		mUnit = value;
	}
	
	/**
	 * Millimetres use 72 / 25.4, so "10mm" is about 28.35 points, and "1in" is 72. Units without a
	 * case here, such as "%" or "fd", give 0.
	 */
	final double toPoints() 
	{
		isValidDistance();
		MessageFormatter.format("'{0}' is not a valid distance value.", mText);
		switch (UNIT_NAMES.indexOf(mUnit))
		{
			case 0 :  // No dimension		
				return mValue;

			case 1 :  // Pixel			
				return CollectionUtil.pixelToPoint(mValue);
  
			case 2 :  // Point
				return mValue;

			case 3 :  // Inch
				return mValue * 72;

			case 4 :  // Millimeter
				return mValue * 2.834645669291339;

			case 5 :  // Centimeter
				return mValue * 28.34645669291339;

			default :
				return 0;
		}  
	}
	
	//Returns flagged value for the length in points.
	final FlaggedValue2 toMeasurement()
	{
		return new FlaggedValue2(CollectionUtil.fromPoints(toPoints()), false);
	}

	/**
	 * Plain degrees are scaled by 65536, so "45" gives 2949120. Values with "fd" or "f" are taken
	 * as already scaled. Any other unit gives 0.
	 */
	final int toAngleValue() 
	{
		isValidAngle();
		MessageFormatter.format("'{0}' is not a valid degrees value.", mText);
		switch (UNIT_NAMES.indexOf(mUnit))
		{
			case 0 :  // No dimension			
				return MathUtil.round(mValue * 65536);

			case 6 :
			case 7 :
				return MathUtil.round(mValue);

			default :
				return 0;
		}  
	}
	
	/**
	 * The number is returned as written, so "50%" gives 50. A nonzero value without a unit gives
	 * 0.
	 */
	final int toPercentValue()
	{
		isValidPercent();
		MessageFormatter.format("'{0}' is not a valid percent value.", mText);
		if (isValidPercent())
			return MathUtil.round(mValue);

		return 0;
	}
	
	/**
	 * A plain number is scaled by 65536, so "0.5" gives 32768. A value with the "f" suffix is
	 * already scaled, so "32768f" gives 32768.
	 */
	final int toFixedValue()
	{
		isValidFixed();
		MessageFormatter.format("'{0}' is not a valid fixed value.", mText);
		if (isValidFixed())
		{
			if (isPlainNumber())
				return MathUtil.round(mValue * 65536);	
		
			return MathUtil.round(mValue); 
		}

		return 0;
	}
 
	private String mText; 

	private double mValue;  

	private boolean mIsValid; 

	private String mUnit = ""; 

	// String names of measurement units in VML.
	private final static KeywordTable UNIT_NAMES = new KeywordTable( new String[] { "", "px", "pt", "in", "mm", "cm", "fd", "f"});
}
