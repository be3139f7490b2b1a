/*
 * Style handler whose apply leaves the element and property map unchanged.
 */
package tika.words;

final class NoOpHandler2 extends ElementStyleHandler
{

	@Override
	protected final void apply(FlagHolder elementStyle, CopyOnWritePropertyMap props)
	{
	}
}
