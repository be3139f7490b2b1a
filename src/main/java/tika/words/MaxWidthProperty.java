/*
 * Validates max-width values, whose default is none: the none keyword, or a non-negative value
 * that is type 5 or has an allowed unit.
 */
package tika.words;

final class MaxWidthProperty extends Property2
{
	MaxWidthProperty(boolean unitless)
	{
		super("max-width", false, CssValue.NONE);

		this.unitless = unitless;
	}
	/**
	 * True if the property accepts numbers without units.
	 */
	private boolean unitless;

	@Override
	protected final boolean matches(CssValue cssValue)
	{
		// None is accepted before the numeric check, so the keyword never has to pass the sign
		// test.
		if (cssValue.isKeyword(CssValue.NONE))
			return true;

		if (!(cssValue.getType() == 5 || cssValue.isUnitAllowed(unitless)))
			return false;

		if (cssValue.getValue() >= 0)
			return true;

		return false;
	}
}
