/*
 * Opacity property with a default of the number 1. It accepts only values of type 3, the type
 * NumberValue uses.
 */
package tika.words;

final class OpacityProperty extends Property2
{
	OpacityProperty()
	{
		super("opacity", true, new NumberValue(1));
	}

	@Override
	protected final boolean matches(CssValue cssValue)
	{
		if (cssValue.getType() == 3)
			return true;
		else
			return false;
	}
}
