/*
 * Shared base of the side padding properties. It accepts non-negative values of type 5 or with an
 * allowed unit, and it converts a value to points through the font-size converter for the
 * subclasses' table and cell setters.
 */
package tika.words;

import gti.cn.tika.words.ref.RefDouble;

/**
 * Inherited by the css padding properties.
 */
abstract class PaddingProperty extends Property2
{
	protected PaddingProperty(String name, boolean unitless)
	{
		super(name, false, CssValue.ZERO);

		this.unitless = unitless;
	}

	/**
	 * True if the property accepts numbers without units.
	 */
	private boolean unitless;

	static double readSingleValue(PropertyValue propertyValue)
	{
		double padding;
		padding = 0.0;

		// Anything other than exactly one term leaves the result at 0.0. A failed read also gives
		// 0.0, because readValue writes zero.
		if (propertyValue.getCount() == 1)
		{
			RefDouble paddingRef = new RefDouble(0.0);
			PaddingProperty.readValue(propertyValue.getFirstTerm(), paddingRef);
			padding = paddingRef.get();
		}

		return padding;
	}

	protected static boolean readValue(CssValue cssValue, RefDouble resultPaddingPoints)
	{
		double points;
		double fontSize = CssValueUtils.getFontSizePt(cssValue);

		// -Double.MAX_VALUE from getFontSizePt is treated as the no-result marker.
		if (!tika.words.internal.MathUtil.equal(fontSize, -Double.MAX_VALUE))
		{
			points = fontSize;
			resultPaddingPoints.set(points);
			return true;
		}

		resultPaddingPoints.set(0.0);
		return false;
	}

	@Override
	protected final boolean matches(CssValue cssValue)
	{
		if (!(cssValue.getType() == 5 || cssValue.isUnitAllowed(unitless)))
			return false;

		// Zero padding passes and -3 fails.
		if (cssValue.getValue() >= 0)
			return true;

		return false;
	}
}
