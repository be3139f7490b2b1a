/*
 * Validates min-width values, whose default is zero: values of type 5 or with an allowed unit pass
 * only when they are not negative.
 */
package tika.words;

final class MinWidthProperty extends Property2
{
	MinWidthProperty(boolean unitless)
	{
		super("min-width", false, CssValue.ZERO);

		this.unitless = unitless;
	}
	/**
	 * True if the property accepts numbers without units.
	 */
	private boolean unitless;

	@Override
	protected final boolean matches(CssValue cssValue)
	{
		if (!(cssValue.getType() == 5 || cssValue.isUnitAllowed(unitless)))
			return false;

		// Zero passes and -1 fails.
		if (cssValue.getValue() >= 0)
			return true;

		return false;
	}
}
