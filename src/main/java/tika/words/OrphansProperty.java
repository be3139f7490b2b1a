/*
 * Orphans property with a default of the number 2. It accepts only values of type 3, the type
 * NumberValue uses.
 */
package tika.words;

final class OrphansProperty extends Property2
{
	OrphansProperty()
	{
		super("orphans", true, new NumberValue(2));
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
